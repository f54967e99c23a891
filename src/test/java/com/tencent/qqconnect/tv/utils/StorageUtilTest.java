package com.tencent.qqconnect.tv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilTest {

    @Test
    public void usbPathIsTheMountedRemovableVolumeOnly() {
        Application app = RuntimeEnvironment.getApplication();
        StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        File usb = new File(app.getCacheDir(), "usb0");
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", app.getFilesDir(), "internal",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("usb", usb, "U盘",
                Process.myUserHandle(), Environment.MEDIA_UNMOUNTED).setIsRemovable(true).build());
        assertNull(StorageUtil.getUSBPath(app));

        shadowOf(sm).resetStorageVolumeList();
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("usb", usb, "U盘",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        assertEquals(usb.getAbsolutePath(), StorageUtil.getUSBPath(app));
    }
}
