/*
 * Checks that the device service does not log in when the SDK is provisioned with another licence
 * for its serial number. After startServiceAsApp, isLogined must stay false, the self din must
 * stay 0 and no ACTION_LOGIN_SUCCESS broadcast may have been caught.
 */
package com.tencent.qqconnect.tv.service;

import android.content.Intent;

import com.tencent.device.DeviceTestSupport;
import com.tencent.device.ShadowTXDeviceSDK;
import com.tencent.device.TXDeviceSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class TXDeviceServiceTest {

    @Test
    public void anUnprovisionedDeviceIsRefused() {
        ShadowTXDeviceSDK.provisionDevice(TXDeviceService.DEVICE_SERIAL_NUMBER, "another licence");
        // The listener is registered before the service starts, so any login broadcast would be
        // caught.
        List<Intent> got = DeviceTestSupport.listen("ACTION_LOGIN_SUCCESS");
        DeviceTestSupport.startServiceAsApp();

        assertFalse(TXDeviceService.isLogined);
        assertEquals(0, TXDeviceSDK.nativeGetSelfDin());
        assertEquals(0, got.size());
    }
}
