package com.tencent.mediaplayer;

/**
 * Ring buffer of PCM shorts between the decode thread (putFrame) and the play thread (getFrame).
 * Both block while the buffer is full or empty; an interrupt ends the wait.
 */
public class CircleBuffer {

    private final short[] mBuffer;
    private int mReadPos = 0;
    private int mSize = 0;

    public CircleBuffer(int capacity) {
        mBuffer = new short[capacity];
    }

    public synchronized void clear() {
        mReadPos = 0;
        mSize = 0;
        notifyAll();
    }

    public synchronized void putFrame(short[] data, int offset, int len) {
        int written = 0;
        try {
            while (written < len) {
                while (mSize == mBuffer.length) {
                    wait();
                }
                int writePos = (mReadPos + mSize) % mBuffer.length;
                int count = Math.min(len - written, Math.min(mBuffer.length - mSize, mBuffer.length - writePos));
                System.arraycopy(data, offset + written, mBuffer, writePos, count);
                mSize += count;
                written += count;
                notifyAll();
            }
        } catch (InterruptedException e) {
            // the player is stopping
        }
    }

    /**
     * Reads up to out.length shorts; returns how many were read, 0 if woken with nothing to read.
     */
    public synchronized int getFrame(short[] out) {
        try {
            if (mSize == 0) {
                wait();
            }
        } catch (InterruptedException e) {
            return 0;
        }
        int read = 0;
        while (read < out.length && mSize > 0) {
            int count = Math.min(out.length - read, Math.min(mSize, mBuffer.length - mReadPos));
            System.arraycopy(mBuffer, mReadPos, out, read, count);
            mReadPos = (mReadPos + count) % mBuffer.length;
            mSize -= count;
            read += count;
        }
        notifyAll();
        return read;
    }

    public synchronized boolean canRead() {
        return mSize > 0;
    }

    /**
     * Drops the buffered data except the last keepFrames shorts.
     */
    public synchronized void seekClearAndSaveFewFrame(int keepFrames) {
        int keep = Math.max(0, Math.min(keepFrames, mSize));
        mReadPos = (mReadPos + mSize - keep) % mBuffer.length;
        mSize = keep;
        notifyAll();
    }
}
