/*
 * Checks the device's file transfers through TXFileTransferManager against the shadowed SDK: a
 * file that a bound phone sends, and a file that the device uploads. Each test starts the device
 * service first. Results are read only after ShadowTXDeviceSDK.settle(), because completions reach
 * the OnFileTransferListener built by into() rather than the calling thread. Each completion is
 * kept as a two-element array of the transfer info and its error code, in arrival order.
 */
package com.tencent.device;

import com.tencent.device.info.TXFileTransferInfo;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.service.TXDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileJobTest {
    private static final long ALICE = 10001L;

    /**
     * Gathers completions as {info, errCode} pairs and ignores progress reports, so the tests see
     * only final outcomes, indexed in the order they completed.
     */
    private static TXFileTransferManager.OnFileTransferListener into(final List<Object[]> done) {
        return new TXFileTransferManager.OnFileTransferListener() {
            @Override
            public void onComplete(TXFileTransferInfo info, int errCode) {
                done.add(new Object[] {info, errCode});
            }

            @Override
            public void onProgress(long progress, long maxProgress) {
            }
        };
    }

    @Test
    public void aReceivedFileLandsInTheReceiveFolder() {
        DeviceTestSupport.startDevice();
        // The phone binds with the service's own QR code string, so it counts as a binder and the
        // device takes its file.
        ShadowTXDeviceSDK.phoneBinds(ALICE, "Alice", null, TXDeviceService.strQRCode);
        ShadowTXDeviceSDK.settle();
        final List<Object[]> done = new ArrayList<Object[]>();
        // The transfer listener needs the info of this particular file, which exists only once
        // onReceiveFile hands it over, so it is attached inside that callback.
        TXFileTransferManager.setOnReceiveFileListener(new TXFileTransferManager.OnReceiveFileListener() {
            @Override
            public void onReceiveFile(TXFileTransferInfo info) {
                TXFileTransferManager.setOnFileTransferListener(info, into(done));
            }
        });

        assertTrue(ShadowTXDeviceSDK.phoneSendsFile(ALICE, "FileMsg", "notes.txt", "abc".getBytes()));
        ShadowTXDeviceSDK.settle();

        TXFileTransferInfo info = (TXFileTransferInfo) done.get(0)[0];
        assertEquals(0, done.get(0)[1]);
        assertEquals(ALICE, info.sender);
        File file = new File(CommonApplication.mReceiveFileMenuPath, "notes.txt");
        assertEquals(file.getAbsolutePath(), info.file_path);
        // "abc" is three bytes, so a length of 3 shows that the whole payload was written under
        // the name it was sent with.
        assertEquals(3, file.length());
    }

    @Test
    public void anUploadGivesADownloadUrl() throws Exception {
        DeviceTestSupport.startDevice();
        File shot = new File(CommonApplication.mReceiveFileMenuPath, "cap/1.png");
        shot.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(shot);
        out.write(new byte[] {1, 2, 3, 4});
        out.close();
        List<Object[]> done = new ArrayList<Object[]>();

        TXFileTransferManager.uploadFile(shot.getAbsolutePath(), 2, 1, into(done));
        // No file exists at this path, so its completion is expected second in done, with a
        // nonzero error code.
        TXFileTransferManager.uploadFile(shot.getAbsolutePath() + ".gone", 2, 1, into(done));
        ShadowTXDeviceSDK.settle();

        TXFileTransferInfo info = (TXFileTransferInfo) done.get(0)[0];
        assertEquals(0, done.get(0)[1]);
        assertEquals(TXDeviceSDK.nativeGetSelfDin(), info.sender);
        // The download URL is built from the key and type that the upload reported, and it must
        // contain that key; an unknown key gives null instead.
        String url = TXFileTransferManager.getMiniDownloadURL(new String(info.file_key), info.file_type);
        assertTrue(url.contains(new String(info.file_key)));
        assertNotEquals(0, done.get(1)[1]);
        assertNull(TXFileTransferManager.getMiniDownloadURL("unknown", 1));
    }
}
