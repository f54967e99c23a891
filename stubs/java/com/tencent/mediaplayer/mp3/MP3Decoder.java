package com.tencent.mediaplayer.mp3;

import com.tencent.mediaplayer.AudioInformation;
import com.tencent.mediaplayer.BaseDecoder;
import com.tencent.qqmusicsdk.sdklog.SDKLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Stands in for the MP3 soft decoder, a native library that can't be had: it decodes in Java with
 * JLayer; frames are decoded into 16-bit PCM, the stream information comes from the first frame header.
 */
public class MP3Decoder extends BaseDecoder {

    private static final String TAG = "MP3Decoder";

    private String mPath;
    private Bitstream mBitstream;
    private Decoder mDecoder;
    private Header mFirstHeader;
    private AudioInformation mInformation;
    private float mCurrentTime = 0;
    private short[] mPending = new short[0];
    private int mPendingPos = 0;
    private int mPendingLen = 0;

    @Override
    public int init(String path, boolean isCached) {
        mPath = path;
        try {
            open();
            mFirstHeader = mBitstream.readFrame();
            if (mFirstHeader == null) {
                release();
                return -1;
            }
            mBitstream.unreadFrame();
            mInformation = new AudioInformation();
            mInformation.setChannels(mFirstHeader.mode() == Header.SINGLE_CHANNEL ? 1 : 2);
            mInformation.setSampleRate(mFirstHeader.frequency());
            mInformation.setBitDept(2);
            mInformation.setDuration((long) mFirstHeader.total_ms((int) new File(path).length()));
            return 0;
        } catch (Exception e) {
            SDKLog.e(TAG, e);
            release();
            return -1;
        }
    }

    private void open() throws IOException {
        mBitstream = new Bitstream(new BufferedInputStream(new FileInputStream(mPath)));
        mDecoder = new Decoder();
        mCurrentTime = 0;
        mPendingPos = mPendingLen = 0;
    }

    @Override
    public AudioInformation getAudioInformation() {
        return mInformation;
    }

    @Override
    protected int decodeData(int bufferLen, short[] buf) {
        int want = Math.min(bufferLen / 2, buf.length);
        int filled = 0;
        try {
            while (filled < want) {
                if (mPendingPos == mPendingLen && !decodeFrame()) {
                    break;
                }
                int count = Math.min(want - filled, mPendingLen - mPendingPos);
                System.arraycopy(mPending, mPendingPos, buf, filled, count);
                mPendingPos += count;
                filled += count;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, e);
            if (filled == 0) {
                return -1;
            }
        }
        return filled * 2;
    }

    private boolean decodeFrame() throws Exception {
        Header header = mBitstream.readFrame();
        if (header == null) {
            return false;
        }
        SampleBuffer out = (SampleBuffer) mDecoder.decodeFrame(header, mBitstream);
        mBitstream.closeFrame();
        mCurrentTime += header.ms_per_frame();
        if (mPending.length < out.getBufferLength()) {
            mPending = new short[out.getBufferLength()];
        }
        System.arraycopy(out.getBuffer(), 0, mPending, 0, out.getBufferLength());
        mPendingPos = 0;
        mPendingLen = out.getBufferLength();
        return true;
    }

    @Override
    protected long getCurrentTime() {
        return (long) mCurrentTime;
    }

    /**
     * Reopens the stream and skips whole frames up to the position.
     */
    @Override
    protected int seekTo(int ms) {
        try {
            mBitstream.close();
            open();
            Header header;
            while (mCurrentTime + mFirstHeader.ms_per_frame() <= ms && (header = mBitstream.readFrame()) != null) {
                mBitstream.closeFrame();
                mCurrentTime += header.ms_per_frame();
            }
            return 0;
        } catch (Exception e) {
            SDKLog.e(TAG, e);
            return -1;
        }
    }

    @Override
    public int release() {
        try {
            if (mBitstream != null) {
                mBitstream.close();
                mBitstream = null;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, e);
            return -1;
        }
        return 0;
    }

    @Override
    public boolean checkFormat(String path, byte[] head) {
        return head != null && ((head.length >= 3 && head[0] == 'I' && head[1] == 'D' && head[2] == '3')
                || (head.length >= 2 && (head[0] & 0xff) == 0xFF && (head[1] & 0xE0) == 0xE0));
    }

    @Override
    public String getFormatType() {
        return "mp3";
    }

    @Override
    protected String getSoName() {
        return null;
    }

    /**
     * Duration of the whole song from its length in bytes (the file may still be downloading).
     */
    public long getDuration(String path, long fileLength) {
        return mFirstHeader != null ? (long) mFirstHeader.total_ms((int) fileLength) : 0;
    }
}
