/*
 * Caches the outcome of System.loadLibrary for each library name in a static map, under the class
 * lock, so each name is loaded at most once for the life of the class and a failure is remembered
 * and never retried.
 */
package com.tencent.mediaplayer;

import com.tencent.qqmusicsdk.sdklog.SDKLog;

import java.util.HashMap;

/**
 * Loads the decoders' native libraries once and remembers whether each load worked.
 */
public class SoLibraryManager {

    private static final String TAG = "SoLibraryManager";
    private static final HashMap<String, Boolean> sLoaded = new HashMap<String, Boolean>();

    public static synchronized boolean loadAndDownloadLibrary(String libName) {
        Boolean loaded = sLoaded.get(libName);
        if (loaded == null) {
            try {
                System.loadLibrary(libName);
                loaded = true;
            } catch (Throwable t) {
                SDKLog.e(TAG, "load " + libName + " failed: " + t);
                loaded = false;
            }
            sLoaded.put(libName, loaded);
        }
        return loaded;
    }
}
