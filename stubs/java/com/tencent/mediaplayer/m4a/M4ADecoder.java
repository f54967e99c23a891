package com.tencent.mediaplayer.m4a;

import com.tencent.mediaplayer.AudioInformation;
import com.tencent.mediaplayer.BaseDecoder;

/**
 * Stands in for the M4A (AAC) decoder, a native library that can't be had: it recognises the format by
 * its header and reports it unsupported (init fails), so the player falls back to Android's.
 */
public class M4ADecoder extends BaseDecoder {

    @Override
    public int init(String path, boolean isCached) {
        return -1;
    }

    @Override
    public AudioInformation getAudioInformation() {
        return null;
    }

    @Override
    protected int decodeData(int bufferLen, short[] buf) {
        return -1;
    }

    @Override
    protected long getCurrentTime() {
        return 0;
    }

    @Override
    protected int seekTo(int ms) {
        return -1;
    }

    @Override
    public int release() {
        return 0;
    }

    @Override
    public boolean checkFormat(String path, byte[] head) {
        return head != null && head.length >= 8 && new String(head, 4, 4).equals("ftyp");
    }

    @Override
    public String getFormatType() {
        return "m4a";
    }

    @Override
    protected String getSoName() {
        return null;
    }
}
