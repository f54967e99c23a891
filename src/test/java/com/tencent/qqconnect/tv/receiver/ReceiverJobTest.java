/*
 * Exercises the app's broadcast receivers and the voice assistant service against the shadowed
 * device SDK. USB mount and unmount broadcasts go through fromSystem to the manifest receiver and
 * must set and clear TXDeviceSDK.USBPATH. A data point from a bound phone must reach the TV SDK's
 * projection processor. The assistant's binder must list the bound phone as a contact and start a
 * call only for a known uin. ShadowTXDeviceSDK.settle runs after each SDK action so its callbacks
 * have completed before any check.
 */
package com.tencent.qqconnect.tv.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Process;
import android.os.storage.StorageManager;

import com.tencent.device.DeviceTestSupport;
import com.tencent.device.ShadowTXDeviceSDK;
import com.tencent.device.TXDeviceSDK;
import com.tencent.device.info.TXDataPoint;
import com.tencent.device.tvdemo.ContactInfo;
import com.tencent.device.tvdemo.IVoiceAssitService;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.ProjectionInterface;
import com.tencent.qqconnect.tv.service.TXDeviceService;
import com.tencent.qqconnect.tv.service.VoiceAssistService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiverJobTest {
    /**
     * The uin the phone binds with; contacts, data point senders and call peers are all compared
     * against it.
     */
    private static final long ALICE = 10001L;

    /**
     * Filters the broadcasts the application has sent so far down to one action, keeping their
     * send order.
     */
    private static List<Intent> sent(String action) {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                out.add(i);
            }
        }
        return out;
    }

    /**
     * Delivers a system broadcast to the receivers the manifest declares for it (Robolectric's own
     * delivery leaves out manifest filters that name a data scheme).
     */
    private static void fromSystem(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one manifest receiver must match the intent, so the test fails here rather than
        // picking among several.
        assertEquals(1, receivers.size());
        // The receiver class is built by name through its no-argument constructor and called
        // directly with the application context.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
        receiver.onReceive(app, intent);
        // Idling the main looper runs whatever the receiver posted, such as the toast the USB test
        // checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theUsbPathFollowsTheStick() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        File usb = new File(app.getCacheDir(), "usb0");
        // The storage volume list must show the stick as removable and mounted at cacheDir/usb0
        // before the mount broadcast arrives.
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("usb", usb, "U盘",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // The intent carries the stick's file URI as data, which is why delivery goes through
        // fromSystem.
        fromSystem(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)));
        assertEquals(usb.getAbsolutePath(), TXDeviceSDK.USBPATH);
        assertEquals("插入U盘", ShadowToast.getTextOfLatestToast());

        // The list is cleared and the same volume added back as unmounted, so the unmount
        // broadcast finds the stick in that state.
        shadowOf(sm).resetStorageVolumeList();
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("usb", usb, "U盘",
                Process.myUserHandle(), Environment.MEDIA_UNMOUNTED).setIsRemovable(true).build());
        fromSystem(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(usb)));
        // After the unmount, USBPATH must be null again.
        assertNull(TXDeviceSDK.USBPATH);
    }

    @Test
    public void aDataPointGoesToTheProjectionProcessor() {
        final List<Object> got = new ArrayList<>();
        // the TV SDK's projection object is replaced by one that records what it gets
        ReflectionHelpers.setField(TvTencentSdk.getmInstance(), "mProjectionInterface", new ProjectionInterface() {
            @Override
            public IotMsgProcessor getIotMsgPorcessor() {
                return new IotMsgProcessor() {
                    @Override
                    public void onReceiveDataPoint(long propertyId, String propertyVal, long from) {
                        got.add(propertyId);
                        got.add(propertyVal);
                        got.add(from);
                    }
                };
            }
        });
        try {
            DeviceTestSupport.startDevice();
            // The phone binds with the service's QR code before sending, and each settle lets the
            // SDK deliver before the next step.
            ShadowTXDeviceSDK.phoneBinds(ALICE, "Alice", null, TXDeviceService.strQRCode);
            ShadowTXDeviceSDK.settle();
            ShadowTXDeviceSDK.sendDataPoint(ALICE, 20001, "{\"cmd\":\"play\"}");
            ShadowTXDeviceSDK.settle();
            assertEquals(20001L, got.get(0));
            assertEquals("{\"cmd\":\"play\"}", got.get(1));
            assertEquals(ALICE, got.get(2));

            // a broadcast without a data point is dropped
            Intent empty = new Intent("ACTION_ON_RECEIVE_PROJ_TV");
            // An intent of the projection action carrying only from must add nothing, so got must
            // still hold just the first data point's three entries.
            empty.putExtra("from", ALICE);
            RuntimeEnvironment.getApplication().sendBroadcast(empty);
            ShadowLooper.idleMainLooper();
            assertEquals(3, got.size());
        } finally {
            ReflectionHelpers.setField(TvTencentSdk.getmInstance(), "mProjectionInterface", null);
        }
    }

    @Test
    public void aVoiceAssistantListsContactsAndStartsACall() throws Exception {
        DeviceTestSupport.startDevice();
        ShadowTXDeviceSDK.phoneBinds(ALICE, "Alice", "http://head/alice.png", TXDeviceService.strQRCode);
        ShadowTXDeviceSDK.settle();
        Intent bind = new Intent("com.tencent.qqconnect.tv.service.VoiceAssistService");
        // The service is created through Robolectric and its binder wrapped with Stub.asInterface,
        // the way a bound client would reach it.
        IBinder binder = Robolectric.buildService(VoiceAssistService.class, bind).create().get().onBind(bind);
        IVoiceAssitService assistant = IVoiceAssitService.Stub.asInterface(binder);

        List<ContactInfo> contacts = assistant.getContactList();
        assertEquals(1, contacts.size());
        assertEquals(ALICE, contacts.get(0).uin);
        // The single contact is the bound phone, with the name given at binding as its remark.
        assertEquals("Alice", contacts.get(0).remark);

        // 99999 is not a bound uin, so no start-call broadcast may go out.
        assistant.startVideoChat(99999L);
        ShadowTXDeviceSDK.settle();
        assertTrue(sent("tdas_ACTION_START_AUDIO_VIDEO_PROCESS").isEmpty());
        assistant.startVideoChat(ALICE);
        ShadowTXDeviceSDK.settle();
        // For ALICE the first such broadcast carries her uin as peerid, and the toast announcing
        // the video call is shown.
        Intent call = sent("tdas_ACTION_START_AUDIO_VIDEO_PROCESS").get(0);
        assertEquals(ALICE, call.getLongExtra("peerid", 0));
        assertEquals("正在启动视频通话", ShadowToast.getTextOfLatestToast());
    }
}
