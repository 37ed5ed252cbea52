/*
 * Lazy singleton that reports whether the active network is connected.
 */
package com.elnetro.simregistration.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnetro.simregistration.AppController;

public class NetworkDetailsProvider {
    private static NetworkDetailsProvider mInstance;

    public static synchronized NetworkDetailsProvider getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkDetailsProvider();
        }
        return mInstance;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null and counts as offline; a connected network is reported even
        // if it cannot reach the internet.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
