package com.tencent.mediaplayer;

/**
 * A soft decoder: opens a file, reports its stream information and decodes it into 16-bit PCM.
 */
public abstract class BaseDecoder {

    public abstract int init(String path, boolean isCached);

    public abstract AudioInformation getAudioInformation();

    /**
     * Decodes into buf (at most bufferLen bytes) and returns the number of bytes written; 0 or
     * less at the end or on failure.
     */
    protected abstract int decodeData(int bufferLen, short[] buf);

    protected abstract long getCurrentTime();

    protected abstract int seekTo(int ms);

    public abstract int release();

    public abstract boolean checkFormat(String path, byte[] head);

    public abstract String getFormatType();

    /**
     * Native library the decoder needs, or null for a decoder written in Java.
     */
    protected abstract String getSoName();

    protected void throwIfSoNotLoadSuccess() {
        String soName = getSoName();
        if (soName != null && !SoLibraryManager.loadAndDownloadLibrary(soName)) {
            throw new UnsatisfiedLinkError("native library " + soName + " is not loaded");
        }
    }
}
