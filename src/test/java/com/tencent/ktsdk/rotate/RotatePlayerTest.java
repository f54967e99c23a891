/*
 * Tests the rotate view types and playback paths against the channel server and a VideoCgiServer
 * whose published bytes name each video and definition. setUp loads the channels and waits for the
 * SDK. Each test inits rotate play with its own P2P flag, round-play id and UI type, shows a start
 * channel, waits until its video plays, and calls onDestroy at the end; tearDown resets the SDK.
 * Play URLs are read back as files to show which definition's bytes the download proxy served.
 */
package com.tencent.ktsdk.rotate;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.tencent.httpproxy.host.VideoCgiServer;
import com.tencent.ktsdk.host.RotateServerStandIn;
import com.tencent.ktsdk.main.SdkTestSupport;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.RotateInterface;
import com.tencent.ktsdk.rotate.player.RotatePlayerChannelListView;
import com.tencent.ktsdk.rotate.player.RotatePlayerMenuView;
import com.tencent.ktsdk.rotate.player.RotatePlayerVideoOriginalView;
import com.tencent.ktsdk.rotate.player.RotatePlayerVideoView;
import com.tencent.ktsdk.rotate.util.AppUtils;
import com.tencent.ktsdk.rotate.widget.AdapterView;
import com.tencent.qqlive.mediaplayer.api.TVK_MediaPlayerStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RotatePlayerTest {
    private static RotateServerStandIn server;

    @BeforeClass
    public static void servers() throws Exception {
        server = RotateTestSupport.startServers();
    }

    @AfterClass
    public static void stopServers() {
        RotateTestSupport.stopServers();
    }

    @Before
    public void setUp() throws Exception {
        RotateTestSupport.channels(server);
        RotateTestSupport.waitForSdk();
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.resetSdk();
    }

    /**
     * The host's carousel view loads the channel list and plays the start channel's programme,
     * its bytes through the download proxy at the local play URL; after 480P is picked in the menu, a
     * programme without it plays in a definition it has; a video the CGI does not know ends in the
     * proxy's error on the error view.
     */
    @Test
    public void carouselPlaysStartChannel() throws Exception {
        // Added for this test only: "lost" gets no published video, and "few" gets only shd and
        // sd.
        server.addChannel("lost", "Lost", 0);
        server.addProgram("lost", "v_lost", "c_lost", "Lost", 600, RotateTestSupport.NOW, 0);
        server.addChannel("few", "Few", 0);
        server.addProgram("few", "v_few", "c_few", "Few", 600, RotateTestSupport.NOW, 0);
        VideoCgiServer cgi = VideoCgiServer.start(RuntimeEnvironment.getApplication());
        // Each published payload spells its vid and definition, so reading a play URL shows which
        // definition was played.
        cgi.publishVideo("v_match", "hd", "v_match.hd".getBytes("UTF-8"), 1);
        cgi.publishVideo("v_few", "shd", "v_few.shd".getBytes("UTF-8"), 1);
        cgi.publishVideo("v_few", "sd", "v_few.sd".getBytes("UTF-8"), 1);
        RotateInterface rotate = TvTencentSdk.getmInstance().getRotateObj();
        rotate.initRotatePlay(false, "1", 0);
        View view = RotateTestSupport.show(rotate, "sports");
        assertTrue(view instanceof RotatePlayerVideoView);

        RotateTestSupport.until(RotateTestSupport.playing("v_match"));
        TVK_MediaPlayerStandIn player = TVK_MediaPlayerStandIn.last();
        // Sports is joined 60000 ms, one minute, into its programme.
        assertEquals(60000, player.getStartPosition());
        assertEquals("c_sports", player.getVideoInfo().getCid());
        // The play URL is a local file URI written by the download proxy, and its bytes name the
        // definition served.
        assertArrayEquals("v_match.shd".getBytes("UTF-8"), Files.readAllBytes(Paths.get(URI.create(player.getPlayUrl()))));

        RotatePlayerChannelListView list = RotateTestSupport.find(view, "kttv_rotate_player_channelList");
        ListView titles = (ListView) list.getChildAt(0);
        // The count includes the two channels added above, and the order puts News first and
        // Movies third.
        assertEquals(5, titles.getAdapter().getCount());
        assertEquals("News", titles.getAdapter().getItem(0));
        assertEquals("Movies", titles.getAdapter().getItem(2));
        assertEquals(1, list.getSelectedItem());
        assertEquals("Sports", rotate.getRotateChannelTitle());
        assertEquals("Match", rotate.getRotateVideoTitle());
        // The first request to the channel server carries the round-play id "1" given to
        // initRotatePlay, together with licence CNTV.
        assertTrue(server.requests().get(0).contains("round_play_id=1&licence=CNTV"));

        assertTrue(view.requestFocus());
        // MENU, DOWN to the definition row, RIGHT and OK pick hd, the 480P entry.
        RotateTestSupport.key(view, KeyEvent.KEYCODE_MENU);
        RotateTestSupport.key(view, KeyEvent.KEYCODE_DPAD_DOWN);
        RotateTestSupport.key(view, KeyEvent.KEYCODE_DPAD_RIGHT);
        RotateTestSupport.key(view, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("hd", TVK_MediaPlayerStandIn.last().getDefinition());
        // "few" has no hd, so the proxy serves sd, which it has, and the menu then shows 270P.
        assertEquals(0, rotate.switchChannel("few"));
        RotateTestSupport.until(RotateTestSupport.playing("v_few"));
        player = TVK_MediaPlayerStandIn.last();
        assertArrayEquals("v_few.sd".getBytes("UTF-8"), Files.readAllBytes(Paths.get(URI.create(player.getPlayUrl()))));
        RotateTestSupport.idleFor(1000);
        RotateTestSupport.key(view, KeyEvent.KEYCODE_MENU);
        RotatePlayerMenuView menu = RotateTestSupport.find(view, "kttv_rotate_player_menu");
        AdapterView<String> definitions = (AdapterView<String>) menu.getChildAt(1);
        assertEquals("270P", definitions.getItem(definitions.getSelectedItemPosition()));

        // Nothing is published for "lost", so the CGI's 404 appears on the error view as
        // "10011,404 vinfo".
        assertEquals(0, rotate.switchChannel("lost"));
        final View error = RotateTestSupport.find(view, "kttv_rotate_player_error_view");
        RotateTestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("10011,404 vinfo", RotateTestSupport.text(view, "kttv_rotate_player_error_view", 0));
        rotate.onDestroy();
    }

    /** Other UI types: the plain view plays the start channel, and the host switches its definition. */
    @Test
    public void otherUiTypesGetThePlainView() throws Exception {
        RotateInterface rotate = TvTencentSdk.getmInstance().getRotateObj();
        // UI type 2 with an empty round-play id gets the plain RotatePlayerVideoOriginalView.
        rotate.initRotatePlay(false, "", 2);
        View view = RotateTestSupport.show(rotate, "news");
        assertTrue(view instanceof RotatePlayerVideoOriginalView);

        RotateTestSupport.until(RotateTestSupport.playing("v_morning"));
        // The plain view starts in shd. Here switchDefinition returns 0 and changes both the
        // player and the stored system setting.
        assertEquals("shd", TVK_MediaPlayerStandIn.last().getDefinition());
        assertEquals(0, rotate.switchDefinition("sd"));
        assertEquals("sd", TVK_MediaPlayerStandIn.last().getDefinition());
        assertEquals("sd", AppUtils.getSystemDefinitionSetting(RuntimeEnvironment.getApplication()));
        rotate.onDestroy();
    }

    /** With P2P the programme opens as a loop and the player's fetch-next queues the next programme as its loop item. */
    @Test
    public void p2pQueuesTheNextProgrammeAsLoopItem() throws Exception {
        RotateInterface rotate = TvTencentSdk.getmInstance().getRotateObj();
        // With P2P on, the programme opens with play type 8 in LOOP_PRE mode.
        rotate.initRotatePlay(true, "1", 0);
        RotateTestSupport.show(rotate, "news");
        RotateTestSupport.until(RotateTestSupport.playing("v_morning"));
        TVK_MediaPlayerStandIn player = TVK_MediaPlayerStandIn.last();
        assertEquals(8, player.getVideoInfo().getPlayType());
        assertEquals("LOOP_PRE", player.getVideoInfo().getPlayMode());

        // Info 36 is the player's fetch-next message. The rotate logic answers by setting the next
        // programme as the LOOP item, so the test waits until getNextVideoInfo is set.
        player.info(36, null);
        RotateTestSupport.until(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TVK_MediaPlayerStandIn.last().getNextVideoInfo() != null;
            }
        });
        assertEquals("v_noon", player.getNextVideoInfo().getVid());
        assertEquals("LOOP", player.getNextVideoInfo().getPlayMode());
        assertEquals("Noon", rotate.getRotateNextVideoTitle());
        rotate.onDestroy();
    }
}
