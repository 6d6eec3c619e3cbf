/*
 * Shows the player's song queue as a RecyclerView list and turns taps on its rows into playback
 * changes. Each bound row reads its Song from dataset and is styled as playing when its position
 * equals index. Its clicks write the chosen song into the shared TRACK state, restart the player
 * service through CoreActivity and refill the artist adapter kept in MainHelper. The highlighted
 * position comes from MainHelper.songPlayingListNumber on a bind, from taps or from
 * refreshSongItemPlaying, and shifts when rows are removed. Rows are added through addSongList,
 * and long taps or the menu button open PopupManager options for the song and its list.
 */
package com.VelriTix.music.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.CoreActivity;
import com.VelriTix.music.managers.AppManager;
import com.VelriTix.music.managers.PopupManager;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.TRACK;
import com.VelriTix.music.utilities.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class ListSongOfPlayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final  Context context;
    /**
     * The rows in display order. PopupManager calls receive this same list object, and a
     * playing-song change copies it into TRACK.actualSongPlaylist.
     */
    final ArrayList<Song> dataset; // Creamos un Vector que rellenaremos con los datos

    /**
     * Built once per adapter and stored in MainHelper so other code reaches the same instance; it
     * is cleared and refilled with the artists of each newly played song.
     */
    final ListArtistsOfSongAdapter listArtistsOfSongAdapter;

    /**
     * Fetched again on every bind; the click listeners read it, so they use whatever instance the
     * latest bind got.
     */
    AppManager appManager;

    /**
     * Adapter position of the highlighted row, or -1 for none; any value that matches no position
     * highlights nothing.
     */
    private int index = -1;

    /**
     * The context must be an Activity, because binds and clicks cast it to one. The artist adapter
     * starts out holding the artists already stored in MainHelper.
     */
    public ListSongOfPlayerAdapter(Context context) {

        this.context = context;
        dataset = new ArrayList<>();

        listArtistsOfSongAdapter = new ListArtistsOfSongAdapter(context);
        MainHelper.getInstance().listArtistsOfSongAdapter = listArtistsOfSongAdapter;
        listArtistsOfSongAdapter.addArtistList(MainHelper.getInstance().artistasOfSong);
    }

    /**
     * One layout serves every view type. The view is not attached here because RecyclerView adds
     * it to the parent itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

        // Creamos una nueva vista
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        return new ViewHolder1(v);
    }

    /**
     * Fills the row's texts, may take over the pending highlight position, wires the tap, long-tap
     * and menu listeners, and styles the row as playing or not.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        appManager = AppManager.getInstance();

        //Asociamos cada item con el layout correspondiente
        final Song song = dataset.get(position);

        // The cast always succeeds because onCreateViewHolder only creates ViewHolder1.
        ViewHolder1 songHolder = (ViewHolder1) holder;

        //Este comportamiento es el mismo sin importar el tipo
        songHolder.nombreCancionTextView.setText(song.getName());
        songHolder.nombreArtistaTextView.setText(song.getSingerName());

        // A TextView only runs a marquee while selected, so this lets a long artist name scroll if
        // the layout asks for marquee.
        songHolder.nombreArtistaTextView.setSelected(true);

        // Every bind overwrites this, so after a pass it holds the last bound row's song; the
        // listeners set it again before they use it.
        TRACK.actualSong = song;
        // MainHelper.songPlayingListNumber is handed over once: the first bind that sees a value
        // >= 0 uses it and resets it to -1. For "fromMP3" and "fromNew" songs the highlight goes
        // to row 0 (their list starts with the song) whatever the number was, unless the player
        // shows the queue already playing; otherwise it goes to that number.
        if((appManager.getActualSongIsFrom().equals("fromMP3") || appManager.getActualSongIsFrom().equals("fromNew")) && !((Activity) context).getIntent().getBooleanExtra("isAlreadyPlaying", false)){

            if (MainHelper.songPlayingListNumber >= 0){

                index = 0;
                MainHelper.songPlayingListNumber = -1;

            }

        } else {

            if (MainHelper.songPlayingListNumber >= 0) {

                // Example: songPlayingListNumber 3 makes the first bind set index to 3 and reset
                // the number to -1, so later binds leave index alone.
                index = MainHelper.songPlayingListNumber;
                MainHelper.songPlayingListNumber = -1;

            }
        }


        songHolder.songBtn.setOnClickListener(view -> {
            // The position is read at tap time, not taken from the bound position, because
            // removals call notifyItemRemoved and the rows below are not rebound.
            index = holder.getAdapterPosition();
            // Redraws every row so the old highlight is cleared and the new one drawn.
            notifyDataSetChanged();

            // The thread only posts the block back to the UI thread, so all the work below runs on
            // the main thread.
            new Thread() {
                public void run() {

                    ((Activity) context).runOnUiThread(() -> {

                        // With no big image the bundled logo is decoded at once. Otherwise Glide
                        // loads the image in the background, and the cover left by the previous
                        // song stays until onResourceReady replaces it.
                        if (!song.getBigImage().equals("")) {

                            Glide.with(context)
                                    .asBitmap()
                                    .load(song.getBigImage())
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            MainHelper.getInstance().notificationPlayerCover = null;
                                            MainHelper.getInstance().notificationPlayerCover = resource;
                                            Log.e("Bitmap", "" + MainHelper.getInstance().notificationPlayerCover
                                                    .getByteCount());

                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });

                        } else {
                            try {
                                MainHelper.getInstance().notificationPlayerCover = null;
                                MainHelper.getInstance().notificationPlayerCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_bitmap);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                        }


                        // Compares references, not content: a different Song instance with the
                        // same data still counts as a new song.
                        if (TRACK.actualSongPlaying != song) {

                            // The service is stopped before the TRACK fields change and restarted
                            // only after they and the artist list describe the new song.
                            if(context instanceof CoreActivity){
                                ((CoreActivity)context).stopExoPlayerService();
                            }

                            TRACK.actualSong = song;
                            TRACK.songPlayingValueModel.setValue(TRACK.actualSong);
                            TRACK.actualSongPlaying = song;

                            // the new list will be the songplaylist (a copy, so removing a row
                            // here and from the playing list don't remove two songs)
                            TRACK.actualSongPlaylist = new ArrayList<>(dataset);

                            // The cast to ArrayList succeeds only if getArtist returns an
                            // ArrayList at runtime; otherwise a ClassCastException is thrown here.
                            MainHelper.getInstance().artistasOfSong = (ArrayList) song.getArtist();
                            // Cleared first so the previous song's artists do not stay in the
                            // list.
                            listArtistsOfSongAdapter.removeSongList();
                            listArtistsOfSongAdapter.addArtistList((ArrayList) song.getArtist());


                            appManager.setPlayerOpeningFromDownloads(false);

                            if(context instanceof CoreActivity){
                                ((CoreActivity)context).startExoPlayerService();
                            }

                        } else {
                            Toast.makeText(context, context.getString(R.string.song_already_playing), Toast.LENGTH_SHORT).show();
                        }

                    });

                }
            }.start();

        });


        // Both branches set the background, so a recycled view never keeps another row's
        // highlight. Text and icon colours are only changed in night mode.
        if (index == position) {

            songHolder.songBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.song_btn_style_playing));

            if (Utility.isAppInNightMode(context)) {
                songHolder.nombreCancionTextView.setTextColor(ContextCompat.getColor(context, R.color.negro_0));
                songHolder.nombreCancionTextView.setAlpha(0.8f);
                songHolder.nombreArtistaTextView.setTextColor(ContextCompat.getColor(context, R.color.negro_0));
                songHolder.nombreArtistaTextView.setAlpha(0.6f);
                songHolder.optionsBtnImg.setColorFilter(ContextCompat.getColor(context, R.color.negro_0));
                songHolder.optionsBtnImg.setAlpha(0.6f);
            }

        } else {

            songHolder.songBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.song_btn_style));

            if (Utility.isAppInNightMode(context)) {
                songHolder.nombreCancionTextView.setTextColor(ContextCompat.getColor(context, R.color.blanco_4));
                songHolder.nombreCancionTextView.setAlpha(0.4f);
                songHolder.nombreArtistaTextView.setTextColor(ContextCompat.getColor(context, R.color.blanco_4));
                songHolder.nombreArtistaTextView.setAlpha(0.3f);
                songHolder.optionsBtnImg.setColorFilter(ContextCompat.getColor(context, R.color.blanco_4));
                songHolder.optionsBtnImg.setAlpha(0.3f);
            }

        }

        // Opens the same options as the menu button, but without vibration. Returning true
        // consumes the long tap, so the plain click does not fire as well.
        songHolder.songBtn.setOnLongClickListener((view) -> {

            TRACK.actualSong = song;

            if (appManager.getActualSongIsFrom().equals("fromDownloads")) {

                try {
                    // Exceptions from the downloaded-song popup are printed and ignored, so the
                    // long tap cannot crash the list.
                    PopupManager.ShowSongDownloadedOptionsPopup(context, song, dataset, songHolder.getAdapterPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                PopupManager.ShowSongOptionsPopup(context, song, dataset);
            }

            return true;

        });

        // Vibrates, then opens either the downloaded-song options, which also get the row's
        // current position, or the general song options.
        songHolder.optionsBtn.setOnClickListener(view -> {

            new Thread() {
                public void run() {

                    ((Activity) context).runOnUiThread(() -> {

                        Utility.makeVibration(context);

                        TRACK.actualSong = song;

                        if (appManager.getActualSongIsFrom().equals("fromDownloads")) {

                            try {
                                PopupManager.ShowSongDownloadedOptionsPopup(context, song, dataset, songHolder.getAdapterPosition());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            PopupManager.ShowSongOptionsPopup(context, song, dataset);
                        }

                    });

                }
            }.start();

        });

    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    /**
     * Lets other code move the highlight. The full refresh restyles both the old and the new row;
     * passing -1 clears the highlight.
     */
    public void refreshSongItemPlaying(int position){
        index = position;
        notifyDataSetChanged();
    }

    /**
     * Null or empty lists are ignored without a refresh. The progress bar is hidden only when the
     * list was empty before: adding 5 songs to an empty list gives sizes 5 and 5, so it is hidden,
     * while adding 3 more gives 8 and 3, so it is left unchanged.
     */
    public void addSongList(ArrayList<Song> songList, ProgressBar progressBar) {

        if (songList != null) {

            if (songList.size() > 0) {

                dataset.addAll(songList);

                if(dataset.size() == songList.size()){
                    progressBar.setVisibility(View.INVISIBLE);
                }

                notifyDataSetChanged();

            }

        }

    }

    /**
     * index must be within 0..size-1, or remove throws. A highlighted row below it moves up with
     * its song.
     */
    public void removeSongFromList(int index) {
        dataset.remove(index);
        // Removing the highlighted row itself leaves index unchanged, so the highlight passes to
        // the song that slides into its place. Example: with index 2, removing row 2 highlights
        // the former row 3.
        if (index < this.index) this.index--;
        notifyItemRemoved(index);
    }

    /**
     * Row 0 reports type 0 and every other row type 1, so RecyclerView keeps recycled views of the
     * first row apart from the rest.
     */
    @Override
    public int getItemViewType(int position) {

        if(position == 0){
         return 0;
        }

        return 1;
    }

    /**
     * Looks up the row's child views once, when the view is created, so binds do not search the
     * view tree again.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {

        private final View songBtn;

        private final TextView nombreCancionTextView;
        private final TextView nombreArtistaTextView;

        private final ImageView optionsBtnImg;

        private final FrameLayout optionsBtn;

        ViewHolder1(@NonNull View itemView) {
            super(itemView);

            // The whole item view serves as the tappable song button.
            songBtn = itemView;

            nombreCancionTextView = itemView.findViewById(R.id.songName);
            nombreArtistaTextView = itemView.findViewById(R.id.lblArtist);

            optionsBtnImg = itemView.findViewById(R.id.item_song_menu_img);

            optionsBtn = itemView.findViewById(R.id.item_song_menu_btn);

        }

    }

}
