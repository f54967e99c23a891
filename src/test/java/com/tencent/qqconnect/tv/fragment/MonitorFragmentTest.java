/*
 * Starts the main screen as it would be after a login, with binds to IPCMonitiorService answered
 * by a real instance of that service. It then moves focus to the monitor title so the monitor
 * fragment shows. Two cameras announced through the LAN controller shadow reach the wall's
 * RecyclerView after fifteen seconds of looper time, and a camera that leaves is gone from the
 * wall one second later. The names helper lays the wall out so that its item views exist to be
 * read.
 */
package com.tencent.qqconnect.tv.fragment;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tencent.lan.ShadowLANCommunicationController;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.activity.MainActivity;
import com.tencent.qqconnect.tv.activity.MainActivityTest;
import com.tencent.qqconnect.tv.av.CallTestSupport;
import com.tencent.qqconnect.tv.service.IPCMonitiorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera wall tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MonitorFragmentTest {

    @After
    public void tearDown() {
        // Undoes the process state that freshProcess set up at the start of the test, so the next
        // test starts from the same ground.
        CallTestSupport.restoreProcess();
    }

    @Test
    public void theMonitorTabListsTheConnectedCameras() {
        CallTestSupport.freshProcess();
        Intent intent = MainActivityTest.mainIntentFromLogin();
        Application app = RuntimeEnvironment.getApplication();
        IPCMonitiorService service = Robolectric.buildService(IPCMonitiorService.class).create().get();
        // This is registered before the activity starts, so any bind the activity makes to
        // IPCMonitiorService gets this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, IPCMonitiorService.class), service.onBind(null));
        MainActivity main = MainActivityTest.startMain(intent);

        // Runs two seconds of main-looper time, which lets the activity's posted and delayed
        // startup work run before focus moves.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Focusing the monitor title is what switches the visible tab, as the next assertion
        // checks.
        main.findViewById(R.id.tv_title_monitor).requestFocus();
        ShadowLooper.idleMainLooper();
        assertTrue(MainActivityTest.visible(main) instanceof MonitorFragment);

        // Both cameras are announced before the scan runs; the empty third argument is passed as
        // given.
        ShadowLANCommunicationController.announceCamera(20001L, "Door", "");
        ShadowLANCommunicationController.announceCamera(20002L, "Robot", "");
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS); // the monitor's next scan
        RecyclerView wall = main.findViewById(R.id.id_monitor_recycler);
        assertEquals(2, wall.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Door", "Robot"), names(wall));

        ShadowLANCommunicationController.cameraLeaves(20001L);
        // The removal shows after one second of looper time, while the discovery needed the
        // fifteen-second scan.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("Robot"), names(wall));
    }

    private static List<String> names(RecyclerView wall) {
        // A RecyclerView creates its item views only during layout, so without measure and layout
        // getChildCount would be 0. The 1920x1080 size only has to fit every item, because only
        // laid-out children are read, top to bottom in adapter order.
        wall.measure(1920, 1080);
        wall.layout(0, 0, 1920, 1080);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < wall.getChildCount(); i++) {
            // Each item's tv_nick text holds the name the camera was announced with, for example
            // "Door" for 20001.
            names.add(((TextView) wall.getChildAt(i).findViewById(R.id.tv_nick)).getText().toString());
        }
        return names;
    }
}
