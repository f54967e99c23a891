/*
 * Static logging front for the ad SDK. Each v, d, i, w and e call first hands the line to the host
 * listener if one is set, then to LogManager.write, which keeps it only while a file log is open.
 * It prints to logcat only while logEnable is on. isDevMode and isTestMode also need the public
 * enable flag, while getDevMode and getTestMode return the raw flags.
 */
package com.tencent.tads.main;

import android.util.Log;

import com.tencent.tad.service.log.LogManager;

/**
 * Log switch of the ad SDK. Lines go to logcat while logging is on, to the listener the host sets
 * (which gets every line, on or off) and to the file log while that is on.
 */
public class SLog {
    /**
     * Tag used by the overloads that take only a message.
     */
    private static final String TAG = "TadSDK";

    /** Flipped by the debug view; dev and test mode only count while it is on. */
    public static boolean enable = false;

    /**
     * Set by setLogEnable, which LogManager.dye turns on; it gates logcat output only.
     */
    private static boolean logEnable = false;
    private static boolean devMode = false;
    private static boolean testMode = false;
    private static OnLogListener onLogListener;

    /**
     * Host sink that receives every line whether logEnable is on or off, called on the thread that
     * logs.
     */
    public interface OnLogListener {
        void v(String tag, String msg);

        void d(String tag, String msg);

        void i(String tag, String msg);

        void w(String tag, String msg);

        void e(String tag, String msg);

        void e(String tag, String msg, Throwable tr);
    }

    public static void setOnLogListener(OnLogListener listener) {
        onLogListener = listener;
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static boolean isLogEnable() {
        return logEnable;
    }

    public static boolean getDevMode() {
        return devMode;
    }

    public static boolean getTestMode() {
        return testMode;
    }

    public static boolean isDevMode() {
        // Needs both the mode flag and the debug switch; e.g. devMode true with enable false gives
        // false here but true from getDevMode.
        return devMode && enable;
    }

    public static boolean isTestMode() {
        return testMode && enable;
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (onLogListener != null) {
            onLogListener.v(tag, msg);
        }
        // Called on every line; LogManager.write drops it when no file log is open.
        LogManager.getInstance().write(tag, msg);
        if (logEnable) {
            // String.valueOf makes a null msg print as "null"; the listener and file log get msg
            // as passed.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (onLogListener != null) {
            onLogListener.d(tag, msg);
        }
        LogManager.getInstance().write(tag, msg);
        if (logEnable) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (onLogListener != null) {
            onLogListener.i(tag, msg);
        }
        LogManager.getInstance().write(tag, msg);
        if (logEnable) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (onLogListener != null) {
            onLogListener.w(tag, msg);
        }
        LogManager.getInstance().write(tag, msg);
        if (logEnable) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (onLogListener != null) {
            onLogListener.e(tag, msg);
        }
        LogManager.getInstance().write(tag, msg);
        if (logEnable) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
