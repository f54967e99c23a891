package com.tencent.ktsdk.rotate;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.httpdns.HttpDNS;
import com.tencent.httpproxy.host.VideoCgiServer;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.host.RotateServerStandIn;
import com.tencent.ktsdk.main.SdkTestSupport;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.RotateInterface;
import com.tencent.ktsdk.rotate.util.ResHelper;
import com.tencent.qqlive.mediaplayer.api.TVK_MediaPlayerStandIn;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the carousel: its channel server stand-in with three channels, their programmes'
 * videos on the CGI stand-in, waiting for the app's SDK start, the main looper driven while the
 * servers answer, remote keys.
 */
final class RotateTestSupport {
    /** The server's clock: "Morning" on News has been on air for 120 s. */
    static final long NOW = 1_700_000_000L;

    private RotateTestSupport() {
    }

    static RotateServerStandIn startServers() throws Exception {
        SdkTestSupport.startServers();
        SdkTestSupport.resetSdk();
        RotateServerStandIn server = RotateServerStandIn.start();
        System.setProperty(CommonShellAPI.LICENSE_DOMAIN_PROPERTY, server.host());
        return server;
    }

    static void stopServers() {
        System.clearProperty(CommonShellAPI.LICENSE_DOMAIN_PROPERTY);
    }

    /**
     * News (on air: Morning, then Noon), Sports (on air: Match), Movies (vip bid 7, type 1);
     * each programme's video published in three definitions, its bytes its name and definition ("v_match.shd").
     */
    static void channels(RotateServerStandIn server) throws Exception {
        server.clear();
        server.setServerTime(NOW);
        server.addChannel("news", "News", 0);
        server.addTag("news", "Live");
        server.addProgram("news", "v_morning", "c_news", "Morning", 600, NOW - 120, 0);
        server.addProgram("news", "v_noon", "c_news", "Noon", 900, NOW + 480, 0);
        server.addChannel("sports", "Sports", 0);
        server.addProgram("sports", "v_match", "c_sports", "Match", 5400, NOW - 60, 0);
        server.addChannel("movies", "Movies", 0);
        server.channelNeedsPay("movies", 7, 1, "VIP");
        server.addProgram("movies", "v_film", "c_movies", "Film", 7200, NOW - 10, 1);
        VideoCgiServer cgi = VideoCgiServer.start(RuntimeEnvironment.getApplication());
        for (String vid : new String[] {"v_morning", "v_noon", "v_match", "v_film"}) {
            for (String format : new String[] {"fhd", "shd", "sd"}) {
                cgi.publishVideo(vid, format, (vid + "." + format).getBytes("UTF-8"), 1);
            }
        }
        TVK_MediaPlayerStandIn.reset();
    }

    /**
     * Waits for the app's start to have set up the SDK (its last step is the HttpDNS init), then
     * inits the player SDK as a host does before it plays.
     */
    static void waitForSdk() throws Exception {
        assertTrue(SdkTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HttpDNS.isInit();
            }
        }));
        assertTrue(TvTencentSdk.getmInstance().initPlayerSdk());
    }

    /** Runs the main looper until the condition holds (the server answers on another thread). */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Callable<Boolean> playing(final String vid) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TVK_MediaPlayerStandIn p = TVK_MediaPlayerStandIn.last();
                return p != null && p.isPlaying() && vid.equals(p.getVideoInfo().getVid());
            }
        };
    }

    /**
     * Shows the carousel's view on a screen of the host, created in the same main-thread turn as
     * a host does (the screen first, then onCreate, then the view on it).
     */
    static View show(RotateInterface rotate, String startChannelId) {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV has no touch screen
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = rotate.onCreate(startChannelId);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, String idName) {
        return (T) root.findViewById(ResHelper.getIdResIDByName(RuntimeEnvironment.getApplication(), idName));
    }

    /** The text of the child-th text view of the carousel's view with the id. */
    static String text(View root, String idName, int child) {
        return ((TextView) ((ViewGroup) find(root, idName)).getChildAt(child)).getText().toString();
    }

    /** One press of a remote key on the carousel view; returns whether the release was consumed. */
    static boolean key(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        boolean consumed = view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
        return consumed;
    }
}
