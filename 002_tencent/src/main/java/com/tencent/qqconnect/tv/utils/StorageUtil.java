/*
 * Two unrelated helpers. getUSBPath asks StorageManager for its volumes and returns the path of
 * the first removable mounted one, using getDirectory from API 30 and the reflected getPath before
 * that. getBitmap reads the image size first, then decodes at a power-of-two reduction near the
 * requested size. saveBitmap creates the parent folders and compresses by file extension, logging
 * failures instead of reporting them.
 */
package com.tencent.qqconnect.tv.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.tencent.device.QLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 存储工具: the USB stick's path, and bitmap files.
 */
public class StorageUtil {

    private static final String TAG = "StorageUtil";

    /**
     * Root path of the first mounted removable volume (the USB stick), or null when none is
     * mounted.
     */
    public static String getUSBPath(Context context) {
        // getStorageVolumes exists from API 24, so older systems always report no USB path.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return null;
        }
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) {
            return null;
        }
        List<StorageVolume> volumes = sm.getStorageVolumes();
        for (StorageVolume volume : volumes) {
            // The first volume in StorageManager's order that is removable, mounted and has a path
            // wins. A read-only mount has a different state and is skipped.
            if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                String path = getVolumePath(volume);
                if (!TextUtils.isEmpty(path)) {
                    return path;
                }
            }
        }
        return null;
    }

    private static String getVolumePath(StorageVolume volume) {
        // getDirectory exists from API 30. Earlier systems reach the path only through getPath by
        // reflection, and any failure there gives null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File dir = volume.getDirectory();
            return dir == null ? null : dir.getAbsolutePath();
        }
        try {
            Method getPath = StorageVolume.class.getMethod("getPath");
            return (String) getPath.invoke(volume);
        } catch (Exception e) {
            QLog.e(TAG, 2, "getPath: " + e);
            return null;
        }
    }

    /**
     * Decodes the file scaled down by a power of two to about w x h; null when the file is
     * missing or not an image.
     */
    public static Bitmap getBitmap(String path, int w, int h) {
        // Directories and missing files return null before any decode.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // A size that could not be read, or a non-positive target, keeps sample 1 and decodes at
        // full size.
        if (options.outWidth > 0 && options.outHeight > 0 && w > 0 && h > 0) {
            // The sample doubles only while both halved sides still reach the target, so the
            // result is never below w x h. 1920x1080 with a 400x300 target gives 2 (960x540),
            // because 4 would give 270 < 300.
            while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap (JPEG for .jpg/.jpeg, PNG otherwise), creating the folders.
     */
    public static void saveBitmap(String path, Bitmap bitmap) {
        if (TextUtils.isEmpty(path) || bitmap == null) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // A failed mkdirs is not checked here. It shows up as an exception from FileOutputStream,
        // which is logged.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        String lower = path.toLowerCase();
        // The extension check ignores case, so ".JPG" also gives JPEG.
        boolean jpeg = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 affects only JPEG; PNG is lossless and ignores it. Errors are only
            // logged, so callers cannot tell a failed save.
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
        } catch (Exception e) {
            QLog.e(TAG, 2, "saveBitmap " + path + ": " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
