/*
 * Exposes static native calls that turn AAC, AMR-NB, ADPCM and TRAE audio into PCM and report the
 * stream's sample rate and channel count. The static block loads the "Audio" native library once,
 * when the class initialises; a failed load is only printed.
 */
package com.tencent.device.av;

/**
 * 声音播放器
 *
 */
public class AudioPlayer {
	static {
		String[] libs = new String[] { 
				"Audio" 
		};
		for (String str : libs) {
			try {
				System.loadLibrary(str);
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
		}
	}


	public static native byte[] convertAAC2PCM(byte[] aacData);

	public static native byte[] convertAMRNB2PCM(byte[] aacData);

	public static native byte[] convertADPCM2PCM(byte[] adpcmData);

	public static native byte[] convertTRAE2PCM(byte[] traeData);

	public static native int[] analyzeTRAEHeader(byte[] traeData);

	public static native int getSampleRate();

	public static native int getChannels();

	public static native boolean closeAACCConvert();
}
