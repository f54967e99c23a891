package com.tencent.tads.utility;

import android.app.Application;

import com.tencent.ads.utility.Utils;

/**
 * The host application, as the ad SDK was given it.
 */
public class AppInfo {
    public static Application getApplication() {
        return Utils.CONTEXT == null ? null : (Application) Utils.CONTEXT.getApplicationContext();
    }
}
