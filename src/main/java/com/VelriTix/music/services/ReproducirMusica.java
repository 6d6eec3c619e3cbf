/*
 * Runs music playback as an Android service. On creation it builds a SimpleExoPlayer over the
 * shared TRACK.actualSongPlaylist, starts at TRACK.actualSongPlaying and loops the whole queue.
 * The player is published through MainHelper so that controls and adapters can attach to it. A
 * listener keeps shared state in step with the player: on a track change it appends a flagged song
 * and updates the current song, its artists and its cover. When the player is ready it attaches
 * the controls and records one play. A notification manager posts the playback notification and
 * makes the service foreground, and a media session exposes the queue to media controllers.
 */
package com.VelriTix.music.services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.VelriTix.music.R;
import com.VelriTix.music.adapters.DescriptionAdapter;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.singletons.MP3tecaApiHelper;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.TRACK;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;

public class ReproducirMusica extends Service
{
    /**
     * Also stored in MainHelper.exoPlayer, so both references point at the same player until
     * turnOffPlayer releases it.
     */
    private SimpleExoPlayer exoPlayer;
    /**
     * Holds one source per playlist song in playlist order; the track-change listener appends
     * later songs to it.
     */
    private ConcatenatingMediaSource concatenatingMediaSource;
    private DescriptionAdapter descriptionAdapter;
    private PlayerNotificationManager playerNotificationManager;
    private Context context;
    private MediaSessionCompat mediaSession;
    private MediaSessionConnector mediaSessionConnector;
    /**
     * Cleared on each track change and set after the first ready-while-playing event, so each song
     * change registers at most one play.
     */
    private boolean isPlayRegistered;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // PlayExo reads TRACK.actualSongPlaying and TRACK.actualSongPlaylist at this moment. With
        // no playlist the player is created but never prepared, so nothing plays.
        context=this;
        descriptionAdapter=new DescriptionAdapter(this);
        PlayExo(TRACK.actualSongPlaying);
    }

    /**
     * Builds the player and everything tied to it, in this order: media sources, listener,
     * notification manager, media session, then audio attributes. Most optional setup steps sit in
     * their own try, so a failure in one of them still leaves playback running.
     */
    private void PlayExo(Song songPlaying)
            throws OutOfMemoryError
    {


        AdaptiveTrackSelection.Factory trackSelectionFactory=new AdaptiveTrackSelection.Factory();
        // One factory serves both the initial sources and the songs appended later in
        // onTracksChanged, so every link is loaded the same way.
        DataSource.Factory dataSourceFactory=new DefaultDataSourceFactory(context, Util.getUserAgent(this.context,context.getPackageName()));

        exoPlayer= ExoPlayerFactory.newSimpleInstance(context,new DefaultTrackSelector(trackSelectionFactory));
        MainHelper.getInstance().exoPlayer=exoPlayer;
        try
        {
            if (TRACK.actualSongPlaylist!=null)
            {
                MediaSource[] list;
                list = new MediaSource[TRACK.actualSongPlaylist.size()];
                for (int i=0;i<TRACK.actualSongPlaylist.size();i++)
                    list[i]=new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(TRACK.actualSongPlaylist.get(i).getLink()));
                for (int i=0;i<TRACK.actualSongPlaylist.size();i++)
                {
                    // Ids are compared as strings. On a match the queue is prepared and the player
                    // moves to window i; for example, a match at i = 3 starts on the fourth song.
                    // With no match the player is never prepared.
                    if (songPlaying.getId().equals(TRACK.actualSongPlaylist.get(i).getId()))
                    {
                        concatenatingMediaSource=new ConcatenatingMediaSource(list);
                        MediaSource mediaSource=null;
                        if (list.length==1)
                            mediaSource=list[0];
                        else
                            mediaSource=concatenatingMediaSource;

                        exoPlayer.prepare(mediaSource);
                        exoPlayer.seekTo(i, C.TIME_UNSET);
                    }

                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // REPEAT_MODE_ALL wraps from the last window back to the first. setPlayWhenReady makes
        // playback begin as soon as the player becomes ready.
        exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.addListener(new Player.EventListener()
        {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason)
            {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
            {
                // When the flag is set, the last song of TRACK.actualSongPlaylist, the one just
                // added, is appended to the queue. Clearing the flag limits this to one addition
                // per request.
                if (MainHelper.getInstance().isPlaylistReadyToUpdate)
                {
                    ProgressiveMediaSource tmpSound=new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(TRACK.actualSongPlaylist.get(TRACK.actualSongPlaylist.size()-1).getLink()));
                    concatenatingMediaSource.addMediaSource(tmpSound);
                    MainHelper.getInstance().isPlaylistReadyToUpdate=false;
                }

                exoPlayer.getCurrentPosition();
                // A new song: its play is registered once it is ready.
                isPlayRegistered=false;
                // The window index doubles as an index into TRACK.actualSongPlaylist because the
                // sources were built in the same order. The surrounding try absorbs an index past
                // the end of the list.
                int windowIndex=exoPlayer.getCurrentWindowIndex();
                try
                {
                    if (MainHelper.getInstance().listSongOfPlayerAdapter!=null)
                        MainHelper.getInstance().listSongOfPlayerAdapter.refreshSongItemPlaying(windowIndex);

                    // The artist list of the song now playing replaces both the shared
                    // artistasOfSong and the adapter's contents. A song with no artists leaves the
                    // previous artists in place.
                    if (TRACK.actualSongPlaylist.get(windowIndex)!=null && TRACK.actualSongPlaylist.get(windowIndex).getArtist()!=null)
                    {

                        MainHelper.getInstance().artistasOfSong=(ArrayList)TRACK.actualSongPlaylist.get(windowIndex).getArtist();
                        if (MainHelper.getInstance().listArtistsOfSongAdapter!=null)
                        {
                            MainHelper.getInstance().listArtistsOfSongAdapter.removeSongList();
                            MainHelper.getInstance().listArtistsOfSongAdapter.addArtistList((ArrayList)TRACK.actualSongPlaylist.get(windowIndex).getArtist());
                        }

                    }

                    // The cover loads asynchronously at 256 by 256 into
                    // MainHelper.notificationPlayerCover, where getMediaDescription reads it.
                    // Until it arrives, descriptions carry whatever bitmap was stored before.
                    Glide.with(context).asBitmap().load(TRACK.actualSongPlaylist.get(windowIndex).getBigImage()).override(256,256).into(new CustomTarget<Bitmap>()
                    {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                        {
                            MainHelper.getInstance().notificationPlayerCover=null;
                            MainHelper.getInstance().notificationPlayerCover=resource;
                            Log.e("Bitmap",""+MainHelper.getInstance().notificationPlayerCover.getByteCount());
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
                    // After a deletion, the song one window earlier is taken as playing (the first
                    // song on the first window). The flag below is cleared only if this whole
                    // block completes.
                    if (!MainHelper.getInstance().isRefreshingListFromDelete)
                        TRACK.actualSongPlaying=TRACK.actualSongPlaylist.get(windowIndex);
                    else
                        TRACK.actualSongPlaying=TRACK.actualSongPlaylist.get(Math.max(windowIndex-1, 0));
                    // setValue hands the new current song to whatever observes
                    // songPlayingValueModel.
                    TRACK.songPlayingValueModel.setValue(TRACK.actualSongPlaying);
                    MainHelper.getInstance().isRefreshingListFromDelete=false;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public  void onPlaybackParametersChanged(PlaybackParameters playbackParameters){}

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
            {
                // This also fires each time playback resumes or finishes buffering; a song's play
                // is registered on the first of these only.
                if (playWhenReady && playbackState== Player.STATE_READY)
                {
                    // Each control view that exists gets the player here, so a view created after
                    // the service started picks the player up the next time playback becomes
                    // ready.
                    if (MainHelper.getInstance().mainPlayerControls!=null)
                        MainHelper.getInstance().mainPlayerControls.setPlayer(exoPlayer);

                    if (MainHelper.getInstance().miniPlayerControls!=null)
                        MainHelper.getInstance().miniPlayerControls.setPlayer(exoPlayer);

                    if (MainHelper.getInstance().miniPlayerControlsArt!=null)
                        MainHelper.getInstance().miniPlayerControlsArt.setPlayer(exoPlayer);

                    if (MainHelper.getInstance().miniPlayerControlsAlb!=null)
                        MainHelper.getInstance().miniPlayerControlsAlb.setPlayer(exoPlayer);

                    try
                    {
                        int i = exoPlayer.getCurrentWindowIndex();
                        // Local songs are skipped but still marked as registered. If a remote id
                        // does not parse as an int, the exception skips the flag assignment, so
                        // the attempt repeats on the next ready event.
                        if (!isPlayRegistered && !TRACK.actualSongPlaylist.get(i).isLocal())
                            MP3tecaApiHelper.registerReproductionInApi(Integer.parseInt(TRACK.actualSongPlaylist.get(i).getId()));
                        isPlayRegistered=true;
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException e)
            {
                // Any playback error stops the service, and onDestroy then releases the player.
                Log.e("ExoPlaybackException-DX",""+e.getMessage());
                stopSelf();
            }

            @Override
            public  void onPositionDiscontinuity(int reason){}

            @Override
            public  void onSeekProcessed(){}
        });


        // The channel is created from the two string resources. Posting the notification makes the
        // service foreground, and cancelling it, by the user or otherwise, stops the service.
        playerNotificationManager =PlayerNotificationManager.createWithNotificationChannel(context, "TheFirst", R.string.mp3teca_channel, R.string.mp3teca_channel_description, 1, descriptionAdapter, new PlayerNotificationManager.NotificationListener()
        {
            @Override
            public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing)
            {
                startForeground(notificationId,notification);
            }

            @Override
            public void onNotificationCancelled(int notificationId, boolean dismissedByUser)
            {
                stopSelf();
            }
        });


        try
        {
            playerNotificationManager.setPlayer(exoPlayer);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Zero increments keep fast-forward and rewind buttons out of the notification.
        playerNotificationManager.setFastForwardIncrementMs(0L);
        playerNotificationManager.setRewindIncrementMs(0L);
        try
        {
            playerNotificationManager.setColor(ContextCompat.getColor(context,R.color.negro_3));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        playerNotificationManager.setColorized(true);
        playerNotificationManager.setSmallIcon(R.drawable.mp3teca_m);
        try
        {
            playerNotificationManager.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE);
        }
        catch (RuntimeException ex)
        {
            ex.printStackTrace();
        }
        try
        {
            playerNotificationManager.setUseChronometer(false);
        }
        catch (RuntimeException ex)
        {
            ex.printStackTrace();
        }

        try
        {
            // The session is active from the start. Its token lets the notification act as a media
            // notification, and the connector maps session commands onto the player.
            mediaSession = new MediaSessionCompat(context,context.getPackageName());
            mediaSession.setActive(true);

            try
            {
                playerNotificationManager.setMediaSessionToken(mediaSession.getSessionToken());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            catch (Error ex)
            {
                ex.printStackTrace();
            }

            mediaSessionConnector = new MediaSessionConnector(mediaSession);
            mediaSessionConnector.setQueueNavigator(new TimelineQueueNavigator(mediaSession)
            {
                // Queue items are described from TRACK.actualSongPlaylist by window index. An
                // index past the list end, or any failure, yields an empty description instead of
                // throwing.
                @Override
                public MediaDescriptionCompat getMediaDescription(Player player, int windowIndex)
                {
                    try
                    {
                        if (windowIndex < TRACK.actualSongPlaylist.size())
                            return ReproducirMusica.getMediaDescription(TRACK.actualSongPlaylist.get(windowIndex));
                        else
                            return new MediaDescriptionCompat.Builder().build();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        return new MediaDescriptionCompat.Builder().build();
                    }
                    catch (Error err)
                    {
                        err.printStackTrace();
                        return new MediaDescriptionCompat.Builder().build();
                    }
                }
            });
            mediaSessionConnector.setPlayer(exoPlayer);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        catch (Error err)
        {
            err.printStackTrace();
        }

        // Each setContentType replaces the one before, so the built attributes carry
        // CONTENT_TYPE_MUSIC, the last.
        AudioAttributes audioAttributes = new  AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_SONIFICATION)
                .setContentType(C.CONTENT_TYPE_MOVIE)
                .setContentType(C.CONTENT_TYPE_SPEECH)
                .setContentType(C.CONTENT_TYPE_MUSIC)
                .build();

        // Passing true makes the player handle audio focus itself.
        exoPlayer.setAudioAttributes(audioAttributes,true);

    }


    /**
     * Builds a queue item from a song: its id, title, singer name as subtitle and artist extra,
     * and the shared notificationPlayerCover as icon. Every item built at the same moment gets
     * that same bitmap.
     */
    private static MediaDescriptionCompat getMediaDescription( Song song) throws OutOfMemoryError
    {
        Bundle extras = new Bundle();
        extras.putCharSequence(MediaMetadataCompat.METADATA_KEY_ARTIST,song.getSingerName());

        MediaDescriptionCompat.Builder builder;
        builder=new MediaDescriptionCompat.Builder().setMediaId(song.getId());

        return builder.setIconBitmap(MainHelper.getInstance().notificationPlayerCover)
                    .setTitle(song.getName())
                    .setSubtitle(song.getSingerName())
                    .setExtras(extras)
                    .build();
    }



    /**
     * Releases the session, detaches the player from the connector and the notification, releases
     * the player, then clears the MainHelper reference. An exception at any step ends the
     * sequence, and the remaining steps are not run.
     */
    private void turnOffPlayer()
    {
        try
        {
            mediaSession.release();
            mediaSessionConnector.setPlayer(null);
            playerNotificationManager.setPlayer(null);
            exoPlayer.release();
            exoPlayer = null;
            MainHelper.getInstance().exoPlayer.release();
            MainHelper.getInstance().exoPlayer=null;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        turnOffPlayer();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task also stops the service, which ends playback.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service lives only through start and stop calls.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The system will not recreate the service after killing it. Playback is set up in
        // onCreate, so further start calls change nothing.
        return START_NOT_STICKY;
    }
}
