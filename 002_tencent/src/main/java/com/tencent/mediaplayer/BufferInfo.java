/*
 * Reusable PCM buffers: the capacity setters grow an array only when it is too small, so the valid
 * length lives in bufferSize rather than the array length; copy and fillShort fill a buffer and
 * set that count.
 */
package com.tencent.mediaplayer;

/**
 * A PCM buffer: bufferSize valid shorts in shortBuffer, plus a byte scratch buffer.
 */
public class BufferInfo {

    public short[] shortBuffer;
    public int bufferSize;
    public byte[] tempByteBuffer;

    public void setShortBufferCapacity(int capacity) {
        if (shortBuffer == null || shortBuffer.length < capacity) {
            shortBuffer = new short[capacity];
        }
    }

    public void setTempByteBufferCapacity(int capacity) {
        if (tempByteBuffer == null || tempByteBuffer.length < capacity) {
            tempByteBuffer = new byte[capacity];
        }
    }

    public void copy(BufferInfo dest) {
        dest.setShortBufferCapacity(bufferSize);
        System.arraycopy(shortBuffer, 0, dest.shortBuffer, 0, bufferSize);
        dest.bufferSize = bufferSize;
    }

    /**
     * Fills shortBuffer from little-endian byte pairs.
     */
    public void fillShort(byte[] src, int byteLen) {
        int len = byteLen / 2;
        setShortBufferCapacity(len);
        for (int i = 0; i < len; i++) {
            // Little-endian: the low byte is masked to 0..255 and the high byte keeps its sign, so
            // bytes 0x34, 0x12 give 0x1234; an odd byteLen drops its last byte.
            shortBuffer[i] = (short) ((src[2 * i] & 0xff) | (src[2 * i + 1] << 8));
        }
        bufferSize = len;
    }
}
