package com.tencent.qqlive.mediaplayer.utils;

/**
 * Stands in for the video player SDK's log helper under its other package name: the same logcat
 * output as {@link com.tencent.qqlive.mediaplayer.util.LogUtil}.
 */
public class LogUtil {

    public static void printTag(String file, int line, int level, String tag, String msg) {
        com.tencent.qqlive.mediaplayer.util.LogUtil.printTag(file, line, level, tag, msg);
    }

    public static void printException(String tag, Exception e) {
        com.tencent.qqlive.mediaplayer.util.LogUtil.e(tag, e);
    }
}
