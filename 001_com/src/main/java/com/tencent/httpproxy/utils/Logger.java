package com.tencent.httpproxy.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Log sink and small value helpers of the download proxy. The host's config provider (the player
 * SDK's settings) is registered here and read by ProxyConfig.
 */
public class Logger {

    private static ConfigProvider configProvider = null;

    public static void log(String file, int line, int level, String tag, String msg) {
        int priority = level < Log.VERBOSE || level > Log.ASSERT ? Log.INFO : level;
        Log.println(priority, tag == null ? "downloadProxy" : tag, "[" + file + ":" + line + "] " + msg);
    }

    /** UTF-8 text of the bytes the native side hands over; "" for none. */
    public static String bytesToString(byte[] bytes) {
        String value = toStringValue(bytes);
        return value == null ? "" : value;
    }

    /** UTF-8 text of the bytes, null for none. */
    public static String toStringValue(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    /** Key of an offline record: vid and definition joined by '.'; "" without a vid. */
    public static String buildRecordKey(String vid, String definition) {
        if (vid == null || vid.length() == 0) {
            return "";
        }
        return definition == null || definition.length() == 0 ? vid : vid + "." + definition;
    }

    public static int toInt(Object value, int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static ConfigProvider getConfigProvider() {
        return configProvider;
    }

    public static void setConfigProvider(ConfigProvider provider) {
        configProvider = provider;
    }
}
