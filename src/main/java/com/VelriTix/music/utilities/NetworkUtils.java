/*
 * Reports whether the device has a network connection, picking a check by Android SDK level, and
 * can swap a content list for an error message when there is none. Below SDK 21 the active network
 * is asked; from 21 up the mobile and Wi-Fi networks are each checked.
 */
package com.VelriTix.music.utilities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.R;

public class NetworkUtils {

    private static boolean isNetDisponible(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, as with no connection at all, counts as disconnected.
        NetworkInfo actNetInfo = cm.getActiveNetworkInfo();
        return (actNetInfo != null && actNetInfo.isConnected());
    }

    private static boolean isDeviceConnectedToNet(Activity activity) {
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Mobile is checked first and wins; only mobile and Wi-Fi are looked at, so any other
            // transport reports false.
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return wifi.getState() == NetworkInfo.State.CONNECTED;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isThereConnection(Activity activity) {
        if (Build.VERSION.SDK_INT < 21) {
            return isNetDisponible(activity);
        } else {
            return isDeviceConnectedToNet(activity);
        }
    }

    /*
     *valida el status del internet
     */
    public static void connectionForContent (Activity activity, RecyclerView recyclerView, ProgressBar progressBar, TextView errorTextView) {
        // Acts only when disconnected, hiding the list and spinner and showing the error text;
        // when connected it changes nothing, so callers must restore visibility themselves. Any of
        // the three views may be null.
        if (Build.VERSION.SDK_INT < 21) {
            if (!isNetDisponible(activity)) {
                if (recyclerView != null) recyclerView.setVisibility(View.GONE);
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                if (errorTextView != null) {
                    errorTextView.setText(activity.getString(R.string.conn_not_avialiable));
                    errorTextView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (!isDeviceConnectedToNet(activity)) {
                if (recyclerView != null) recyclerView.setVisibility(View.GONE);
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                if (errorTextView != null) {
                    errorTextView.setText(activity.getString(R.string.conn_not_avialiable));
                    errorTextView.setVisibility(View.VISIBLE);
                }
            }
        }

    }
}
