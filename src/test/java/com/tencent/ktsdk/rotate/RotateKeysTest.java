/*
 * Drives the carousel player through remote keys and host calls against a channel server started
 * once for the class. setUp loads the channels, waits for the SDK, inits rotate play, records
 * toast ids, shows the sports channel until v_match plays, and focuses the view so key events
 * reach it. Time-based behaviour is advanced with RotateTestSupport.idleFor, and player events are
 * raised on TVK_MediaPlayerStandIn.last(). tearDown destroys the rotate object before resetting
 * the SDK.
 */
package com.tencent.ktsdk.rotate;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.ktsdk.host.RotateServerStandIn;
import com.tencent.ktsdk.main.SdkTestSupport;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.RotateInterface;
import com.tencent.ktsdk.rotate.player.RotateInstance;
import com.tencent.ktsdk.rotate.player.RotatePlayerChannelListView;
import com.tencent.ktsdk.rotate.player.RotatePlayerMenuView;
import com.tencent.ktsdk.rotate.util.AppUtils;
import com.tencent.ktsdk.rotate.util.ResHelper;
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

import java.util.ArrayList;
import java.util.List;

import static com.tencent.ktsdk.rotate.RotateTestSupport.find;
import static com.tencent.ktsdk.rotate.RotateTestSupport.key;
import static com.tencent.ktsdk.rotate.RotateTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RotateKeysTest {
    private static RotateServerStandIn server;
    private RotateInterface rotate;
    private View view;
    /**
     * Toast ids in arrival order; the BACK check reads the first one.
     */
    private final List<Integer> toasts = new ArrayList<Integer>();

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
        rotate = TvTencentSdk.getmInstance().getRotateObj();
        // The arguments are: no P2P, round-play id "1", and UI type 0, the carousel view.
        rotate.initRotatePlay(false, "1", 0);
        rotate.setOnToastInfoListener(new RotateInterface.OnToastInfoListener() {
            @Override
            public void onShowToastInfo(int resIdOrCode, int duration) {
                toasts.add(resIdOrCode);
            }
        });
        view = RotateTestSupport.show(rotate, "sports");
        RotateTestSupport.until(RotateTestSupport.playing("v_match"));
        // Without focus the key events sent by the helper would not reach the view.
        assertTrue(view.requestFocus());
    }

    @After
    public void tearDown() throws Exception {
        rotate.onDestroy();
        SdkTestSupport.resetSdk();
    }

    /** Channel list and info panel on OK, choose a channel, menu (default set, definition), two-press BACK. */
    @Test
    public void remoteKeysDriveTheCarousel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RotatePlayerChannelListView list = find(view, "kttv_rotate_player_channelList");
        View info = find(view, "kttv_rotate_player_infoview");
        RotatePlayerMenuView menu = find(view, "kttv_rotate_player_menu");

        // OK on the playing view opens both the channel list and the info panel. The panel's first
        // line joins the channel id and its title.
        key(view, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("sports Sports", text(view, "kttv_rotate_player_infoview", 0));
        assertEquals("Match", text(view, "kttv_rotate_player_infoview", 1));

        // UP moves from Sports at index 1 to News at index 0, and OK then switches to it.
        key(view, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, list.getSelectedItem());
        key(view, KeyEvent.KEYCODE_DPAD_CENTER);
        RotateTestSupport.until(RotateTestSupport.playing("v_morning"));
        // The start position of 120000 ms shows News is joined where its schedule stands, not from
        // the start of v_morning.
        assertEquals(120000, TVK_MediaPlayerStandIn.last().getStartPosition());
        assertEquals("News", rotate.getRotateChannelTitle());
        assertEquals("Noon", rotate.getRotateNextVideoTitle());

        key(view, KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, menu.getVisibility());
        AdapterView<String> definitions = (AdapterView<String>) menu.getChildAt(1);
        // Menu column 0 holds the default-set choice, currently at 1, and column 1 lists
        // definitions with 720P selected.
        assertEquals(1, ((AdapterView<?>) menu.getChildAt(0)).getSelectedItemPosition());
        assertEquals("720P", definitions.getItem(definitions.getSelectedItemPosition()));
        // LEFT then OK changes the default-set choice, which is saved as 1 under
        // ROTATE_SET_DEFAULT.
        key(view, KeyEvent.KEYCODE_DPAD_LEFT);
        key(view, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt(RotateInstance.ROTATE_SET_DEFAULT, 0));

        RotateTestSupport.idleFor(1000);
        key(view, KeyEvent.KEYCODE_MENU);
        // DOWN reaches the definition row and RIGHT moves to sd. OK applies sd to the player and
        // also saves it as the system definition setting.
        key(view, KeyEvent.KEYCODE_DPAD_DOWN);
        key(view, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(view, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("sd", TVK_MediaPlayerStandIn.last().getDefinition());
        assertEquals("sd", AppUtils.getSystemDefinitionSetting(app));

        RotateTestSupport.idleFor(1000);
        // The first BACK is consumed and shows the exit toast. The second is not consumed, so the
        // exit is left to the host.
        assertTrue(key(view, KeyEvent.KEYCODE_BACK));
        assertEquals(ResHelper.getStringResIDByName(app, "kttv_rotate_toast_exit"), (int) toasts.get(0));
        assertFalse(key(view, KeyEvent.KEYCODE_BACK));
    }

    /** Eight seconds before the programme ends the next-video tips show; at its end the next one plays from its start. */
    @Test
    public void nextVideoTipsThenProgrammeEnds() throws Exception {
        // switchChannel returns 0 for a channel the list holds.
        assertEquals(0, rotate.switchChannel("news"));
        RotateTestSupport.until(RotateTestSupport.playing("v_morning"));
        View tips = find(view, "kttv_rotate_player_next_video_tips_view");
        // The two idles bracket the moment the tips appear: hidden at 470 s of idle time, visible
        // at 473 s.
        RotateTestSupport.idleFor(470000);
        assertEquals(View.INVISIBLE, tips.getVisibility());
        RotateTestSupport.idleFor(3000);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("Noon", text(view, "kttv_rotate_player_next_video_tips_view", 0));

        // completes() ends the programme. The next one, v_noon, then opens at position 0 rather
        // than at a scheduled offset.
        TVK_MediaPlayerStandIn.last().completes();
        RotateTestSupport.until(RotateTestSupport.playing("v_noon"));
        assertEquals(0, TVK_MediaPlayerStandIn.last().getStartPosition());
        assertEquals("Noon", rotate.getRotateVideoTitle());
    }

    /** A channel the user has no vip for shows the vip tips (by bid type) and does not play. */
    @Test
    public void paidChannelShowsVipTips() throws Exception {
        ((RotateInstance) rotate).setVipLogicImpl(new RotateInstance.VipLogicImpl() {
            // This VipLogicImpl never pays and treats every bid except 7 as a vip channel, so the
            // movies channel needs vip here.
            @Override
            public void doPay(int bid, int index) {
            }

            @Override
            public boolean isVipChannelForBid(int bid) {
                return bid != 7;
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        View tips = find(view, "kttv_rotate_player_vip_tips_view");

        assertEquals(0, rotate.switchChannel("movies"));
        RotateTestSupport.idleFor(100);
        // The title moves to Movies, but the last player still holds v_match, so no player is
        // opened for the paid channel.
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(app.getString(ResHelper.getStringResIDByName(app, "kttv_rotate_play_channel_need_pay_bid_1")),
                text(view, "kttv_rotate_player_vip_tips_view", 0));
        assertEquals(app.getString(ResHelper.getStringResIDByName(app, "kttv_rotate_play_channel_charge_tip")),
                text(view, "kttv_rotate_player_vip_tips_view", 1));
        assertEquals("Movies", rotate.getRotateChannelTitle());
        assertEquals("v_match", TVK_MediaPlayerStandIn.last().getVideoInfo().getVid());
    }

    /** Player failures are retried three times, then the error view shows with the channel list to pick another. */
    @Test
    public void playerFailuresEndInErrorView() throws Exception {
        View error = find(view, "kttv_rotate_player_error_view");
        // Each of the first three failures leads to a replay of v_match while the error view stays
        // hidden.
        for (int i = 0; i < 3; i++) {
            TVK_MediaPlayerStandIn.last().fails(101, 5, 0, null);
            RotateTestSupport.until(RotateTestSupport.playing("v_match"));
            assertEquals(View.GONE, error.getVisibility());
        }
        // On the fourth failure the retries stop. The error view shows the two codes as "101,5",
        // playback stops and the channel list opens so another channel can be picked.
        TVK_MediaPlayerStandIn.last().fails(101, 5, 0, null);
        RotateTestSupport.idleFor(10);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("101,5", text(view, "kttv_rotate_player_error_view", 0));
        assertFalse(TVK_MediaPlayerStandIn.last().isPlaying());
        assertEquals(View.VISIBLE, find(view, "kttv_rotate_player_channelList").getVisibility());
    }

    /** The host's calls: switch by id, raw channel and programme lists, stop and resume. */
    @Test
    public void hostCallsSwitchListsAndLifecycle() throws Exception {
        // An unknown channel id gives -1. switchDefinition gives -2 in UI type 0, while the plain
        // view in RotatePlayerTest returns 0.
        assertEquals(-1, rotate.switchChannel("weather"));
        assertEquals(-2, rotate.switchDefinition("sd"));
        // Slot 0 receives the channel list and slot 1 the programme list; the wait below ends when
        // both are filled.
        final String[] raw = new String[2];
        rotate.getRotateChannelsList(new RotateInterface.OnGetRotateDataListener() {
            @Override
            public void onSuccess(String data) {
                raw[0] = data;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        });
        rotate.getRotateChannelVidList("weather", new RotateInterface.OnGetRotateDataListener() {
            @Override
            public void onSuccess(String data) {
                raw[1] = data;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        });
        RotateTestSupport.until(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return raw[0] != null && raw[1] != null;
            }
        });
        assertTrue(raw[0].contains("\"channel_id\":\"movies\""));
        // The programme list request for the unknown "weather" still reaches onSuccess, with the
        // server's ret 30001 passed through in the raw data.
        assertTrue(raw[1].contains("\"ret\":30001"));

        TVK_MediaPlayerStandIn stopped = TVK_MediaPlayerStandIn.last();
        // Pause and stop release the current player, and resume then plays through a different
        // player object.
        rotate.onPause(false);
        rotate.onStop();
        assertTrue(stopped.isReleased());
        rotate.onResume(false, 0);
        RotateTestSupport.idleFor(1000);
        RotateTestSupport.until(RotateTestSupport.playing("v_morning"));
        assertTrue(stopped != TVK_MediaPlayerStandIn.last());
    }

    /** The editor takes the playing channel and the last one off; after the list's auto refresh the
     *  host's channel title call still answers (no channel) instead of throwing. */
    @Test
    public void playingChannelTakenOffLeavesNoTitle() throws Exception {
        // Sports, which is playing, and movies are removed on the server. Ten minutes of idle (10
        // * 60 * 1000 ms) lets the list's auto refresh drop them, after which the title call
        // returns null.
        server.removeChannel("sports");
        server.removeChannel("movies");
        RotateTestSupport.idleFor(10 * 60 * 1000);
        RotateTestSupport.until(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"Sports".equals(rotate.getRotateChannelTitle());
            }
        });
        assertNull(rotate.getRotateChannelTitle());
    }
}
