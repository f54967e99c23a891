/*
 * Static helpers for the vip-charge pages that share no state and need no call order. One writes a
 * guid to a private preferences file and one reads the SDK's current guid from the SDK singleton.
 * One checks the active network, and one fetches a URL with GET into a single string.
 */
package com.tencent.ktsdk.vipcharge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Guid kept for the vip-charge pages, the network state, and plain GET requests.
 */
public class VipChargeUtils {
    private static final String TAG = "VipChargeUtils";
    /**
     * Private preferences file that saveGuidByPref writes its "guid" key into.
     */
    private static final String PREFS_NAME = "kttv_vipcharge_pref";

    public static void saveGuidByPref(Context context, String guid) {
        // commit writes synchronously, so the guid is stored before the method returns.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("guid", guid).commit();
    }

    /** The SDK's current GUID: the one saved at init is "" on a first start, before the GUID answer. */
    public static String getLocalGuid(Context context) {
        // Reads from the SDK singleton, not from the preferences file above; the context argument
        // is not used.
        return TvTencentSdk.getmInstance().getGuid();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /** GETs the URL with the given extra headers; "" on any failure. */
    public static String connentUrl(String strUrl, Map<String, String> headers) {
        StringBuilder sb = new StringBuilder();
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(strUrl).openConnection();
            // Only the connect timeout is set (10000 ms); reading the body uses the connection's
            // default timeout.
            http.setConnectTimeout(10000);
            http.setRequestMethod("GET");
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    http.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            // A non-200 answer leaves the builder empty, so the caller gets "" just as for an
            // exception and cannot tell the two apart.
            if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line breaks, so a body of several lines comes back joined
                    // into one line.
                    sb.append(line);
                }
                reader.close();
            }
            http.disconnect();
        } catch (Exception e) {
            TVCommonLog.e(TAG, "connentUrl, ex: " + e.toString());
        }
        return sb.toString();
    }
}
