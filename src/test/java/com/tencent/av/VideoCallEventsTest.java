package com.tencent.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.tencent.av.core.AbstractNetChannel;
import com.tencent.av.core.VcControllerImpl;
import com.tencent.av.opengl.GraphicRenderMgr;
import com.tencent.av.ui.DeviceVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A call's events, given by the peer through the engine, reach the app's DeviceVideoEventListener
 * through VideoEventListenerImpl, and the peer's video reaches the DeviceVideoView that shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallEventsTest {

    private static final String PEER = "144115198000001";
    private static final long SELF = 144115198000009L;

    private final List<String> events = new ArrayList<>();
    private final List<String> signalling = new ArrayList<>();

    private VcControllerImpl newEngine() {
        Context context = RuntimeEnvironment.getApplication();
        AbstractNetChannel channel = new AbstractNetChannel() {
            @Override public void sendVideoCall(byte[] msg, long peerUin) {}
            @Override public void sendVideoCallM2M(byte[] msg, long peerUin) {}
            @Override public void sendVideoConfigReq(byte[] msg) {}
            @Override public void sendMultiVideoCMD(long groupId, long csCmd, byte[] msg) {}
            @Override public void sendSharpCMD(byte[] msg, long peerUin) {
                signalling.add(new String(msg, Charset.forName("UTF-8")).split(" ")[1] + ">" + peerUin);
            }
        };
        DeviceVideoEventListener listener = new DeviceVideoEventListener() {
            @Override public void onRequestVideo(int type, String peerId, String remark, byte[] sigData,
                                                 boolean agree, String multiAvId, int roomId, int relationType) {
                events.add("request " + peerId + " type " + type);
            }
            @Override public void onAcceptedVideo(String peerId) { events.add("accepted " + peerId); }
            @Override public void onRejectVideo(String peerId) { events.add("rejected " + peerId); }
            @Override public void onCancelRequest(String peerId) { events.add("cancelled " + peerId); }
            @Override public void onChannelReady(String peerId) { events.add("ready " + peerId); }
            @Override public void onRecvVideoData(String peerId, byte[] data, int len, int w, int h, int type, int o) {}
            @Override public void onCloseVideo(String peerId, int reason, long ret) {
                events.add("closed " + peerId + " reason " + reason);
            }
            @Override public void onPauseVideo(String peerId) {}
            @Override public void onResumeVideo(String peerId) {}
            @Override public void onPauseAudio(String peerId) {}
            @Override public void onResumeAudio(String peerId) {}
            @Override public void onNetworkMonitorInfo(String peerId, byte[] data, long length) {}
            @Override public void onNetworkDisconnect(String peerId) {}
            @Override public void onNetLevel_S2C(String peerId, int selfLevel, int p2pLevel) {
                events.add("net " + selfLevel + "/" + p2pLevel);
            }
            @Override public void onReceiveVideoFrame(int ret, byte[] buffer, int videoSrc) {}
            @Override public void onNotifyVideoQos(int width, int height, int bitrate, int fps) {}
            @Override public void receiverTransferMsg(String fromUin, int type, byte[] msg) {}
            @Override public void onFrameCountInLast3Second(int frameCount) { events.add("frames " + frameCount); }
            @Override public void onRecvFirstVideoFrame() { events.add("first frame"); }
        };
        VcControllerImpl engine = new VcControllerImpl(context, "YOUR_APP_ID", channel,
                new VideoEventListenerImpl(listener), 1080, 1920, 1, false, false);
        engine.init(context, SELF, "", "model", "YOUR_APP_ID", "30", "YOUR_APP_KEY", "1234567890", "name",
                "15", "1", "maker", "cpu", 1);
        return engine;
    }

    @Test
    public void outgoingCallIsAcceptedShowsThePeerAndIsHungUp() {
        VcControllerImpl engine = newEngine();
        DeviceVideoView peerView = new DeviceVideoView(RuntimeEnvironment.getApplication());

        assertEquals(0, engine.requestVideo(PEER, 0L, 1, 1, 1, "", "", "", 9500, "", "", 0L, null, "", "", "",
                0, 4200, ""));
        VcControllerImpl.peerAccepts(PEER);
        peerView.setRenderUin(PEER);
        VcControllerImpl.peerSendsFrame(0, new byte[640 * 480 * 3 / 2], 640, 480, 90);
        VcControllerImpl.frameWindowEnds();
        VcControllerImpl.netLevel(1, 3);
        assertEquals(0, engine.SetAudioInputMute(PEER, true));
        assertEquals(0, engine.closeVideo(PEER, 0));

        assertEquals("[accepted " + PEER + ", ready " + PEER + ", first frame, frames 1, net 1/3]", events.toString());
        assertEquals("[REQ>" + PEER + ", CLOSE>" + PEER + "]", signalling.toString());
        assertEquals(480, peerView.getGLVideoView().getYuvTexture().getHeight());
        assertEquals(1, peerView.getGLVideoView().getYuvTexture().getFrameCount());
        assertEquals(VcControllerImpl.STATE_IDLE, VcControllerImpl.callState());
    }

    @Test
    public void incomingCallIsAnsweredThenThePeerHangsUp() {
        VcControllerImpl engine = newEngine();

        VcControllerImpl.peerCallsIn(PEER, true);
        assertEquals(0, engine.acceptVideo(PEER, 0L, 1, 1, 1));
        assertTrue(engine.mConnect);
        VcControllerImpl.peerHangsUp(PEER, 8);

        assertEquals("[request " + PEER + " type 1, ready " + PEER + ", closed " + PEER + " reason 8]",
                events.toString());
        assertEquals("[ACC>" + PEER + "]", signalling.toString());
        assertEquals(-1, engine.closeVideo(PEER, 0));
        GraphicRenderMgr.getInstance().setGlRender(PEER, null);
    }
}
