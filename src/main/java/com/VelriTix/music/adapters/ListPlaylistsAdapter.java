/*
 * Lists the user's playlists, each row showing a tinted icon, the name and a song count read from
 * DBManager while binding. Each Playlist's own isWithConn picks the online source, cancionesID, or
 * the local one, cancionesDeLaAppLocalPath. The adapter-wide isWithConn, set through setWithConn,
 * is passed to the options popup and stored negated in MainHelper's downloads flags. A tap records
 * the playlist in PLAYLIST, loads its songs and opens the matching inside fragment of
 * MainActivity. A playlist with no songs instead sends the user to search or to the downloads list
 * to pick songs.
 */
package com.VelriTix.music.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.fragment.InDeviceFragment;
import com.VelriTix.music.fragment.PlaylistInsideFragment;
import com.VelriTix.music.fragment.PlaylistLocalInsideFragment;
import com.VelriTix.music.managers.DBManager;
import com.VelriTix.music.managers.PopupManager;
import com.VelriTix.music.models.Playlist;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.PLAYLIST;
import com.VelriTix.music.utilities.Utility;

import java.util.ArrayList;

public class ListPlaylistsAdapter extends RecyclerView.Adapter<ListPlaylistsAdapter.ViewHolder>{

    // Variables
    private final ArrayList<Playlist> dataset;
    /**
     * The handlers cast this to MainActivity and Activity, so any other context throws
     * ClassCastException on a tap.
     */
    final Context context;
    /**
     * May be null; addSongList hides it only when set.
     */
    private ProgressBar circle;
    boolean isWithConn; // True = online, False = local

    // View Holder
    class ViewHolder extends RecyclerView.ViewHolder {
        private final View playlistBtn;
        private final ImageView playlistImgIcon;
        private final TextView nombrePlaylistTextView;
        private final TextView playlistSongsNumberTxt;
        private final FrameLayout optionsBtn;

        ViewHolder(View v) {
            super(v);
            playlistBtn = v;
            playlistImgIcon = v.findViewById(R.id.playlistImg);
            nombrePlaylistTextView = v.findViewById(R.id.playlistName);
            playlistSongsNumberTxt = v.findViewById(R.id.playlist_songs_number);
            optionsBtn = v.findViewById(R.id.item_song_menu_btn);
        }
    }

    /**
     * The field is read when a row is clicked or long-pressed, so the new value applies to rows
     * already bound. Nothing is redrawn.
     */
    public void setWithConn(boolean withConn) {
        this.isWithConn = withConn;
    }

    public ListPlaylistsAdapter(Context context, ProgressBar bar) {
        this.context = context;
        dataset = new ArrayList<>();
        this.circle = bar;
    }

    @NonNull
    @Override
    public ListPlaylistsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets type 0 and the rest type 1. onCreateViewHolder ignores viewType, so both
        // inflate item_playlist.
        return (position == 0) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull ListPlaylistsAdapter.ViewHolder holder, final int position) {

        final Playlist playlist = dataset.get(position);

        // Set the playlist name
        holder.nombrePlaylistTextView.setText(playlist.getName());
        // A recycled holder may have had the song count hidden
        holder.playlistSongsNumberTxt.setVisibility(View.VISIBLE);

        // The playlist's own flag, not the adapter field, picks the data source and the icon tint.
        if (playlist.isWithConn()) {
            holder.playlistImgIcon.setColorFilter(ContextCompat.getColor(context, R.color.enlace), PorterDuff.Mode.SRC_IN);
            // Every bind does a lookup by name and reads the shared cancionesID right after it.
            DBManager.mostrarPlayList(playlist.getName());

            if (DBManager.cancionesID != null) {
                if (DBManager.cancionesID.contains(",")) {

                    String[] listaIDCanciones;
                    listaIDCanciones = DBManager.cancionesID.split(",");
                    String txt;

                    try {

                        // Text containing "null" lowers the count by one. "null,3,5" splits into 3
                        // parts and shows "2 " plus songs_m, and "null,3" splits into 2 and shows
                        // song_1. "3,5,8" shows "3 " plus songs_m; a value with no comma shows
                        // song_1.
                        if (DBManager.cancionesID.contains("null"))
                            txt = listaIDCanciones.length > 2 ? ((listaIDCanciones.length - 1) + " " + context.getString(R.string.songs_m)) : context.getString(R.string.song_1);
                        else txt = (listaIDCanciones.length) + " " + context.getString(R.string.songs_m);
                        holder.playlistSongsNumberTxt.setText(txt);
                    } catch (Exception e) {
                        // On any exception the raw part count is shown instead.
                        e.printStackTrace();
                        txt = (listaIDCanciones.length) + " " + context.getString(R.string.songs_m);
                        holder.playlistSongsNumberTxt.setText(txt);
                    }
                } else {
                    holder.playlistSongsNumberTxt.setText(context.getString(R.string.song_1));
                }
            } else {
                // A null field means no songs, so the count line is hidden.
                holder.playlistSongsNumberTxt.setVisibility(View.GONE);
            }

        } else {

            holder.playlistImgIcon.setColorFilter(Utility.colorFromAttr(context, R.attr.MP3textcolor3), PorterDuff.Mode.SRC_IN);
            DBManager.mostrarPlayListLocal(playlist.getName());

            if (DBManager.cancionesDeLaAppLocalPath != null) {
                if (DBManager.cancionesDeLaAppLocalPath.contains(",")) {

                    String[] listaDeRutasDeCanciones;
                    listaDeRutasDeCanciones = DBManager.cancionesDeLaAppLocalPath.split(",");
                    String txt;

                    try {

                        // Same counting rule as the online branch, applied to paths.
                        if (DBManager.cancionesDeLaAppLocalPath.contains("null"))
                            txt = listaDeRutasDeCanciones.length > 2 ? ((listaDeRutasDeCanciones.length - 1) + " " + context.getString(R.string.songs_m)) : context.getString(R.string.song_1);
                        else
                            txt = (listaDeRutasDeCanciones.length) + " " + context.getString(R.string.songs_m);
                        holder.playlistSongsNumberTxt.setText(txt);
                    } catch (Exception e) {
                        e.printStackTrace();
                        txt = (listaDeRutasDeCanciones.length) + " " + context.getString(R.string.songs_m);
                        holder.playlistSongsNumberTxt.setText(txt);
                    }
                } else {
                    holder.playlistSongsNumberTxt.setText(context.getString(R.string.song_1));
                }
            } else {
                holder.playlistSongsNumberTxt.setVisibility(View.GONE);
            }

        }

        holder.playlistBtn.setOnClickListener(v -> {

            PLAYLIST.selectedPlaylist = playlist;
            // getAdapterPosition gives the row's position at click time, which can differ from the
            // bound position once rows have been removed.
            PLAYLIST.playlistAdapterPos = holder.getAdapterPosition();

            // Change the search btn to options
            ((MainActivity) context).getSearchBtnImg().setImageDrawable(ContextCompat.getDrawable(context, R.drawable.options));

            if (playlist.isWithConn()) {

                // Songs are requested before the inside fragment is shown; then its name is set
                // and its old list cleared.
                DBManager.mostrarPlayList(playlist.getName());

                if (DBManager.cancionesID != null) {
                    Log.e("OnlinePlaylistID", "" + position);
                    Log.e("idCanciones", "" + DBManager.cancionesID);
                    DBManager.obtenerListaCanciones(DBManager.cancionesID);

                    ((MainActivity) context).showSelectedFragment(((MainActivity) context).getPlaylistInsideFragment(), "");
                    ((PlaylistInsideFragment) ((MainActivity) context).getPlaylistInsideFragment()).setPlaylistName(playlist.getName());
                    ((PlaylistInsideFragment) ((MainActivity) context).getPlaylistInsideFragment()).clearSongList();

                    ((MainActivity) context).getAppLogoTopBar().setVisibility(View.VISIBLE);
                    ((MainActivity) context).getActualFragText().setVisibility(View.GONE);

                    ((MainActivity) context).changeDrawerHamburguerToArrow();
                } else {
                    ((MainActivity) context).goingToSearch();
                    ((MainActivity) context).changeDrawerHamburguerToArrow();
                    // An online playlist with no ids opens search so songs can be picked.
                    Toast.makeText(context, "Choose you playlist desired songs", Toast.LENGTH_SHORT).show();
                }

            } else {

                // Stores the negation of the adapter-wide flag, not of the playlist's own.
                MainHelper.getInstance().isLocalPlaylistInsideFromDownloads = !isWithConn;
                DBManager.mostrarPlayListLocal(playlist.getName());

                if (DBManager.cancionesDeLaAppLocalPath != null) {

                    Log.e("PlaylistID", "" + position);
                    Log.e("linksCanciones", "" + DBManager.cancionesDeLaAppLocalPath);
                    DBManager.obtenerListaCancionesLocal(DBManager.cancionesDeLaAppLocalPath, context);

                    ((MainActivity) context).showSelectedFragment(((MainActivity) context).getPlaylistLocalInsideFragment(), "");
                    ((PlaylistLocalInsideFragment) ((MainActivity) context).getPlaylistLocalInsideFragment()).setPlaylistName(playlist.getName());

                    ((MainActivity) context).getAppLogoTopBar().setVisibility(View.VISIBLE);
                    ((MainActivity) context).getActualFragText().setVisibility(View.GONE);

                    ((MainActivity) context).changeDrawerHamburguerToArrow();

                    // PLAYLIST.emptyPlaylistID is set on both local paths, whether the playlist
                    // has songs or not.
                    PLAYLIST.emptyPlaylistID = playlist.getId();

                } else {
                    // With no local songs, these flags mark the action mode as started from an
                    // empty playlist before the downloads list opens.
                    MainHelper.getInstance().isActionmodeFromEmptyPlaylist = true;
                    MainHelper.getInstance().isLocalPlaylistFromDownloads = !isWithConn;

                    Log.e("ListSongAdapt", "" + MainHelper.getInstance().isLocalPlaylistFromDownloads);

                    ((MainActivity) context).goingToInDevice();
                    ((InDeviceFragment) ((MainActivity) context).getInDeviceFragment()).goingToDownloadsFragment();

                    PLAYLIST.emptyPlaylistID = playlist.getId();

                    Toast.makeText(context, "Choose you playlist desired songs", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.playlistBtn.setOnLongClickListener(v -> {
            // Passes the playlist's flag, its current position and the adapter-wide flag.
            PopupManager.ShowPlaylistOptionsPopup(context, playlist, playlist.isWithConn(), holder.getAdapterPosition(), isWithConn);
            return true;
        });

        // The new thread only posts back to the UI thread, where the vibration and popup run.
        // BadTokenException, thrown when the popup's window can't be attached, is printed instead
        // of crashing.
        holder.optionsBtn.setOnClickListener(v -> new Thread() {
            public void run() {
                ((Activity) context).runOnUiThread(() -> {
                    Utility.makeVibration(context);
                    try
                    {
                        PopupManager.ShowPlaylistOptionsPopup(context, playlist, playlist.isWithConn(), holder.getAdapterPosition(), isWithConn); // Show playlist options popup
                    } catch(WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                });
            }
        }.start());
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    /**
     * The old rows are reported as removed before the clear and the new ones as inserted after, so
     * each notification matches the list at that moment.
     */
    public void addSongList(ArrayList<Playlist> playlists) {
        notifyItemRangeRemoved(0, dataset.size());
        dataset.clear();
        dataset.addAll(playlists);
        if (dataset.size() == playlists.size() && circle != null) {
            circle.setVisibility(View.INVISIBLE);
        }
        notifyItemRangeInserted(0, dataset.size());
    }

    /**
     * With isByObject, every index equal to playlist is notified, then ArrayList.remove(Object)
     * drops only the first equal element. Otherwise pos must be a valid index, or remove throws
     * IndexOutOfBoundsException.
     */
    public void removePlaylist(int pos, Playlist playlist, boolean isByObject) {
        if (isByObject) {
            for (int i = 0; i < dataset.size(); i++) {
                if (playlist.equals(dataset.get(i))) {
                    notifyItemRemoved(i);
                }
            }
            dataset.remove(playlist);
        } else {
            dataset.remove(pos);
            notifyItemRemoved(pos);
        }
    }
}
