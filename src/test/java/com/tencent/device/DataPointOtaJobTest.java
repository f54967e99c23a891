package com.tencent.device;

import android.content.Intent;

import com.tencent.device.info.TXDataPoint;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.CommonDef;
import com.tencent.qqconnect.tv.service.TXDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataPointOtaJobTest {

    @Test
    public void aDataPointReachesTheProjectionBroadcast() {
        DeviceTestSupport.startDevice();
        ShadowTXDeviceSDK.phoneBinds(10001L, "Alice", null, TXDeviceService.strQRCode);
        ShadowTXDeviceSDK.settle();

        ShadowTXDeviceSDK.sendDataPoint(10001L, 20001, "{\"cmd\":\"play\"}");
        ShadowTXDeviceSDK.settle();

        List<Intent> proj = new ArrayList<Intent>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("ACTION_ON_RECEIVE_PROJ_TV".equals(i.getAction())) {
                proj.add(i);
            }
        }
        assertEquals(1, proj.size());
        TXDataPoint point = proj.get(0).getParcelableExtra("ProjTVDataPoint");
        assertEquals(20001, point.property_id);
        assertEquals("{\"cmd\":\"play\"}", point.property_val);
        assertEquals(10001L, proj.get(0).getLongExtra("from", 0));
    }

    @Test
    public void theOtaQueryAnswersWithThePackageOnTheCloud() {
        DeviceTestSupport.startDevice();
        List<Intent> got = DeviceTestSupport.listen("ACTION_ON_QUERY_OTA");

        TXOTAManager.queryOtaUpdate();
        ShadowTXDeviceSDK.settle();
        assertEquals(0, got.get(0).getIntExtra("resultCode", -1));
        assertEquals(0, got.get(0).getIntExtra("targetVer", -1));

        ShadowTXDeviceSDK.otaPackageAppears(7, 2048, "1.7", "Fixes", 2);
        CommonApplication.mIsNeedAutoDownloadOTA = true;
        CommonApplication.mIsDownloadingOTA = true;
        TXOTAManager.queryOtaUpdate();
        ShadowTXDeviceSDK.settle();
        Intent answer = got.get(1);
        assertEquals(7, answer.getIntExtra("targetVer", 0));
        assertEquals(2, answer.getIntExtra("upgradeType", 0));
        assertEquals(2048L, answer.getLongExtra("pkgSize", 0));
        assertEquals("1.7", answer.getStringExtra("title"));
        assertEquals("Fixes", answer.getStringExtra("desc"));
        assertEquals(7, CommonDef.newVersionCode);
        // the download was asked for and has completed
        assertFalse(CommonApplication.mIsDownloadingOTA);
    }
}
