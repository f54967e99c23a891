/*
 * Fills dst from src at a new rate, frame by frame, copying both channels of the chosen source
 * frame.
 */
package com.tencent.mediaplayer;

/**
 * Changes the sample rate of interleaved stereo PCM by picking the nearest source frame.
 */
public class ReSample {

    private static final int CHANNELS = 2;

    public static void reSample(BufferInfo src, BufferInfo dst, long srcRate, long dstRate) {
        int srcFrames = src.bufferSize / CHANNELS;
        // Frame counts round down: 441 stereo frames (882 shorts) from 44100 Hz to 48000 Hz give
        // 441×48000/44100 = 480 frames, and frame i reads source frame i×44100/48000, so frame 479
        // reads frame 440.
        int dstFrames = (int) (srcFrames * dstRate / srcRate);
        dst.setShortBufferCapacity(dstFrames * CHANNELS);
        for (int i = 0; i < dstFrames; i++) {
            int from = (int) (i * srcRate / dstRate);
            for (int c = 0; c < CHANNELS; c++) {
                dst.shortBuffer[i * CHANNELS + c] = src.shortBuffer[from * CHANNELS + c];
            }
        }
        dst.bufferSize = dstFrames * CHANNELS;
    }
}
