/*
 * Drives the audio player screen under Robolectric against seven music messages that Alice, a
 * bound phone, shares in setup. Each song has its audio and a cover on the local song server, and
 * only the first has a lyric. Each test builds the player from the intent the messages tab would
 * use and advances the paused main looper with idle to move playback time. It reads the media
 * player through its shadow, taken from the activity's mMediaPlayer field. The media info provider
 * gives every data source an 8000 ms length, so the length reads 00:08 and 8100 ms of idling plays
 * a song to its end.
 */
package com.tencent.qqconnect.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.device.DeviceTestSupport;
import com.tencent.device.ShadowTXDeviceSDK;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.host.SongServer;
import com.tencent.qqconnect.tv.service.TXDeviceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

    private AudioPlayerActivity activity;
    /**
     * Indexed 1 to 7 so that songs[i] is the address of song "S"+i; slot 0 stays null.
     */
    private final String[] songs = new String[8];

    @Before
    public void sevenSongsShared() throws Exception {
        // the turning cover would run the clock on by itself
        ShadowChoreographer.setPaused(true);
        DeviceTestSupport.startDevice();
        // Binds Alice, the phone that sends every shared song below.
        ShadowTXDeviceSDK.phoneBinds(MusicMessages.ALICE, "Alice", null, TXDeviceService.strQRCode);
        ShadowTXDeviceSDK.settle();
        // Must run before the shares, so that the lyric addresses built for them point at the song
        // server.
        MusicMessages.lyricsFromSongServer();
        for (int i = 1; i <= 7; i++) {
            songs[i] = SongServer.put("/music/s" + i + ".m4a", new byte[16]);
            // Song ids run from 101 to 107. S1 gets a GB2312 lyric with an album tag and lines at
            // 0 s and 3 s; the others get no lyric.
            MusicMessages.share("S" + i, 100 + i, songs[i],
                    i == 1 ? "<?xml version=\"1.0\" encoding=\"GB2312\"?><lyric><![CDATA[[al:专辑]\n"
                            + "[00:00.00]第一句\n[00:03.00]第二句\n]]></lyric>" : null);
        }
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Gives an 8000 ms duration and a 0 ms preparation delay, so a player is prepared
                // as soon as its posted tasks run.
                return new ShadowMediaPlayer.MediaInfo(8000, 0);
            }
        });
    }

    @After
    public void stopServer() {
        SongServer.stop();
    }

    @Test
    public void playsTheOldestSongWithItsLyricAndMovesThroughTheMessages() throws Exception {
        // the oldest of seven is on the second page of stored music messages
        activity = Robolectric.buildActivity(AudioPlayerActivity.class,
                MusicMessages.open(AudioPlayerActivity.class, "S1")).setup().get();
        ShadowTXDeviceSDK.settle();
        // idle(0) runs the tasks already posted, such as preparing and starting the player,
        // without moving the clock.
        idle(0);
        assertEquals("S1", text(R.id.tv_title));
        assertEquals("Singer S1", text(R.id.tv_author));
        assertEquals("00:08", text(R.id.tv_max_progress));
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        assertEquals(DataSource.toDataSource(songs[1]), player().getDataSource());
        // The lyric arrives over HTTP in the background, so waitFor polls until the subtitle shows
        // the album from the lyric's [al:] header.
        waitFor(R.id.tv_sub_title, "专辑");

        // 3500 ms moves playback past the 3 s mark, so the progress reads 00:03 and the second
        // lyric line shows.
        idle(3500);
        assertEquals("00:03", text(R.id.tv_current_progress));
        assertEquals("第二句", text(R.id.tv_sub_title));
        long deadline = System.currentTimeMillis() + 10000;
        // The cover is loaded off the main looper, so the loop alternates idling with real sleeps
        // until a BitmapDrawable appears, and fails after 10 s.
        while (!(((ImageView) activity.findViewById(R.id.iv_cover)).getDrawable() instanceof BitmapDrawable)) {
            assertTrue("cover", System.currentTimeMillis() < deadline);
            idle(20);
            Thread.sleep(20);
        }

        ImageButton play = (ImageButton) activity.findViewById(R.id.ib_play);
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        assertEquals(R.drawable.btn_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        // With the player paused, 2 s of clock leave the shown progress at 00:03.
        idle(2000);
        assertEquals("00:03", text(R.id.tv_current_progress));
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());

        // S1 is the oldest message and the last of the list, so next only shows a toast, while
        // front moves to S2.
        activity.findViewById(R.id.ib_next).performClick();
        idle(0);
        assertEquals("已经在最后一个音乐了", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ib_front).performClick();
        idle(0);
        assertEquals("S2", text(R.id.tv_title));
        assertEquals(DataSource.toDataSource(songs[2]), player().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());

        // played to its end, the song goes on to the next (older) one
        idle(8100);
        // 8100 ms is past the 8000 ms length given in setup, so completion moves on to S1.
        assertEquals("S1", text(R.id.tv_title));
        assertEquals(DataSource.toDataSource(songs[1]), player().getDataSource());
        // its cover, loaded before, shows blurred behind the screen
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_layer).getVisibility());
    }

    @Test
    public void aSongPausedByTheUserStaysPausedAfterTheScreenComesBack() {
        ActivityController<AudioPlayerActivity> controller = Robolectric.buildActivity(AudioPlayerActivity.class,
                MusicMessages.open(AudioPlayerActivity.class, "S7")).setup();
        activity = controller.get();
        ShadowTXDeviceSDK.settle();
        idle(0);
        ImageButton play = (ImageButton) activity.findViewById(R.id.ib_play);
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());

        // Runs a full leave-and-return cycle; a song the user paused must not resume on its own.
        controller.pause().stop().restart().start().resume();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        assertEquals(R.drawable.btn_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    private ShadowMediaPlayer player() {
        // Reads the private field on every call, so it always sees the player the activity
        // currently holds.
        MediaPlayer player = ReflectionHelpers.getField(activity, "mMediaPlayer");
        return shadowOf(player);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls every 20 ms, running due tasks each time, until the view shows the text. After 10 s of
     * real time it fails with the text last seen.
     */
    private void waitFor(int id, String text) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!text.equals(text(id))) {
            assertTrue(text(id), System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            idle(0);
        }
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task due by then; 0 runs
     * only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
