/*
 * Shows downloaded songs as a list with cover art and runs the actions on them. Rows come in
 * through addSongListDownloads and go out through removeSong. A tap plays the song, the options
 * button opens a popup, and a long press starts a multi-selection action mode. From that mode the
 * selection is either deleted or joined into a comma-separated list of links and saved to a
 * playlist. Shared state lives in the MainHelper, TRACK and PLAYLIST singletons. Their flags are
 * set before the mode opens, steer what the mode shows and does, and are reset when it closes.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.CoreActivity;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.activities.PlayerActivity;
import com.VelriTix.music.custom.CustomAdapter;
import com.VelriTix.music.fragment.InDeviceFragment;
import com.VelriTix.music.managers.AppManager;
import com.VelriTix.music.managers.DBManager;
import com.VelriTix.music.managers.PopupManager;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.PLAYLIST;
import com.VelriTix.music.singletons.TRACK;
import com.VelriTix.music.utilities.UtilAnimation;
import com.VelriTix.music.utilities.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

/**
 * Adapter over CustomAdapter's dataset and itemStateArrayCA. Rows are built from
 * item_song_image_downloads and bound through MyViewHolder, which also handles the taps and long
 * presses.
 */
public class ListSongAdapterImageDownloads2 extends CustomAdapter {

    AppManager appManager = AppManager.getInstance();
    /**
     * Adapter position of the row marked as already in the target playlist, or -1 when no row is
     * marked. Only one position fits, so when several rows match, the last matching row to be
     * bound wins.
     */
    private int index = -1;
    /**
     * Loading indicator, hidden once addSongListDownloads has filled the list.
     */
    private final ProgressBar circle;
    /**
     * Filter bar, shown only while the list holds at least 10 songs.
     */
    private FrameLayout filterWrapper;

    @Override
    protected boolean isWithConn() {
        return false;
    }

    /**
     * Starts with an empty dataset and selection array, so the list shows no rows until
     * addSongListDownloads is called.
     */
    public ListSongAdapterImageDownloads2(Context context, ProgressBar circle, FrameLayout filterWrapper) {
        super(context);
        dataset = new ArrayList<>();
        itemStateArrayCA = new SparseBooleanArray();
        this.circle = circle;
        this.filterWrapper = filterWrapper;
    }



    /**
     * The title is set on actionMode right after startActionMode, and startActionMode is only
     * called when the context is a CoreActivity.
     */
    public void activateActionMode() {
        if (context instanceof CoreActivity)
            ((CoreActivity) context).startActionMode(this);
        actionMode.setTitle(context.getString(R.string.selection_mode));
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Each new selection session fades in the counter text and starts from an empty shared
        // selection list.
        UtilAnimation.fadeIn(getInDeviceSelectionTxt());
        TRACK.multiSelectionSongList.clear();
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The flag chosen in onPrepareActionMode decides which menu actions the mode offers.
        Log.e("aa3",""+ MainHelper.getInstance().isActionmodeFromEmptyPlaylist);
        // Normal mode hides item 0 and shows item 1, so the menu needs at least two items. The
        // empty-playlist mode hides items 0 to 3 and shows only item 4, so it needs at least five.
        if(!MainHelper.getInstance().isActionmodeFromEmptyPlaylist) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(true);
        }
        else{
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(3).setVisible(false);
            menu.getItem(4).setVisible(true);
        }
        return super.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Actions are told apart by comparing the tapped item's title with these localized
        // strings, so a menu title must match its resource text exactly.
        String deleteSelectionStr = context.getString(R.string.delete_selection);
        String addToEmptyPlaylistStr = context.getString(R.string.add_selection_to_empty_playlist);

        if (item.getTitle().toString().equals(deleteSelectionStr)) {
            PopupManager.ShowDeleteMultipleSongsWarningPopup(context, appManager, TRACK.multiSelectionSongList, mode);
        }
        else if (item.getTitle().toString().equals(addToEmptyPlaylistStr)) {
            StringBuilder songLinks = new StringBuilder();

            // When adding to a playlist that already has songs, mostrarPlayListLocal loads its
            // contents into DBManager.cancionesDeLaAppLocalPath, and selected links already
            // present are skipped.
            if(!MainHelper.getInstance().isPlaylistEmptyToAdd){
                DBManager.mostrarPlayListLocal(PLAYLIST.selectedPlaylist.getName());
                for (int s = 0; s < TRACK.multiSelectionSongList.size(); s++) {
                    if ( !DBManager.cancionesDeLaAppLocalPath.contains(TRACK.multiSelectionSongList.get(s).getLink())) {
                        // A comma follows every kept link except the one at the last index. If the
                        // last link is skipped, a trailing comma is left behind, which the next
                        // step removes. For example, with A, B, C selected and C already present,
                        // the string builds to "A,B," and is trimmed to "A,B".
                        if (s != TRACK.multiSelectionSongList.size() - 1)
                            songLinks.append(TRACK.multiSelectionSongList.get(s).getLink() + ",");
                        else
                            songLinks.append(TRACK.multiSelectionSongList.get(s).getLink());
                    }
                }
                // If every selected link is skipped, songLinks stays empty. Splitting an empty
                // string still gives one element, so the log below reports 1.
                if (songLinks.toString().endsWith(",")) songLinks.setLength(songLinks.length() - 1);
            }
            else{
                // For an empty playlist, every selected link is joined without any filtering.
                for (int s = 0; s < TRACK.multiSelectionSongList.size(); s++) {
                    if (s != TRACK.multiSelectionSongList.size() - 1)
                        songLinks.append(TRACK.multiSelectionSongList.get(s).getLink() + ",");
                    else
                        songLinks.append(TRACK.multiSelectionSongList.get(s).getLink());
                }
            }


            Log.e("songLinksNum", songLinks.toString().split(",").length + "");
            // Integer.parseInt throws NumberFormatException unless PLAYLIST.emptyPlaylistID holds
            // a plain integer.
            DBManager.actualizarPlaylist(context, Integer.parseInt(PLAYLIST.emptyPlaylistID), "", songLinks.toString(), false, MainHelper.getInstance().isPlaylistEmptyToAdd);
            // Clears the already-added marker so the next bind does not highlight a stale row.
            if(MainHelper.getInstance().isAddingFromInsideLocalPlaylistInside){
                MainHelper.getInstance().isAddingFromInsideLocalPlaylistInside = false;
                index = -1;
            }

            // finish() runs onDestroyActionMode at once, which resets isFromLocalPlaylistInside,
            // so the flag is read before it.
            boolean isFromLocalPlaylistInside = MainHelper.getInstance().isFromLocalPlaylistInside;
            mode.finish();


            // Navigation after saving needs a MainActivity. isLocalPlaylistFromDownloads picks the
            // route, and the saved isFromLocalPlaylistInside decides between reopening the
            // playlist's inside view and going back to the playlist list.
            if(context instanceof MainActivity){
                if(!MainHelper.getInstance().isLocalPlaylistFromDownloads){
                    if(isFromLocalPlaylistInside){
                        (((MainActivity) context)).changeDrawerHamburguerToArrow();
                        // Reloads the playlist just edited. When its path list is present,
                        // obtenerListaCancionesLocal rebuilds the song list before the
                        // PlaylistInside fragment is shown.
                        DBManager.mostrarPlayListLocal(MainHelper.getInstance().playlistFromLocalPlaylistInsideName);

                        if(DBManager.cancionesDeLaAppLocalPath != null)
                            DBManager.obtenerListaCancionesLocal(DBManager.cancionesDeLaAppLocalPath, context);

                        (((MainActivity) context)).showSelectedFragment((((MainActivity) context)).getLastActiveFrag(), "PlaylistInside");

                    }
                    else
                    {
                            Log.e("localPlaylistFromDown1",MainHelper.getInstance().isLocalPlaylistFromDownloads+"");
                            (((MainActivity) context)).goingToInPlaylists();
                    }

                }
                else
                {
                    Log.e("localPlaylistFromDown2",MainHelper.getInstance().isLocalPlaylistFromDownloads+"");
                    if(isFromLocalPlaylistInside){
                        (((MainActivity) context)).changeDrawerHamburguerToArrow();
                        // Same reload as the branch above, but first hands control to the
                        // InDeviceFragment's playlist screen.
                        DBManager.mostrarPlayListLocal(MainHelper.getInstance().playlistFromLocalPlaylistInsideName);

                        if(DBManager.cancionesDeLaAppLocalPath != null)
                            DBManager.obtenerListaCancionesLocal(DBManager.cancionesDeLaAppLocalPath, context);


                        ((InDeviceFragment)((MainActivity)context).getInDeviceFragment()).goingToPlaylistFragment();
                        (((MainActivity) context)).showSelectedFragment((((MainActivity) context)).getLastActiveFrag(), "PlaylistInside");
                    }
                    else
                    {

                        ((InDeviceFragment)((MainActivity)context).getInDeviceFragment()).goingToPlaylistFragment();
                    }


                }
                // Refreshes the playlists once, after either route has run.
                appManager.refreshPlaylists();
            }



            Toast.makeText(context, context.getString(R.string.added_to_playlist), Toast.LENGTH_SHORT).show();
            // Restores the default flags: no empty-playlist mode, adding to an empty playlist
            // assumed, not coming from a playlist's inside view.
            MainHelper.getInstance().isActionmodeFromEmptyPlaylist = false;
            MainHelper.getInstance().isPlaylistEmptyToAdd = true;
            MainHelper.getInstance().isFromLocalPlaylistInside = false;
        }
        return super.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs on every close of the mode, including the mode.finish() in onActionItemClicked.
        // Whatever flags a session set, the next one starts from these defaults.
        super.onDestroyActionMode(mode);
        if(MainHelper.getInstance().isActionmodeFromEmptyPlaylist)
            MainHelper.getInstance().isActionmodeFromEmptyPlaylist = false;
        // Needs the context to be a MainActivity, since getInDeviceSelectionTxt casts it.
        UtilAnimation.fadeOut(getInDeviceSelectionTxt());

        if(MainHelper.getInstance().isAddingFromInsideLocalPlaylistInside){
            MainHelper.getInstance().isAddingFromInsideLocalPlaylistInside = false;
            index = -1;
        }

        MainHelper.getInstance().isActionmodeFromEmptyPlaylist = false;
        MainHelper.getInstance().isPlaylistEmptyToAdd = true;
        MainHelper.getInstance().isFromLocalPlaylistInside = false;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_song_image_downloads, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The row's song is read from the holder's current adapter position, not from the position
        // argument.
        final Song song = dataset.get(holder.getAdapterPosition());
        final MyViewHolder myHolder = ((MyViewHolder) holder);

        // Applies the shared multi-selection state, so recycled rows show the right checkbox and
        // options button for the current mode.
        myHolder.setMultiSelection(multiSelectCA, myHolder.optionsBtnImg, myHolder.selectionCheckbox, itemStateArrayCA);

        myHolder.nombreCancionTextView.setText(song.getName());
        // Selecting the TextView lets a marquee-style label scroll a long song name.
        myHolder.nombreCancionTextView.setSelected(true);
        myHolder.nombreArtistaTextView.setText(song.getSingerName());



        // A row counts as already added when both name and singer name equal an entry in
        // TRACK.alreadyAddedToPlaylistSongList.
        if(MainHelper.getInstance().isAddingFromInsideLocalPlaylistInside){
            for(int p=0; p<TRACK.alreadyAddedToPlaylistSongList.size();p++){
                if(TRACK.alreadyAddedToPlaylistSongList.get(p).getName().equals(song.getName()) && TRACK.alreadyAddedToPlaylistSongList.get(p).getSingerName().equals(song.getSingerName())){
                    Log.e("HERE3!!!",  "aguzate " +position + "");
                    index = holder.getAdapterPosition();
                }
            }
        }

        //Comprobar si canción restringida, para no poder añadirla
        if(index==position) {
            // The marked row gets the highlight color, and its tap only shows a toast instead of
            // the holder's normal click.
            myHolder.btnBg.setBackgroundColor(Utility.getColorByVersion(context, R.color.enlace, R.attr.MP3tabsindicatorcolor));
            myHolder.btnBg.setOnClickListener(v -> Toast.makeText(context, context.getString(R.string.song_already_added), Toast.LENGTH_SHORT).show());
        }
        else{
            // Rows are recycled, so the highlight background and the row's own click handling are
            // reset on every row that is not the marked one.
            myHolder.btnBg.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            myHolder.btnBg.setOnClickListener(myHolder);
        }





        // When getSongFrom() is null, the device marker keeps whatever visibility the recycled row
        // last had. Otherwise it shows only for "device" songs.
        if (song.getSongFrom() != null)
            if (!song.getSongFrom().equals("device"))
                myHolder.deviceSongIdentificator.setVisibility(View.GONE);
            else
                myHolder.deviceSongIdentificator.setVisibility(View.VISIBLE);

        //comprobar si no tiene imagen la canción para poner la de la App
        if (!song.getBigImage().equals("")) {
            myHolder.fotoImageView.setColorFilter(ContextCompat.getColor(context, R.color.transparent));
            myHolder.fotoImageView.setPadding(0, 0, 0, 0);
            Glide
                    .with(context)
                    .load(song.getBigImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(myHolder.fotoImageView);
        } else {
            myHolder.fotoImageView.setBackgroundColor(Utility.colorFromAttr(context, R.attr.MP3backgroundcolor));
            myHolder.fotoImageView.setColorFilter(Utility.colorFromAttr(context, R.attr.MP3localsonglogocolor));
            // Casts the context to Activity, so the adapter must be built with an Activity
            // context.
            myHolder.fotoImageView.setPadding((int) Utility.convertToDP((Activity) context, 12), (int) Utility.convertToDP((Activity) context, 12), (int) Utility.convertToDP((Activity) context, 12), (int) Utility.convertToDP((Activity) context, 12));
            try {
                Glide
                        .with(context)
                        .load(context.getResources().getDrawable(R.drawable.mp3teca_logo_last))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(myHolder.fotoImageView);
            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError while loading the logo is only printed, and the view keeps
                // its background and tint.
                e.printStackTrace();
            }
        }




        // The popup opens only outside multi-selection. It gets this row's song, the dataset and
        // the position captured at bind time. The thread only posts the work back to the UI
        // thread.
        myHolder.optionsBtn.setOnClickListener(v -> {
            new Thread() {
                @Override
                public void run() {
                    ((Activity) context).runOnUiThread(() -> {
                        if (!multiSelectCA) {
                            Utility.makeVibration(context);
                            TRACK.actualSong = song;
                            Log.e("", "ActualSongIsFrom: " + appManager.getActualSongIsFrom());
                            try {
                                PopupManager.ShowSongDownloadedOptionsPopup(context, song, dataset, position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }.start();
        });

        myHolder.bind(position);
        myHolder.changeToCheckbox();
    }

    /**
     * The list is cleared and redrawn before the new songs go in. After that, the progress circle
     * is hidden, and the filter shows for 10 or more songs. For example, 9 songs leave it hidden
     * and 10 show it.
     */
    public void addSongListDownloads(ArrayList<Song> songs) {
        dataset.clear();
        notifyDataSetChanged();
        dataset.addAll(songs);
        if (dataset.size() == songs.size()){
            circle.setVisibility(View.GONE);
            filterWrapper.setVisibility(songs.size() >= 10 ? View.VISIBLE : View.GONE);
        }
        notifyDataSetChanged();
    }

    @Override
    public void removeSong(int position) {
        // Removes by index with an item-removed animation, then rechecks the 10-song threshold for
        // the filter.
        dataset.remove(position);
        filterWrapper.setVisibility(dataset.size() >= 10 ? View.VISIBLE : View.GONE);
        notifyItemRemoved(position);
    }

    public void removeSong(Song song) {
        // Removes by equals() and redraws the whole list. If the song is not in the dataset,
        // nothing is removed, but the filter visibility is still recomputed.
        dataset.remove(song);
        filterWrapper.setVisibility(dataset.size() >= 10 ? View.VISIBLE : View.GONE);
        notifyDataSetChanged();
    }

    /**
     * Holds one row's views and handles its clicks. The background's listener is set in
     * onBindViewHolder, because the marked row swaps it for a toast.
     */
    class MyViewHolder extends ViewHolder {

        private final LinearLayout btnBg;
        private final ImageView fotoImageView;
        private final TextView nombreCancionTextView, nombreArtistaTextView;
        private final ImageView deviceSongIdentificator;
        private final FrameLayout optionsBtn;
        private CheckBox selectionCheckbox;
        private ImageView optionsBtnImg;

        MyViewHolder(View itemView) {
            super(itemView);
            btnBg = itemView.findViewById(R.id.btn_background);
            fotoImageView = itemView.findViewById(R.id.songImg);
            nombreCancionTextView = itemView.findViewById(R.id.songName);
            nombreArtistaTextView = itemView.findViewById(R.id.lblArtist);
            deviceSongIdentificator = itemView.findViewById(R.id.device_song_identificator);
            optionsBtn = itemView.findViewById(R.id.item_song_menu_btn);
            selectionCheckbox = itemView.findViewById(R.id.item_song_selection_checkbox);
            optionsBtnImg = itemView.findViewById(R.id.item_song_menu_img);

            // The whole row, the checkbox and the long press all go to this holder.
            // CustomAdapter's ViewHolder handling runs first in each.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            selectionCheckbox.setOnClickListener(this);
        }



        @Override
        public void onClick(final View view) {
            super.onClick(view);
            // Outside multi-selection, a tap plays the song. Inside it, the tap only updates the
            // counter text.
            if (!multiSelectCA) {


                if (dataset != null) {
                    final Song song = dataset.get(getAdapterPosition());
                    // Records the tapped index and stops the running player service before the
                    // player screen opens.
                    MainHelper.songPlayingListNumber = getAdapterPosition();
                    if (context instanceof CoreActivity)
                        ((CoreActivity) context).stopExoPlayerService();

                    new Thread() {
                        @Override
                        public void run() {
                            ((Activity) context).runOnUiThread(() -> {
                                if (!song.getBigImage().equals("")) {
                                    // The cover is downscaled to 256x256 and stored asynchronously
                                    // as the notification image. PlayerActivity is started without
                                    // waiting for it, so the stored cover can still be the
                                    // previous one when the player opens.
                                    Glide
                                            .with(context)
                                            .asBitmap()
                                            .load(song.getBigImage())
                                            .override(256, 256)
                                            // -- Downscale huge images
                                            .into(new CustomTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                    MainHelper.getInstance().notificationPlayerCover=null;
                                                    MainHelper.getInstance().notificationPlayerCover=resource;
                                                    Log.e("Bitmap", "" + MainHelper.getInstance().notificationPlayerCover.getByteCount());

                                                }
                                                @Override
                                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                                }
                                            });
                                }
                                else{
                                    try{
                                        MainHelper.getInstance().notificationPlayerCover=null;
                                        // Songs with no cover use the bundled logo bitmap. An
                                        // OutOfMemoryError leaves the cover null, because it was
                                        // cleared on the line before.
                                        MainHelper.getInstance().notificationPlayerCover = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo_bitmap);
                                    }catch(OutOfMemoryError e){
                                        e.printStackTrace();
                                    }
                                }


                                // Publishes the song, its artists and the whole dataset as the
                                // current playlist through the singletons PlayerActivity reads. It
                                // also marks the player as opened from downloads.
                                MainHelper.getInstance().artistasOfSong = (ArrayList) song.getArtist();
                               appManager.setPlayerOpeningFromDownloads(true);


                                TRACK.actualSong = song;
                                TRACK.actualSongPlaying = song;
                                TRACK.actualSongPlaylist = dataset;
                                Log.e("IDActualSong",""+song.getId());

                                // Starts the player with a slide-in-from-right transition, which
                                // requires an Activity context.
                                Intent intent = new Intent(context.getApplicationContext(), PlayerActivity.class);
                                context.startActivity(intent);
                                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            });
                        }
                    }.start();
                }
            } else setHomeSelectionText(false);
        }

        @Override
        public boolean onLongClick(View v) {
            // In multi-selection a long press returns false, so it is not consumed. Otherwise the
            // counter text is set as if one song is selected, and the parent's handling runs.
            if (!multiSelectCA) {
                setHomeSelectionText(true);
                return super.onLongClick(v);
            }
            return false;
        }
    }



    /**
     * Throws ClassCastException unless the context is a MainActivity whose in-device fragment is
     * an InDeviceFragment.
     */
    private TextView getInDeviceSelectionTxt(){
        return ((InDeviceFragment) ((MainActivity) context).getInDeviceFragment()).getMultiSelectionTextView();
    }

    /**
     * Builds the counter text from the size of the shared selection. With an empty list, a long
     * press reads as one song selected, since that row is the first one. A plain click reads with
     * the not_a string. For example, three songs give "3 " plus songs_m and selected.
     */
    private void setHomeSelectionText(boolean longClick) {
        String selectedStr;
        if (TRACK.multiSelectionSongList.size() == 0)
            selectedStr = longClick ? "1 " + context.getString(R.string.song) + " " + context.getString(R.string.selected_1) : context.getString(R.string.not_a) + " " + context.getString(R.string.song) + " " + context.getString(R.string.selected_1);
        else if (TRACK.multiSelectionSongList.size() == 1) selectedStr = "1 " + context.getString(R.string.song) + " " + context.getString(R.string.selected_1);
        else
            selectedStr = TRACK.multiSelectionSongList.size() + " " + context.getString(R.string.songs_m) + " " + context.getString(R.string.selected);
        getInDeviceSelectionTxt().setText(selectedStr);
    }
}
