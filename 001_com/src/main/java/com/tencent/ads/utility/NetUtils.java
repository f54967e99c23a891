package com.tencent.ads.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.tencent.ads.data.AdAppConfig;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network state and device facts sent with ad requests and reports.
 */
public class NetUtils {

    private static NetworkInfo activeNetwork() {
        if (Utils.CONTEXT == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) Utils.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "wifi", "mobile", "ethernet" or "none". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
        case ConnectivityManager.TYPE_WIFI:
            return "wifi";
        case ConnectivityManager.TYPE_ETHERNET:
            return "ethernet";
        default:
            return "mobile";
        }
    }

    public static String getPlatform() {
        return AdAppConfig.platform;
    }

    public static String getOpenUdid() {
        return getDeviceId();
    }

    public static String getDeviceId() {
        if (Utils.CONTEXT == null) {
            return "";
        }
        String id = Settings.Secure.getString(Utils.CONTEXT.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /** A TV box has no phone identity. */
    public static String getImei() {
        return "";
    }

    public static String getMacAddress() {
        try {
            WifiManager wm = (WifiManager) Utils.CONTEXT.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getAppName() {
        if (Utils.CONTEXT == null) {
            return "";
        }
        CharSequence label = Utils.CONTEXT.getApplicationInfo().loadLabel(Utils.CONTEXT.getPackageManager());
        return label == null ? "" : label.toString();
    }
}
