/*
 * Plays songs served over HTTP by SongServer, which holds bytes at a path and hands back their
 * URL. The first test downloads and plays a 4-second MP3, then stops the server and plays the same
 * song again from its cache file through Android's media player. The second downloads a song
 * larger than the 30 MB cache and checks that the file announced for it still exists. The third
 * asks for a path the server has nothing at and expects error 2 and state 6 after a single
 * request. The server is stopped after each test.
 */
package com.tencent.qqconnect.tv.qqmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.qqconnect.tv.host.ShadowRealTimeAudioTrack;
import com.tencent.qqconnect.tv.host.SongServer;
import com.tencent.qqmusicsdk.player.playermanager.CacheSongManager;
import com.tencent.qqmusicsdk.protocol.MusicPlayer;
import com.tencent.qqmusicsdk.protocol.SongInfomation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealTimeAudioTrack.class)
public class OnlineSongTest extends MusicServiceTestBase {

    @After
    public void stopServer() {
        SongServer.stop();
    }

    @Test
    public void downloadsAnOnlineSongPlaysItAndKeepsItInTheCache() throws Exception {
        SongInfomation song = new SongInfomation(7);
        song.setName("online");
        // put stores the bytes under that path and returns the URL, which becomes the song's URL.
        song.setUrl(SongServer.put("/music/online.mp3", mp3(4)));
        helper.playSongs(list(song), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getPlayState() == 4 && helper.getCurrTime() > 0;
            }
        });
        // 4075 ms is the length reported for this 4-second MP3, and the cached replay must report
        // the same length.
        assertEquals(4075, helper.getDuration());
        // A single ranged request from byte 0 means the whole song came from one download.
        assertEquals(Arrays.asList("/music/online.mp3 bytes=0-"), SongServer.requests());

        // stopped, the downloaded song goes to the cache and plays from there, server or not
        Thread.sleep(ANCHOR);
        helper.stop();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getPlayState() == 6;
            }
        });
        // With the server down, the second play can only come from the cache.
        SongServer.stop();
        // the cache file has no soft-decoded extension, so Android's player plays it
        androidPlayerKnowsSongsOf(4075);
        Thread.sleep(ANCHOR);
        // The new song has the same id and URL as the downloaded one.
        SongInfomation again = new SongInfomation(7);
        again.setName("online");
        again.setUrl(song.getUrl());
        helper.playSongs(list(again), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getPlayState() == 4 && helper.getCurrTime() > 0;
            }
        });
        // The song's file path now points at the cache file, which ends in ".mqcc".
        assertTrue(helper.getPlaySong().getFilePath().endsWith(".mqcc"));
        assertEquals(4075, helper.getDuration());
    }

    @Test
    public void aDownloadedSongLargerThanTheCacheSpaceStaysInTheCache() throws Exception {
        // no free space is reported here, so the cache keeps 30 MB; this song, a 33-minute mix, is 31 MB
        ByteArrayOutputStream mix = new ByteArrayOutputStream();
        byte[] part = mp3(4);
        // The loop stops at the first size of at least 31 × 1024 × 1024 = 32,505,856 bytes. At 128
        // kbit/s each 4-second part is about 64,000 bytes, so that is roughly 508 parts.
        while (mix.size() < 31 * 1024 * 1024) {
            mix.write(part);
        }
        SongInfomation song = new SongInfomation(9);
        song.setName("mix");
        song.setUrl(SongServer.put("/music/mix.mp3", mix.toByteArray()));
        helper.playSongs(list(song), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting until the buffered length equals the total length means the whole file
                // was downloaded before stop.
                return helper.getPlayState() == 4 && helper.getTotalLength() > 0
                        && helper.getBufferLength() == helper.getTotalLength();
            }
        });
        Thread.sleep(ANCHOR);
        helper.stop();
        // stopped, the song goes to the cache, and the file it is announced with stays
        final Intent[] added = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                    if (CacheSongManager.ACTION_CACHE_ADD.equals(intent.getAction())) {
                        added[0] = intent;
                    }
                }
                return added[0] != null;
            }
        });
        SongInfomation cached = added[0].getParcelableExtra("SongInfomation");
        assertTrue(new File(cached.getFilePath()).exists());
    }

    @Test
    public void aSongTheServerDoesNotHaveStopsWithAnError() throws Exception {
        final List<Integer> errors = new CopyOnWriteArrayList<Integer>();
        MusicPlayer.ErrorListener listener = new MusicPlayer.ErrorListener() {
            @Override
            public void onError(int what, int extra, String msg) {
                errors.add(what);
            }
        };
        DeviceMusicPlayer.getInstance().registerErrorListener(listener);
        SongInfomation song = new SongInfomation(8);
        song.setName("missing");
        // The server's host serves other.mp3. Changing the path to missing.mp3 gives a URL on the
        // same server with no content behind it.
        song.setUrl(SongServer.put("/music/other.mp3", new byte[0]).replace("other", "missing"));
        helper.playSongs(list(song), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return errors.contains(2) && helper.getPlayState() == 6;
            }
        });
        // Exactly one request was made: the missing song is not retried.
        assertEquals(Arrays.asList("/music/missing.mp3 bytes=0-"), SongServer.requests());
        // DeviceMusicPlayer is a shared instance, so the listener is removed before the next test.
        DeviceMusicPlayer.getInstance().unregisterErrorListener(listener);
    }
}
