/*
 * Parses the RIFF header of a PCM WAV file in openWave, walking chunks until it finds "fmt " and
 * then "data", and leaves the file pointer at the first sample byte. read then streams samples
 * from that point as signed 16-bit values, and seek moves within the data region. Both count
 * progress in mDataRead, which getCurTime turns into milliseconds. openWave must succeed before
 * any other call, because the reading methods use mFile and divide by mByteRate, which openWave
 * checks is positive.
 */
package com.tencent.mediaplayer.wav;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a PCM WAV file (RIFF/WAVE, format 1): its header, then its sample data as little-endian
 * byte pairs packed into shorts.
 */
public class WaveReader {

    private final String mPath;
    /**
     * Open only between a successful openWave and closeWaveFile; null otherwise.
     */
    private RandomAccessFile mFile;
    private int mChannels;
    private int mSampleRate;
    private int mBitsPerSample;
    private int mByteRate;
    private int mBlockAlign;
    /**
     * File offset of the first sample byte; mDataSize is the sample byte count, clamped to what
     * the file holds.
     */
    private long mDataOffset;
    private long mDataSize;
    /**
     * Bytes of sample data read, or set by seek, from 0 up to mDataSize.
     */
    private long mDataRead;
    private byte[] mBytes = new byte[0];

    public WaveReader(String path) {
        mPath = path;
    }

    public void openWave() throws FileNotFoundException, InvalidWaveException, IOException {
        mFile = new RandomAccessFile(mPath, "r");
        try {
            // The RIFF size is read as signed, so a header claiming 2^31 bytes or more is rejected
            // here.
            if (!"RIFF".equals(readTag()) || (readIntLE() < 0) || !"WAVE".equals(readTag())) {
                throw new InvalidWaveException("not a RIFF/WAVE file: " + mPath);
            }
            boolean hasFormat = false;
            // The loop leaves only by returning at the data chunk or by an exception; running off
            // the end throws EOFException, which is reported below as a broken header.
            while (true) {
                String tag = readTag();
                // Chunk sizes are unsigned 32-bit: a stored 0xFFFFFFFF reads as -1 and becomes
                // 4294967295.
                long size = readIntLE() & 0xffffffffL;
                if ("fmt ".equals(tag)) {
                    int format = readShortLE();
                    mChannels = readShortLE();
                    mSampleRate = readIntLE();
                    mByteRate = readIntLE();
                    mBlockAlign = readShortLE();
                    mBitsPerSample = readShortLE();
                    if (format != 1 || mChannels <= 0 || mSampleRate <= 0 || mBlockAlign <= 0
                            || mByteRate <= 0) {
                        throw new InvalidWaveException("unsupported WAV format " + format);
                    }
                    // Skips whatever the fmt chunk holds beyond the 16 bytes just read, plus the
                    // pad byte that follows any odd-sized chunk: a size of 18 skips 2, and a size
                    // of 17 also skips 2.
                    mFile.seek(mFile.getFilePointer() + size - 16 + (size & 1));
                    hasFormat = true;
                } else if ("data".equals(tag)) {
                    if (!hasFormat) {
                        throw new InvalidWaveException("data chunk before fmt chunk");
                    }
                    mDataOffset = mFile.getFilePointer();
                    // Clamps a declared size larger than the rest of the file, so reads and seeks
                    // stay within it.
                    mDataSize = Math.min(size, mFile.length() - mDataOffset);
                    mDataRead = 0;
                    return;
                } else {
                    mFile.seek(mFile.getFilePointer() + size + (size & 1));
                }
            }
        } catch (InvalidWaveException e) {
            // Either failure closes the file, so a rejected reader holds no handle.
            closeWaveFile();
            throw e;
        } catch (IOException e) {
            closeWaveFile();
            throw new InvalidWaveException("broken WAV header: " + e);
        }
    }

    public void closeWaveFile() throws IOException {
        if (mFile != null) {
            mFile.close();
            mFile = null;
        }
    }

    public int getChannels() {
        return mChannels;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    /**
     * Bits per sample.
     */
    public int getPcmFormat() {
        return mBitsPerSample;
    }

    /**
     * Duration in ms.
     */
    public long getLength() {
        return mDataSize * 1000 / mByteRate;
    }

    /**
     * Reads up to shortCount shorts of sample data; returns the number of bytes read, 0 at the end.
     */
    public int read(short[] buffer, int shortCount) throws IOException {
        long left = mDataSize - mDataRead;
        // Asks for at most shortCount shorts, never more than buffer holds, rounded down to whole
        // shorts: with 5 bytes left and 10 shorts asked, 4 bytes are read.
        int byteCount = (int) Math.min(left, Math.min(shortCount, buffer.length) * 2L);
        byteCount -= byteCount % 2;
        if (byteCount <= 0) {
            return 0;
        }
        if (mBytes.length < byteCount) {
            mBytes = new byte[byteCount];
        }
        int read = mFile.read(mBytes, 0, byteCount);
        if (read <= 0) {
            return 0;
        }
        read -= read % 2;
        for (int i = 0; i < read / 2; i++) {
            // The low byte is masked and the high byte sign-extended, giving a signed sample:
            // bytes 0x34 0x12 give 0x1234, and bytes 0xFF 0xFF give -1.
            buffer[i] = (short) ((mBytes[2 * i] & 0xff) | (mBytes[2 * i + 1] << 8));
        }
        mDataRead += read;
        return read;
    }

    /**
     * Play time of the data read so far, in ms.
     */
    public long getCurTime() {
        // At a byte rate of 176400, 176400 bytes read gives 1000 ms.
        return mDataRead * 1000 / mByteRate;
    }

    /**
     * Moves to the given second; 0 on success, -1 if it lies past the end or the file fails.
     */
    public int seek(int seconds) {
        long position = (long) seconds * mByteRate;
        // Rounds down to a frame boundary so reading starts on the first channel: with byte rate
        // 176400 and block align 4, 2 seconds gives 352800. A position exactly at the end is
        // allowed, and read then returns 0.
        position -= position % mBlockAlign;
        if (position < 0 || position > mDataSize) {
            return -1;
        }
        try {
            mFile.seek(mDataOffset + position);
        } catch (IOException e) {
            return -1;
        }
        mDataRead = position;
        return 0;
    }

    private String readTag() throws IOException {
        byte[] tag = new byte[4];
        mFile.readFully(tag);
        return new String(tag, "US-ASCII");
    }

    private int readIntLE() throws IOException {
        // RandomAccessFile reads big-endian, so the bytes are swapped.
        return Integer.reverseBytes(mFile.readInt());
    }

    private int readShortLE() throws IOException {
        // Masked to 0..65535 so a header field such as bits per sample is never negative.
        return Short.reverseBytes(mFile.readShort()) & 0xffff;
    }
}
