package com.tencent.mediaplayer.ape;

import com.tencent.mediaplayer.AudioInformation;

/**
 * Stands in for the stream information of the native APE decoder (not available): an APE file
 * never gets this far, as the stand-in decoder reports the format unsupported.
 */
public class ApeInformation extends AudioInformation {

    private int mCompressionLevel;

    public int getCompressionLevel() {
        return mCompressionLevel;
    }
}
