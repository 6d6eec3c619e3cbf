/*
 * Binds a list of Song objects to song rows through CustomAdapter, with three addSongList variants
 * that replace or page-append the shared dataset and notify the matching item ranges. Tapping a
 * row outside selection mode publishes the song, its list and its cover into the TRACK, PLAYLIST
 * and MainHelper statics, then opens PlayerActivity. The options button opens a song popup
 * instead. When setAdapterInTab(true) was called, the action-mode and click handlers also update a
 * selection-count label in the hosting ArtistInsideActivity.
 */
package com.VelriTix.music.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.ArtistInsideActivity;
import com.VelriTix.music.activities.CoreActivity;
import com.VelriTix.music.activities.PlayerActivity;
import com.VelriTix.music.custom.CustomAdapter;
import com.VelriTix.music.managers.AppManager;
import com.VelriTix.music.managers.PopupManager;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.PLAYLIST;
import com.VelriTix.music.singletons.TRACK;
import com.VelriTix.music.utilities.UtilAnimation;
import com.VelriTix.music.utilities.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class ListSongAdapter2 extends CustomAdapter {
    /**
     * Shared AppManager instance; its only use here is clearing the from-downloads flag before the
     * player opens.
     */
    AppManager appManager = AppManager.getInstance();

    /**
     * When true, selection changes drive a label owned by the host activity, which must then be an
     * ArtistInsideActivity because getArtistInsideSelectionTxt casts context to it.
     */
    private boolean isAdapterInTab = false;




    public ListSongAdapter2(Context context) {
        super(context);

        this.dataset = new ArrayList<Song>();
        this.itemStateArrayCA = new SparseBooleanArray();
    }

    /**
     * Sets context directly instead of passing it to a super constructor, and hides the given
     * progress bar at once, before any data arrives.
     */
    public ListSongAdapter2(Context context, ProgressBar progressBar) {
        this.context = context;
        dataset = new ArrayList<Song>();
        this.itemStateArrayCA = new SparseBooleanArray();

        progressBar.setVisibility(View.INVISIBLE);

    }

    public void setAdapterInTab(boolean isAdapterInTab) {
        this.isAdapterInTab = isAdapterInTab;
    }

    /**
     * In tab mode the selection label fades in before the base class sets up the action mode.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (isAdapterInTab)
            UtilAnimation.fadeIn(getArtistInsideSelectionTxt());

        return super.onCreateActionMode(mode, menu);

    }

    /**
     * Base teardown runs first, then the tab label fades out.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {

        super.onDestroyActionMode(mode);

        if (isAdapterInTab)
            UtilAnimation.fadeOut(getArtistInsideSelectionTxt());

    }


    @Override
    protected boolean isWithConn() {
        return super.isWithConn();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_song, parent, false);

        return new MyViewHolder(view);
    }

    /**
     * Each bind re-applies selection state from multiSelectCA and itemStateArrayCA and attaches a
     * fresh options listener that captures this row's song.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Song song = dataset.get(position);
        MyViewHolder vh = (MyViewHolder) holder;

        vh.setMultiSelection(multiSelectCA, vh.optionsBtnImg, vh.selectionCheckbox, itemStateArrayCA);
        vh.nombreCancionTextView.setText(song.getName());
        vh.nombreCancionTextView.setSelected(true);
        vh.nombreArtistaTextView.setText(song.getSingerName());


        // The click hops to a new thread that only posts back to the UI thread. The popup opens
        // only when no multi-selection is active, after a vibration and after TRACK.actualSong is
        // set to this row's song.
        vh.optionsBtn.setOnClickListener(v -> {
            new Thread() {
                public void run() {
                    ((Activity) context).runOnUiThread(() -> {

                        if (!multiSelectCA) {

                            Utility.makeVibration(context);
                            TRACK.actualSong = song;
                            PopupManager.ShowSongOptionsPopup(context, song, dataset);

                        }

                    });
                }
            }.start();
        });


        vh.bind(position);
        vh.changeToCheckbox();

    }


    /**
     * Replaces the whole list. A 5-item list replaced by 3 songs is cleared and notified, then
     * ends with 3 items and an insert range of (0, 3).
     */
    public void addSongList(ArrayList<Song> listado) {

        dataset.clear();
        notifyDataSetChanged();
        dataset.addAll(listado);
        notifyItemRangeInserted(0, dataset.size());


    }

    public void addSongList(ArrayList<Song> listado, ProgressBar progressBar) {

        dataset.clear();
        notifyDataSetChanged();
        dataset.addAll(listado);
        // After the clear and addAll the sizes match, so the bar is hidden once the new songs are
        // in.
        if (dataset.size() == listado.size()) {
            progressBar.setVisibility(View.INVISIBLE);
        }


        notifyItemRangeInserted(0, dataset.size());
    }


    public void addSongList(ArrayList<Song> listado, ProgressBar progressBar, int page) {
        // page 1 replaces the current list, any other value appends to it
        if (page == 1) {
            dataset.clear();
            notifyDataSetChanged();
            dataset.addAll(listado);
            notifyItemRangeInserted(0, dataset.size());
        } else {
            // Appends start where the old list ends: with 20 songs loaded, a page of 20 inserts
            // range (20, 20) and leaves 40 items.
            int startIndex = dataset.size();
            dataset.addAll(listado);
            notifyItemRangeInserted(startIndex, listado.size());
        }

        // Holds only when the dataset contains just this batch, as after page 1 or an append to an
        // empty list; in the 40-item case above the bar is left as it is.
        if (dataset.size() == listado.size()) {
            progressBar.setVisibility(View.INVISIBLE);
        }

    }


    @Override
    public void removeSongList() {

        // An empty list skips the notify.
        if (!dataset.isEmpty()) {
            dataset.clear();
            notifyDataSetChanged();
        }
    }


    @Override
    public void removeSong(int position) {
        super.removeSong(position);
    }

    /**
     * Any host other than ArtistInsideActivity throws ClassCastException here, so callers reach
     * this only when isAdapterInTab is true.
     */
    private TextView getArtistInsideSelectionTxt() {
        return ((ArtistInsideActivity) context).getMultiSelectionText();
    }

    /**
     * Builds the label from the size of TRACK.multiSelectionSongList. A size of 0 reads as one
     * song after a long press and as none otherwise. A size of 1 reads as one song, and a size of
     * 3 reads as "3 " plus the songs_m and selected strings.
     */
    private void setHomeSelectionText(boolean fromLongClick) {


        String text;

        if (TRACK.multiSelectionSongList.size() == 0) {

            if (fromLongClick) {
                text = "1 " + context.getString(R.string.song) + " " + context.getString(R.string.selected_1);
            } else {
                text = context.getString(R.string.not_a) + " " + context.getString(R.string.song) + " " + context.getString(R.string.selected_1);
            }

        } else if (TRACK.multiSelectionSongList.size() == 1) {
            text = "1 " + context.getString(R.string.song) + " " + context.getString(R.string.selected_1);
        } else {
            text = TRACK.multiSelectionSongList.size() + " " + context.getString(R.string.songs_m) + " " + context.getString(R.string.selected);
        }
        getArtistInsideSelectionTxt().setText(text);
    }


    /**
     * Holds one row's views and handles row taps, long presses and checkbox taps through the same
     * listener methods.
     */
    class MyViewHolder extends ViewHolder {

        private final TextView nombreCancionTextView;
        private final TextView nombreArtistaTextView;
        private final FrameLayout optionsBtn;
        private CheckBox selectionCheckbox;
        private ImageView optionsBtnImg;


        MyViewHolder(View vista) {
            super(vista);

            nombreCancionTextView = vista.findViewById(R.id.songName);
            nombreArtistaTextView = vista.findViewById(R.id.lblArtist);
            optionsBtn = vista.findViewById(R.id.item_song_menu_btn);
            selectionCheckbox = vista.findViewById(R.id.item_song_selection_checkbox);
            optionsBtnImg = vista.findViewById(R.id.item_song_menu_img);

            // Registering the holder itself routes row and checkbox events to onClick and
            // onLongClick below, which both call the base handlers.
            vista.setOnClickListener(this);
            vista.setOnLongClickListener(this);
            selectionCheckbox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The base handler runs first, so the label below is computed after it.
            super.onClick(v);
            if (multiSelectCA) {

                if (isAdapterInTab)
                    setHomeSelectionText(false);


            } else {
                // This catch covers only the code up to starting the thread; anything thrown
                // inside the posted runnable escapes it. A position of NO_POSITION (-1) makes
                // dataset.get throw, so the tap is dropped after printing the trace.
                try {
                    if (dataset != null && dataset.size() > 0) {
                        final Song song = dataset.get(getAdapterPosition());

                        MainHelper.songPlayingListNumber = getAdapterPosition();

                        // Only a CoreActivity host has its playback service stopped before the new
                        // song is published.
                        if (context instanceof CoreActivity) {

                            ((CoreActivity) context).stopExoPlayerService();

                        }

                        new Thread() {
                            public void run() {
                                ((Activity) context).runOnUiThread(() -> {

                                    // An empty image URL falls back to the bundled logo. Otherwise
                                    // Glide loads the cover asynchronously, so
                                    // notificationPlayerCover may still hold the previous bitmap
                                    // when PlayerActivity starts.
                                    if (!song.getBigImage().equals("")) {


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

                                    } else {
                                        // If decoding the logo runs out of memory, the error is
                                        // printed and the cover stays null, since it was cleared
                                        // just before.
                                        try {
                                            MainHelper.getInstance().notificationPlayerCover = null;
                                            MainHelper.getInstance().notificationPlayerCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_bitmap);

                                        } catch (OutOfMemoryError e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    appManager.setPlayerOpeningFromDownloads(false);
                                    Log.e("actualSong", "" + song.getId());
                                    MainHelper.getInstance().artistasOfSong = (ArrayList) song.getArtist();

                                    // A non-null selected playlist becomes the current one; a null
                                    // selection leaves actualPlaylist unchanged.
                                    if (PLAYLIST.selectedPlaylist != null) {
                                        PLAYLIST.actualPlaylist = PLAYLIST.selectedPlaylist;
                                    }

                                    TRACK.actualSong = song;
                                    TRACK.actualSongPlaying = song;
                                    // This stores a copy of the adapter's list, so a later clear
                                    // or addSongList here leaves TRACK.actualSongPlaylist alone.
                                    TRACK.actualSongPlaylist = new ArrayList<>(dataset);
                                    Log.e("datasetSize", "" + dataset.size());

                                    Intent NPIntent = new Intent(context.getApplicationContext(), PlayerActivity.class);

                                    NPIntent.putExtra("actSongName", song.getName());
                                    NPIntent.putExtra("actSongArtist", song.getSingerName());

                                    NPIntent.putExtra("actSongImage", song.getBigImage());

                                    // The slide animations replace the default activity
                                    // transition, which requires context to be an Activity.
                                    context.startActivity(NPIntent);
                                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


                                });
                            }
                        }.start();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        /**
         * Acts only outside selection mode. The label is set before the base handler runs, so it
         * sees the selection list as it was before this press. That is why the size-0 case with
         * fromLongClick shows one song.
         */
        @Override
        public boolean onLongClick(View v) {
            if (!multiSelectCA) {

                if (isAdapterInTab)
                    setHomeSelectionText(true);

                return super.onLongClick(v);

            }
            // Returning false leaves the long press unconsumed while a multi-selection is active.
            return false;
        }


    }


}
