/*
 * Checks that the player module, once initPlayerSdk has run, hands out two kinds of VR video view
 * and a media player that plays into a given view. What openMediaPlayer received is read back
 * through TVK_MediaPlayerStandIn.last(), and tearDown resets the SDK afterwards.
 */
package com.tencent.ktsdk.mediaplayer;

import android.app.Application;

import com.tencent.ktsdk.main.SdkTestSupport;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IVideoViewBase;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_MediaPlayerStandIn;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.renderview.VrPlayerView;
import com.tencent.qqlive.mediaplayer.renderview.VrVideoContainer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayerObjTest {

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.resetSdk();
    }

    /** The player module hands out video views (VR: scrolling or not) and a player that plays into one. */
    @Test
    public void playerObjHandsOutViewsAndPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Initialised first, because the views and the player below come from the initialised
        // module.
        assertTrue(TvTencentSdk.getmInstance().initPlayerSdk());
        KTTV_SDKMgr mgr = TvTencentSdk.getmInstance().getPlayerObj();
        // The boolean picks the VR view kind: false yields a VrVideoContainer and true a
        // VrPlayerView.
        assertTrue(mgr.createVideoView_VR(app, false).translateView() instanceof VrVideoContainer);
        KTTV_IVideoViewBase vr = mgr.createVideoView_VR(app, true);
        assertTrue(vr.translateView() instanceof VrPlayerView);

        TVK_IMediaPlayer player = mgr.createMediaPlayer(app, vr);
        TVK_PlayerVideoInfo info = new TVK_PlayerVideoInfo();
        info.setVid("v_vr");
        player.openMediaPlayer(app, new TVK_UserInfo(), info, "shd", 0, 0);
        // assertSame shows the player renders into the very view object created above, not a copy
        // or another view.
        assertSame(vr.translateView(), TVK_MediaPlayerStandIn.last().getVideoView());
        assertEquals("v_vr", TVK_MediaPlayerStandIn.last().getVideoInfo().getVid());
    }
}
