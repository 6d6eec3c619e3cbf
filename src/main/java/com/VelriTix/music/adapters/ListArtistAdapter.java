/*
 * Shows artists with circular pictures and opens an artist's page on tap. Unlike the album list,
 * addSongList appends to the current entries, so callers page in results by calling it repeatedly
 * and reset with removeSongList. filterList swaps in a search result. A tap records the selected
 * artist, and whether it has albums, in shared singletons before starting ArtistInsideActivity.
 */
package com.VelriTix.music.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.ArtistInsideActivity;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.managers.AppManager;
import com.VelriTix.music.models.Artista;
import com.VelriTix.music.singletons.ARTIST;
import com.VelriTix.music.singletons.MP3tecaApiHelper;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.utilities.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ListArtistAdapter extends RecyclerView.Adapter<ListArtistAdapter.ViewHolder> {

    private final Context context;
    private ArrayList<Artista> dataset;
    private AppManager appManager;

    public ListArtistAdapter(Context mContext) {

        context = mContext;
        dataset = new ArrayList<>();

    }

    //Inflar vista
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_artist, parent, false);

        return new ViewHolder(view);

    }

    //Rellenar vista
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        appManager = AppManager.getInstance();
        Artista item = dataset.get(position);
        holder.nombreArtistaTextView.setText(item.getName());
        holder.nombreArtistaTextView.setSelected(true);

        try {

            // circleCropTransform crops the picture into a circle. Any exception from building the
            // request is printed, and the rest of the row is still bound.
            Glide.with(context)
                    .load(item.getImage())
                    .apply(RequestOptions.circleCropTransform())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.artistImageView);

        } catch (Exception e) {

            e.printStackTrace();

        }

        holder.artistBtn.setOnClickListener(v -> {

            // ARTIST.selectedArtistID and MainHelper.thisArtistHasAlbum are set before the
            // activity starts. An album count of 0 or less sets the flag to false.
            ARTIST.selectedArtistID = item.getId();

            if (item.getAlbums() > 0) {

                MainHelper.getInstance().thisArtistHasAlbum = true;

            } else {

                MainHelper.getInstance().thisArtistHasAlbum = false;

            }

            MP3tecaApiHelper.registerReproductionInApi(item.getId());
            Intent intent = new Intent(context, ArtistInsideActivity.class);
            intent.putExtra("actArtistName", item.getName());
            intent.putExtra("actArtistImage", item.getBigImage());
            context.startActivity(intent);

            // Only a MainActivity gets the slide transition. The keyboard call below still casts
            // context to Activity, so any other context type throws ClassCastException.
            if(context instanceof MainActivity) {

                ((MainActivity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }

            Utility.hideKeyboardFromActivity((Activity) context);

        });

    }

    //Recuento del array
    @Override
    public int getItemCount() {

        return dataset.size();

    }

    //View holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View artistBtn;
        private final ImageView artistImageView;
        private final TextView nombreArtistaTextView;

        ViewHolder(View itemView) {

            super(itemView);
            artistBtn = itemView;
            artistImageView = itemView.findViewById(R.id.artistImg);
            nombreArtistaTextView = itemView.findViewById(R.id.artistName);

        }

    }

    //Combinar lista con el filtrado realizado por la SearchView
    public void filterList(ArrayList<Artista> array) {

        // The old list is emptied before the caller's list is adopted as it is. If the old list
        // came from an earlier filterList call, that caller's list is emptied as well.
        dataset.clear();
        dataset = array;
        notifyDataSetChanged();

    }

    //Añadir elementos a la lista actual
    public void addSongList(ArrayList<Artista> artistList) {

        // Appends the new entries and redraws everything; nothing is removed first.
        dataset.addAll(artistList);
        notifyDataSetChanged();

    }

    //Añadir elementos a la lista actual, con la barra de carga
    public void addSongList(ArrayList<Artista> artistList, ProgressBar loadBar) {

        dataset.addAll(artistList);

        // The sizes match only when the adapter was empty before this call, so the bar is hidden
        // after the first page. For example, going from 0 to 20 entries hides it, while going from
        // 20 to 40 leaves it. loadBar must be non-null in that case.
        if (dataset.size() == artistList.size()) {

            loadBar.setVisibility(View.INVISIBLE);

        }

        // The reported range starts after the old entries: 20 existing plus 10 new reports
        // positions 20 to 29.
        notifyItemRangeInserted(dataset.size() - artistList.size(), artistList.size());

    }

    //Eliminación de la lista
    public void removeSongList() {

        // Clears in place, so a list adopted through filterList is emptied as well.
        dataset.clear();
        notifyDataSetChanged();

    }

}
