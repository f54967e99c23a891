package com.tencent.qqconnect.tv.utils;

import java.util.Locale;

/**
 * 杂项工具
 */
public class OtherUtil {

    /**
     * QQ music messages are played through the in-house music SDK (MusicPlayerActivity), which
     * fetches the QQ music stream the way the music server expects; AudioPlayerActivity (plain
     * MediaPlayer) is the other player.
     */
    private static final boolean USE_QQMUSIC_SDK = true;

    public static boolean needUseQQMusicSDK() {
        return USE_QQMUSIC_SDK;
    }

    /**
     * Call length as "mm:ss", or "h:mm:ss" from one hour on. 75 gives "01:15".
     */
    public static String getVideoChatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * Byte count as text: "512B", "1.50KB", "2.00MB", "1.00GB".
     */
    public static String getFileLength(long length) {
        if (length < 1024) {
            return length + "B";
        } else if (length < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", length / 1024.0);
        } else if (length < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", length / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", length / (1024.0 * 1024 * 1024));
    }
}
