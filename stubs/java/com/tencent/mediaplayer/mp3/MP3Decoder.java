package com.tencent.mediaplayer.mp3;

import com.tencent.mediaplayer.AudioInformation;
import com.tencent.mediaplayer.BaseDecoder;

/**
 * Stands in for the MP3 decoder, a native library that can't be had: it recognises the format by
 * its header and reports it unsupported (init fails), so the player falls back to Android's.
 */
public class MP3Decoder extends BaseDecoder {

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
        return head != null && ((head.length >= 3 && head[0] == (byte) 0x49 && head[1] == (byte) 0x44 && head[2] == (byte) 0x33) || (head.length >= 2 && head[0] == (byte) 0xFF && (head[1] & 0xE0) == 0xE0));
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
     * Duration estimated from the file length; unknown (0) without the native decoder.
     */
    public long getDuration(String path, long fileLength) {
        return 0;
    }
}
