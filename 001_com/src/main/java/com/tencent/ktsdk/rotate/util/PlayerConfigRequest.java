package com.tencent.ktsdk.rotate.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The watermark stretch the player config sets for listed devices. No config server is reached
 * from the carousel (its address is not in the code), so the device list stays empty and the
 * stretch is 1.
 */
public class PlayerConfigRequest {
    private static PlayerConfigRequest sInstance;
    private final List<String> mTargetGuids = new ArrayList<String>();
    private final float mVTensile = 1.0f;
    private final float mHTensile = 1.0f;

    public static synchronized PlayerConfigRequest getInstance() {
        if (sInstance == null) {
            sInstance = new PlayerConfigRequest();
        }
        return sInstance;
    }

    /** True when a config is held that may apply to this device. */
    public synchronized boolean postRequest(String guid, String qua) {
        return !TextUtils.isEmpty(guid) && !mTargetGuids.isEmpty();
    }

    public synchronized Iterable<String> getTargetGuidList() {
        return new ArrayList<String>(mTargetGuids);
    }

    public synchronized float getVTensile() {
        return mVTensile;
    }

    public synchronized float getHTensile() {
        return mHTensile;
    }
}
