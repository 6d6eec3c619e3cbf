// Stand-in for ExoPlayer's mediasession extension (not served at 2.14.2): keeps a MediaSessionCompat in step with a player.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

public final class MediaSessionConnector {

    /**
     * These actions are advertised unchanged whatever the player's state, unlike the library,
     * which works its actions out from the player, e.g. offering seeking only when the current
     * window is seekable.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SEEK_TO
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM;

    private final MediaSessionCompat mediaSession;
    private final Connection connection = new Connection();
    private TimelineQueueNavigator queueNavigator;
    private Player player;

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    public void setQueueNavigator(TimelineQueueNavigator queueNavigator) {
        this.queueNavigator = queueNavigator;
        if (player != null) {
            queueNavigator.publishQueue(player);
            update();
        }
    }

    public void setPlayer(Player player) {
        if (this.player != null) {
            this.player.removeListener(connection);
            mediaSession.setCallback(null);
        }
        this.player = player;
        if (player != null) {
            player.addListener(connection);
            mediaSession.setCallback(connection);
            if (queueNavigator != null) queueNavigator.publishQueue(player);
            update();
        }
    }

    private void update() {
        int state;
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                state = player.getPlayWhenReady() ? PlaybackStateCompat.STATE_BUFFERING : PlaybackStateCompat.STATE_PAUSED;
                break;
            case Player.STATE_READY:
                state = player.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                break;
            case Player.STATE_ENDED:
                state = PlaybackStateCompat.STATE_STOPPED;
                break;
            default:
                state = PlaybackStateCompat.STATE_NONE;
        }
        int window = player.getCurrentWindowIndex();
        // The active queue item id is the window index even when no navigator is set, unlike the
        // library, which then reports an unknown id and otherwise asks the navigator.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(state, player.getCurrentPosition(), state == PlaybackStateCompat.STATE_PLAYING ? player.getPlaybackParameters().speed : 0f)
                .setActions(ACTIONS)
                .setActiveQueueItemId(window)
                .build());
        // Only title, artist and duration are set in this stub, unlike the library's default
        // metadata provider, which also copies other description fields such as the media id.
        MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder();
        if (queueNavigator != null && window < player.getCurrentTimeline().getWindowCount()) {
            MediaDescriptionCompat description = queueNavigator.getMediaDescription(player, window);
            metadata.putText(MediaMetadataCompat.METADATA_KEY_TITLE, description.getTitle())
                    .putText(MediaMetadataCompat.METADATA_KEY_ARTIST, description.getSubtitle());
        }
        if (player.getDuration() != C.TIME_UNSET) {
            metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, player.getDuration());
        }
        mediaSession.setMetadata(metadata.build());
    }

    private final class Connection extends MediaSessionCompat.Callback implements Player.Listener {

        @Override
        public void onEvents(Player player, Player.Events events) {
            if (events.contains(Player.EVENT_TIMELINE_CHANGED) && queueNavigator != null) {
                queueNavigator.publishQueue(player);
            }
            update();
        }

        @Override
        public void onPlay() {
            if (player.getPlaybackState() == Player.STATE_IDLE) {
                player.prepare();
            } else if (player.getPlaybackState() == Player.STATE_ENDED) {
                player.seekToDefaultPosition();
            }
            player.play();
        }

        @Override
        public void onPause() {
            player.pause();
        }

        @Override
        public void onStop() {
            player.stop();
        }

        @Override
        public void onSkipToNext() {
            player.next();
        }

        @Override
        public void onSkipToPrevious() {
            player.previous();
        }

        @Override
        public void onSkipToQueueItem(long id) {
            player.seekToDefaultPosition((int) id);
        }

        @Override
        public void onSeekTo(long position) {
            player.seekTo(position);
        }
    }
}
