/*
 * Maps the active connection to one of three codes: TYPE_NO, TYPE_WIFI or TYPE_MOBILE.
 */
package com.le4.crash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells which kind of network the device is on.
 */
public class NetworkUtils {

    public static final int TYPE_NO = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing connectivity service, no active network or a network that isn't connected all
        // give TYPE_NO.
        if (info == null || !info.isConnected()) {
            return TYPE_NO;
        }
        // Any connected network that isn't Wi-Fi, Ethernet for example, is reported as
        // TYPE_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }
}
