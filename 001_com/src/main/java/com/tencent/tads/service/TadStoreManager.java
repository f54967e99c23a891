/*
 * Reads and writes a few SDK switches in the private shared preferences file named by PREFS. The
 * file is looked up through Utils.CONTEXT on every call, so that context must be set before any
 * method runs.
 */
package com.tencent.tads.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ads.utility.Utils;

/**
 * Ad SDK switches kept across runs (prefs "tad_store").
 */
public class TadStoreManager {
    private static final String PREFS = "tad_store";
    private static final String KEY_FILE_LOG = "fileLog";
    private static final String KEY_DEV_MODE = "devMode";
    private static final String KEY_TEST_MODE = "testMode";
    private static final String KEY_PLAYER_LEVEL_EXTRA = "playerLevelExtra";

    private static final TadStoreManager instance = new TadStoreManager();

    public static TadStoreManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return Utils.CONTEXT.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getPlayerLevelExtra() {
        // Empty string when nothing was stored.
        return prefs().getString(KEY_PLAYER_LEVEL_EXTRA, "");
    }

    public boolean isDevModeConfigured() {
        // True once the key exists, whatever value it holds; isTestModeConfigured works the same
        // way.
        return prefs().contains(KEY_DEV_MODE);
    }

    public boolean isTestModeConfigured() {
        return prefs().contains(KEY_TEST_MODE);
    }

    public boolean isFileLogEnabled() {
        return prefs().getBoolean(KEY_FILE_LOG, false);
    }

    public void setFileLogEnabled(boolean enabled) {
        // commit writes synchronously on the calling thread before returning.
        prefs().edit().putBoolean(KEY_FILE_LOG, enabled).commit();
    }
}
