package com.tencent.mediaplayer;

/**
 * Lets a player thread wait until another thread wakes it (or interrupts it).
 */
public class WaitNotify {

    private final Object mLock = new Object();
    private int mWaiting = 0;
    private long mGeneration = 0;

    public void doWait() {
        synchronized (mLock) {
            long generation = mGeneration;
            mWaiting++;
            try {
                while (generation == mGeneration) {
                    mLock.wait();
                }
            } catch (InterruptedException e) {
                // woken by interrupt: the caller re-checks the player state
            } finally {
                mWaiting--;
            }
        }
    }

    public void doNotify() {
        synchronized (mLock) {
            mGeneration++;
            mLock.notifyAll();
        }
    }

    public boolean isWaiting() {
        synchronized (mLock) {
            return mWaiting > 0;
        }
    }
}
