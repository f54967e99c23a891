package com.tencent.ads.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an ad image from its URL.
 */
public class ImageUtils {
    /** The image of the first URL that loads, trying the order's URL and then the second one. */
    public static Bitmap loadBitmap(String url, String otherUrl) {
        Bitmap bitmap = load(url);
        if (bitmap == null && otherUrl != null && otherUrl.startsWith("http")) {
            bitmap = load(otherUrl);
        }
        return bitmap;
    }

    private static Bitmap load(String url) {
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
