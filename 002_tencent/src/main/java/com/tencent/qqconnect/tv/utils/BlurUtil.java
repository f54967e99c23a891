/*
 * Makes blurred bitmaps with a native library loaded when the class initializes. getBlurBitmap
 * looks in a weak-reference memory cache first, then in a blur file named by the URL's MD5.
 * Failing both, it loads the source, crops it to the screen's aspect ratio, scales it to 400 wide,
 * blurs it and saves it. The strong list bitmaps keeps cached results alive and is halved once
 * their total byte count passes 6 MB.
 */
package com.tencent.qqconnect.tv.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqconnect.tv.CommonApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 封装的图片模糊算法
 * <p>
 */

public class BlurUtil {

    private static final String TAG = "BlurUtil";
    /**
     * Values are weak references, so a bitmap dropped from bitmaps can be collected and its lookup
     * then returns null; keys are never removed.
     */
    private static HashMap<String, WeakReference<Bitmap>> cache = new HashMap<>();
    private static List<Bitmap> bitmaps = new ArrayList<>();

    static {
        System.loadLibrary("genius_blur");
    }

    public static native void blurPixels(int[] pix, int width, int height, int r);

    public static native void blurBitmap(Bitmap bitmap, int r);


    /**
     * Center-crops to the aspect ratio of width/height. For an 800x600 source with target 400x711
     * (ratio about 0.5625), bitmapRatio 1.333 is larger, so scaleWidth = 600*0.5625 = 337.5 and x
     * = 231.25, giving a 337x600 crop.
     */
    public static Bitmap blurBitmapWithCut(Bitmap bitmap, float width, float height, int r) {
        // Create new bitmap using the bounding box of the current bitmap
        // 宽高比
        float scaleRatio = width / height;
        // 原图的宽高比
        float bitmapRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        float scaleWidth = bitmap.getWidth();
        float scaleHeight = bitmap.getHeight();
        float x = 0;
        float y = 0;
        if (bitmapRatio > scaleRatio) {
            scaleWidth = bitmap.getHeight() * scaleRatio;
            x = (bitmap.getWidth() - scaleWidth) / 2;
        } else {
            scaleHeight = bitmap.getWidth() / scaleRatio;
            y = (bitmap.getHeight() - scaleHeight) / 2;
        }
        try {
            bitmap = Bitmap.createBitmap(bitmap, (int) x, (int) y, (int) scaleWidth, (int) scaleHeight);
        } catch (Exception e) {
        }
        // Scales down only when the crop is wider than the target, keeping the aspect ratio; the
        // 337-wide crop above is left as is. If the crop threw, the uncropped bitmap continues.
        if (bitmap.getWidth() > width) {
            float scale = width / ((float) bitmap.getWidth());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // The bitmap returned is the same one passed to the native blur.
        blurBitmap(bitmap, r);
        return bitmap;
    }


    public static Bitmap getBlurBitmap(String url) {
        Bitmap result = null;
        if (!TextUtils.isEmpty(url)) {
            if (cache.containsKey(url)) {
                WeakReference<Bitmap> bitmapWeakReference = cache.get(url);
                result = bitmapWeakReference.get();
            }
            String fileName = null;
            if (result == null) {
                String md5 = MD5Util.getMD5(url);
                // fileName is set only on a memory miss; the later save relies on that, since it
                // runs only when this step also failed.
                fileName = CommonApplication.mReceiveFileMenuPath + "/blur/" + md5 + ".tmp";
                result = StorageUtil.getBitmap(fileName, 400, 400);
            }
            if (result == null) {
                result = StorageUtil.getBitmap(url, 400, 400);
                if (result != null) {
                    float width = 400;
                    // Height follows the screen's proportions, e.g. a 1080x1920 screen gives
                    // 400*1920/1080 ≈ 711.1.
                    float height = (width * UIUtils.getScreenHeight(CommonApplication.mApplication)) /
                            (float) UIUtils.getScreenWidth(CommonApplication.mApplication);
                    result = blurBitmapWithCut(result, width, height, 20);
                    StorageUtil.saveBitmap(fileName, result);
                }
            }
            // The contains check keeps the same bitmap from being counted twice toward the size
            // limit.
            if (result != null && !bitmaps.contains(result)) {
                cache.put(url, new WeakReference<Bitmap>(result));
                bitmaps.add(result);
            }
            if (currentCacheSize() > 6 * 1024 * 1024) {
                Log.e("BlurUtil", "release cahce");
                clear();
            }

        }
        return result;
    }

    public static long currentCacheSize() {
        long size = 0;

        for (int i = 0; i < bitmaps.size(); i++) {
            size += bitmaps.get(i).getByteCount();
        }
        return size;
    }

    /**
     * Removes the oldest half from the front of the list; with a single bitmap, size/2 is 0, so
     * nothing is removed.
     */
    private static void clear() {

        int size = bitmaps.size() / 2;
        for (int i = 0; i < size; i++) {
            bitmaps.remove(0);
        }
    }

}
