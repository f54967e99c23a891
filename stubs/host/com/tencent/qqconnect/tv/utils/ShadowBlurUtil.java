package com.tencent.qqconnect.tv.utils;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native blur library (libgenius_blur) behind BlurUtil's natives: the same
 * in-place blur of radius r, done in plain Java as a box blur (rows, then columns) on ARGB pixels.
 */
@Implements(BlurUtil.class)
public class ShadowBlurUtil {

    @Implementation
    protected static void blurPixels(int[] pix, int width, int height, int r) {
        if (r < 1 || width < 1 || height < 1) {
            return;
        }
        int[] tmp = new int[pix.length];
        pass(pix, tmp, width, height, r, 1, width);
        pass(tmp, pix, height, width, r, width, 1);
    }

    @Implementation
    protected static void blurBitmap(Bitmap bitmap, int r) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        blurPixels(pix, w, h, r);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
    }

    /** Averages each line of len pixels (step apart) over a window of 2r+1, lines lineStep apart. */
    private static void pass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                long a = 0, red = 0, g = 0, b = 0;
                int from = Math.max(0, i - r), to = Math.min(len - 1, i + r);
                for (int k = from; k <= to; k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                int n = to - from + 1;
                out[base + i * step] = (int) (a / n) << 24 | (int) (red / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
            }
        }
    }
}
