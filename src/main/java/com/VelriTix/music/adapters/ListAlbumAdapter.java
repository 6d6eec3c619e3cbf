/*
 * Shows albums in a list, either from the online catalogue or, when built with isLocalAlbum, from
 * the device. Each addSongList variant replaces the whole list, and some also toggle a progress
 * bar or an empty-list message; filterList swaps in a search result. A tap stores the album in
 * MainHelper, registers it with the API helper and opens AlbumInsideActivity. A long press opens
 * an options popup chosen by the album's source.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.AlbumInsideActivity;
import com.VelriTix.music.managers.DBManager;
import com.VelriTix.music.managers.PopupManager;
import com.VelriTix.music.models.Album;
import com.VelriTix.music.singletons.MP3tecaApiHelper;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.utilities.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;

public class ListAlbumAdapter extends RecyclerView.Adapter<ListAlbumAdapter.ViewHolder> {

    private final Context context;
    private ArrayList<Album> dataset;
    /**
     * Set at construction. It decides what a tap stores and which popup a long press opens, and it
     * is passed on to AlbumInsideActivity.
     */
    private boolean isLocalAlbum = false;

    public ListAlbumAdapter(Context mContext) {

        context = mContext;
        dataset = new ArrayList<>();

    }

    public ListAlbumAdapter(Context mContext, boolean isLocalAlbum) {

        context = mContext;
        dataset = new ArrayList<>();
        this.isLocalAlbum = isLocalAlbum;

    }

    //Inflar vista
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_album, parent, false);

        return new ViewHolder(view);

    }

    //Rellenar vista
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        Album mAlbum = dataset.get(position);
        holder.nombreAlbumTextView.setText(mAlbum.getName());
        holder.nombreAlbumTextView.setSelected(true);
        holder.albumArtistaTextView.setText(mAlbum.getArtists());
        holder.albumArtistaTextView.setSelected(true);

        // Glide loads the big image with full disk caching and a cross-fade. A null image only
        // logs and starts no load for this row.
        if(mAlbum.getBigImage() != null) {

            if(!isLocalAlbum) {

                Glide.with(context)
                        .load(mAlbum.getBigImage())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.albumImageView);

            }

            else {

                Glide.with(context)
                        .load(mAlbum.getBigImage())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.albumImageView);

            }

        }

        else{

            Log.e("AlbumAdapter", "bigImage null!");

        }

        // The album and its artists are stored on MainHelper as the current album before the
        // activity starts, in addition to being passed as extras.
        holder.albumBtn.setOnClickListener(v -> {

                Log.e("AlbumID", ""+mAlbum.getId());

                // Only local albums record their id, as a string, in localAlbumID; remote albums
                // leave the previous value there.
                if(isLocalAlbum) {

                    MainHelper.getInstance().localAlbumID = String.valueOf(mAlbum.getId());

                }

                MainHelper.getInstance().artistasOfAlbum = (ArrayList) mAlbum.getArtist();
                MainHelper.getInstance().actualAlbum = mAlbum;
                MP3tecaApiHelper.registerReproductionInApi(mAlbum.getId());
                Intent intentAlbum = new Intent(context, AlbumInsideActivity.class);
                intentAlbum.putExtra("actAlbumName", mAlbum.getName());
                intentAlbum.putExtra("actAlbumArtist", mAlbum.getArtists());
                intentAlbum.putExtra("actAlbumImage", mAlbum.getBigImage());
                intentAlbum.putExtra("actAlbumID", mAlbum.getId());
                intentAlbum.putExtra("isLocalAlbum", isLocalAlbum);
                context.startActivity(intentAlbum);
                ((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // context must be an Activity. This cast and the transition cast above both throw
                // ClassCastException otherwise.
                Utility.hideKeyboardFromActivity((Activity) context);

        });

        // Returning true consumes the long press, so the click listener does not also fire. For
        // local albums, DBManager first sets the current local album song list from the album's
        // name, then the popup opens.
        holder.albumBtn.setOnLongClickListener(v -> {

            if(!isLocalAlbum) {

                MainHelper.getInstance().actualAlbum = mAlbum;
                PopupManager.ShowAlbumOptionsPopup(context, mAlbum);

            }

            else {

                DBManager.setActualLocalAlbumSongsList(mAlbum.getName());
                PopupManager.ShowLocalAlbumOptionsPopup(context, mAlbum);

            }

            return true;

        });

    }

    //Recuento del array
    @Override
    public int getItemCount() {

        return dataset.size();

    }

    //View holder
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout albumBtn;
        private final ImageView albumImageView;
        private final TextView nombreAlbumTextView;
        private final TextView albumArtistaTextView;

        ViewHolder(View itemView) {

            super(itemView);
            albumBtn = itemView.findViewById(R.id.layout_album);
            albumImageView = itemView.findViewById(R.id.albumCoverImg);
            nombreAlbumTextView = itemView.findViewById(R.id.albumName);
            albumArtistaTextView = itemView.findViewById(R.id.albumArtist);

        }

    }

    //Combinar lista con el filtrado realizado por la SearchView
    public void filterList(ArrayList<Album> array) {

        // The adapter adopts the caller's list object rather than copying it. A later addSongList,
        // which clears dataset, therefore empties the caller's list too.
        dataset = array;
        notifyDataSetChanged();

    }

    //Añadir elementos a la lista actual
    public void addSongList(ArrayList<Album> albumList) {

        // Each addSongList variant replaces rather than appends. It clears and notifies, then adds
        // the new entries and reports them as inserted from position 0.
        dataset.clear();
        notifyDataSetChanged();
        dataset.addAll(albumList);
        notifyItemRangeInserted(0, dataset.size());

    }

    //Añadir elementos a la lista actual, con el texto de lista vacía
    public void addSongList(ArrayList<Album> albumList, TextView errorNoSongs) {

        dataset.clear();
        notifyDataSetChanged();
        dataset.addAll(albumList);

        // errorNoSongs must be non-null. It is shown for an empty result and hidden otherwise.
        if (dataset.size() < 1) {

            errorNoSongs.setVisibility(View.VISIBLE);

        }

        else {

            errorNoSongs.setVisibility(View.GONE);

        }

        notifyItemRangeInserted(0, dataset.size());

    }

    //Añadir elementos a la lista actual, con la barra de carga
    public void addSongList(ArrayList<Album> albumList, ProgressBar loadBar) {

        dataset.clear();
        notifyDataSetChanged();
        dataset.addAll(albumList);

        // Right after the clear, dataset holds exactly albumList's entries, so the sizes match and
        // a non-null bar is hidden once the list is filled.
        if (dataset.size() == albumList.size() && loadBar != null) {

            loadBar.setVisibility(View.INVISIBLE);

        }

        notifyItemRangeInserted(0, dataset.size());

    }

    //Añadir elementos a la lista actual, con la barra de carga y el texto de lista vacía
    public void addSongList(ArrayList<Album> albumList, ProgressBar loadBar, TextView errorNoSongs) {

        dataset.clear();
        notifyDataSetChanged();
        dataset.addAll(albumList);

        if (dataset.size() < 1) {

            errorNoSongs.setVisibility(View.VISIBLE);

        }

        else {

            errorNoSongs.setVisibility(View.GONE);

        }

        if (dataset.size() == albumList.size() && loadBar != null) {

            loadBar.setVisibility(View.INVISIBLE);

        }

        notifyItemRangeInserted(0, dataset.size());

    }

    //Eliminación de la lista
    public void removeSongList() {

        // The null test covers a null list passed earlier to filterList; the view is refreshed in
        // every case.
        if (dataset != null && !dataset.isEmpty()) {

            dataset.clear();

        }

        notifyDataSetChanged();

    }

}
