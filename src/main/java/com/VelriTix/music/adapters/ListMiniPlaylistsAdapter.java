/*
 * Lists playlist names in a dialog and, on a tap, adds either the one song in
 * PopupManager.actualSongSelected or every song in the shared multiSelectionSongList to the tapped
 * playlist. MainHelper's listToAPlaylist flag chooses between these two paths. isWithConn chooses
 * whether songs are matched by id against DBManager.cancionesID or by link against
 * DBManager.cancionesDeLaAppLocalPath. Each DBManager lookup by name is followed by a read of
 * those shared static fields, so every lookup must come before its read. After an add, a target
 * matching PLAYLIST.actualPlaylist by name has its songs reloaded, and the dialog is dismissed.
 */
package com.VelriTix.music.adapters;

import static com.VelriTix.music.singletons.TRACK.multiSelectionSongList;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.R;
import com.VelriTix.music.managers.DBManager;
import com.VelriTix.music.managers.PopupManager;
import com.VelriTix.music.models.Playlist;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.PLAYLIST;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Rows only grow through addSongList. The click handler closes the dialog, and after a multi-add
 * the action mode, that the constructors received.
 */
public class ListMiniPlaylistsAdapter extends RecyclerView.Adapter<ListMiniPlaylistsAdapter.ViewHolder>{

    // Variables
    private final Context context;
    private final ArrayList<Playlist> dataset;
    /**
     * True takes the id path against cancionesID, false the link path against
     * cancionesDeLaAppLocalPath. It is fixed for the adapter's life.
     */
    private final boolean isWithConn;
    /**
     * Only the multi-add constructor sets this; it is finished 250 ms after a multi-add.
     */
    private ActionMode mode;
    /**
     * May be null; when set, it is dismissed after each tap that gets past the duplicate checks.
     */
    private Dialog listMiniPlaylistsDialog;

    // View Holder
    class ViewHolder extends RecyclerView.ViewHolder {
        private final View playlistBtn;
        private final TextView nombrePlaylistTextView;

        ViewHolder(View v) {
            super(v);
            // The whole inflated row is the click target.
            playlistBtn = v;
            nombrePlaylistTextView = v.findViewById(R.id.playlistName);
        }
    }

    // Default constructor
    public ListMiniPlaylistsAdapter(Context context, boolean isWithConn, Dialog listMiniPlaylistsDialog) {
        this.context = context;
        dataset = new ArrayList<>();
        this.isWithConn = isWithConn;
        this.listMiniPlaylistsDialog = listMiniPlaylistsDialog;
    }

    // Multiadd constructor
    public ListMiniPlaylistsAdapter(Context context, boolean isWithConn, ActionMode mode, Dialog listMiniPlaylistsDialog) {
        this.context = context;
        dataset = new ArrayList<>();
        this.isWithConn = isWithConn;
        this.mode = mode;
        this.listMiniPlaylistsDialog = listMiniPlaylistsDialog;
    }

    @NonNull
    @Override
    public ListMiniPlaylistsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_popup, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListMiniPlaylistsAdapter.ViewHolder holder, final int position) {

        final Playlist playlist = dataset.get(position);

        // Set the playlist name
        holder.nombrePlaylistTextView.setText(playlist.getName());

        holder.playlistBtn.setOnClickListener(v -> {

            Log.e("", "List of playlist: " + playlist.getCanciones());
            Log.e("", "actual playlist ID: " + position);

            // False means a single song is added; the multi-add branch clears the flag once it has
            // finished.
            if (!MainHelper.getInstance().listToAPlaylist) {
                if (isWithConn) { // Add song

                    // DBManager.cancionesID is read right after this lookup as the playlist's
                    // comma-separated ids, with null treated as no songs.
                    DBManager.mostrarPlayList(playlist.getName());

                    if (DBManager.cancionesID != null) {
                        // Exact match among the comma-split entries, so with stored ids "3,15" the
                        // id "5" is not a duplicate. A duplicate shows a toast and returns before
                        // the dialog is dismissed.
                        if (Arrays.asList(DBManager.cancionesID.split(",")).contains(PopupManager.actualSongSelected.getId())) {
                            Toast.makeText(context, "The playlist already have this song", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                } else {

                    DBManager.mostrarPlayListLocal(playlist.getName());

                    if (DBManager.cancionesDeLaAppLocalPath != null) {
                        // This is a substring test on the whole joined path string, not a match
                        // per entry as in the id check.
                        if (DBManager.cancionesDeLaAppLocalPath.contains(PopupManager.actualSongSelected.getLink())) {
                            Toast.makeText(context, "The playlist already have this song", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                }

                // Integer.parseInt throws NumberFormatException on a non-numeric playlist id. Both
                // id and link go in, and false stands where the multi-add passes its
                // isEmptyPlaylist result.
                DBManager.actualizarPlaylist(context,
                        Integer.parseInt(playlist.getId()),
                        PopupManager.actualSongSelected.getId(),
                        PopupManager.actualSongSelected.getLink(),
                        isWithConn, false);

                Toast.makeText(context, context.getString(R.string.the_song) + " " + PopupManager.actualSongSelected.getName() + " " + context.getString(R.string.song_added_to_playlist) + " " + playlist.getName(), Toast.LENGTH_SHORT).show();

            } else { // Multi add

                // Both lookups run because the loop reads cancionesID or cancionesDeLaAppLocalPath
                // depending on isWithConn.
                DBManager.mostrarPlayList(playlist.getName());
                DBManager.mostrarPlayListLocal(playlist.getName());

                StringBuilder idCanciones = new StringBuilder();
                StringBuilder linksCanciones = new StringBuilder();

                // Builds a comma-separated list with no comma after the last item. For ids 3, 5
                // and 8 with none already present, the result is "3,5,8". A song already in the
                // playlist is skipped, so if 8 were present the result would be "3,5," until the
                // trailing comma is dropped after the loop (from the ids and from the links).
                for (int i = 0; i < multiSelectionSongList.size(); i++) {

                    if (i != multiSelectionSongList.size() - 1) {

                        // Online mode fills only idCanciones and local mode only linksCanciones,
                        // so one builder always stays empty.
                        if (isWithConn) {

                            if (DBManager.cancionesID != null) {
                                if (!Arrays.asList(DBManager.cancionesID.split(",")).contains(multiSelectionSongList.get(i).getId())) {
                                    idCanciones.append(multiSelectionSongList.get(i).getId() + ",");
                                }
                            } else {
                                idCanciones.append(multiSelectionSongList.get(i).getId() + ",");
                            }

                        } else {

                            if (DBManager.cancionesDeLaAppLocalPath != null) {
                                if (!DBManager.cancionesDeLaAppLocalPath.contains(multiSelectionSongList.get(i).getLink())) {
                                    linksCanciones.append(multiSelectionSongList.get(i).getLink() + ",");
                                }
                            } else {
                                linksCanciones.append(multiSelectionSongList.get(i).getLink() + ",");
                            }

                        }

                    } else {

                        if (isWithConn) {

                            if (DBManager.cancionesID != null) {
                                if (!Arrays.asList(DBManager.cancionesID.split(",")).contains(multiSelectionSongList.get(i).getId())) {
                                    idCanciones.append(multiSelectionSongList.get(i).getId());
                                }
                            } else {
                                idCanciones.append(multiSelectionSongList.get(i).getId());
                            }

                        } else {

                            if (DBManager.cancionesDeLaAppLocalPath != null) {
                                if (!DBManager.cancionesDeLaAppLocalPath.contains(multiSelectionSongList.get(i).getLink())) {
                                    linksCanciones.append(multiSelectionSongList.get(i).getLink());
                                }
                            } else {
                                linksCanciones.append(multiSelectionSongList.get(i).getLink());
                            }

                        }
                    }
                }

                if (idCanciones.toString().endsWith(",")) idCanciones.setLength(idCanciones.length() - 1);
                if (linksCanciones.toString().endsWith(",")) linksCanciones.setLength(linksCanciones.length() - 1);

                boolean isEmptyPlaylist = false;

                // The playlist is looked up again to decide emptiness: a null field after the
                // lookup sets isEmptyPlaylist, which actualizarPlaylist receives.
                if (isWithConn) {
                    DBManager.mostrarPlayList(playlist.getName());

                    if (DBManager.cancionesID == null) {
                        isEmptyPlaylist = true;
                    }
                } else {
                    DBManager.mostrarPlayListLocal(playlist.getName());

                    if (DBManager.cancionesDeLaAppLocalPath == null) {
                        isEmptyPlaylist = true;
                    }
                }

                // Both strings can be empty when every selected song was already present. In that
                // case the toast below is skipped.
                DBManager.actualizarPlaylist(context,
                        Integer.parseInt(playlist.getId()),
                        idCanciones.toString(),
                        linksCanciones.toString(),
                        isWithConn, isEmptyPlaylist);

                if (!idCanciones.toString().isEmpty() || !linksCanciones.toString().isEmpty()) {
                    Toast.makeText(context, "The song list has been added to  " + playlist.getName(), Toast.LENGTH_SHORT).show();
                }

                // Clearing the flag makes the next tap take the single-song path again.
                MainHelper.getInstance().listToAPlaylist = false;
                // Handler() binds to the looper of the calling thread, here the UI thread running
                // the click. mode must be the one from the multi-add constructor.
                new Handler().postDelayed(mode::finish, 250);

            }

            // When the target is the playlist currently playing, the playlist as now stored, with
            // the song or the songs just added, is read back and the play list is rebuilt from it.
            if (PLAYLIST.actualPlaylist != null) { // If it's the actual playing playlist

                // The target is matched by name, not by id.
                if (playlist.getName().equals(PLAYLIST.actualPlaylist.getName())) {
                    Log.e("added playing playlist", "True XD");
                    MainHelper.getInstance().userCreatedPlaylistPlaying = true;
                    if (isWithConn) {
                        DBManager.mostrarPlayList(playlist.getName());
                        Log.e("Here my friend", DBManager.cancionesID + "");
                        DBManager.obtenerListaCanciones(DBManager.cancionesID);
                    } else {
                        // Failures of the local reload are printed, so the dialog below still gets
                        // dismissed.
                        try {
                            DBManager.mostrarPlayListLocal(playlist.getName());
                            Log.e("Here my friend", DBManager.cancionesDeLaAppLocalPath + "");
                            DBManager.obtenerListaCancionesLocal(DBManager.cancionesDeLaAppLocalPath, context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            if (listMiniPlaylistsDialog != null)
                listMiniPlaylistsDialog.dismiss();

        });
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    /**
     * Appends the given playlists after the current rows.
     */
    public void addSongList(ArrayList<Playlist> playlists) {
        dataset.addAll(playlists);
        notifyItemRangeInserted(0, dataset.size());
    }
}
