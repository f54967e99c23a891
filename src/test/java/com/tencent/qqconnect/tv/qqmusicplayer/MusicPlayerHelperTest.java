/*
 * Drives MusicPlayerHelper against the QQMusicService that the base class binds, with audio output
 * going through the real-time audio track shadow. The first test plays two 8-second WAVs through
 * pause, resume, seek, next, previous and a natural end. The second shows that two skips in a row
 * move only once. The third loads lists in chunks and checks that a later load holds only its own
 * songs. Each control call is preceded by a sleep of ANCHOR, so it falls outside the service's
 * refusal window, and each wait uses waitFor.
 */
package com.tencent.qqconnect.tv.qqmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.qqconnect.tv.host.ShadowRealTimeAudioTrack;
import com.tencent.qqmusicsdk.player.playlist.PlayListInfo;
import com.tencent.qqmusicsdk.service.QQMusicServiceBindHelper;
import com.tencent.qqmusicsdk.soundeffect.supersound.SuperSoundType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
// The manifest's CommonApplication is not in the build yet; the plain one hosts the service.
@Config(shadows = ShadowRealTimeAudioTrack.class)
public class MusicPlayerHelperTest extends MusicServiceTestBase {

    @Test
    public void playsAListThroughTheService() throws Exception {
        // wav(8) holds 8 × 44100 × 4 = 1,411,200 data bytes, which is why the duration read below
        // is 8000 ms. Play starts at index 0, first.wav.
        helper.playSongs(list(song(1, file("first.wav", wav(8))), song(2, file("second.wav", wav(8)))), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // State 4 is the state the helper reaches once playSongs has started; the start
                // event has to be seen as well.
                return helper.getPlayState() == 4 && events.contains(MusicPlayerHelper.EVENT_SONG_START_PLAY);
            }
        });
        assertEquals("first.wav", helper.getPlaySong().getName());
        assertEquals(8000, helper.getDuration());
        assertTrue(events.contains(200));
        // the sound effects are ready (their data files unpacked from the assets)
        assertEquals(0, QQMusicServiceBindHelper.sService.setSoundEffect(SuperSoundType.SuperSoundEffectType.SUPERSOUND_BASS_TYPE));

        helper.pause();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getPlayState() == 5;
            }
        });
        // Reading the position once and again after 300 ms shows that time stops while the helper
        // is in state 5.
        final long pausedAt = helper.getCurrTime();
        Thread.sleep(300);
        assertEquals(pausedAt, helper.getCurrTime());
        // The events are cleared so that the progress event checked next must come from after the
        // resume.
        events.clear();
        helper.resume();
        // while it plays, the progress ticks reach the app
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getPlayState() == 4 && helper.getCurrTime() > pausedAt
                        && events.contains(MusicPlayerHelper.EVENT_PROGRESS_UPDATE);
            }
        });

        Thread.sleep(ANCHOR);
        helper.seek(2000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // After seeking to 2000 ms, the position has to be at least there and event 205
                // has to have arrived.
                return helper.getCurrTime() >= 2000 && events.contains(205);
            }
        });

        Thread.sleep(ANCHOR);
        helper.playNext();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The check that the position is above 0 makes sure the second song is actually
                // playing, not just selected.
                return "second.wav".equals(helper.getPlaySong().getName()) && helper.getPlayState() == 4
                        && helper.getCurrTime() > 0;
            }
        });
        Thread.sleep(ANCHOR);
        helper.playPrev();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "first.wav".equals(helper.getPlaySong().getName()) && helper.getPlayState() == 4
                        && helper.getCurrTime() > 0;
            }
        });

        // paused and resumed near its end (all of it decoded), its position goes on
        Thread.sleep(ANCHOR);
        // The seek lands 1500 ms before the end of the 8000 ms song.
        helper.seek(6500);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getPlayState() == 4 && helper.getCurrTime() > 6500;
            }
        });
        helper.pause();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getPlayState() == 5;
            }
        });
        final long nearEnd = helper.getCurrTime();
        events.clear();
        helper.resume();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // This assertion throws out of waitFor if the song changes while the position is
                // still catching up, so moving on early fails the test.
                assertEquals("first.wav", helper.getPlaySong().getName());
                // The position must pass the pause point by 300 ms.
                return helper.getCurrTime() > nearEnd + 300;
            }
        });

        // played to its end, the song moves on to the next one
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(MusicPlayerHelper.EVENT_SONG_PLAY_COMPLETE)
                        && "second.wav".equals(helper.getPlaySong().getName());
            }
        });
    }

    @Test
    public void aSecondSkipWithinHalfASecondIsRefused() throws Exception {
        // Three 4-second songs, so that a skip that went through twice would land on three.wav.
        helper.playSongs(list(song(1, file("one.wav", wav(4))), song(2, file("two.wav", wav(4))),
                song(3, file("three.wav", wav(4)))), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getPlayState() == 4 && helper.getCurrTime() > 0;
            }
        });
        Thread.sleep(ANCHOR);
        helper.playNext();
        // This second skip comes right after the first, inside the 500 ms window, so it is
        // refused.
        helper.playNext();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting past 300 ms of play on a new song gives a late second skip time to show
                // before the name is checked.
                return !"one.wav".equals(helper.getPlaySong().getName()) && helper.getPlayState() == 4
                        && helper.getCurrTime() > 300;
            }
        });
        assertEquals("two.wav", helper.getPlaySong().getName());
    }

    /** A list too long for one call goes in chunks that the next load takes; a later list sent the
     *  same way holds only its own songs. */
    @Test
    public void aListSentInChunksHoldsNoChunkOfTheListBefore() throws Exception {
        PlayListInfo first = new PlayListInfo();
        first.setPlayList(list(song(1, file("one.wav", wav(1))), song(2, file("two.wav", wav(1)))));
        // The chunk is only stored here; initPlayList with null arguments is what takes the stored
        // chunks in as the list, returning 0.
        QQMusicServiceBindHelper.sService.setPlayListPartially(first);
        assertEquals(0, QQMusicServiceBindHelper.sService.initPlayList(null, null));
        // The pause keeps the second load out of the service's refusal window.
        Thread.sleep(ANCHOR);
        PlayListInfo second = new PlayListInfo();
        second.setPlayList(list(song(3, file("three.wav", wav(1)))));
        QQMusicServiceBindHelper.sService.setPlayListPartially(second);
        assertEquals(0, QQMusicServiceBindHelper.sService.initPlayList(null, null));
        // A size of 1 shows that the first list's two songs were not carried into the second load.
        assertEquals(1, QQMusicServiceBindHelper.sService.getPlayListSize());
        assertEquals("three.wav", QQMusicServiceBindHelper.sService.getSongByPos(0).getName());
    }
}
