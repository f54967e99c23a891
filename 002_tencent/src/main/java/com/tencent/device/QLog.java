package com.tencent.device;

import android.util.Log;

/**
 * Log with a level of detail: 2 (or Log.VERBOSE) is a developer ("colour") level, 4 (or
 * Log.INFO) and above always goes out. The text goes to android.util.Log.
 */
public class QLog {
    public static final int CLR = 2;

    /**
     * Developer-level lines are kept in this build.
     */
    public static boolean isColorLevel() {
        return true;
    }

    public static void d(String tag, int level, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, int level, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, int level, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, int level, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, int level, String msg) {
        Log.e(tag, msg);
    }
}
