package com.tencent.mediaplayer.wav;

/**
 * The file is not a PCM WAV file this reader can play.
 */
public class InvalidWaveException extends Exception {

    public InvalidWaveException(String message) {
        super(message);
    }
}
