/*
 * Shows one artist's screen: a header with the artist image and name taken from the starting
 * intent, a collapsing app bar that reveals a compact artist row only when fully collapsed, and a
 * swipeable pager with a songs page plus an albums page when MainHelper.thisArtistHasAlbum is set.
 * onCreate wires the mini player, the download bar and the download progress views into the
 * MainHelper and DownloadsHelper singletons and into CoreActivity. onResume writes the same views
 * back into MainHelper and re-attaches the shared player, so shared updates reach this screen's
 * views again after returning to it. The pager needs its adapter before setupWithViewPager, and
 * the custom tab views can only be set after that.
 */
package com.VelriTix.music.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.VelriTix.music.R;
import com.VelriTix.music.adapters.SectionPageAdapter;
import com.VelriTix.music.custom.CustomViewPager;
import com.VelriTix.music.fragment.ArtistasAlbumsFragment;
import com.VelriTix.music.fragment.ArtistasSongsFragment;
import com.VelriTix.music.managers.AdsManager;
import com.VelriTix.music.managers.AppManager;
import com.VelriTix.music.managers.DownloadManager;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.NAVIGATIONHANDLER;
import com.VelriTix.music.singletons.TRACK;
import com.VelriTix.music.songCustom.SongListenerImageView;
import com.VelriTix.music.songCustom.SongListenerTextView;
import com.VelriTix.music.utilities.Constants;
import com.VelriTix.music.utilities.DownloadsHelper;
import com.VelriTix.music.utilities.UtilAnimation;
import com.VelriTix.music.utilities.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

public class ArtistInsideActivity extends CoreActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout collapsedItemArtist;
    /**
     * Indexed by tab position in setUpTabs together with tabLabels; both hold two entries, which
     * matches the largest number of pages setUpViewPager adds, so a third page would index past
     * their ends.
     */
    private final int[] tabIcons = {
            R.drawable.music,
            R.drawable.album
    };
    private final int[] tabLabels = {
            R.string.toolbar_song,
            R.string.toolbar_albums
    };
    private ConstraintLayout downloadBar;
    private ProgressBar downloadProgressBar;
    private TextView downloadPercentTxt;
    private TextView downloadCountTxt;
    private AppManager appManager;
    private TextView multiSelectionText;
    private FrameLayout miniPlayer;

    /**
     * Returns this class's own field; CoreActivity's field points to the same view only after
     * setDownloadBar runs at the end of onCreate.
     */
    @Override
    public ConstraintLayout getDownloadBar(){
        return downloadBar;
    }


    @Override
    public FrameLayout getMiniPlayer() {
        return miniPlayer;
    }

    /**
     * Both methods cast viewPager to CustomViewPager, so the container_artists view in the layout
     * must be of that type or a ClassCastException follows. Disabling hides the tab strip and
     * locks swiping, and enabling reverses both.
     */
    public void enableTabsInteractions(){
        UtilAnimation.fadeIn(tabLayout);
        ((CustomViewPager)viewPager).setEnableSwipe(true);
    }
    public void disableTabsInteractions(){
        UtilAnimation.fadeOutGhost(tabLayout);
        ((CustomViewPager)viewPager).setEnableSwipe(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_inside);

        appManager = AppManager.getInstance();
        AdsManager.getInstance().callInterestialAd();

        collapsedItemArtist = findViewById(R.id.collapsed_item_artist);

        //animación
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        ImageView collapsedArtistImg = findViewById(R.id.collapsed_item_artist_img);
        TextView collapsedArtistName = findViewById(R.id.collapsed_item_artist_name);

        SongListenerTextView songTitle = findViewById(R.id.songTitle);
        SongListenerTextView songArtistName = findViewById(R.id.songArtistName);
        SongListenerImageView miniPlayerSongImg = findViewById(R.id.mini_player_song_img);
        songTitle.setSelected(true);
        miniPlayer = findViewById(R.id.player_mini);


        // Each view is added as a listener of the shared playing-song value. The current value is
        // written back unchanged only when one exists, which gives the value model a chance to
        // hand the song already playing to the views just added.
        TRACK.songPlayingValueModel.setListener(songTitle);
        TRACK.songPlayingValueModel.setListener(songArtistName);
        TRACK.songPlayingValueModel.setListener(miniPlayerSongImg);
        if(TRACK.songPlayingValueModel.getValue() != null ){
            TRACK.songPlayingValueModel.setValue(TRACK.songPlayingValueModel.getValue());
        }

        multiSelectionText = findViewById(R.id.songs_selection_text);
        ImageView artistImgViewHeader = findViewById(R.id.artistCoverImg);
        TextView artistNameTextViewHeader = findViewById(R.id.artistName);
        FrameLayout topbarHomeBtn = findViewById(R.id.topbar_home_btn);
        downloadBar = findViewById(R.id.download_bar);
        downloadBar.setOnClickListener(view -> {
            Intent goToDownloadActivity = new Intent(ArtistInsideActivity.this, DownloadsProgressActivity.class);
            startActivity(goToDownloadActivity);
        });
        // The same bar is also held by DownloadsHelper and, after setDownloadBar, by CoreActivity,
        // so any of them may change its visibility.
        DownloadsHelper.getInstance().downloadBar = downloadBar;

        downloadProgressBar = findViewById(R.id.item_downloading_progress);
        downloadPercentTxt = findViewById(R.id.item_downloading_percent_txt);
        downloadCountTxt = findViewById(R.id.item_downloading_name);

        // mutate() gives this progress bar its own drawable state, so the color filter does not
        // tint other views that share the same drawable resource.
        final Drawable progressBarDrawable = downloadProgressBar.getProgressDrawable().mutate();
        progressBarDrawable.setColorFilter(Utility.colorFromAttr(this, R.attr.MP3downloadprogresscolor), PorterDuff.Mode.SRC_IN);
        downloadProgressBar.setProgressDrawable(progressBarDrawable);

        setMiniPlayer(miniPlayer);

        // A show timeout of 0 keeps the ExoPlayer controls from hiding themselves. The player may
        // still be null here; onResume attaches it again only when one exists.
        MainHelper.getInstance().miniPlayerControlsArt = findViewById(R.id.exo_player_view_mini);
        MainHelper.getInstance().miniPlayerControlsArt.setShowTimeoutMs(0);
        MainHelper.getInstance().miniPlayerControlsArt.setPlayer(MainHelper.getInstance().exoPlayer);

        //barra navegacion
        Toolbar myChildToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myChildToolbar);

        LinearLayout toolbarBackBtn = myChildToolbar.findViewById(R.id.toolbar_back_btn);
        toolbarBackBtn.setOnClickListener(v -> {
            onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        });

        LinearLayout toolbarSearchBtn = myChildToolbar.findViewById(R.id.toolbar_search_btn);
        toolbarSearchBtn.setOnClickListener(v -> {
            appManager.setActualSongIsFrom("fromSearch");
            Intent goToSearchActivity = new Intent(ArtistInsideActivity.this, MainActivity.class);
            goToSearchActivity.putExtra("isSearchFromAnotherAct", true);
            startActivity(goToSearchActivity);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        });

        // Only Error is caught here; an Exception from these calls would still propagate.
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        } catch (Error e) {
            Log.e("Error: ", e.toString());
        }

        // A missing extra gives null, which leaves the name text empty.
        String imageUrl = getIntent().getStringExtra("actArtistImage");
        String artistName = getIntent().getStringExtra("actArtistName");

        artistNameTextViewHeader.setText(artistName);
        Glide.with(this)
                .load(imageUrl)
                .apply(RequestOptions.circleCropTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(artistImgViewHeader);

        // verticalOffset runs from 0 when the bar is expanded to -totalScrollRange when it is
        // collapsed. With a range of 300, an offset of -150 gives (1 - 0.5) * 255 = 127, so the
        // row is hidden. An offset of -300 gives 0, so the row is shown. The int cast truncates,
        // so -299 gives 0.85 and also shows the row. A range of 0 gives 0/0 = NaN, which casts to
        // 0 and shows the row.
        appBarLayout.addOnOffsetChangedListener((appBar, verticalOffset) -> {

            float offsetAlpha = (1f - ((float) verticalOffset / (float) -appBar.getTotalScrollRange())) * 255f;
            int offsetAlphaTimes = (int) offsetAlpha;
            if(offsetAlphaTimes == 0){
                collapsedItemArtist.setVisibility(View.VISIBLE);
            }else {
                collapsedItemArtist.setVisibility(View.GONE);
            }
        });

        collapsedArtistName.setText(artistName);
        Glide.with(ArtistInsideActivity.this)
                .load(imageUrl)
                .apply(RequestOptions.circleCropTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(collapsedArtistImg);

        // The adapter has to be set before setupWithViewPager, because that call builds one tab
        // per adapter page. setUpTabs then loops over those tabs.
        viewPager = findViewById(R.id.container_artists);
        setUpViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs_artists);
        tabLayout.setupWithViewPager(viewPager);

        setUpTabs(tabLayout);
        // Recolors the custom tab views as the selection changes. Both positions set the song
        // source to "fromArtist". Position 1 also hides the keyboard and shows the mini player
        // when a player exists. Reselecting a tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView title = tabView.findViewById(R.id.tab_btn_text);
                    ImageView iconImg = tabView.findViewById(R.id.tab_btn_icon);
                    title.setTextColor(Utility.colorFromAttr(ArtistInsideActivity.this, R.attr.MP3topbardrawablescolor));
                    iconImg.setColorFilter(Utility.colorFromAttr(ArtistInsideActivity.this, R.attr.MP3topbardrawablescolor));

                    switch (tab.getPosition()) {
                        case 0:
                            appManager.setActualSongIsFrom("fromArtist");
                            break;
                        case 1:
                            appManager.setActualSongIsFrom("fromArtist");
                            Utility.hideKeyboardFromActivity(ArtistInsideActivity.this);

                            if (MainHelper.getInstance().exoPlayer != null) {
                                miniPlayer.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView title = tabView.findViewById(R.id.tab_btn_text);
                    ImageView iconImg = tabView.findViewById(R.id.tab_btn_icon);
                    title.setTextColor(Utility.colorFromAttr(ArtistInsideActivity.this, R.attr.MP3tabsunselectedcolor));
                    iconImg.setColorFilter(Utility.colorFromAttr(ArtistInsideActivity.this, R.attr.MP3tabsunselectedcolor));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        tabLayout.setSelectedTabIndicatorColor(Utility.colorFromAttr(this, R.attr.MP3tabsindicatorcolor));

        // With a single songs tab, the strip gets wrap-content FrameLayout params in place of the
        // ones from its layout.
        if(!MainHelper.getInstance().thisArtistHasAlbum){
            tabLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The initial visibility follows the shared download flag; onResume repeats this check.
        if(MainHelper.getInstance().isThereADownload){
            downloadBar.setVisibility(View.VISIBLE);
        }else{
            downloadBar.setVisibility(View.GONE);
        }

        //Mostrando MiniPlayer
        if(MainHelper.getInstance().exoPlayer != null){
            miniPlayer.setVisibility(View.VISIBLE);
        }else{
            miniPlayer.setVisibility(View.GONE);
        }

        // Before PlayerActivity opens, the player's current window index is copied into the static
        // MainHelper.songPlayingListNumber. That copy happens only when a player exists; the
        // intent is sent either way.
        miniPlayer.setOnClickListener(v -> {
            appManager.setOpeningFromMiniPlayer(Constants.IS_BACK_TO_PLAYER_FROM_MINI_PLAYER);

            if(MainHelper.getInstance().exoPlayer != null){
                //Si aprieto del mini player al cerrarse actualizo el valor de la class estatica
                MainHelper.songPlayingListNumber = MainHelper.getInstance().exoPlayer.getCurrentWindowIndex();
            }


            Intent goToPlayer = new Intent(ArtistInsideActivity.this, PlayerActivity.class);
            goToPlayer.putExtra("isAlreadyPlaying", true);
            startActivity(goToPlayer);
            overridePendingTransition(R.anim.slide_from_bottom, R.anim.be_static);
        });

        // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already in the task and
        // finishes the screens above it. Both NAVIGATIONHANDLER flags are set before the intent is
        // sent.
        topbarHomeBtn.setOnClickListener(view -> {
            Intent goToHome = new Intent(ArtistInsideActivity.this, MainActivity.class);
            goToHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            NAVIGATIONHANDLER.isBackFromAppLogo = true;
            NAVIGATIONHANDLER.changeDrawerBtnToGoHome = false;

            startActivity(goToHome);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        // Gives CoreActivity's download-complete receiver this bar to hide.
        setDownloadBar(downloadBar);

        //DownloadingProgressBar
        MainHelper.getInstance().downloadingBlockProgressBar = downloadProgressBar;
        MainHelper.getInstance().downloadPercentTxt = downloadPercentTxt;
        MainHelper.getInstance().downloadCountTxt = downloadCountTxt;
        setPaddingForMiniPlayer();
    }
    /**
     * Adds 56 dp of bottom padding so pages are not covered by the mini player. The padding is
     * never removed when the player is null.
     */
    private void setPaddingForMiniPlayer(){
        if(MainHelper.getInstance().exoPlayer != null){
            viewPager.setPadding(0,0,0, (int) Utility.convertToDP(this, 56));
        }
    }
    @Override
    protected void onResume() {
        // The padding is applied before super.onResume, using the player state at that moment.
        setPaddingForMiniPlayer();
        super.onResume();
        if (MainHelper.getInstance().isThereADownload) {
            downloadBar.setVisibility(View.VISIBLE);
        } else {
            downloadBar.setVisibility(View.GONE);
        }

        MainHelper.getInstance().downloadingBlockProgressBar = downloadProgressBar;
        MainHelper.getInstance().downloadPercentTxt = downloadPercentTxt;
        MainHelper.getInstance().downloadCountTxt = downloadCountTxt;
        if(MainHelper.getInstance().exoPlayer != null){
            // miniPlayerControlsArt was assigned in onCreate, so it is non-null here.
            MainHelper.getInstance().miniPlayerControlsArt.setPlayer(MainHelper.getInstance().exoPlayer);
            miniPlayer.setVisibility(View.VISIBLE);
        }else{
            miniPlayer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only DOWNLOAD_REQUEST_CODE is handled, and any other code is ignored. On a grant,
        // TRACK.actualSong is downloaded. On a denial where the platform still allows an
        // explanation, a toast is shown. Otherwise, for example after "don't ask again", the app
        // settings screen opens.
        switch (requestCode) {
            case Constants.DOWNLOAD_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(ArtistInsideActivity.this, "Permiso Otorgado", Toast.LENGTH_SHORT).show();
                    DownloadManager.download(TRACK.actualSong, ArtistInsideActivity.this);
                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        Toast.makeText(ArtistInsideActivity.this, "Permiso necesario para poder descargar", Toast.LENGTH_SHORT).show();

                    } else {
                        Utility.openAppSettingsScreen(this);
                    }
                }
                return;
            }
        }
    }
    /**
     * tabs.getTabCount() equals the page count from setUpViewPager. Tab 0 starts with the selected
     * colors to match the pager's first page, and the item layout depends on whether the artist
     * has albums.
     */
    private void setUpTabs(TabLayout tabs){
        for (int i = 0; i < tabs.getTabCount(); i++) {
            ConstraintLayout tabView;
            if(MainHelper.getInstance().thisArtistHasAlbum){
                tabView = (ConstraintLayout) View.inflate(this, R.layout.item_home_tab_btn_3, null);
            }else{
                tabView = (ConstraintLayout) View.inflate(this, R.layout.item_home_tab_btn_2, null);
            }
            TextView title = tabView.findViewById(R.id.tab_btn_text);
            ImageView iconImg = tabView.findViewById(R.id.tab_btn_icon);

            title.setText(getResources().getString(tabLabels[i]));
            iconImg.setImageResource(tabIcons[i]);
            if (i == 0) {
                title.setTextColor(Utility.colorFromAttr(this, R.attr.MP3topbardrawablescolor));
                iconImg.setColorFilter(Utility.colorFromAttr(this, R.attr.MP3topbardrawablescolor));
            } else {
                title.setTextColor(Utility.colorFromAttr(this, R.attr.MP3tabsunselectedcolor));
                iconImg.setColorFilter(Utility.colorFromAttr(this, R.attr.MP3tabsunselectedcolor));
            }
            // getTabAt returns non-null for every index inside the loop bounds, so requireNonNull
            // does not throw here.
            Objects.requireNonNull(tabs.getTabAt(i)).setCustomView(tabView);

        }
    }
    /**
     * Every page gets the toolbar_info title; the visible labels come from tabLabels in setUpTabs.
     */
    private void setUpViewPager(ViewPager viewPager) {
        SectionPageAdapter adapter = new SectionPageAdapter(getSupportFragmentManager());
        Log.e("", "hasAlbums?" + MainHelper.getInstance().thisArtistHasAlbum);
        if (MainHelper.getInstance().thisArtistHasAlbum) {
            adapter.addFragment(new ArtistasSongsFragment(), getString(R.string.toolbar_info));
            adapter.addFragment(new ArtistasAlbumsFragment(), getString(R.string.toolbar_info));
        } else {
            adapter.addFragment(new ArtistasSongsFragment(), getString(R.string.toolbar_info));
        }
        viewPager.setAdapter(adapter);
    }


    /**
     * Every finish, including the one from onBackPressed, plays the slide-right exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Exposes the songs_selection_text view from this layout to callers.
     */
    public TextView getMultiSelectionText() {
        return multiSelectionText;
    }

}
