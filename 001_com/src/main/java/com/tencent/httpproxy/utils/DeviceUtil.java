package com.tencent.httpproxy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the proxy's server config (JSON with an "httpproxy_config" member: CGI hosts, retry,
 * timeout, ckey version) in the app's preferences.
 */
public class DeviceUtil {

    private static final String PREFS = "download_proxy";
    private static final String KEY_SERVER_CONFIG = "server_config";

    /** The saved server config; DownloadProxyManager reads it at init. */
    public static String getDownloadRootPath(Context context) {
        return loadServerConfig(context);
    }

    public static String loadServerConfig(Context context) {
        if (context == null) {
            return null;
        }
        return prefs(context).getString(KEY_SERVER_CONFIG, null);
    }

    public static void saveConfig(Context context, String config) {
        prefs(context).edit().putString(KEY_SERVER_CONFIG, config).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
