package com.tencent.ads.view;

import com.tencent.ads.utility.Utils;

import java.io.File;

/**
 * Ad images kept on disk while ads of a video play (cache/ad_images); cleared when the ad view
 * is destroyed.
 */
public class AdItemCache {
    private static final AdItemCache instance = new AdItemCache();

    public static AdItemCache getInstance() {
        return instance;
    }

    public File getDir() {
        File dir = new File(Utils.CONTEXT.getCacheDir(), "ad_images");
        dir.mkdirs();
        return dir;
    }

    public synchronized void clear() {
        if (Utils.CONTEXT == null) {
            return;
        }
        File[] files = getDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
