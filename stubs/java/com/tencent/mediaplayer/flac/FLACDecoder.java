package com.tencent.mediaplayer.flac;

import com.tencent.mediaplayer.AudioInformation;
import com.tencent.mediaplayer.BaseDecoder;
import com.tencent.qqmusicsdk.sdklog.SDKLog;

import org.jflac.frame.Frame;
import org.jflac.metadata.StreamInfo;
import org.jflac.util.ByteData;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stands in for the FLAC soft decoder, a native library that can't be had: it decodes in Java with
 * jFLAC; frames are decoded into PCM bytes (little endian, bytes per sample as in the file) handed
 * on packed in shorts; the stream information comes from the STREAMINFO block.
 */
public class FLACDecoder extends BaseDecoder {

    private static final String TAG = "FLACDecoder";

    private String mPath;
    private InputStream mInput;
    private org.jflac.FLACDecoder mDecoder;
    private StreamInfo mStreamInfo;
    private AudioInformation mInformation;
    private long mSamplesRead = 0;
    private ByteData mPcm = null;
    private int mPcmPos = 0;

    @Override
    public int init(String path, boolean isCached) {
        mPath = path;
        try {
            open();
            if (mStreamInfo == null || mStreamInfo.getSampleRate() <= 0) {
                release();
                return -1;
            }
            mInformation = new AudioInformation();
            mInformation.setChannels(mStreamInfo.getChannels());
            mInformation.setSampleRate(mStreamInfo.getSampleRate());
            mInformation.setBitDept((mStreamInfo.getBitsPerSample() + 7) / 8);
            mInformation.setDuration(mStreamInfo.getTotalSamples() * 1000 / mStreamInfo.getSampleRate());
            return 0;
        } catch (Exception e) {
            SDKLog.e(TAG, e);
            release();
            return -1;
        }
    }

    private void open() throws IOException {
        mInput = new BufferedInputStream(new FileInputStream(mPath));
        mDecoder = new org.jflac.FLACDecoder(mInput);
        mDecoder.readMetadata();
        mStreamInfo = mDecoder.getStreamInfo();
        mSamplesRead = 0;
        mPcm = null;
        mPcmPos = 0;
    }

    @Override
    public AudioInformation getAudioInformation() {
        return mInformation;
    }

    /**
     * Shorts that hold one frame of the largest block size.
     */
    public int getminBufferSize() {
        return (mStreamInfo.getMaxBlockSize() * mInformation.getChannels() * mInformation.getBitDept() + 1) / 2;
    }

    @Override
    protected int decodeData(int bufferLen, short[] buf) {
        int wantBytes = Math.min(bufferLen, buf.length * 2) & ~1;
        int filled = 0;
        try {
            while (filled < wantBytes) {
                if ((mPcm == null || mPcmPos >= mPcm.getLen()) && !decodeFrame()) {
                    break;
                }
                byte[] data = mPcm.getData();
                int count = Math.min(wantBytes - filled, mPcm.getLen() - mPcmPos) & ~1;
                if (count == 0) {
                    break;
                }
                for (int i = 0; i < count; i += 2) {
                    buf[(filled + i) / 2] = (short) ((data[mPcmPos + i] & 0xff) | (data[mPcmPos + i + 1] << 8));
                }
                mPcmPos += count;
                filled += count;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, e);
            if (filled == 0) {
                return -1;
            }
        }
        return filled;
    }

    private boolean decodeFrame() throws IOException {
        Frame frame = mDecoder.readNextFrame();
        if (frame == null) {
            return false;
        }
        mPcm = mDecoder.decodeFrame(frame, mPcm);
        mPcmPos = 0;
        mSamplesRead += frame.header.blockSize;
        return true;
    }

    @Override
    protected long getCurrentTime() {
        return mSamplesRead * 1000 / mStreamInfo.getSampleRate();
    }

    /**
     * Reopens the stream and skips whole frames up to the position.
     */
    @Override
    protected int seekTo(int ms) {
        try {
            mInput.close();
            open();
            long target = (long) ms * mStreamInfo.getSampleRate() / 1000;
            while (mSamplesRead + mStreamInfo.getMaxBlockSize() <= target) {
                Frame frame = mDecoder.readNextFrame();
                if (frame == null) {
                    break;
                }
                mSamplesRead += frame.header.blockSize;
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
            if (mInput != null) {
                mInput.close();
                mInput = null;
            }
        } catch (IOException e) {
            SDKLog.e(TAG, e);
            return -1;
        }
        return 0;
    }

    @Override
    public boolean checkFormat(String path, byte[] head) {
        return head != null && head.length >= 4 && head[0] == 'f' && head[1] == 'L' && head[2] == 'a' && head[3] == 'C';
    }

    @Override
    public String getFormatType() {
        return "flac";
    }

    @Override
    protected String getSoName() {
        return null;
    }
}
