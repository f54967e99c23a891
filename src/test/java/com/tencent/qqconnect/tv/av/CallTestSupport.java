package com.tencent.qqconnect.tv.av;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.av.VideoController;
import com.tencent.av.camera.AndroidCamera;
import com.tencent.device.DeviceTestSupport;
import com.tencent.device.ShadowTXDeviceSDK;
import com.tencent.device.TXDeviceCoreService;
import com.tencent.device.TXDeviceSDK;
import com.tencent.lan.LANCommunicationController;
import com.tencent.lan.ShadowLANCommunicationController;
import com.tencent.qqconnect.tv.activity.VideoChatActivity;
import com.tencent.qqconnect.tv.lan.LanEventController;
import com.tencent.qqconnect.tv.service.IPCMonitiorService;
import com.tencent.qqconnect.tv.service.TXDeviceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The app with a bound phone user (ALICE), its device service logged in, and the video process
 * started as the app starts it: the services that Robolectric only records are built here.
 */
public class CallTestSupport {
    public static final long ALICE = 10001L;
    /** Robolectric's process has pid 0, which the device SDK takes for "no video process". */
    private static final int APP_PID = 4242;

    /** Singletons of the video process, which Robolectric keeps between tests; the app's one process. */
    public static void freshProcess() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowProcess.setPid(APP_PID);
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), APP_PID, null)));
        ReflectionHelpers.setStaticField(VideoController.class, "g_Instance", null);
        ReflectionHelpers.setStaticField(VideoController.class, "mTXDeviceService", null);
        ReflectionHelpers.setStaticField(VideoEventController.class, "g_Instance", null);
        ReflectionHelpers.setStaticField(VideoEventController.class, "mContext", null);
        ReflectionHelpers.setStaticField(LanEventController.class, "mInstance", null);
        ReflectionHelpers.setStaticField(LANCommunicationController.class, "g_Instance", null);
        ReflectionHelpers.setStaticField(VideoService.class, "mVideoService", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        VideoService.isActivityRunning = false;
        VideoService.mCurrentConnectXXQDin = 0;
        IPCMonitiorService.mIsMonitorServiceRunning = false;
        IPCMonitiorService.currentConnectDin = 0;
        ReflectionHelpers.<ArrayList<?>>getStaticField(TXDeviceSDK.class, "mPendingIntent").clear();
        TXDeviceSDK.mVideoPid = 0;
        ShadowProcess.clearKilledProcesses();
        ShadowLANCommunicationController.reset();
        AndroidCamera.PREVIEW_WIDTH = 640;
        AndroidCamera.PREVIEW_HEIGHT = 480;
    }

    /** Logs the device in with ALICE bound, and lets the video process bind the device services. */
    public static TXDeviceService appWithAlice() {
        freshProcess();
        ShadowTXDeviceSDK.reset();
        TXDeviceService device = DeviceTestSupport.startDevice();
        ShadowTXDeviceSDK.phoneBinds(ALICE, "Alice", null, TXDeviceService.strQRCode);
        ShadowTXDeviceSDK.settle();
        Application app = RuntimeEnvironment.getApplication();
        TXDeviceCoreService core = Robolectric.buildService(TXDeviceCoreService.class).create().get();
        bindable(TXDeviceCoreService.class, core.onBind(null));
        bindable(TXDeviceService.class, device.onBind(null));
        return device;
    }

    /** Lets the video process bind the service cls (as it asks for it: component and package). */
    private static void bindable(Class<?> cls, IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, cls).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
    }

    /** Builds the VideoService that the app asked for, and lets it take the SDK's queued broadcasts. */
    static VideoService startVideoProcess() {
        idleMainLooper();
        Intent started = nextStarted(VideoService.class.getName());
        VideoService service = Robolectric.buildService(VideoService.class, started).create().startCommand(0, 1).get();
        idleMainLooper();
        return service;
    }

    private static Intent nextStarted(String className) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (className.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(className + " was not started");
    }

    /** The chat screen that the video process opened. */
    static ActivityController<VideoChatActivity> chatScreen() {
        idleMainLooper();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        assertEquals(VideoChatActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoChatActivity.class, intent).setup();
    }

    /** The video process winds down about a second after its screen has gone. */
    static void awaitProcessExit() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!ShadowProcess.wasKilled(Process.myPid()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("video process still running", ShadowProcess.wasKilled(Process.myPid()));
        idleMainLooper();
    }

    /** The TV's mic switch file that a call rewrites (a device path; removed if a run made it). */
    public static void removeMicFile() {
        File mic = new File("/data/gettop_mic");
        if (mic.delete()) {
            File dir = mic.getParentFile();
            String[] left = dir.list();
            if (left != null && left.length == 0) {
                dir.delete();
            }
        }
    }
}
