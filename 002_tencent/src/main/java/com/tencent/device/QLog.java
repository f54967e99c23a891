package com.tencent.device;

import android.util.Log;

/**
 * Log helper of the device and video code: each line carries a level, 2 for the color level that
 * isColorLevel checks and higher for developer detail; everything goes to android.util.Log.
 */
public class QLog {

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
