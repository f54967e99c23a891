/*
 * Stateless helpers that read screen metrics, network state and the app's version, and convert dp
 * and px. The float-window pair places a view as an overlay window at absolute top-left
 * coordinates through the application's WindowManager; removeFloatView takes it out only while the
 * view is attached.
 */
package com.tencent.qqconnect.tv.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 屏幕、网络、版本和悬浮窗工具
 */
public class UIUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adds 0.5 before truncating, which rounds positive values: 3dp at density 1.5 is 4.5, so
        // 5px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, int pxValue) {
        // Same rounding in the other direction: 5px at density 1.5 is 3.33, so 3dp.
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 means the app's own package info could not be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 在屏幕(x, y)处加一个w*h的悬浮窗。flags是附加的窗口标志；focusable为false时悬浮窗不抢焦点。
     */
    public static void createFloatView(View view, int x, int y, int w, int h, int flags, boolean focusable) {
        // The application context keeps the window from being tied to one activity, so it can
        // outlive it.
        WindowManager wm = (WindowManager) view.getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // From API 26 apps must use TYPE_APPLICATION_OVERLAY instead of TYPE_PHONE. Both need the
        // overlay permission.
        lp.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        lp.format = PixelFormat.RGBA_8888;
        // When not focusable, keys go to the window below. When focusable, only the given flags
        // are used.
        lp.flags = flags | (focusable ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Makes x and y offsets from the screen's top-left corner.
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = x;
        lp.y = y;
        lp.width = w;
        lp.height = h;
        wm.addView(view, lp);
    }

    public static void removeFloatView(View view) {
        // Only views with a parent are removed, so a view that was never added, or was already
        // removed, does not throw.
        if (view != null && view.getParent() != null) {
            WindowManager wm = (WindowManager) view.getContext().getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(view);
        }
    }
}
