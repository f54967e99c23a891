/*
 * Checks the GUID start-up flow. The SDK fetches a GUID from the server, stores it with its secret
 * in preferences and in an encrypted system setting, puts it into the player's extra info, and
 * later runs the plugin upgrade check. The test waits on this stored state rather than on
 * callbacks. It then moves Robolectric's clock past one minute to reach the plugin check.
 */
package com.tencent.ktsdk.report;

import android.content.Context;
import android.provider.Settings;

import com.tencent.ktsdk.host.KtServerStandIn;
import com.tencent.ktsdk.main.SdkTestSupport;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GuidDataMngTest {
    private static KtServerStandIn server;

    @BeforeClass
    public static void servers() throws Exception {
        server = SdkTestSupport.startServers();
    }

    @After
    public void reset() throws Exception {
        SdkTestSupport.resetSdk();
    }

    /** The start fetches a GUID from the server, keeps it, hands it to the player and, a minute
     *  later, runs the plugin upgrade check, which records its time. */
    @Test
    public void startFetchesAndKeepsGuidThenChecksPlugins() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        assertTrue(SdkTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the stored GUID and the player's extra info, because the
                // assertions below read each of them.
                return !MtaSdkUtils.getStringForKey(app, "box_guid", "").isEmpty()
                        && TencentVideo.getExtraInfo() != null;
            }
        }));
        String guid = MtaSdkUtils.getStringForKey(app, "box_guid", "");
        assertEquals(guid, TvTencentSdk.getmInstance().getGuid());
        String secret = server.secretOf(guid);
        assertNotNull(secret);
        assertEquals(secret, TvTencentSdk.getmInstance().getGuidToken());
        assertEquals("QQIOT", MtaSdkUtils.getStringForKey(app, "box_pt", ""));
        String record = Settings.System.getString(app.getContentResolver(), "settings_guid_key");
        // The setting holds one encrypted record. Decrypted, it joins GUID, secret, product,
        // platform and channel with "|": a GUID g and secret s give "g|s|VIDEO|QQIOT|501".
        assertEquals(guid + "|" + secret + "|VIDEO|QQIOT|501", GUIDDESCoder.decryptData(record));
        assertTrue(TencentVideo.getExtraInfo().contains(guid));

        // Advancing the clock 61 seconds passes the one-minute delay. plugin_request_time turns
        // positive once the check has run.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        assertTrue(SdkTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MtaSdkUtils.getIntForKey(app, "plugin_request_time", 0) > 0;
            }
        }));
    }
}
