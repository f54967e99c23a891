/*
 * Plays the TV's video calls end to end under Robolectric. Each test sets up the app with Alice
 * bound through CallTestSupport, starts the video process and its chat screen, then acts as the
 * phone by feeding signalling through ShadowTXDeviceSDK or the VcControllerImpl hooks. The
 * assertions read the screen's view visibilities, the last signal the device sent, the call
 * records broadcast as ACTION_ON_RECEIVE_MSG, and the controller's state. Camera and pause work
 * runs on the video worker thread, so the tests poll or drain that worker before they check. After
 * every test the process state is restored so that nothing carries over to the next one.
 */
package com.tencent.qqconnect.tv.av;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tencent.av.VideoController;
import com.tencent.av.camera.VcCamera;
import com.tencent.av.core.VcControllerImpl;
import com.tencent.device.DeviceTestSupport;
import com.tencent.device.ShadowTXDeviceSDK;
import com.tencent.device.TXDeviceAVManager;
import com.tencent.device.info.TXMessageInfo;
import com.tencent.lan.ShadowLANCommunicationController;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.activity.MainActivity;
import com.tencent.qqconnect.tv.activity.MainActivityTest;
import com.tencent.qqconnect.tv.activity.VideoChatActivity;
import com.tencent.qqconnect.tv.utils.UIUtils;
import com.tencent.sharp.jni.AudioDeviceInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.tencent.qqconnect.tv.av.CallTestSupport.ALICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Video calls with a bound phone user, from the start broadcast to the call record. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallJobTest {
    /**
     * Alice's id as text, the form that the VcControllerImpl hooks take and that the call records
     * carry as sender.
     */
    private static final String PEER = String.valueOf(ALICE);
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @After
    public void tearDown() {
        // JUnit runs this even when a test fails, so a broken call does not leave process state
        // behind for the next test.
        CallTestSupport.restoreProcess();
    }

    /** The last video signal this device sent the phone: its operation (REQ, ACC, CLOSE...). */
    private static String lastSignal() {
        // Takes the newest buffer the shadow SDK recorded, decodes it as UTF-8 and returns its
        // second space-separated word, so "SHARP REQ <id> 1" gives "REQ". If nothing was sent,
        // get(-1) throws.
        List<byte[]> sent = ShadowTXDeviceSDK.videoSignalsSent();
        return new String(sent.get(sent.size() - 1), UTF8).split(" ")[1];
    }

    private static int visibility(VideoChatActivity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals text, or null. A
     * caller that clicks the result fails with a NullPointerException when the label is absent.
     */
    private static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for what the video process's worker thread does. */
    private static void eventually(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, because the worker thread runs in real time rather than
        // on the looper's clock. The condition is checked before the deadline, so a condition that
        // is already true passes at once.
        long end = System.currentTimeMillis() + 3000;
        while (!condition.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Delivers whatever the worker posted to the main thread, which many conditions depend
            // on.
            idleMainLooper();
        }
    }

    /** Waits until the video worker has run its queue, and what those jobs queued in turn. */
    private static void drainVideoWorker() throws InterruptedException {
        // The outer job queues the countdown only when it runs. The latch therefore opens only
        // after the jobs queued before it and the jobs they queued have run, provided the worker
        // runs its jobs in queue order.
        final CountDownLatch done = new CountDownLatch(1);
        VideoController.getInstance().execute(new Runnable() {
            public void run() {
                VideoController.getInstance().execute(done::countDown);
            }
        });
        // Fails the test instead of hanging if the worker is stuck for 3 s.
        assertTrue(done.await(3, TimeUnit.SECONDS));
    }

    /** Alice's phone calls the TV (its video signalling reaches the device SDK). */
    private static void aliceCalls() {
        // The buffer copies the phone's request signal, with the operation word REQ in second
        // place. settle lets the shadow SDK deliver it to the app.
        ShadowTXDeviceSDK.peerSendsVideoBuffer(("SHARP REQ " + ALICE + " 1").getBytes(UTF8), ALICE, 1);
        ShadowTXDeviceSDK.settle();
    }

    @Test
    public void outgoingCallRingsIsAnsweredAndHungUp() throws Exception {
        CallTestSupport.appWithAlice();
        // Alice's row on the main screen's contact tab
        MainActivity main = MainActivityTest.startMain(MainActivityTest.loginOpensMain());
        // A RecyclerView creates no rows until it is measured and laid out, so the fixed 1920x400
        // box makes getChildAt(0), Alice's row, non-null.
        RecyclerView binders = main.findViewById(R.id.id_binder_list);
        binders.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        binders.layout(0, 0, 1920, 400);
        // Clicking the binder row is what starts the outgoing call.
        binders.getChildAt(0).performClick();
        CallTestSupport.startVideoProcess();
        ActivityController<VideoChatActivity> controller = CallTestSupport.chatScreen();
        VideoChatActivity screen = controller.get();

        // While ringing out, only the cancel panel shows, the nick names the callee and the device
        // has sent REQ.
        assertEquals(View.VISIBLE, visibility(screen, R.id.ll_vc_req_btn_cancel));
        assertEquals(View.GONE, visibility(screen, R.id.ll_vc_ac_rej));
        assertEquals("Alice", ((TextView) screen.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("REQ", lastSignal());

        // Idling the main looper delivers the accept to the screen, which then swaps the ringing
        // panel for the in-call buttons.
        VcControllerImpl.peerAccepts(PEER);
        idleMainLooper();
        assertEquals(View.VISIBLE, visibility(screen, R.id.ll_vc_btns));
        assertEquals(View.GONE, visibility(screen, R.id.ll_vc_req_btn_cancel));
        assertEquals(View.GONE, visibility(screen, R.id.tv_nick));

        // Hanging up finishes the screen and sends CLOSE at once. Only after the destroy and the
        // process exit are the state and the pending channel checked.
        screen.findViewById(R.id.iv_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("CLOSE", lastSignal());
        controller.pause().stop().destroy();
        CallTestSupport.awaitProcessExit();
        assertEquals(VcControllerImpl.STATE_IDLE, VcControllerImpl.callState());
        assertFalse(VideoController.getInstance().hasPendingChannel());
    }

    @Test
    public void incomingCallsAreAcceptedOrRejectedAndRecorded() throws Exception {
        CallTestSupport.appWithAlice();
        // Collects every call-record broadcast from now on. The list keeps growing across the
        // three calls, so its size counts the records.
        List<Intent> records = DeviceTestSupport.listen("ACTION_ON_RECEIVE_MSG");

        aliceCalls();
        CallTestSupport.startVideoProcess();
        ActivityController<VideoChatActivity> controller = CallTestSupport.chatScreen();
        VideoChatActivity screen = controller.get();
        // The "receive" extra marks an answering screen, which shows accept/reject instead of
        // cancel.
        assertTrue(screen.getIntent().getBooleanExtra("receive", false));
        assertEquals(View.VISIBLE, visibility(screen, R.id.ll_vc_ac_rej));
        assertEquals(View.GONE, visibility(screen, R.id.ll_vc_req_btn_cancel));

        screen.findViewById(R.id.btn_accept).performClick();
        idleMainLooper();
        assertEquals("ACC", lastSignal());
        assertEquals(View.VISIBLE, visibility(screen, R.id.ll_vc_btns));
        assertEquals(View.GONE, visibility(screen, R.id.ll_vc_ac_rej));
        screen.findViewById(R.id.iv_cancel).performClick();
        controller.pause().stop().destroy();
        CallTestSupport.awaitProcessExit();
        assertEquals("CLOSE", lastSignal());
        // Exactly one record per finished call. The answered call is type 6 with Alice as sender.
        assertEquals(1, records.size());
        TXMessageInfo answered = (TXMessageInfo) records.get(0).getSerializableExtra("msg");
        assertEquals(6, answered.type);
        assertEquals(PEER, answered.sender);

        // The next call is turned down; it is recorded as missed.
        CallTestSupport.freshProcess();
        aliceCalls();
        CallTestSupport.startVideoProcess();
        controller = CallTestSupport.chatScreen();
        controller.get().findViewById(R.id.btn_reject).performClick();
        assertEquals("REJ", lastSignal());
        controller.pause().stop().destroy();
        CallTestSupport.awaitProcessExit();
        assertEquals(2, records.size());
        // A rejected call is recorded as type 7.
        assertEquals(7, ((TXMessageInfo) records.get(1).getSerializableExtra("msg")).type);

        // The phone hangs up while the TV rings: the ring gives way to the close tone, the screen
        // closes and the call is recorded as missed.
        ShadowMediaPlayer.setMediaInfoProvider(tone -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The provider above gives every tone a 0.5 s duration, so 2 s of looper time is enough
        // for the close tone to end and the screen to close.
        CallTestSupport.freshProcess();
        aliceCalls();
        CallTestSupport.startVideoProcess();
        controller = CallTestSupport.chatScreen();
        // The phone's cancel signal, with CANCEL in the operation slot and a trailing 0.
        ShadowTXDeviceSDK.peerSendsVideoBuffer(("SHARP CANCEL " + ALICE + " 0").getBytes(UTF8), ALICE, 1);
        ShadowTXDeviceSDK.settle();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        CallTestSupport.awaitProcessExit();
        assertEquals(3, records.size());
        assertEquals(7, ((TXMessageInfo) records.get(2).getSerializableExtra("msg")).type);
    }

    @Test
    public void inACallTheTvMutesSwitchesCamerasAndShowsNetworkTips() throws Exception {
        // Id of the LAN camera, checked later among the video streams.
        final long door = 20001L;
        // Registers camera 0 so that the TV has its own camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CallTestSupport.appWithAlice();
        ShadowLANCommunicationController.announceCamera(door, "Door", "");
        // Starts the outgoing call by the app's own entry point instead of a contact row click.
        TXDeviceAVManager.startVideoChatActivity(ALICE);
        CallTestSupport.startVideoProcess();
        ActivityController<VideoChatActivity> controller = CallTestSupport.chatScreen();
        final VideoChatActivity screen = controller.get();
        VcControllerImpl.peerAccepts(PEER);
        idleMainLooper();

        // Two cameras (the TV's own and the door camera found on the LAN): the list opens, the
        // TV's own camera sends.
        assertEquals(View.VISIBLE, visibility(screen, R.id.vc_camera_select_view));
        assertEquals(View.VISIBLE, visibility(screen, R.id.dv_self));
        // The test expects local mode while the TV's own camera sends, and expects it to switch
        // off once the door camera is chosen.
        assertTrue(AudioDeviceInterface.isLocalMode);
        // The camera is opened on the video worker, so the test polls instead of asserting at
        // once.
        eventually("camera opened", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowCamera.getLastOpenedCameraId() == 0;
            }
        });
        // The open camera takes the first two values as its new preview size, so PREVIEW_WIDTH
        // becomes 320.
        VcControllerImpl.videoQos(320, 240, 300, 15);
        idleMainLooper();
        assertEquals(320, VcCamera.PREVIEW_WIDTH);

        screen.findViewById(R.id.iv_mute).performClick();
        assertTrue(VcControllerImpl.isInputMuted());

        // The first click closes the camera: the placeholder shows at once and the pause follows
        // on the worker. The second click reverses both.
        screen.findViewById(R.id.iv_close_camera).performClick();
        assertEquals(View.VISIBLE, visibility(screen, R.id.rl_self_closed_camera));
        eventually("video paused", new Callable<Boolean>() {
            public Boolean call() {
                return VcControllerImpl.isLocalVideoPaused();
            }
        });
        screen.findViewById(R.id.iv_close_camera).performClick();
        assertEquals(View.VISIBLE, visibility(screen, R.id.dv_self));
        eventually("video resumed", new Callable<Boolean>() {
            public Boolean call() {
                return !VcControllerImpl.isLocalVideoPaused();
            }
        });

        // Choosing "Door" from the list hides the list, adds the door camera's stream and ends
        // local mode.
        screen.findViewById(R.id.iv_select_camera).performClick();
        viewWithText(screen.findViewById(R.id.vc_camera_select_view), "Door").performClick();
        idleMainLooper();
        assertEquals(View.GONE, visibility(screen, R.id.vc_camera_select_view));
        assertTrue(ShadowLANCommunicationController.videoStreams().contains(door));
        assertFalse(AudioDeviceInterface.isLocalMode);

        // In fullscreen the peer's closed-camera view takes the full screen width.
        screen.findViewById(R.id.iv_fullscreen).performClick();
        assertEquals(UIUtils.getScreenWidth(screen),
                screen.findViewById(R.id.rl_friend_closed_camera).getLayoutParams().width);

        TextView tips = (TextView) screen.findViewById(R.id.tv_tips);
        // A poor network level report shows the tip text on the main thread.
        VcControllerImpl.netLevel(1, 3);
        idleMainLooper();
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("对方信号不稳定", tips.getText().toString());
        // Each frame is 640*480*3/2 = 460800 bytes. After 25 frames in one window, the end of the
        // window clears the tip.
        for (int i = 0; i < 25; i++) {
            VcControllerImpl.peerSendsFrame(0, new byte[640 * 480 * 3 / 2], 640, 480, 0);
        }
        VcControllerImpl.frameWindowEnds();
        idleMainLooper();
        assertEquals(View.GONE, tips.getVisibility());

        // Leaving the screen ends the call: no float window is left behind.
        controller.pause();
        assertEquals("CLOSE", lastSignal());
        controller.stop().destroy();
        CallTestSupport.awaitProcessExit();
        assertFalse(VideoService.getInstance().isShowFloatView());
    }

    @Test
    public void theCameraTurnedOnAndAtOnceOffAgainIsLeftClosed() throws Exception {
        // Needs one camera so that there is something to close and reopen.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CallTestSupport.appWithAlice();
        TXDeviceAVManager.startVideoChatActivity(ALICE);
        CallTestSupport.startVideoProcess();
        ActivityController<VideoChatActivity> controller = CallTestSupport.chatScreen();
        View closeCamera = controller.get().findViewById(R.id.iv_close_camera);
        VcControllerImpl.peerAccepts(PEER);
        idleMainLooper();
        // The first click closes the camera, and draining the worker lets that close finish before
        // the race below.
        closeCamera.performClick();
        drainVideoWorker();

        // On and off again while the video worker is still busy.
        final CountDownLatch busy = new CountDownLatch(1);
        // This job blocks the single worker, so the next two clicks queue their on and off work
        // behind it.
        VideoController.getInstance().execute(new Runnable() {
            public void run() {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                }
            }
        });
        closeCamera.performClick();
        closeCamera.performClick();
        // Releasing the worker lets the queued on and off run back to back. The drain then waits
        // for both and for anything they queued.
        busy.countDown();
        drainVideoWorker();

        // No open camera takes the new size the engine asks for.
        VcControllerImpl.videoQos(320, 240, 300, 15);
        idleMainLooper();
        // The width stays at 640, the value the test expects when no open camera takes the
        // requested 320.
        assertEquals(640, VcCamera.PREVIEW_WIDTH);
        controller.pause().stop().destroy();
        CallTestSupport.awaitProcessExit();
    }

    @Test
    public void aCallThePhoneTurnsDownEndsWithTheBusyToneAndANewCallCanBePlaced() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(tone -> new ShadowMediaPlayer.MediaInfo(500, 0)); // tones of 0.5 s
        CallTestSupport.appWithAlice();
        TXDeviceAVManager.startVideoChatActivity(ALICE);
        CallTestSupport.startVideoProcess();
        ActivityController<VideoChatActivity> controller = CallTestSupport.chatScreen();

        // Idling below lets the busy tone play twice at 0.5 s each before the screen closes.
        VcControllerImpl.peerRejects(PEER);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the tone plays twice, then the screen closes
        assertTrue(controller.get().isFinishing());
        // No pending channel may remain after the rejection. The test reads a 0 result from
        // request as a new call going out to the same peer.
        assertFalse(VideoController.getInstance().hasPendingChannel());
        assertEquals(0, VideoController.getInstance().request(PEER, 4200));
    }
}
