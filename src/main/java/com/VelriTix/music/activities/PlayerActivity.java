/*
 * Shows the full player screen for the song in TRACK.actualSongPlaying. It fills the cover, title
 * and artist views and passes each one to TRACK.songPlayingValueModel so they follow later song
 * changes. It also attaches the shared ExoPlayer from MainHelper to the control views. The queue
 * below the player comes either from a Retrofit request keyed by the song id or from
 * TRACK.actualSongPlaylist. Each path sets up the banner and calls startExoPlayerService, the
 * request path only after a successful, non-null response. Download progress views are published
 * to MainHelper and DownloadsHelper, and onResume publishes them again and re-attaches the player
 * whenever the screen comes back.
 */
package com.VelriTix.music.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.R;
import com.VelriTix.music.adapters.ListArtistsOfSongAdapter;
import com.VelriTix.music.adapters.ListSongOfPlayerAdapter;
import com.VelriTix.music.managers.AdsManager;
import com.VelriTix.music.managers.AppManager;
import com.VelriTix.music.managers.DownloadManager;
import com.VelriTix.music.managers.PopupManager;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.modelsApiAnswers.CancionesRespuesta;
import com.VelriTix.music.mp3tecaapi.Mp3apiService;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.NAVIGATIONHANDLER;
import com.VelriTix.music.singletons.TRACK;
import com.VelriTix.music.songCustom.SongListenerImageView;
import com.VelriTix.music.songCustom.SongListenerRecyclerView;
import com.VelriTix.music.songCustom.SongListenerTextView;
import com.VelriTix.music.utilities.Constants;
import com.VelriTix.music.utilities.DownloadsHelper;
import com.VelriTix.music.utilities.MP3tecaRetrofit;
import com.VelriTix.music.utilities.NetworkUtils;
import com.VelriTix.music.utilities.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The list, spinner and "not available" text are kept as fields so onResume can re-run the
 * connection check with them. The adapter is a field because the asynchronous queue callback fills
 * it after onCreate has returned.
 */
public class PlayerActivity extends CoreActivity {
    private static final String TAG = "PlayerActivity";
    private RecyclerView mRecyclerView;
    private ProgressBar circle;
    private TextView availableTxtVw;
    private AppManager appManager;
    private ListSongOfPlayerAdapter listSongOfPlayerAdapter;
    private FrameLayout collapsedItemPlayer;
    private ProgressBar downloadProgressBar;
    private ConstraintLayout downloadBar;
    private TextView downloadPercentTxt, downloadCountTxt;
    private ImageButton repeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // manager de la aplicación
        appManager = AppManager.getInstance();

        //exo player
        PlayerControlView playerView = findViewById(R.id.exo_player_view);
        // PlayerControlView treats a timeout of zero or less as "never auto-hide", so the controls
        // stay on screen the whole time.
        playerView.setShowTimeoutMs(0);
        // Stored in MainHelper so onResume, and any other code holding MainHelper, can attach the
        // shared ExoPlayer to these controls.
        MainHelper.getInstance().mainPlayerControls = playerView;

        // appbar layout
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        collapsedItemPlayer = findViewById(R.id.collapsed_item_player);

        appBarLayout.addOnOffsetChangedListener((appBar, verticalOffset) -> {
            // se debe cambiar la opacidad del mini player
            float mAlpha;

            // The mini player shows only when ALPHA truncates to 0, which is right at full
            // collapse. verticalOffset runs from 0 (expanded) to minus the total scroll range
            // (collapsed). With a range of 600: an offset of 0 gives 1.0 and 255, so it is hidden;
            // -300 gives 0.5 and 127; -598 gives about 0.0033 and 0, so it shows.
            mAlpha = 1.0f - ((float) verticalOffset / -appBar.getTotalScrollRange());

            // The cast truncates toward zero, so any alpha below 1/255 becomes 0.
            final int ALPHA = (int) (mAlpha * 255);

            if (ALPHA == 0) {
                collapsedItemPlayer.setVisibility(View.VISIBLE);
            } else {
                collapsedItemPlayer.setVisibility(View.GONE);
            }
        });

        SongListenerImageView songListenerImageView = findViewById(R.id.player_image);
        SongListenerTextView songName = findViewById(R.id.player_song_name);
        SongListenerTextView singerName = findViewById(R.id.player_artis_name);
        SongListenerTextView singerName2 = findViewById(R.id.player_artis_name_2);
        SongListenerRecyclerView songListenerRecyclerView = findViewById(R.id.song_artists_recycler);
        LinearLayout downloadBtn = findViewById(R.id.player_download_btn);
        TextView playerDownloadTxt = findViewById(R.id.player_download_btn_text);
        ImageView playerDownloadIcon = findViewById(R.id.player_download_btn_icon);

        // If no song is set, the getter call throws and the exception is only logged, leaving the
        // layout's default image. A null image URL skips the load entirely.
        try {
            if (TRACK.actualSongPlaying.getBigImage() != null) {
                Glide.with(PlayerActivity.this)
                        .load(TRACK.actualSongPlaying.getBigImage())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(songListenerImageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            songName.setText(TRACK.actualSongPlaying.getName());
            songName.setSelected(true);
            singerName.setText(TRACK.actualSongPlaying.getSingerName());
            singerName.setSelected(true);
            singerName2.setText(TRACK.actualSongPlaying.getSingerName());
            singerName2.setSelected(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Artist line rules: a null or empty artist list shows only singerName2. One to three
            // artists hide both text lines. Four or more show singerName only. For example, 2
            // artists hide both lines and 5 artists show singerName.
            if (TRACK.actualSongPlaying.getArtist() != null) {
                Log.e(TRACK.actualSongPlaying.getName() + " tiene ", TRACK.actualSongPlaying.getArtist().size() + " artists");
                if (TRACK.actualSongPlaying.getArtist().size() != 0) {
                    if (TRACK.actualSongPlaying.getArtist().size() <= 3) {
                        singerName.setVisibility(View.GONE);
                        singerName2.setVisibility(View.GONE);
                    } else {
                        singerName.setVisibility(View.VISIBLE);
                        singerName2.setVisibility(View.GONE);
                    }
                } else {
                    singerName.setVisibility(View.GONE);
                    singerName2.setVisibility(View.VISIBLE);
                }
            } else {
                singerName.setVisibility(View.GONE);
                singerName2.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final ListArtistsOfSongAdapter listArtistsOfSongAdapter = new ListArtistsOfSongAdapter(this);
        // The artist chips come from MainHelper.artistasOfSong, not from the song object, and they
        // scroll horizontally.
        listArtistsOfSongAdapter.addArtistList(MainHelper.getInstance().artistasOfSong);
        songListenerRecyclerView.setAdapter(listArtistsOfSongAdapter);
        songListenerRecyclerView.setHasFixedSize(true);
        songListenerRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        try {
            // A null source makes equals throw; the catch leaves the button at its layout
            // visibility. Only the exact string "fromDownloads" hides it.
            String activityParent  = appManager.getActualSongIsFrom();
            if(activityParent.equals("fromDownloads")) {
                downloadBtn.setVisibility(View.GONE);
            } else {
                downloadBtn.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each tap calls download2 for the current song. On API 21+ in night mode, the text and
        // icon flash to negro_0 at 0.8 alpha and return to blanco_4 at 0.4 alpha after 300 ms. In
        // day mode this handler gives no visual feedback.
        downloadBtn.setOnClickListener(v -> {
            DownloadManager.download2(TRACK.actualSongPlaying,PlayerActivity.this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Utility.isAppInNightMode(PlayerActivity.this)) {
                playerDownloadTxt.setTextColor(ContextCompat.getColor(PlayerActivity.this, R.color.negro_0));
                playerDownloadTxt.setAlpha(0.8f);
                playerDownloadIcon.setColorFilter(ContextCompat.getColor(PlayerActivity.this, R.color.negro_0));
                playerDownloadIcon.setAlpha(0.8f);
                new Handler().postDelayed(() -> {
                    playerDownloadTxt.setTextColor(ContextCompat.getColor(PlayerActivity.this, R.color.blanco_4));
                    playerDownloadTxt.setAlpha(0.4f);
                    playerDownloadIcon.setColorFilter(ContextCompat.getColor(PlayerActivity.this, R.color.blanco_4));
                    playerDownloadIcon.setAlpha(0.4f);
                }, 300);
            }
        });
        SongListenerImageView collapsedSongCover = findViewById(R.id.collapsed_player_song_cover);
        SongListenerTextView collapsedSongName = findViewById(R.id.collapsed_player_song_name);
        SongListenerTextView collapsedSingerName = findViewById(R.id.collapsed_player_singer_name);
        FrameLayout collapsedDowloadBtn = findViewById(R.id.collapsed_download_btn);

        try {
            // Unlike the large cover, there is no null check on the image URL here, and only a
            // NullPointerException is caught.
            Glide.with(PlayerActivity.this)
                    .load(TRACK.actualSongPlaying.getBigImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(collapsedSongCover);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            collapsedSongName.setText(TRACK.actualSongPlaying.getName());
            collapsedSongName.setSelected(true);
            collapsedSingerName.setText(TRACK.actualSongPlaying.getSingerName());
            collapsedSingerName.setSelected(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //download Btn
        collapsedDowloadBtn.setOnClickListener(v->{
            DownloadManager.download2(TRACK.actualSongPlaying,PlayerActivity.this);
        });

        // Every view that must change with the playing song, in the full and the collapsed layout,
        // is passed to the value model. A view left out here keeps showing the first song after a
        // track change.
        TRACK.songPlayingValueModel.setListener(songName);
        TRACK.songPlayingValueModel.setListener(singerName);
        TRACK.songPlayingValueModel.setListener(singerName2);
        TRACK.songPlayingValueModel.setListener(songListenerImageView);
        TRACK.songPlayingValueModel.setListener(songListenerRecyclerView);

        TRACK.songPlayingValueModel.setListener(collapsedSongName);
        TRACK.songPlayingValueModel.setListener(collapsedSingerName);
        TRACK.songPlayingValueModel.setListener(collapsedSongCover);

        // The collapsed download button is decided by isPlayerOpeningFromDownloads, while the
        // large button uses the getActualSongIsFrom string. Both checks must change together to
        // keep the two buttons consistent.
        if(appManager.isPlayerOpeningFromDownloads()){
            collapsedDowloadBtn.setVisibility(View.GONE);
        } else {
            collapsedDowloadBtn.setVisibility(View.VISIBLE);
        }
        //// elementos del home
        availableTxtVw = findViewById(R.id.not_available_text);
        FrameLayout homeButton = findViewById(R.id.topbar_home_btn);
        downloadBar = findViewById(R.id.download_bar);
        // Tapping the progress bar opens DownloadsProgressActivity.
        downloadBar.setOnClickListener(v -> {
            final Intent downloadProgressActivity = new Intent(PlayerActivity.this, DownloadsProgressActivity.class);
            startActivity(downloadProgressActivity);
        });
        // Published so download code outside this screen can show or hide this bar.
        DownloadsHelper.getInstance().downloadBar = downloadBar;
        downloadProgressBar = findViewById(R.id.item_downloading_progress);
        downloadPercentTxt = findViewById(R.id.item_downloading_percent_txt);
        downloadCountTxt = findViewById(R.id.item_downloading_name);

        // mutate() gives this bar its own drawable state, so the color filter does not tint other
        // progress bars that share the same drawable.
        Drawable progressDrawable = downloadProgressBar.getProgressDrawable().mutate();
        progressDrawable.setColorFilter(Utility.colorFromAttr(this, R.attr.MP3downloadprogresscolor), PorterDuff.Mode.SRC_IN);
        downloadProgressBar.setProgressDrawable(progressDrawable);

        //Boton repeat
        repeat = findViewById(R.id.exo_repeat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Only Errors are caught around the title setting, not Exceptions.
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        } catch (Error e) {
            Log.e("Error: ", e.toString());
        }

        // boton de opciones de canción
        LinearLayout songOptionsBtn = toolbar.findViewById(R.id.toolbar_options_btn);
        // Vibrates, then opens the options popup for downloaded songs or for online songs. Both
        // popups receive the current song and the current queue.
        songOptionsBtn.setOnClickListener(v -> {
            Utility.makeVibration(PlayerActivity.this);
            if (appManager.isPlayerOpeningFromDownloads()) {
                // creación del popup
                PopupManager.ShowSongDownloadedOptionsPopup(PlayerActivity.this, TRACK.actualSongPlaying, TRACK.actualSongPlaylist);
            } else {
                // creación del popup
                PopupManager.ShowSongOptionsPopup(PlayerActivity.this, TRACK.actualSongPlaying, TRACK.actualSongPlaylist);
            }

        });

        // boton de backwards
        LinearLayout topBackBtn = toolbar.findViewById(R.id.toolbar_back_btn);
        topBackBtn.setOnClickListener(v -> onBackPressed());

        ProgressBar bottomProgressBar = findViewById(R.id.circular_progress);
        // The bottom spinner is kept in circle so the adapter and onResume receive the same
        // ProgressBar.
        circle = bottomProgressBar;
        // lista con el resto de items, se obtiene del backend
        mRecyclerView = findViewById(R.id.recycler_view_player);

        //adapter
        listSongOfPlayerAdapter = new ListSongOfPlayerAdapter(PlayerActivity.this);
        Log.e("openingFromD", "" + appManager.isPlayerOpeningFromDownloads());
        mRecyclerView.setAdapter(listSongOfPlayerAdapter);


        // The spinner is hidden right after the connection check returns.
        NetworkUtils.connectionForContent(PlayerActivity.this, mRecyclerView, bottomProgressBar, availableTxtVw);
        bottomProgressBar.setVisibility(View.GONE);

        mRecyclerView.setHasFixedSize(true);
        // A grid with a span count of 1 lays the queue out as a single vertical column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(layoutManager);

        Log.e("", "is from: " + appManager.getActualSongIsFrom());

        // The outer catch also stops a non-numeric song id, which makes Integer.parseInt throw
        // inside obtenerDatosSidebar, and a null playlist in obtenerDatos. Either leaves the list
        // empty and skips the banner.
        try {
            if (appManager.getActualSongIsFrom() != null) {
                // Songs opened from these three sources get their queue from the backend, keyed by
                // the song id, and the banner is set up in that callback. Any other non-null
                // source, and a song already playing (the queue the service plays), reuses
                // TRACK.actualSongPlaylist and sets up the banner here. With a null source,
                // neither happens.
                if ((appManager.getActualSongIsFrom().equals("fromNew") || appManager.getActualSongIsFrom().equals("fromMP3") || appManager.getActualSongIsFrom().equals("fromSearch")) && !getIntent().getBooleanExtra("isAlreadyPlaying", false)) {
                    obtenerDatosSidebar(TRACK.actualSongPlaying.getId());
                } else {
                    obtenerDatos();
                    try {
                        AdView mAdView = findViewById(R.id.adView);
                        LinearLayout bannerContainer = findViewById(R.id.facebook_banner_container);
                        // Each banner container is shown only when both of its flags are non-zero,
                        // yet callBannerAd is called in every case. Both Exceptions and Errors are
                        // caught so a banner failure cannot stop the screen.
                        if (MainHelper.getInstance().adsManager.getFb() != 0 && MainHelper.getInstance().adsManager.getFb_banner() != 0) {
                            bannerContainer.setVisibility(View.VISIBLE);
                        }
                        if (MainHelper.getInstance().adsManager.getAm() != 0 && MainHelper.getInstance().adsManager.getAm_banner() != 0) {
                            mAdView.setVisibility(View.VISIBLE);
                        }
                        AdsManager.getInstance().callBannerAd(PlayerActivity.this, bannerContainer, mAdView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error error) {
                        error.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Repeat
        repeat.setOnClickListener(v -> {
            try {
                if (MainHelper.getInstance().exoPlayer.getRepeatMode() == Player.REPEAT_MODE_ALL) {
                    MainHelper.getInstance().exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
                    repeat.setImageDrawable(ContextCompat.getDrawable(PlayerActivity.this, R.drawable.repeat_1));
                    Toast.makeText(PlayerActivity.this, "Repeat One", Toast.LENGTH_SHORT).show();
                } else if (MainHelper.getInstance().exoPlayer.getRepeatMode() == Player.REPEAT_MODE_ONE) {
                    MainHelper.getInstance().exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
                    repeat.setImageDrawable(ContextCompat.getDrawable(PlayerActivity.this, R.drawable.arrows_repeat));
                    Toast.makeText(PlayerActivity.this, "Repeat All", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // boton home
        homeButton.setOnClickListener(v -> {
            Intent intent = new Intent(PlayerActivity.this, MainActivity.class);
            NAVIGATIONHANDLER.isBackFromAppLogo = true;
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        Log.e("isBack", "" + appManager.isOpeningFromMiniPlayer());
        // The mini-player flag is cleared once this screen has opened, so a later opening starts
        // from false.
        appManager.setOpeningFromMiniPlayer(false);
        // Download bar visibility follows MainHelper.isThereADownload. onResume repeats the check
        // because a download can start or end while this screen is hidden.
        if(MainHelper.getInstance().isThereADownload) {
            downloadBar.setVisibility(View.VISIBLE);
        } else {
            downloadBar.setVisibility(View.GONE);
        }
        // Para el slide layout hacia abajo
        SlidrConfig topSlidrConfig = new SlidrConfig.Builder()
                .position(SlidrPosition.TOP)
                .scrimStartAlpha(0f)
                .scrimEndAlpha(0f)
                .edge(true)
                .edgeSize(0.18f)
                .build();

        // para el slide layout hacia la izquierda
        SlidrConfig leftSlidrConfig = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .edge(true)
                .edgeSize(0.18f)
                .build();

        // Two Slidr attachments let the user close the screen by swiping down from the top or
        // right from the left edge.
        Slidr.attach(this, topSlidrConfig);
        Slidr.attach(this, leftSlidrConfig);
        // These are published last, after every view is found, so download and playback code
        // elsewhere updates this screen's adapter and progress views.
        MainHelper.getInstance().listSongOfPlayerAdapter = listSongOfPlayerAdapter;
        setDownloadBar(downloadBar);
        MainHelper.getInstance().downloadingBlockProgressBar = downloadProgressBar;
        MainHelper.getInstance().downloadPercentTxt = downloadPercentTxt;
        MainHelper.getInstance().downloadCountTxt = downloadCountTxt;
    }

    @Override
    public ConstraintLayout getDownloadBar() {
        return downloadBar;
    }

    @Override
    protected void onResume() {
        // MainHelper holds one set of download views and player controls, so reassigning them here
        // sends updates back to this screen after another screen has replaced them.
        super.onResume();
        Log.e("", "Player Resuming!");
        if(MainHelper.getInstance().isThereADownload) {
            downloadBar.setVisibility(View.VISIBLE);
        } else {
            downloadBar.setVisibility(View.GONE);
        }
        // When the song is already playing, the window goes fullscreen for 1000 ms and then clears
        // the flag.
        if (getIntent().getBooleanExtra("isAlreadyPlaying", false)) {
            try {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                new Handler().postDelayed(() -> {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }, 1000);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        MainHelper.getInstance().downloadingBlockProgressBar = downloadProgressBar;
        MainHelper.getInstance().downloadPercentTxt = downloadPercentTxt;
        MainHelper.getInstance().downloadCountTxt = downloadCountTxt;
        // Both the full controls and the mini-player controls are bound to the same ExoPlayer,
        // each only when it has been set.
        if (MainHelper.getInstance().mainPlayerControls != null) {
            MainHelper.getInstance().mainPlayerControls.setPlayer(MainHelper.getInstance().exoPlayer);
        }
        if (MainHelper.getInstance().miniPlayerControls != null) {
            MainHelper.getInstance().miniPlayerControls.setPlayer(MainHelper.getInstance().exoPlayer);
        }
        // Both branches set the adapter again. Only songs not opened from downloads also re-run
        // the connection check, with the bottom spinner and the unavailable text.
        if (appManager.isPlayerOpeningFromDownloads()) {
            // adaptador
            mRecyclerView.setAdapter(listSongOfPlayerAdapter);
        } else {
            try {
                if (listSongOfPlayerAdapter != null) {
                    mRecyclerView.setAdapter(listSongOfPlayerAdapter);
                }
                NetworkUtils.connectionForContent(PlayerActivity.this, mRecyclerView, circle, availableTxtVw);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private void obtenerDatosSidebar(String songId) {
        // Integer.parseInt runs before the request is sent, so a non-numeric id throws here,
        // inside onCreate's try, and no request is made.
        Call<CancionesRespuesta> cancionesRespuestaCall = MP3tecaRetrofit.getInstance().create(Mp3apiService.class).obtenerSibar(Integer.parseInt(songId));
        cancionesRespuestaCall.enqueue(new Callback<CancionesRespuesta>() {
            @Override
            public void onResponse(Call<CancionesRespuesta> call, Response<CancionesRespuesta> response) {
                if (response.isSuccessful()) {
                    CancionesRespuesta cancionesRespuesta = response.body();
                    if (cancionesRespuesta != null) {
                        List<Song> listaSidebar = cancionesRespuesta.getData();
                        // la canción actual va primero en la lista
                        listaSidebar.add(0, TRACK.actualSongPlaying);
                        listSongOfPlayerAdapter.addSongList((ArrayList<Song>) listaSidebar, circle);
                        // Replacing TRACK.actualSongPlaylist makes the options popups and the
                        // playback service see this new queue.
                        TRACK.actualSongPlaylist = (ArrayList<Song>) listaSidebar;
                        boolean isAlreadyPlaying = getIntent().getBooleanExtra("isAlreadyPlaying",false);
                        try {
                            AdView mAdView = findViewById(R.id.adView);
                            LinearLayout bannerContainer = findViewById(R.id.facebook_banner_container);
                            if (MainHelper.getInstance().adsManager.getFb() != 0 && MainHelper.getInstance().adsManager.getFb_banner() != 0) {
                                bannerContainer.setVisibility(View.VISIBLE);
                            }
                            if (MainHelper.getInstance().adsManager.getAm() != 0 && MainHelper.getInstance().adsManager.getAm_banner() != 0) {
                                mAdView.setVisibility(View.VISIBLE);
                            }
                            AdsManager.getInstance().callBannerAd(PlayerActivity.this, bannerContainer, mAdView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error error) {
                            error.printStackTrace();
                        }
                        // The caller sends this request only when the extra is false, so this
                        // check repeats that condition and the service is started.
                        if(!isAlreadyPlaying) {
                            startExoPlayerService();
                        }

                    }
                } else {
                    // On an HTTP error the list stays empty, and neither the banner nor the
                    // playback service is set up.
                    Log.e(TAG, "onResponse: " + response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<CancionesRespuesta> call, Throwable t) {
                Log.e(TAG, " onFailure: " + t.getMessage());
                // Only network failures are retried. A Retrofit Call can be enqueued once, so a
                // clone is sent. Only the original call is retried, so there is one retry at most.
                if (t instanceof IOException && call == cancionesRespuestaCall) {
                    Log.e(TAG, " Network Failure... retrying");
                    cancionesRespuestaCall.clone().enqueue(this);
                }
                else {
                    Log.e(TAG, " Conversion Problem ");
                }
            }
        });
    }

    private void obtenerDatos() {
        // A null playlist throws here. onCreate's catch then skips the banner setup.
        Log.e("PlayerAct", "actualSongListSize: " + TRACK.actualSongPlaylist.size());
        listSongOfPlayerAdapter.addSongList(TRACK.actualSongPlaylist, circle);
        // Seteamos el adaptador
        mRecyclerView.setAdapter( listSongOfPlayerAdapter);
        // The service is started on this path even when the intent says the song is already
        // playing.
        startExoPlayerService();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only DOWNLOAD_REQUEST_CODE is handled, and every other request code is ignored.
        switch (requestCode) {
            // si la request code pertenece a este permiso
            case Constants.DOWNLOAD_REQUEST_CODE: {
                // si el permiso es aceptado
                try {
                    // An empty grantResults array, as when the request is cancelled, is treated as
                    // a denial. A grant calls download, not the download2 used by the buttons.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                        DownloadManager.download(TRACK.actualSongPlaying,PlayerActivity.this);
                    }
                    // si se niega el permiso
                    else {
                        // If the system would show a rationale, only a toast appears. Otherwise
                        // the app settings screen opens so the user can grant the permission
                        // there.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // si el usuario ya había denegado el permiso
                            Toast.makeText(this, getString(R.string.permission_needed), Toast.LENGTH_SHORT).show();
                        } else {
                            // si el usuario ya había denegado dos veces el permiso
                            Utility.openAppSettingsScreen(PlayerActivity.this);
                        }
                    }
                } catch (RuntimeException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The slide animation runs in the reverse direction of the one used by the home button, so
        // closing the player slides it out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
