package com.tencent.tads.main;

import android.content.Context;

import java.io.File;

/**
 * Where a downloaded ad SDK patch is written.
 */
public class AdPatchManager {
    private static AdPatchManager instance;
    private final Context context;

    private AdPatchManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdPatchManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdPatchManager(context);
        }
        return instance;
    }

    public String getNewPatchFilePath() {
        File dir = new File(context.getFilesDir(), "ad_patch");
        dir.mkdirs();
        return new File(dir, "patch_new.jar").getAbsolutePath();
    }
}
