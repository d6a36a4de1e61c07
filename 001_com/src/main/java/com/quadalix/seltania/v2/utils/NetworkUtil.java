/*
 * Maps the active network to one of four fixed strings: not connected, Wi-Fi, mobile, or a generic
 * connected for any other type.
 */
package com.quadalix.seltania.v2.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Describes the current connection for NetworkStateChangeReceiver's log.
 */
public class NetworkUtil {
    public static final String NOT_CONNECTED = "Not connected to Internet";

    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network, giving NOT_CONNECTED.
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;

        // A network that exists but is still connecting also reports NOT_CONNECTED.
        if (activeNetwork == null || !activeNetwork.isConnected())
            return NOT_CONNECTED;

        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
            return "Wifi enabled";

        if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
            return "Mobile data enabled";

        return "Connected";
    }
}
