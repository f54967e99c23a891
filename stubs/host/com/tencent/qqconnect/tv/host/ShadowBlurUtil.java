package com.tencent.qqconnect.tv.host;

import android.graphics.Bitmap;

import com.tencent.qqconnect.tv.utils.BlurUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native blur library (genius_blur) of BlurUtil under Robolectric: a box blur
 * of radius r over the ARGB pixels, in place, done in Java.
 */
@Implements(BlurUtil.class)
public class ShadowBlurUtil {

    @Implementation
    protected static void blurPixels(int[] pix, int width, int height, int r) {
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

    /** Averages each line of len pixels (step apart; lines lineStep apart) over 2r+1 neighbours. */
    private static void pass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
