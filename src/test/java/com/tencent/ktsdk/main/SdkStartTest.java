/*
 * Checks the app's start of the TV SDK and the crash handler it installs, under Robolectric.
 * servers() starts the local servers once for the class, and reset() drops the SDK's singletons
 * after each test, so each test sees a fresh start on its own application context. The start works
 * on background threads, so each test first polls with SdkTestSupport.waitFor until HttpDNS
 * reports that it is initialised, and only then inspects state.
 */
package com.tencent.ktsdk.main;

import android.content.Context;
import android.os.Build;

import com.tencent.httpdns.HttpDNS;
import com.tencent.ktsdk.common.log.DailyLogUtils;
import com.tencent.ktsdk.common.log.ExceptionHandler;
import com.tencent.ktsdk.host.KtServerStandIn;
import com.tencent.ktsdk.report.MtaSdkUtils;
import com.tencent.ktsdk.vipcharge.VipchargeInstance;
import com.tencent.stat.StatService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    private static KtServerStandIn server;

    @BeforeClass
    public static void servers() throws Exception {
        server = SdkTestSupport.startServers();
    }

    @After
    public void reset() throws Exception {
        SdkTestSupport.resetSdk();
    }

    /** App start: shell → plugin install → SDK init → libsLoadFinished with its three calls. */
    @Test
    public void appStartReachesLibsLoadFinished() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // HttpDNS init marks that the start has gone far enough; waitFor gives up after about 15
        // seconds and returns false, which fails the assertion.
        assertTrue(SdkTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HttpDNS.isInit();
            }
        }));
        TvTencentSdk sdk = TvTencentSdk.getmInstance();
        assertSame(app, sdk.getContext());
        assertEquals("CNTV", sdk.getLicense());
        assertNotNull(VipchargeInstance.mOnLoginExpireListener);
        assertTrue(VipchargeInstance.isVipchargeInit());
        // The model is stored URL-encoded, so the expected value is encoded the same way.
        assertEquals(URLEncoder.encode(Build.MODEL, "UTF-8"), MtaSdkUtils.getStringForKey(app, "box_model", ""));
        assertEquals("YOUR_REPORT_APP_KEY", MtaSdkUtils.getStringForKey(app, "box_mat_key", ""));
        assertTrue(HttpDNS.isConnectHookEnabled());
        assertTrue(HttpDNS.isSupportedHost("www.portal.example"));
        assertTrue(new File(DailyLogUtils.getDailyLogPath(app)).isDirectory());
        boolean created = false;
        // A single recorded event with the id onCreate is enough to show that the start reported
        // itself.
        for (StatService.Event e : StatService.takeSentEvents()) {
            created |= "onCreate".equals(e.eventId);
        }
        assertTrue(created);
    }

    /** After the start, a thread that dies leaves its stack in the SDK's crash log. */
    @Test
    public void crashOfAThreadIsWrittenToTheCrashLog() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        assertTrue(SdkTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Also waits until the SDK's ExceptionHandler is the default handler; before that,
                // the worker's exception would not reach the crash log.
                return Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler && HttpDNS.isInit();
            }
        }));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom in worker");
            }
        }, "worker");
        t.start();
        // join lets the handler finish writing before the log directory is listed.
        t.join();
        File[] logs = new File(DailyLogUtils.getCrashLogPath(app)).listFiles();
        assertNotNull(logs);
        // Exactly one crash file is expected, beginning with a header that names the thread and
        // containing the exception message.
        assertEquals(1, logs.length);
        String text = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(text, text.startsWith("UniSDK crash in thread worker") && text.contains("boom in worker"));
    }
}
