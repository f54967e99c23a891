package com.tencent.qqconnect.tv.host;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stands in for the audio output under Robolectric: a track plays the 16-bit samples written to
 * it in real time, so a blocking write takes as long as its samples play, and the play head
 * counts the frames played. (Robolectric's own track swallows them at once.)
 */
@Implements(AudioTrack.class)
public class ShadowRealTimeAudioTrack extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;
    private long framesPlayed = 0;

    @Implementation
    protected int native_write_short(short[] data, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        long frames = sizeInShorts / Math.max(1, track.getChannelCount());
        try {
            Thread.sleep(frames * 1000L / Math.max(1, track.getSampleRate()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        framesPlayed += frames;
        return sizeInShorts;
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        return (int) framesPlayed;
    }
}
