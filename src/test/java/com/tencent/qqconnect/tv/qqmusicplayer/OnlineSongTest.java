package com.tencent.qqconnect.tv.qqmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.qqconnect.tv.host.ShadowRealTimeAudioTrack;
import com.tencent.qqconnect.tv.host.SongServer;
import com.tencent.qqmusicsdk.protocol.SongInfomation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowRealTimeAudioTrack.class)
public class OnlineSongTest extends MusicServiceTestBase {

    @After
    public void stopServer() {
        SongServer.stop();
    }

    @Test
    public void downloadsAnOnlineSongPlaysItAndKeepsItInTheCache() throws Exception {
        SongInfomation song = new SongInfomation(7);
        song.setName("online");
        song.setUrl(SongServer.put("/music/online.mp3", mp3(4)));
        helper.playSongs(list(song), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getPlayState() == 4 && helper.getCurrTime() > 0;
            }
        });
        assertEquals(4075, helper.getDuration());
        assertEquals(Arrays.asList("/music/online.mp3 bytes=0-"), SongServer.requests());

        // stopped, the downloaded song goes to the cache and plays from there, server or not
        Thread.sleep(ANCHOR);
        helper.stop();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getPlayState() == 6;
            }
        });
        SongServer.stop();
        // the cache file has no soft-decoded extension, so Android's player plays it
        androidPlayerKnowsSongsOf(4075);
        Thread.sleep(ANCHOR);
        SongInfomation again = new SongInfomation(7);
        again.setName("online");
        again.setUrl(song.getUrl());
        helper.playSongs(list(again), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getPlayState() == 4 && helper.getCurrTime() > 0;
            }
        });
        assertTrue(helper.getPlaySong().getFilePath().endsWith(".mqcc"));
        assertEquals(4075, helper.getDuration());
    }
}
