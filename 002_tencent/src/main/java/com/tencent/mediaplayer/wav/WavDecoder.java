/*
 * Reads WAV files in plain Java through a WaveReader, so getSoName names no native library. The
 * init method opens the file and copies channels, sample rate, sample width and length into a
 * WavInformation. decodeData, getCurrentTime, seekTo and release all use the reader that init
 * creates, so init must be called before any of them.
 */
package com.tencent.mediaplayer.wav;

import com.tencent.mediaplayer.AudioInformation;
import com.tencent.mediaplayer.BaseDecoder;
import com.tencent.qqmusicsdk.sdklog.SDKLog;

import java.io.FileNotFoundException;
import java.io.IOException;

public class WavDecoder extends BaseDecoder {

    private WaveReader mWaveReader;
    private WavInformation mWavInformation;
    public static final String TAG = "WavDecoder";

    @Override
    protected String getSoName() {
        return null;
    }

    @Override
    public boolean checkFormat(String checkFilePath, byte[] headData) {

        boolean bRet = false;
        // Ignores headData; the file counts as WAV only if a throwaway reader can open and close
        // it, and any error is logged and gives false.
        WaveReader tmpWaveReader = new WaveReader(checkFilePath);
        try {
            tmpWaveReader.openWave();
            tmpWaveReader.closeWaveFile();
            bRet = true;
        } catch (FileNotFoundException e) {
            SDKLog.e(TAG, e);
        } catch (InvalidWaveException e) {
            SDKLog.e(TAG, e);
        } catch (IOException e) {
            SDKLog.e(TAG, e);
        }
        return bRet;
    }

    @Override
    public String getFormatType() {
        return "wav";
    }

    @Override
    public int init(String fileName, boolean isCached) {
        mWaveReader = new WaveReader(fileName);
        try {
            mWaveReader.openWave();
        } catch (FileNotFoundException e) {
            SDKLog.e(TAG, e);
            // Every open failure returns -1 and leaves mWavInformation as it was, which is null on
            // a first call, so getAudioInformation then returns null.
            return -1;
        } catch (InvalidWaveException e) {
            SDKLog.e(TAG, e);
            return -1;
        } catch (IOException e) {
            SDKLog.e(TAG, e);
            return -1;
        }
        mWavInformation = new WavInformation();
        mWavInformation.setChannels(mWaveReader.getChannels());
        mWavInformation.setSampleRate(mWaveReader.getSampleRate());
        // Treats getPcmFormat as a bit count and turns it into whole bytes, rounding up: 16 gives
        // 23/8 = 2, 24 gives 3, and 12 gives 2.
        mWavInformation.setBitDept((mWaveReader.getPcmFormat() + 7) / 8);
        mWavInformation.setDuration(mWaveReader.getLength());
        return 0;
    }

    @Override
    public AudioInformation getAudioInformation() {
        return mWavInformation;
    }

    @Override
    protected int decodeData(int bufferLen, short[] soundBuffer) {
        int decodeByte = -1;
        try {
            // Half of bufferLen is passed as the count to read, so a bufferLen of 4096 asks for
            // 2048. An IOException is logged and returns -1.
            decodeByte = mWaveReader.read(soundBuffer, bufferLen / 2);
        } catch (IOException e) {
            SDKLog.e(TAG, e);
        }
        return decodeByte;
    }

    protected long getCurrentTime() {
        return mWaveReader.getCurTime();
    }

    protected int seekTo(int time) {
        // Integer division drops the remainder, so a time of 2500 seeks to 2 and 999 seeks to 0.
        return mWaveReader.seek(time / 1000);
    }

    public int release() {
        try {
            // Returns -1 only if closing throws. There is no released flag here, so each call
            // closes the reader again.
            mWaveReader.closeWaveFile();
        } catch (IOException e) {
            SDKLog.e(TAG, e);
            return -1;
        }
        return 0;
    }

}
