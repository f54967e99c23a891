/*
 * Decodes in two passes over the same descriptor: the first reads only the image bounds,
 * calculateInSampleSize picks a factor from them, and the second decodes the pixels at that
 * factor.
 */
package com.tencent.qqconnect.tv.view.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

/**
 * Decodes an image scaled down by a power of two so that it still covers the requested size.
 */
public class ImageResizer {

    public Bitmap decodeSampledBitmapFromFileDescriptor(FileDescriptor fd, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // A zero or negative requested size means no scaling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return 1;
        }
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // For a 1000x800 image asked at 200x200, the halves 500 and 400 pass at factor 1 and
            // 250 and 200 pass at factor 2, but 125 fails at 4; the result is 4, a 250x200 bitmap.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
