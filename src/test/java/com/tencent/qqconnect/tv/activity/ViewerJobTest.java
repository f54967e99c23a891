/*
 * Robolectric tests for the full-screen viewer in its two modes. In message mode the screen gets a
 * message and pages through the whole picture history that twentyFivePictures stores for Alice.
 * This runs on both the current and the older preview screen. In album mode it gets file names
 * from the receive folder and a starting position. Pictures show in the image view and videos play
 * in the video view. While a video plays, the D-pad seeks and Back stops it; otherwise the D-pad
 * moves between files and Back leaves. Each key goes through press, which settles the shadow SDK
 * afterwards.
 */
package com.tencent.qqconnect.tv.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.device.DeviceTestSupport;
import com.tencent.device.ShadowTXDeviceSDK;
import com.tencent.device.aio.db.DBUtil;
import com.tencent.device.info.TXMessageInfo;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.service.TXDeviceService;
import com.universalvideoview.UniversalVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ViewerJobTest {
    private static final long ALICE = 10001L;

    /**
     * Sends both halves of a press so a screen that acts on down or on up sees it, then lets any
     * SDK work the key started run.
     */
    private static void press(Activity screen, int keyCode) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowTXDeviceSDK.settle();
    }

    /** Alice sends 25 pictures, one a second; returns the newest as the message list holds it. */
    private static TXMessageInfo twentyFivePictures() {
        DeviceTestSupport.startDevice();
        ShadowTXDeviceSDK.phoneBinds(ALICE, "Alice", null, TXDeviceService.strQRCode);
        ShadowTXDeviceSDK.settle();
        // message times are this century's milliseconds
        ShadowSystemClock.advanceBy(Duration.ofMillis(1700000000000L));
        for (int i = 0; i < 25; i++) {
            // Advancing a second before each picture gives every message its own time, so the
            // newest-first order is fixed.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            // The third byte makes each file's content differ.
            ShadowTXDeviceSDK.phoneSendsPicture(ALICE, "p" + i + ".jpg", new byte[] {(byte) 0xff, (byte) 0xd8, (byte) i});
            ShadowTXDeviceSDK.settle();
        }
        final ArrayList<TXMessageInfo> newest = new ArrayList<>();
        // The answer comes through the listener and only after the settle below; the check on
        // p24.jpg shows its first entry is the last picture sent.
        DBUtil.getInstance().getMediaMessagesByUinWithPaging(null, -1, 1, new DBUtil.OnGetMessagesByUinListener() {
            @Override
            public void onResult(ArrayList<TXMessageInfo> list, int resultCode) {
                newest.addAll(list);
            }
        });
        ShadowTXDeviceSDK.settle();
        assertTrue(newest.get(0).filePath.endsWith("p24.jpg"));
        return newest.get(0);
    }

    /** Pages through every message: the last one is reached only after all 25. */
    private static void pagesToTheOldest(Activity screen, String lastText) {
        // Starting on the newest picture, 24 presses reach the oldest of the 25 without the end
        // notice, and the 25th press brings it.
        for (int i = 0; i < 24; i++) {
            press(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertNotEquals(lastText, ShadowToast.getTextOfLatestToast());
        }
        press(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(lastText, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageModePagesThroughTheWholeHistory() {
        TXMessageInfo newest = twentyFivePictures();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class);
        intent.putExtra("msg", newest);
        // A message with "inMsgFrag" set opens the screen in message mode.
        intent.putExtra("inMsgFrag", true);
        PhotoPreviewActivity screen = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        ShadowTXDeviceSDK.settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_content).getVisibility());
        pagesToTheOldest(screen, "已经在最后一项了");

        Intent old = new Intent(RuntimeEnvironment.getApplication(), MessagePhotoPreviewActivity.class);
        old.putExtra("msg", newest);
        MessagePhotoPreviewActivity oldScreen = Robolectric.buildActivity(MessagePhotoPreviewActivity.class, old).setup().get();
        ShadowTXDeviceSDK.settle();
        assertEquals(View.VISIBLE, oldScreen.findViewById(R.id.iv_content).getVisibility());
        pagesToTheOldest(oldScreen, "已经在最后一张了");
    }

    @Test
    public void albumModeShowsPicturesAndPlaysVideos() throws IOException {
        String dir = CommonApplication.mReceiveFileMenuPath;
        // The files are written under the receive folder that album mode reads its names from.
        new File(dir).mkdirs();
        for (String name : new String[] {"a.jpg", "b.mp4"}) {
            FileOutputStream out = new FileOutputStream(dir + name);
            out.write(new byte[] {1, 2, 3});
            out.close();
        }
        // Gives the shadow player a 10000 ms video for b.mp4 so it can prepare and play it; a.jpg
        // needs no such entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "b.mp4"), new ShadowMediaPlayer.MediaInfo(10000, 0));

        // as the album opens it: the file names and the chosen one
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class);
        // "gone.jpg" is never written, so the third entry names a missing file.
        intent.putExtra("data", new ArrayList<>(Arrays.asList("a.jpg", "b.mp4", "gone.jpg")));
        // Position 1 is b.mp4, so the screen opens on the video and starts it at once.
        intent.putExtra("position", 1);
        PhotoPreviewActivity screen = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        UniversalVideoView video = screen.findViewById(R.id.vv_content);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertTrue(video.isPlaying());

        // while playing the D-pad seeks by 2 s
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After 3 s of play, right seeks to about 5000 ms and left goes back to about 3000 ms,
        // each within 100 ms.
        press(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(5000, video.getCurrentPosition(), 100);
        press(screen, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(3000, video.getCurrentPosition(), 100);

        // Back stops and rewinds; the screen stays
        press(screen, KeyEvent.KEYCODE_BACK);
        // Back while playing only stops the video and rewinds it to 0; the failing-video test
        // shows Back leaving when nothing plays.
        assertFalse(video.isPlaying());
        assertEquals(0, video.getCurrentPosition());
        assertFalse(screen.isFinishing());

        // now the D-pad moves between the files
        press(screen, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_content).getVisibility());
        assertEquals(View.INVISIBLE, video.getVisibility());
        press(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
        // the video reached with the D-pad waits; OK starts it, Back stops it
        ShadowLooper.idleMainLooper();
        assertFalse(video.isPlaying());
        press(screen, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(video.isPlaying());
        press(screen, KeyEvent.KEYCODE_BACK);
        // Right from b.mp4 reaches gone.jpg, which shows the iv_content_delete view.
        press(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_content_delete).getVisibility());
        // A further right finds no fourth file and shows the end notice.
        press(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("已经在最后一项了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoThatFailsStopsPlaying() throws IOException {
        String dir = CommonApplication.mReceiveFileMenuPath;
        new File(dir).mkdirs();
        new FileOutputStream(dir + "c.mp4").close();
        // the player fails 2 s in
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
        // The error falls 2000 ms into playback, so idling 4 s below passes it.
        info.scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "c.mp4"), info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class);
        intent.putExtra("data", new ArrayList<>(Arrays.asList("c.mp4")));
        PhotoPreviewActivity screen = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        UniversalVideoView video = screen.findViewById(R.id.vv_content);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        // after the failure the screen is no longer playing, so Back leaves
        assertFalse(video.isPlaying());
        // With nothing playing, Back finishes the screen instead of stopping a video.
        press(screen, KeyEvent.KEYCODE_BACK);
        assertTrue(screen.isFinishing());
    }
}
