// Stand-in for ExoPlayer's mediasession extension (not served at 2.14.2): publishes the player's windows as the session queue.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;

import java.util.ArrayList;
import java.util.List;

public abstract class TimelineQueueNavigator {

    private final MediaSessionCompat mediaSession;

    public TimelineQueueNavigator(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    public abstract MediaDescriptionCompat getMediaDescription(Player player, int windowIndex);

    // One queue item per window; its id is the window index.
    void publishQueue(Player player) {
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        int count = player.getCurrentTimeline().getWindowCount();
        for (int i = 0; i < count; i++) {
            queue.add(new MediaSessionCompat.QueueItem(getMediaDescription(player, i), i));
        }
        mediaSession.setQueue(queue);
    }
}
