/*
 * Downloads a published video through DownloadFacade while the play manager plays the same video,
 * then checks the outcome from both sides. Both the play file and the download file must hold
 * exactly the published bytes. Progress must be reported more than once and end at the full size,
 * and the play manager must then list the video as an offline record with the duration published
 * on the server. Listener collects the facade's callbacks and records only finish and progress.
 */
package com.tencent.p2pproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.tencent.httpproxy.PlayManagerImplTest;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.httpproxy.download.DownloadListener;
import com.tencent.httpproxy.host.VideoCgiServer;
import com.tencent.httpproxy.record.RecordInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadFacadeTest {

    /**
     * Callbacks arrive on another thread: finishedId and finishedInfo are volatile, and progress
     * is read only after the finished latch has opened.
     */
    static class Listener implements DownloadListener {
        final CountDownLatch finished = new CountDownLatch(1);
        final List<Long> progress = new ArrayList<Long>();
        volatile String finishedId;
        volatile String finishedInfo;

        public void onLoadRecords(String storageId) { }
        public void onSwitchVideoDirectoryFailed(String storageId, int errorCode) { }
        public void onSwitchVideoDirectorySucc(String storageId) { }
        public void onOfflineAdded(String recordId, String recordInfo) { }
        public void onOfflineError(String recordId, int errorCode, String recordInfo) { }
        /**
         * Both fields are set before countDown, so they are visible to the test once await
         * returns.
         */
        public void onOfflineFinish(String recordId, String recordInfo) {
            finishedId = recordId;
            finishedInfo = recordInfo;
            finished.countDown();
        }
        public void onOfflineProgress(String recordId, long currentSize, int percent, long totalSize, String upView) {
            progress.add(currentSize);
        }
        public void onOfflineFailedToAdd(String recordId, int errorCode, String recordInfo) { }
        public void onOfflineRemoved(String recordId, String recordInfo) { }
        public void onOfflineFailedToRemove(String recordId, int errorCode, String recordInfo) { }
        public void onOfflineStopped(String recordId, String recordInfo) { }
        public void onOfflineFailedToStop(String recordId, int errorCode, String recordInfo) { }
        public void onOfflineStarted(String recordId, String recordInfo) { }
        public void onOfflineFailedToStart(String recordId, int errorCode, String recordInfo) { }
        public void onOfflineStateChanged(String recordId, int state, String recordInfo) { }
        public void onOfflineVerifyFailed(String recordId, int state, long currentSize) { }
        public void onOfflineDbUpdate(int finished, int process, int total, String recordId, RecordInfo record) { }
    }

    @Test
    public void downloadThroughTheProxyReportsProgressAndEndWithTheServersBytes() throws Throwable {
        VideoCgiServer server = VideoCgiServer.start(RuntimeEnvironment.getApplication());
        TVK_SDKMgr.initSdk(RuntimeEnvironment.getApplication(), "", "");
        // 102400 bytes from a Random seeded with 12, the same on every run; 95 is published as the
        // duration that getRecordDuration must later return.
        byte[] video = new byte[100 * 1024];
        new Random(12).nextBytes(video);
        server.publishVideo("v0012down", "hd", video, 95);
        IPlayManager manager = FactoryManager.getPlayManager();
        assertEquals("V1.0.0.1", DownloadFacade.instance().getVersion());

        Listener listener = new Listener();
        DownloadFacade.instance().setDownloadListener(listener);
        // the same video is played meanwhile: both get their answers and keys
        PlayManagerImplTest.Listener play = new PlayManagerImplTest.Listener();
        manager.setPlayListener(play);
        // The play starts before the download, so both requests for "v0012down" in "hd" are under
        // way at once and each must get its answers and keys.
        int playId = manager.startOnlineOrOfflinePlay(RuntimeEnvironment.getApplication(), 2, "", "v0012down",
                "hd", true, false, 0, null);
        // true only means the download was accepted; its end is signalled through the listener's
        // latch.
        assertTrue(DownloadFacade.instance().startDownload("v0012down", "hd", "", false, true, 0, "", 2));
        assertTrue(listener.finished.await(30, TimeUnit.SECONDS));
        assertTrue(play.finished.await(30, TimeUnit.SECONDS));
        // The MP4 play URL points to a local file; its path is read whole and compared with the
        // published bytes.
        assertArrayEquals(video, Files.readAllBytes(new File(Uri.parse(manager.buildPlayURLMP4(playId, true)).getPath()).toPath()));

        // The record id is the vid and the format joined with a dot.
        assertEquals("v0012down.hd", listener.finishedId);
        assertTrue(listener.progress.size() > 1);
        // The last progress report must equal the full 102400 bytes.
        assertEquals(video.length, (long) listener.progress.get(listener.progress.size() - 1));
        // finishedInfo is JSON whose "path" names the downloaded file.
        String path = new JSONObject(listener.finishedInfo).getString("path");
        assertArrayEquals(video, Files.readAllBytes(new File(path).toPath()));
        assertTrue(manager.isOfflineRecord("v0012down", "hd"));
        assertEquals(95, manager.getRecordDuration("v0012down", "hd"));
    }
}
