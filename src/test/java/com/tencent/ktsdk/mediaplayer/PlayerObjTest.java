package com.tencent.ktsdk.mediaplayer;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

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
import com.tencent.qqlive.mediaplayer.video.VideoTextureView;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.vr.SurfaceVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PlayerObjTest {

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.resetSdk();
    }

    /** Job 3: the player module hands out video views (flat, VR) and a player that plays into one. */
    @Test
    public void playerObjHandsOutViewsAndPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KTTV_SDKMgr mgr = TvTencentSdk.getmInstance().getPlayerObj();
        assertTrue(mgr.createVideoView(app).translateView() instanceof TVK_PlayerVideoView);

        KTTV_IVideoViewBase vr = mgr.createVideoView_VR(app, true);
        View vrView = vr.translateView();
        assertTrue(vrView instanceof VrPlayerView);
        final List<String> events = new ArrayList<String>();
        KTTV_IVideoViewBase.IVideoViewCallBack callBack = new KTTV_IVideoViewBase.IVideoViewCallBack() {
            @Override
            public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
                events.add("created");
            }

            @Override
            public void onSurfaceChanged(SurfaceHolder surfaceHolder) {
            }

            @Override
            public void onSurfaceDestory(SurfaceHolder surfaceHolder) {
                events.add("destroyed");
            }
        };
        vr.addViewCallBack(callBack);
        vr.addViewCallBack(callBack);
        vr.chooseDisplayView(3);
        VideoTextureView display = (VideoTextureView) vr.getCurrentDisplayView();
        assertNull(vr.getRenderObject());
        SurfaceTexture texture = new SurfaceTexture(0);
        display.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1280, 720);
        assertTrue(vr.isSurfaceReady());
        assertTrue(vr.getRenderObject() instanceof Surface);

        TVK_IMediaPlayer player = mgr.createMediaPlayer(app, vr);
        TVK_PlayerVideoInfo info = new TVK_PlayerVideoInfo();
        info.setVid("v_vr");
        player.openMediaPlayer(app, new TVK_UserInfo(), info, "shd", 0, 0);
        assertSame(vrView, TVK_MediaPlayerStandIn.last().getVideoView());
        assertEquals("v_vr", TVK_MediaPlayerStandIn.last().getVideoInfo().getVid());

        vr.resetView();
        assertNotSame(display, vr.getCurrentDisplayView());
        assertNull(vr.getRenderObject());
        vr.removeViewCallBack(callBack);
        assertEquals(Arrays.asList("created"), events);

        KTTV_IVideoViewBase container = mgr.createVideoView_VR(app, false);
        assertTrue(container.translateView() instanceof VrVideoContainer);
        container.chooseDisplayView(3);
        assertTrue(((SurfaceVideoView) container.getCurrentDisplayView()).isUseVr());
        try {
            container.chooseDisplayView(7);
            fail();
        } catch (Exception expected) {
            assertEquals("chooseView failed, view size error", expected.getMessage());
        }
    }
}
