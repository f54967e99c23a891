package com.tencent.qqconnect.tv.qqmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.tencent.qqconnect.tv.host.ShadowRealTimeAudioTrack;
import com.tencent.qqmusicsdk.protocol.SongInfomation;
import com.tencent.qqmusicsdk.service.QQMusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
// The manifest's CommonApplication is not in the build yet; the plain one hosts the service.
@Config(application = android.app.Application.class, shadows = ShadowRealTimeAudioTrack.class)
public class MusicPlayerHelperTest {

    /** The service refuses a list operation within 500 ms of the previous one. */
    private static final long ANCHOR = 600;

    private Application app;
    private final ArrayList<Integer> events = new ArrayList<Integer>();

    private MusicPlayerHelper helper;

    @Before
    public void bindService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ServiceController<QQMusicService> service = Robolectric.buildService(QQMusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, QQMusicService.class),
                service.get().onBind(new Intent(app, QQMusicService.class)));
        // What the app's start does (its application class is not in the build yet).
        MusicPlayerHelper.programStart(app);
        helper = MusicPlayerHelper.getInstance();
        helper.registerInterface(new MusicEventHandleInterface() {
            @Override
            public void updateMusicPlayEvent(int event) {
                events.add(event);
            }
        });
        // The system creates the service the helper binds to.
        service.create();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(MusicPlayerHelper.EVENT_SDK_INIT_COMPLETE);
            }
        });
    }

    @After
    public void unbind() {
        helper.stop();
        helper.destroy();
    }

    @Test
    public void playsAListThroughTheService() throws Exception {
        File first = wav("first.wav", 8);
        File second = wav("second.wav", 8);
        ArrayList<SongInfomation> list = new ArrayList<SongInfomation>();
        list.add(song(1, first));
        list.add(song(2, second));
        helper.playSongs(list, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getPlayState() == 4 && events.contains(MusicPlayerHelper.EVENT_SONG_START_PLAY);
            }
        });
        assertEquals("first.wav", helper.getPlaySong().getName());
        assertEquals(8000, helper.getDuration());
        assertTrue(events.contains(200));

        helper.pause();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getPlayState() == 5;
            }
        });
        final long pausedAt = helper.getCurrTime();
        Thread.sleep(300);
        assertEquals(pausedAt, helper.getCurrTime());
        helper.resume();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getPlayState() == 4 && helper.getCurrTime() > pausedAt;
            }
        });

        helper.seek(2000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getCurrTime() >= 2000 && events.contains(205);
            }
        });

        Thread.sleep(ANCHOR);
        helper.playNext();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "second.wav".equals(helper.getPlaySong().getName()) && helper.getPlayState() == 4;
            }
        });
        Thread.sleep(ANCHOR);
        helper.playPrev();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "first.wav".equals(helper.getPlaySong().getName()) && helper.getPlayState() == 4;
            }
        });
        // played to its end, the song moves on to the next one
        events.clear();
        Thread.sleep(ANCHOR);
        helper.seek(7800);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(MusicPlayerHelper.EVENT_SONG_PLAY_COMPLETE)
                        && "second.wav".equals(helper.getPlaySong().getName());
            }
        });
    }

    private static SongInfomation song(long id, File file) {
        SongInfomation song = new SongInfomation(id);
        song.setName(file.getName());
        song.setFilePath(file.getAbsolutePath());
        return song;
    }

    /** A 16-bit stereo 44.1 kHz WAV file of the given seconds of a 440 Hz tone. */
    private File wav(String name, int seconds) throws IOException {
        File file = new File(app.getFilesDir(), name);
        int rate = 44100;
        int dataLen = seconds * rate * 4;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + dataLen));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeInt(Integer.reverseBytes(rate));
        out.writeInt(Integer.reverseBytes(rate * 4));
        out.writeShort(Short.reverseBytes((short) 4));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(dataLen));
        for (int i = 0; i < seconds * rate; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
            out.writeShort(Short.reverseBytes(s));
            out.writeShort(Short.reverseBytes(s));
        }
        out.close();
        return file;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
