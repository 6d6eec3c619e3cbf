/*
 * Shows the artists of a song as rows, each with a circle-cropped image and a name, and opens an
 * artist's screen when a row is tapped. addArtistList replaces the rows and removeSongList empties
 * them. A tap writes the artist id to ARTIST.selectedArtistID and the album flag to MainHelper. It
 * then calls MP3tecaApiHelper.registerReproductionInApi and starts ArtistInsideActivity with the
 * name and big image as extras. The adapter's context must be an Activity, because the click casts
 * it to apply the slide transition.
 */
package com.VelriTix.music.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.ArtistInsideActivity;
import com.VelriTix.music.managers.AppManager;
import com.VelriTix.music.models.Artista2;
import com.VelriTix.music.singletons.ARTIST;
import com.VelriTix.music.singletons.MP3tecaApiHelper;
import com.VelriTix.music.singletons.MainHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ListArtistsOfSongAdapter extends RecyclerView.Adapter<ListArtistsOfSongAdapter.ViewHolder>{
    private final Context context;
    private final ArrayList<Artista2> dataset;
    private AppManager appManager;

    /**
     * The list starts empty, so no rows show until addArtistList is called with a non-null list.
     */
    public ListArtistsOfSongAdapter(Context context) {
        this.context = context;
        this.dataset = new ArrayList<>();
    }

    /**
     * Looks up the image and name views once per row view and keeps the whole row as the click
     * target.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        private final View artistBtn;
        private final ImageView artistImage;
        private final TextView artistName;
        ViewHolder(View itemView) {
            super(itemView);
            artistBtn = itemView;

            artistImage = itemView.findViewById(R.id.song_artist_image);
            artistName = itemView.findViewById(R.id.song_artist_name);
        }
    }

    @NonNull
    @Override
    public ListArtistsOfSongAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inside_player_artist_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListArtistsOfSongAdapter.ViewHolder holder, final int position) {
        appManager = AppManager.getInstance();
        // The artist is captured as a final local, so the click listener acts on the artist bound
        // here even if the holder is later rebound.
        final Artista2 thisArtist = dataset.get(position);
        holder.artistName.setText(thisArtist.getTitle());
        // Glide crops the image to a circle, caches it on disk with the ALL strategy and
        // cross-fades it into the view.
        Glide.with(context).load(thisArtist.getImage()).apply(RequestOptions.circleCropTransform()).diskCacheStrategy(DiskCacheStrategy.ALL).transition(DrawableTransitionOptions.withCrossFade()).into(holder.artistImage);

        holder.artistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These shared values are written before the Intent is built and sent.
                ARTIST.selectedArtistID = thisArtist.getId();
                Log.e("","hasAlbums? 111"+ MainHelper.getInstance().thisArtistHasAlbum);
                // The flag is true only when the artist's album count is above zero: 0 gives
                // false, 3 gives true.
                MainHelper.getInstance().thisArtistHasAlbum = thisArtist.getAlbums() > 0;
                Log.e("","hasAlbums? 222"+ MainHelper.getInstance().thisArtistHasAlbum);
                MP3tecaApiHelper.registerReproductionInApi(thisArtist.getId());
                Intent intent = new Intent(context.getApplicationContext(), ArtistInsideActivity.class);
                intent.putExtra("actArtistName",thisArtist.getTitle());
                intent.putExtra("actArtistImage", thisArtist.getBigImage());
                // Starting the activity uses the adapter's context, and the cast on the next line
                // throws ClassCastException if that context is not an Activity.
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise its elements are copied into
     * this adapter's own list, so later changes to the passed list do not reach the rows.
     */
    public void addArtistList(ArrayList<Artista2> autores){
        if(autores != null){
            this.dataset.clear();
            this.dataset.addAll(autores);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the artist rows despite the name, and redraws the whole list.
     */
    public void removeSongList(){
        this.dataset.clear();
        notifyDataSetChanged();
    }

}
