/*
 * Reads the app version, the network type and the Wi-Fi MAC through Android system services, and
 * creates or reloads a per-install guid kept in shared preferences. The getters return "", 0 or
 * "none" instead of throwing when a service, a package or network info is missing.
 */
package com.tencent.httpproxy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.UUID;

/** Device and app facts the proxy sends along with its requests. */
public class DeviceInfo {

    /**
     * DeviceUtil uses the same preferences file name for the server config, so both keys live in
     * one file.
     */
    private static final String PREFS = "download_proxy";
    private static final String KEY_GUID = "guid";

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        return info == null ? 0 : info.versionCode;
    }

    /** "wifi", "ethernet", "mobile", "other", or "none" offline. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected, such as one still connecting, also counts as
        // "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }

    public static String getMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // Empty when there is no Wi-Fi service, no connection info or no MAC.
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    /** The device's proxy guid: made once (32 hex digits) and kept in the preferences. */
    public static String getGuid(Context context) {
        // Without a context nothing is read or stored, and the result is "".
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String guid = prefs.getString(KEY_GUID, null);
        if (guid == null) {
            guid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            // commit writes before returning, so a later call, even from a new process, reads the
            // stored value instead of making a new one.
            prefs.edit().putString(KEY_GUID, guid).commit();
        }
        return guid;
    }

    /**
     * Any exception, including one for an unknown package name, gives null, which the callers turn
     * into "" or 0.
     */
    private static PackageInfo packageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
