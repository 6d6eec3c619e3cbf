/*
 * Shows a list of Song objects as rows with title, artist and a cover loaded with Glide, and falls
 * back to the app logo tinted from theme attributes when a song has no image. Tapping a row
 * outside multi-selection puts the tapped song, a copy of the list and a notification cover into
 * the shared TRACK and MainHelper singletons, then starts PlayerActivity. The options button opens
 * a song popup or a playlist-song popup through PopupManager. Selection state comes from
 * CustomAdapter (multiSelectCA, itemStateArrayCA); in a home tab, action-mode start and end fade a
 * selection label in and out, and clicks update its text. The public simpleCallback, once attached
 * to an ItemTouchHelper, swaps rows in playlist mode and saves the new order through DBManager
 * after each swap.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.CoreActivity;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.activities.PlayerActivity;
import com.VelriTix.music.custom.CustomAdapter;
import com.VelriTix.music.fragment.HomeFragment;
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
import java.util.Collections;

/**
 * Song list adapter with cover images; supports multi-selection and, for playlists, drag reordering.
 */
public class ListSongAdapterImage2 extends CustomAdapter {

    /**
     * Used only when a song is opened: it logs where the current song came from and records
     * whether the player is opening from downloads.
     */
    AppManager appManager = AppManager.getInstance();
    /**
     * isFromPlaylist sets the cover size and which popup opens, blocks long-click selection and
     * enables drag reordering; isLocalSong decides whether a reorder saves ids or links, and sets
     * the downloads flag.
     */
    boolean isFromPlaylist = false, isLocalSong = false;
    private TextView playlistSongNumber;
    /**
     * Set only by the second constructor and null otherwise, which is why addSongList(list, true)
     * checks it before hiding it.
     */
    private ProgressBar circle;
    /**
     * When true, context must be a MainActivity whose home fragment is a HomeFragment, because
     * getHomeSelectionTxt casts to both.
     */
    private boolean isAdapterInTab = false;

    /**
     * Both constructors start with an empty dataset and selection array, so binding and
     * addSongList work before any data arrives.
     */
    public ListSongAdapterImage2(Context mContext) {
        super(mContext);
        dataset = new ArrayList<>();
        itemStateArrayCA = new SparseBooleanArray();
    }

    public ListSongAdapterImage2(Context mContext, ProgressBar circle) {
        super(mContext);
        dataset = new ArrayList<>();
        itemStateArrayCA = new SparseBooleanArray();

        this.circle = circle;
    }

    public void setAdapterInTab(boolean isAdapterInTab) {
        this.isAdapterInTab = isAdapterInTab;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Only tab adapters touch the home selection label; other adapters fall straight through
        // to the base action mode.
        if (isAdapterInTab) {
            UtilAnimation.fadeIn(getHomeSelectionTxt());
        }
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        if (isAdapterInTab) {
            UtilAnimation.fadeOut(getHomeSelectionTxt());
        }
    }

    public void setPlaylistSongNumberTxt(TextView playlistSongNumber) {
        this.playlistSongNumber = playlistSongNumber;
    }

    /**
     * Counts of 0 and 1 both give the singular song_1 string; 3 gives "3 " followed by the songs
     * string. Nothing is written if no label was given.
     */
    private void setPlaylistSongNumber(int number) {
        String songCountText;
        if (number > 1) {
            songCountText = number + " " + context.getString(R.string.songs);
        } else {
            songCountText = context.getString(R.string.song_1);
        }
        if (playlistSongNumber != null) {
            playlistSongNumber.setText(songCountText);
        }
    }

    //================================================================ADAPTER_METHODS=========================================================================================================

    @Override
    protected boolean isWithConn() {
        return super.isWithConn();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so layout params are built.
        View itemViewFromLayout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song_image, parent, false);

        return new MyViewHolder(itemViewFromLayout);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Song actualObject = dataset.get(position);
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        // Runs on every bind because holders are recycled and must show the current selection
        // state for this position.
        viewHolder.setMultiSelection(multiSelectCA, viewHolder.optionsBtnImg, viewHolder.selectionCheckbox, itemStateArrayCA);
        viewHolder.nombreCancionTextView.setText(actualObject.getName());
        // setSelected(true) is what lets a marquee ellipsize scroll, if the row layout sets one.
        viewHolder.nombreCancionTextView.setSelected(true);
        viewHolder.nombreArtistaTextView.setText(actualObject.getSingerName());
        // The size is set on every bind because a recycled holder keeps the params of its last
        // row: 45 dp in playlists, 80 dp elsewhere. The cast assumes context is an Activity.
        if (isFromPlaylist) {
            viewHolder.fotoImageView.getLayoutParams().width = (int) Utility.convertToDP((Activity) context, 45);
            viewHolder.fotoImageView.getLayoutParams().height = (int) Utility.convertToDP((Activity) context, 45);
        } else {
            viewHolder.fotoImageView.getLayoutParams().width = (int) Utility.convertToDP((Activity) context, 80);
            viewHolder.fotoImageView.getLayoutParams().height = (int) Utility.convertToDP((Activity) context, 80);
        }

        // A null or empty image shows the app logo with padding and a tint.
        if (actualObject.getBigImage() != null && !actualObject.getBigImage().equals("")) {
            // The transparent filter and zero padding undo the logo styling that a recycled holder
            // may carry from an earlier row without an image.
            viewHolder.fotoImageView.setColorFilter(ContextCompat.getColor(context, R.color.transparent));
            viewHolder.fotoImageView.setPadding(0,0,0,0);
            Glide.with(context).load(actualObject.getBigImage())//setea la imagen
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(viewHolder.fotoImageView);
        } else {
            viewHolder.fotoImageView.setBackgroundColor(Utility.colorFromAttr(context, R.attr.MP3backgroundcolor));
            viewHolder.fotoImageView.setColorFilter(Utility.colorFromAttr(context, R.attr.MP3topbardrawablescolor));
            viewHolder.fotoImageView.setPadding((int) Utility.convertToDP((Activity) context, 12),(int) Utility.convertToDP((Activity) context, 12),(int) Utility.convertToDP((Activity) context, 12),(int) Utility.convertToDP((Activity) context, 12));
            Glide.with(context).load(context.getResources().getDrawable(R.drawable.mp3teca_logo_last))//setea la imagen
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(viewHolder.fotoImageView);
        }

        // The thread only posts the work back to the UI thread, so the popup opens there. During
        // multi-selection a tap does nothing; the playlist popup gets the row position read at tap
        // time and this adapter.
        viewHolder.optionsBtn.setOnClickListener(v -> new Thread() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(() -> {
                    if (!multiSelectCA) {
                        Utility.makeVibration(context);
                        TRACK.actualSong = actualObject;
                        Log.e("", "ActualSongIsFrom: " + appManager.getActualSongIsFrom());
                        if (!isFromPlaylist) {
                            PopupManager.ShowSongOptionsPopup(context, actualObject, dataset);
                        } else {
                            PopupManager.ShowSongInPlaylistOptionsPopup(context, PLAYLIST.selectedPlaylist, actualObject, dataset, viewHolder.getAdapterPosition(), isLocalSong, ListSongAdapterImage2.this);
                        }
                    }
                });
            }
        }.start());


        viewHolder.bind(position);
        viewHolder.changeToCheckbox();
    }

    /**
     * Replaces rather than appends: the clear is announced, then the new songs are inserted as one
     * range from 0, and the count label shows the new size. An empty list leaves no rows.
     */
    public void addSongList(ArrayList<Song> songArrayList) {
        dataset.clear();
        notifyDataSetChanged();
        dataset.addAll(songArrayList);
        notifyItemRangeInserted(0, dataset.size());
        setPlaylistSongNumber(dataset.size());
    }

    /**
     * Same replacement as addSongList(list); the circle is hidden only when hideCircle is true and
     * a circle was passed in.
     */
    public void addSongList(ArrayList<Song> songArrayList, boolean hideCircle) {
        dataset.clear();
        notifyDataSetChanged();
        dataset.addAll(songArrayList);
        if (hideCircle) {
            if (circle != null) {
                circle.setVisibility(View.GONE);
            }
        }
        notifyItemRangeInserted(0, dataset.size());
        setPlaylistSongNumber(dataset.size());
    }

    public void addSongList(ArrayList<Song> songArrayList, ProgressBar pbLoadSong) {
        dataset.clear();
        notifyDataSetChanged();
        dataset.addAll(songArrayList);
        notifyItemRangeInserted(0, dataset.size());
        // The bar is hidden when dataset ends up holding exactly as many songs as the given list.
        if (dataset.size() == songArrayList.size()) {
            pbLoadSong.setVisibility(View.INVISIBLE);
        }
        setPlaylistSongNumber(dataset.size());
    }

    /**
     * Rows are replaced only when the list has songs; an empty list keeps the current rows, hides
     * the bar and shows tvNoSongs. The count label is not updated here.
     */
    public void addSongList(ArrayList<Song> songArrayList, ProgressBar pbLoadSong, TextView tvNoSongs) {
        if (songArrayList.size() > 0) {
            dataset.clear();
            notifyDataSetChanged();
            dataset.addAll(songArrayList);
            notifyItemRangeInserted(0, dataset.size());
            if (dataset.size() == songArrayList.size()) {
                pbLoadSong.setVisibility(View.INVISIBLE);
            }
        } else {
            pbLoadSong.setVisibility(View.INVISIBLE);
            tvNoSongs.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void removeSong(int position) {
        // The base removal runs first, so the label shows the size after the song is gone.
        super.removeSong(position);
        setPlaylistSongNumber(dataset.size());
    }

    @Override
    public void removeSongList() {
        // The removal is announced with the size taken before clearing, because after clear() the
        // size is 0. The count label is left unchanged.
        notifyItemRangeRemoved(0, dataset.size());
        dataset.clear();
    }

    /**
     * Returns the live list, not a copy, so changes made through it skip adapter notifications.
     */
    public ArrayList<Song> getDateset() {
        return dataset;
    }

    /**
     * Joins the songs with commas into one string: ids for online songs, links for local ones. For
     * ids 7, 3, 9 that gives "7,3,9", with no comma after the last item. The other string stays
     * empty, and an empty list saves two empty strings.
     */
    private void reorderSongListInDB(ArrayList<Song> songs, boolean isOnline) {
        StringBuilder songIds = new StringBuilder();
        StringBuilder songLinks = new StringBuilder();

        for (Song s : songs) {
            if (isOnline) {
                if (songs.get(songs.size() - 1) != s) {
                    songIds.append(s.getId() + ",");
                } else {
                    songIds.append(s.getId());
                }
            } else {
                if (songs.get(songs.size() - 1) != s) {
                    songLinks.append(s.getLink() + ",");
                } else {
                    songLinks.append(s.getLink());
                }
            }
        }

        // The selected playlist id must be numeric; otherwise parseInt throws
        // NumberFormatException before anything is saved.
        DBManager.saveUserPlaylistSongOrder(isOnline, Integer.parseInt(PLAYLIST.selectedPlaylist.getId()), songIds.toString(), songLinks.toString());
    }

    public void setFromPlaylist(boolean fromPlaylist) {
        isFromPlaylist = fromPlaylist;
    }

    public void setLocalSong(boolean localSong) {
        isLocalSong = localSong;
    }

    /**
     * Throws ClassCastException if context is not a MainActivity or the home fragment is not a
     * HomeFragment.
     */
    private TextView getHomeSelectionTxt() {
        return ((HomeFragment) ((MainActivity) context).getHomeFragment()).getHomeSelectionText();
    }

    /**
     * With an empty selection list, firstSelection true gives the one-song text, because the long
     * click calls this before its super call; false gives the not_a text. One item gives the
     * singular text; 4 items give "4 " followed by songs_m and selected.
     */
    private void setHomeSelectionText(boolean firstSelection) {
        String text;
        if (TRACK.multiSelectionSongList.size() == 0) {
            if (firstSelection) {
                text = "1 " + context.getString(R.string.song) + " " + context.getString(R.string.selected_1);
            } else {
                text = context.getString(R.string.not_a) + " " + context.getString(R.string.song) + " " + context.getString(R.string.selected_1);
            }
        } else if (TRACK.multiSelectionSongList.size() == 1) {
            text = "1 " + context.getString(R.string.song) + " " + context.getString(R.string.selected_1);
        } else {
            int size = TRACK.multiSelectionSongList.size();
            text = size + " " + context.getString(R.string.songs_m) + " " + context.getString(R.string.selected);
        }
        getHomeSelectionTxt().setText(text);
    }

    //===================================================================================HOLDER_CLASS=========================================================================================

    class MyViewHolder extends ViewHolder {
        private final ImageView fotoImageView;
        private final TextView nombreCancionTextView;
        private final TextView nombreArtistaTextView;
        private final FrameLayout optionsBtn;
        private CheckBox selectionCheckbox;
        private ImageView optionsBtnImg;

        MyViewHolder(View itemView) {
            super(itemView);

            fotoImageView = itemView.findViewById(R.id.songImg);
            nombreCancionTextView = itemView.findViewById(R.id.songName);
            nombreArtistaTextView = itemView.findViewById(R.id.lblArtist);
            optionsBtn = itemView.findViewById(R.id.item_song_menu_btn);
            selectionCheckbox = itemView.findViewById(R.id.item_song_selection_checkbox);
            optionsBtnImg = itemView.findViewById(R.id.item_song_menu_img);


            // The holder itself listens for row taps, long presses and checkbox taps; the base
            // handlers run first through the super calls.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            selectionCheckbox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (!multiSelectCA) {
                // A row tapped while the list changes has no position yet.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                final Song actualObject = dataset.get(getAdapterPosition());
                // Stores an index into the copy placed in TRACK.actualSongPlaylist below, which
                // keeps dataset's order, so it points at the same song.
                MainHelper.songPlayingListNumber = getAdapterPosition();
                // The running player service is stopped before the new song opens, but only when
                // the host is a CoreActivity.
                if (context instanceof CoreActivity) {
                    ((CoreActivity) context).stopExoPlayerService();
                }
                // Loads the notification cover and opens the player on the UI thread
                new Thread() {
                    @Override
                    public void run() {
                        ((Activity) context).runOnUiThread(() -> {
                            // A remote cover is loaded as a bitmap of at most 256 by 256 and
                            // stored whenever Glide delivers it, which may be after PlayerActivity
                            // has started. Without an image, the logo is decoded at once.
                            if (actualObject.getBigImage() != null && !actualObject.getBigImage().equals("")) {
                                Glide.with(context).asBitmap().load(actualObject.getBigImage())
                                        .override(256, 256).into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        MainHelper.getInstance().notificationPlayerCover = null;
                                        MainHelper.getInstance().notificationPlayerCover = resource;
                                        Log.e("Bitmap", MainHelper.getInstance().notificationPlayerCover.getByteCount() + "");
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                            } else {
                                try {
                                    MainHelper.getInstance().notificationPlayerCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_bitmap);
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                } catch (final Error error) {
                                    error.printStackTrace();
                                }
                            }
                            // Raw cast: getArtist must return an ArrayList, or a
                            // ClassCastException stops the player from opening.
                            MainHelper.getInstance().artistasOfSong = (ArrayList) actualObject.getArtist();

                            // The downloads flag simply mirrors isLocalSong.
                            if (!isLocalSong) {
                                appManager.setPlayerOpeningFromDownloads(false);
                            } else {
                                appManager.setPlayerOpeningFromDownloads(true);
                            }
                            TRACK.actualSong = actualObject;
                            TRACK.actualSongPlaying = actualObject;
                            // The player gets a copy, so later clear, swap or remove calls on
                            // dataset leave the player's list alone.
                            TRACK.actualSongPlaylist = new ArrayList<>(dataset);
                            Log.e("IDActualSong", "" + actualObject.getId());
                            // The slide transition is set right after startActivity so it applies
                            // to this launch.
                            Intent playerActivity = new Intent(context, PlayerActivity.class);
                            context.startActivity(playerActivity);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        });
                    }
                }.start();
            } else if (isAdapterInTab) {
                // During multi-selection the toggle itself happens in super.onClick; this only
                // refreshes the tab's count text.
                setHomeSelectionText(false);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Selection can start only outside playlists and only when it is not already active;
            // otherwise false leaves the long press unhandled.
            if (!isFromPlaylist && !multiSelectCA) {
                if (isAdapterInTab) {
                    setHomeSelectionText(true);
                }
                return super.onLongClick(view);
            }
            return false;
        }
    }

    /**
     * Only up and down drags are enabled, and swipe directions are 0. Outside playlist mode a drag
     * changes nothing.
     */
    public ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            final int draggedPosition = viewHolder.getAdapterPosition();
            final int targetPosition = target.getAdapterPosition();
            if (isFromPlaylist) {
                // The list and the display are both updated here, so the moved row and dataset
                // stay in step.
                Collections.swap(dataset, draggedPosition, targetPosition);

                if (recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyItemMoved(draggedPosition, targetPosition);
                }

                // !isLocalSong selects online mode, so online playlists save ids and local ones
                // save links. The full order is written on every swap, on the UI thread.
                reorderSongListInDB(dataset, !isLocalSong);
            }
            // Returning false skips ItemTouchHelper's onMoved handling, because the swap and the
            // notify were already done above.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    };
}
