package com.tencent.qqconnect.tv.qqmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.mediaplayer.AudioInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioInformationTest extends MusicServiceTestBase {

    @Test
    public void theServiceReadsWavAndMp3AndKnowsNoOtherFormat() throws Exception {
        DeviceMusicPlayer player = DeviceMusicPlayer.getInstance();

        AudioInformation wav = player.getAudioInformation(file("a.wav", wav(2)).getAbsolutePath());
        assertEquals("wav", wav.getFormat());
        assertEquals(2, wav.getChannels());
        assertEquals(44100, wav.getSampleRate());
        assertEquals(2, wav.getBitDept());
        assertEquals(2000, wav.getDuration());

        AudioInformation mp3 = player.getAudioInformation(file("a.mp3", mp3(2)).getAbsolutePath());
        assertEquals("mp3", mp3.getFormat());
        assertEquals(2, mp3.getChannels());
        assertEquals(44100, mp3.getSampleRate());
        assertEquals(2, mp3.getBitDept());
        assertEquals(2000, mp3.getDuration(), 100);

        byte[] flac = new byte[1024];
        System.arraycopy("fLaC".getBytes("US-ASCII"), 0, flac, 0, 4);
        assertNull(player.getAudioInformation(file("a.flac", flac).getAbsolutePath()));
        // a WAV file cut off inside its header
        byte[] cut = new byte[30];
        System.arraycopy(wav(1), 0, cut, 0, cut.length);
        assertNull(player.getAudioInformation(file("cut.wav", cut).getAbsolutePath()));
    }
}
