package com.tencent.device;

import android.util.Log;

/**
 * Log front of the device library and the app: QLog.x(tag, level, msg). The level is the
 * detail level of the message (2 = colour/normal, 4 = more detail); every message goes to
 * android.util.Log under its tag.
 */
public class QLog {

    public static final int CLR = 2;
    public static final int DEV = 4;

    public static boolean isColorLevel() {
        return true;
    }

    public static void d(String tag, int level, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, int level, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, int level, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, int level, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, int level, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
