/*
 * Shows an album's songs in a RecyclerView, with a header row at position 0 (cover, album name,
 * artist name or download button, and a horizontal artist list) followed by one row per song.
 * addSongList fills two lists: dataset holds a header slot plus every song and drives the rows,
 * while albumSongs holds only the songs and becomes the player's playlist. setActualAlbumInfo
 * supplies the header's cover, name and artist. Tapping a song stops current playback, stores the
 * cover bitmap, the artist list and the playlist in MainHelper and TRACK, then opens
 * PlayerActivity. A long press or the options button opens a PopupManager popup whose kind depends
 * on whether the album is local.
 */
package com.VelriTix.music.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.AlbumInsideActivity;
import com.VelriTix.music.activities.CoreActivity;
import com.VelriTix.music.activities.PlayerActivity;
import com.VelriTix.music.managers.AppManager;
import com.VelriTix.music.managers.DownloadManager;
import com.VelriTix.music.managers.PopupManager;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.TRACK;
import com.VelriTix.music.utilities.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

/**
 * Uses two view types: 0 for the header row at position 0 and 1 for every song row after it.
 */
public class ListSongOfAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * When true, the album is treated as downloaded. The header shows the artist name and hides
     * the download button, and popups use the downloaded-song variant. The player is flagged as
     * opened from downloads, and an empty song list starts the album-deletion flow.
     */
    final boolean isLocalAlbum;
    final Context context;
    /**
     * dataset holds a header slot (a copy of the first song) followed by every song. albumSongs
     * holds only the songs, so dataset index i matches albumSongs index i - 1.
     */
    final ArrayList<Song> dataset, albumSongs;
    /**
     * Reassigned from AppManager.getInstance() on every bind; the song click handlers read it
     * later.
     */
    AppManager appManager;
    /**
     * Read only when the header row binds, so setActualAlbumInfo should run before the song list
     * is added and notified.
     */
    private String actualAlbumCover, actualAlbumName, actualAlbumArtist;
    /**
     * Filled once in the constructor from MainHelper's artistasOfAlbum. Every header bind attaches
     * this same adapter again.
     */
    private final ListArtistsOfSongAdapter listArtistsOfSongAdapter;


    public ListSongOfAlbumAdapter(Context context, boolean isLocalAlbum) {
        this.context = context;
        this.dataset = new ArrayList<>();
        this.albumSongs = new ArrayList<>();
        this.listArtistsOfSongAdapter = new ListArtistsOfSongAdapter(context);
        this.listArtistsOfSongAdapter.addArtistList(MainHelper.getInstance().artistasOfAlbum);
        this.isLocalAlbum = isLocalAlbum;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vistaItem;

        // The viewType comes from getItemViewType, which returns 0 only for position 0.
        if (viewType == 0) {
            vistaItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album2, parent, false);

            return new ViewHolder0(vistaItem);
        } else {
            vistaItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
            return new ViewHolder1(vistaItem);
        }

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        appManager = AppManager.getInstance();

        // primer elemento
        switch (holder.getItemViewType()) {
            case 0:
                final ViewHolder0 headerHolder = (ViewHolder0) holder;

                headerHolder.nombreAlbumTextView.setText(actualAlbumName);

                // Local albums show the artist text and tint the border with the divider colour.
                // Remote albums hide the artist text and wire the download button instead.
                if(isLocalAlbum){

                    headerHolder.nombreArtistaTextView.setVisibility(View.VISIBLE);
                    headerHolder.nombreArtistaTextView.setText(actualAlbumArtist);
                    headerHolder.downloadAlbumBtn.setVisibility(View.GONE);
                    headerHolder.downloadAlbumBtnBorder.setBackgroundColor(Utility.colorFromAttr(context, R.attr.MP3songdividercolor));
                }else{
                    headerHolder.nombreArtistaTextView.setVisibility(View.GONE);
                    headerHolder.downloadAlbumBtn.setVisibility(View.VISIBLE);
                    //mandar a llamar la descarga del album
                    headerHolder.downloadAlbumBtn.setOnClickListener(v -> {
                        // The album name and id come from MainHelper's actualAlbum, not from this
                        // adapter's header fields or dataset.
                        Toast.makeText(context, "Downloading Album: " + MainHelper.getInstance().actualAlbum.getName() , Toast.LENGTH_SHORT).show();
                        DownloadManager.downloadAlbum(MainHelper.getInstance().actualAlbum.getId(), context);
                    });
                    headerHolder.downloadAlbumBtnBorder.setBackgroundColor(Utility.getColorByVersion(context, R.color.gris_1, R.attr.MP3downloadbtnbordercolor));
                }

                // A new horizontal LinearLayoutManager is created and set each time the header
                // binds.
                headerHolder.artistsRecycler.setAdapter(listArtistsOfSongAdapter);
                headerHolder.artistsRecycler.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                headerHolder.artistsRecycler.setLayoutManager(layoutManager);


                Glide.with(context)
                        .load(actualAlbumCover)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(headerHolder.albumCover);
                break;

            case 1:
                final ViewHolder1 songHolder = (ViewHolder1) holder;

                // position indexes dataset, where index 0 is the header slot. The first song row
                // is at position 1, and dataset.get(1) is albumSongs.get(0).
                final Song song = dataset.get(position);

                songHolder.nombreCancionTextView.setText(song.getName());
                songHolder.nombreArtistaTextView.setText(song.getSingerName());

                // Every song bind overwrites these static fields, so they hold the last bound row
                // and this adapter's lists. The click handlers below set TRACK.actualSong again
                // for the row actually touched.
                TRACK.actualSong = song;
                PopupManager.actualLocalAlbumSongs = dataset;
                PopupManager.actualLocalAlbumSongs2 = albumSongs;

                //Click normal
                songHolder.songBtn.setOnClickListener(v -> {

                    // The header offset is removed so the number indexes albumSongs. Position 3
                    // gives 2, the third song.
                    MainHelper.songPlayingListNumber = position - 1;

                    //Parar todo lo que este sonando
                    if(context instanceof CoreActivity){
                        ((CoreActivity)context).stopExoPlayerService();
                    }


                    // The thread only posts a runnable back to the UI thread, so all the work
                    // below runs on the main thread.
                    Thread thread = new Thread() {
                        public void run() {

                            ((Activity) context).runOnUiThread(() -> {

                                // A non-empty big image is fetched asynchronously by Glide. The
                                // notification cover may therefore be set after PlayerActivity has
                                // already started. An empty image uses the bundled logo bitmap
                                // instead.
                                if (! song.getBigImage().equals("")) {
                                    Glide.with(context)
                                            .asBitmap()
                                            .load(song.getBigImage())
                                            .into(new CustomTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                    MainHelper.getInstance().notificationPlayerCover = null;
                                                    MainHelper.getInstance().notificationPlayerCover = resource;

                                                    Log.e("Bitmap", "" + MainHelper.getInstance().notificationPlayerCover.getByteCount());
                                                }

                                                @Override
                                                public void onLoadCleared(Drawable placeholder) {

                                                }
                                            });
                                }else {
                                    // The field is nulled before decoding, so an OutOfMemoryError
                                    // leaves the notification cover null.
                                    try{
                                        MainHelper.getInstance().notificationPlayerCover = null;
                                        MainHelper.getInstance().notificationPlayerCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_bitmap);
                                    }catch (OutOfMemoryError e){
                                        e.printStackTrace();
                                    }
                                }



                                //lista de todos los artistas de la cancion
                                MainHelper.getInstance().artistasOfSong = (ArrayList) song.getArtist();

                                // Tells AppManager whether the player is opening for a downloaded
                                // album or a streamed one.
                                if (isLocalAlbum) {
                                    appManager.setPlayerOpeningFromDownloads(true);

                                } else {
                                    appManager.setPlayerOpeningFromDownloads(false);
                                }

                                TRACK.actualSong = song;
                                TRACK.actualSongPlaying = song;
                                // A copy of the header-free list is used, so songPlayingListNumber
                                // indexes it directly and a reload here leaves it alone.
                                TRACK.actualSongPlaylist = new ArrayList<>(albumSongs);

                                // Name, artist and image are passed as extras alongside the shared
                                // TRACK state set just above.
                                Intent myIntent = new Intent(context.getApplicationContext(), PlayerActivity.class);
                                myIntent.putExtra("actSongName", song.getName());
                                myIntent.putExtra("actSongArtist", song.getSingerName());
                                myIntent.putExtra("actSongImage", song.getBigImage());

                                context.startActivity(myIntent);
                                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                            });
                        }
                    };

                    thread.start();
                });

                //Click largo
                songHolder.songBtn.setOnLongClickListener(v -> {
                    TRACK.actualSong = song;

                    // Local albums pass the row's adapter position plus one; the third song row,
                    // at adapter position 3, passes 4. Any exception from the downloaded-options
                    // popup is printed and swallowed. Remote albums use the general popup without
                    // a position.
                    if(isLocalAlbum){
                        try{
                            PopupManager.ShowSongDownloadedOptionsPopup(context, song, dataset, songHolder.getAdapterPosition() + 1);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }else{
                        PopupManager.ShowSongOptionsPopup(context, song, dataset);
                    }

                    return true;
                });


                //Click en el boton de opciones
                songHolder.optionsBtn.setOnClickListener(v -> {
                    Thread thread= new Thread(){
                        public void run() {

                            ((Activity) context).runOnUiThread(() -> {
                                // Vibrates before opening the popup. It applies the same
                                // local/remote split and position rule as the long-click handler.
                                Utility.makeVibration(context);
                                TRACK.actualSong = song;

                                if(isLocalAlbum){

                                    try{
                                        PopupManager.ShowSongDownloadedOptionsPopup(context, song, dataset, songHolder.getAdapterPosition() + 1);



                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    //podemos suponer que es reproduccion de descargas
                                }else{

                                    PopupManager.ShowSongOptionsPopup(context, song, dataset);
                                }
                            });
                        }
                    };
                    thread.start();
                });

                break;
        }

    }

    @Override
    public int getItemCount() {
        // The count includes the header slot, so a 5-song album gives 6 rows. An empty dataset
        // gives 0 and shows no header either.
        return dataset.size();
    }

    /**
     * Replaces both lists rather than appending.
     */
    public void addSongList(ArrayList<Song> songList) {

        this.dataset.clear();
        this.albumSongs.clear();

        // With an empty list, a local album hosted by AlbumInsideActivity is flagged for deletion
        // and the screen is closed. Any other empty case only leaves both lists cleared.
        if(songList.size()>0) {
            this.albumSongs.addAll(songList);

            //Crear el objeto del priemr elemento del recyclerview
            Song headerSlot = songList.get(0);

            //Añadir ese objeto al arreglo
            this.dataset.add(0, headerSlot);
            this.dataset.addAll(songList);

            notifyDataSetChanged();
        }else{
            if(context instanceof AlbumInsideActivity){

                if(isLocalAlbum){
                    //Si no contiene ninguna cancion un album, se tiene que borrar si es descargado
                    MainHelper.getInstance().isLocalAlbumReadyToBeDeleted = true;
                    ((AlbumInsideActivity) context).onBackPressed();
                }
            }
        }

    }

    /**
     * Appends to both lists without clearing them first. An empty list hides the progress bar and
     * shows the "no songs" text view instead.
     */
    public void addSongList(ArrayList<Song> songList, ProgressBar progressBar, TextView textView) {

        if(songList.size()>0){

            this.albumSongs.addAll(songList);

            //Crear el objeto del priemr elemento del recyclerview
            Song headerSlot = songList.get(0);

            //Añadir ese objeto al arreglo
            this.dataset.add(0, headerSlot);

            this.dataset.addAll(songList);

            // True only when dataset was empty before the call. For example, 4 songs into an empty
            // dataset give 5, which equals 4 + 1, so the progress bar is hidden.
            if (this.dataset.size() == songList.size() + 1) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            // Reports a range starting at 0 that spans the whole dataset, header slot included.
            notifyItemRangeInserted(0, dataset.size());
        }else{
            //Ocultar Progessbar
            progressBar.setVisibility(View.INVISIBLE);

            //Mostrar textview para indicar que no hay canciones
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * position is an adapter position in dataset, header slot included. albumSongs is left
     * unchanged.
     */
    public void removeSong(int position){
        this.dataset.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * ArrayList.remove(Object) removes the first element equal to song. For the album's first
     * song, that element is the header slot at index 0, since it is the same object. albumSongs is
     * left unchanged.
     */
    public void removeSong(Song song){
        this.dataset.remove(song);
        notifyDataSetChanged();
    }

    /**
     * Clears only dataset, header slot included. albumSongs keeps its songs, so getDataSet still
     * returns them.
     */
    public void removeSongList(){
        this.dataset.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the header-free song list itself, the same list that removeSong and removeSongList
     * leave untouched.
     */
    public ArrayList<Song> getDataSet(){
        return this.albumSongs;
    }

    /**
     * Stores the values the header row reads when it next binds; this method itself triggers no
     * rebind.
     */
    public void setActualAlbumInfo(String image, String name, String artist){
        this.actualAlbumCover = image;
        this.actualAlbumName = name;
        this.actualAlbumArtist = artist;
    }

    //First position: return ViewHolder0

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    /**
     * Holds the header views; downloadAlbumBtn and its border are shown or tinted according to
     * isLocalAlbum.
     */
    class ViewHolder0 extends RecyclerView.ViewHolder {
        private final TextView nombreAlbumTextView, nombreArtistaTextView;
        private final ImageView albumCover;
        private final RecyclerView artistsRecycler;
        private final FrameLayout downloadAlbumBtnBorder;
        private final LinearLayout downloadAlbumBtn;



        ViewHolder0(View vistaItem) {
            super(vistaItem);

            this.albumCover = vistaItem.findViewById(R.id.albumCoverImg);

            this.nombreAlbumTextView = vistaItem.findViewById(R.id.albumName);
            this.nombreArtistaTextView = vistaItem.findViewById(R.id.albumArtist);
            this.artistsRecycler = vistaItem.findViewById(R.id.song_artists_recycler_for_album);
            this.downloadAlbumBtnBorder = vistaItem.findViewById(R.id.download_btn_border);
            this.downloadAlbumBtn = vistaItem.findViewById(R.id.album_download_btn);

        }
    }

    /**
     * Holds one song row. The whole item view is the tap and long-press target, and a separate
     * frame acts as the options button.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {
        private final TextView nombreCancionTextView, nombreArtistaTextView;
        private final View songBtn;
        private final FrameLayout optionsBtn;


        ViewHolder1(View vistaItem) {
            super(vistaItem);

            // The root view itself serves as the clickable song button, so taps anywhere on the
            // row except the options frame start playback.
            this.songBtn = vistaItem;
            this.nombreCancionTextView = vistaItem.findViewById(R.id.songName);
            this.nombreArtistaTextView = vistaItem.findViewById(R.id.lblArtist);
            this.optionsBtn = vistaItem.findViewById(R.id.item_song_menu_btn);

        }
    }




}
