/*
 * Feeds song rows into a RecyclerView list built on CustomAdapter. Each row shows a title, singer,
 * date and cover image, and its menu button opens a song options popup. A plain tap, when the
 * inherited multiSelectCA flag is off, fills shared state in TRACK and MainHelper with the tapped
 * song, its artists, a notification cover bitmap and a copy of the whole list, then starts
 * PlayerActivity. Long presses, and taps while multiSelectCA is on, instead update a selection
 * caption in the home fragment, which fades in and out with the action mode. Rows arrive in pages
 * through addSongList.
 */
package com.VelriTix.music.adapters;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.CoreActivity;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.activities.PlayerActivity;
import com.VelriTix.music.custom.CustomAdapter;
import com.VelriTix.music.fragment.HomeFragment;
import com.VelriTix.music.managers.AppManager;
import com.VelriTix.music.managers.PopupManager;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.TRACK;
import com.VelriTix.music.utilities.UtilAnimation;
import com.VelriTix.music.utilities.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class ListSongAdapterImageNew2 extends CustomAdapter {

    /**
     * Singleton shared app state, used here only to mark that the player is not being opened from
     * downloads.
     */
    AppManager appManager = AppManager.getInstance();

    /**
     * Both dataset and itemStateArrayCA are assigned here, so they are non-null before any bind or
     * add call.
     */
    public ListSongAdapterImageNew2(Context context) {
        super(context);
        dataset = new ArrayList<>();
        itemStateArrayCA = new SparseBooleanArray();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // getHomeSelectionTxt casts context to MainActivity and its home fragment to HomeFragment,
        // so action mode only works when the adapter was built with that activity.
        UtilAnimation.fadeIn(getHomeSelectionTxt());
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The caption fades out after the inherited teardown has run.
        super.onDestroyActionMode(mode);
        UtilAnimation.fadeOut(getHomeSelectionTxt());
    }

    @Override
    protected boolean isWithConn() {
        return super.isWithConn();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself, while the parent
        // still supplies layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_image_new, parent, false);
        return new MyViewHolder(itemView);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The row is looked up by holder.getAdapterPosition() rather than the position argument.
        Song song = dataset.get(holder.getAdapterPosition());

        MyViewHolder myViewHolder = (MyViewHolder) holder;

        // Passes the inherited selection flag and state array so the holder can switch between
        // checkbox and menu icon.
        myViewHolder.setMultiSelection(multiSelectCA, myViewHolder.optionsBtnImg,
                myViewHolder.selectionCheckbox, itemStateArrayCA);

        myViewHolder.nombreCancionTextView.setText(song.getName());
        // A selected TextView is what lets a marquee ellipsize scroll a long title, if the layout
        // uses one.
        myViewHolder.nombreCancionTextView.setSelected(true);
        myViewHolder.nombreArtistaTextView.setText(song.getSingerName());
        myViewHolder.tiempoDeSubidaTextView.setText(song.getDate());

        // An OutOfMemoryError while starting this load is only printed, so binding carries on to
        // the styling below.
        try {
            Glide.with(context)
                    .load(song.getBigImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(myViewHolder.fotoImageView);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // Holders are recycled, so each branch resets what the other sets: a real image clears the
        // tint and padding a placeholder row may have left.
        if (!song.getBigImage().equals("")) {
            myViewHolder.fotoImageView.setColorFilter(ContextCompat.getColor(context, R.color.transparent));
            myViewHolder.fotoImageView.setPadding(0, 0, 0, 0);
            Glide.with(context)
                    .load(song.getBigImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(myViewHolder.fotoImageView);
        } else {

            myViewHolder.fotoImageView.setBackgroundColor(Utility.colorFromAttr(context,R.attr.MP3backgroundcolor));
            myViewHolder.fotoImageView.setColorFilter(Utility.colorFromAttr(context,R.attr.MP3localsonglogocolor));
            // 12 is converted through convertToDP on all four sides; the Activity cast requires an
            // Activity context.
            myViewHolder.fotoImageView.setPadding((int) Utility.convertToDP((Activity) context, 12), (int) Utility.convertToDP((Activity) context, 12), (int) Utility.convertToDP((Activity) context, 12), (int) Utility.convertToDP((Activity) context, 12));
        }

        // The thread only posts straight back to the UI thread, so the popup work runs on the main
        // thread; song is the one captured at bind time.
        myViewHolder.optionsBtn.setOnClickListener(v -> new Thread() {
            public void run() {
                ((Activity) context).runOnUiThread(() -> {

                    // Menu taps do nothing while multi-selection is on.
                    if(!multiSelectCA){
                        Utility.makeVibration(context);

                        // The tapped song is recorded in shared TRACK state before the popup
                        // opens; the popup also gets the full dataset.
                        TRACK.actualSong = song;

                        appManager.setPlayerOpeningFromDownloads(false);

                        Log.e("","ActualSongIsFrom: " + appManager.getActualSongIsFrom());

                        PopupManager.ShowSongOptionsPopup(context, song,dataset);
                    }
                });

            }
        }.start());

        myViewHolder.bind(position);
        myViewHolder.changeToCheckbox();
    }

    /**
     * Appends and reports only the new range; with 20 rows and a batch of 5, size becomes 25 and
     * the range starts at 25 - 5 = 20 with count 5.
     */
    public void addSongList(ArrayList<Song> newSongList){
        dataset.addAll(newSongList);
        Log.e("ListSongAdapterImgNew", "addSongList 1: " + dataset.size());
        notifyItemRangeInserted(dataset.size() - newSongList.size(), newSongList.size());
    }

    /**
     * page 1 replaces the whole list, and any other value appends. Example: 20 rows
     * plus a batch of 10 reports 10 rows inserted from index 20.
     */
    public void addSongList(ArrayList<Song> newSongList, ProgressBar pb, int page){

        Log.e("ListSongAdapterImgNew", "addSongList 2: " + dataset.size());

        // The list is cleared and reported as changed before the new batch is added and reported
        // as inserted from 0.
        if(page == 1) {
            dataset.clear();
            notifyDataSetChanged();
            dataset.addAll(newSongList);
            notifyItemRangeInserted(0, dataset.size());

        } else {
            int lastSize = dataset.size();

            dataset.addAll(newSongList);
            notifyItemRangeInserted(lastSize, newSongList.size());
        }

        // Size equals the batch size only when the list holds just this batch, such as page 1 or
        // an append to an empty list; 0 + 10 rows hides the bar, 20 + 10 rows leaves it shown.
        if(dataset.size() == newSongList.size()){
            pb.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void removeSongList(){
        // An empty list returns without notifying the RecyclerView.
        if(!dataset.isEmpty()) {
            Log.e("Here", "Clearing List");

            dataset.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Registers itself as click and long-click listener, so the inherited ViewHolder must
     * implement both listener interfaces.
     */
    class MyViewHolder extends ViewHolder {

        private final ImageView fotoImageView;
        private final TextView nombreCancionTextView;
        private final TextView nombreArtistaTextView;
        private final TextView tiempoDeSubidaTextView;
        private final FrameLayout optionsBtn;

        private CheckBox selectionCheckbox;
        private ImageView optionsBtnImg;

        MyViewHolder(View itemView) {
            super(itemView);

            fotoImageView = itemView.findViewById(R.id.songImg);
            nombreCancionTextView = itemView.findViewById(R.id.songName);
            nombreArtistaTextView = itemView.findViewById(R.id.lblArtist);
            tiempoDeSubidaTextView = itemView.findViewById(R.id.lblUploadTime);
            optionsBtn = itemView.findViewById(R.id.item_song_menu_btn);

            selectionCheckbox = itemView.findViewById(R.id.item_song_selection_checkbox);
            optionsBtnImg = itemView.findViewById(R.id.item_song_menu_img);

            // Checkbox clicks go to the same onClick as row clicks.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            selectionCheckbox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // super.onClick runs first in both modes; the branch below then depends on the flag.
            super.onClick(v);

            if(!multiSelectCA) {
                // The position is read at click time, so the song matches the row's current place
                // in dataset.
                final Song song = dataset.get(getAdapterPosition());

                // This index points into dataset, which is copied into the playing list below.
                MainHelper.songPlayingListNumber = getAdapterPosition();

                // The ExoPlayer service is stopped only when the context is a CoreActivity.
                if(context instanceof CoreActivity){
                    ((CoreActivity) context).stopExoPlayerService();
                }

                new Thread() {
                    public void run() {
                        ((Activity) context).runOnUiThread(() -> {

                            //Obtener su imagen
                            if(!song.getBigImage().equals("")) {
                                // The bitmap arrives asynchronously through the CustomTarget, so
                                // it may be stored after PlayerActivity has already started.
                                Glide.with(context)
                                        .asBitmap()
                                        .load(song.getBigImage())
                                        .into(new CustomTarget<Bitmap>() {
                                                  @Override
                                                  public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                      //Guardamos esa imagen para la notificacion
                                                      MainHelper.getInstance().notificationPlayerCover = null;
                                                      MainHelper.getInstance().notificationPlayerCover = resource;
                                                  }

                                                  // Nothing happens when Glide clears the target, so
                                                  // the stored cover bitmap stays in MainHelper.
                                                  @Override
                                                  public void onLoadCleared(@Nullable Drawable placeholder) {
                                                  }
                                              }
                                        );
                            } else {
                                // With no image URL the bundled logo is decoded instead; any
                                // Exception or Error is printed, and then the assignment is
                                // skipped and the previous cover stays.
                                try {
                                    MainHelper.getInstance().notificationPlayerCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_bitmap);
                                }
                                catch (Exception exception) {
                                    exception.printStackTrace();
                                } catch (Error error) {
                                    error.printStackTrace();
                                }
                            }

                            //Obtenemos los artistas de la cancion
                            MainHelper.getInstance().artistasOfSong = (ArrayList) song.getArtist();

                            // Set before the player starts, so PlayerActivity opens in the
                            // non-download mode.
                            appManager.setPlayerOpeningFromDownloads(false);

                            //Asignamos como cancion actual la seleccionada
                            TRACK.actualSong = song;
                            // The tapped song is stored both as the current song and as the song
                            // playing.
                            TRACK.actualSongPlaying = song;
                            //Ponemos como lista reproduccion la lista donde subgieron las canciones
                            // A copy, so later changes to this list leave the player's list alone.
                            TRACK.actualSongPlaylist = new ArrayList<>(dataset);

                            Log.e("IDActualSong", "" + song.getId());

                            //Se cambia de actividad
                            Intent intent = new Intent(context.getApplicationContext(), PlayerActivity.class);
                            // The intent is built from the application context but started from
                            // the activity, and overridePendingTransition must follow
                            // startActivity for the slide animation to apply.
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        });
                    }
                }.start();
            } else {
                // In multi-selection mode a tap only refreshes the caption, with isLongPress
                // false.
                setHomeSelectionText(false);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Outside multi-selection the caption is set before super.onLongClick runs; during it
            // the press returns false and is not consumed.
            if(!multiSelectCA) {
                setHomeSelectionText(true);

                return super.onLongClick(v);
            } else {
                return false;
            }
        }
    }

    /**
     * Chained casts that fail unless context is a MainActivity whose home fragment is a
     * HomeFragment.
     */
    private TextView getHomeSelectionTxt(){
        return ((HomeFragment) ((MainActivity)context).getHomeFragment()).getHomeSelectionText();
    }

    private void setHomeSelectionText(boolean isLongPress){

        String text;

        // The count comes from TRACK.multiSelectionSongList; with none yet, a long press shows 1
        // because the caption is set before super.onLongClick, while a tap uses the not_a string.
        // A size of 1 uses the singular strings, and a size of 3 gives "3" with the songs_m and
        // selected strings.
        if(TRACK.multiSelectionSongList.size() == 0) {
            if(isLongPress){
                text = "1" + " " + context.getString(R.string.song) + " " + context.getString(R.string.selected_1);
            } else {
                text = context.getString(R.string.not_a) + " " + context.getString(R.string.song) + " " + context.getString(R.string.selected_1);
            }
        } else if (TRACK.multiSelectionSongList.size() == 1) {
            text = "1" + " " + context.getString(R.string.song) + " " + context.getString(R.string.selected_1);
        } else {
            text = TRACK.multiSelectionSongList.size() + " " + context.getString(R.string.songs_m) + " " + context.getString(R.string.selected);
        }

        getHomeSelectionTxt().setText(text);
    }

}
