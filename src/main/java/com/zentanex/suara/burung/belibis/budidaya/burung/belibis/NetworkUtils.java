/*
 * Answers whether the device has a connected network right now, asking the ConnectivityManager of
 * the application context.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * True when the active network is connected.
     */
    static boolean isAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AndromoApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as unavailable.
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }
}
