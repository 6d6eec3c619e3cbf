/*
 * Base class for the app's screens. onCreate picks the dark or light theme and the status-bar
 * color before super.onCreate inflates anything, applies the saved locale, and registers a local
 * receiver for download completion; onDestroy unregisters it. Subclasses hand over their download
 * bar and mini player through the setters so the receiver can hide the bar. The class also starts
 * and stops the ReproducirMusica playback service and releases the shared ExoPlayer on
 * finishAndRemoveTask.
 */
package com.VelriTix.music.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.VelriTix.music.R;
import com.VelriTix.music.managers.DownloadManager;
import com.VelriTix.music.services.ReproducirMusica;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.utilities.LocaleHelper;
import com.VelriTix.music.utilities.Utility;
import com.google.android.exoplayer2.util.Util;

public abstract class CoreActivity extends AppCompatActivity {
    private ConstraintLayout downloadBar;
    private FrameLayout miniPlayer;
    private Context context;

    public ConstraintLayout getDownloadBar(){
        return this.downloadBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        // The theme must be set before super.onCreate, or views would inflate with the default
        // theme.
        if (Utility.isAppInNightMode(this)) {
            setTheme(R.style.DarkTheme);
            Utility.darkenStatusBar(this, R.color.negro_9);
        } else {
            setTheme(R.style.AppTheme);
            Utility.darkenStatusBar(this, R.color.status_bar_color);
        }
        super.onCreate(savedInstanceState);
        LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this));
        // LocalBroadcastManager delivers only intents sent through it inside this process, so this
        // receiver sees the completion action only when the app broadcasts it locally.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(onDownloadComplete, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
    }

    public void startExoPlayerService(){
        Intent intent = new Intent(this, ReproducirMusica.class);
        // ExoPlayer's Util.startForegroundService calls startForegroundService on API 26 and
        // above, and startService below that.
        Util.startForegroundService(this, intent);
    }

    public void stopExoPlayerService(){
        Intent intent = new Intent(this, ReproducirMusica.class);
        stopService(intent);
    }

    @Override
    public void finishAndRemoveTask() {
        try {
            // Setting the shared player to null after releasing it lets the null checks elsewhere
            // treat playback as stopped.
            if(MainHelper.getInstance().exoPlayer != null){
                MainHelper.getInstance().exoPlayer.release();
                MainHelper.getInstance().exoPlayer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.finishAndRemoveTask();
    }

    void setDownloadBar(ConstraintLayout downloadBar){
        this.downloadBar = downloadBar;
    }

    @Override
    protected void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(onDownloadComplete);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the saved locale before any resources are read.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * Acts only on the download whose id matches DownloadManager.downloadID, then clears the
     * shared download state. A missing extra reads as 1. A screen that never passed a download bar
     * to setDownloadBar has none to hide.
     */
    private final BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast
            long id = intent.getLongExtra("extra_download_id", 1);
            //Checking if the received broadcast is for our enqueued download by matching download id
            if (DownloadManager.downloadID == id) {
                if (downloadBar != null) downloadBar.setVisibility(View.GONE);
                MainHelper.getInstance().numberOfItemsDownloading = 0;
                MainHelper.getInstance().isThereADownload = false;
                Toast.makeText(context, getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
            }
        }
    };

    public void setMiniPlayer(FrameLayout miniPlayer) {
        this.miniPlayer = miniPlayer;
    }

    public FrameLayout getMiniPlayer() {
        return miniPlayer;
    }
}
