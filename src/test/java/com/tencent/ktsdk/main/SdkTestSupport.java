package com.tencent.ktsdk.main;

import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.host.KtServerStandIn;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test support: the stand-in servers set up for the app's start, waiting for what the start does
 * on its threads, and dropping the SDK's singletons after a test so the next app start builds them
 * on its own context.
 */
public final class SdkTestSupport {
    private SdkTestSupport() {
    }

    public static KtServerStandIn startServers() throws Exception {
        KtServerStandIn server = KtServerStandIn.start();
        System.setProperty(ConfigDataMng.HOST_PROPERTY, server.host());
        resetSdk(); // the apps of earlier test classes ran the start too
        return server;
    }

    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Waits for the start's GUID fetch to end, stops the GUID thread and drops the singletons. */
    public static void resetSdk() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String guid = com.tencent.ktsdk.report.GuidDataMng.getBoxGuid();
                String extra = com.tencent.qqlive.mediaplayer.config.TencentVideo.getExtraInfo();
                return !guid.isEmpty() && extra != null && extra.contains(guid);
            }
        });
        Thread.sleep(200);
        Field instance = Class.forName("com.tencent.ktsdk.report.GuidDataMng").getDeclaredField("instance");
        instance.setAccessible(true);
        Object mng = instance.get(null);
        if (mng != null) {
            Field handler = mng.getClass().getDeclaredField("guidHandler");
            handler.setAccessible(true);
            android.os.Handler h = (android.os.Handler) handler.get(mng);
            if (h != null) {
                h.getLooper().quit();
            }
        }
        com.tencent.qqlive.mediaplayer.config.TencentVideo.setExtraInfo(null);
        clear("com.tencent.ktsdk.report.GuidDataMng", "instance");
        setStatic("com.tencent.ktsdk.report.GuidDataMng", "boxGuid", "");
        clear("com.tencent.ktsdk.common.common.AccountDBHelper", "s_DbHelper");
        clear("com.tencent.ktsdk.common.common.CommonShellAPI", "mInstance");
        clear("com.tencent.ktsdk.main.TvTencentSdk", "mInstance");
        clear("com.tencent.httpdns.HttpDNS", "sContext");
    }

    private static void clear(String cls, String field) throws Exception {
        setStatic(cls, field, null);
    }

    private static void setStatic(String cls, String field, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
