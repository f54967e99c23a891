/*
 * Robolectric tests that drive the TvTencentSdk singleton against servers started once per class
 * through SdkTestSupport. They check skey requests, log upload, query methods, MTA reports and
 * player init. started() waits for HttpDNS to report init before taking the singleton, and reset()
 * calls SdkTestSupport.resetSdk after every test. Callbacks are turned into blocking results with
 * CountDownLatch and a 15-second limit, so a callback that never fires fails the test instead of
 * hanging it. The shared KtServerStandIn lets the assertions compare what the SDK received with
 * what the server issued or recorded.
 */
package com.tencent.ktsdk.main;

import android.content.Context;

import com.tencent.httpdns.HttpDNS;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.host.KtServerStandIn;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.tencent.ktsdk.vipcharge.VipchargeInstance;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.stat.StatService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TvTencentSdkTest {
    private static KtServerStandIn server;
    private TvTencentSdk sdk;

    @BeforeClass
    public static void servers() throws Exception {
        server = SdkTestSupport.startServers();
    }

    @Before
    public void started() throws Exception {
        // assertTrue turns a false waitFor result into a failure, so no test runs before
        // HttpDNS.isInit() holds.
        assertTrue(SdkTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HttpDNS.isInit();
            }
        }));
        sdk = TvTencentSdk.getmInstance();
    }

    @After
    public void reset() throws Exception {
        SdkTestSupport.resetSdk();
    }

    /** A skey for the box's GUID and for a video-account user, each opened from the ticket server's
     *  answer and each asked for over HTTPS; a missing access token fails before any request, a refused ticket after three tries;
     *  the daily log, with a line written after the start, goes to the log server. */
    @Test
    public void skeysAndLogUploadGoThroughTheServers() throws Exception {
        // The GUID arrives asynchronously after start, and the expected skey is looked up on the
        // server by that GUID, so the test waits until getGuid is non-empty.
        assertTrue(SdkTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !sdk.getGuid().isEmpty();
            }
        }));
        Context app = RuntimeEnvironment.getApplication();
        SkeyResult guidKey = new SkeyResult();
        sdk.getSKeyAsync(app, guidKey);
        String guidSkey = guidKey.await();
        // The server issues one skey per GUID. Equality shows the SDK opened the server's answer
        // and passed that key to OnTVSKeySuccess.
        assertEquals(server.skeyOf(sdk.getGuid()), guidSkey);

        // Registers user 42 with its video token and access token on the server. The skey issued
        // for this user is keyed by the string "42".
        server.addVideoUser(42L, "vtoken", "vaccess");
        SkeyResult vuKey = new SkeyResult();
        sdk.getVirtualTVSKey(app, 42L, "vtoken", "vaccess", vuKey);
        String vuSkey = vuKey.await();
        assertEquals(server.skeyOf("42"), vuSkey);
        // plainPaths records paths requested without TLS. Neither skey endpoint may appear there,
        // which shows both requests went over HTTPS.
        assertFalse(server.plainPaths().contains("/pivos-tvbin/auth/get_tvskey"));
        assertFalse(server.plainPaths().contains("/i-tvbin/open/get_sesskey"));

        SkeyResult noToken = new SkeyResult();
        sdk.getVirtualTVSKey(app, 42L, "vtoken", "", noToken);
        // An empty access token ends in OnTVSKeyFaile with code 104, which SkeyResult records as
        // "fail 104".
        assertEquals("fail 104", noToken.await());

        SkeyResult refused = new SkeyResult();
        sdk.getVirtualTVSKey(app, 42L, "stale-vtoken", "vaccess", refused);
        // The server does not know "stale-vtoken", so the request is refused, and the code
        // reported at the end is 101.
        assertEquals("fail 101", refused.await());

        // Written after startup, so the uploaded daily log must hold it; the later check expects
        // the "tag: message" form.
        TVCommonLog.i("TvTencentSdkTest", "a line for the daily log");
        // The one-element array lets the anonymous listener hand its result back, and the latch
        // makes the later read happen only after the callback.
        final boolean[] uploaded = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        sdk.triggerUploadLog(new TvTencentSdk.OnLogUploadListener() {
            @Override
            public void onLogUpload(boolean success) {
                uploaded[0] = success;
                done.countDown();
            }
        });
        assertTrue(done.await(15, TimeUnit.SECONDS));
        assertTrue(uploaded[0]);
        // Exactly one stored log means a single triggerUploadLog call sent one upload.
        assertEquals(1, server.uploadedLogs().size());
        assertTrue(server.uploadedLogs().get(0).contains("TvTencentSdkTest: a line for the daily log"));
    }

    /** QUA, license domain, SDK values and the account the SDK hands out (the QQ login only). */
    @Test
    public void queriesAnswerFromTheSdkState() {
        // Each QUA starts with fixed fields: version 1, the product passed in, platform QQIOT and
        // channel 501. getEncodeQua gives the same text URL-encoded, with = as %3D and & as %26.
        assertTrue(sdk.getQua("VIDEO").startsWith("QV=1&PR=VIDEO&PT=QQIOT&CHID=501&"));
        assertTrue(sdk.getEncodeQua("VIDEO").startsWith("QV%3D1%26PR%3DVIDEO%26PT%3DQQIOT"));
        assertTrue(sdk.getPluginUpgradeQua().startsWith("PLUGIN=unisdk&PLUGIN_CODE=308&QV=1&"));
        assertEquals("license-b.example", sdk.getLicenseDomain());

        // Keys match without regard to case: a value stored under "Sub_Key" comes back for
        // "SUB_KEY".
        sdk.setValue2Sdk("Sub_Key", "v1");
        assertEquals("v1", sdk.getValueFromSdk("SUB_KEY"));
        assertEquals("2", sdk.getSDKInfo().get("pay_level"));

        // The open id and token pair is registered on the server before the QQ account that uses
        // it is set.
        server.addToken("o1", "t1");
        VipchargeInstance vip = (VipchargeInstance) sdk.getVipchargeObj();
        VipchargeInterface.AccountInfo qq = new VipchargeInterface.AccountInfo();
        qq.kt_login = "qq";
        qq.open_id = "o1";
        qq.access_token = "t1";
        assertTrue(vip.setAccountInfo(qq));
        assertEquals("o1", sdk.getOpenId());
        assertEquals("t1", sdk.getAccessToken());

        // Switching to the video-account login makes getOpenId and getAccessToken return ""
        // instead of the earlier QQ values.
        VipchargeInterface.AccountInfo vu = new VipchargeInterface.AccountInfo();
        vu.kt_login = "vu";
        vu.vuserid = "u9";
        vu.vusession = "s9";
        assertTrue(vip.setAccountInfo(vu));
        assertEquals("", sdk.getOpenId());
        assertEquals("", sdk.getAccessToken());
    }

    /** Plugin upgrade and host reports reach MTA with the SDK's common fields; the player init
     *  gets the GUID and the OTT flag. */
    @Test
    public void reportsReachMtaAndPlayerInitTakesTheSdkState() throws Exception {
        // Drains events left by earlier work, so the list taken next holds only the two reports
        // below.
        StatService.takeSentEvents();
        Properties p = new Properties();
        p.setProperty("step", "done");
        sdk.reportPluginUpgrade(p);
        // event_type 1 becomes a BEGIN event named by event_id. The fields of the data object
        // become its properties, and the SDK adds appid.
        sdk.getReportObj().mtaReport("{\"event_type\":1,\"event_id\":\"play\",\"pr\":\"VIDEO\",\"data\":{\"vid\":\"v9\"}}");
        List<StatService.Event> events = StatService.takeSentEvents();
        // find throws when the id is absent, so a missing event fails with its name.
        StatService.Event upgrade = find(events, "tv_unisdk_uastream");
        assertEquals(StatService.KV, upgrade.type);
        assertEquals("done", upgrade.properties.getProperty("step"));
        assertEquals("QQIOT", upgrade.properties.getProperty("pt"));
        StatService.Event play = find(events, "play");
        assertEquals(StatService.BEGIN, play.type);
        assertEquals("v9", play.properties.getProperty("vid"));
        assertEquals("YOUR_APP_ID", play.properties.getProperty("appid"));

        // The player init must receive the GUID, and an empty one would make the later equality
        // check meaningless, so the test waits for it first.
        assertTrue(SdkTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !sdk.getGuid().isEmpty();
            }
        }));
        assertTrue(sdk.initPlayerSdk());
        assertTrue(TVK_SDKMgr.isInit());
        assertEquals(sdk.getGuid(), TVK_SDKMgr.getGuid());
        assertEquals(1, TencentVideo.getOttFlag());
    }

    /**
     * Returns the first event whose id matches and ignores any later duplicates. It throws
     * AssertionError instead of returning null.
     */
    private static StatService.Event find(List<StatService.Event> events, String id) {
        for (StatService.Event e : events) {
            if (id.equals(e.eventId)) {
                return e;
            }
        }
        throw new AssertionError("no event " + id);
    }

    /**
     * Folds both callbacks into one string: the skey itself, or "fail " plus the error code (code
     * 101 gives "fail 101"). The single-count latch releases await after the first callback.
     */
    private static class SkeyResult implements TvTencentSdk.OnTVSKeyListener {
        private final CountDownLatch done = new CountDownLatch(1);
        private String result;

        @Override
        public void OnTVSKeySuccess(String tvsKey, int interval) {
            result = tvsKey;
            done.countDown();
        }

        @Override
        public void OnTVSKeyFaile(int code, String msg) {
            result = "fail " + code;
            done.countDown();
        }

        /**
         * Waits up to 15 seconds for either callback. A timeout or a null result fails the test
         * instead of returning.
         */
        String await() throws InterruptedException {
            assertTrue(done.await(15, TimeUnit.SECONDS));
            assertNotNull(result);
            return result;
        }
    }
}
