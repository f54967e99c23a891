package com.tencent.tads.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.tencent.ads.utility.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The host application, its current activity and whether it is in the foreground.
 */
public class AppInfo {
    private static WeakReference<Activity> activity;
    private static boolean foreground = true;

    public static Application getApplication() {
        return Utils.CONTEXT == null ? null : (Application) Utils.CONTEXT.getApplicationContext();
    }

    public static void updateActivity(Activity current) {
        activity = new WeakReference<Activity>(current);
    }

    public static Activity getActivity() {
        return activity == null ? null : activity.get();
    }

    public static void clearActivity() {
        activity = null;
    }

    /** Reads again whether the app's process is in the foreground. */
    public static void changeAppStatus(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        boolean fg = false;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName.equals(context.getPackageName())
                        && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    fg = true;
                }
            }
        }
        foreground = fg;
    }

    public static boolean isForeground() {
        return foreground;
    }
}
