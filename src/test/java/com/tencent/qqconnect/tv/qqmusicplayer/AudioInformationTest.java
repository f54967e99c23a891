/*
 * Writes generated audio files of known shape into the app's files directory and reads each back
 * through DeviceMusicPlayer.getAudioInformation. WAV, MP3 and FLAC of a two-second stereo 44.1 kHz
 * 16-bit tone must report their format, 2 channels, 44100 Hz, bit depth 2 and 2000 ms. The MP3
 * duration is allowed 100 ms of slack, because its encoded frames need not end exactly at two
 * seconds. An M4A header and a truncated WAV both yield null.
 */
package com.tencent.qqconnect.tv.qqmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.mediaplayer.AudioInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioInformationTest extends MusicServiceTestBase {

    @Test
    public void theServiceReadsWavMp3AndFlacAndKnowsNoOtherFormat() throws Exception {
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

        AudioInformation flac = player.getAudioInformation(flac("a.flac", 2).getAbsolutePath());
        assertEquals("flac", flac.getFormat());
        assertEquals(2, flac.getChannels());
        assertEquals(44100, flac.getSampleRate());
        assertEquals(2, flac.getBitDept());
        assertEquals(2000, flac.getDuration());

        // M4A: its decoder is a native library that is not there
        byte[] m4a = new byte[1024];
        // Only the first 12 bytes are set; the remaining 1012 bytes of the buffer stay zero.
        System.arraycopy("\0\0\0\u0020ftypM4A ".getBytes("US-ASCII"), 0, m4a, 0, 12);
        assertNull(player.getAudioInformation(file("a.m4a", m4a).getAbsolutePath()));
        // a WAV file cut off inside its header
        byte[] cut = new byte[30];
        // A WAV header is 44 bytes. Keeping 30 ends the file inside the 16 bytes of format fields
        // (bytes 20 to 35), before the data chunk is ever reached.
        System.arraycopy(wav(1), 0, cut, 0, cut.length);
        assertNull(player.getAudioInformation(file("cut.wav", cut).getAbsolutePath()));
    }
}
