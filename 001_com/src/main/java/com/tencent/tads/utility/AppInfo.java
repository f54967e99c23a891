package com.tencent.tads.utility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.tencent.ads.utility.Utils;

/**
 * The host application. Its current activity and foreground state are told here; nothing reads them.
 */
public class AppInfo {

    public static Application getApplication() {
        return Utils.CONTEXT == null ? null : (Application) Utils.CONTEXT.getApplicationContext();
    }

    public static void updateActivity(Activity current) {
    }

    public static void clearActivity() {
    }

    public static void changeAppStatus(Context context) {
    }
}
