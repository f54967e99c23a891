/*
 * Answers connectivity questions from the active network that the system's ConnectivityManager
 * reports. programStart must run first to store the application context; until then, or whenever
 * there is no active network, both checks return false.
 */
package com.tencent.qqmusicsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether a network, and a Wi-Fi one, is connected.
 */
public class ApnManager {

    private static Context sContext;

    public static void programStart(Context context) {
        sContext = context.getApplicationContext();
    }

    private static NetworkInfo getActiveNetworkInfo() {
        if (sContext == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiNetWork() {
        NetworkInfo info = getActiveNetworkInfo();
        // A connected network of any other type, such as mobile data, gives false here while
        // isNetworkAvailable gives true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
