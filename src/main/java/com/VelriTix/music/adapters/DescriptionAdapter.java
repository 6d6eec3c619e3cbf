/*
 * Supplies the ExoPlayer notification with the current song's title, singer, cover and tap action.
 * Each text method reads the entry of the shared TRACK.actualSongPlaylist at the player's current
 * window index, so that list has to stay in step with the player's queue. When the list is null or
 * empty, or the index is out of range, a string resource is shown instead. The cover is a bitmap
 * kept on MainHelper, with the app logo as fallback, and a tap on the notification opens
 * PlayerActivity.
 */
package com.VelriTix.music.adapters;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.PlayerActivity;
import com.VelriTix.music.managers.AppManager;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.TRACK;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

public class DescriptionAdapter implements PlayerNotificationManager.MediaDescriptionAdapter {

    private final Context context;
    private final AppManager appManager;

    public DescriptionAdapter(Context ctx) {

        context = ctx;
        appManager = AppManager.getInstance();
        Log.e("", "NotificationPlayerOn");

    }

    //Título de la canción actual
    @Override
    public String getCurrentContentTitle(Player player) {

        // The window index is the song's position in the player's queue. The range check keeps
        // get() inside the list; for example, index 3 on a 3-song list falls through to the
        // placeholder text.
        int currentSongPosition = player.getCurrentWindowIndex();
        String title;

        if (TRACK.actualSongPlaylist != null && !TRACK.actualSongPlaylist.isEmpty() && currentSongPosition < TRACK.actualSongPlaylist.size() && currentSongPosition >= 0) {

            title = TRACK.actualSongPlaylist.get(currentSongPosition).getName();

        } else {

            title = context.getString(R.string.no_name);

        }

        return title;

    }

    //Cantante de la canción actual
    @Override
    public String getCurrentContentText(Player player) {

        int currentSongPosition = player.getCurrentWindowIndex();
        String singer;

        if (TRACK.actualSongPlaylist != null && !TRACK.actualSongPlaylist.isEmpty() && currentSongPosition < TRACK.actualSongPlaylist.size() && currentSongPosition >= 0) {

            singer = TRACK.actualSongPlaylist.get(currentSongPosition).getSingerName();

        } else {

            singer = context.getString(R.string.no_singer_name);

        }

        return singer;

    }

    /**
     * Returns the bitmap directly and does not use the callback. The cover is MainHelper's
     * notificationPlayerCover when the current song has a non-empty big image, and otherwise the
     * logo is decoded from resources.
     */
    @Override
    public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {

        Bitmap bitmap = null;

        int currentSongPosition = player.getCurrentWindowIndex();

        try {

            if (appManager != null) {

                if (TRACK.actualSongPlaylist != null && !TRACK.actualSongPlaylist.isEmpty()) {

                    // An index outside the list makes get() throw IndexOutOfBoundsException, and a
                    // null big image makes equals throw NullPointerException. The catch below
                    // answers both by decoding the logo.
                    if (TRACK.actualSongPlaylist.get(currentSongPosition) != null) {

                        if (!TRACK.actualSongPlaylist.get(currentSongPosition).getBigImage().equals("")) {

                            bitmap = MainHelper.getInstance().notificationPlayerCover;

                        } else {

                            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_bitmap);

                        }

                    } else {

                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_bitmap);

                    }

                } else {

                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_bitmap);

                }

            } else {

                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_bitmap);

            }

        } catch (Exception exception) {

            exception.printStackTrace();

            try {

                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_bitmap);

            } catch (Exception e1) {

                e1.printStackTrace();

            } catch (OutOfMemoryError error) {

                error.printStackTrace();

            }

        } catch (OutOfMemoryError outOfMemoryError) {

            // If decoding runs out of memory, the error is printed and null is returned as the
            // large icon.
            outOfMemoryError.printStackTrace();

        }

        return bitmap;

    }

    @Override
    public PendingIntent createCurrentContentIntent(Player player) {

        Intent nIntent = new Intent(context, PlayerActivity.class);
        // The player screen opens on the queue the service plays, as from the mini player.
        nIntent.putExtra("isAlreadyPlaying", true);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call yield the same PendingIntent
        // with its extras refreshed, rather than a new one per song.
        return PendingIntent.getActivity(context, 0, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

}
