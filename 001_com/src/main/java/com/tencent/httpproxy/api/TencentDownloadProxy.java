package com.tencent.httpproxy.api;

import android.content.Context;

import java.util.Map;

/**
 * Entry point the player SDK sets up before any proxy work: the application context, the user's
 * uin and the user data handed to the native proxy at init.
 */
public class TencentDownloadProxy {

    private static Context applicationContext = null;
    private static String uin = "";
    private static Map<String, Object> userData = null;
    private static boolean useService = true;
    private static boolean inited = false;

    /** Called by the player SDK when it starts. */
    public static synchronized void init(Context context, String userUin, Map<String, Object> data) {
        applicationContext = context == null ? null : context.getApplicationContext();
        uin = userUin == null ? "" : userUin;
        userData = data;
        inited = applicationContext != null;
    }

    public static boolean isInit() {
        return inited;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getUin() {
        return uin;
    }

    public static Map<String, Object> getUserData() {
        return userData;
    }

    /** false runs the proxy in the app's own process instead of a separate service. */
    public static void setUseService(boolean use) {
        useService = use;
    }
}
