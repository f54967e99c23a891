/*
 * Wraps one AudioTrack and, on start and on stop, logs its state, play state and audio session id.
 */
package com.tencent.mediaplayer;

import android.media.AudioTrack;

import com.tencent.qqmusicsdk.sdklog.SDKLog;

/**
 * Logs the state of a player's AudioTrack when playback starts and stops.
 */
public class AudioTrackMonitor {

    private static final String TAG = "AudioTrackMonitor";
    private final AudioTrack mAudioTrack;

    public AudioTrackMonitor(AudioTrack audioTrack) {
        mAudioTrack = audioTrack;
    }

    public void start() {
        log("start");
    }

    public void stop() {
        log("stop");
    }

    /**
     * Errors from reading the track are logged and swallowed, so monitoring cannot end the
     * caller's start or stop.
     */
    private void log(String event) {
        try {
            SDKLog.i(TAG, event + ": state = " + mAudioTrack.getState() + ", playState = "
                    + mAudioTrack.getPlayState() + ", session = " + mAudioTrack.getAudioSessionId());
        } catch (Throwable t) {
            SDKLog.e(TAG, t);
        }
    }
}
