/*
 * Builds and shows the app's modal dialogs: option sheets for songs, albums and playlists, delete
 * and settings confirmations, playlist create and rename forms, and notices. Each popup method
 * creates a Dialog, inflates a layout, wires listeners and calls show(). The work runs later in
 * those listeners, which call DBManager for stored data, DownloadManager, AppManager to reload
 * lists, and CoreActivity to restart the player service. Playback state is shared through TRACK
 * and MainHelper: play actions write the chosen song and queue into TRACK before playback
 * restarts, and delete dialogs edit that same queue and seek the ExoPlayer.
 */
package com.VelriTix.music.managers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.AlbumInsideActivity;
import com.VelriTix.music.activities.CoreActivity;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.activities.PlayerActivity;
import com.VelriTix.music.adapters.ListArtistsOfSongAdapter;
import com.VelriTix.music.adapters.ListDownloadingItemsAdapter;
import com.VelriTix.music.adapters.ListMiniPlaylistsAdapter;
import com.VelriTix.music.custom.CustomAdapter;
import com.VelriTix.music.fragment.InDeviceFragment;
import com.VelriTix.music.models.Album;
import com.VelriTix.music.models.DownloadingItem;
import com.VelriTix.music.models.Playlist;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.modelsApiAnswers.CancionesRespuesta;
import com.VelriTix.music.mp3tecaapi.Mp3apiService;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.PLAYLIST;
import com.VelriTix.music.singletons.TRACK;
import com.VelriTix.music.utilities.LocaleHelper;
import com.VelriTix.music.utilities.MP3tecaRetrofit;
import com.VelriTix.music.utilities.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopupManager {

    /**
     * The song the most recently opened song option sheet was built for. Each of the four song
     * popups assigns it on open and copies it into TRACK.actualSong, so both hold the same object
     * until something else changes TRACK.
     */
    public static Song actualSongSelected;
    /**
     * True from the moment ShowSharePopup starts building its dialog until its share button, its
     * cancel button or its background listener dismisses it. It is package-private, so other
     * classes in this package can read it.
     */
    static boolean isSharedPopupActive = false;

    /**
     * Origin tag of the queue last started from a downloaded-song popup. Every song popup clears
     * it to the empty string when it opens. Only the two downloaded-song play buttons fill it,
     * from AppManager.getActualSongIsFrom(), at the moment play is pressed.
     */
    public static String actualSongListIsFrom = "";

    /**
     * Songs of the local album whose options are shown. ShowLocalAlbumOptionsPopup reads only
     * element 0, as the song to start. No method in this class writes the list, so it must be
     * filled before that play button is pressed.
     */
    public static ArrayList<Song> actualLocalAlbumSongs = new ArrayList<>();
    /**
     * Queue handed to TRACK.actualSongPlaylist when a local album is played. The start song comes
     * from actualLocalAlbumSongs, so both lists need to describe the same album for the player to
     * open on a song inside its queue.
     */
    public static ArrayList<Song> actualLocalAlbumSongs2 = new ArrayList<>();

    //Song Popup Methods
    //System Songs Popup (ListSongAdapter)
    @SuppressLint({"NonConstantResourceId", "CutPasteId"})
    public static void ShowSongOptionsPopup (Context mcontext, Song song, ArrayList<Song> actualSongList) {
        // Opens the option sheet for a song picked from an ordinary song list. actualSongList is
        // the list the song came from; it only becomes the queue if play is pressed, and then as a
        // copy. The origin tag is cleared because this popup's play path never sets it. Add to
        // playlist branches on whether any playlist exists, and download hands the song to
        // DownloadManager.download2.
        actualSongListIsFrom = "";

        AppManager appManager = AppManager.getInstance();

        actualSongSelected = song;
        TRACK.actualSong = actualSongSelected;

        // Most dialogs in this class start with these four steps: a themed Dialog, its layout,
        // then the two Utility calls that hide the status bar and color the navigation bar for the
        // dialog window. Views are looked up afterwards with findViewById on the dialog, which
        // only finds them once setContentView has run.
        Dialog popupListSongOptions = new Dialog(mcontext,R.style.Theme_Dialog);
        popupListSongOptions.setContentView(R.layout.song_options_popup);
        Utility.disableStatusBarForDialog(popupListSongOptions);
        Utility.changeAndroidNavigationBarColor(mcontext, popupListSongOptions);

        // The slide animation is written into the LayoutParams object the window returns, not into
        // a copy that is set back. The change still applies because the window is only added when
        // show() runs at the end. FLAG_FULLSCREEN is set only from API 24.
        if (popupListSongOptions.getWindow() != null) {
            WindowManager.LayoutParams wlp = popupListSongOptions.getWindow().getAttributes();
            wlp.windowAnimations = R.style.DialogAnimation_Slide_TopDown;

            if (Build.VERSION.SDK_INT >= 24) {
                popupListSongOptions.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        ImageView actualSongSelectedImage = popupListSongOptions.findViewById(R.id.song_options_song_image);

        // If starting the Glide load throws, the exception is printed and the popup opens without
        // the cover, so a bad image never blocks the options.
        try {
            Glide.with(mcontext)
                    .load(song.getBigImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade()).into(actualSongSelectedImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView actualSongSelectedTitle = popupListSongOptions.findViewById(R.id.song_options_song_name);
        actualSongSelectedTitle.setText(song.getName());
        // A TextView only runs a marquee while it is selected. Selecting the title lets long names
        // scroll when the layout uses marquee ellipsizing.
        actualSongSelectedTitle.setSelected(true);
        TextView actualSongSelectedArtist = popupListSongOptions.findViewById(R.id.song_options_song_artist);
        actualSongSelectedArtist.setText(song.getSingerName());

        //Artists RecyclerView
        RecyclerView artistsRecycler = popupListSongOptions.findViewById(R.id.song_artists_recycler);
        ListArtistsOfSongAdapter listArtistsOfSongAdapter = new ListArtistsOfSongAdapter(mcontext);
        // The raw cast requires getArtist() to return an ArrayList or null at runtime. Any other
        // List type would throw ClassCastException here, before the popup is shown.
        listArtistsOfSongAdapter.addArtistList((ArrayList) song.getArtist());

        artistsRecycler.setAdapter(listArtistsOfSongAdapter);
        artistsRecycler.setHasFixedSize(true);
        artistsRecycler.setLayoutManager(new LinearLayoutManager(mcontext, LinearLayoutManager.HORIZONTAL, false));

        // Chooses between artist chips and plain text. A non-empty artist list shows the
        // horizontal recycler and hides the singer-name line, and an empty list does the reverse.
        // When getArtist() is null, neither view's visibility is touched, so both keep what the
        // layout declares.
        if (song.getArtist() != null) {
            if (song.getArtist().size() != 0) {
                actualSongSelectedArtist.setVisibility(View.GONE);
                artistsRecycler.setVisibility(View.VISIBLE);
            } else {
                actualSongSelectedArtist.setVisibility(View.VISIBLE);
                artistsRecycler.setVisibility(View.GONE);
            }
        }

        // The cancel button and the surrounding background only dismiss. Nothing has changed at
        // this point except the selection fields set when the sheet opened.
        LinearLayout popupListSongOptionsClose = popupListSongOptions.findViewById(R.id.song_popup_cancel_btn);
        popupListSongOptionsClose.setOnClickListener(v -> popupListSongOptions.dismiss());

        LinearLayout popupListSongOptionsCloseBg = popupListSongOptions.findViewById(R.id.song_options_popup_bg);
        popupListSongOptionsCloseBg.setOnClickListener(v -> popupListSongOptions.dismiss());

        LinearLayout popupListSongOptionsPlay = popupListSongOptions.findViewById(R.id.song_popup_play_btn);
        popupListSongOptionsPlay.setOnClickListener(v -> {
            // The check compares references, not equals(). Pressing play on the very Song object
            // that is playing only closes the sheet with a toast. An equal but separate Song
            // object, for example one from a fresh result list, restarts playback.
            if (TRACK.actualSongPlaying != song) {
                // The order is stop, rewrite TRACK, then start, so the service started below runs
                // only after TRACK already holds the new song and queue. Because of the instanceof
                // guard, a context that is not a CoreActivity skips both service calls and only
                // TRACK changes.
                if (mcontext instanceof CoreActivity)
                    ((CoreActivity)mcontext).stopExoPlayerService();               //Stopping service if active

                TRACK.actualSongPlaying = song;
                // False marks this as online playback. The downloaded-song popups and local album
                // play pass true instead.
                appManager.setPlayerOpeningFromDownloads(false);
                // The new song is published through TRACK.songPlayingValueModel before the queue
                // is replaced and before the service starts.
                TRACK.songPlayingValueModel.setValue(song);
                Log.e("", "actualSongListSize: " + actualSongList.size());
                // TRACK keeps a copy of the caller's list, the queue the service builds, so a
                // list cleared or refilled later (a new search) leaves it as it is.
                TRACK.actualSongPlaylist = new ArrayList<>(actualSongList);

                if (mcontext instanceof CoreActivity) {
                    ((CoreActivity) mcontext).startExoPlayerService();
                    // The mini player is made visible only when the activity returns one;
                    // getMiniPlayer() is checked for null first.
                    if ((((CoreActivity) mcontext).getMiniPlayer()) != null) ((CoreActivity) mcontext).getMiniPlayer().setVisibility(View.VISIBLE);   //Initializing MiniPlayer
                }

                popupListSongOptions.dismiss();
            }
            else {
                // Both branches dismiss, so the sheet never stays open after play is tapped.
                popupListSongOptions.dismiss();
                Toast.makeText(mcontext, "Song already playing", Toast.LENGTH_SHORT).show();
            }
        });

        LinearLayout popupListSongOptionsPlaylist = popupListSongOptions.findViewById(R.id.song_popup_playlist_btn);
        popupListSongOptionsPlaylist.setOnClickListener(v -> {
            // When at least one playlist is stored, the sheet hands over to
            // ShowAddSongToPlaylistPopup, which lists them. When none exists, a first-playlist
            // form is built inline so the song can go into a new playlist in one step.
            if (DBManager.creadaPlaylist()) {
                ShowAddSongToPlaylistPopup(mcontext, appManager, song);
                popupListSongOptions.dismiss();
            }
            else {
                //Create new Playlist Popup
                Dialog newPlaylistPopup = new Dialog(mcontext,R.style.playlist_Dialog_First);
                // The first-playlist form uses add_first_to_playlist_popup, the same layout
                // ShowAddEmptyPlaylistPopup uses, with its type selector hidden below.
                newPlaylistPopup.setContentView(R.layout.add_first_to_playlist_popup);

                //Opcion en lugar de Default View EditText
                EditText editText = newPlaylistPopup.findViewById(R.id.playlist_popup_edittext);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override public void afterTextChanged(Editable s) {
                    }
                });

                Button addNewPlaylist = newPlaylistPopup.findViewById(R.id.add_first_playlist_btn);
                addNewPlaylist.setOnClickListener(v1 -> {
                    String playlistName = editText.getText().toString();

                    // The name is checked against existing playlists of the online kind, which
                    // matches the registrarPlaylist call with the song's id that follows. On a
                    // taken name only the toast appears, and the form stays open so the name can
                    // be edited.
                    if (DBManager.playlistAlreadyExist(playlistName, true)) {
                        Toast.makeText(mcontext, mcontext.getString(R.string.playlist_exist), Toast.LENGTH_SHORT).show();
                    } else {
                        //Here we need to add to the database the new playlist with the desired song indicated in the parameter
                        DBManager.registrarPlaylist(playlistName,song.getId());

                        //here we need to call a snack bar or toast to say that it has been added this new playlist
                        Toast.makeText(mcontext, "Playlist " + playlistName + " anadido" , Toast.LENGTH_SHORT).show();

                        //finish new playlist popup
                        newPlaylistPopup.dismiss();

                        //fetch all user playlists from DB
                        appManager.refreshPlaylists();
                    }
                });

                //Popup Closure Method
                LinearLayout newPlaylistPopupClose = newPlaylistPopup.findViewById(R.id.playlist_popup_bg);
                newPlaylistPopupClose.setOnClickListener(v1 -> newPlaylistPopup.dismiss());

                Button newPlaylistPopupCloseBtn = newPlaylistPopup.findViewById(R.id.cancel_btn);
                newPlaylistPopupCloseBtn.setOnClickListener(v12 -> newPlaylistPopup.dismiss());

                // The local/online choice does not apply on this path, which always registers
                // through registrarPlaylist with the song's id, so the selector row is hidden.
                LinearLayout typeSelector = newPlaylistPopup.findViewById(R.id.type_selector);
                typeSelector.setVisibility(View.GONE);

                //showPopup
                newPlaylistPopup.show();

                //finish song-add-playlist-popup
                popupListSongOptions.dismiss();
            }
        });

        LinearLayout popupListSongOptionsDownload = popupListSongOptions.findViewById(R.id.song_popup_download_btn);
        // The worker thread only posts back to the UI thread, so download2 runs on the main thread
        // after this click handler returns. The cast requires mcontext to be an Activity. The try
        // covers only creating and starting the thread, so anything thrown inside run() or
        // download2 is raised later and is not caught here.
        popupListSongOptionsDownload.setOnClickListener(v -> {
            //Download this song method
            try {
                new Thread() {
                    @Override
                    public void run() {
                        ((Activity) mcontext).runOnUiThread(() -> {
                            DownloadManager.download2(song,mcontext);
                        });
                    }
                }.start();
            }catch (Exception e) {
                e.printStackTrace();
            }
            // The sheet closes at once, before the posted download call has had a chance to run.
            popupListSongOptions.dismiss();
        });
        popupListSongOptions.show();
    }

    /**
     * Opens the option sheet for a song shown inside a playlist. Besides play, add to playlist and
     * download, it offers removal from that playlist, passing playlist, position, isOnline and the
     * list adapter through to the confirmation. The header views are not filled here. The download
     * row is hidden when isOnline is true. Both add-to-playlist forms are built inline rather than
     * through ShowAddSongToPlaylistPopup.
     */
    @SuppressLint({"NonConstantResourceId", "CutPasteId"})
    public static void ShowSongInPlaylistOptionsPopup (Context mcontext, Playlist playlist, Song song, ArrayList<Song> actualSongList, int position, boolean isOnline, CustomAdapter adapter) {
        actualSongListIsFrom = "";
        AppManager appManager = AppManager.getInstance();

        // As in every song popup, the selection fields are set as soon as the sheet opens, before
        // any button is pressed, so they change even when the sheet is closed without an action.
        actualSongSelected = song;
        TRACK.actualSong = actualSongSelected;

        Dialog popupListSongOptions = new Dialog(mcontext,R.style.Theme_Dialog);
        popupListSongOptions.setContentView(R.layout.song_options_playlist_popup);
        Utility.disableStatusBarForDialog(popupListSongOptions);
        Utility.changeAndroidNavigationBarColor(mcontext, popupListSongOptions);

        if (popupListSongOptions.getWindow() != null) {
            WindowManager.LayoutParams wlp = popupListSongOptions.getWindow().getAttributes();
            wlp.windowAnimations = R.style.DialogAnimation_Slide_TopDown;

            if (Build.VERSION.SDK_INT >= 24) {
                popupListSongOptions.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        //Popup Closure Method
        LinearLayout popupListSongOptionsClose = popupListSongOptions.findViewById(R.id.song_popup_cancel_btn);
        popupListSongOptionsClose.setOnClickListener(v -> popupListSongOptions.dismiss());

        //Popup Closure Method 2
        LinearLayout popupListSongOptionsCloseBg = popupListSongOptions.findViewById(R.id.song_options_popup_bg);
        popupListSongOptionsCloseBg.setOnClickListener(v -> popupListSongOptions.dismiss());

        LinearLayout popupListSongOptionsPlay = popupListSongOptions.findViewById(R.id.song_popup_play_btn);
        popupListSongOptionsPlay.setOnClickListener(v -> {

            // Uses the same reference check and the same stop, rewrite, start order as
            // ShowSongOptionsPopup. Here getMiniPlayer() is used without a null check, so a
            // CoreActivity opening this sheet must return a mini player view.
            if (TRACK.actualSongPlaying != song) {
                if (mcontext instanceof CoreActivity)
                    ((CoreActivity)mcontext).stopExoPlayerService();
                TRACK.actualSongPlaying = song;
                appManager.setPlayerOpeningFromDownloads(false);
                TRACK.songPlayingValueModel.setValue(TRACK.actualSongPlaying);
                Log.e("", "actualSongListSize: " + actualSongList.size());
                // The caller's list object itself becomes the queue, not a copy as in
                // ShowSongOptionsPopup. Later changes the caller makes to that list therefore also
                // show in TRACK.actualSongPlaylist.
                TRACK.actualSongPlaylist = actualSongList;
                if (mcontext instanceof CoreActivity){
                    ((CoreActivity) mcontext).startExoPlayerService();
                    ((CoreActivity) mcontext).getMiniPlayer().setVisibility(View.VISIBLE);
                }
                popupListSongOptions.dismiss();
            }
            else {
                popupListSongOptions.dismiss();
                Toast.makeText(mcontext, "Song already playing", Toast.LENGTH_SHORT).show();
            }
        });

        LinearLayout popupListSongOptionsPlaylist = popupListSongOptions.findViewById(R.id.song_popup_playlist_btn);
        popupListSongOptionsPlaylist.setOnClickListener(v -> {
            // When playlists exist, the full add-to-playlist dialog is assembled here. It has a
            // name field with an add button for a new playlist, and a list of existing online
            // playlists to pick from.
            if (DBManager.creadaPlaylist()) {

                Dialog newPlaylistPopup = new Dialog(mcontext,R.style.playlist_Dialog_First);
                newPlaylistPopup.setContentView(R.layout.add_to_playlist_popup);

                //Opcion en lugar de Default View EditText
                EditText editText = newPlaylistPopup.findViewById(R.id.playlist_popup_edittext);

                editText.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override public void afterTextChanged(Editable s) { }
                });

                Button addNewPlaylist = newPlaylistPopup.findViewById(R.id.add_playlist_btn);
                // Registers a new playlist holding this song's id under the name typed at tap
                // time, then toasts, dismisses and reloads the user's playlists through
                // AppManager.
                addNewPlaylist.setOnClickListener(v12 -> {
                    //functionality to get the desired text
                    String playlistName = editText.getText().toString();

                    //Here we need to add to the database the new playlist with the desired song indicated in the parameter
                    DBManager.registrarPlaylist(playlistName,song.getId());

                    //here we need to call a snack bar or toast to say that it has been added this new playlist
                    Toast.makeText(mcontext, "Playlist " + editText.getText().toString() + " anadido" , Toast.LENGTH_SHORT).show();

                    newPlaylistPopup.dismiss();

                    //fetch all user playlists from DB
                    appManager.refreshPlaylists();
                });

                // Hides the soft keyboard opened for the name field before the dialog goes away.
                LinearLayout back_from_playlist_popup = newPlaylistPopup.findViewById(R.id.back_from_playlist_popup);
                back_from_playlist_popup.setOnClickListener(view1 -> {
                    //Hide Keyboard Method
                    Utility.hideKeyboardFromFragment(mcontext, editText);

                    // Finish popup
                    newPlaylistPopup.dismiss();
                });

                RecyclerView recyclerView = newPlaylistPopup.findViewById(R.id.playlist_popup_recycler);

                // inserting an instance of CustomAdapter to our Recycler View
                ListMiniPlaylistsAdapter miniPlaylistsAdapter = new ListMiniPlaylistsAdapter(mcontext, true, newPlaylistPopup);

                // getting all songs into our list
                DBManager.mostrarRecyclerView();
                // Call order matters here: mostrarRecyclerView runs before
                // DBManager.listaDePlaylist is read. The adapter gets that static list as it
                // stands right after, plus the true flag for online playlists and the dialog
                // itself.
                miniPlaylistsAdapter.addSongList(DBManager.listaDePlaylist);

                recyclerView.setAdapter(miniPlaylistsAdapter);
                // if the size of Recycler items are fixed
                recyclerView.setHasFixedSize(true);
                // first param is number of columns and second param is orientation i.e Vertical or Horizontal
                recyclerView.setLayoutManager(new GridLayoutManager(mcontext, 1));
                newPlaylistPopup.show();

                //finish song-add-playlist-popup
                popupListSongOptions.dismiss();
            }
            else {
                //Create new Playlist Popup
                Dialog newPlaylistPopup = new Dialog(mcontext,R.style.playlist_Dialog_First);
                newPlaylistPopup.setContentView(R.layout.add_first_to_playlist_popup);

                //Opcion en lugar de Default View EditText
                EditText editText = newPlaylistPopup.findViewById(R.id.playlist_popup_edittext);

                editText.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override public void afterTextChanged(Editable s) { }
                });

                Button addNewPlaylist = newPlaylistPopup.findViewById(R.id.add_first_playlist_btn);
                addNewPlaylist.setOnClickListener(v1 -> {
                    //functionality to get the desired text
                    String playlistName = editText.getText().toString();

                    //Here we need to add to the database the new playlist with the desired song indicated in the parameter
                    DBManager.registrarPlaylist(playlistName,song.getId());

                    //here we need to call a snack bar or toast to say that it has been added this new playlist
                    Toast.makeText(mcontext, "Playlist " + editText.getText().toString() + " anadido" , Toast.LENGTH_SHORT).show();

                    newPlaylistPopup.dismiss();

                    //fetch all user playlists from DB
                    appManager.refreshPlaylists();
                });

                //Popup Closure Method
                LinearLayout newPlaylistPopupClose = newPlaylistPopup.findViewById(R.id.playlist_popup_bg);
                newPlaylistPopupClose.setOnClickListener(v12 -> newPlaylistPopup.dismiss());

                //showPopup
                newPlaylistPopup.show();

                //finish song-add-playlist-popup
                popupListSongOptions.dismiss();
            }
        });

        //Trash img or btn
        LinearLayout popupListSongOptionsDeletePlaylistSong = popupListSongOptions.findViewById(R.id.song_popup_delete_from_playlist_btn);
        popupListSongOptionsDeletePlaylistSong.setOnClickListener(v -> {
            // Removal goes through a confirmation dialog that carries the playlist, the row
            // position, the online flag and the list adapter. This sheet closes right after
            // opening it.
            ShowDeleteSongFromPlaylistWarningPopup(mcontext, playlist, song, position, isOnline, adapter);
            popupListSongOptions.dismiss();
        });

        LinearLayout popupListSongOptionsDownload = popupListSongOptions.findViewById(R.id.song_popup_download_btn);
        popupListSongOptionsDownload.setOnClickListener(v -> {
            try {
                new Thread() {
                    @Override
                    public void run() {
                        ((Activity) mcontext).runOnUiThread(() -> {
                            DownloadManager.download2(song,mcontext);
                        });
                    }
                }.start();
            }catch (Exception e) {
                e.printStackTrace();
            }
            popupListSongOptions.dismiss();
        });

        // For a song in an online playlist the download row is hidden; for a local one it is
        // shown.
        if (isOnline) popupListSongOptionsDownload.setVisibility(View.GONE);
        else popupListSongOptionsDownload.setVisibility(View.VISIBLE);

        popupListSongOptions.show();
    }

    /**
     * Opens the option sheet for an already downloaded song when no Downloads row position is
     * known. Play marks playback as coming from downloads. The add-to-playlist forms work with
     * local playlists and store the song's link instead of its id. Delete opens the confirmation
     * that reloads the whole Downloads list afterwards. No header views are filled here.
     */
    @SuppressLint({"NonConstantResourceId", "CutPasteId"})
    public static void ShowSongDownloadedOptionsPopup (Context mcontext, Song song, ArrayList<Song> actualSongList) {

        actualSongListIsFrom = "";
        AppManager appManager = AppManager.getInstance();

        actualSongSelected = song;
        TRACK.actualSong = actualSongSelected;

        Dialog popupListSongOptions = new Dialog(mcontext,R.style.Theme_Dialog);
        popupListSongOptions.setContentView(R.layout.song_options_downloaded_popup);
        Utility.disableStatusBarForDialog(popupListSongOptions);
        Utility.changeAndroidNavigationBarColor(mcontext, popupListSongOptions);

        if (popupListSongOptions.getWindow() != null) {
            WindowManager.LayoutParams wlp = popupListSongOptions.getWindow().getAttributes();
            wlp.windowAnimations = R.style.DialogAnimation_Slide_TopDown;

            if (Build.VERSION.SDK_INT >= 24) {
                popupListSongOptions.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        //Popup Closure Method 2
        LinearLayout popupListSongOptionsCloseBg = popupListSongOptions.findViewById(R.id.song_options_popup_bg);
        popupListSongOptionsCloseBg.setOnClickListener(v -> popupListSongOptions.dismiss());

        LinearLayout popupListSongOptionsPlay = popupListSongOptions.findViewById(R.id.song_popup_play_btn);
        popupListSongOptionsPlay.setOnClickListener(v -> {
            if (TRACK.actualSongPlaying != song) {
                if (mcontext instanceof CoreActivity)
                    ((CoreActivity)mcontext).stopExoPlayerService();

                // Only the downloaded-song play buttons set the origin tag, copying AppManager's
                // current value. The other song popups leave it at the empty string set when they
                // open.
                actualSongListIsFrom = appManager.getActualSongIsFrom();
                appManager.setPlayerOpeningFromDownloads(true);
                TRACK.actualSongPlaying = song;
                TRACK.songPlayingValueModel.setValue(song);
                // As in the playlist-song popup, the caller's list object itself becomes the
                // queue.
                TRACK.actualSongPlaylist = actualSongList;

                if (mcontext instanceof CoreActivity){
                    ((CoreActivity) mcontext).startExoPlayerService();
                    ((CoreActivity) mcontext).getMiniPlayer().setVisibility(View.VISIBLE);
                }

                popupListSongOptions.dismiss();
            }
            else {
                popupListSongOptions.dismiss();
                Toast.makeText(mcontext, "Song already playing", Toast.LENGTH_SHORT).show();
            }
        });

        LinearLayout popupListSongOptionsPlaylist = popupListSongOptions.findViewById(R.id.song_popup_playlist_btn);
        popupListSongOptionsPlaylist.setOnClickListener(v -> {
            // Same branch as in the online popups, but checked and filled from local playlists:
            // creadaPlaylistLocal, mostrarRecyclerViewLocal and DBManager.listaDePlaylistLocal.
            if (DBManager.creadaPlaylistLocal()) {

                Dialog newPlaylistPopup = new Dialog(mcontext,R.style.playlist_Dialog_First);
                newPlaylistPopup.setContentView(R.layout.add_to_playlist_popup);

                //Opcion en lugar de Default View EditText
                EditText editText = newPlaylistPopup.findViewById(R.id.playlist_popup_edittext);

                editText.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override public void afterTextChanged(Editable s) { }
                });

                Button addNewPlaylist = newPlaylistPopup.findViewById(R.id.add_playlist_btn);
                addNewPlaylist.setOnClickListener(v1 -> {
                    //functionality to get the desired text
                    String playlistName = editText.getText().toString();

                    // The existence check passes false, the local kind, because the playlist will
                    // be registered with registrarPlaylistLocal. The return skips the toast,
                    // dismissal and refresh, leaving the dialog open for another name.
                    if (DBManager.playlistAlreadyExist(playlistName, false)) {
                        Toast.makeText(mcontext, mcontext.getString(R.string.playlist_exist), Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        //Here we need to add to the database the new playlist with the desired song indicated in the parameter
                        DBManager.registrarPlaylistLocal(playlistName,song.getLink());
                    }

                    //here we need to call a snack bar or toast to say that it has been added this new playlist
                    Toast.makeText(mcontext, "Playlist " + editText.getText().toString() + " anadido" , Toast.LENGTH_SHORT).show();

                    newPlaylistPopup.dismiss();

                    //fetch all user playlists from DB
                    appManager.refreshPlaylistsLocal();
                });

                LinearLayout back_from_playlist_popup = newPlaylistPopup.findViewById(R.id.back_from_playlist_popup);
                back_from_playlist_popup.setOnClickListener(view1 -> {
                    //Hide Keyboard Method
                    Utility.hideKeyboardFromFragment(mcontext, editText);

                    // Finish popup
                    newPlaylistPopup.dismiss();
                });

                RecyclerView recyclerView = newPlaylistPopup.findViewById(R.id.playlist_popup_recycler);

                // inserting an instance of CustomAdapter to our Recycler View
                ListMiniPlaylistsAdapter adapter = new ListMiniPlaylistsAdapter(mcontext, false, newPlaylistPopup);

                // getting all songs into our list
                DBManager.mostrarRecyclerViewLocal();
                // The local list is loaded by mostrarRecyclerViewLocal before it is read. The
                // false flag given to the adapter marks these as local playlists.
                adapter.addSongList(DBManager.listaDePlaylistLocal);

                recyclerView.setAdapter(adapter);
                // if the size of Recycler items are fixed
                recyclerView.setHasFixedSize(true);
                // first param is number of columns and second param is orientation i.e Vertical or Horizontal
                recyclerView.setLayoutManager(new GridLayoutManager(mcontext, 1));
                newPlaylistPopup.show();

                //finish song-add-playlist-popup
                popupListSongOptions.dismiss();
            }
            else {
                //Create new Playlist Popup
                Dialog newPlaylistPopup = new Dialog(mcontext,R.style.playlist_Dialog_First);
                newPlaylistPopup.setContentView(R.layout.add_first_to_playlist_popup);

                //Opcion en lugar de Default View EditText
                EditText editText = newPlaylistPopup.findViewById(R.id.playlist_popup_edittext);

                editText.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override public void afterTextChanged(Editable s) { }
                });

                Button addNewPlaylist = newPlaylistPopup.findViewById(R.id.add_first_playlist_btn);
                addNewPlaylist.setOnClickListener(v12 -> {
                    //functionality to get the desired text

                    if (DBManager.playlistAlreadyExist(editText.getText().toString(), false)) {
                        // A taken name leaves the first-playlist form open with a toast. Otherwise
                        // the song's link is stored in a new local playlist and the local playlist
                        // list is reloaded.
                        Toast.makeText(mcontext, mcontext.getString(R.string.playlist_exist), Toast.LENGTH_SHORT).show();
                    }else {
                        //Here we need to add to the database the new playlist with the desired song indicated in the parameter
                        DBManager.registrarPlaylistLocal(editText.getText().toString(), song.getLink());

                        //here we need to call a snack bar or toast to say that it has been added this new playlist
                        Toast.makeText(mcontext, "Playlist " + editText.getText().toString() + " anadido" , Toast.LENGTH_SHORT).show();

                        newPlaylistPopup.dismiss();

                        //fetch all user playlists from DB
                        appManager.refreshPlaylistsLocal();
                    }
                });

                //Popup Closure Method
                LinearLayout newPlaylistPopupClose = newPlaylistPopup.findViewById(R.id.playlist_popup_bg);
                newPlaylistPopupClose.setOnClickListener(v13 -> newPlaylistPopup.dismiss());

                Button newPlaylistPopupCloseBtn = newPlaylistPopup.findViewById(R.id.cancel_btn);
                newPlaylistPopupCloseBtn.setOnClickListener(v1 -> newPlaylistPopup.dismiss());

                // As in the online first-playlist form, the type selector is hidden, because this
                // path always creates a local playlist through registrarPlaylistLocal.
                LinearLayout typeSelector = newPlaylistPopup.findViewById(R.id.type_selector);
                typeSelector.setVisibility(View.GONE);

                //showPopup
                newPlaylistPopup.show();

                //finish song-add-playlist-popup
                popupListSongOptions.dismiss();
            }
        });

        LinearLayout popupListSongOptionsDelete = popupListSongOptions.findViewById(R.id.song_popup_delete_btn);
        popupListSongOptionsDelete.setOnClickListener(v -> {
            // The confirmation used here takes no position, so after deleting it reloads the
            // Downloads list through AppManager rather than removing one row.
            ShowDeleteSongWarningPopup(mcontext, appManager, song);
            popupListSongOptions.dismiss();
        });

        popupListSongOptions.show();
    }

    /**
     * Same sheet as the three-argument overload, for a downloaded song shown at a known row. It
     * also fills the cover, title and singer name, null-checks the mini player, and passes
     * position on to the delete confirmation, which removes that row directly instead of reloading
     * the list.
     */
    @SuppressLint({"NonConstantResourceId", "ClickableViewAccessibility"})
    public static void ShowSongDownloadedOptionsPopup (Context mcontext, Song song, ArrayList<Song> actualSongList, int position) {

        actualSongListIsFrom = "";
        AppManager appManager = AppManager.getInstance();

        actualSongSelected = song;
        TRACK.actualSong = actualSongSelected;

        Dialog popupListSongOptions = new Dialog(mcontext,R.style.Theme_Dialog);
        popupListSongOptions.setContentView(R.layout.song_options_downloaded_popup);
        Utility.disableStatusBarForDialog(popupListSongOptions);
        Utility.changeAndroidNavigationBarColor(mcontext, popupListSongOptions);

        if (popupListSongOptions.getWindow() != null) {
            WindowManager.LayoutParams wlp = popupListSongOptions.getWindow().getAttributes();
            wlp.windowAnimations = R.style.DialogAnimation_Slide_TopDown;

            if (Build.VERSION.SDK_INT >= 24) {
                popupListSongOptions.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        ImageView actualSongSelectedImage = popupListSongOptions.findViewById(R.id.song_options_song_image);

        Glide.with(mcontext)
                .load(song.getBigImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade()).into(actualSongSelectedImage);

        TextView actualSongSelectedTitle = popupListSongOptions.findViewById(R.id.song_options_song_name);
        actualSongSelectedTitle.setText(song.getName());
        actualSongSelectedTitle.setSelected(true);
        TextView actualSongSelectedArtist = popupListSongOptions.findViewById(R.id.song_options_song_artist);
        actualSongSelectedArtist.setText(song.getSingerName());

        //Popup Closure Method 2
        LinearLayout popupListSongOptionsCloseBg = popupListSongOptions.findViewById(R.id.song_options_popup_bg);
        popupListSongOptionsCloseBg.setOnClickListener(v -> popupListSongOptions.dismiss());

        LinearLayout popupListSongOptionsPlay = popupListSongOptions.findViewById(R.id.song_popup_play_btn);
        // Same play flow as the three-argument overload, with the mini player null-checked before
        // it is shown.
        popupListSongOptionsPlay.setOnClickListener(v -> {
            if (TRACK.actualSongPlaying != song) {
                if (mcontext instanceof CoreActivity)
                    ((CoreActivity)mcontext).stopExoPlayerService();

                actualSongListIsFrom = appManager.getActualSongIsFrom();
                appManager.setPlayerOpeningFromDownloads(true);
                TRACK.actualSongPlaying = song;
                TRACK.songPlayingValueModel.setValue(song);
                TRACK.actualSongPlaylist = actualSongList;

                if (mcontext instanceof CoreActivity){
                    ((CoreActivity) mcontext).startExoPlayerService();
                    if ((((CoreActivity) mcontext).getMiniPlayer()) != null) ((CoreActivity) mcontext).getMiniPlayer().setVisibility(View.VISIBLE);
                }

                popupListSongOptions.dismiss();
            }
            else {
                popupListSongOptions.dismiss();
                Toast.makeText(mcontext, "Song already playing", Toast.LENGTH_SHORT).show();
            }
        });

        LinearLayout popupListSongOptionsPlaylist = popupListSongOptions.findViewById(R.id.song_popup_playlist_btn);
        popupListSongOptionsPlaylist.setOnClickListener(v -> {
            // Both playlist forms in this overload register the typed name with the song's link,
            // toast, close and reload the local playlists.
            if (DBManager.creadaPlaylistLocal()) {

                Dialog newPlaylistPopup = new Dialog(mcontext,R.style.playlist_Dialog_First);
                newPlaylistPopup.setContentView(R.layout.add_to_playlist_popup);

                //Opcion en lugar de Default View EditText
                EditText editText = newPlaylistPopup.findViewById(R.id.playlist_popup_edittext);

                editText.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override public void afterTextChanged(Editable s) { }
                });

                Button addNewPlaylist = newPlaylistPopup.findViewById(R.id.add_playlist_btn);
                addNewPlaylist.setOnClickListener(v12 -> {
                    //Here we need to add to the database the new playlist with the desired song indicated in the parameter
                    DBManager.registrarPlaylistLocal(editText.getText().toString(), song.getLink());

                    //here we need to call a snack bar or toast to say that it has been added this new playlist
                    Toast.makeText(mcontext, "Playlist " + editText.getText().toString() + " anadido" , Toast.LENGTH_SHORT).show();

                    newPlaylistPopup.dismiss();

                    //fetch all user playlists from DB
                    appManager.refreshPlaylistsLocal();
                });

                LinearLayout back_from_playlist_popup = newPlaylistPopup.findViewById(R.id.back_from_playlist_popup);
                back_from_playlist_popup.setOnClickListener(view1 -> {
                    //Hide Keyboard Method
                    Utility.hideKeyboardFromFragment(mcontext, editText);

                    // Finish popup
                    newPlaylistPopup.dismiss();
                });

                RecyclerView recyclerView = newPlaylistPopup.findViewById(R.id.playlist_popup_recycler);

                // inserting an instance of CustomAdapter to our Recycler View
                ListMiniPlaylistsAdapter adapter = new ListMiniPlaylistsAdapter(mcontext, false, newPlaylistPopup);

                // getting all songs into our list
                DBManager.mostrarRecyclerViewLocal();
                adapter.addSongList(DBManager.listaDePlaylistLocal);

                recyclerView.setAdapter(adapter);
                // if the size of Recycler items are fixed
                recyclerView.setHasFixedSize(true);
                // first param is number of columns and second param is orientation i.e Vertical or Horizontal
                recyclerView.setLayoutManager(new GridLayoutManager(mcontext, 1));
                newPlaylistPopup.show();

                //finish song-add-playlist-popup
                popupListSongOptions.dismiss();
            }
            else {
                //Create new Playlist Popup
                Dialog newPlaylistPopup = new Dialog(mcontext,R.style.playlist_Dialog_First);
                newPlaylistPopup.setContentView(R.layout.add_first_to_playlist_popup);

                //Opcion en lugar de Default View EditText
                EditText editText = newPlaylistPopup.findViewById(R.id.playlist_popup_edittext);

                editText.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override public void afterTextChanged(Editable s) { }
                });

                Button addNewPlaylist = newPlaylistPopup.findViewById(R.id.add_first_playlist_btn);
                addNewPlaylist.setOnClickListener(v14 -> {
                    //Here we need to add to the database the new playlist with the desired song indicated in the parameter
                    DBManager.registrarPlaylistLocal(editText.getText().toString(), song.getLink());

                    //here we need to call a snack bar or toast to say that it has been added this new playlist
                    Toast.makeText(mcontext, "Playlist " + editText.getText().toString() + " anadido" , Toast.LENGTH_SHORT).show();

                    newPlaylistPopup.dismiss();

                    //fetch all user playlists from DB
                    appManager.refreshPlaylistsLocal();
                });

                //Popup Closure Method
                LinearLayout newPlaylistPopupClose = newPlaylistPopup.findViewById(R.id.playlist_popup_bg);
                newPlaylistPopupClose.setOnClickListener(v13 -> newPlaylistPopup.dismiss());

                Button newPlaylistPopupCloseBtn = newPlaylistPopup.findViewById(R.id.cancel_btn);
                newPlaylistPopupCloseBtn.setOnClickListener(v1 -> newPlaylistPopup.dismiss());

                LinearLayout typeSelector = newPlaylistPopup.findViewById(R.id.type_selector);
                typeSelector.setVisibility(View.GONE);

                //showPopup
                newPlaylistPopup.show();

                //finish song-add-playlist-popup
                popupListSongOptions.dismiss();
            }
        });

        LinearLayout popupListSongOptionsDelete = popupListSongOptions.findViewById(R.id.song_popup_delete_btn);
        popupListSongOptionsDelete.setOnClickListener(v -> {
            // position reaches the four-argument confirmation. Over MainActivity it removes row
            // position from the Downloads adapter; inside an album screen it removes row
            // position-1 from the album adapter.
            ShowDeleteSongWarningPopup(mcontext, appManager, song, position);
            popupListSongOptions.dismiss();
        });

        LinearLayout popupListSongOptionsClose = popupListSongOptions.findViewById(R.id.song_popup_cancel_btn);
        popupListSongOptionsClose.setOnClickListener(v -> popupListSongOptions.dismiss());

        popupListSongOptions.show();
    }


    //Album Popup Methods
    @SuppressLint({"ClickableViewAccessibility", "NonConstantResourceId"})
    public static void ShowAlbumOptionsPopup (Context mcontext, Album album) {

        // Opens the option sheet for an online album picked from a list, whose songs are not
        // loaded yet. Download hands the album id to DownloadManager.downloadAlbum. Play fetches
        // the songs through obtenerDatosAlbumOnline and closes at once, so the player opens only
        // when that request succeeds with at least one song.
        Dialog popupListSongOptions = new Dialog(mcontext,R.style.Theme_Dialog);
        popupListSongOptions.setContentView(R.layout.album_options_popup);
        Utility.disableStatusBarForDialog(popupListSongOptions);
        Utility.changeAndroidNavigationBarColor(mcontext, popupListSongOptions);

        if (popupListSongOptions.getWindow() != null) {
            WindowManager.LayoutParams wlp = popupListSongOptions.getWindow().getAttributes();
            wlp.windowAnimations = R.style.DialogAnimation_Slide_TopDown;

            if (Build.VERSION.SDK_INT >= 24) {
                popupListSongOptions.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        ImageView actualSongSelectedImage = popupListSongOptions.findViewById(R.id.song_options_song_image);

        Glide.with(mcontext)
                .load(album.getBigImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade()).into(actualSongSelectedImage);

        TextView actualSongSelectedTitle = popupListSongOptions.findViewById(R.id.song_options_song_name);
        actualSongSelectedTitle.setText(album.getName());
        actualSongSelectedTitle.setSelected(true);
        TextView actualSongSelectedArtist = popupListSongOptions.findViewById(R.id.song_options_song_artist);
        actualSongSelectedArtist.setText(album.getArtists());

        //Artist RecyclerView
        RecyclerView artistsRecycler = popupListSongOptions.findViewById(R.id.song_artists_recycler);
        ListArtistsOfSongAdapter listArtistsOfSongAdapter = new ListArtistsOfSongAdapter(mcontext);
        // Uses the same raw cast and chip-or-text switch as for songs. Artist chips show for a
        // non-empty list and the getArtists() text for an empty one. A null list leaves the
        // layout's visibilities as declared.
        listArtistsOfSongAdapter.addArtistList((ArrayList) album.getArtist());

        artistsRecycler.setAdapter(listArtistsOfSongAdapter);
        artistsRecycler.setHasFixedSize(true);
        artistsRecycler.setLayoutManager(new LinearLayoutManager(mcontext, LinearLayoutManager.HORIZONTAL, false));

        if (album.getArtist() != null) {
            if (album.getArtist().size() != 0) {
                actualSongSelectedArtist.setVisibility(View.GONE);
                artistsRecycler.setVisibility(View.VISIBLE);
            } else {
                actualSongSelectedArtist.setVisibility(View.VISIBLE);
                artistsRecycler.setVisibility(View.GONE);
            }
        }

        //Popup Closure Method 2
        LinearLayout popupListSongOptionsCloseBg = popupListSongOptions.findViewById(R.id.local_album_options_popup_bg);
        popupListSongOptionsCloseBg.setOnClickListener(v -> popupListSongOptions.dismiss());

        //Listener for Download Album
        LinearLayout popupListSongOptionsDownloadBtn = popupListSongOptions.findViewById(R.id.album_popup_download_btn);
        // Download uses only the album id. The sheet closes right away while DownloadManager takes
        // over.
        popupListSongOptionsDownloadBtn.setOnClickListener(v -> {
            DownloadManager.downloadAlbum(album.getId(), mcontext);
            popupListSongOptions.dismiss();
        });

        //Listener for Play Album
        LinearLayout popupListSongOptionsPlayBtn = popupListSongOptions.findViewById(R.id.album_popup_play_btn);
        popupListSongOptionsPlayBtn.setOnClickListener(v -> {
            // The toast appears before the request is even sent, so it does not mean playback has
            // started.
            Toast.makeText(mcontext, "Starting Reproduction..." ,Toast.LENGTH_SHORT).show();
            obtenerDatosAlbumOnline(mcontext,album.getId());
            popupListSongOptions.dismiss();
        });

        LinearLayout popupListSongOptionsClose = popupListSongOptions.findViewById(R.id.album_popup_cancel_btn);
        popupListSongOptionsClose.setOnClickListener(v -> popupListSongOptions.dismiss());
        popupListSongOptions.show();
    }

    //From Inside Album Online
    @SuppressLint("ClickableViewAccessibility")
    public static void ShowAlbumOptionsPopup (Context mcontext, ArrayList<Song> actualSongList, Album album) {
        // Opens the option sheet for the album whose screen is open, with its songs already in
        // actualSongList. Play is therefore synchronous: it stops the service, takes the first
        // song, writes TRACK and opens PlayerActivity directly. Download uses the album held in
        // MainHelper rather than the album argument.
        Dialog popupListSongOptions = new Dialog(mcontext,R.style.Theme_Dialog);
        popupListSongOptions.setContentView(R.layout.album_options_popup);
        Utility.disableStatusBarForDialog(popupListSongOptions);
        Utility.changeAndroidNavigationBarColor(mcontext, popupListSongOptions);

        if (popupListSongOptions.getWindow() != null) {
            WindowManager.LayoutParams wlp = popupListSongOptions.getWindow().getAttributes();
            wlp.windowAnimations = R.style.DialogAnimation_Slide_TopDown;

            if (Build.VERSION.SDK_INT >= 24) {
                popupListSongOptions.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        ImageView actualSongSelectedImage = popupListSongOptions.findViewById(R.id.song_options_song_image);

        Glide.with(mcontext)
                .load(album.getBigImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade()).into(actualSongSelectedImage);

        TextView actualSongSelectedTitle = popupListSongOptions.findViewById(R.id.song_options_song_name);
        actualSongSelectedTitle.setText(album.getName());
        actualSongSelectedTitle.setSelected(true);
        TextView actualSongSelectedArtist = popupListSongOptions.findViewById(R.id.song_options_song_artist);
        actualSongSelectedArtist.setText(album.getArtists());

        //Artist RecyclerView
        RecyclerView artistsRecycler = popupListSongOptions.findViewById(R.id.song_artists_recycler);
        ListArtistsOfSongAdapter listArtistsOfSongAdapter = new ListArtistsOfSongAdapter(mcontext);
        listArtistsOfSongAdapter.addArtistList((ArrayList) album.getArtist());

        artistsRecycler.setAdapter(listArtistsOfSongAdapter);
        artistsRecycler.setHasFixedSize(true);
        artistsRecycler.setLayoutManager(new LinearLayoutManager(mcontext, LinearLayoutManager.HORIZONTAL, false));

        if (album.getArtist() != null) {
            if (album.getArtist().size() != 0) {
                actualSongSelectedArtist.setVisibility(View.GONE);
                artistsRecycler.setVisibility(View.VISIBLE);
            } else {
                actualSongSelectedArtist.setVisibility(View.VISIBLE);
                artistsRecycler.setVisibility(View.GONE);
            }
        }

        //Popup Closure Method 2
        LinearLayout popupListSongOptionsCloseBg = popupListSongOptions.findViewById(R.id.local_album_options_popup_bg);
        popupListSongOptionsCloseBg.setOnClickListener(v -> popupListSongOptions.dismiss());

        //Listener for Download Album
        LinearLayout popupListSongOptionsDownloadBtn = popupListSongOptions.findViewById(R.id.album_popup_download_btn);
        popupListSongOptionsDownloadBtn.setOnClickListener(v -> {
            // The id comes from MainHelper.getInstance().actualAlbum, not from the album parameter
            // that fills the header. Both need to refer to the same album for the download to
            // match what is shown.
            DownloadManager.downloadAlbum(MainHelper.getInstance().actualAlbum.getId(), mcontext);
            popupListSongOptions.dismiss();
        });

        //Listener for Play Album
        LinearLayout popupListSongOptionsPlayBtn = popupListSongOptions.findViewById(R.id.album_popup_play_btn);
        // No request is needed here because the album's songs are already in actualSongList. The
        // service is stopped only when mcontext is a CoreActivity.
        popupListSongOptionsPlayBtn.setOnClickListener(v -> {
            //Action for the onlineAlbum play btn

            if (mcontext instanceof CoreActivity){
                ((CoreActivity)mcontext).stopExoPlayerService();
            }
            // With an empty list, get(0) throws, the exception is printed and song stays a
            // default-constructed Song. The player then opens with that empty song and an empty
            // queue instead of failing.
            Song song = new Song();
            try{
                song = actualSongList.get(0);
            }catch (Exception e) {
                e.printStackTrace();
            }
            // TRACK is filled before the activity starts. The current song and the name, artist
            // and image extras all come from the same first element.
            TRACK.actualSong = song;
            TRACK.actualSongPlaying = song;
            TRACK.actualSongPlaylist = actualSongList;

            //Opening Player Activity
            Intent intent = new Intent(mcontext.getApplicationContext(), PlayerActivity.class);
            intent.putExtra("actSongName", song.getName());
            intent.putExtra("actSongArtist", song.getSingerName());
            intent.putExtra("actSongImage", song.getBigImage());

            // The cast in the next call requires mcontext to be an Activity. The slide transition
            // replaces the default animation for this start.
            mcontext.startActivity(intent);
            ((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            popupListSongOptions.dismiss();
        });

        LinearLayout popupListSongOptionsClose = popupListSongOptions.findViewById(R.id.album_popup_cancel_btn);
        popupListSongOptionsClose.setOnClickListener(v -> popupListSongOptions.dismiss());
        popupListSongOptions.show();
    }

    /**
     * Opens the option sheet for an album stored on the device. Play takes its start song and
     * queue from the static lists above, marks playback as coming from downloads and opens
     * PlayerActivity. Unlike online album play, it does not stop the player service first. Delete
     * opens ShowDeleteAlbumWarningPopup. No artist chips are set up here.
     */
    @SuppressLint({"NonConstantResourceId", "ClickableViewAccessibility"})
    public static void ShowLocalAlbumOptionsPopup (Context mcontext, Album album) {
        Dialog popupListSongOptions = new Dialog(mcontext,R.style.Theme_Dialog);
        popupListSongOptions.setContentView(R.layout.local_album_options_popup);
        Utility.disableStatusBarForDialog(popupListSongOptions);
        Utility.changeAndroidNavigationBarColor(mcontext, popupListSongOptions);

        if (popupListSongOptions.getWindow() != null) {
            WindowManager.LayoutParams wlp = popupListSongOptions.getWindow().getAttributes();
            wlp.windowAnimations = R.style.DialogAnimation_Slide_TopDown;

            if (Build.VERSION.SDK_INT >= 24) {
                popupListSongOptions.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        ImageView actualSongSelectedImage = popupListSongOptions.findViewById(R.id.song_options_song_image);

        Glide.with(mcontext)
                .load(album.getBigImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade()).into(actualSongSelectedImage);

        TextView actualSongSelectedTitle = popupListSongOptions.findViewById(R.id.song_options_song_name);
        actualSongSelectedTitle.setText(album.getName());
        actualSongSelectedTitle.setSelected(true);
        TextView actualSongSelectedArtist = popupListSongOptions.findViewById(R.id.song_options_song_artist);
        actualSongSelectedArtist.setText(album.getArtists());

        //Popup Closure Method 2
        LinearLayout popupListSongOptionsCloseBg = popupListSongOptions.findViewById(R.id.local_album_options_popup_bg);
        popupListSongOptionsCloseBg.setOnClickListener(v -> popupListSongOptions.dismiss());

        //Listener for Play Album
        LinearLayout popupListSongOptionsPlayBtn = popupListSongOptions.findViewById(R.id.local_album_popup_play_btn);
        popupListSongOptionsPlayBtn.setOnClickListener(v -> {
            //Action for the localAlbum play btn
            AppManager appManager = AppManager.getInstance();

            // If actualLocalAlbumSongs is empty, get(0) throws, the exception is printed and the
            // default-constructed song is used instead.
            Song song = new Song();
            try {
                song = actualLocalAlbumSongs.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The song's artists are stored in MainHelper.artistasOfSong through a raw cast, which
            // requires getArtist() to return an ArrayList or null.
            MainHelper.getInstance().artistasOfSong = (ArrayList) song.getArtist();

            appManager.setPlayerOpeningFromDownloads(true);
            TRACK.actualSong = song;
            TRACK.actualSongPlaying = song;
            // The queue is actualLocalAlbumSongs2 while the start song came from
            // actualLocalAlbumSongs, so the start song is expected to be in this queue.
            TRACK.actualSongPlaylist = actualLocalAlbumSongs2;

            //Opening Player Activity
            Intent intent = new Intent(mcontext.getApplicationContext(), PlayerActivity.class);
            intent.putExtra("actSongName", song.getName());
            intent.putExtra("actSongArtist", song.getSingerName());
            intent.putExtra("actSongImage", song.getBigImage());

            mcontext.startActivity(intent);
            ((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            popupListSongOptions.dismiss();
        });


        LinearLayout popupListSongOptionsDelete = popupListSongOptions.findViewById(R.id.local_album_popup_delete_btn);
        popupListSongOptionsDelete.setOnClickListener(v -> {
            //Logging album info for testing purpose
            Log.e("LocalALbum", "Info of the actual Album");
            Log.e("LocalALbum", "Album ID: " + album.getId());
            // The comma-separated id string logged here is the one ShowDeleteAlbumWarningPopup
            // splits to delete the album's song rows.
            Log.e("LocalALbum", "Album Songs ID List: " + MainHelper.getInstance().actualLocalAlbumSongsListID);
            ShowDeleteAlbumWarningPopup(mcontext, album);
            popupListSongOptions.dismiss();
        });

        LinearLayout popupListSongOptionsClose = popupListSongOptions.findViewById(R.id.album_popup_cancel_btn);
        popupListSongOptionsClose.setOnClickListener(v -> popupListSongOptions.dismiss());
        popupListSongOptions.show();
    }


    //Playlist Popup Methods
    //Playlist Options Popup from downloads
    @SuppressLint({"NonConstantResourceId", "ClickableViewAccessibility"})
    public static void ShowPlaylistOptionsPopup (Context mcontext, Playlist playlist, boolean isOnline, int position, boolean backCounting) {
        // Opens the options for a playlist shown in a list, with rename and delete. The playlist
        // id must parse as an int for rename. Delete is opened with isFromInside false and
        // backCounting passed through. This sheet sets the slide animation but not the fullscreen
        // flag.
        AppManager appManager = AppManager.getInstance();

        Dialog popupListSongOptions = new Dialog(mcontext,R.style.Theme_Dialog);
        popupListSongOptions.setContentView(R.layout.playlist_options_popup);
        Utility.disableStatusBarForDialog(popupListSongOptions);
        Utility.changeAndroidNavigationBarColor(mcontext, popupListSongOptions);

        if (popupListSongOptions.getWindow() != null) {
            WindowManager.LayoutParams wlp = popupListSongOptions.getWindow().getAttributes();
            wlp.windowAnimations = R.style.DialogAnimation_Slide_TopDown;
        }

        //Popup Closure Method 2
        LinearLayout popupListSongOptionsCloseBg = popupListSongOptions.findViewById(R.id.song_options_popup_bg);
        popupListSongOptionsCloseBg.setOnClickListener(v -> popupListSongOptions.dismiss());

        //Play button only closes the popup here
        LinearLayout popupListSongOptionsPlay = popupListSongOptions.findViewById(R.id.song_popup_play_btn);
        // In this list variant the play row of the shared playlist layout only dismisses. Playing
        // a whole playlist is handled by ShowPlaylistOptionsFromInsidePopup.
        popupListSongOptionsPlay.setOnClickListener(v -> {
            popupListSongOptions.dismiss();
        });

        //Change Playlist Name Method
        LinearLayout popupListSongOptionsChangeName = popupListSongOptions.findViewById(R.id.song_popup_change_name_btn);
        popupListSongOptionsChangeName.setOnClickListener(v -> {
            // Integer.parseInt throws NumberFormatException when the playlist id is not a plain
            // integer, before the rename dialog is built.
            ShowChangePlaylistNamePopup(mcontext, Integer.parseInt(playlist.getId()), playlist.getName(), isOnline);
            popupListSongOptions.dismiss();
        });

        //Delete Method
        LinearLayout popupListSongOptionsDelete = popupListSongOptions.findViewById(R.id.song_popup_delete_btn);
        // Deletion opens the confirmation with isFromInside false. backCounting decides there
        // whether to navigate back after deleting.
        popupListSongOptionsDelete.setOnClickListener(v -> {
            ShowDeletePlaylistWarningPopup(mcontext, appManager, playlist, isOnline, position,false, backCounting);
            popupListSongOptions.dismiss();
        });

        LinearLayout popupListSongOptionsClose = popupListSongOptions.findViewById(R.id.song_popup_cancel_btn);
        popupListSongOptionsClose.setOnClickListener(v -> popupListSongOptions.dismiss());
        popupListSongOptions.show();
    }

    //Playlist Options Popup from inside playlists
    @SuppressLint({"NonConstantResourceId", "ClickableViewAccessibility"})
    public static void ShowPlaylistOptionsFromInsidePopup (Context mcontext, Playlist playlist, boolean isOnline, int position, TextView
            insidePlaylistName, boolean backCounting) {
        // Opens the playlist options from inside an opened playlist. Unlike
        // ShowPlaylistOptionsPopup, play starts the whole playlist from its first song, and rename
        // also updates insidePlaylistName on screen. isOnline picks the song list that plays:
        // TRACK.userOnlinePlaylistSongList or TRACK.userLocalPlaylistSongList.
        AppManager appManager = AppManager.getInstance();

        Dialog popupListSongOptions = new Dialog(mcontext,R.style.Theme_Dialog);
        popupListSongOptions.setContentView(R.layout.playlist_options_popup);
        Utility.disableStatusBarForDialog(popupListSongOptions);
        Utility.changeAndroidNavigationBarColor(mcontext, popupListSongOptions);

        if (popupListSongOptions.getWindow() != null) {
            WindowManager.LayoutParams wlp = popupListSongOptions.getWindow().getAttributes();
            wlp.windowAnimations = R.style.DialogAnimation_Slide_TopDown;
        }

        //Popup Closure Method 2
        LinearLayout popupListSongOptionsCloseBg = popupListSongOptions.findViewById(R.id.song_options_popup_bg);
        popupListSongOptionsCloseBg.setOnClickListener(v -> popupListSongOptions.dismiss());

        //Play the whole playlist
        LinearLayout popupListSongOptionsPlay = popupListSongOptions.findViewById(R.id.song_popup_play_btn);
        popupListSongOptionsPlay.setOnClickListener(v -> {
            //Handle Play playlist when opened online
            if (isOnline) {
                appManager.setPlayerOpeningFromDownloads(false);
                try {
                    // An empty list leaves TRACK untouched, so the player opens on whatever song
                    // and queue TRACK already held. In this online branch the extras are then
                    // added only if that earlier song is not null.
                    if (TRACK.userOnlinePlaylistSongList.size() > 0) {
                        TRACK.actualSongPlaying = TRACK.userOnlinePlaylistSongList.get(0);
                        TRACK.actualSongPlaylist = TRACK.userOnlinePlaylistSongList;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

                // The service is stopped only while an ExoPlayer exists, and the cast then
                // requires mcontext to be a CoreActivity.
                if (MainHelper.getInstance().exoPlayer != null)((CoreActivity)mcontext).stopExoPlayerService();

                Intent intent = new Intent(mcontext.getApplicationContext(), PlayerActivity.class);
                if (TRACK.actualSongPlaying != null) {
                    intent.putExtra("actSongName", TRACK.actualSongPlaying.getName());
                    intent.putExtra("actSongArtist", TRACK.actualSongPlaying.getSingerName());
                    intent.putExtra("actSongImage", TRACK.actualSongPlaying.getBigImage());
                }
                mcontext.startActivity(intent);
                ((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

            //Handle Play playlist when opened locally
            else {
                // The local branch runs the same steps with the downloads flag set to true and the
                // local song list.
                appManager.setPlayerOpeningFromDownloads(true);
                try {
                    if (TRACK.userLocalPlaylistSongList.size() > 0) {
                        TRACK.actualSongPlaying = TRACK.userLocalPlaylistSongList.get(0);
                        TRACK.actualSongPlaylist = TRACK.userLocalPlaylistSongList;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

                if (MainHelper.getInstance().exoPlayer != null)((CoreActivity)mcontext).stopExoPlayerService();

                Intent intent = new Intent(mcontext.getApplicationContext(), PlayerActivity.class);
                intent.putExtra("actSongName", TRACK.actualSongPlaying.getName());
                intent.putExtra("actSongArtist", TRACK.actualSongPlaying.getSingerName());
                intent.putExtra("actSongImage", TRACK.actualSongPlaying.getBigImage());
                mcontext.startActivity(intent);
                ((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

            popupListSongOptions.dismiss();
        });

        //Change Playlist Name Method
        LinearLayout popupListSongOptionsChangeName = popupListSongOptions.findViewById(R.id.song_popup_change_name_btn);
        popupListSongOptionsChangeName.setOnClickListener(v -> {
            // Rename from inside passes the on-screen title view so it can be updated once the new
            // name is saved.
            ShowChangePlaylistNameFromInsidePopup(mcontext, Integer.parseInt(playlist.getId()), playlist.getName(), isOnline, insidePlaylistName);
            popupListSongOptions.dismiss();
        });

        //Delete Method
        LinearLayout popupListSongOptionsDelete = popupListSongOptions.findViewById(R.id.song_popup_delete_btn);
        popupListSongOptionsDelete.setOnClickListener(v -> {
            // Here isFromInside is true; position and backCounting reach the confirmation as
            // given.
            ShowDeletePlaylistWarningPopup(mcontext, appManager, playlist, isOnline, position,true, backCounting);
            popupListSongOptions.dismiss();
        });

        LinearLayout popupListSongOptionsClose = popupListSongOptions.findViewById(R.id.song_popup_cancel_btn);
        popupListSongOptionsClose.setOnClickListener(v -> popupListSongOptions.dismiss());
        popupListSongOptions.show();
    }

    /**
     * Opens the option sheet for a playlist that comes from the API, reusing the album layout and
     * its download and play rows. The artist line is hidden, and the artist recycler is left as
     * the layout declares it. Download goes to DownloadManager.downloadPlaylistFromApi and play to
     * obtenerDatosPlaylistApi, which opens the player only after its request returns songs.
     */
    @SuppressLint({"NonConstantResourceId", "ClickableViewAccessibility"})
    public static void ShowPlaylistApiOptionsPopup (Context mcontext, Playlist playlist) {

        Dialog popupListSongOptions = new Dialog(mcontext,R.style.Theme_Dialog);
        popupListSongOptions.setContentView(R.layout.album_options_popup);
        Utility.disableStatusBarForDialog(popupListSongOptions);
        Utility.changeAndroidNavigationBarColor(mcontext, popupListSongOptions);

        if (popupListSongOptions.getWindow() != null) {
            WindowManager.LayoutParams wlp = popupListSongOptions.getWindow().getAttributes();
            wlp.windowAnimations = R.style.DialogAnimation_Slide_TopDown;

            if (Build.VERSION.SDK_INT >= 24) {
                popupListSongOptions.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        ImageView actualSongSelectedImage = popupListSongOptions.findViewById(R.id.song_options_song_image);

        Glide.with(mcontext)
                .load(playlist.getImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade()).into(actualSongSelectedImage);

        TextView actualSongSelectedTitle = popupListSongOptions.findViewById(R.id.song_options_song_name);
        actualSongSelectedTitle.setText(playlist.getName());
        actualSongSelectedTitle.setSelected(true);
        TextView actualSongSelectedArtist = popupListSongOptions.findViewById(R.id.song_options_song_artist);
        actualSongSelectedArtist.setVisibility(View.GONE);

        //Popup Closure Method 2
        LinearLayout popupListSongOptionsCloseBg = popupListSongOptions.findViewById(R.id.local_album_options_popup_bg);
        popupListSongOptionsCloseBg.setOnClickListener(v -> popupListSongOptions.dismiss());

        //Listener for Download Playlist
        LinearLayout popupListSongOptionsDownloadBtn = popupListSongOptions.findViewById(R.id.album_popup_download_btn);
        // Download passes the whole Playlist to DownloadManager.downloadPlaylistFromApi and closes
        // the sheet at once.
        popupListSongOptionsDownloadBtn.setOnClickListener(v -> {
            DownloadManager.downloadPlaylistFromApi(mcontext, playlist);
            popupListSongOptions.dismiss();
        });

        //Listener for Play Playlist
        LinearLayout popupListSongOptionsPlayBtn = popupListSongOptions.findViewById(R.id.album_popup_play_btn);
        // Play closes the sheet immediately and leaves the rest to obtenerDatosPlaylistApi.
        popupListSongOptionsPlayBtn.setOnClickListener(v -> {
            Toast.makeText(mcontext, "Starting Reproduction..." ,Toast.LENGTH_SHORT).show();
            obtenerDatosPlaylistApi(mcontext,playlist);
            popupListSongOptions.dismiss();
        });

        LinearLayout popupListSongOptionsClose = popupListSongOptions.findViewById(R.id.album_popup_cancel_btn);
        popupListSongOptionsClose.setOnClickListener(v -> popupListSongOptions.dismiss());
        popupListSongOptions.show();
    }

    /**
     * Shows the form that creates an empty playlist. The radio group picks online or local;
     * without a connection the online button is hidden and local is preselected. Enter on the
     * keyboard and the add button both call addNewEmptyPlaylist with the checked type, then reload
     * the playlists and record whether the form was opened offline. The mini player is hidden
     * while the name field has focus and shown again by the two dismissing background taps.
     */
    @SuppressLint("CutPasteId")
    public static void ShowAddEmptyPlaylistPopup(Context mcontext, boolean isWithConnection) {

        Dialog newPlaylistPopup;
        EditText editText;
        LinearLayout playlistPopupBg;
        FrameLayout innerPlaylistPopup;
        Button addNewPlaylist;
        Button playlistPopupCloseBtn;
        AppManager appManager = AppManager.getInstance();

        newPlaylistPopup = new Dialog(mcontext,R.style.playlist_Dialog_First);
        newPlaylistPopup.setContentView(R.layout.add_first_to_playlist_popup);
        Utility.disableStatusBarForDialog(newPlaylistPopup);
        Utility.changeAndroidNavigationBarColor(mcontext, newPlaylistPopup);

        LinearLayout mainPopupContainer = newPlaylistPopup.findViewById(R.id.playlist_popup);

        //Hacer click en la parte invisible del popup para que no se ejecuten las animaciones del fondo
        mainPopupContainer.setOnClickListener(v -> {

        });

        //Selection Logic for the playlist type
        RadioGroup radioGroup = newPlaylistPopup.findViewById(R.id.playlist_type_radio_group);
        // The listener only shows a toast. The choice itself is read later from
        // getCheckedRadioButtonId when the playlist is created. The local case toasts only when a
        // connection exists.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_btn_local:
                    if (isWithConnection) {
                        Toast.makeText(mcontext, "Local Playlist selected", Toast.LENGTH_SHORT).show();
                    }else
                        break;
                    break;
                case R.id.radio_btn_online:
                    Toast.makeText(mcontext, "Online Playlist selected", Toast.LENGTH_SHORT).show();
                    break;
            }
        });

        // Without a connection the online choice is hidden and local is checked, so the playlist
        // created from this form can only be local.
        RadioButton onlineRadioButton = newPlaylistPopup.findViewById(R.id.radio_btn_online);
        RadioButton localRadioButton = newPlaylistPopup.findViewById(R.id.radio_btn_local);

        // The group listener is already attached, so these setChecked calls run it. With a
        // connection, checking the online button toasts "Online Playlist selected" as the form
        // opens. Without one, checking local falls into the local case and breaks without a toast.
        if (!isWithConnection) {
            onlineRadioButton.setVisibility(View.GONE);
            localRadioButton.setChecked(true);
            onlineRadioButton.setChecked(false);

        }else {
            onlineRadioButton.setVisibility(View.VISIBLE);
            localRadioButton.setChecked(false);
            onlineRadioButton.setChecked(true);
        }

        //Opcion en lugar de Default View EditText
        editText = newPlaylistPopup.findViewById(R.id.playlist_popup_edittext);
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { }
        });

        //For open the keyboard automatically
        editText.requestFocus();

        // The listener casts mcontext to MainActivity, so this form must be opened from
        // MainActivity or the field gaining focus throws ClassCastException.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ((MainActivity)mcontext).getMiniPlayer().setVisibility(View.GONE);
            }
        });

        // The listener returns true for every key, so each key event it receives is consumed and
        // does not reach the field's default handling. Enter acts only on ACTION_DOWN, which
        // creates at most one playlist per press; Back dismisses on any action.
        editText.setOnKeyListener((view, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                //Action for ENTER button
                //Here we can set our playlist, create a string and send it to the DBManager
                //.. using DBManager.playlistAlreadyExist() to prevent the user use the same playlist name twice
                boolean isOnlineChecked = radioGroup.getCheckedRadioButtonId() == R.id.radio_btn_online;

                // The reload and the offline flag run after every Enter press, whether
                // addNewEmptyPlaylist created a playlist or returned early on an empty or taken
                // name.
                addNewEmptyPlaylist(mcontext, editText,isOnlineChecked, appManager, newPlaylistPopup);

                //Updating User's Playlist
                appManager.refreshPlaylists();

                //Setting local playlist from downloads Boolean
                MainHelper.getInstance().isLocalPlaylistFromDownloads = !isWithConnection;
            }
            if (i == KeyEvent.KEYCODE_BACK) {
                //Action for BACK button
                newPlaylistPopup.dismiss();
            }
            return true;
        });

        //Utility Method available for switch playlist popup show just with one call
        Utility.showKeyboard(mcontext);

        addNewPlaylist = newPlaylistPopup.findViewById(R.id.add_first_playlist_btn);
        // Same steps as the Enter key. The checked radio button decides online or local, and the
        // reload and offline flag follow every tap.
        addNewPlaylist.setOnClickListener(v -> {
            //Here we check the current playlist type chosen by user
            boolean isOnlineChecked = radioGroup.getCheckedRadioButtonId() == R.id.radio_btn_online;
            Log.e("isWithConn2","" + isOnlineChecked);

            addNewEmptyPlaylist(mcontext,editText, isOnlineChecked, appManager, newPlaylistPopup);
            appManager.refreshPlaylists();

            //Setting local playlist from downloads Boolean
            MainHelper.getInstance().isLocalPlaylistFromDownloads = !isWithConnection;
        });

        playlistPopupCloseBtn = newPlaylistPopup.findViewById(R.id.cancel_btn);
        playlistPopupCloseBtn.setOnClickListener(v -> newPlaylistPopup.dismiss());

        // Both background taps undo what focusing the name field did. The mini player is shown
        // again, but only when an ExoPlayer exists and the context is a MainActivity, and the
        // keyboard is hidden before dismissing. The cancel button only dismisses.
        innerPlaylistPopup = newPlaylistPopup.findViewById(R.id.playlist_popup_inner_bg);
        innerPlaylistPopup.setOnClickListener(v -> {
            //Set visibility of MiniPlayer if its going online from exoplayer
            if (MainHelper.getInstance().exoPlayer != null)
                if (mcontext instanceof MainActivity) ((MainActivity)mcontext).getMiniPlayer().setVisibility(View.VISIBLE);
            //Hide keyboard when popup dismiss
            Utility.hideKeyboardFromFragment(mcontext, editText);

            //Dismiss popup
            newPlaylistPopup.dismiss();
        });

        //Playlist background
        playlistPopupBg = newPlaylistPopup.findViewById(R.id.playlist_popup_bg);
        playlistPopupBg.setOnClickListener(v -> {
            if (MainHelper.getInstance().exoPlayer != null)
                if (mcontext instanceof MainActivity) ((MainActivity)mcontext).getMiniPlayer().setVisibility(View.VISIBLE);
            //Hide keyboard when popup dismiss
            Utility.hideKeyboardFromFragment(mcontext, editText);

            //Dismiss popup
            newPlaylistPopup.dismiss();
        });

        newPlaylistPopup.show();
    }

    /**
     * Shows the rename dialog for a playlist listed elsewhere. The old name is displayed for
     * reference. The change button saves the typed text through DBManager.actualizarNombrePlaylist
     * with the numeric id and the isOnline flag, then closes.
     */
    private static void ShowChangePlaylistNamePopup (Context mcontext, int id, String name, boolean isOnline) {
        Dialog changePlaylistName = new Dialog(mcontext,R.style.Theme_Dialog);
        changePlaylistName.setContentView(R.layout.change_playlist_name_popup);
        Utility.disableStatusBarForDialog(changePlaylistName);
        Utility.changeAndroidNavigationBarColor(mcontext, changePlaylistName);

        TextView actualName = changePlaylistName.findViewById(R.id.actual_playlist_name);
        actualName.setText(name);

        EditText editText = changePlaylistName.findViewById(R.id.new_name_editext);

        ConstraintLayout close = changePlaylistName.findViewById(R.id.playlist_change_name_popup_bg_close);
        close.setOnClickListener(v -> changePlaylistName.dismiss());

        Button changeNameBtn = changePlaylistName.findViewById(R.id.change_name_btn);
        changeNameBtn.setOnClickListener(v -> {
            DBManager.actualizarNombrePlaylist(mcontext, id,editText.getText().toString(), isOnline);
            changePlaylistName.dismiss();
        });

        changePlaylistName.show();
    }

    /**
     * Same rename dialog, used from inside an opened playlist. After saving, the same text is
     * written into insidePlaylistName so the screen title changes without a reload.
     */
    @SuppressLint("SetTextI18n")
    private static void ShowChangePlaylistNameFromInsidePopup (Context mcontext, int id, String name, boolean isOnline, TextView insidePlaylistName) {
        Dialog changePlaylistName = new Dialog(mcontext,R.style.Theme_Dialog);
        changePlaylistName.setContentView(R.layout.change_playlist_name_popup);
        Utility.disableStatusBarForDialog(changePlaylistName);
        Utility.changeAndroidNavigationBarColor(mcontext, changePlaylistName);

        TextView actualName = changePlaylistName.findViewById(R.id.actual_playlist_name);
        actualName.setText(name);

        EditText editText = changePlaylistName.findViewById(R.id.new_name_editext);

        ConstraintLayout close = changePlaylistName.findViewById(R.id.playlist_change_name_popup_bg_close);
        close.setOnClickListener(v -> changePlaylistName.dismiss());

        Button changeNameBtn = changePlaylistName.findViewById(R.id.change_name_btn);
        changeNameBtn.setOnClickListener(v -> {
            DBManager.actualizarNombrePlaylist(mcontext, id,editText.getText().toString(), isOnline);
            insidePlaylistName.setText(editText.getText().toString());
            changePlaylistName.dismiss();
        });

        changePlaylistName.show();
    }

    /**
     * Shows a notice after the first download. Tapping version_popup_bg does nothing because its
     * listener is empty; the close area is the on-screen way to dismiss.
     */
    @SuppressLint({"NonConstantResourceId", "ClickableViewAccessibility"})
    public static void showFirstDownloadPopup (Context mcontext) {
        Dialog popupListSongOptions = new Dialog(mcontext,R.style.Theme_Dialog2);
        popupListSongOptions.setContentView(R.layout.first_downloaded_song_popup);
        Utility.disableStatusBarForDialog(popupListSongOptions);
        Utility.changeAndroidNavigationBarColor(mcontext, popupListSongOptions);

        LinearLayout popupBg = popupListSongOptions.findViewById(R.id.version_popup_bg);
        popupBg.setOnClickListener(v -> {

        });

        ConstraintLayout close = popupListSongOptions.findViewById(R.id.version_popup_bg_close);
        close.setOnClickListener(v -> popupListSongOptions.dismiss());

        popupListSongOptions.show();
    }

    /**
     * Shows a notice built from the given title, image, button text and target address. The close
     * button and the close background dismiss it, and tapping initial_popup_bg does nothing
     * because its listener is empty.
     */
    @SuppressLint("SetTextI18n")
    public static void showInitialPopup (Context mcontext, String popupTitle, String imgURL, String btnText, String popupURL) {
        Dialog popupListSongOptions = new Dialog(mcontext,R.style.Theme_Dialog2);
        popupListSongOptions.setContentView(R.layout.initial_popup);
        Utility.disableStatusBarForDialog(popupListSongOptions);
        Utility.changeAndroidNavigationBarColor(mcontext, popupListSongOptions);

        TextView title = popupListSongOptions.findViewById(R.id.initial_popup_title);
        title.setText(popupTitle);

        ImageView popupImg = popupListSongOptions.findViewById(R.id.initial_popup_img);
        // centerCrop fills the image view. DiskCacheStrategy.ALL keeps the fetched image on disk
        // for later openings.
        Glide.with(mcontext).load(imgURL).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(popupImg);
        // The image and the button both open popupURL with ACTION_VIEW, and the dialog stays open
        // behind the opened activity.
        popupImg.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(popupURL));
            mcontext.startActivity(intent);
        });

        Button popupBtn = popupListSongOptions.findViewById(R.id.initial_popup_btn);
        popupBtn.setText(btnText);
        popupBtn.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(popupURL));
            mcontext.startActivity(intent);
        });

        Button popupCloseBtn= popupListSongOptions.findViewById(R.id.initial_popup_close_btn);
        popupCloseBtn.setOnClickListener(v -> popupListSongOptions.dismiss());

        LinearLayout popupCloseBg = popupListSongOptions.findViewById(R.id.initial_popup_close_bg_btn);
        popupCloseBg.setOnClickListener(v -> popupListSongOptions.dismiss());

        LinearLayout popupBg = popupListSongOptions.findViewById(R.id.initial_popup_bg);
        popupBg.setOnClickListener(v -> {

        });

        popupListSongOptions.show();
    }

    /**
     * Shows the version notice. The update button and the background both open the app's store
     * page with ACTION_VIEW without closing the dialog; only the close area dismisses it.
     */
    @SuppressLint({"NonConstantResourceId", "ClickableViewAccessibility"})
    public static void showInitialVersionCodePopup (Context mcontext) {
        Dialog popupListSongOptions = new Dialog(mcontext,R.style.Theme_Dialog2);
        popupListSongOptions.setContentView(R.layout.not_actual_version_popup);
        Utility.disableStatusBarForDialog(popupListSongOptions);
        Utility.changeAndroidNavigationBarColor(mcontext, popupListSongOptions);

        Button updateButton = popupListSongOptions.findViewById(R.id.go_update_btn);
        updateButton.setOnClickListener(v -> {
            mcontext.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.VelriTix.music")));
        });

        LinearLayout popupListSongOptionsClose2 = popupListSongOptions.findViewById(R.id.version_popup_bg);
        popupListSongOptionsClose2.setOnClickListener(v -> {
            mcontext.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.VelriTix.music")));
        });

        ConstraintLayout close = popupListSongOptions.findViewById(R.id.version_popup_bg_close);
        close.setOnClickListener(v -> popupListSongOptions.dismiss());

        popupListSongOptions.show();
    }




    /**
     * Shows options for the downloads-in-progress screen. Clear empties three copies of the queue
     * in order: the rows the adapter shows, MainHelper's in-memory downloadingItemArrayList, and
     * the DownloadingQueue table. Afterwards the screen, memory and storage agree.
     */
    @SuppressLint({"NonConstantResourceId", "ClickableViewAccessibility"})
    public static void showDownloadingActivityOptionsPopup (Context mcontext, ListDownloadingItemsAdapter listDownloadingItemsAdapter) {
        Dialog popupListSongOptions = new Dialog(mcontext,R.style.Theme_Dialog);
        popupListSongOptions.setContentView(R.layout.downloading_activity_options_popup);
        Utility.disableStatusBarForDialog(popupListSongOptions);
        Utility.changeAndroidNavigationBarColor(mcontext, popupListSongOptions);

        if (popupListSongOptions.getWindow() != null) {
            WindowManager.LayoutParams wlp = popupListSongOptions.getWindow().getAttributes();
            wlp.windowAnimations = R.style.DialogAnimation_Slide_TopDown;

            if (Build.VERSION.SDK_INT >= 24) {
                popupListSongOptions.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        //Popup Closure Method
        LinearLayout popupListSongOptionsCloseBg = popupListSongOptions.findViewById(R.id.downloading_activity_options_bg);
        popupListSongOptionsCloseBg.setOnClickListener(v -> popupListSongOptions.dismiss());

        //Clear Method
        LinearLayout popupListSongOptionsDelete = popupListSongOptions.findViewById(R.id.downloading_popup_clear_btn);
        popupListSongOptionsDelete.setOnClickListener(v -> {
            Toast.makeText(mcontext, "List clear" ,Toast.LENGTH_SHORT).show();

            //Clearing current adapter's list
            listDownloadingItemsAdapter.clearList();

            //Clearing downloading queue
            MainHelper.getInstance().downloadingItemArrayList.clear();

            //Delete data from DownloadingQueue Table
            DBManager.deleteAllDownloadingQueueItem();

            popupListSongOptions.dismiss();
        });

        LinearLayout popupListSongOptionsClose = popupListSongOptions.findViewById(R.id.downloading_popup_cancel_btn);
        popupListSongOptionsClose.setOnClickListener(v -> popupListSongOptions.dismiss());
        popupListSongOptions.show();
    }

    /**
     * Shows options for one queued download. Removing from the queue deletes its database row by
     * item's id and removes downloadingItem from the adapter and from MainHelper's list. Deleting
     * opens the song-delete confirmation for downloadingItem's song, which also removes the queue
     * entry when that song is recorded as downloaded.
     */
    public static void showDownloadingItemOptionsPopup (Context mcontext, Song item, ListDownloadingItemsAdapter listDownloadingItemsAdapter, DownloadingItem downloadingItem) {
        Dialog popupListSongOptions = new Dialog(mcontext,R.style.Theme_Dialog);
        popupListSongOptions.setContentView(R.layout.item_downloading_options_popup);
        Utility.disableStatusBarForDialog(popupListSongOptions);
        Utility.changeAndroidNavigationBarColor(mcontext, popupListSongOptions);

        if (popupListSongOptions.getWindow() != null) {
            WindowManager.LayoutParams wlp = popupListSongOptions.getWindow().getAttributes();
            wlp.windowAnimations = R.style.DialogAnimation_Slide_TopDown;

            if (Build.VERSION.SDK_INT >= 24) {
                popupListSongOptions.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        //Popup Closure Method
        LinearLayout popupListSongOptionsCloseBg = popupListSongOptions.findViewById(R.id.downloading_item_options_bg);
        popupListSongOptionsCloseBg.setOnClickListener(v -> popupListSongOptions.dismiss());

        //Delete from queue Method
        LinearLayout popupListSongOptionsDeleteFromQueueBtn = popupListSongOptions.findViewById(R.id.downloading_item_popup_delete_from_queue_btn);
        popupListSongOptionsDeleteFromQueueBtn.setOnClickListener(v -> {
            Toast.makeText(mcontext, "Deleted from the queue" ,Toast.LENGTH_SHORT).show();

            //Delete data DB
            DBManager.deleteDownloadingQueueItem(item.getId());

            // The adapter and MainHelper's list are both given the same DownloadingItem object, so
            // removal depends on that object being in each list.
            listDownloadingItemsAdapter.removeItem(downloadingItem);
            MainHelper.getInstance().downloadingItemArrayList.remove(downloadingItem);

            popupListSongOptions.dismiss();
        });

        //Delete Method
        LinearLayout popupListSongOptionsDelete = popupListSongOptions.findViewById(R.id.downloading_item_popup_delete_btn);
        // The song handed to the confirmation is the one held by downloadingItem, not the item
        // argument.
        popupListSongOptionsDelete.setOnClickListener(v -> {
            AppManager appManager = AppManager.getInstance();
            ShowDeleteSongWarningPopup(mcontext, appManager, downloadingItem.getSong(), listDownloadingItemsAdapter, downloadingItem);
            popupListSongOptions.dismiss();
        });

        LinearLayout popupListSongOptionsClose = popupListSongOptions.findViewById(R.id.downloading_item_popup_cancel_btn);
        popupListSongOptionsClose.setOnClickListener(v -> popupListSongOptions.dismiss());
        popupListSongOptions.show();
    }




    //Delete Popup's Methods
    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    private static void ShowDeleteSongWarningPopup (Context mcontext, AppManager appManager, Song currentSong) {
        // Confirms and deletes one downloaded song. Files are found by id under the app folder in
        // the external Downloads directory. For a song recorded as downloaded, it removes the file
        // and database row, reloads Downloads and re-renders an open album. The cover is then
        // deleted if present, and a playing copy is taken out of the player queue. A null origin
        // does nothing, and device songs only get a not-available toast.
        Dialog delete_popup = new Dialog(mcontext,R.style.Theme_Dialog);
        delete_popup.setContentView(R.layout.local_item_delete_popup);
        Utility.disableStatusBarForDialog(delete_popup);
        Utility.changeAndroidNavigationBarColor(mcontext, delete_popup);

        TextView currentItemName = delete_popup.findViewById(R.id.delete_popup_item_name);
        currentItemName.setText(currentSong.getName());

        ConstraintLayout popupListSongOptionsCloseBg = delete_popup.findViewById(R.id.delete_local_item_option_popup_bg);
        popupListSongOptionsCloseBg.setOnClickListener(v -> delete_popup.dismiss());

        Button continueDelete = delete_popup.findViewById(R.id.continue_option_btn);
        continueDelete.setOnClickListener(v -> {

            // A null origin skips everything except the final dismiss.
            if (currentSong.getSongFrom() != null) {
                //Declaring route & names of the targed file
                String filename = "_"+ currentSong.getId() + "_.m4a";
                // For example, id 42 gives _42_.m4a under <app name>/Songs/ and _42_cover.jpg
                // under <app name>/Covers/, both inside getExternalFilesDir(DIRECTORY_DOWNLOADS).
                String coverFileName = "_"+ currentSong.getId() + "_cover" + ".jpg";

                String albumXCoverRoute = mcontext.getString(R.string.app_name) +"/Covers/";
                String albumXSongsRoute = mcontext.getString(R.string.app_name) +"/Songs/";

                if (!currentSong.getSongFrom().equals("device")){
                    //Getting current Album's Cover File
                    File coverOfCurrentAlbum = new File(mcontext.getExternalFilesDir
                            (Environment.DIRECTORY_DOWNLOADS) +"/" + albumXCoverRoute + coverFileName);

                    //Getting current Album's Song's File
                    File songOfCurrentAlbum = new File(mcontext.getExternalFilesDir
                            (Environment.DIRECTORY_DOWNLOADS) +"/" + albumXSongsRoute + filename);

                    //Deleting Songs
                    if (DBManager.cancionYaDescargada(currentSong.getId())) {
                        //Delete Actual Song
                        if (songOfCurrentAlbum.delete()) {
                            // The exists() check after a successful delete only gates the log
                            // line. The toast and the database deletion below run whether or not
                            // the file was removed.
                            if (!songOfCurrentAlbum.exists()) {
                                Log.e("Deleted song file", "" + currentSong.getName());
                            }
                        }

                        //User feedback
                        Toast.makeText(mcontext, mcontext.getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();

                        //Delete Actual Song Row from "DownloadedSongs" Table in DB
                        DBManager.eliminarCancionDescargada(currentSong.getId());

                        //Refreshing Downloads
                        appManager.refreshDownloads(mcontext);

                        //Display local Albums
                        if (mcontext instanceof AlbumInsideActivity) {
                            // Inside an album screen the album is re-rendered from the database
                            // using the name, adapter, cover and artist cached in MainHelper, so
                            // the deleted song drops out of the visible album.
                            Log.e("", "testing mostrarAlbumLocal");
                            DBManager.mostrarAlbumLocal(MainHelper.getInstance().localAlbumName,
                                    MainHelper.getInstance().listSongOfAlbumAdapter,
                                    MainHelper.getInstance().localAlbumCover,
                                    MainHelper.getInstance().localAlbumName,
                                    MainHelper.getInstance().localAlbumArtist);
                        }
                    }

                    //Deleting Covers
                    if (coverOfCurrentAlbum.exists()) {
                        // The cover is removed whenever its file exists, even if the song was not
                        // recorded as downloaded.
                        if (coverOfCurrentAlbum.delete()) {
                            Log.e("Deleted cover", "" + currentSong.getName());
                        }
                    }

                    //Removing the playing song from the player's current playlist
                    try {
                        // The queue is only adjusted while an ExoPlayer exists; with no player
                        // there is nothing to seek.
                        if (MainHelper.getInstance().exoPlayer != null) {

                            //Obtaining actual position of deleted file in the ActualSongListPlaylist -> Playlist
                            int positionInPlaylist = -1;
                            // Looks up the index of the deleted song in the player's list, when it
                            // is the song playing.
                            // positionInPlaylist starts at -1 and is increased before the test, so
                            // the first element is index 0. The list is changed inside this
                            // for-each only because the loop breaks right after the change. Going
                            // on to the next element after a removal would throw
                            // ConcurrentModificationException.
                            for (Song song : TRACK.actualSongPlaylist) {
                                positionInPlaylist++;

                                if (TRACK.actualSongPlaying.equals(song) && song.getId().equals(currentSong.getId())) {
                                    // Only a queue with more than one song is changed. Example:
                                    // with five songs, playing index 2 removes that row from the
                                    // player list adapter, sets isRefreshingListFromDelete and
                                    // seeks to index 3, the next song. TRACK then removes index 2,
                                    // so that next song becomes index 2. Playing the last index,
                                    // 4, seeks to 0 instead, without setting the flag. A one-song
                                    // queue is left alone.
                                    if (TRACK.actualSongPlaylist.size() > 1) {
                                        if (MainHelper.getInstance().listSongOfPlayerAdapter != null) {
                                            MainHelper.getInstance().listSongOfPlayerAdapter.removeSongFromList(positionInPlaylist);
                                        }

                                        //Setting seekTo to positionInPlaylist (# of position item) + 1
                                        if(positionInPlaylist != (TRACK.actualSongPlaylist.size() - 1)){
                                            MainHelper.getInstance().isRefreshingListFromDelete = true;
                                            MainHelper.getInstance().exoPlayer.seekTo((positionInPlaylist + 1), 0);

                                        }else MainHelper.getInstance().exoPlayer.seekTo(0, 0);

                                        // Removing from the CurrentExoPlayer's TRACK positionInPlaylist
                                        TRACK.actualSongPlaylist.remove(positionInPlaylist);
                                    }
                                    break;
                                }
                            }
                        }
                    }catch (Exception e) {
                        // Any exception in the player step, for instance a null
                        // TRACK.actualSongPlaying, is printed. The file and database deletions
                        // above have already happened and stay done.
                        e.printStackTrace();
                    }

                } else Toast.makeText(mcontext, mcontext.getString(R.string.not_available), Toast.LENGTH_SHORT).show();
            }

            // This runs on every path, including a null origin, so the confirmation always closes
            // after continue.
            delete_popup.dismiss();
        });

        Button cancelDelete = delete_popup.findViewById(R.id.cancel_option_btn);
        cancelDelete.setOnClickListener(v -> delete_popup.dismiss());
        delete_popup.show();
    }

    /**
     * Same confirmation as the three-argument version, for a row at a known position. Instead of
     * reloading, it removes row position from the Downloads adapter over MainActivity and row
     * position-1 from the album adapter inside AlbumInsideActivity. Any other context reloads
     * Downloads.
     */
    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    private static void ShowDeleteSongWarningPopup (Context mcontext, AppManager appManager, Song currentSong, int position) {
        Dialog delete_popup = new Dialog(mcontext,R.style.Theme_Dialog);
        delete_popup.setContentView(R.layout.local_item_delete_popup);
        Utility.disableStatusBarForDialog(delete_popup);
        Utility.changeAndroidNavigationBarColor(mcontext, delete_popup);

        TextView currentItemName = delete_popup.findViewById(R.id.delete_popup_item_name);
        currentItemName.setText(currentSong.getName());

        ConstraintLayout popupListSongOptionsCloseBg = delete_popup.findViewById(R.id.delete_local_item_option_popup_bg);
        popupListSongOptionsCloseBg.setOnClickListener(v -> delete_popup.dismiss());

        Button continueDelete = delete_popup.findViewById(R.id.continue_option_btn);
        continueDelete.setOnClickListener(v -> {

            if (currentSong.getSongFrom() != null) {
                //Declaring route & names of the targed file
                String filename = "_"+ currentSong.getId() + "_.m4a";
                String coverFileName = "_"+ currentSong.getId() + "_cover" + ".jpg";

                String albumXCoverRoute = mcontext.getString(R.string.app_name) +"/Covers/";
                String albumXSongsRoute = mcontext.getString(R.string.app_name) +"/Songs/";

                if (!currentSong.getSongFrom().equals("device")){
                    //Getting current Album's Cover File
                    File coverOfCurrentAlbum = new File(mcontext.getExternalFilesDir
                            (Environment.DIRECTORY_DOWNLOADS) +"/" + albumXCoverRoute + coverFileName);

                    //Getting current Album's Song's File
                    File songOfCurrentAlbum = new File(mcontext.getExternalFilesDir
                            (Environment.DIRECTORY_DOWNLOADS) +"/" + albumXSongsRoute + filename);

                    //Deleting Songs
                    if (DBManager.cancionYaDescargada(currentSong.getId())) {
                        //Delete Actual Song
                        if (songOfCurrentAlbum.delete()) {
                            if (!songOfCurrentAlbum.exists()) {
                                Log.e("Deleted song file", "" + currentSong.getName());
                            }
                        }

                        //User feedback
                        Toast.makeText(mcontext, mcontext.getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();

                        //Delete Actual Song Row from "DownloadedSongs" Table in DB
                        DBManager.eliminarCancionDescargada(currentSong.getId());

                        //DescargasAdapter
                        // position is a row of the Downloads list only when the popup comes from
                        // it. From other screens the Downloads list is reloaded instead.
                        if (mcontext instanceof MainActivity) appManager.getDescargasListSongAdapterImage().removeSong(position);
                        else appManager.refreshDownloads(mcontext);

                        //AlbumAdapter
                        if (mcontext instanceof AlbumInsideActivity) {
                            // This variant removes album rows by index instead of reloading the
                            // album. The album list index is one below position: position 3
                            // removes album row 2.
                            Log.e("", "testing mostrarAlbumLocal");

                            //Remove from RecyclerView
                            MainHelper.getInstance().listSongOfAlbumAdapter.removeSong(position-1);
                        }
                    }

                    //Deleting Covers
                    if (coverOfCurrentAlbum.exists()) {
                        if (coverOfCurrentAlbum.delete()) {
                            Log.e("Deleted cover", "" + currentSong.getName());
                        }
                    }

                    //Removing the playing song from the player's current playlist
                    try {
                        if (MainHelper.getInstance().exoPlayer != null) {

                            //Obtaining actual position of deleted file in the ActualSongListPlaylist -> Playlist
                            int positionInPlaylist = -1;
                            for (Song song : TRACK.actualSongPlaylist) {
                                positionInPlaylist++;

                                // The lookup is the same as in the other delete popups. It finds
                                // the deleted song's index when it is the one playing and breaks
                                // right after any removal, so the for-each never steps over a
                                // changed list.
                                if (TRACK.actualSongPlaying.equals(song) && song.getId().equals(currentSong.getId())) {
                                    if (TRACK.actualSongPlaylist.size() > 1) {
                                        if (MainHelper.getInstance().listSongOfPlayerAdapter != null) {
                                            MainHelper.getInstance().listSongOfPlayerAdapter.removeSongFromList(positionInPlaylist);
                                        }

                                        //Setting seekTo to positionInPlaylist (# of position item) + 1
                                        if(positionInPlaylist != (TRACK.actualSongPlaylist.size() - 1)){
                                            MainHelper.getInstance().isRefreshingListFromDelete = true;
                                            MainHelper.getInstance().exoPlayer.seekTo((positionInPlaylist + 1), 0);

                                        }else MainHelper.getInstance().exoPlayer.seekTo(0, 0);

                                        // Removing from the CurrentExoPlayer's TRACK positionInPlaylist
                                        TRACK.actualSongPlaylist.remove(positionInPlaylist);
                                    }
                                    break;
                                }
                            }
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                } else Toast.makeText(mcontext, mcontext.getString(R.string.not_available), Toast.LENGTH_SHORT).show();

            }
            delete_popup.dismiss();
        });

        Button cancelDelete = delete_popup.findViewById(R.id.cancel_option_btn);
        cancelDelete.setOnClickListener(v -> delete_popup.dismiss());
        delete_popup.show();
    }

    /**
     * Confirmation used from the downloads queue screen. After the song file and downloaded row
     * are removed, it also deletes the queue row by song id and removes downloadingItem from the
     * adapter and from MainHelper's list. It then reloads Downloads and re-renders an open album,
     * as the three-argument version does. Queue entries are only removed when the song is recorded
     * as downloaded.
     */
    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    private static void ShowDeleteSongWarningPopup (Context mcontext, AppManager appManager, Song currentSong, ListDownloadingItemsAdapter listDownloadingItemsAdapter, DownloadingItem downloadingItem) {
        Dialog delete_popup = new Dialog(mcontext,R.style.Theme_Dialog);
        delete_popup.setContentView(R.layout.local_item_delete_popup);
        Utility.disableStatusBarForDialog(delete_popup);
        Utility.changeAndroidNavigationBarColor(mcontext, delete_popup);

        TextView currentItemName = delete_popup.findViewById(R.id.delete_popup_item_name);
        currentItemName.setText(currentSong.getName());

        ConstraintLayout popupListSongOptionsCloseBg = delete_popup.findViewById(R.id.delete_local_item_option_popup_bg);
        popupListSongOptionsCloseBg.setOnClickListener(v -> delete_popup.dismiss());

        Button continueDelete = delete_popup.findViewById(R.id.continue_option_btn);
        continueDelete.setOnClickListener(v -> {

            if (currentSong.getSongFrom() != null) {
                //Declaring route & names of the targed file
                String filename = "_"+ currentSong.getId() + "_.m4a";
                String coverFileName = "_"+ currentSong.getId() + "_cover" + ".jpg";

                String albumXCoverRoute = mcontext.getString(R.string.app_name) +"/Covers/";
                String albumXSongsRoute = mcontext.getString(R.string.app_name) +"/Songs/";

                if (!currentSong.getSongFrom().equals("device")){
                    //Getting current Album's Cover File
                    File coverOfCurrentAlbum = new File(mcontext.getExternalFilesDir
                            (Environment.DIRECTORY_DOWNLOADS) +"/" + albumXCoverRoute + coverFileName);

                    //Getting current Album's Song's File
                    File songOfCurrentAlbum = new File(mcontext.getExternalFilesDir
                            (Environment.DIRECTORY_DOWNLOADS) +"/" + albumXSongsRoute + filename);

                    //Deleting Songs
                    if (DBManager.cancionYaDescargada(currentSong.getId())) {
                        //Delete Actual Song
                        if (songOfCurrentAlbum.delete()) {
                            if (!songOfCurrentAlbum.exists()) {
                                Log.e("Deleted song file", "" + currentSong.getName());
                            }
                        }

                        //User feedback
                        Toast.makeText(mcontext, mcontext.getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();

                        //Delete Actual Song Row from "DownloadedSongs" Table in DB
                        DBManager.eliminarCancionDescargada(currentSong.getId());

                        //Deleting Item from ViewList and DB
                        DBManager.deleteDownloadingQueueItem(currentSong.getId());
                        // The queue entry leaves the database, the visible adapter and the
                        // in-memory list together, as in the item options popup.
                        listDownloadingItemsAdapter.removeItem(downloadingItem);
                        MainHelper.getInstance().downloadingItemArrayList.remove(downloadingItem);

                        //Refresh AdapterItems
                        appManager.refreshDownloads(mcontext);

                        //AlbumAdapter
                        if (mcontext instanceof AlbumInsideActivity) {
                            Log.e("", "testing mostrarAlbumLocal");
                            DBManager.mostrarAlbumLocal(MainHelper.getInstance().localAlbumName,
                                    MainHelper.getInstance().listSongOfAlbumAdapter,
                                    MainHelper.getInstance().localAlbumCover,
                                    MainHelper.getInstance().localAlbumName,
                                    MainHelper.getInstance().localAlbumArtist);
                        }
                    }

                    //Deleting Covers
                    if (coverOfCurrentAlbum.exists()) {
                        if (coverOfCurrentAlbum.delete()) {
                            Log.e("Deleted cover", "" + currentSong.getName());
                        }
                    }

                    //Removing the playing song from the player's current playlist
                    try {
                        if (MainHelper.getInstance().exoPlayer != null) {

                            //Obtaining actual position of deleted file in the ActualSongListPlaylist -> Playlist
                            int positionInPlaylist = -1;
                            for (Song song : TRACK.actualSongPlaylist) {
                                positionInPlaylist++;

                                if (TRACK.actualSongPlaying.equals(song) && song.getId().equals(currentSong.getId())) {
                                    if (TRACK.actualSongPlaylist.size() > 1) {
                                        if (MainHelper.getInstance().listSongOfPlayerAdapter != null) {
                                            MainHelper.getInstance().listSongOfPlayerAdapter.removeSongFromList(positionInPlaylist);
                                        }

                                        //Setting seekTo to positionInPlaylist (# of position item) + 1
                                        if(positionInPlaylist != (TRACK.actualSongPlaylist.size() - 1)){
                                            MainHelper.getInstance().isRefreshingListFromDelete = true;
                                            MainHelper.getInstance().exoPlayer.seekTo((positionInPlaylist + 1), 0);

                                        }else MainHelper.getInstance().exoPlayer.seekTo(0, 0);

                                        // Removing from the CurrentExoPlayer's TRACK positionInPlaylist
                                        TRACK.actualSongPlaylist.remove(positionInPlaylist);
                                    }
                                    break;
                                }
                            }
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                } else Toast.makeText(mcontext, mcontext.getString(R.string.not_available), Toast.LENGTH_SHORT).show();

            }

            delete_popup.dismiss();
        });

        Button cancelDelete = delete_popup.findViewById(R.id.cancel_option_btn);
        cancelDelete.setOnClickListener(v -> delete_popup.dismiss());
        delete_popup.show();
    }




    /**
     * Confirms and deletes every song selected in an action mode, then ends that mode. Each song
     * goes through the same steps as the single-song delete. The difference is that rows are
     * removed from the Downloads adapter, and from the album adapter inside an album screen, by
     * Song object rather than by position.
     */
    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    public static void ShowDeleteMultipleSongsWarningPopup (Context mcontext, AppManager appManager, ArrayList<Song> selectedSongs, ActionMode mode) {
        Dialog delete_popup = new Dialog(mcontext,R.style.Theme_Dialog);
        delete_popup.setContentView(R.layout.local_item_delete_popup);
        Utility.disableStatusBarForDialog(delete_popup);
        Utility.changeAndroidNavigationBarColor(mcontext, delete_popup);

        String text;
        // For example, three selected songs give "3 " plus the songs string. One song gives the
        // single-song string, and so does an empty selection, since its size is not above 1.
        if (selectedSongs.size() > 1) text = selectedSongs.size() + " " + mcontext.getString(R.string.songs);
        else text = mcontext.getString(R.string.song_1);

        TextView currentItemName = delete_popup.findViewById(R.id.delete_popup_item_name);
        currentItemName.setText(text);

        TextView deleteText = delete_popup.findViewById(R.id.delete_item_text);
        deleteText.setText(mcontext.getString(R.string.delete_selection_warning_text));

        ConstraintLayout popupListSongOptionsCloseBg = delete_popup.findViewById(R.id.delete_local_item_option_popup_bg);
        popupListSongOptionsCloseBg.setOnClickListener(v -> delete_popup.dismiss());

        Button continueDelete = delete_popup.findViewById(R.id.continue_option_btn);
        continueDelete.setOnClickListener(v -> {

            // Songs are processed in selection order. Each one recorded as downloaded shows its
            // own toast, so deleting five songs shows five toasts.
            for (int i = 0; i < selectedSongs.size(); i++) {

                Song currentSong = selectedSongs.get(i);
                if (currentSong.getSongFrom() != null) {
                    //Declaring route & names of the targed file
                    String filename = "_"+ currentSong.getId() + "_.m4a";
                    String coverFileName = "_"+ currentSong.getId() + "_cover" + ".jpg";

                    String albumXCoverRoute = mcontext.getString(R.string.app_name) +"/Covers/";
                    String albumXSongsRoute = mcontext.getString(R.string.app_name) +"/Songs/";

                    if (!currentSong.getSongFrom().equals("device")){
                        //Getting current Album's Cover File
                        File coverOfCurrentAlbum = new File(mcontext.getExternalFilesDir
                                (Environment.DIRECTORY_DOWNLOADS) +"/" + albumXCoverRoute + coverFileName);

                        //Getting current Album's Song's File
                        File songOfCurrentAlbum = new File(mcontext.getExternalFilesDir
                                (Environment.DIRECTORY_DOWNLOADS) +"/" + albumXSongsRoute + filename);

                        //Deleting Songs
                        if (DBManager.cancionYaDescargada(currentSong.getId())) {
                            //Delete Actual Song
                            if (songOfCurrentAlbum.delete()) {
                                if (!songOfCurrentAlbum.exists()) {
                                    Log.e("Deleted song file", "" + currentSong.getName());
                                }
                            }

                            //User feedback
                            Toast.makeText(mcontext, mcontext.getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();

                            //Delete Actual Song Row from "DownloadedSongs" Table in DB
                            DBManager.eliminarCancionDescargada(currentSong.getId());

                            //DescargasAdapter
                            appManager.getDescargasListSongAdapterImage().removeSong(currentSong);

                            //AlbumAdapter
                            if (mcontext instanceof AlbumInsideActivity) {
                                Log.e("", "testing mostrarAlbumLocal");

                                //Remove from RecyclerView
                                MainHelper.getInstance().listSongOfAlbumAdapter.removeSong(currentSong);
                            }
                        }

                        //Deleting Covers
                        if (coverOfCurrentAlbum.exists()) {
                            if (coverOfCurrentAlbum.delete()) {
                                Log.e("Deleted cover", "" + currentSong.getName());
                            }
                        }

                        //Removing the playing song from the player's current playlist
                        try {
                            if (MainHelper.getInstance().exoPlayer != null) {

                                //Obtaining actual position of deleted file in the ActualSongListPlaylist -> Playlist
                                int positionInPlaylist = -1;
                                for (Song song : TRACK.actualSongPlaylist) {
                                    positionInPlaylist++;

                                    // This player step repeats for every selected song, each time
                                    // with the same lookup as the single-song delete: the selected
                                    // song, when it is the one playing.
                                    if (TRACK.actualSongPlaying.equals(song) && song.getId().equals(currentSong.getId())) {
                                        if (TRACK.actualSongPlaylist.size() > 1) {
                                            if (MainHelper.getInstance().listSongOfPlayerAdapter != null) {
                                                MainHelper.getInstance().listSongOfPlayerAdapter.removeSongFromList(positionInPlaylist);
                                            }

                                            //Setting seekTo to positionInPlaylist (# of position item) + 1
                                            if(positionInPlaylist != (TRACK.actualSongPlaylist.size() - 1)){
                                                MainHelper.getInstance().isRefreshingListFromDelete = true;
                                                MainHelper.getInstance().exoPlayer.seekTo((positionInPlaylist + 1), 0);

                                            }else MainHelper.getInstance().exoPlayer.seekTo(0, 0);

                                            // Removing from the CurrentExoPlayer's TRACK positionInPlaylist
                                            TRACK.actualSongPlaylist.remove(positionInPlaylist);
                                        }
                                        break;
                                    }
                                }
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else Toast.makeText(mcontext, mcontext.getString(R.string.not_available), Toast.LENGTH_SHORT).show();
                }
            }

            // The action mode ends only after every song has been processed, and then the
            // confirmation closes. Cancel and the background close it but leave the mode and the
            // selection as they are.
            mode.finish();
            delete_popup.dismiss();
        });

        Button cancelDelete = delete_popup.findViewById(R.id.cancel_option_btn);
        cancelDelete.setOnClickListener(v -> delete_popup.dismiss());
        delete_popup.show();
    }

    /**
     * Confirms removing one song from a playlist. Nothing here touches files on the device.
     * DBManager.deletePlaylistSong gets the playlist name and numeric id, the song's id and link,
     * the row position and the adapter.
     */
    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    private static void ShowDeleteSongFromPlaylistWarningPopup (Context mcontext, Playlist playlist, Song currentSong, int currentSongPosition, boolean isOnline, CustomAdapter customAdapter) {
        Dialog delete_popup = new Dialog(mcontext,R.style.Theme_Dialog);
        delete_popup.setContentView(R.layout.local_item_delete_popup);
        Utility.disableStatusBarForDialog(delete_popup);
        Utility.changeAndroidNavigationBarColor(mcontext, delete_popup);

        TextView currentItemName = delete_popup.findViewById(R.id.delete_popup_item_name);
        currentItemName.setText(currentSong.getName());

        TextView deleteText = delete_popup.findViewById(R.id.delete_item_text);
        deleteText.setText(mcontext.getString(R.string.delete_playlist_song_text));

        ConstraintLayout popupListSongOptionsCloseBg = delete_popup.findViewById(R.id.delete_local_item_option_popup_bg);
        popupListSongOptionsCloseBg.setOnClickListener(v -> delete_popup.dismiss());

        Button continueDelete = delete_popup.findViewById(R.id.continue_option_btn);
        continueDelete.setOnClickListener(v -> {
            // The boolean argument is the inverse of isOnline, so true here means the playlist is
            // local. The playlist id must parse as an int, or NumberFormatException is thrown
            // before anything is removed.
            if (isOnline) {
                DBManager.deletePlaylistSong(playlist.getName(), Integer.parseInt(playlist.getId()), currentSong.getId(), currentSong.getLink(),false, currentSongPosition, customAdapter);
            }else {
                DBManager.deletePlaylistSong(playlist.getName(), Integer.parseInt(playlist.getId()), currentSong.getId(), currentSong.getLink(), true, currentSongPosition, customAdapter);
            }

            delete_popup.dismiss();
        });

        Button cancelDelete = delete_popup.findViewById(R.id.cancel_option_btn);
        cancelDelete.setOnClickListener(v -> delete_popup.dismiss());
        delete_popup.show();
    }

    /**
     * Confirms deleting a stored album. Continue removes the album row, then every song row whose
     * id is listed in MainHelper's comma-separated string. It then leaves the album screen if that
     * screen is the one open, toasts and reloads Downloads.
     */
    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    private static void ShowDeleteAlbumWarningPopup (Context mcontext, Album currentAlbum) {
        Dialog delete_popup = new Dialog(mcontext,R.style.Theme_Dialog);
        delete_popup.setContentView(R.layout.local_item_delete_popup);
        Utility.disableStatusBarForDialog(delete_popup);
        Utility.changeAndroidNavigationBarColor(mcontext, delete_popup);

        TextView currentItemName = delete_popup.findViewById(R.id.delete_popup_item_name);
        currentItemName.setText(currentAlbum.getName());

        ConstraintLayout popupListSongOptionsCloseBg = delete_popup.findViewById(R.id.delete_local_item_option_popup_bg);
        popupListSongOptionsCloseBg.setOnClickListener(v -> delete_popup.dismiss());

        TextView deleteMsg = delete_popup.findViewById(R.id.delete_item_text);
        deleteMsg.setText(R.string.local_album_delete_message);

        Button continueDelete = delete_popup.findViewById(R.id.continue_option_btn);
        continueDelete.setOnClickListener(v -> {

            //Deleting current Album from Library
            DBManager.eliminarAlbumDescargado(String.valueOf(currentAlbum.getId()));

            //Deleting current Album's Songs from Library
            String[] songsArray = null;

            // For example, "12,15,20" splits into three ids and three eliminarCancionDescargada
            // calls. A null string skips the loop, so only the album row is deleted.
            if(MainHelper.getInstance().actualLocalAlbumSongsListID != null)
                songsArray = MainHelper.getInstance().actualLocalAlbumSongsListID.split(",");

            if (songsArray != null)
                for (String s : songsArray) DBManager.eliminarCancionDescargada(s);

            //Finishing current Activity
            if (mcontext instanceof AlbumInsideActivity) {
                ((AlbumInsideActivity)mcontext).onBackPressed();
            }

            //User feedback
            Toast.makeText(mcontext, mcontext.getString(R.string.album_deleted), Toast.LENGTH_SHORT).show();

            //Refreshing Downloads
            AppManager appManager = AppManager.getInstance();
            // Downloads is reloaded after leaving the album screen, so the list shown next no
            // longer has the album.
            appManager.refreshDownloads(mcontext);

            delete_popup.dismiss();
        });

        Button cancelDelete = delete_popup.findViewById(R.id.cancel_option_btn);
        cancelDelete.setOnClickListener(v -> delete_popup.dismiss());
        delete_popup.show();
    }

    /**
     * Confirms deleting a playlist. Online playlists go through eliminarPlaylist; local ones go
     * through eliminarPlaylistLocal followed by a reload of the local list. The general playlist
     * list is reloaded either way.
     */
    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    private static void ShowDeletePlaylistWarningPopup (Context mcontext, AppManager appManager, Playlist playlist, Boolean isOnline, int position, boolean isFromInside, boolean backCounting) {
        Dialog delete_popup = new Dialog(mcontext,R.style.Theme_Dialog);
        delete_popup.setContentView(R.layout.local_item_delete_popup);
        Utility.disableStatusBarForDialog(delete_popup);
        Utility.changeAndroidNavigationBarColor(mcontext, delete_popup);

        TextView currentItemName = delete_popup.findViewById(R.id.delete_popup_item_name);
        currentItemName.setText(playlist.getName());

        ConstraintLayout popupListSongOptionsCloseBg = delete_popup.findViewById(R.id.delete_local_item_option_popup_bg);
        popupListSongOptionsCloseBg.setOnClickListener(v -> delete_popup.dismiss());

        TextView deleteMsg = delete_popup.findViewById(R.id.delete_item_text);
        deleteMsg.setText(R.string.local_playlist_delete_message);

        Button continueDelete = delete_popup.findViewById(R.id.continue_option_btn);
        continueDelete.setOnClickListener(v -> {

            //Deleting current Playlist from DB
            if (isOnline){
                DBManager.eliminarPlaylist(playlist.getId());
            }else {
                // Local playlists are also reloaded in the local list.
                DBManager.eliminarPlaylistLocal(playlist.getId());
                appManager.refreshPlaylistsLocal();
            }

            //Reloading the playlists list: position counts rows of the list the popup came from,
            //which need not be this one
            appManager.refreshPlaylists();

            try {
                // The toast is wrapped so that a BadTokenException is printed instead of stopping
                // the steps below.
                Toast.makeText(mcontext, "Playlist " + playlist.getName() + " has been deleted" ,Toast.LENGTH_SHORT).show();
            }catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }

            // backCounting requires mcontext to be a MainActivity, since the cast is unchecked. It
            // navigates back and then resets the search button image.
            if (backCounting) {
                //Go back to search
                MainActivity mainActivity = (MainActivity) mcontext;
                mainActivity.onBackPressed();
                mainActivity.getSearchBtnImg().setImageDrawable(ContextCompat.getDrawable(mcontext, R.drawable.search));
            }

            delete_popup.dismiss();
        });

        Button cancelDelete = delete_popup.findViewById(R.id.cancel_option_btn);
        cancelDelete.setOnClickListener(v -> delete_popup.dismiss());
        delete_popup.show();
    }

    /**
     * Confirms switching the app language, reusing the delete dialog layout with its texts
     * replaced. Only "en" and "es" have labels; any other code shows the selected-language string
     * with nothing after it. views must hold at least two entries, because both index 0 and index
     * 1 are toggled on continue.
     */
    @SuppressLint("NonConstantResourceId")
    public static void ShowChangeLanguageWarningPopup (Activity mcontext, String localeCode, ArrayList<View> views) {
        Dialog change_language_popup = new Dialog(mcontext,R.style.Theme_Dialog);
        change_language_popup.setContentView(R.layout.local_item_delete_popup);
        Utility.disableStatusBarForDialog(change_language_popup);
        Utility.changeAndroidNavigationBarColor(mcontext, change_language_popup);

        String language = "";
        String title = "";

        // For example, "es" gives the selected-language string, a space, then the Spanish label.
        if (localeCode.equals("en")) language = mcontext.getString(R.string.lan_english);
        else if (localeCode.equals("es")) language = mcontext.getString(R.string.lan_spanish);
        title = mcontext.getString(R.string.selected_language) + " " + language;

        TextView currentItemName = change_language_popup.findViewById(R.id.delete_popup_item_name);
        currentItemName.setText(title);

        ConstraintLayout popupListSongOptionsCloseBg = change_language_popup.findViewById(R.id.delete_local_item_option_popup_bg);
        popupListSongOptionsCloseBg.setOnClickListener(v -> change_language_popup.dismiss());

        TextView deleteMsg = change_language_popup.findViewById(R.id.delete_item_text);
        deleteMsg.setText(mcontext.getString(R.string.change_language_txt));

        Button continueDelete = change_language_popup.findViewById(R.id.continue_option_btn);
        continueDelete.setOnClickListener(v -> {

            // Index 1 becomes visible for English and index 0 for Spanish. Any code other than
            // "en" takes the else branch and applies Spanish, so "fr" would show view 0 and set
            // the locale to "es". The locale is set before restartApp runs.
            if (localeCode.equals("en")) {
                views.get(1).setVisibility(View.VISIBLE);
                views.get(0).setVisibility(View.INVISIBLE);
                LocaleHelper.setLocale(mcontext, "en");
                Utility.restartApp(mcontext);
            } else {
                views.get(0).setVisibility(View.VISIBLE);
                views.get(1).setVisibility(View.INVISIBLE);
                LocaleHelper.setLocale(mcontext, "es");
                Utility.restartApp(mcontext);
            }

            change_language_popup.dismiss();
        });

        Button cancelDelete = change_language_popup.findViewById(R.id.cancel_option_btn);
        cancelDelete.setOnClickListener(v -> change_language_popup.dismiss());
        change_language_popup.show();
    }

    /**
     * Confirms a dark-mode toggle after the user flips a switch. Title and message follow the
     * current mode. Continue saves the opposite of the current mode under "night mode status" in
     * the default shared preferences and restarts. Background and cancel set the switch back to
     * the current mode, undoing the flip. Example: in light mode, turning the switch on shows the
     * enter-dark-mode texts, and cancel calls setChecked(false).
     */
    @SuppressLint({"NonConstantResourceId", "CutPasteId", "SetTextI18n"})
    public static void ShowChangeToDarkModeWarningPopup (Activity activity, CompoundButton compoundButton) {

        Dialog change_mode_popup = new Dialog(activity, R.style.Theme_Dialog);
        change_mode_popup.setContentView(R.layout.local_item_delete_popup);
        Utility.disableStatusBarForDialog(change_mode_popup);
        Utility.changeAndroidNavigationBarColor(activity, change_mode_popup);

        String title;

        TextView currentItemName = change_mode_popup.findViewById(R.id.delete_popup_item_name);
        ConstraintLayout popupListSongOptionsCloseBg = change_mode_popup.findViewById(R.id.delete_local_item_option_popup_bg);
        // Closing through the background counts as cancel, so the switch goes back to the mode the
        // app is actually in.
        popupListSongOptionsCloseBg.setOnClickListener(view -> {
            compoundButton.setChecked(Utility.isAppInNightMode(activity));
            change_mode_popup.dismiss();
        });

        TextView deleteMsg = change_mode_popup.findViewById(R.id.delete_item_text);

        // Texts are chosen from the mode the app is in now, so the dialog describes the opposite
        // mode as the target.
        if (!Utility.isAppInNightMode(activity)){
            title = activity.getString(R.string.enter_dark_mode);
            currentItemName.setText(title);
            deleteMsg.setText(activity.getString(R.string.enter_dark_mode_text));
        }
        else {
            title = activity.getString(R.string.exit_dark_mode);
            currentItemName.setText(title);
            deleteMsg.setText(activity.getString(R.string.exit_dark_mode_txt));
        }

        Button continueDelete = change_mode_popup.findViewById(R.id.continue_option_btn);
        continueDelete.setOnClickListener(v -> {

            SharedPreferences.Editor mEdit;
            SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

            mEdit = mSharedPreferences.edit();
            // apply() writes to disk in the background, but the new value is already in the
            // in-memory preferences when restartApp runs next.
            mEdit.putBoolean("night mode status", !Utility.isAppInNightMode(activity));
            mEdit.apply();
            Utility.restartApp(activity);

            change_mode_popup.dismiss();
        });

        Button cancelDelete = change_mode_popup.findViewById(R.id.cancel_option_btn);
        cancelDelete.setOnClickListener(v -> {
            compoundButton.setChecked(Utility.isAppInNightMode(activity));
            change_mode_popup.dismiss();
        });
        change_mode_popup.show();
    }




    //Share popup for WhatsApp
    @SuppressLint({"NonConstantResourceId", "CutPasteId", "SetTextI18n"})
    static void ShowSharePopup (Context mcontext) {
        // Shows the share prompt. The message comes from MainHelper's itemShareApp, or an empty
        // string when getMsg() is null. Share sends getMsg_ws() as plain text to the single
        // package set on the intent, toasts if that app is missing, records "already shared
        // status" as true and closes. isSharedPopupActive stays true until one of the three close
        // handlers clears it.
        isSharedPopupActive = true;

        Dialog share_popup = new Dialog(mcontext, R.style.Theme_Dialog);
        share_popup.setContentView(R.layout.local_item_share_popup);
        Utility.disableStatusBarForDialog(share_popup);
        Utility.changeAndroidNavigationBarColor(mcontext, share_popup);

        TextView currentItemName = share_popup.findViewById(R.id.delete_popup_item_name);
        // The item-name line of the reused layout is blanked, because this dialog has no item to
        // name.
        currentItemName.setText("");

        ConstraintLayout popupListSongOptionsCloseBg = share_popup.findViewById(R.id.delete_local_item_option_popup_bg);
        popupListSongOptionsCloseBg.setOnClickListener(view -> {
            isSharedPopupActive = false;
            share_popup.dismiss();
        });

        TextView shareMsg = share_popup.findViewById(R.id.delete_item_text);

        //Setting Popup's Message
        shareMsg.setText(MainHelper.getInstance().itemShareApp.getMsg() != null ? MainHelper.getInstance().itemShareApp.getMsg() : "");

        Button shareBtn = share_popup.findViewById(R.id.continue_option_btn);
        shareBtn.setText(R.string.share);
        shareBtn.setOnClickListener(v -> {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // setPackage limits the send to one app. When that app is not installed, startActivity
            // throws ActivityNotFoundException instead of showing a chooser.
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, MainHelper.getInstance().itemShareApp.getMsg_ws());
            try {
                mcontext.startActivity(sendIntent);
            }
            catch (ActivityNotFoundException e) {
                Toast.makeText(mcontext, "Whatsapp is not installed", Toast.LENGTH_SHORT).show();
            }

            // The preference is written after the try, so it becomes true whether the share
            // activity started or the not-installed toast was shown.
            SharedPreferences.Editor mEdit;
            SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mcontext);

            mEdit = mSharedPreferences.edit();
            mEdit.putBoolean("already shared status", true);
            mEdit.apply();

            // The flag is cleared on every path that closes through a control of this dialog.
            isSharedPopupActive = false;
            share_popup.dismiss();
        });

        Button cancelDelete = share_popup.findViewById(R.id.cancel_option_btn);
        cancelDelete.setOnClickListener(v -> {
            isSharedPopupActive = false;
            share_popup.dismiss();
        });
        share_popup.show();
    }


    //Add a song to one of the user's playlists, listing all of them in this view
    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    private static void ShowAddSongToPlaylistPopup (Context mcontext, AppManager appManager, Song song) {
        // Lets a song be added to the user's online playlists. A name field with an add button
        // creates a new playlist holding the song, and the list below shows existing ones. Enter
        // and the add button both go through addNewOneSongPlaylist.
        Dialog playlistPopup = new Dialog(mcontext,R.style.playlist_Dialog_First);
        playlistPopup.setContentView(R.layout.add_to_playlist_popup);
        Utility.disableStatusBarForDialog(playlistPopup);
        Utility.changeAndroidNavigationBarColor(mcontext, playlistPopup);

        EditText editText = playlistPopup.findViewById(R.id.playlist_popup_edittext);
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { }
        });

        editText.setOnKeyListener((view, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                //Action for ENTER button
                //Here we can set our playlist, create a string and send it to the DBManager
                //.. using DBManager.playlistAlreadyExist() to prevent the user use the same playlist name twice
                addNewOneSongPlaylist(mcontext, editText, song, appManager, playlistPopup);
            }
            // Returning false passes every key, Enter included, on to the field's normal handling
            // after the check above.
            return false;
        });

        Button addNewPlaylist = playlistPopup.findViewById(R.id.add_playlist_btn);
        addNewPlaylist.setOnClickListener(v -> {
            addNewOneSongPlaylist(mcontext, editText, song, appManager, playlistPopup);
        });

        LinearLayout back_from_playlist_popup = playlistPopup.findViewById(R.id.back_from_playlist_popup);
        back_from_playlist_popup.setOnClickListener(view -> {
            //Hide Keyboard Method
            Utility.hideKeyboardFromFragment(mcontext, editText);

            // Finish popup
            playlistPopup.dismiss();
        });

        // The adapter gets DBManager.listaDePlaylist right after mostrarRecyclerView has run,
        // along with the true flag for online playlists and the dialog itself.
        RecyclerView recyclerView = playlistPopup.findViewById(R.id.playlist_popup_recycler);

        // inserting an instance of CustomAdapter to our Recycler View
        ListMiniPlaylistsAdapter adapter = new ListMiniPlaylistsAdapter(mcontext, true, playlistPopup);

        // getting all songs into our list
        DBManager.mostrarRecyclerView();
        adapter.addSongList(DBManager.listaDePlaylist);

        recyclerView.setAdapter(adapter);
        // if the size of Recycler items are fixed
        recyclerView.setHasFixedSize(true);
        // first param is number of columns and second param is orientation i.e Vertical or Horizontal
        recyclerView.setLayoutManager(new GridLayoutManager(mcontext, 1));
        playlistPopup.show();
    }

    /**
     * Same add-to-playlist dialog, for a selection of songs from an action mode. isOnlineItems
     * picks both the existing playlists shown and the kind of new playlist addNewSelectionPlaylist
     * creates. The action mode is handed to the adapter as well.
     */
    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    public static void ShowAddSongListToPlaylistPopup (Context mcontext, AppManager appManager, ArrayList<Song> queueSelectedItems, boolean isOnlineItems, ActionMode mode) {

        Dialog playlistPopup = new Dialog(mcontext, R.style.playlist_Dialog_First);
        playlistPopup.setContentView(R.layout.add_to_playlist_popup);
        Utility.disableStatusBarForDialog(playlistPopup);
        Utility.changeAndroidNavigationBarColor(mcontext, playlistPopup);

        EditText editText = playlistPopup.findViewById(R.id.playlist_popup_edittext);
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { }
        });

        editText.setOnKeyListener((view, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                //Action for ENTER button
                //Here we can set our playlist, create a string and send it to the DBManager
                //.. using DBManager.playlistAlreadyExist() to prevent the user use the same playlist name twice
                addNewSelectionPlaylist(mcontext, isOnlineItems, editText, queueSelectedItems, playlistPopup, appManager, mode);
            }
            return false;
        });

        Button addNewPlaylist = playlistPopup.findViewById(R.id.add_playlist_btn);
        addNewPlaylist.setOnClickListener(v -> {
            addNewSelectionPlaylist(mcontext, isOnlineItems, editText, queueSelectedItems, playlistPopup, appManager, mode);
        });

        LinearLayout back_from_playlist_popup = playlistPopup.findViewById(R.id.back_from_playlist_popup);
        back_from_playlist_popup.setOnClickListener(view -> {
            // Leaving through back clears listToAPlaylist, just as a completed
            // addNewSelectionPlaylist does.
            MainHelper.getInstance().listToAPlaylist = false;
            //Hide Keyboard Method
            Utility.hideKeyboardFromFragment(mcontext, editText);

            // Finish popup
            playlistPopup.dismiss();
        });

        RecyclerView recyclerView = playlistPopup.findViewById(R.id.playlist_popup_recycler);

        // inserting an instance of CustomAdapter to our Recycler View
        ListMiniPlaylistsAdapter adapter = new ListMiniPlaylistsAdapter(mcontext, isOnlineItems, mode,  playlistPopup);

        // getting all songs into our list
        if (isOnlineItems) {
            // Online items list playlists from mostrarRecyclerView and local items from
            // mostrarRecyclerViewLocal; each load runs before its static list is read.
            DBManager.mostrarRecyclerView();
            adapter.addSongList(DBManager.listaDePlaylist);

        }else {
            DBManager.mostrarRecyclerViewLocal();
            adapter.addSongList(DBManager.listaDePlaylistLocal);
        }

        recyclerView.setAdapter(adapter);
        // if the size of Recycler items are fixed
        recyclerView.setHasFixedSize(true);
        // first param is number of columns and second param is orientation i.e Vertical or Horizontal
        recyclerView.setLayoutManager(new GridLayoutManager(mcontext, 1));
        playlistPopup.show();
    }




    //Music Picker Methods
    @SuppressLint("NonConstantResourceId")
    private static void addNewOneSongPlaylist (Context mcontext, EditText editText, Song song, AppManager appManager, Dialog newPlaylistPopup) {
        // Creates an online playlist holding one song, named as typed. A taken name toasts and
        // returns with the dialog still open. Otherwise the song's id is registered, the dialog
        // closes and AppManager reloads the playlists.
        String playlistName = editText.getText().toString();

        if (DBManager.playlistAlreadyExist(playlistName, true)) {
            Toast.makeText(mcontext, mcontext.getString(R.string.playlist_exist), Toast.LENGTH_SHORT).show();
            // Returning early keeps the dialog open for a different name, and no refresh runs.
            return;
        }else {
            //Here we need to add to the database the new playlist with the desired song indicated in the parameter
            DBManager.registrarPlaylist(playlistName,song.getId());
        }

        //here we need to call a snack bar or toast to say that it has been added this new playlist
        Toast.makeText(mcontext, "Playlist " + playlistName + " anadido" , Toast.LENGTH_SHORT).show();

        //Finish new playlist popup
        newPlaylistPopup.dismiss();

        //Fetch all user playlists from DB
        appManager.refreshPlaylists();
    }

    /**
     * Creates an empty playlist of the chosen kind, then moves the user on to fill it. Here
     * isWithConnection carries the radio choice, not the connection state. A null text becomes the
     * empty string, and a name of only spaces counts as empty: "   " trims to length 0 and shows
     * the can't-be-empty toast.
     */
    @SuppressLint("NonConstantResourceId")
    private static void addNewEmptyPlaylist (Context mcontext, EditText editText, boolean isWithConnection,
                                             AppManager appManager, Dialog newPlaylistPopup) {
        String playlistName ="";
        if (editText.getText() != null)
            playlistName = editText.getText().toString();

        if (playlistName.trim().length() > 0) {

            // The existence check is made for the chosen kind, and a taken name returns with the
            // form still open.
            if (DBManager.playlistAlreadyExist(playlistName, isWithConnection)) {
                Toast.makeText(mcontext, mcontext.getString(R.string.playlist_exist), Toast.LENGTH_SHORT).show();
                return;
            }else {

                //Here we need to add to the database the new empty playlist
                DBManager.registrarPlaylist(playlistName,isWithConnection);
                //here we need to call a snack bar or toast to say that it has been added this new playlist
                Utility.hideKeyboardFromFragment(mcontext, editText);
                Toast.makeText(mcontext, "Playlist " + editText.getText().toString() + " " + mcontext.getString(R.string.added), Toast.LENGTH_SHORT).show();

                newPlaylistPopup.dismiss();

                //fetch all user playlists from DB
                if (isWithConnection) {
                    appManager.refreshPlaylists();
                }else appManager.refreshPlaylistsLocal();

                // For an online playlist, MainActivity switches to search and turns the drawer
                // icon into an arrow. For a local one, the playlist's id is looked up by name and
                // kept in PLAYLIST.emptyPlaylistID, selection mode for that empty playlist is
                // enabled, and MainActivity moves to the downloads tab inside the device fragment.
                if (isWithConnection) {
                    //Changing MenuButtonToSearch
                    if (mcontext instanceof MainActivity){
                        MainActivity mainActivity = (MainActivity)mcontext;
                        mainActivity.goingToSearch();
                        mainActivity.changeDrawerHamburguerToArrow();
                    }
                }
                else {
                    // The local follow-up needs a MainActivity context; in any other context only
                    // the final toast shows.
                    if (mcontext instanceof MainActivity){

                        //Getting emptyPlaylist ID
                        Playlist playlist = DBManager.getPlaylistByName(playlistName);
                        // The id is found by name after registration, because the registration
                        // call above returns nothing.
                        PLAYLIST.emptyPlaylistID = playlist.getId();

                        //Enabling the song selection for the empty playlist
                        MainHelper.getInstance().isActionmodeFromEmptyPlaylist = true;

                        //Going to the downloads fragment inside devices
                        MainActivity mainActivity = (MainActivity)mcontext;
                        // getInDeviceFragment() is cast to InDeviceFragment, so the fragment must
                        // be of that type when this runs.
                        mainActivity.goingToInDevice();
                        ((InDeviceFragment)mainActivity.getInDeviceFragment()).goingToDownloadsFragment();
                    }
                }

                // This prompt appears for both kinds, including when the context is not a
                // MainActivity and no navigation happened.
                Toast.makeText(mcontext, "Choose you playlist desired songs" , Toast.LENGTH_SHORT).show();
            }

        } else {
            // An empty name leaves the form open for another try.
            Toast.makeText(mcontext, mcontext.getString(R.string.playlist_name_cant_be_empty), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Creates a playlist from songs selected in an action mode. Online playlists store the songs'
     * ids and local ones their links, as one comma-separated string. Afterwards it toasts, closes
     * the dialog, reloads the matching playlist list, clears MainHelper.listToAPlaylist and ends
     * the action mode.
     */
    @SuppressLint("NonConstantResourceId")
    private static void addNewSelectionPlaylist (Context mcontext, boolean isWithConnection, EditText editText,
                                                 ArrayList<Song> selectedItems,
                                                 Dialog newPlaylistPopup, AppManager appManager, ActionMode mode) {
        String playlistName = editText.getText().toString();

        // The existence check uses the kind being created. A taken name returns before anything is
        // built or the action mode is touched.
        if (DBManager.playlistAlreadyExist(playlistName, isWithConnection)) {
            Toast.makeText(mcontext, mcontext.getString(R.string.playlist_exist), Toast.LENGTH_SHORT).show();
            return;
        }

        //Here we need to add to the database the new playlist with the selected songs
        //.. online playlists store the ID of each song, local ones store the link
        StringBuilder songIds = new StringBuilder();
        StringBuilder songLinks = new StringBuilder();

        for (int i = 0; i < selectedItems.size(); i++) {
            // The separator goes after every item except the last. For example, online ids 7, 9
            // and 12 give "7,9,12"; local links are built the same way.
            if (i != selectedItems.size() - 1) {
                if (isWithConnection) {
                    Song song = selectedItems.get(i);
                    songIds.append(song.getId() + ",");

                }else {
                    Song song = selectedItems.get(i);
                    songLinks.append(song.getLink() + ",");
                }
            }
            else {
                if (isWithConnection) {
                    Song song = selectedItems.get(i);
                    songIds.append(song.getId());

                }else {
                    Song song = selectedItems.get(i);
                    songLinks.append(song.getLink());
                }
            }
        }

        // An empty selection leaves both builders empty, so nothing is registered, but the toast,
        // dismissal and reload below still run.
        if (isWithConnection) {
            if (songIds.length() > 0)
                DBManager.registrarPlaylist(playlistName,songIds.toString());

        }else {
            if (songLinks.length() > 0)
                DBManager.registrarPlaylistLocal(playlistName,songLinks.toString());
        }

        //here we need to call a snack bar or toast to say that it has been added this new playlist
        Toast.makeText(mcontext, "Playlist " + playlistName + " anadido" , Toast.LENGTH_SHORT).show();

        //finish new playlist popup
        newPlaylistPopup.dismiss();

        //fetch all user playlists from DB
        if (isWithConnection) {
            appManager.refreshPlaylists();
        }else appManager.refreshPlaylistsLocal();

        MainHelper.getInstance().listToAPlaylist = false;
        // new Handler() binds to the looper of the current thread, which is the UI thread here. It
        // ends the action mode 250 ms later instead of during this call.
        new Handler().postDelayed(mode::finish, 250);
    }

    //Obtener datos de canciones desde el API para online albums
    @SuppressLint("NonConstantResourceId")
    private static void obtenerDatosAlbumOnline (Context mcontext, int id) {
        // Here we make the services calls
        Mp3apiService service = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);
        // Declaring call for API Response
        Call<CancionesRespuesta> cancionesRespuestaCall = service.obtenercancionesdelAlbum(id);
        // Enqueue Response
        cancionesRespuestaCall.enqueue(new Callback<CancionesRespuesta>() {
            // Callback for the request built above, which asks the API for the songs of album id.
            // A successful response with at least one song stops the player service, makes the
            // first song current with the whole list as the queue, and opens PlayerActivity. An
            // unsuccessful response is only logged.
            @Override
            public void onResponse(@NonNull Call<CancionesRespuesta> call, Response<CancionesRespuesta>
                    response) {
                if (response.isSuccessful()) {
                    CancionesRespuesta cancionesRespuesta = response.body();
                    // An album with no songs has nothing to play, so the player is left as it is.
                    if (cancionesRespuesta != null && !cancionesRespuesta.getData().isEmpty()) {

                        if (mcontext instanceof CoreActivity){
                            ((CoreActivity)mcontext).stopExoPlayerService();
                        }
                        // Retrofit on Android delivers this callback on the main thread, so the
                        // activity starts on the UI thread.
                        Song song = cancionesRespuesta.getData().get(0);
                        TRACK.actualSong = song;
                        TRACK.actualSongPlaying = song;
                        // The cast requires getData() to return an ArrayList at runtime. Any other
                        // List type would throw ClassCastException here, after the service has
                        // been stopped.
                        TRACK.actualSongPlaylist = (ArrayList<Song>) cancionesRespuesta.getData();

                        //Opening Player Activity
                        Intent intent = new Intent(mcontext.getApplicationContext(), PlayerActivity.class);
                        intent.putExtra("actSongName", song.getName());
                        intent.putExtra("actSongArtist", song.getSingerName());
                        intent.putExtra("actSongImage", song.getBigImage());

                        mcontext.startActivity(intent);
                        ((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                } else {
                    Log.e("ListAlbumAdapter", "onResponse: " + response.errorBody());
                }
            }
            @Override
            public void onFailure(@NonNull Call<CancionesRespuesta> call, @NonNull Throwable t) {
                // Every failure is logged first; after that, only an IOException on the original
                // request is retried.
                Log.e("ListAlbumAdapter", " onFailure: " + t.getMessage());
                // A network failure of the first request is retried once by cloning, because a
                // Retrofit Call can run only once. The clone reuses this callback, and its own
                // failure is not retried.
                if (t instanceof IOException && call == cancionesRespuestaCall) {
                    // For example, if the first attempt times out with an IOException, a clone is
                    // enqueued with this same callback. If the clone also fails, call is the
                    // clone, the condition is false and the else branch logs.
                    Log.e("ListAlbumAdapter", " Network Failure... retrying");
                    cancionesRespuestaCall.clone().enqueue(this);
                } else {
                    Log.e("ListAlbumAdapter", " Conversion Problem ");
                }
            }
        });
    }

    //Obtener datos de canciones desde el API para online playlists
    @SuppressLint("NonConstantResourceId")
    private static void obtenerDatosPlaylistApi (Context mcontext, Playlist playlist) {
        // Fetches the songs of an API playlist, whose id must parse as an int, and plays them the
        // same way as obtenerDatosAlbumOnline: stop the service, make the first song current, use
        // the whole list as the queue, and open PlayerActivity. Failures are logged and not
        // retried.
        Log.e("downloadPlaylistFromApi", " Holaaaa123: ");
        // Here we make the services calls
        Mp3apiService service = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);
        // Declaring call for API Response
        Call<CancionesRespuesta> cancionesRespuestaCall = service.obtenerListaCancionesPlaylistFromApi(Integer.parseInt(playlist.getId()));
        // Enqueue Response
        cancionesRespuestaCall.enqueue(new Callback<CancionesRespuesta>() {
            @Override
            public void onResponse(@NonNull Call<CancionesRespuesta> call, Response<CancionesRespuesta>
                    response) {
                if (response.isSuccessful()) {
                    CancionesRespuesta cancionesRespuesta = response.body();
                    // As with albums, a playlist with no songs leaves the player as it is.
                    if (cancionesRespuesta != null && !cancionesRespuesta.getData().isEmpty()) {

                        if (mcontext instanceof CoreActivity){
                            ((CoreActivity)mcontext).stopExoPlayerService();
                        }
                        Song song = cancionesRespuesta.getData().get(0);
                        TRACK.actualSong = song;
                        TRACK.actualSongPlaying = song;
                        // The same ArrayList cast rule applies here as for albums.
                        TRACK.actualSongPlaylist = (ArrayList<Song>) cancionesRespuesta.getData();

                        //Opening Player Activity
                        Intent intent = new Intent(mcontext.getApplicationContext(), PlayerActivity.class);
                        intent.putExtra("actSongName", song.getName());
                        intent.putExtra("actSongArtist", song.getSingerName());
                        intent.putExtra("actSongImage", song.getBigImage());

                        mcontext.startActivity(intent);
                        ((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                } else {
                    Log.e("downloadPlaylistFromApi", "onResponse: " + response.errorBody());
                }
            }
            @Override
            public void onFailure(@NonNull Call<CancionesRespuesta> call, @NonNull Throwable t) {
                Log.e("downloadPlaylistFromApi", " onFailure: " + t.getMessage());
                // Unlike the album request, a network failure here is only logged and the play
                // attempt ends.
                if (t instanceof IOException) {
                    Log.e("downloadPlaylistFromApi", " Network Failure:");
                } else {
                    Log.e("downloadPlaylistFromApi", " Conversion Problem ");
                }
            }
        });
    }
}
