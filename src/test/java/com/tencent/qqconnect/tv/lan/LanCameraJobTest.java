/*
 * Checks the LAN side of the main process's camera monitor. Two devices are announced before
 * IPCMonitiorService is created, so its first scan finds both and sends one local broadcast per
 * device, carrying the device's remark and din. The robot then sends a command whose body is a uin
 * as UTF-8 decimal text. For ALICE the app broadcasts a start of the audio/video process with that
 * peer and acks the command with "success". For a uin that is neither bound nor a friend it starts
 * nothing and acks with "failed".
 */
package com.tencent.qqconnect.tv.lan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.device.DeviceTestSupport;
import com.tencent.lan.ShadowLANCommunicationController;
import com.tencent.qqconnect.tv.av.CallTestSupport;
import com.tencent.qqconnect.tv.service.IPCMonitiorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.tencent.qqconnect.tv.av.CallTestSupport.ALICE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The LAN cameras and robots seen from the main process's camera monitor. */
@RunWith(RobolectricTestRunner.class)
public class LanCameraJobTest {
    /**
     * The dins of the two announced devices. Their announce order, DOOR then ROBOT, is the order
     * the scan reports them in.
     */
    private static final long DOOR = 20001L;
    private static final long ROBOT = 20002L;
    /**
     * Command bodies and ack bodies are compared as UTF-8 text.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @After
    public void tearDown() {
        CallTestSupport.restoreProcess();
    }

    /**
     * Registers a receiver on the app's LocalBroadcastManager and returns the list it appends to.
     * The list is empty until the main looper runs, which is when local broadcasts are delivered.
     */
    private static List<Intent> listenLocal(String action) {
        final List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    @Test
    public void scanFindsTheCamerasAndARobotCallsAContact() {
        CallTestSupport.appWithAlice();
        // Both listeners are registered before the service exists, so no broadcast from its first
        // scan is missed.
        List<Intent> found = listenLocal(LanEventController.ACTION_ON_RECEIVE_DEVICE_RESPONCE);
        List<Intent> starts = DeviceTestSupport.listen("tdas_ACTION_START_AUDIO_VIDEO_PROCESS");
        ShadowLANCommunicationController.announceCamera(DOOR, "Door", "");
        ShadowLANCommunicationController.announceCamera(ROBOT, "Robot", "");

        // The service is created after the announcements so that its initial scan sees both
        // devices.
        Robolectric.buildService(IPCMonitiorService.class).create();
        idleMainLooper();
        assertEquals(2, found.size());
        assertEquals("Door", found.get(0).getStringExtra("remark"));
        assertEquals(ROBOT, found.get(1).getLongExtra("din", 0));
        assertEquals(Arrays.asList(DOOR, ROBOT), ShadowLANCommunicationController.connectedDevices());

        // Command id 4 with sequence 7; the body is ALICE's uin written as decimal text.
        ShadowLANCommunicationController.cameraSendsCMD(ROBOT, 4, 7, String.valueOf(ALICE).getBytes(UTF8));
        idleMainLooper();
        assertEquals(1, starts.size());
        assertEquals(ALICE, starts.get(0).getLongExtra("peerid", 0));
        // The ack echoes the robot's din, the command id 4 and the sequence 7, so the robot can
        // match it to its request.
        ShadowLANCommunicationController.Cmd ack = ShadowLANCommunicationController.acks().get(0);
        assertEquals(ROBOT, ack.peerUin);
        assertEquals(4, ack.cmdId);
        assertEquals(7, ack.seq);
        assertEquals("success", new String(ack.body, UTF8));

        // A call to someone who is neither bound nor a friend is refused.
        ShadowLANCommunicationController.cameraSendsCMD(ROBOT, 4, 8, "55555".getBytes(UTF8));
        // The start count stays at 1 and the second ack, index 1, carries "failed".
        idleMainLooper();
        assertEquals(1, starts.size());
        assertEquals("failed", new String(ShadowLANCommunicationController.acks().get(1).body, UTF8));
    }
}
