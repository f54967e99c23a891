/*
 * Draws the activity's decor view into a bitmap on the UI thread and writes it to the daily log
 * directory as a PNG named by the current time in milliseconds. Any file error is only logged.
 */
package com.tencent.ktsdk.common.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tencent.ktsdk.common.log.DailyLogUtils;
import com.tencent.ktsdk.common.log.TVCommonLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves what the page's window shows as a PNG next to the daily log, so a log upload carries it.
 */
public class ScreenCapUtils {
    private static final String TAG = "ScreenCapUtils";

    public static void startScreenCap(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = activity.getWindow().getDecorView();
                // A view that is not yet laid out has a width or height of 0, which createBitmap
                // rejects, so both are raised to at least 1.
                int w = Math.max(1, view.getWidth());
                int h = Math.max(1, view.getHeight());
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                try {
                    File dir = new File(DailyLogUtils.getDailyLogPath(activity));
                    // mkdirs' result is not checked; if the directory cannot be made, the stream
                    // below throws and the error is logged.
                    dir.mkdirs();
                    FileOutputStream out = new FileOutputStream(new File(dir, "screencap_" + System.currentTimeMillis() + ".png"));
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    TVCommonLog.e(TAG, "startScreenCap, ex: " + e.toString());
                }
            }
        });
    }
}
