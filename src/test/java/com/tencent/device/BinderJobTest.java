package com.tencent.device;

import android.content.Intent;

import com.tencent.device.aio.db.DBUtil;
import com.tencent.device.info.TXBinderInfo;
import com.tencent.device.info.TXContactInfo;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.service.TXDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BinderJobTest {
    private static final long ALICE = 10001L;
    private static final long BOB = 10002L;

    @Test
    public void aPhoneBindsWithTheQrCode() {
        DeviceTestSupport.startDevice();
        List<Intent> got = DeviceTestSupport.listen("BinderListChange");

        assertTrue(ShadowTXDeviceSDK.phoneBinds(ALICE, "Alice", "http://head/a.png", TXDeviceService.strQRCode));
        ShadowTXDeviceSDK.settle();

        assertEquals(1, TXDeviceSDK.mBinderList.size());
        assertEquals(ALICE, TXDeviceSDK.mBinderList.get(0).uin);
        assertEquals(TXBinderInfo.BINDER_TYPE_OWNER, TXDeviceSDK.mBinderList.get(0).type);
        assertEquals(1, got.size());
        TXContactInfo saved = DBUtil.getInstance().getTXContactInfo("" + ALICE);
        assertEquals("Alice", saved.remark);
        assertEquals(1, saved.contactType);
    }

    @Test
    public void unbindingOneAndAllBinders() {
        DeviceTestSupport.startDevice();
        ShadowTXDeviceSDK.phoneBinds(ALICE, "Alice", null, TXDeviceService.strQRCode);
        ShadowTXDeviceSDK.phoneBinds(BOB, "Bob", null, TXDeviceService.strQRCode);
        ShadowTXDeviceSDK.settle();
        assertEquals(TXBinderInfo.BINDER_TYPE_SHARER, TXDeviceSDK.mBinderList.get(1).type);
        ShadowTXDeviceSDK.phoneSendsText(ALICE, "hello");
        ShadowTXDeviceSDK.settle();
        File dir = CommonApplication.mApplication.getFilesDir();
        assertTrue(new File(dir, "msg" + ALICE + ".data").exists());

        final List<Integer> results = new ArrayList<Integer>();
        TXDeviceBaseManager.OnEraseBinderCallback cb = new TXDeviceBaseManager.OnEraseBinderCallback() {
            @Override
            public void onResult(int errCode) {
                results.add(errCode);
            }
        };
        TXDeviceBaseManager.eraseBinder(BOB, cb);
        TXDeviceBaseManager.eraseBinder(BOB, cb);
        ShadowTXDeviceSDK.settle();
        assertEquals(0, (int) results.get(0));
        assertNotEquals(0, (int) results.get(1));
        assertEquals(1, TXDeviceSDK.mBinderList.size());

        TXDeviceBaseManager.eraseAllBinders(new TXDeviceBaseManager.OnEraseAllBinderListener() {
            @Override
            public void onResult(int errCode) {
                results.add(errCode);
            }
        });
        ShadowTXDeviceSDK.settle();
        assertEquals(0, (int) results.get(2));
        assertTrue(TXDeviceSDK.mBinderList.isEmpty());
        // an empty binder list removes the message, contact and history stores
        assertFalse(new File(dir, "msg" + ALICE + ".data").exists());
        assertFalse(new File(dir, "friend.data").exists());
        assertFalse(new File(dir, "history.data").exists());
    }
}
