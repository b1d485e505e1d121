/*
 * Reports whether the device has an active network that is connected or connecting. It asks the
 * system connectivity service, through the application context, on every call.
 */
package com.evlato.eagletracker.receivers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evlato.eagletracker.Application;

public class ConnectivityReceiver {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) Application.getApp().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        // The active network is null when none exists or when the service could not be obtained,
        // and both cases read as not connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
