package com.tencent.device.av;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;

/**
 * Stands in for the audio converter library (libAudio) behind AudioPlayer's natives, for the AAC
 * (ADTS) audio that LAN cameras send. analyzeTRAEHeader reads the ADTS header (sample rate,
 * channels) and remembers it for getSampleRate; convertTRAE2PCM gives, per ADTS frame, 16-bit
 * PCM of the frame's length (1024 samples a block per channel). There is no AAC decoder on the
 * host, so the PCM is silence.
 */
@Implements(AudioPlayer.class)
public class ShadowAudioPlayer {

    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000,
            12000, 11025, 8000, 7350};
    private static final int SAMPLES_PER_BLOCK = 1024;
    private static final int ADTS_HEADER_LENGTH = 7;

    private static int sSampleRate;
    private static int sChannels;

    @Resetter
    public static void reset() {
        sSampleRate = 0;
        sChannels = 0;
    }

    /** [0] sample rate (0 when the data is not ADTS), [1] channels. */
    @Implementation
    protected static int[] analyzeTRAEHeader(byte[] data) {
        if (!isAdts(data, 0)) {
            return new int[] {0, 0};
        }
        int index = (data[2] >> 2) & 0x0F;
        sSampleRate = index < SAMPLE_RATES.length ? SAMPLE_RATES[index] : 0;
        sChannels = ((data[2] & 0x01) << 2) | ((data[3] >> 6) & 0x03);
        return new int[] {sSampleRate, sChannels};
    }

    @Implementation
    protected static byte[] convertTRAE2PCM(byte[] data) {
        if (!isAdts(data, 0)) {
            return null;
        }
        if (sSampleRate == 0) {
            analyzeTRAEHeader(data);
        }
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        int offset = 0;
        while (isAdts(data, offset)) {
            int frameLength = ((data[offset + 3] & 0x03) << 11) | ((data[offset + 4] & 0xFF) << 3)
                    | ((data[offset + 5] >> 5) & 0x07);
            if (frameLength < ADTS_HEADER_LENGTH) {
                break;
            }
            int blocks = (data[offset + 6] & 0x03) + 1;
            int channels = ((data[offset + 2] & 0x01) << 2) | ((data[offset + 3] >> 6) & 0x03);
            byte[] silence = new byte[blocks * SAMPLES_PER_BLOCK * Math.max(channels, 1) * 2];
            pcm.write(silence, 0, silence.length);
            offset += frameLength;
        }
        return pcm.toByteArray();
    }

    @Implementation
    protected static int getSampleRate() {
        return sSampleRate;
    }

    private static boolean isAdts(byte[] data, int offset) {
        return data != null && data.length >= offset + ADTS_HEADER_LENGTH && (data[offset] & 0xFF) == 0xFF
                && (data[offset + 1] & 0xF0) == 0xF0;
    }
}
