package com.tencent.tads.utility;

import android.provider.Settings;

import com.tencent.ads.utility.Utils;

/**
 * Device identity used in ad reports.
 */
public class DeviceUtil {
    public static String getDeviceId() {
        if (Utils.CONTEXT == null) {
            return "";
        }
        String id = Settings.Secure.getString(Utils.CONTEXT.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getUUID() {
        return Utils.getUUID();
    }
}
