/*
 * Checks which decoder path the music service takes for a song. A FLAC file plays on the soft
 * decoder, while an Ogg file and a bare URL end up on Android's player, which
 * androidPlayerKnowsSongsOf primes with a duration. An encrypted .efe song without its key must
 * end in an error. Each test queues one song, waits on play state or time through waitFor, then
 * reads the duration and the current song from helper.
 */
package com.tencent.qqconnect.tv.qqmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.qqconnect.tv.host.ShadowRealTimeAudioTrack;
import com.tencent.qqconnect.tv.host.SongServer;
import com.tencent.qqmusicsdk.protocol.MusicPlayer;
import com.tencent.qqmusicsdk.protocol.SongInfomation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealTimeAudioTrack.class)
public class PlayerChoiceTest extends MusicServiceTestBase {

    /**
     * SongServer is static, so it is stopped after every test, including tests that put nothing on
     * it.
     */
    @After
    public void stopServer() {
        SongServer.stop();
    }

    @Test
    public void aFlacSongPlaysOnTheSoftDecoder() throws Exception {
        helper.playSongs(list(song(2, flac("song.flac", 3))), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getPlayState() == 4 && helper.getCurrTime() > 0;
            }
        });
        // The 3000 ms duration must match the length flac was asked to build, and getCurrTime
        // above 0 shows the decoded audio actually advanced.
        assertEquals(3000, helper.getDuration());
    }

    @Test
    public void aSongTheSoftDecoderCannotDecodeReplaysOnAndroidsPlayer() throws Exception {
        // an Ogg Vorbis file: its decoder is a native library that is not there
        byte[] ogg = new byte[4096];
        // The 4096-byte file holds the OggS signature in its first four bytes, followed only by
        // zeros.
        System.arraycopy("OggS".getBytes("US-ASCII"), 0, ogg, 0, 4);
        // The 6000 ms duration is set before playing, so reading 6000 back shows the song ended up
        // on Android's player and not on the soft decoder.
        androidPlayerKnowsSongsOf(6000);
        helper.playSongs(list(song(3, file("song.ogg", ogg))), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getPlayState() == 4;
            }
        });
        assertEquals(6000, helper.getDuration());
        // The name check shows the fallback kept the same song rather than moving on in the list.
        assertEquals("song.ogg", helper.getPlaySong().getName());
    }

    @Test
    public void aUrlWithoutASoftDecodedFormatStreamsOnAndroidsPlayer() throws Exception {
        SongInfomation song = new SongInfomation(4);
        song.setName("stream");
        // The URL serves an empty body from SongServer; as above, a duration of 5000 marks
        // Android's player.
        song.setUrl(SongServer.put("/radio/stream", new byte[0]));
        androidPlayerKnowsSongsOf(5000);
        helper.playSongs(list(song), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getPlayState() == 4;
            }
        });
        assertEquals(5000, helper.getDuration());
        // A streamed song has no local file path, which may read as null or as empty.
        assertTrue(helper.getPlaySong().getFilePath() == null || helper.getPlaySong().getFilePath().isEmpty());
    }

    @Test
    public void anEncryptedSongWithoutItsKeyEndsWithAnError() throws Exception {
        // A CopyOnWriteArrayList, because onError may be called on a player thread while waitFor
        // reads the list.
        final List<Integer> errors = new CopyOnWriteArrayList<Integer>();
        MusicPlayer.ErrorListener listener = new MusicPlayer.ErrorListener() {
            @Override
            public void onError(int what, int extra, String msg) {
                errors.add(what);
            }
        };
        DeviceMusicPlayer.getInstance().registerErrorListener(listener);
        helper.playSongs(list(song(9, file("song.efe", wav(1)))), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions must hold at once: error code 2 reached the listener, and the
                // play state is 6.
                return errors.contains(2) && helper.getPlayState() == 6;
            }
        });
        // The listener is removed from the DeviceMusicPlayer instance after the song has ended in
        // error.
        DeviceMusicPlayer.getInstance().unregisterErrorListener(listener);
    }
}
