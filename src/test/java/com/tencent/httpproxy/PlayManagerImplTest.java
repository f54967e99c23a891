/*
 * Drives the HTTP proxy's play manager end to end against a local video CGI server: playing a
 * published video, requesting a video the server does not know, and falling back to a backup CGI
 * host. startProxy() starts the server before TVK_SDKMgr.initSdk, because the SDK start also
 * starts the proxy with settings that point at that server. Results arrive on the proxy's threads,
 * so Listener keeps them in volatile fields and count-down latches. The tests wait on these for up
 * to 30 seconds before asserting.
 */
package com.tencent.httpproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.httpproxy.apiinner.PlayListener;
import com.tencent.httpproxy.host.VideoCgiServer;
import com.tencent.p2pproxy.ShadowDownloadFacade;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayManagerImplTest {

    /**
     * Records only what the tests check. finished opens on the first download-finished call, and
     * infoError opens on the first video-info error, keeping its code. The other callbacks do
     * nothing, and the getters report a fixed position at clip 1.
     */
    public static class Listener implements PlayListener {
        public final CountDownLatch finished = new CountDownLatch(1);
        final CountDownLatch infoError = new CountDownLatch(1);
        volatile String videoInfo;
        volatile boolean connected;
        volatile int errorCode;

        public void onPlayError(int playId, int module, int code) { }
        public void onPlayInfoError(int playId, int code, String reason) { errorCode = code; infoError.countDown(); }
        public void onPlayInfoData(int playId, String info) { videoInfo = info; }
        public void onPlayDataConnected(int playId) { connected = true; }
        public void onPlayDownloadFinished(int playId, int clipNo) { finished.countDown(); }
        public void onPlayUrlRequestFailed(int playId) { }
        public void onAllVideoDownloadFinished(int playId) { }
        public void onLoopPlayVideoStartPlay(String playId) { }
        public void onLoopPlayAdvStartPlay(String playId) { }
        public void onAdvHlsUrlError(String playId, String url) { }
        public void onLoopPlayRequestError(String playId, int errorType) { }
        public void onPlayVideoNotFound(int type, Object playId, Object a2, Object a3) { }
        public long getBufferLength() { return 0; }
        public int getPlayClipNo() { return 1; }
        public long getPlayPosition() { return 0; }
        public long getAdvRemainTime() { return 0; }
    }

    private VideoCgiServer server;

    /** The player SDK's start starts the proxy; its setting points at the CGI stand-in. */
    @Before
    public void startProxy() throws Exception {
        server = VideoCgiServer.start(RuntimeEnvironment.getApplication());
        TVK_SDKMgr.initSdk(RuntimeEnvironment.getApplication(), "", "");
    }

    @Test
    public void playThroughTheProxyFetchesTheVideoAndGivesItsPlayUrl() throws Throwable {
        // 150 KiB of bytes from a seeded Random, so the file read back through the play URL can be
        // compared byte for byte.
        byte[] video = new byte[150 * 1024];
        new Random(7).nextBytes(video);
        server.publishVideo("v0012play", "shd", video, 42);

        IPlayManager manager = FactoryManager.getPlayManager();
        assertTrue(manager instanceof PlayManagerImpl);
        // The memory limit is expected to reach the download facade as user data under
        // "max_use_memory", as the string "80".
        manager.setMaxUseMemory(80);
        assertEquals("80", ShadowDownloadFacade.getUserData("max_use_memory"));

        Listener listener = new Listener();
        manager.setPlayListener(listener);
        // The start returns a positive play id at once; the download's end is signalled later
        // through the listener.
        int playId = manager.startOnlineOrOfflinePlay(RuntimeEnvironment.getApplication(), 2, "", "v0012play",
                "shd", true, false, 0, null);
        assertTrue(playId > 0);
        assertTrue(listener.finished.await(30, TimeUnit.SECONDS));

        assertTrue(listener.connected);
        assertTrue(listener.videoInfo.contains("<fn>v0012play.shd.mp4</fn>"));
        assertTrue(manager.getCurrentPlayURL().startsWith(server.baseUrl() + "/video/v0012play.shd.mp4?vkey="));
        // The total offset must equal the published length, 150 * 1024 = 153600 bytes.
        assertEquals(video.length, manager.getTotalOffset(playId));
        String playUrl = manager.buildPlayURLMP4(playId, true);
        // The MP4 play URL refers to a local file, whose path is read so its bytes can be compared
        // with what was published.
        assertArrayEquals(video, Files.readAllBytes(new File(Uri.parse(playUrl).getPath()).toPath()));

        manager.stopPlay(playId);
        // After stopPlay, the current offset for this id reads 0.
        assertEquals(0, manager.getCurrentOffset(playId));
    }

    @Test
    public void playOfAnUnknownVideoReportsTheVinfoError() throws Throwable {
        IPlayManager manager = FactoryManager.getPlayManager();
        Listener listener = new Listener();
        manager.setPlayListener(listener);

        int playId = manager.startOnlineOrOfflinePlay(RuntimeEnvironment.getApplication(), 2, "", "v0012none",
                "shd", true, false, 0, null);

        assertTrue(listener.infoError.await(30, TimeUnit.SECONDS));
        // The server's 404 for an unknown video is passed both to the listener and to getErrorCode
        // for the play id.
        assertEquals(404, listener.errorCode);
        assertEquals(404, manager.getErrorCode(playId));
    }

    @Test
    public void cgiFallsBackToTheBackupHostWhenTheFirstIsDown() throws Throwable {
        server.publishVideo("v0012bk", "sd", new byte[]{1, 2, 3}, 1);
        // A port bound on loopback and closed at once leaves the primary host pointing at a port
        // with nothing listening.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String down = "http://127.0.0.1:" + closed.getLocalPort();
        closed.close();
        IPlayManager manager = FactoryManager.getPlayManager();
        // The primary CGI host is the dead port and the backup is the running server, so a
        // finished 3-byte download shows that the request moved to the backup.
        DownloadProxyManager.setServerConfig("{\"httpproxy_config\":{\"vinfo_cgi_host\":\"" + down
                + "/getvinfo\",\"vinfo_cgi_host_bk\":\"" + server.baseUrl() + "/getvinfo\"}}");
        try {
            Listener listener = new Listener();
            manager.setPlayListener(listener);
            int playId = manager.startOnlineOrOfflinePlay(RuntimeEnvironment.getApplication(), 2, "", "v0012bk",
                    "sd", true, false, 0, null);
            assertTrue(listener.finished.await(30, TimeUnit.SECONDS));
            assertEquals(3, manager.getCurrentOffset(playId));
        } finally {
            // Restores the server's own config even when an assertion fails, so later tests start
            // from the normal hosts.
            DownloadProxyManager.setServerConfig(server.serverConfig());
        }
    }
}
