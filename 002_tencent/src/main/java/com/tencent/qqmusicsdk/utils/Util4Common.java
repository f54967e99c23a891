package com.tencent.qqmusicsdk.utils;

import android.net.Uri;
import android.os.Build;

import java.util.Random;

/**
 * Small text, URL, random and device helpers of the SDK.
 */
public class Util4Common {

    private static final Random sRandom = new Random();

    public static boolean isTextEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * host[:port] of a URL, or null if it has none.
     */
    public static String getHost(String url) {
        if (isTextEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        return uri.getPort() > 0 ? host + ":" + uri.getPort() : host;
    }

    /**
     * A random number in [min, max].
     */
    public static int randomBetween(int min, int max) {
        return min + sRandom.nextInt(max - min + 1);
    }

    /**
     * A random order of 0..n-1.
     */
    public static int[] randomList(int n) {
        int[] list = new int[n];
        for (int i = 0; i < n; i++) {
            list[i] = i;
        }
        return realRandom(list);
    }

    /**
     * The given values in a new random order.
     */
    public static int[] realRandom(int[] values) {
        int[] list = values.clone();
        for (int i = list.length - 1; i > 0; i--) {
            int j = sRandom.nextInt(i + 1);
            int tmp = list[i];
            list[i] = list[j];
            list[j] = tmp;
        }
        return list;
    }

    public static String encodeXMLString(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
