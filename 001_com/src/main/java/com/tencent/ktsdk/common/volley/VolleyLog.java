/*
 * Logs errors under the tag Volley; each message goes through String.format, so a literal percent
 * sign must be written %%.
 */
package com.tencent.ktsdk.common.volley;

import android.util.Log;

/**
 * Log of the request layer.
 */
public class VolleyLog {
    public static final String TAG = "Volley";

    public static void e(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }

    public static void e(Throwable tr, String format, Object... args) {
        Log.e(TAG, String.format(format, args), tr);
    }
}
