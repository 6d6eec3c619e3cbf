/*
 * Handles Firebase Cloud Messaging events: a refreshed registration token is only logged, and a
 * notification message with a title and body becomes a local notification through
 * MP3tecaNotificationManager.PushNotification.
 */
package com.VelriTix.music.services;

import android.util.Log;

import com.VelriTix.music.managers.MP3tecaNotificationManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MP3tecaFirebaseMessagingService extends FirebaseMessagingService
{

    private final static String TAG = "MP3teca FCM Service";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("NEW_TOKEN",token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Verificando si el msj contiene un payload
        if (remoteMessage.getNotification()!= null && remoteMessage.getNotification().getBody()!=null && remoteMessage.getNotification().getTitle()!=null)
        {
            try
            {
                // El cuerpo trae dos partes separadas por ';'
                String[] data=remoteMessage.getNotification().getBody().split(";");
                // The body needs at least one ';'. With none, data[1] throws
                // ArrayIndexOutOfBoundsException, the catch prints it and no notification is
                // shown; text after a second ';' is ignored.
                MP3tecaNotificationManager.PushNotification(this,remoteMessage.getNotification().getTitle(),data[0],data[1]);

                Log.e(TAG, "From: " + remoteMessage.getFrom());
                Log.e(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
