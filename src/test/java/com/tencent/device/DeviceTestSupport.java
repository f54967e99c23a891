package com.tencent.device;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.qqconnect.tv.CommonDef;
import com.tencent.qqconnect.tv.service.TXDeviceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the device side as the app does: the application's start asks for TXDeviceService, which
 * Robolectric only records, so the recorded intent is built into the service here.
 */
public class DeviceTestSupport {

    /** Provisions the app's device credentials with the cloud stand-in and starts the device service. */
    public static TXDeviceService startDevice() {
        ShadowTXDeviceSDK.provisionDevice(TXDeviceService.DEVICE_SERIAL_NUMBER, TXDeviceService.DEVICE_LICENSE);
        return startServiceAsApp();
    }

    public static TXDeviceService startServiceAsApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TXDeviceService.class.getName(), started.getComponent().getClassName());
        TXDeviceService service = Robolectric.buildService(TXDeviceService.class, started).create()
                .startCommand(0, 1).get();
        ShadowTXDeviceSDK.settle();
        return service;
    }

    /** Records the app's device broadcasts, received with the permission the screens use. */
    public static List<Intent> listen(String... actions) {
        final List<Intent> got = new ArrayList<Intent>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, filter, CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT, null);
        return got;
    }
}
