package com.tencent.mediaplayer.wav;

import com.tencent.mediaplayer.AudioInformation;

/**
 * Stream information read from a WAV file's header.
 */
public class WavInformation extends AudioInformation {
}
