/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. Both
 * checks need a connected network, and the Wi-Fi check also tests its type.
 */
package com.tencent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.common.AppContextHolder;

/**
 * Network state from ConnectivityManager.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Whether the connected network is Wi-Fi, read through the application context.
     */
    public static boolean isWifiUsed() {
        NetworkInfo info = getActiveNetwork(AppContextHolder.mContext);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null both when the service is unavailable and when no network is active; the callers
        // treat that as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
