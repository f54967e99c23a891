package com.tencent.mediaplayer.ogg;

import com.tencent.mediaplayer.AudioInformation;

/**
 * Stream information of an Ogg Vorbis file, as the native decoder reports it.
 */
public class VorbisInformation extends AudioInformation {
}
