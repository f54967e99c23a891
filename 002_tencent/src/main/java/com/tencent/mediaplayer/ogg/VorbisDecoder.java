/*
 * Plays Ogg Vorbis through the BaseDecoder interface by passing each call to a static native
 * method from the library named by getSoName. Every decoding method first calls
 * throwIfSoNotLoadSuccess, so none of them reaches native code if that check throws. Because the
 * natives are static, they receive no reference to the decoder instance. A caller opens a file
 * with init, then reads information, decodes, seeks and queries time, and finally calls release.
 */
package com.tencent.mediaplayer.ogg;

import com.tencent.mediaplayer.AudioInformation;
import com.tencent.mediaplayer.BaseDecoder;
import com.tencent.qqmusicsdk.sdklog.SDKLog;

public class VorbisDecoder extends BaseDecoder {

    private volatile boolean mHasRelease = false;

    public int init(String filename, boolean isCached) {
        throwIfSoNotLoadSuccess();
        return nOpen(filename, isCached);
    }

    /**
     * Returns the stream information reported by the native decoder as a VorbisInformation.
     *
     * @return AudioInformation
     */
    public AudioInformation getAudioInformation() {
        throwIfSoNotLoadSuccess();
        return nGetAudioInformation();
    }

    protected int decodeData(int bufferLen, short[] soundBuffer) {
        throwIfSoNotLoadSuccess();
        return nDecodeData(bufferLen, soundBuffer);
    }

    protected long getCurrentTime() {
        throwIfSoNotLoadSuccess();
        return nGetCurrentTime();
    }

    protected int seekTo(int seekTime) {
        throwIfSoNotLoadSuccess();
        return nSeekTo(seekTime);
    }

    public int release() {
        throwIfSoNotLoadSuccess();
        // mHasRelease is set before nCleanup runs, so repeated release calls log and clean up only
        // once, and release returns 0 either way.
        if (!mHasRelease) {
            mHasRelease = true;
            SDKLog.w("VorbisDecoder", this + "release");
            nCleanup();
        }
        return 0;
    }

    public static native int nOpen(String filePath, boolean isCached);

    /**
     * Declared to return VorbisInformation, which getAudioInformation hands back as its
     * AudioInformation.
     */
    public static native VorbisInformation nGetAudioInformation();

    public static native int nGetminBufferSize();

    public static native int nDecodeData(int bufferLen,
                                         short[] soundBuffer);

    public static native int nGetCurrentTime();

    public static native int nSeekTo(int seekTime);

    public static native int nCleanup();

    public boolean checkFormat(String checkFilePath, byte[] headData) {
        // Matches when the header bytes, read as a String in the platform charset, begin with
        // "OggS". No native call is made, so this check works even if the library is missing.
        return headData != null && headData.length > 0
                && new String(headData).startsWith("OggS");
    }

    public String getFormatType() {
        return "ogg";
    }

    @Override
    protected String getSoName() {
        return "qmvorbis";
    }
}
