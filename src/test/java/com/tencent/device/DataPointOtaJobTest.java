package com.tencent.device;

import android.content.Intent;

import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.CommonDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DataPointOtaJobTest {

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
