package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import com.tencent.httpproxy.DownloadProxyManager;
import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.ktsdk.common.common.PlatformParser;

import java.util.Map;

/**
 * Stand-in for TVK_SDKMgr of the closed video player SDK (only the members the TV SDK shell calls):
 * keeps the settings and the init state it is given; its init starts the download proxy. The platform it reports is the one the app
 * key it was initialised with carries (read as the shell reads it).
 */
public class TVK_SDKMgr {
    /** The version of this stand-in. */
    public static final String SDK_VERSION = "V0.0.0.0-standin";

    private static boolean sDebug;
    private static String sHostConfig;
    private static boolean sInit;
    private static String sAppKey;
    private static String sGuid;
    private static String sPlatform = "";
    private static OnLogListener sLogListener;
    private static OnLogReportListener sLogReportListener;
    private static final TVK_ProxyFactory sProxyFactory = new TVK_ProxyFactory();

    public interface OnLogListener {
        int d(String tag, String msg);

        int e(String tag, String msg);

        int i(String tag, String msg);

        int v(String tag, String msg);

        int w(String tag, String msg);
    }

    public interface OnLogReportListener {
        void onLogReport(Map<String, String> params);
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getPlatform() {
        return sPlatform;
    }

    public static void setDebugEnable(boolean debug) {
        sDebug = debug;
    }

    public static void setHostConfigBeforeInitSDK(String hostConfig) {
        sHostConfig = hostConfig;
    }

    public static void initSdkWithGuid(Context context, String appKey, String reserved, String guid) {
        initSdk(context, appKey, reserved);
        sGuid = guid;
    }

    /** Also starts the SDK's video download proxy, in the app's process, with the given context. */
    public static void initSdk(Context context, String appKey, String reserved) {
        sAppKey = appKey;
        sPlatform = PlatformParser.verifyAppKey(appKey);
        sGuid = null;
        sInit = true;
        TencentDownloadProxy.init(context, null, null);
        DownloadProxyManager.initDownloadProxy();
    }

    public static boolean isInit() {
        return sInit;
    }

    public static String getGuid() {
        return sGuid;
    }

    public static void setOnLogListener(OnLogListener listener) {
        sLogListener = listener;
    }

    public static void setOnLogReportListener(OnLogReportListener listener) {
        sLogReportListener = listener;
    }

    /** The factory of the player's video views and players. */
    public static TVK_ProxyFactory getProxyFactory() {
        return sProxyFactory;
    }
}
