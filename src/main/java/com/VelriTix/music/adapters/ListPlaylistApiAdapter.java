/*
 * Shows playlists from an online source, each with a cover loaded through Glide and its name, with
 * the artist line hidden. A tap on a normal row asks the inside fragment held by MainActivity to
 * fetch that playlist by its numeric id, switches to it and updates the top bar. A long press
 * opens the options popup. Both addSongList methods replace every row, and removeSongList empties
 * the list.
 */
package com.VelriTix.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.fragment.PlaylistFromApiInsideFragment;
import com.VelriTix.music.managers.PopupManager;
import com.VelriTix.music.models.Playlist;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;

public class ListPlaylistApiAdapter extends RecyclerView.Adapter<ListPlaylistApiAdapter.ViewHolder>{

    // Variables
    private ArrayList<Playlist> dataset;
    private final Context context;

    // View holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout playlistBtn;
        private final ImageView playlistImageView;
        private final TextView nombreplaylistTextView;
        private final TextView albumArtistaTextView;

        ViewHolder(View v) {
            super(v);
            playlistBtn = v.findViewById(R.id.layout_album);
            playlistImageView = v.findViewById(R.id.albumCoverImg);
            nombreplaylistTextView = v.findViewById(R.id.albumName);
            albumArtistaTextView = v.findViewById(R.id.albumArtist);
        }
    }

    // Default constructor
    public ListPlaylistApiAdapter(Context context) {
        this.context = context;
        dataset = new ArrayList<>();
    }

    @NonNull
    @Override
    public ListPlaylistApiAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListPlaylistApiAdapter.ViewHolder holder, final int position) {

        final Playlist playlist = dataset.get(position);

        // Set the playlist name
        holder.nombreplaylistTextView.setText(playlist.getName());
        // Selected state lets the name scroll when the layout uses marquee ellipsizing.
        holder.nombreplaylistTextView.setSelected(true);
        // The shared album layout's artist line is hidden for every playlist.
        holder.albumArtistaTextView.setVisibility(View.GONE);

        // Set playlist image
        Glide.with(context).load(playlist.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).transition(DrawableTransitionOptions.withCrossFade()).into(holder.playlistImageView);

        holder.playlistBtn.setOnClickListener(v -> {

            // Rows whose id is "emptyPlaylist" only show their name as a toast. Returning here
            // keeps that id away from Integer.parseInt, which would throw on it.
            if (playlist.getId().equals("emptyPlaylist")) {
                Toast.makeText(context, playlist.getName(), Toast.LENGTH_SHORT).show();
                return;
            }

            // Navigation needs a MainActivity host; from any other context the tap does nothing.
            // obtenerDatos gets the id before the fragment is shown, and the name is set after.
            if (context instanceof MainActivity) {
                ((PlaylistFromApiInsideFragment) ((MainActivity) context).getPlaylistFromApiInsideFragment()).obtenerDatos(Integer.parseInt(playlist.getId()));
                ((MainActivity) context).showSelectedFragment(((MainActivity) context).getPlaylistFromApiInsideFragment(), "");
                ((PlaylistFromApiInsideFragment) ((MainActivity) context).getPlaylistFromApiInsideFragment()).setPlaylistName(playlist.getName());

                ((MainActivity) context).getAppLogoTopBar().setVisibility(View.VISIBLE);
                ((MainActivity) context).getActualFragText().setVisibility(View.GONE);

                ((MainActivity) context).changeDrawerHamburguerToArrow();
            }
        });

        // Returning true consumes the long press, so no click follows it.
        holder.playlistBtn.setOnLongClickListener(v -> {
            PopupManager.ShowPlaylistApiOptionsPopup(context, playlist);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    /**
     * A full refresh for the clear, then the new rows reported as inserted from 0.
     */
    public void addSongList(ArrayList<Playlist> playlists) {
        dataset.clear();
        notifyDataSetChanged();
        dataset.addAll(playlists);
        notifyItemRangeInserted(0, dataset.size());
    }

    /**
     * Same replacement, and it also hides the given progress circle once the rows are copied in.
     */
    public void addSongList(ArrayList<Playlist> playlists, ProgressBar circle) {
        dataset.clear();
        notifyDataSetChanged();
        dataset.addAll(playlists);
        if (dataset.size() == playlists.size()) {
            circle.setVisibility(View.INVISIBLE);
        }
        notifyItemRangeInserted(0, dataset.size());
    }

    public void removeSongList() {
        dataset.clear();
        notifyDataSetChanged();
    }
}
