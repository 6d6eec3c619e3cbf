/*
 * Shows a notification for a new song. PushNotification loads the image at imageURL as a
 * center-cropped bitmap through Glide. When that bitmap is ready, CreateNotification fills a small
 * and a large custom layout with the app name and current time, the artist and the song, then
 * posts the notification. On Android O and later it first registers the channel that the builder
 * names, so the channel id string must match in both places. If the image never loads,
 * onResourceReady is not called and no notification appears.
 */
package com.VelriTix.music.managers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.MainActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class MP3tecaNotificationManager {
    /**
     * Returns before the image arrives, and the notification is posted later from the Glide
     * callback, only on a successful load.
     */
    public static void PushNotification(final Context context, final String artistName, final String songName, String imageURL) {
        Glide.with(context)
                .asBitmap()
                .load(imageURL)
                .centerCrop()
                .into(new CustomTarget<Bitmap>(){
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        CreateNotification(context, artistName, songName, resource);
                    }
                    @Override
                    public void onLoadCleared(Drawable placeholder) {}
                });
    }

    private static void CreateNotification(Context context, String artistName, String songName, Bitmap img){
        // Android reads these values in milliseconds: wait 0, vibrate 1000, pause 500, vibrate
        // 1000. Only the channel on O and later uses this pattern.
        long[] mVibratePattern = { 0, 1000, 500, 1000};

        final RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notification_new_song_small);
        final RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.notification_new_song_big);

        // The header is the app name, three spaces, then the current time in the device's format,
        // for example the app name followed by "   2:05 PM".
        String appTitle = context.getString(R.string.app_name)+
                "   " + DateUtils.formatDateTime(context,System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME);

        smallView.setTextViewText(R.id.notification_app_title, appTitle);
        smallView.setTextViewText(R.id.notification_title, artistName);
        smallView.setTextViewText(R.id.notification_body, songName);
        smallView.setImageViewBitmap(R.id.notification_img, img);

        bigView.setTextViewText(R.id.notification_app_title, appTitle);
        bigView.setTextViewText(R.id.notification_title, artistName);
        bigView.setTextViewText(R.id.notification_body, songName);
        bigView.setImageViewBitmap(R.id.notification_img, img);

        NotificationCompat.Builder notificationBuilder;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String CHANNEL_ID = "MP3teca_new_song_channel";

            // Creating a channel with an id that already exists does not reset the importance the
            // user chose, so repeated calls keep those changes.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Your Notifications", NotificationManager.IMPORTANCE_HIGH);

            // If any setter throws, the exception is printed and skipped, and the channel is still
            // registered with the settings applied before the failure.
            try {
                channel.setDescription("");
                channel.enableLights(true);
                channel.setLightColor(ContextCompat.getColor(context, R.color.blanco_4));
                channel.setVibrationPattern(mVibratePattern);
                channel.enableVibration(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            notificationManager.createNotificationChannel(channel);
        }

        //Se puede omitir, esto es para poder saber si el usuario ha limitado las notificaciones a esta app
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel("MP3teca_new_song_channel");

            boolean bypassDnd = channel.canBypassDnd();

        }

        // Tapping the notification opens MainActivity and the notification dismisses itself.
        // FLAG_IMMUTABLE is used only from M, where it exists.
        notificationBuilder = new NotificationCompat.Builder(context, "MP3teca_new_song_channel")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.mp3teca_m)
                .setCustomContentView(smallView)
                .setCustomBigContentView(bigView)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        // Because the id is fixed, each new song notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(1000, notificationBuilder.build());
    }
}
