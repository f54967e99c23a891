/*
 * Exercises the vip-charge object the SDK hands out against the server started once for the whole
 * class by SdkTestSupport.startServers. Before each test it waits until the app's start has
 * finished the HttpDNS init and obtained a GUID, takes the object from the SDK singleton and
 * drains the activities the start opened; after each test the SDK is reset. The tests drive
 * logins, vip and token calls and the login and charge pages. They collect listener answers
 * through a blocking queue or poll state with waitFor, and they read started intents and loaded
 * WebView URLs through Robolectric shadows.
 */
package com.tencent.ktsdk.vipcharge;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.tencent.httpdns.HttpDNS;
import com.tencent.ktsdk.host.KtServerStandIn;
import com.tencent.ktsdk.main.SdkTestSupport;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipchargeInstanceTest {
    /**
     * Started once in servers() and shared by every test; each test registers on it the tokens,
     * expiries and bids it needs before the calls that reach it.
     */
    private static KtServerStandIn server;
    private Application app;
    private VipchargeInstance vip;

    @BeforeClass
    public static void servers() throws Exception {
        server = SdkTestSupport.startServers();
    }

    @Before
    public void started() throws Exception {
        // Both conditions are needed: HttpDNS is set up by the start, and the GUID must be
        // non-empty because the page URLs checked later must contain it.
        assertTrue(SdkTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HttpDNS.isInit() && !TvTencentSdk.getmInstance().getGuid().isEmpty();
            }
        }));
        app = RuntimeEnvironment.getApplication();
        // The cast needs getVipchargeObj to return a VipchargeInstance; anything else fails the
        // setup with a ClassCastException.
        vip = (VipchargeInstance) TvTencentSdk.getmInstance().getVipchargeObj();
        // Each getNextStartedActivity call takes one intent off the shadow's queue, so the empty
        // loop drains them all; later reads then see only the intents the test's own calls start.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the start opened
        }
    }

    @After
    public void reset() throws Exception {
        // Runs after each test so a login or other SDK state does not carry into the next test;
        // the server keeps running for the class.
        SdkTestSupport.resetSdk();
    }

    /**
     * Logs in through setAccountInfo with a nick of "nick-" plus the openId, so "o1" gets
     * "nick-o1"; the call must be accepted.
     */
    private VipchargeInterface.AccountBaseInfo login(String openId, String token) {
        VipchargeInterface.AccountBaseInfo info = new VipchargeInterface.AccountBaseInfo();
        info.openId = openId;
        info.accessToken = token;
        info.nick = "nick-" + openId;
        assertTrue(vip.setAccountInfo(info));
        return info;
    }

    /** A login whose token the server calls expired is marked expired and reaches the app's
     *  login-expire listener set at start; a login made while a check is under way stays as it is. */
    @Test
    public void expiredLoginReachesTheAppListener() throws Exception {
        server.addToken("o2", "t2");
        server.expireToken("t2");
        login("o2", "t2");
        // The expiry shows only after the asynchronous token check answers, so this polls until
        // isExpired on the stored login turns "1".
        assertTrue(SdkTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(vip.getLoginUserBaseInfo().isExpired);
            }
        }));
        // The app's listener writes its line to the log under the tag "TestApplication"; retCode
        // 130 is the code this test expects the listener to receive.
        assertTrue(SdkTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestApplication")) {
                    if (item.msg.contains("OnLoginExpire retCode:130")) {
                        return true;
                    }
                }
                return false;
            }
        }));

        // Two parties, this thread and the server's check of t3 set up by slowTokenCheck: the
        // first await returns once that check is at the server, the second lets it go on after o4
        // has logged in.
        CyclicBarrier check = new CyclicBarrier(2);
        server.slowTokenCheck("t3", check);
        login("o3", "t3");
        check.await(15, TimeUnit.SECONDS); // the check of o3's expired token is at the server
        server.addToken("o4", "t4");
        login("o4", "t4");
        check.await(15, TimeUnit.SECONDS);
        // Gives the released check of t3 time to answer; its expired result must leave o4's newer
        // login unmarked, with isExpired "0".
        Thread.sleep(500);
        assertEquals("o4", vip.getLoginUserBaseInfo().openId);
        assertEquals("0", vip.getLoginUserBaseInfo().isExpired);
    }

    /** The account is kept and read back, the vip server's answer is parsed (not a vip), and the
     *  token calls follow the server; logout forgets the account. */
    @Test
    public void accountAndVipServerCalls() throws Exception {
        // cid1 maps to bids 1 and 3, which getOttIdByCid must later report as "[1, 3]".
        server.addToken("o1", "t1");
        server.setVideoBids("cid1", 1, 3);
        login("o1", "t1");
        VipchargeInterface.AccountBaseInfo kept = vip.getLoginUserBaseInfo();
        assertEquals("o1", kept.openId);
        assertEquals("nick-o1", kept.nick);
        assertEquals("0", kept.isExpired);
        assertEquals("qq", vip.getAccountInfo().kt_login);

        // Every listener below adds its success value or error code here; poll waits at most 15 s
        // and returns null if nothing arrived, which then fails the assertion.
        final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(10);
        vip.getOttVipInfo(new VipchargeInterface.OnOttVipInfoListener() {
            @Override
            public void OnOttVipInfoGetSuccess(ArrayList<VipchargeInterface.OttVipInfo> list) {
                results.add(list);
            }

            @Override
            public void OnOttVipInfoGetFail(int errCode) {
                results.add(errCode);
            }
        });
        Object vipInfo = results.poll(15, TimeUnit.SECONDS);
        assertTrue(vipInfo instanceof ArrayList);
        // The first entry of the server's answer has vipBid 1 and isVip 0, the account not being a
        // vip.
        VipchargeInterface.OttVipInfo first = (VipchargeInterface.OttVipInfo) ((ArrayList<?>) vipInfo).get(0);
        assertEquals(1, first.vipBid);
        assertEquals(0, first.isVip);

        vip.getOttIdByCid("cid1", new VipchargeInterface.OnVideoOttIdListener() {
            @Override
            public void OnVideoOttIdGetSuccess(int[] bids) {
                results.add(Arrays.toString(bids));
            }

            @Override
            public void OnVideoOttIdGetFail(int errCode) {
                results.add(errCode);
            }
        });
        assertEquals("[1, 3]", results.poll(15, TimeUnit.SECONDS));

        VipchargeInterface.OnTokenExpiredListener expiry = new VipchargeInterface.OnTokenExpiredListener() {
            @Override
            public void OnTokenExpiredSuc(boolean expired) {
                results.add(expired);
            }

            @Override
            public void OnTokenExpiredFail(int errCode) {
                results.add(errCode);
            }
        };
        // t1 was registered and never expired, so the success callback gets false.
        vip.isTokenExpired("t1", expiry);
        assertEquals(false, results.poll(15, TimeUnit.SECONDS));
        // A refresh of o1's token yields the same token, t1.
        vip.authRefreshToken("o1", "t1", new VipchargeInterface.OnAuthRefreshTokenListener() {
            @Override
            public void OnAuthRefreshTokenSuc(String token) {
                results.add(token);
            }

            @Override
            public void OnAuthRefreshTokenFail(int errCode) {
                results.add(errCode);
            }
        });
        assertEquals("t1", results.poll(15, TimeUnit.SECONDS));
        // An empty token arrives through the fail callback as ERROR_TOKEN_NULL.
        vip.isTokenExpired("", expiry);
        assertEquals(VipchargeInstance.ERROR_TOKEN_NULL, results.poll(15, TimeUnit.SECONDS));

        // Logout leaves empty strings, not null, in both the stored login and the SDK's openId.
        vip.Logout();
        assertEquals("", vip.getLoginUserBaseInfo().openId);
        assertEquals("", TvTencentSdk.getmInstance().getOpenId());
    }

    /** Login and charge open their pages on the URL built from the extras the calls pass and the
     *  SDK's GUID (which the start got after the vip init); a login on the QR view is stored. */
    @Test
    public void loginAndChargeOpenTheirPages() {
        // With isNew true the intent carries the isNew extra and the page URL ends its login query
        // with the GUID followed by is_new=1.
        vip.startLogin(app, true, null);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isNew", false));
        // Building and setting up the activity with the intent makes its WebView load the page;
        // loadedUrl reads that URL back.
        String loginUrl = loadedUrl(Robolectric.buildActivity(LoginActivity.class, login).setup().get());
        assertTrue(loginUrl, loginUrl.startsWith("https://" + server.host() + "/i-tvbin/pay/tpl?proj=pay&page=login&"));
        String guid = TvTencentSdk.getmInstance().getGuid();
        assertTrue(loginUrl, loginUrl.contains("&guid=" + guid + "&is_new=1"));

        // Three months becomes month=3, the CH scene becomes from=200, then vipbid=5 and cid=cid7
        // follow in that order.
        vip.startCharge(app, VipchargeInterface.CHARGE_MONTH.CHARGE_MONTH_THREE,
                VipchargeInterface.CHARGE_SCENES.CHARGE_FROM_CH, 5, "cid7", null);
        Intent charge = shadowOf(app).getNextStartedActivity();
        assertEquals(3, charge.getIntExtra("month", 0));
        assertEquals(VipchargeInstance.CHARGE_FROM_CH, charge.getIntExtra("from", 0));
        String chargeUrl = loadedUrl(Robolectric.buildActivity(ChargeForMultiVIPActivity.class, charge).setup().get());
        assertTrue(chargeUrl, chargeUrl.contains("&month=3&from=200&vipbid=5&cid=cid7"));

        // The player charge puts enter_flag=2 in the URL and appends ridtype=1, rid r1 and vid v1.
        vip.startPlayerVipCharge(app, 1, "r1", "v1", null);
        Intent player = shadowOf(app).getNextStartedActivity();
        String playerUrl = loadedUrl(Robolectric.buildActivity(ChargeForMultiVIPActivity.class, player).setup().get());
        assertTrue(playerUrl, playerUrl.contains("&enter_flag=2&") && playerUrl.contains("&ridtype=1&rid=r1&vid=v1"));

        // The web page opens with an enterFlag extra of 100, and the given URL gets Q-UA appended
        // after an ampersand.
        vip.startWebActivity(app, "https://" + server.host() + "/i-tvbin/pay/tpl?page=promo");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(100, web.getIntExtra("enterFlag", 0));
        String webUrl = loadedUrl(Robolectric.buildActivity(ChargeForMultiVIPActivity.class, web).setup().get());
        assertTrue(webUrl, webUrl.startsWith("https://" + server.host() + "/i-tvbin/pay/tpl?page=promo&Q-UA="));

        // The QR view is a WebView loading the login_qrcode page with the GUID last; its "OpenTV"
        // JavaScript interface is an AccountJs, and JSON with openid, access_token and nick posted
        // to it becomes the stored login.
        View qr = vip.createLoginQrcodeView(null);
        String qrUrl = shadowOf((WebView) qr).getLastLoadedUrl();
        assertTrue(qrUrl, qrUrl.contains("page=login_qrcode") && qrUrl.endsWith("&guid=" + guid));
        LoginActivity.AccountJs page = (LoginActivity.AccountJs) shadowOf((WebView) qr).getJavascriptInterface("OpenTV");
        assertTrue(page.setAccountInfo("{\"openid\":\"o5\",\"access_token\":\"t5\",\"nick\":\"Erin\"}"));
        assertEquals("Erin", vip.getLoginUserBaseInfo().nick);
        vip.destroyLoginQrcodeView();
    }

    /**
     * Needs the activity to be a WebBaseActivity with a non-null mWebView; returns the URL last
     * loaded into it.
     */
    private static String loadedUrl(android.app.Activity activity) {
        WebView webView = ((WebBaseActivity) activity).mWebView;
        assertNotNull(webView);
        return shadowOf(webView).getLastLoadedUrl();
    }
}
