/*
 * Tests the music player screen, which plays shared songs through the music service. Playback is
 * checked on the service's helper and on DeviceMusicPlayer, not on a MediaPlayer shadow. Setup
 * shares seven songs, S1 to S7, all from one MP3 buffer, with only S1 having a lyric. Playback is
 * not driven by idling the looper a set time, so the test polls conditions with waitFor and sleeps
 * ANCHOR between steps. After each test the activity is paused, stopped and destroyed before the
 * song server stops.
 */
package com.tencent.qqconnect.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.device.DeviceTestSupport;
import com.tencent.device.ShadowTXDeviceSDK;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.host.ShadowRealTimeAudioTrack;
import com.tencent.qqconnect.tv.host.SongServer;
import com.tencent.qqconnect.tv.qqmusicplayer.DeviceMusicPlayer;
import com.tencent.qqconnect.tv.qqmusicplayer.EqualizerManager;
import com.tencent.qqconnect.tv.qqmusicplayer.MusicServiceTestBase;
import com.tencent.qqconnect.tv.service.TXDeviceService;
import com.tencent.qqmusicsdk.protocol.SongInfomation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealTimeAudioTrack.class)
public class MusicPlayerActivityTest extends MusicServiceTestBase {

    /**
     * Indexed 1 to 7 so that songs[i] is the address of song "S"+i; slot 0 stays null.
     */
    private final String[] songs = new String[8];
    private ActivityController<MusicPlayerActivity> controller;
    private MusicPlayerActivity activity;

    @Before
    public void sevenSongsShared() throws Exception {
        // the turning cover would run the clock on by itself
        ShadowChoreographer.setPaused(true);
        DeviceTestSupport.startDevice();
        ShadowTXDeviceSDK.phoneBinds(MusicMessages.ALICE, "Alice", null, TXDeviceService.strQRCode);
        ShadowTXDeviceSDK.settle();
        MusicMessages.lyricsFromSongServer();
        // One MP3 buffer serves all seven songs, and the screen shows its length as 00:08.
        byte[] mp3 = mp3(8);
        for (int i = 1; i <= 7; i++) {
            songs[i] = SongServer.put("/music/s" + i + ".mp3", mp3);
            // Song ids run from 201 to 207. Only S1 gets the GB2312 lyric, with lines at 0 s and 3
            // s.
            MusicMessages.share("S" + i, 200 + i, songs[i],
                    i == 1 ? "<?xml version=\"1.0\" encoding=\"GB2312\"?><lyric><![CDATA[[al:专辑]\n"
                            + "[00:00.00]第一句\n[00:03.00]第二句\n]]></lyric>" : null);
        }
    }

    @After
    public void close() {
        if (controller != null) {
            // Runs only when a test built the activity.
            controller.pause().stop().destroy();
        }
        SongServer.stop();
    }

    @Test
    public void playsTheOldestSongThroughTheServiceAndMovesThroughTheMessages() throws Exception {
        // the oldest of seven is on the second page of stored music messages
        controller = Robolectric.buildActivity(MusicPlayerActivity.class,
                MusicMessages.open(MusicPlayerActivity.class, "S1")).setup();
        activity = controller.get();
        ShadowTXDeviceSDK.settle();
        // Waits until S1 plays and the second lyric line, timed at 3 s, shows; the progress then
        // reads 00:03.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return playing(songs[1])
                        && "第二句".equals(text(R.id.tv_sub_title));
            }
        });
        assertEquals("S1", text(R.id.tv_title));
        assertEquals("Singer S1", text(R.id.tv_author));
        assertEquals("00:08", text(R.id.tv_max_progress));
        assertEquals("00:03", text(R.id.tv_current_progress));

        final ImageButton play = (ImageButton) activity.findViewById(R.id.ib_play);
        play.performClick();
        // Waits for the helper's play state and the button icon to change together.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getPlayState() == 5
                        && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.btn_play;
            }
        });
        Thread.sleep(ANCHOR);
        play.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getPlayState() == 4
                        && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.btn_pause;
            }
        });

        // a step back on the bar seeks 5 s back
        Thread.sleep(ANCHOR);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.sb);
        // A DPAD_LEFT key on the bar seeks 5 s back. From just over 3 s this clamps to the start,
        // so the check allows up to 1.5 s of playing since then.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getCurrTime() < 1500 && "00:00".equals(text(R.id.tv_current_progress));
            }
        });

        // S1 is the last of the list; the one before it is S2
        Thread.sleep(ANCHOR);
        // S1 is last in the list, so next only shows the toast.
        activity.findViewById(R.id.ib_next).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("已经在最后一个音乐了");
            }
        });
        activity.findViewById(R.id.ib_front).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // currTime above 0 shows that S2 has started playing, not just loaded.
                return playing(songs[2])
                        && helper.getCurrTime() > 0;
            }
        });
        assertEquals("S2", text(R.id.tv_title));

        // a sound-effect panel opens the player's audio session, then closes it
        int session = helper.getAudioSessionId();
        // Opening an effect session for the player's session id makes EqualizerManager create an
        // enabled equalizer on that session, with bass boost enabled.
        Intent open = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        open.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, session);
        activity.sendBroadcast(open);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return EqualizerManager.getInstance().getEqualizer() != null;
            }
        });
        Equalizer equalizer = EqualizerManager.getInstance().getEqualizer();
        assertTrue(equalizer.getEnabled());
        assertEquals(session, ((ShadowAudioEffect) Shadow.extract(equalizer)).getAudioSession());
        assertTrue(EqualizerManager.getInstance().getBass().getEnabled());
        activity.sendBroadcast(new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION));
        // The close broadcast is handled on the main looper, so the test idles before checking.
        shadowOf(Looper.getMainLooper()).idle();
        // Once released, the equalizer is no longer among the shadow's live audio effects.
        assertFalse(ShadowAudioEffect.getAudioEffects().contains(equalizer));
    }

    private boolean playing(String url) {
        // the helper names only songs of a list it was given; the player names the single song
        SongInfomation song = DeviceMusicPlayer.getInstance().getPlaySong();
        // Needs the helper's playing state and the named song's URL, so a song that is loaded but
        // not playing does not count.
        return helper.getPlayState() == 4 && song != null && url.equals(song.getUrl());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
