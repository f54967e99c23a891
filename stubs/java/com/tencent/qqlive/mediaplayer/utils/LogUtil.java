package com.tencent.qqlive.mediaplayer.utils;

import android.util.Log;

/**
 * Stands in for the video player SDK's log helper: writes to logcat (levels 10 error, 20 warn,
 * 40 info, 50 debug).
 */
public class LogUtil {

    public static void printTag(String file, int line, int level, String tag, String msg) {
        if (level <= 10) {
            Log.e(tag, "[" + file + "] " + msg);
        } else if (level <= 20) {
            Log.w(tag, "[" + file + "] " + msg);
        } else if (level <= 40) {
            Log.i(tag, "[" + file + "] " + msg);
        } else {
            Log.d(tag, "[" + file + "] " + msg);
        }
    }

    public static void printException(String tag, Exception e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
