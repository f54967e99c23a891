package com.tencent.qqconnect.tv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void waitFor(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 500 && list.size() < size; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void copiesToTheUsbFolderReportsMissingFilesThenDeletes() throws Exception {
        File src = tmp.newFolder("received");
        File usb = tmp.newFolder("usb");
        FileOutputStream out = new FileOutputStream(new File(src, "a.jpg"));
        out.write(new byte[]{1, 2, 3});
        out.close();

        final List<String> done = new ArrayList<>();
        final List<String> failed = new ArrayList<>();
        final List<String> all = new ArrayList<>();
        FileUtils.getInstance().asynCopyFiles(src.getPath(), new ArrayList<>(Arrays.asList("a.jpg", "gone.mp4")), usb.getPath(),
                new FileUtils.CopyCompleteListener() {
                    @Override
                    public void onCopyComplete(String file) {
                        done.add(file);
                        all.add(file);
                    }

                    @Override
                    public void onCopyFail(String file) {
                        failed.add(file);
                        all.add(file);
                    }
                });
        waitFor(all, 2);
        assertEquals(Arrays.asList("a.jpg"), done);
        assertEquals(Arrays.asList("gone.mp4"), failed);
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(usb, "a.jpg").toPath())));

        final List<String> deleted = new ArrayList<>();
        FileUtils.getInstance().asynDelete(src.getPath(), "a.jpg", new FileUtils.ReadCB() {
            @Override
            public void onResult(String content) {
                deleted.add(content);
            }
        });
        waitFor(deleted, 1);
        assertFalse(new File(src, "a.jpg").exists());
        assertEquals(new File(src, "a.jpg").getAbsolutePath(), deleted.get(0));
    }
}
