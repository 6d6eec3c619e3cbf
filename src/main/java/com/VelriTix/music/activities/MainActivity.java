/*
 * Runs the app's main screen: a toolbar, a side drawer menu, a mini player, a download progress
 * bar and a set of screens (fragments) that are all added once and then shown or hidden in turn.
 * showSelectedFragment is the single switch between screens, and it keeps a one-step history in
 * activeFragment and lastActiveFrag; the toolbar button, the search button, the drawer entries and
 * the back key all branch on those two fields. Views the rest of the app needs, such as the mini
 * player controls and the download progress widgets, are stored in the MainHelper singleton in
 * onCreate and stored again on each resume. A server call in obtenerDatosPopupInicial sets the
 * startup popup, the update check, a lock panel, a banner and the ads settings.
 */
package com.VelriTix.music.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.R;
import com.VelriTix.music.adapters.DrawerMenuAdapter;
import com.VelriTix.music.fragment.AlbumsFragment;
import com.VelriTix.music.fragment.ArtistasFragment;
import com.VelriTix.music.fragment.ConfigFragment;
import com.VelriTix.music.fragment.HomeFragment;
import com.VelriTix.music.fragment.InDeviceFragment;
import com.VelriTix.music.fragment.InfoFragment;
import com.VelriTix.music.fragment.MP3sFragment;
import com.VelriTix.music.fragment.PlaylistFromApiInsideFragment;
import com.VelriTix.music.fragment.PlaylistInsideFragment;
import com.VelriTix.music.fragment.PlaylistLocalInsideFragment;
import com.VelriTix.music.fragment.PlaylistsHolderFragment;
import com.VelriTix.music.fragment.SearchFragment;
import com.VelriTix.music.fragment.TopFragment;
import com.VelriTix.music.managers.AdsManager;
import com.VelriTix.music.managers.AppManager;
import com.VelriTix.music.managers.DBManager;
import com.VelriTix.music.managers.DownloadManager;
import com.VelriTix.music.managers.PopupManager;
import com.VelriTix.music.models.DrawerMenuItem;
import com.VelriTix.music.models.ItemAds;
import com.VelriTix.music.models.ItemBanner;
import com.VelriTix.music.models.ItemVersion;
import com.VelriTix.music.modelsApiAnswers.AdsRespuesta;
import com.VelriTix.music.mp3tecaapi.Mp3apiService;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.NAVIGATIONHANDLER;
import com.VelriTix.music.singletons.PLAYLIST;
import com.VelriTix.music.singletons.TRACK;
import com.VelriTix.music.songCustom.SongListenerImageView;
import com.VelriTix.music.songCustom.SongListenerTextView;
import com.VelriTix.music.utilities.Constants;
import com.VelriTix.music.utilities.DownloadsHelper;
import com.VelriTix.music.utilities.LocaleHelper;
import com.VelriTix.music.utilities.MP3tecaRetrofit;
import com.VelriTix.music.utilities.NetworkUtils;
import com.VelriTix.music.utilities.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.google.android.exoplayer2.ui.PlayerControlView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends CoreActivity, which supplies setMiniPlayer, setDownloadBar and stopExoPlayerService. It
 * also takes the runtime permission result for downloads.
 */
public class MainActivity extends CoreActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "MainActivity";
    /**
     * Tracks whether the toolbar's drawer icon shows its arrow state.
     * changeDrawerHamburguerToArrow flips it on every call, so the icon is right only while
     * entering and leaving a screen call that method in pairs.
     */
    private boolean isChecked;

    /**
     * Used by other classes that need the same instance this activity shows and hides.
     */
    public Fragment getPlaylistInsideFragment() {
        return playlistInsideFragment;
    }

    /* __________ Fragments ________ */

    private final Fragment
            homeFragment = new HomeFragment();
    /**
     * Each fragment below is created once with the activity. Screen changes compare these
     * references with activeFragment by identity, so a screen must be switched through these
     * fields and not through a new instance.
     */
    private Fragment
            artistasFragment = new ArtistasFragment(),
            albumFragment = new AlbumsFragment(),
            mp3Fragment = new MP3sFragment();
    private final Fragment
            playlistsHolderFragment = new PlaylistsHolderFragment(),
            configFragment = new ConfigFragment(),
            infoFragment = new InfoFragment(),
            buscarFragment = new SearchFragment(),
            inDeviceFragment = new InDeviceFragment(),
            playlistInsideFragment = new PlaylistInsideFragment(),
            playlistLocalInsideFragment = new PlaylistLocalInsideFragment(),
            playlistFromApiInsideFragment = new PlaylistFromApiInsideFragment();
    /**
     * The fragment manager is read while fields are initialised. Every transaction in this class
     * goes through it.
     */
    private final FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * activeFragment is the screen shown now and lastActiveFrag the one before it. Only
     * showSelectedFragment updates them, so the back paths can return exactly one step.
     */
    private Fragment
            activeFragment = homeFragment,
            lastActiveFrag = activeFragment;

    public Fragment getPlaylistLocalInsideFragment() {
        return playlistLocalInsideFragment;
    }

    public Fragment getPlaylistFromApiInsideFragment() {
        return playlistFromApiInsideFragment;
    }

    /* _________ End Fragments _________*/

    private ImageView
            mp3tecaBannerImage,
            hamburguerBtn,
            hamburguerBtnLowVer;
    private FrameLayout
            lockScreen,
            mp3tecaBanner,
            miniPlayer,
            appLogo;
    private TextView
            lockDescTxt,
            toolbarTitle,
            downloadCountTxt,
            downloadPercentTxt;
    private ConstraintLayout
            downloadBar;
    private ProgressBar
            downloadProgressBar;

    private DrawerLayout drawer;
    private ImageView searchBtnImg;
    /**
     * Set by the first back press on the home screen and cleared by a delayed task, so that
     * exiting needs two presses close together.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Link and flag taken from the server config. While lockValue is 1 the lock panel covers the
     * screen, and lockUrl is what its panel and install button open.
     */
    private String lockUrl;
    private int lockValue;

    /**
     * Holds the drawer entries. The list is cleared and refilled when an update is available, so
     * it always mirrors what the adapter was last given.
     */
    private final ArrayList<DrawerMenuItem> menuItems = new ArrayList<>();
    private DrawerMenuAdapter drawerMenuAdapter;
    private AppManager appManager;

    /**
     * Lets other classes see which screen was shown before the current one.
     */
    public Fragment getLastActiveFrag() {
        return lastActiveFrag;
    }

    /**
     * The logo in the toolbar. activateLogo and activateTitleText show either the logo or the
     * title text, never both.
     */
    public FrameLayout getAppLogoTopBar() {
        return appLogo;
    }

    /**
     * The toolbar title view that showSelectedFragment writes the screen name into.
     */
    public TextView getActualFragText() {
        return toolbarTitle;
    }

    /**
     * Builds the screen in order: views and their listeners, the drawer menu, the database, the
     * fragments, the toolbar and drawer buttons, and then the downloader. initializeFragments runs
     * after toolbarTitle is found because it writes the first title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Log.e("TextReader", Utility.readTextFile());

        appManager = AppManager.getInstance();
        // Cleared here and read again from the launch intent in onResume.
        isSearchFromArtistInside = false;
        final SongListenerTextView miniPlayerSongTitleTxtView = findViewById(R.id.songTitle);
        final SongListenerTextView miniPlayerSongArtistTxtView = findViewById(R.id.songArtistName);
        final SongListenerImageView miniPlayerSongImgView = findViewById(R.id.mini_player_song_img);
        miniPlayerSongTitleTxtView.setSelected(true);
        miniPlayer = findViewById(R.id.player_mini);
        // Registers the three mini player views as listeners on the current song model, so each is
        // updated when the song changes.
        TRACK.songPlayingValueModel.setListener(miniPlayerSongTitleTxtView);
        TRACK.songPlayingValueModel.setListener(miniPlayerSongArtistTxtView);
        TRACK.songPlayingValueModel.setListener(miniPlayerSongImgView);
        searchBtnImg = findViewById(R.id.search_btn_img);
        lockScreen = findViewById(R.id.lock_panel);
        // Tapping anywhere on the lock panel does the same as its install button: it opens lockUrl
        // in a viewer app, or shows a toast if no link came from the server.
        lockScreen.setOnClickListener(view -> {
            if(lockUrl != null && !lockUrl.isEmpty()) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lockUrl)));
            else Toast.makeText(MainActivity.this, "Install not available", Toast.LENGTH_SHORT).show();});
        lockDescTxt = findViewById(R.id.lock_desc);
        Button installBtn = findViewById(R.id.lock_install_btn);
        installBtn.setOnClickListener(view -> {
            if(lockUrl != null && !lockUrl.isEmpty()) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lockUrl)));
            else Toast.makeText(MainActivity.this, "Install not available", Toast.LENGTH_SHORT).show();
        });
        // Hands the mini player and, further down, the download bar to CoreActivity.
        setMiniPlayer(miniPlayer);
        MainHelper.getInstance().miniPlayerControls = findViewById(R.id.exo_player_view_mini);
        // A timeout of 0 keeps the mini player's controls showing rather than hiding them after a
        // delay.
        MainHelper.getInstance().miniPlayerControls.setShowTimeoutMs(0);
        downloadBar = findViewById(R.id.download_bar);
        // Tapping the download bar opens the screen with the progress of the downloads.
        downloadBar.setOnClickListener(view -> {
            Intent downIntent = new Intent(MainActivity.this, DownloadsProgressActivity.class);

            startActivity(downIntent);
        });
        // The download helper and MainHelper get direct references to the bar, its progress bar
        // and its text views so they can update them during downloads. onResume sets the
        // MainHelper references again.
        DownloadsHelper.getInstance().downloadBar = downloadBar;
        downloadPercentTxt = findViewById(R.id.item_downloading_percent_txt);
        downloadProgressBar = findViewById(R.id.item_downloading_progress);
        downloadCountTxt = findViewById(R.id.item_downloading_name);
        setDownloadBar(downloadBar);
        MainHelper.getInstance().downloadingBlockProgressBar = downloadProgressBar;
        MainHelper.getInstance().downloadPercentTxt = downloadPercentTxt;
        MainHelper.getInstance().downloadCountTxt = downloadCountTxt;
        mp3tecaBanner = findViewById(R.id.mp3teca_banner);
        mp3tecaBannerImage = findViewById(R.id.mp3teca_banner_image);

        RecyclerView drawerMenuRecycler;

        drawerMenuRecycler = findViewById(R.id.recycler_view_drawer_menu);
        // Clears recycled item views before the adapter is attached, so no old drawer rows are
        // reused.
        drawerMenuRecycler.getRecycledViewPool().clear();
        drawerMenuAdapter = new DrawerMenuAdapter(MainActivity.this);

        drawerMenuRecycler.setAdapter(drawerMenuAdapter);

        drawerMenuRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager recyclerViewLayoutManager;
        recyclerViewLayoutManager = new GridLayoutManager(MainActivity.this, 1);
        drawerMenuRecycler.setLayoutManager(recyclerViewLayoutManager);

        // Ten entries in menu order. The update branch in obtenerDatosPopupInicial rebuilds this
        // list with an extra update entry before the settings entry.
        menuItems.add(new DrawerMenuItem(getString(R.string.drawer_menu_home_btn),R.drawable.home));
        menuItems.add(new DrawerMenuItem(getString(R.string.drawer_menu_artists_btn), R.drawable.artists));
        menuItems.add(new DrawerMenuItem(getString(R.string.drawer_menu_albums_btn), R.drawable.album));
        menuItems.add(new DrawerMenuItem(getString(R.string.drawer_menu_mp3s_btn), R.drawable.music));
        menuItems.add(new DrawerMenuItem(getString(R.string.drawer_menu_downloads_btn), R.drawable.download));
        menuItems.add(new DrawerMenuItem(getString(R.string.drawer_menu_playlists_btn), R.drawable.playlist));
        menuItems.add(new DrawerMenuItem(getString(R.string.instagram), R.drawable.instagram));
        menuItems.add(new DrawerMenuItem(getString(R.string.facebook), R.drawable.facebook));
        menuItems.add(new DrawerMenuItem(getString(R.string.drawer_menu_config_btn), R.drawable.settings));
        menuItems.add(new DrawerMenuItem(getString(R.string.drawer_menu_exit_btn), R.drawable.exit));
        // A failure while filling the adapter is only logged, so the activity still starts, with
        // an empty drawer.
        try {
            drawerMenuAdapter.addItemList(menuItems);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opens the app database before the fragments are added and before the downloading queue
        // is read at the end of this method.
        DBManager.InicializarDB(MainActivity.this);
        appManager.setOpeningFromMiniPlayer(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // Adds all fragments and picks the first screen from the network state.
        initializeFragments();

        LinearLayout
                searchBtn = toolbar.findViewById(R.id.toolbar_search_btn),
                drawerBtn = toolbar.findViewById(R.id.drawer_hamburguer_btn);
        hamburguerBtn = toolbar.findViewById(R.id.hamburguer_btn);
        hamburguerBtnLowVer = toolbar.findViewById(R.id.hamburguer_btn_low_api);
        appLogo = toolbar.findViewById(R.id.topbar_home_btn);

        // The toolbar logo acts as a home button, but only from search, the three playlist detail
        // screens and the downloads screen. On other screens a tap does nothing.
        setSupportActionBar(toolbar);
        appLogo.setOnClickListener(view -> {
            if(activeFragment != homeFragment){
                // Leaving search also flips the drawer icon back and hides the keyboard the search
                // opened.
                if(activeFragment == buscarFragment){
                    goToHome();
                    changeDrawerHamburguerToArrow();
                    Utility.hideKeyboardFromActivity(MainActivity.this);
                } else if (activeFragment == playlistInsideFragment ||
                        activeFragment == playlistLocalInsideFragment ||
                        activeFragment == playlistFromApiInsideFragment ){
                    // The playlist detail screens use the search button as an options button, so
                    // its search icon is put back when going home.
                    goToHome();
                    changeDrawerHamburguerToArrow();
                    searchBtnImg.setImageResource(R.drawable.search);
                } else if (activeFragment == inDeviceFragment){
                    // The downloads screen leaves the drawer icon as it is.
                    goToHome();
                }
            }
        });
        try{
            // The toolbar shows its own title view, so the action bar's built-in title is turned
            // off.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }catch(Error err){
            Log.e("Error: ", err.toString());
        }

        drawer = findViewById(R.id.drawer_layout);
        drawer.setBackgroundColor(Utility.colorFromAttr(MainActivity.this, R.attr.MP3drawerbgcolor));
        // Builds the toggle that the drawer is given as a listener below.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // The toggle's own icon is turned off. Opening, closing and the back arrow are all handled
        // by drawerBtn's listener, and the toggle remains only as a drawer listener.
        toggle.setDrawerIndicatorEnabled(false);

        // The drawer button acts as a back arrow on search and on the playlist detail screens, and
        // as the drawer toggle on every other screen.
        drawerBtn.setOnClickListener(view -> {
            if (activeFragment == buscarFragment) {
                // When search was opened from a playlist detail screen the icon keeps its arrow,
                // because that screen shows it too.
                if (lastActiveFrag != playlistInsideFragment && lastActiveFrag != playlistLocalInsideFragment && lastActiveFrag != playlistFromApiInsideFragment) {
                    changeDrawerHamburguerToArrow();
                }
                // Returning to the playlists screen from search switches straight to it with its
                // own title.
                if(lastActiveFrag == playlistsHolderFragment) {
                    showSelectedFragment(playlistsHolderFragment, getString(R.string.toolbar_playlist), Constants.FROM_LEFT_TO_RIGHT);
                    activateTitleText();
                    goOutOfSearch();
                } else {
                    // These screens show a title and not the logo. For example, search opened from
                    // Albums returns to Albums, with the title text shown and set to the albums
                    // string.
                    if(
                            lastActiveFrag == artistasFragment ||
                                    lastActiveFrag == albumFragment ||
                                    lastActiveFrag == mp3Fragment ||
                                    lastActiveFrag == configFragment
                    ){
                        activateTitleText();
                    }
                    // For screens not named below, such as home or downloads, the title stays
                    // empty. showSelectedFragment then leaves the toolbar text as it was.
                    String actTitle = "";
                    if (lastActiveFrag == artistasFragment) {
                        actTitle = getString(R.string.toolbar_artistas);
                    }
                    if (lastActiveFrag == albumFragment) {
                        actTitle = getString(R.string.toolbar_albums);
                    }
                    if (lastActiveFrag == mp3Fragment) {
                        actTitle = getString(R.string.toolbar_mp3s);
                    }
                    if (lastActiveFrag == configFragment) {
                        actTitle = getString(R.string.toolbar_config);
                    }
                    showSelectedFragment(lastActiveFrag, actTitle, Constants.FROM_LEFT_TO_RIGHT);
                    goOutOfSearch();
                }
            } else if (activeFragment == playlistInsideFragment) {
                // Leaving a server playlist's detail screen returns to the playlists list and
                // reloads the playlists.
                showSelectedFragment(playlistsHolderFragment, getString(R.string.toolbar_playlist), Constants.FROM_LEFT_TO_RIGHT);
                changeDrawerHamburguerToArrow();
                activateTitleText();
                appManager.refreshPlaylists();
                searchBtnImg.setImageDrawable(
                        ContextCompat.getDrawable(
                                MainActivity.this,
                                R.drawable.search
                        )
                );
            } else if (activeFragment == playlistLocalInsideFragment) {
                // A local playlist can be opened from the playlists list or from the downloads
                // screen. lastActiveFrag picks which one it returns to.
                if(lastActiveFrag == playlistsHolderFragment) {
                    showSelectedFragment(playlistsHolderFragment, getString(R.string.toolbar_playlist), Constants.FROM_LEFT_TO_RIGHT);
                    changeDrawerHamburguerToArrow();
                    activateTitleText();
                } else if (lastActiveFrag == inDeviceFragment) {
                    // From downloads, the MainHelper flag decides whether to go back to downloads
                    // or to the playlists list. For any other previous screen, nothing is switched
                    // here.
                    if(MainHelper.getInstance().isLocalPlaylistInsideFromDownloads) {
                        showSelectedFragment(inDeviceFragment, getString(R.string.toolbar_descargas), Constants.FROM_LEFT_TO_RIGHT);
                    } else {
                        showSelectedFragment(playlistsHolderFragment, getString(R.string.toolbar_playlist), Constants.FROM_LEFT_TO_RIGHT);
                        activateTitleText();
                    }
                    changeDrawerHamburguerToArrow();
                }
                // The local playlists are reloaded for either return path.
                appManager.refreshPlaylistsLocal();
                searchBtnImg.setImageDrawable(
                        ContextCompat.getDrawable(
                                MainActivity.this,
                                R.drawable.search
                        )
                );
            } else if (activeFragment == playlistFromApiInsideFragment) {
                // Leaving the playlist detail screen that is filled from the API also empties its
                // song list.
                showSelectedFragment(playlistsHolderFragment, getString(R.string.toolbar_playlist), Constants.FROM_LEFT_TO_RIGHT);
                changeDrawerHamburguerToArrow();
                activateTitleText();
                ((PlaylistFromApiInsideFragment) getPlaylistFromApiInsideFragment()).cleanSongList();
            } else {
                // On any other screen the button opens or closes the drawer and hides the keyboard
                // either way.
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                    Utility.hideKeyboardFromActivity(MainActivity.this);
                }
                else {
                    drawer.openDrawer(GravityCompat.START);
                    Utility.hideKeyboardFromActivity(MainActivity.this);
                }
                // On the artists and albums screens, while a player exists, the mini player is
                // shown again and the title takes focus.
                if((activeFragment == artistasFragment || activeFragment == albumFragment) && MainHelper.getInstance().exoPlayer != null) {
                    miniPlayer.setVisibility(View.VISIBLE);
                    toolbarTitle.setFocusable(true);
                    toolbarTitle.setFocusableInTouchMode(true);
                    toolbarTitle.requestFocus();
                }
            }
        });
        // The toggle is only a drawer listener. Its indicator was turned off above.
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The first visibility of the download bar and the mini player follows the shared state.
        // The mini player is shown only while a player exists.
        downloadBar.setVisibility(MainHelper.getInstance().isThereADownload ? View.VISIBLE : View.GONE);
        miniPlayer.setVisibility(MainHelper.getInstance().exoPlayer == null ? View.GONE : View.VISIBLE);
        // Opens the full player on top of this screen with an upward slide, passing
        // isAlreadyPlaying so it attaches to the current playback.
        miniPlayer.setOnClickListener( view -> {
            appManager.setOpeningFromMiniPlayer(Constants.IS_BACK_TO_PLAYER_FROM_MINI_PLAYER);
            // Carries over where the current song list came from, unless that source is an empty
            // string.
            if (!PopupManager.actualSongListIsFrom.equals("")) {
                appManager.setActualSongIsFrom(PopupManager.actualSongListIsFrom);
            }

            if (MainHelper.getInstance().exoPlayer != null) {

                // Saves the player's current window index so the full player shows the song that
                // is playing.
                MainHelper.songPlayingListNumber = MainHelper.getInstance().exoPlayer.getCurrentWindowIndex();

            }
            Intent playerIntent = new Intent( this, PlayerActivity.class);
            playerIntent.putExtra("isAlreadyPlaying",true);
            startActivity(playerIntent);
            overridePendingTransition(R.anim.slide_from_bottom, R.anim.be_static);
        });
        // One button with four roles: playlist options on the two playlist detail screens, leaving
        // for search on the API playlist screen, running the search while in search, and opening
        // search everywhere else.
        searchBtn.setOnClickListener(view -> {
             Log.e("MainActivity","Going to search!");
                if (activeFragment == playlistInsideFragment) {
                    // Tag "10" is the one given to the playlist detail fragment in
                    // initializeFragments. If it isn't found, nothing happens.
                    final PlaylistInsideFragment frag =
                            (PlaylistInsideFragment) getSupportFragmentManager().findFragmentByTag("10");
                    if (frag != null) {
                        PopupManager.ShowPlaylistOptionsFromInsidePopup(
                                MainActivity.this,
                                PLAYLIST.selectedPlaylist,
                                PLAYLIST.selectedPlaylist.isWithConn(),
                                PLAYLIST.playlistAdapterPos,
                                frag.getPlaylistNameText(),
                                true
                        );
                    }
                } else if (activeFragment == playlistLocalInsideFragment) {
                    // Same as above for the local playlist screen, tag "11". The last argument is
                    // false here and true for the playlist screen above.
                    final PlaylistLocalInsideFragment frag =
                            (PlaylistLocalInsideFragment) getSupportFragmentManager().findFragmentByTag("11");
                    if (frag != null) {
                        PopupManager.ShowPlaylistOptionsFromInsidePopup(
                                MainActivity.this,
                                PLAYLIST.selectedPlaylist,
                                PLAYLIST.selectedPlaylist.isWithConn(),
                                PLAYLIST.playlistAdapterPos,
                                frag.getPlaylistNameText(),
                                false
                        );
                    }
                } else if (activeFragment == playlistFromApiInsideFragment) {
                    // Opens search from the API playlist screen and empties that screen's song
                    // list. The drawer icon is not flipped here, since it already shows the arrow.
                    goingToSearch();
                    ((PlaylistFromApiInsideFragment) getPlaylistFromApiInsideFragment()).cleanSongList();
                } else {
                    // While search is shown, the button runs the query and then drops focus from
                    // the input.
                    if (activeFragment == buscarFragment) {
                        SearchFragment frag =
                                (SearchFragment) getSupportFragmentManager().findFragmentByTag("9");
                        if (frag != null) {
                            frag.searchSong(MainActivity.this);
                            frag.searchInput.clearFocus();
                        }
                    } else {
                        // Entering search from a screen with the hamburger icon: the drawer icon
                        // turns into an arrow, the logo is shown, and the keyboard opens on the
                        // search input (tag "9").
                        showSelectedFragment(buscarFragment, getString(R.string.toolbar_buscar));
                        appManager.setActualSongIsFrom("fromSearch");
                        changeDrawerHamburguerToArrow();
                        activateLogo();
                        Utility.showKeyboard(MainActivity.this);
                        SearchFragment frag =
                                (SearchFragment) getSupportFragmentManager().findFragmentByTag("9");
                        if (frag != null){
                            frag.searchInput.setFocusable(true);
                            frag.searchInput.requestFocus();
                        }
                    }
                }

        });
        // The downloader keeps its state in a database and waits up to 30000 ms, that is 30 s, to
        // connect and to read.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .setReadTimeout(30000)
                .setConnectTimeout(30000)
                .build();
        // If the downloader's database is locked, initialisation is skipped with only a logged
        // trace. The activity continues.
        try{
            PRDownloader.initialize(getApplicationContext(), config);
        } catch (SQLiteDatabaseLockedException err) {
            err.printStackTrace();
        }
        DBManager.getAllDownloadingQueueItem();
    }

    /**
     * Shared by the search exits: it hides the keyboard, drops focus from the search input and
     * brings the mini player back while a player exists.
     */
    private void goOutOfSearch() {
        Utility.hideKeyboardFromActivity(MainActivity.this);
        final SearchFragment frag =
                (SearchFragment) getSupportFragmentManager().findFragmentByTag("9");
        if (frag != null) {
            frag.searchInput.clearFocus();
        }

        if(MainHelper.getInstance().exoPlayer != null) miniPlayer.setVisibility(View.VISIBLE);
    }

    /**
     * True when the activity was started with the isSearchFromAnotherAct extra, which opens search
     * on resume.
     */
    private boolean isSearchFromArtistInside;
    /**
     * Reloads the playlists, then handles up to three requests set elsewhere: a first completed
     * download, a search requested by another activity, and a return home. super.onResume is
     * called after these screen changes. After it, the shared download and player views are bound
     * again.
     */
    @Override
    protected void onResume() {
        appManager.refreshPlaylists();
        appManager.refreshPlaylistsLocal();
        // getIntent() keeps returning the intent that launched this activity, so the extra is
        // removed once acted on below and the search opens on the first resume only.
        isSearchFromArtistInside = getIntent().getBooleanExtra("isSearchFromAnotherAct",false);
        // Sets the current song to the value it already has, so the mini player views registered
        // in onCreate are handed it again.
        if(TRACK.songPlayingValueModel.getValue() != null) {
            TRACK.songPlayingValueModel.setValue(TRACK.songPlayingValueModel.getValue());
        }
        // After the first download, the app moves to the downloads screen, selects drawer item 5
        // and shows a one-time popup. Clearing the flag keeps the popup from showing on later
        // resumes.
        if (MainHelper.getInstance().isFirstSongDownloaded) {
            showSelectedFragment(inDeviceFragment, getString(R.string.toolbar_descargas));
            drawerMenuAdapter.setSelectedMenuItem(5);
            appManager.setActualSongIsFrom("fromDownloads");
            activateLogo();
            PopupManager.showFirstDownloadPopup(MainActivity.this);
            MainHelper.getInstance().isFirstSongDownloaded = false;
        }
        // Opens search just as the search button does.
        if(isSearchFromArtistInside){
            getIntent().removeExtra("isSearchFromAnotherAct");
            showSelectedFragment(buscarFragment, getString(R.string.toolbar_buscar));
            appManager.setActualSongIsFrom("fromSearch");
            activateLogo();
            changeDrawerHamburguerToArrow();
            Utility.showKeyboard(MainActivity.this);
            SearchFragment frag =
                    (SearchFragment) getSupportFragmentManager().findFragmentByTag("9");
            if (frag != null){
                frag.searchInput.setFocusable(true);
                frag.searchInput.requestFocus();
            }
        }

        // A request, made elsewhere, to come back to home. The flip of the drawer icon depends on
        // changeDrawerBtnToGoHome.
        if(NAVIGATIONHANDLER.isBackFromAppLogo) {
            showSelectedFragment(homeFragment, getString(R.string.toolbar_home));
            appManager.setActualSongIsFrom("fromHome");
            drawerMenuAdapter.setSelectedMenuItem(1);
            HomeFragment frag =
                    (HomeFragment) getSupportFragmentManager().findFragmentByTag("1");
            if (frag != null){
                frag.setInitialActiveTab();
            }
            activateLogo();
            if (NAVIGATIONHANDLER.changeDrawerBtnToGoHome) {
                changeDrawerHamburguerToArrow();
            }

            searchBtnImg.setImageResource(R.drawable.search);

            // Both flags are put back to their resting values so the request is carried out once.
            NAVIGATIONHANDLER.isBackFromAppLogo = false;
            NAVIGATIONHANDLER.changeDrawerBtnToGoHome = true;
        }

        super.onResume();
        // MainHelper's download widgets are set to this activity's views again on each resume.
        downloadBar.setVisibility(MainHelper.getInstance().isThereADownload ? View.VISIBLE : View.GONE);
        MainHelper.getInstance().downloadingBlockProgressBar = downloadProgressBar;
        MainHelper.getInstance().downloadPercentTxt = downloadPercentTxt;
        MainHelper.getInstance().downloadCountTxt = downloadCountTxt;
        // The mini player gets the player and is shown only while a player exists. An exception
        // while doing so is only logged.
        try {
            if(MainHelper.getInstance().exoPlayer != null) {
                if(MainHelper.getInstance().miniPlayerControls != null) MainHelper.getInstance().miniPlayerControls.setPlayer(MainHelper.getInstance().exoPlayer);
                miniPlayer.setVisibility(View.VISIBLE);
            }
            else
                miniPlayer.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes to home with a left-to-right slide, marks the source as fromNew, selects drawer item 1,
     * resets home's tab and shows the logo.
     */
    private void goToHome() {
        Log.e("logoHomeBtn","pressed!");
        showSelectedFragment(homeFragment, getString(R.string.toolbar_home), Constants.FROM_LEFT_TO_RIGHT);
        appManager.setActualSongIsFrom("fromNew");
        drawerMenuAdapter.setSelectedMenuItem(1);
        HomeFragment frag =
                (HomeFragment) getSupportFragmentManager().findFragmentByTag("1");
        if (frag != null) {
            frag.setInitialActiveTab();
        }
        activateLogo();
    }

    /**
     * Adds every screen to the same container under tags "1" to "12". The lookups by tag elsewhere
     * depend on these exact tags. Each add is its own commit.
     */
    private void initializeFragments(){
        // With a network connection home is shown first. Without one, downloads is shown first.
        // The other of the two is added hidden.
        if (NetworkUtils.isThereConnection(this)) {
            fragmentManager.beginTransaction().add(R.id.fragment_container, homeFragment, "1").commit();
            toolbarTitle.setText(getString(R.string.toolbar_home));

            fragmentManager.beginTransaction().add(R.id.fragment_container, inDeviceFragment, "5").hide(inDeviceFragment).commit();
            appManager.setActualSongIsFrom("fromNew");
        } else {
            // Called before any fragment is added, this sets activeFragment to downloads and
            // lastActiveFrag to home, so later switches hide downloads.
            showSelectedFragment(inDeviceFragment, getString(R.string.toolbar_descargas));
            appManager.setActualSongIsFrom("fromDownloads");
            fragmentManager.beginTransaction().add(R.id.fragment_container, inDeviceFragment,"5").commit();
            toolbarTitle.setText(getString(R.string.toolbar_descargas));
            fragmentManager.beginTransaction().add(R.id.fragment_container, homeFragment,"1").hide(homeFragment).commit();
        }
        // All other screens start hidden and are only shown or hidden afterwards, never replaced.
        fragmentManager.beginTransaction().add(R.id.fragment_container, artistasFragment,"2").hide(artistasFragment).commit();
        fragmentManager.beginTransaction().add(R.id.fragment_container, albumFragment,"3").hide(albumFragment).commit();
        fragmentManager.beginTransaction().add(R.id.fragment_container, mp3Fragment,"4").hide(mp3Fragment).commit();
        fragmentManager.beginTransaction().add(R.id.fragment_container, playlistsHolderFragment,"6").hide(playlistsHolderFragment).commit();
        fragmentManager.beginTransaction().add(R.id.fragment_container, configFragment,"7").hide(configFragment).commit();
        fragmentManager.beginTransaction().add(R.id.fragment_container, infoFragment,"8").hide(infoFragment).commit();
        fragmentManager.beginTransaction().add(R.id.fragment_container, buscarFragment,"9").hide(buscarFragment).commit();
        fragmentManager.beginTransaction().add(R.id.fragment_container, playlistInsideFragment,"10").hide(playlistInsideFragment).commit();
        fragmentManager.beginTransaction().add(R.id.fragment_container, playlistLocalInsideFragment,"11").hide(playlistLocalInsideFragment).commit();
        fragmentManager.beginTransaction().add(R.id.fragment_container, playlistFromApiInsideFragment,"12").hide(playlistFromApiInsideFragment).commit();
    }

    /**
     * Public way into search for other classes. Unlike the search button, it does not flip the
     * drawer icon.
     */
    public void goingToSearch() {
        showSelectedFragment(buscarFragment, getString(R.string.toolbar_buscar));
        appManager.setActualSongIsFrom("fromSearch");
        activateLogo();
        Utility.showKeyboard(MainActivity.this);
        SearchFragment frag =
                (SearchFragment) getSupportFragmentManager().findFragmentByTag("9");
        if (frag != null){
            frag.searchInput.setFocusable(true);
            frag.searchInput.requestFocus();
        }
    }

    public Fragment getHomeFragment() {
        return homeFragment;
    }

    public Fragment getInDeviceFragment() {
        return inDeviceFragment;
    }

    /**
     * Public ways into the downloads and playlists screens. Downloads shows the logo and playlists
     * shows the title text.
     */
    public void goingToInDevice() {
        showSelectedFragment(inDeviceFragment, getString(R.string.toolbar_descargas));
        appManager.setActualSongIsFrom("fromDownloads");
        activateLogo();
    }
    public void goingToInPlaylists() {
        showSelectedFragment(playlistsHolderFragment, getString(R.string.toolbar_playlist));
        appManager.setActualSongIsFrom("fromPlaylists");
        activateTitleText();
    }

    /**
     * Public switch that always slides in from the right. Asking for the screen already shown does
     * nothing, so the history and the title stay as they are.
     */
    public void showSelectedFragment(Fragment selectedFragment, String actFragName) {
            if (activeFragment != selectedFragment) {

                // Hides the current screen and shows the new one in one transaction, so the two
                // never show together.
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).hide(activeFragment).show(selectedFragment).commit();

                // The history is only one step deep: the old lastActiveFrag is dropped here.
                lastActiveFrag = activeFragment;
                activeFragment = selectedFragment;

                // Unlike the three-argument version, this version writes the title even when it is
                // empty.
                if(toolbarTitle != null) toolbarTitle.setText(actFragName);

            }
    }

    @Override
    public ConstraintLayout getDownloadBar() {
        return downloadBar;
    }

    @Override
    public FrameLayout getMiniPlayer() {
        return miniPlayer;
    }

    /**
     * whichSide chooses the slide: from the right for FROM_RIGHT_TO_LEFT, from the left for
     * FROM_LEFT_TO_RIGHT.
     */
    private void showSelectedFragment(Fragment selectedFragment, String actFragName, int whichSide) {
        if (activeFragment != selectedFragment) {
            if (whichSide == Constants.FROM_RIGHT_TO_LEFT) fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).hide(activeFragment).show(selectedFragment).commit();
            else if (whichSide == Constants.FROM_LEFT_TO_RIGHT) fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right).hide(activeFragment).show(selectedFragment).commit();
            // The history fields are updated whether or not a transaction was committed above.
            lastActiveFrag = activeFragment;
            activeFragment = selectedFragment;
            // An empty title keeps the current toolbar text. The drawer button's return from
            // search depends on this when going back to home or downloads.
            if (!actFragName.isEmpty() && toolbarTitle != null) {
                toolbarTitle.setText(actFragName);
            }

        }
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    public ImageView getSearchBtnImg() {
        return searchBtnImg;
    }

    /**
     * Fetches the startup configuration from the server without blocking. Retrofit runs the
     * callback on the main thread, which lets it change views directly.
     */
    public void obtenerDatosPopupInicial() {
        Mp3apiService requestService =
                MP3tecaRetrofit.getInstance().create(Mp3apiService.class);
        Call<AdsRespuesta> call = requestService.obternerListaAds();
        call.enqueue(new Callback<AdsRespuesta>() {
            @Override
            public void onResponse(@NonNull Call<AdsRespuesta> call, @NonNull Response<AdsRespuesta> response) {
                // A response that is not successful is only logged, so none of the settings below
                // change.
                if (response.isSuccessful()) {
                    final ItemBanner indexBanner;
                    final AdsRespuesta respuesta = response.body();
                    // Each step below reads from the body without null checks on its parts. An
                    // exception in one step stops the ones after it.
                    if (respuesta != null) {
                        final ItemAds itemPopup = respuesta.getAndroid();
                        // The startup popup shows only when the server sends a non-empty title.
                        if (!itemPopup.getTitle().equals("")) {
                            PopupManager.showInitialPopup(MainActivity.this, itemPopup.getTitle(), itemPopup.getImage(), itemPopup.getButton(), itemPopup.getUrl());
                        }
                        ItemVersion versionCode = respuesta.getConfig();

                        // The installed version code is compared with the server's. MainHelper
                        // keeps both, along with the version name.
                        try{
                            PackageInfo info;
                            info = getPackageManager().getPackageInfo(getPackageName(),0);

                            int androidVersCode = info.versionCode;
                            MainHelper.appVersionName = info.versionName;
                            MainHelper.appVersionCode = info.versionCode;
                            MainHelper.webVersionCode = versionCode.getVersioncode();

                            // Example: if the installed code is 41 and the server sends 42, the
                            // update popup is shown and the drawer is rebuilt with eleven entries.
                            // If the codes are equal, nothing changes.
                            if (androidVersCode < versionCode.getVersioncode()) {
                                Log.e("VersionMessage","This version does not match");
                                // The popup is skipped if the activity is already finishing.
                                if (!MainActivity.this.isFinishing()) PopupManager.showInitialVersionCodePopup(MainActivity.this);
                                // Both the list and the adapter are cleared first, so the entries
                                // are not added on top of the old ones.
                                menuItems.clear();
                                drawerMenuAdapter.clearList();
                                menuItems.add(new DrawerMenuItem(getString(R.string.drawer_menu_home_btn),R.drawable.home));
                                menuItems.add(new DrawerMenuItem(getString(R.string.drawer_menu_artists_btn), R.drawable.artists));
                                menuItems.add(new DrawerMenuItem(getString(R.string.drawer_menu_albums_btn), R.drawable.album));
                                menuItems.add(new DrawerMenuItem(getString(R.string.drawer_menu_mp3s_btn), R.drawable.music));
                                menuItems.add(new DrawerMenuItem(getString(R.string.drawer_menu_downloads_btn), R.drawable.download));
                                menuItems.add(new DrawerMenuItem(getString(R.string.drawer_menu_playlists_btn), R.drawable.playlist));
                                menuItems.add(new DrawerMenuItem(getString(R.string.instagram), R.drawable.instagram));
                                menuItems.add(new DrawerMenuItem(getString(R.string.facebook), R.drawable.facebook));
                                menuItems.add(new DrawerMenuItem(getString(R.string.update), R.drawable.update));
                                menuItems.add(new DrawerMenuItem(getString(R.string.drawer_menu_config_btn), R.drawable.settings));
                                menuItems.add(new DrawerMenuItem(getString(R.string.drawer_menu_exit_btn), R.drawable.exit));
                                try {
                                    drawerMenuAdapter.addItemList(menuItems);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // The lock fields are set even if the version check failed, because its
                        // exception is caught above.
                        lockValue = versionCode.getLock();
                        lockUrl = versionCode.getLock_url();
                        // The lock text is in English when the app language is "en" and in Spanish
                        // for any other language.
                        lockDescTxt.setText(LocaleHelper.getLanguage(MainActivity.this).equals("en") ? versionCode.getLock_desc_en() : versionCode.getLock_desc_es());
                        // Only a lock value of exactly 1 shows the panel. Any other value hides
                        // it.
                        lockScreen.setVisibility(lockValue == 1 ? View.VISIBLE : View.GONE);

                        // The banner image is loaded with Glide and cached on disk. A load error
                        // is only logged.
                        indexBanner = respuesta.getAd_index();


                        try{
                            Glide.with(MainActivity.this)
                                    .asDrawable()
                                    .load(indexBanner.getImage())
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(mp3tecaBannerImage);
                        } catch (Exception err) {
                            err.printStackTrace();
                        }

                        // Tapping the banner opens the URL the server gave for it.
                        mp3tecaBannerImage.setOnClickListener(v -> {
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(indexBanner.getUrl()));
                            startActivity(webIntent);
                        });
                        // The banner is hidden when the server sends an empty image path.
                        mp3tecaBanner.setVisibility(indexBanner.getImage().equals("") ? View.GONE : View.VISIBLE);
                        // The ads settings are stored in MainHelper before the two interstitial
                        // ads are set up, since that setup runs right after.
                        MainHelper.getInstance().facebookAdsController = respuesta.getFb();

                        MainHelper.getInstance().googleAdsController = respuesta.getAm();

                        MainHelper.getInstance().adsManager = respuesta.getAds();

                        AdsManager.getInstance().initializeInterestialAd(MainActivity.this);
                        AdsManager.getInstance().initializeInterestialAdDownloads(MainActivity.this);

                        MainHelper.getInstance().itemShareApp = respuesta.getShare();

                    }
                } else {
                    // The failure is only logged. The lock panel, the banner and the ads keep
                    // their current state.
                    Log.e("", "onResponse: " + response.errorBody());
                }
            }

            @Override
            public void onFailure(@NonNull Call<AdsRespuesta> call, @NonNull Throwable t) {
                // A network failure leaves all settings as they were.
                Log.e("", " onFailure: " + t.getMessage());
            }
        });

    }

    /**
     * Carries out the drawer choice whose index was given. After any index, including ones not
     * listed such as 10, the drawer closes.
     */
    public void setCurrentNavigationWindow(int windowIndex) {
        switch(windowIndex) {
            // Index 0 logs and then carries out index 1, since it has no break.
            case 0:
                Log.e("...","From navTop");
            case 1:
                showSelectedFragment(homeFragment, getString(R.string.toolbar_home));
                appManager.setActualSongIsFrom("fromHome");
                HomeFragment frag =
                        (HomeFragment) getSupportFragmentManager().findFragmentByTag("1");
                if (frag != null) {
                    frag.setInitialActiveTab();
                }
                activateLogo();
                break;
            case 2:
                // Only the artists screen gets the explicit slide from the right. The others use
                // the two-argument switch, which slides the same way.
                showSelectedFragment(artistasFragment, getString(R.string.toolbar_artistas), Constants.FROM_RIGHT_TO_LEFT);
                appManager.setActualSongIsFrom("fromArtist");
                activateTitleText();
                break;
            case 3:
                showSelectedFragment(albumFragment, getString(R.string.toolbar_albums));
                appManager.setActualSongIsFrom("fromAlbum");
                activateTitleText();
                break;
            case 4:
                showSelectedFragment(mp3Fragment, getString(R.string.toolbar_mp3s));
                appManager.setActualSongIsFrom("fromMP3");
                activateTitleText();
                break;
            // Downloads also reloads the local playlists and shows the logo.
            case 5:
                showSelectedFragment(inDeviceFragment, getString(R.string.toolbar_descargas));
                appManager.setActualSongIsFrom("fromDownloads");
                appManager.refreshPlaylistsLocal();
                activateLogo();
                break;
            case 6:
                showSelectedFragment(playlistsHolderFragment, getString(R.string.toolbar_playlist));
                appManager.setActualSongIsFrom("fromPlaylists");
                activateTitleText();
                break;
            // Indexes 7, 8 and 9 each open an external web page and leave the screen as it is.
            case 7:
                //instagram
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.instagram.com/example_music_app/")));
                break;
            case 8:
                //facebook
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://es-la.facebook.com/example_music_app/")));
                break;
            case 9:
                //oficial
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.VelriTix.music")));
                break;
            // Here settings is index 11 and exit is index 12. In setCurrentNavigationWindow2 they
            // are 10 and 11.
            case 11:
                showSelectedFragment(configFragment, getString(R.string.toolbar_config));
                activateTitleText();
                break;
            case 12:
                // From Lollipop on, the task is finished and removed. On Jelly Bean to KitKat the
                // player is stopped, its service is ended and the task's activities are finished.
                // Below Jelly Bean this case only closes the drawer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if(MainHelper.getInstance().exoPlayer != null) {
                        if(MainHelper.getInstance().exoPlayer.getPlayWhenReady()) MainHelper.getInstance().exoPlayer.stop();
                        stopExoPlayerService();
                    }
                    finishAffinity();
                }
                break;
        }

        // The drawer closes after every index, including the exit ones.
        drawer.closeDrawer(GravityCompat.START);
    }
    /**
     * Works like setCurrentNavigationWindow, but when config2VersionCode is not 0, the home
     * (through its top child), artists, albums and MP3 screens fetch their config data again. Its
     * indexes end at 11, and 9 only closes the drawer.
     */
    public void setCurrentNavigationWindow2(int windowIndex) {
        switch(windowIndex) {
            case 0:
                Log.e("...","From navTop");
            case 1:
                showSelectedFragment(homeFragment, getString(R.string.toolbar_home));
                appManager.setActualSongIsFrom("fromHome");
                HomeFragment frag =
                        (HomeFragment) getSupportFragmentManager().findFragmentByTag("1");
                if (frag != null) {
                    frag.setInitialActiveTab();
                }
                // Home reaches the fetch through its top child fragment. The cast depends on
                // getTopFrag returning a TopFragment.
                if(MainHelper.getInstance().config2VersionCode != 0) ((TopFragment)((HomeFragment)homeFragment).getTopFrag()).obtenerDatosConfig2();
                activateLogo();
                break;
            case 2:
                showSelectedFragment(artistasFragment, getString(R.string.toolbar_artistas));
                appManager.setActualSongIsFrom("fromArtist");
                if(MainHelper.getInstance().config2VersionCode != 0) ((ArtistasFragment) artistasFragment).obtenerDatosConfig2();
                activateTitleText();
                break;
            case 3:
                showSelectedFragment(albumFragment, getString(R.string.toolbar_albums));
                appManager.setActualSongIsFrom("fromAlbum");
                if(MainHelper.getInstance().config2VersionCode != 0) ((AlbumsFragment) albumFragment).obtenerDatosConfig2();
                activateTitleText();
                break;
            case 4:
                showSelectedFragment(mp3Fragment, getString(R.string.toolbar_mp3s));
                appManager.setActualSongIsFrom("fromMP3");
                if(MainHelper.getInstance().config2VersionCode != 0) ((MP3sFragment)mp3Fragment).obtenerDatosConfig2();
                activateTitleText();
                break;
            case 5:
                showSelectedFragment(inDeviceFragment, getString(R.string.toolbar_descargas));
                appManager.setActualSongIsFrom("fromDownloads");
                appManager.refreshPlaylistsLocal();
                activateLogo();
                break;
            case 6:
                showSelectedFragment(playlistsHolderFragment, getString(R.string.toolbar_playlist));
                // The playlists screen reloads both playlist sources. An exception there is logged
                // so the title and source steps below still run.
                try {
                    appManager.refreshPlaylists();
                    appManager.refreshPlaylistsLocal();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                appManager.setActualSongIsFrom("fromPlaylists");
                activateTitleText();
                break;
            case 7:
                //instagram
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.instagram.com/example_music_app/")));
                break;
            case 8:
                //facebook
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://es-la.facebook.com/example_music_app/")));
                break;
            // Settings and exit take indexes 10 and 11 here.
            case 10:
                showSelectedFragment(configFragment, getString(R.string.toolbar_config));
                activateTitleText();
                break;
            case 11:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if(MainHelper.getInstance().exoPlayer != null) {
                        if(MainHelper.getInstance().exoPlayer.getPlayWhenReady()) MainHelper.getInstance().exoPlayer.stop();
                        stopExoPlayerService();
                    }
                    finishAffinity();
                }
                break;
        }
        // As in setCurrentNavigationWindow, the drawer closes after every index.
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Screens that show the logo, such as home, downloads and search, hide the title text.
     */
    private void activateLogo() {
        getAppLogoTopBar().setVisibility(View.VISIBLE);
        getActualFragText().setVisibility(View.GONE);
    }

    /**
     * Screens with a name, such as artists, albums, MP3s, playlists and settings, show the title
     * text in place of the logo.
     */
    private void activateTitleText() {
        getAppLogoTopBar().setVisibility(View.GONE);
        getActualFragText().setVisibility(View.VISIBLE);
    }

    /**
     * Switches the drawer button icon between hamburger and arrow. It flips the state and does not
     * set it, so the caller must know the current state.
     */
    public void changeDrawerHamburguerToArrow() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isChecked = !isChecked;
            // The sign carries the state. Positive state_checked marks the image checked and the
            // negated value marks it not checked, for an image that draws from its state.
            final int[] STATE_CHECKED = {(isChecked ? 1 : -1) * android.R.attr.state_checked};
            hamburguerBtn.setImageState(STATE_CHECKED, true);
        } else {
            // Before Lollipop, the state is shown by switching the drawable directly between the
            // back icon and the hamburger icon.
            isChecked = !isChecked;
            if(isChecked) {
                hamburguerBtnLowVer.setImageDrawable(
                        ContextCompat.getDrawable(
                                MainActivity.this,
                                R.drawable.back
                        )
                );
            } else {
                hamburguerBtnLowVer.setImageDrawable(
                        ContextCompat.getDrawable(
                                MainActivity.this,
                                R.drawable.hamburguer_icon_black_24dp
                        )
                );
            }
        }
    }

    /**
     * Handles the answer to the storage permission asked before a download. Other request codes
     * are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == Constants.DOWNLOAD_REQUEST_CODE) {
                // An empty result, which happens when the request is cancelled, is handled as a
                // denial.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(MainActivity.this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                    // The flag picks what to resume: the single current song, or the
                    // multi-selection list. The list and the flag are reset after a multiple
                    // download.
                    if (!MainHelper.getInstance().isPermissionFromMultipleDownloads) {
                        DownloadManager.download(TRACK.actualSong, MainActivity.this);
                    } else {
                        DownloadManager.multipleDownload(MainActivity.this, TRACK.multiSelectionSongList);
                        MainHelper.getInstance().isPermissionFromMultipleDownloads = false;
                        TRACK.multiSelectionSongList.clear();
                    }
                } else {
                    // While the system still allows asking again, only a toast is shown. After a
                    // permanent denial the app settings screen opens. Both paths reset the
                    // multiple download state.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(MainActivity.this, getString(R.string.permission_needed), Toast.LENGTH_SHORT).show();
                        if (MainHelper.getInstance().isPermissionFromMultipleDownloads) {
                            MainHelper.getInstance().isPermissionFromMultipleDownloads = false;
                            TRACK.multiSelectionSongList.clear();
                        }
                    } else {
                        Utility.openAppSettingsScreen(MainActivity.this);
                        if (MainHelper.getInstance().isPermissionFromMultipleDownloads) {
                            MainHelper.getInstance().isPermissionFromMultipleDownloads = false;
                            TRACK.multiSelectionSongList.clear();
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }


    /**
     * Back closes the drawer first. Otherwise it goes one step back through the same screens as
     * the drawer button, then to home, and it only exits from home.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // The song source is cleared on every back press that reaches this branch, before the
            // screen changes.
            appManager.setActualSongIsFrom("");
            // Each detail screen returns to its list and flips the icon back, and return stops
            // further handling.
            if (activeFragment == playlistInsideFragment) {
                showSelectedFragment(playlistsHolderFragment, getString(R.string.toolbar_playlist), Constants.FROM_LEFT_TO_RIGHT);
                changeDrawerHamburguerToArrow();
                activateTitleText();
                appManager.refreshPlaylists();
                return;
            }
            // A local playlist returns to where it was opened from. If lastActiveFrag is neither
            // of the two, back does nothing here.
            if (activeFragment == playlistLocalInsideFragment) {
                if(lastActiveFrag == playlistsHolderFragment) {
                    showSelectedFragment(playlistsHolderFragment, getString(R.string.toolbar_playlist), Constants.FROM_LEFT_TO_RIGHT);
                    changeDrawerHamburguerToArrow();
                    activateTitleText();
                    appManager.refreshPlaylistsLocal();
                } else if(lastActiveFrag == inDeviceFragment) {
                    showSelectedFragment(inDeviceFragment, getString(R.string.toolbar_descargas), Constants.FROM_LEFT_TO_RIGHT);
                    changeDrawerHamburguerToArrow();
                    appManager.refreshPlaylistsLocal();
                }
                return;
            }
            // Unlike the drawer button, back does not empty this screen's song list.
            if (activeFragment == playlistFromApiInsideFragment) {
                showSelectedFragment(playlistsHolderFragment, getString(R.string.toolbar_playlist), Constants.FROM_LEFT_TO_RIGHT);
                changeDrawerHamburguerToArrow();
                activateTitleText();
                return;
            }
            // Returns to the screen that was shown before search. The icon stays as it is when
            // that screen was the API playlist, which also shows an arrow.
            if (activeFragment == buscarFragment){
                // The screens named below show a title and not the logo.
                if (lastActiveFrag != playlistFromApiInsideFragment) changeDrawerHamburguerToArrow();
                if(lastActiveFrag == artistasFragment ||
                        lastActiveFrag == albumFragment ||
                        lastActiveFrag == mp3Fragment ||
                        lastActiveFrag == configFragment ||
                        lastActiveFrag == playlistsHolderFragment ) {
                    activateTitleText();
                }
                // Title of the screen that is shown again
                String backTitle = getString(R.string.toolbar_playlist);
                if (lastActiveFrag == artistasFragment) backTitle = getString(R.string.toolbar_artistas);
                else if (lastActiveFrag == albumFragment) backTitle = getString(R.string.toolbar_albums);
                else if (lastActiveFrag == mp3Fragment) backTitle = getString(R.string.toolbar_mp3s);
                else if (lastActiveFrag == configFragment) backTitle = getString(R.string.toolbar_config);
                // For example, search opened from MP3s goes back to MP3s titled with the MP3s
                // string. From any screen not named above, the playlist string is written as the
                // title.
                showSelectedFragment(lastActiveFrag, backTitle, Constants.FROM_LEFT_TO_RIGHT);
                return;
            }
            // Any other screen goes to home, not to lastActiveFrag.
            if (activeFragment != homeFragment) {
                goToHome();
            } else {
                // A second press while the flag is still set leaves the activity through the
                // default back handling.
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    return;
                }
                doubleBackToExitPressedOnce = true;
                Toast.makeText(this, getString(R.string.double_back_to_exit_message), Toast.LENGTH_SHORT).show();
                // Clears the flag after DOUBLE_BACK_PRESS_TIME_TO_EXIT milliseconds, so a later
                // single press shows the toast again.
                new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, Constants.DOUBLE_BACK_PRESS_TIME_TO_EXIT);
            }
        }
    }
}
