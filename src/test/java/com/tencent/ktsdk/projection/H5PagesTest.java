/*
 * Tests the two H5 pages the SDK opens: the network speed check, and the projection page named by
 * a phone's data point. started() waits for HttpDNS and a GUID, then drains the activities the
 * start launched, so each test reads only the intents it causes. Each intent is built into a
 * Robolectric activity. The URL its WebView loaded is then compared with the GUID, QUA and skey
 * the SDK holds. The config host and licence domain properties are swapped around activity setup
 * and put back in a finally block.
 */
package com.tencent.ktsdk.projection;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.tencent.httpdns.HttpDNS;
import com.tencent.ktsdk.common.activity.NetworkSpeedActivity;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.host.KtServerStandIn;
import com.tencent.ktsdk.main.SdkTestSupport;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.ProjectionInterface;
import com.tencent.ktsdk.projection.activity.H5PageActivity;
import com.tencent.ktsdk.projection.activity.ProjectionInstance;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5PagesTest {
    private static KtServerStandIn server;
    private Application app;
    private TvTencentSdk sdk;

    @BeforeClass
    public static void servers() throws Exception {
        server = SdkTestSupport.startServers();
    }

    @Before
    public void started() throws Exception {
        assertTrue(SdkTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page URLs carry the GUID, so no test may start before the SDK has one.
                return HttpDNS.isInit() && !TvTencentSdk.getmInstance().getGuid().isEmpty();
            }
        }));
        app = RuntimeEnvironment.getApplication();
        sdk = TvTencentSdk.getmInstance();
        // getNextStartedActivity removes one intent per call, so looping until null empties the
        // queue.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the start opened
        }
    }

    @After
    public void reset() throws Exception {
        SdkTestSupport.resetSdk();
    }

    /** The speed check page opens on the config server's page with the box's guid, QUA and skey,
     *  and its JS object answers with the app's facts; with no host setting and no loaded config the
     *  config server is on the licence domain. */
    @Test
    public void speedCheckOpensItsPageAndAnswersJs() throws Exception {
        sdk.startH5CheckSpeed(null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NetworkSpeedActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        NetworkSpeedActivity page;
        // The config host property is cleared and the licence domain points at the server, so the
        // page must reach the config server through the licence domain. The finally block restores
        // the host property and clears the licence domain even if setup throws, so later tests see
        // the usual setup.
        System.clearProperty(ConfigDataMng.HOST_PROPERTY);
        System.setProperty(CommonShellAPI.LICENSE_DOMAIN_PROPERTY, server.host());
        try {
            page = Robolectric.buildActivity(NetworkSpeedActivity.class, intent).setup().get();
        } finally {
            System.setProperty(ConfigDataMng.HOST_PROPERTY, server.host());
            System.clearProperty(CommonShellAPI.LICENSE_DOMAIN_PROPERTY);
        }
        // The WebView is the first child of the webview_container layout, whose id is looked up by
        // name in the page's package.
        WebView webView = (WebView) ((android.view.ViewGroup) page.findViewById(
                page.getResources().getIdentifier("webview_container", "id", page.getPackageName()))).getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://" + server.host() + "/i-tvbin/pay/tpl?proj=pay&page=autodata&guid="
                + sdk.getGuid() + "&Q-UA="));
        // openid and accesstoken are empty because no QQ account has been set in this test.
        assertTrue(url, url.contains("&skey=" + sdk.getGuidToken() + "&openid=&accesstoken="));

        // The object registered under "UniSDKImpl" is called directly. getAppInfo returns JSON
        // with the appid, channel 501 and the app version.
        NetworkSpeedActivity.UniSDKImpl js = (NetworkSpeedActivity.UniSDKImpl) shadowOf(webView).getJavascriptInterface("UniSDKImpl");
        JSONObject appInfo = new JSONObject(js.getAppInfo());
        assertEquals("YOUR_APP_ID", appInfo.getString("appid"));
        assertEquals(501, appInfo.getInt("channelid"));
        assertEquals("2.3.0.8", appInfo.getString("appversion"));
    }

    /** The projection object takes a phone's data point and opens the H5 page it names; a deleted
     *  member makes the open page reload on resume. */
    @Test
    public void projectionDataPointOpensH5Page() throws Exception {
        ProjectionInterface projection = sdk.getProjectionObj();
        assertTrue(projection instanceof ProjectionInstance);
        String pageUrl = "https://" + server.host() + "/i-tvbin/pay/tpl?proj=projection&page=members";
        // Data point 11001 carries the cmd open_h5 and the page URL as JSON, and the processor
        // starts H5PageActivity with that URL as an extra.
        projection.getIotMsgPorcessor().onReceiveDataPoint(11001, "{\"cmd\":\"open_h5\",\"url\":\"" + pageUrl + "\"}", 77L);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(pageUrl, intent.getStringExtra(H5PageActivity.INTENT_KEY_URL));

        ActivityController<H5PageActivity> controller = Robolectric.buildActivity(H5PageActivity.class, intent).setup();
        WebView webView = (WebView) ((android.view.ViewGroup) controller.get().findViewById(
                app.getResources().getIdentifier("webview_container", "id", app.getPackageName()))).getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The page loads the given URL with guid and Q-UA appended.
        assertTrue(url, url.startsWith(pageUrl + "&guid=" + sdk.getGuid() + "&Q-UA="));

        // Pausing and then blanking the WebView makes a reload visible, because only a fresh load
        // can bring the original URL back.
        controller.pause();
        webView.loadUrl("about:blank");
        // The looper is idled so that any work the delete_member message posted to the main thread
        // runs before resume.
        projection.getIotMsgPorcessor().onReceiveDataPoint(11001, "{\"cmd\":\"delete_member\"}", 77L);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.resume();
        // Matching the first URL again shows onResume reloaded the page after the member deletion.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
