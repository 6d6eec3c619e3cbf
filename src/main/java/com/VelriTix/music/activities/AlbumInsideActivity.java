/*
 * Shows the songs of one album. It gets the album from Intent extras, fills a
 * ListSongOfAlbumAdapter from the remote API or, for a local album, from DBManager, and keeps the
 * mini player and download bar in sync with shared app state. Much of the screen's state is
 * published into the MainHelper singleton: the album name, cover and artist, the adapter, the mini
 * player controls and the download progress views. Other code reads and updates these through the
 * singleton, so onCreate and onResume both re-register this activity's views. Pull-to-refresh
 * reloads the list, and a delayed Runnable stops the spinner if the reload never does.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.VelriTix.music.R;
import com.VelriTix.music.adapters.ListSongOfAlbumAdapter;
import com.VelriTix.music.managers.AppManager;
import com.VelriTix.music.managers.DBManager;
import com.VelriTix.music.managers.DownloadManager;
import com.VelriTix.music.managers.PopupManager;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.modelsApiAnswers.CancionesRespuesta;
import com.VelriTix.music.mp3tecaapi.Mp3apiService;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.NAVIGATIONHANDLER;
import com.VelriTix.music.singletons.TRACK;
import com.VelriTix.music.songCustom.SongListenerImageView;
import com.VelriTix.music.songCustom.SongListenerTextView;
import com.VelriTix.music.utilities.Constants;
import com.VelriTix.music.utilities.DownloadsHelper;
import com.VelriTix.music.utilities.MP3tecaRetrofit;
import com.VelriTix.music.utilities.NetworkUtils;
import com.VelriTix.music.utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlbumInsideActivity extends CoreActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_inside);
        appManager = AppManager.getInstance();

        SongListenerTextView songName = findViewById(R.id.songTitle);
        SongListenerTextView songArtist = findViewById(R.id.songArtistName);
        SongListenerImageView songCover = findViewById(R.id.mini_player_song_img);
        songName.setSelected(true);

        /* Mini Player */
        miniPlayer = findViewById(R.id.player_mini);

        // All three mini-player views are registered on the shared song value so they can follow
        // the current song.
        TRACK.songPlayingValueModel.setListener(songName);
        TRACK.songPlayingValueModel.setListener(songArtist);
        TRACK.songPlayingValueModel.setListener(songCover);

        // Feeds the existing value back through setValue once the three listeners are registered.
        // The call is skipped when no song has been set yet.
        if(TRACK.songPlayingValueModel.getValue()!=null){
            TRACK.songPlayingValueModel.setValue(TRACK.songPlayingValueModel.getValue());
        }

        refreshLayout = findViewById(R.id.swipeRefresh_album_inside);

        if(Utility.isAppInNightMode(this)) {
            // from Night theme
            Utility.changeSwipeRefreshColor(refreshLayout);
        }

        FrameLayout homeBtn = findViewById(R.id.topbar_home_btn);

        downloadBar = findViewById(R.id.download_bar);
        // Tapping the download bar opens the screen that lists download progress.
        downloadBar.setOnClickListener(v -> {
            Intent downloadsProgressActivityIntent = new Intent(AlbumInsideActivity.this, DownloadsProgressActivity.class);
            startActivity(downloadsProgressActivityIntent);
        });

        // The shared DownloadsHelper gets a reference to this screen's bar, replacing whichever
        // bar it held before.
        DownloadsHelper.getInstance().downloadBar = downloadBar;

        downloadProgressBar = findViewById(R.id.item_downloading_progress);
        downloadPercentTxt = findViewById(R.id.item_downloading_percent_txt);
        downloadCountTxt = findViewById(R.id.item_downloading_name);

        // mutate() gives this progress bar its own drawable state, so the color filter does not
        // tint other bars sharing the same resource.
        Drawable downloadProgressBarDrawable = downloadProgressBar.getProgressDrawable().mutate();

        downloadProgressBarDrawable.setColorFilter(Utility.colorFromAttr(this, R.attr.MP3downloadprogresscolor), PorterDuff.Mode.SRC_IN);
        downloadProgressBar.setProgressDrawable(downloadProgressBarDrawable);

        // set the miniplayer
        setMiniPlayer(miniPlayer);

        // set the mini player controls
        MainHelper.getInstance().miniPlayerControlsAlb = findViewById(R.id.exo_player_view_mini);
        // A timeout of 0 keeps the ExoPlayer controls from hiding themselves after inactivity.
        MainHelper.getInstance().miniPlayerControlsAlb.setShowTimeoutMs(0);
        MainHelper.getInstance().miniPlayerControlsAlb.setPlayer(MainHelper.getInstance().exoPlayer);

        // Set toolbar in action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar back button runs the normal back handling, then applies a slide-right
        // transition.
        LinearLayout back_btn = toolbar.findViewById(R.id.toolbar_back_btn);
        back_btn.setOnClickListener(v -> {
            onBackPressed();
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
        });

        // Only the default title is hidden; any Error raised here is logged and the screen
        // continues.
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }catch (Error e){
            Log.e("Error: ",e.toString());
        }

        circle      = findViewById(R.id.circular_progress);
        availableTxtVw  = findViewById(R.id.not_available_text);
        // Missing extras fall back to null strings, album id 0 and a remote (non-local) album.
        albumCover          = getIntent().getStringExtra("actAlbumImage");
        albumName         = getIntent().getStringExtra("actAlbumName");
        albumArtist       = getIntent().getStringExtra("actAlbumArtist");
        albumID       = getIntent().getIntExtra("actAlbumID", 0);
        isLocalAlbum  = getIntent().getBooleanExtra("isLocalAlbum", false);

        mRecyclerView = findViewById(R.id.recycler_view_inside_album);

        listSongOfAlbumAdapter = new ListSongOfAlbumAdapter(this, isLocalAlbum);
        mRecyclerView.setAdapter(listSongOfAlbumAdapter);
        mRecyclerView.setHasFixedSize(true);
        // A span count of 1 lays the songs out as a single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // These album details and the adapter are stored in the singleton so code outside this
        // activity can reach the album now on screen.
        MainHelper.getInstance().localAlbumName = albumName;
        MainHelper.getInstance().localAlbumCover = albumCover;
        MainHelper.getInstance().localAlbumArtist = albumArtist;

        MainHelper.getInstance().listSongOfAlbumAdapter = listSongOfAlbumAdapter;

        // Set up the options button
        LinearLayout optionsBtn = toolbar.findViewById(R.id.toolbar_search_btn);
        optionsBtn.setOnClickListener(v -> {
            Utility.makeVibration(this);
            // Remote albums pass the adapter's loaded songs to the options popup. Local albums
            // pass only the current album.
            if(!isLocalAlbum){
                PopupManager.ShowAlbumOptionsPopup(this, listSongOfAlbumAdapter.getDataSet(), MainHelper.getInstance().actualAlbum);
            }else{
                PopupManager.ShowLocalAlbumOptionsPopup(this, MainHelper.getInstance().actualAlbum);
            }
        });

        ImageView optionsBtnImg = toolbar.findViewById(R.id.toolbar_search_btn_img);
        optionsBtnImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.options));

        // A remote album loads over the network, and connectionForContent updates the list,
        // spinner and not-available text. A local album is filled straight from DBManager into the
        // adapter.
        if(!isLocalAlbum){
            obtenerDatos(albumCover, albumName, albumArtist);
            NetworkUtils.connectionForContent(this, mRecyclerView, circle, availableTxtVw);
        }
        else {
            DBManager.mostrarAlbumLocal(albumName, listSongOfAlbumAdapter, albumCover, albumName, albumArtist);
        }

        // The download bar is visible only while the shared isThereADownload flag is true.
        // onResume repeats this check because the flag can change while this screen is in the
        // background.
        if(MainHelper.getInstance().isThereADownload){
            downloadBar.setVisibility(View.VISIBLE);
        }
        else{
            downloadBar.setVisibility(View.GONE);
        }

        // mini player
        if(MainHelper.getInstance().exoPlayer!=null){
            miniPlayer.setVisibility(View.VISIBLE);
        }else {
            miniPlayer.setVisibility(View.GONE);
        }

        miniPlayer.setOnClickListener(v->{
            appManager.setOpeningFromMiniPlayer(Constants.IS_BACK_TO_PLAYER_FROM_MINI_PLAYER);
            // Saves the index of the playing item so PlayerActivity, opened with isAlreadyPlaying,
            // can resume from the song already playing.
            MainHelper.songPlayingListNumber = MainHelper.getInstance().exoPlayer.getCurrentWindowIndex();
            Intent miniPlayerIntent = new Intent(this, PlayerActivity.class);
            miniPlayerIntent.putExtra("isAlreadyPlaying", true);
            startActivity(miniPlayerIntent);
            overridePendingTransition(R.anim.slide_from_bottom, R.anim.be_static);
        });

        homeBtn.setOnClickListener(v -> {
            Intent homeIntent = new Intent(AlbumInsideActivity.this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings back the existing MainActivity and removes the
            // activities stacked above it, instead of creating a new one.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NAVIGATIONHANDLER.isBackFromAppLogo = true;
            NAVIGATIONHANDLER.changeDrawerBtnToGoHome = false;
            startActivity(homeIntent);

            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        });

        refreshLayout.setOnRefreshListener(() -> {
            // On a remote album the reload runs only on Lollipop or later, and only with a
            // connection. A local album is re-read from DBManager, and the spinner stops at once.
            if (!isLocalAlbum){
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    if(NetworkUtils.isThereConnection(AlbumInsideActivity.this)) obtenerDatosRefresh(albumCover, albumName, albumArtist);
                    else{
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(AlbumInsideActivity.this, getString(R.string.connection_not_avialiable), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else{
                DBManager.mostrarAlbumLocal(albumName,listSongOfAlbumAdapter, albumCover, albumName, albumArtist);
                refreshLayout.setRefreshing(false);
            }
            // Every refresh schedules the 5000 ms Runnable. If a remote reload fails or returns an
            // error, nothing else calls setRefreshing(false), so the Runnable clears the spinner
            // about 5 seconds later.
            handler.postDelayed(runnable, interval);
        });

        setDownloadBar(downloadBar);
        // The singleton holds a single set of progress views, so this screen registers its own for
        // download updates to show here.
        MainHelper.getInstance().downloadingBlockProgressBar = downloadProgressBar;
        MainHelper.getInstance().downloadPercentTxt = downloadPercentTxt;
        MainHelper.getInstance().downloadCountTxt = downloadCountTxt;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the adapter already holds songs, for example on returning to this screen, the
        // loading circle is hidden.
        if(listSongOfAlbumAdapter.getItemCount()>0) circle.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(MainHelper.getInstance().isThereADownload){
            downloadBar.setVisibility(View.VISIBLE);
        }
        else{
            downloadBar.setVisibility(View.GONE);
        }

        // These are re-registered because another screen may have replaced the singleton's
        // progress views while this one was hidden.
        MainHelper.getInstance().downloadingBlockProgressBar = downloadProgressBar;
        MainHelper.getInstance().downloadPercentTxt = downloadPercentTxt;
        MainHelper.getInstance().downloadCountTxt = downloadCountTxt;

        // mini player
        if(MainHelper.getInstance().exoPlayer!=null){
            MainHelper.getInstance().miniPlayerControlsAlb.setPlayer(MainHelper.getInstance().exoPlayer);
            miniPlayer.setVisibility(View.VISIBLE);
        }else {
            miniPlayer.setVisibility(View.GONE);
        }

        if(!isLocalAlbum){
            NetworkUtils.connectionForContent(AlbumInsideActivity.this, mRecyclerView, circle, availableTxtVw);
        }
    }

    /**
     * Replaces the whole list with a fresh copy of the album: it sets the album info, clears the
     * old songs and adds the new ones, then stops the spinner and shows a toast. A null body or an
     * error response leaves the list untouched.
     */
    private void obtenerDatosRefresh(String albumArtwork, String albumName, String albumArtist){
        Mp3apiService services = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);
        Call<CancionesRespuesta> cancionesRespuestaCall = services.obtenercancionesdelAlbum(albumID);

        cancionesRespuestaCall.enqueue(new Callback<CancionesRespuesta>() {
            @Override
            public void onResponse(@NonNull Call<CancionesRespuesta> call, @NonNull Response<CancionesRespuesta> response) {
                if(response.isSuccessful()){
                    CancionesRespuesta songRespuesta = response.body();
                    if(songRespuesta !=null){
                        List<Song> songList = songRespuesta.getData();

                        Utility.blinkAnim(mRecyclerView, "visibility");

                        listSongOfAlbumAdapter.setActualAlbumInfo(albumArtwork, albumName, albumArtist);
                        listSongOfAlbumAdapter.removeSongList();
                        listSongOfAlbumAdapter.addSongList((ArrayList<Song>) songList);
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(AlbumInsideActivity.this, getString(R.string.album_in_refreshed), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Log.e(TAG, "onResponse: "+response.errorBody());
                }

            }

            @Override
            public void onFailure(@NonNull Call<CancionesRespuesta> call, @NonNull Throwable t) {
                Log.e(TAG, " onFailure: "+t.getMessage());

            }
        });
    }

    /**
     * Performs the first load of the album's songs. The adapter receives the circle and
     * not-available text together with the list, so it can update them from the result.
     */
    private void obtenerDatos(String albumArtwork, String albumName, String albumArtist){
        Mp3apiService services = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);
        Call<CancionesRespuesta> cancionesRespuestaCall = services.obtenercancionesdelAlbum(albumID);

        cancionesRespuestaCall.enqueue(new Callback<CancionesRespuesta>() {
            @Override
            public void onResponse(@NonNull Call<CancionesRespuesta> call, @NonNull Response<CancionesRespuesta> response) {
                if(response.isSuccessful()){
                    CancionesRespuesta songRespuesta = response.body();
                    if(songRespuesta !=null){

                        List<Song> songList = songRespuesta.getData();
                        listSongOfAlbumAdapter.addSongList((ArrayList<Song>) songList, circle, availableTxtVw);
                        listSongOfAlbumAdapter.setActualAlbumInfo(albumArtwork, albumName, albumArtist);
                    }
                }else{
                    Log.e(TAG, "onResponse: "+response.errorBody());

                }

            }

            @Override
            public void onFailure(@NonNull Call<CancionesRespuesta> call, @NonNull Throwable t) {
                Log.e(TAG, " onFailure: "+t.getMessage());

                // A failure that is not an IOException, such as a response that cannot be
                // converted, is logged without a retry.
                if (t instanceof IOException && call == cancionesRespuestaCall) {
                    Log.e(TAG, " Network Failure... retrying");
                    // A Retrofit Call can be executed only once, so a retry needs a clone. Only the
                    // original call is retried, so a failed retry ends it.
                    cancionesRespuestaCall.clone().enqueue(this);
                }
                else{
                    Log.e(TAG, " Conversion Problem ");
                }
            }
        });
    }

    @Override
    public ConstraintLayout getDownloadBar() {
        return downloadBar;
    }

    /**
     * Every finish, including the one from the back button, plays the slide-right exit transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the download permission request is handled here. When it is granted, the whole
        // album stored in MainHelper.actualAlbum is downloaded.
        if (requestCode == Constants.DOWNLOAD_REQUEST_CODE) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(AlbumInsideActivity.this, "Permiso Otorgado", Toast.LENGTH_SHORT).show();
                DownloadManager.downloadAlbum(MainHelper.getInstance().actualAlbum.getId(),AlbumInsideActivity.this);
            }
            //Si hay un tilde en la casilla de verificación, significa que el usuario
            // seleccionó "Rechazar siempre" (o "Rechazar siempre" en algunos dispositivos)
            //de lo contrario, significa que el usuario rechazó nuestra solicitud.
            else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Toast.makeText(AlbumInsideActivity.this, "Permiso necesario para poder descargar", Toast.LENGTH_SHORT).show();
            }

            //sugerir que el usuario ingrese a los ajustes y habilite manualmente los permisos
            else {
                Utility.openAppSettingsScreen(this);
            }
        }
    }

    /**
     * The delay, in milliseconds, after which a refresh still in progress is stopped by the
     * Runnable.
     */
    private final int interval = 5000;
    /**
     * The no-argument Handler posts to the Looper of the thread that constructs the activity.
     */
    private final Handler handler = new Handler();
    private final Runnable runnable = new Runnable(){
        public void run() {
            if(refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
                Log.e("Refresh", "Refreshing off now");
            }
        }
    };

    private RecyclerView mRecyclerView;
    private ListSongOfAlbumAdapter listSongOfAlbumAdapter;
    private ProgressBar circle;
    private TextView availableTxtVw;
    private int albumID;
    private String albumCover;
    private String albumArtist;
    private String albumName;
    private boolean isLocalAlbum;
    private FrameLayout miniPlayer;
    private SwipeRefreshLayout refreshLayout;
    private ConstraintLayout downloadBar;
    private ProgressBar downloadProgressBar;
    private TextView downloadPercentTxt, downloadCountTxt;

    private AppManager appManager;

    private static final String TAG = "AlbumInsideActivity";
}
