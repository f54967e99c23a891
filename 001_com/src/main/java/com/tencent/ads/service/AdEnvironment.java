package com.tencent.ads.service;

import com.tencent.ads.utility.Utils;

import java.io.File;

/**
 * Prepares what the SDK needs on disk before the first ad: the video cache folder.
 */
public class AdEnvironment {
    private static final AdEnvironment instance = new AdEnvironment();
    private boolean initialized;

    public static AdEnvironment getInstance() {
        return instance;
    }

    public synchronized void init() {
        if (!initialized && Utils.CONTEXT != null) {
            new File(Utils.CONTEXT.getCacheDir(), "ad_video").mkdirs();
            initialized = true;
        }
    }
}
