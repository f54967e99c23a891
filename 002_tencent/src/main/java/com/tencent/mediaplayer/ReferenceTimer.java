package com.tencent.mediaplayer;

/**
 * Play clock: time since restart, re-based by refreshTimeInMs. It runs on the monotonic clock,
 * as the audio it times is played by the track in real time.
 */
public class ReferenceTimer {

    private static long now() {
        return System.nanoTime() / 1000000L;
    }

    private long mBaseTime = 0;
    private long mStartClock = now();

    public void restart() {
        refreshTimeInMs(0);
    }

    public void refreshTimeInMs(long timeInMs) {
        mBaseTime = timeInMs;
        mStartClock = now();
    }

    public long getTimeInMs() {
        return mBaseTime + (now() - mStartClock);
    }
}
