/*
 * Sets up each music test by binding MusicPlayerHelper to a real QQMusicService through
 * Robolectric's bind shadow, recording every event the helper reports and waiting until the SDK
 * reports its init as complete. After each test it stops playback, waits for the player to settle
 * and destroys the helper. It builds test songs as files: a generated WAV tone, an MP3 encoded
 * from it with LAME and a FLAC encoded from it. waitFor advances the main looper in step with the
 * wall clock so that work on the main looper and on background threads both move forward.
 */
package com.tencent.qqconnect.tv.qqmusicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.tencent.qqmusicsdk.protocol.SongInfomation;
import com.tencent.qqmusicsdk.service.QQMusicService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Binds MusicPlayerHelper to QQMusicService the way the app does, and makes songs for the run.
 */
public abstract class MusicServiceTestBase {

    /** The service refuses a list operation within 500 ms of the previous one. */
    protected static final long ANCHOR = 600;

    /**
     * The app, helper and service are reset by bindService before each test.
     */
    protected Application app;
    protected MusicPlayerHelper helper;
    protected QQMusicService service;
    /**
     * A copy-on-write list, so the test thread can call contains() while events are still being
     * appended.
     */
    protected final List<Integer> events = new java.util.concurrent.CopyOnWriteArrayList<Integer>();

    @Before
    public void bindService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ServiceController<QQMusicService> controller = Robolectric.buildService(QQMusicService.class);
        service = controller.get();
        // The binding is set up before the helper is fetched, so any bind the helper makes to
        // QQMusicService gets this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, QQMusicService.class),
                service.onBind(new Intent(app, QQMusicService.class)));
        helper = MusicPlayerHelper.getInstance();
        // The listener goes on before the service is created, so the init-complete event that
        // bindService waits for cannot be missed.
        helper.registerInterface(new MusicEventHandleInterface() {
            @Override
            public void updateMusicPlayEvent(int event) {
                events.add(event);
            }
        });
        // The system creates the service the helper binds to.
        controller.create();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(MusicPlayerHelper.EVENT_SDK_INIT_COMPLETE);
            }
        });
    }

    @After
    public void unbind() throws Exception {
        // Waiting ANCHOR first keeps stop from falling inside the refusal window after the test's
        // last call.
        Thread.sleep(ANCHOR);
        helper.stop();
        // the player threads end before the next test's service starts its own
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The helper has settled once its state is 0 or 6.
                return helper.getPlayState() == 0 || helper.getPlayState() == 6;
            }
        });
        // This gives the player threads a little more time after the state change before destroy.
        Thread.sleep(100);
        helper.destroy();
    }

    protected static SongInfomation song(long id, File file) {
        // The song's name is its file name, which is what the tests compare
        // getPlaySong().getName() against.
        SongInfomation song = new SongInfomation(id);
        song.setName(file.getName());
        song.setFilePath(file.getAbsolutePath());
        return song;
    }

    /**
     * The songs are copied into an ArrayList in argument order, so position 0 is the first
     * argument.
     */
    protected static ArrayList<SongInfomation> list(SongInfomation... songs) {
        ArrayList<SongInfomation> list = new ArrayList<SongInfomation>();
        for (SongInfomation song : songs) {
            list.add(song);
        }
        return list;
    }

    protected File file(String name, byte[] data) throws IOException {
        // The file goes into the app's files directory and replaces any earlier file of the same
        // name.
        File file = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** A 16-bit stereo 44.1 kHz WAV of the given seconds of a 440 Hz tone. */
    protected static byte[] wav(int seconds) throws IOException {
        int rate = 44100;
        // Each frame is 2 channels × 2 bytes, so for example 2 seconds gives 352,800 data bytes
        // and a RIFF size of 352,836.
        int dataLen = seconds * rate * 4;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        // DataOutputStream writes big-endian, and WAV fields are little-endian, hence every
        // reverseBytes.
        out.writeInt(Integer.reverseBytes(36 + dataLen));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeInt(Integer.reverseBytes(rate));
        // The fields written here are PCM format 1, 2 channels, a byte rate of 44100 × 4 = 176,400
        // and a block align of 4 bytes.
        out.writeInt(Integer.reverseBytes(rate * 4));
        out.writeShort(Short.reverseBytes((short) 4));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(dataLen));
        for (int i = 0; i < seconds * rate; i++) {
            // An amplitude of 8000 stays well inside the 16-bit range. The same sample goes to
            // both channels.
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
            out.writeShort(Short.reverseBytes(s));
            out.writeShort(Short.reverseBytes(s));
        }
        out.close();
        return bytes.toByteArray();
    }

    /** A 128 kbit/s stereo MP3 of the same tone, encoded with LAME (its Java port). */
    protected static byte[] mp3(int seconds) throws IOException {
        byte[] wav = wav(seconds);
        de.sciss.jump3r.lowlevel.LameEncoder encoder = new de.sciss.jump3r.lowlevel.LameEncoder(
                new javax.sound.sampled.AudioFormat(44100, 16, 2, true, false), 128,
                de.sciss.jump3r.lowlevel.LameEncoder.CHANNEL_MODE_STEREO,
                de.sciss.jump3r.lowlevel.LameEncoder.QUALITY_LOWEST, false);
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        byte[] out = new byte[encoder.getMP3BufferSize()];
        int chunk = encoder.getPCMBufferSize();
        // The loop starts at byte 44, so only the PCM data after the WAV header is encoded, in
        // slices of the encoder's PCM buffer size.
        for (int pos = 44; pos < wav.length; pos += chunk) {
            int len = encoder.encodeBuffer(wav, pos, Math.min(chunk, wav.length - pos), out);
            mp3.write(out, 0, len);
        }
        // encodeFinish flushes the frames still held by the encoder. Without it the end of the
        // tone would be missing.
        mp3.write(out, 0, encoder.encodeFinish(out));
        encoder.close();
        return mp3.toByteArray();
    }

    /** A FLAC file of the same tone, encoded with a Java FLAC encoder. */
    protected File flac(String name, int seconds) throws IOException {
        // The source WAV is written as name plus ".source.wav", for example "a.flac.source.wav",
        // and it is deleted once the FLAC exists.
        File wav = file(name + ".source.wav", wav(seconds));
        File flac = new File(app.getFilesDir(), name);
        new net.sourceforge.javaflacencoder.FLAC_FileEncoder().encode(wav, flac);
        wav.delete();
        return flac;
    }

    /** Android's media player (Robolectric's) takes any source as a song of this length. */
    protected static void androidPlayerKnowsSongsOf(final int durationMs) {
        // The provider is static on the shadow, so it answers every later MediaPlayer source in
        // the run with the same duration, whatever the source is.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(durationMs, 0);
            }
        });
    }

    /** Runs the main looper (its clock going with the wall clock) until condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The wait gives up after 20 seconds of wall time with an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round moves the looper clock 20 ms and then sleeps 20 ms. This keeps the posted
            // delays and the real threads advancing together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
