/*
 * Wraps a native library, loaded once when the class is first used, that takes short sample
 * buffers and fills an int array for the caller. The init and release methods run their native
 * call at most once per instance, and inputData drops any native error.
 */
package com.tencent.mediaplayer.musicband;

import com.tencent.mediaplayer.SoLibraryManager;

public class MusicBand {
	
	static{
		try {
			// A load failure is only printed, so the class still loads and the failure shows up
			// later when a native method is called.
			SoLibraryManager.loadAndDownloadLibrary("musicband");
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	private int mNativeRefAddress = 0;
	private boolean mInit = false;
	private boolean mRelease  = false;
	
	
	public boolean isRelease() {
		return mRelease;
	}
	public void init() {
		try {
			if (!mInit) {
				// The flag is set before nInit, so if nInit throws, later init calls skip it
				// rather than retry.
				mInit = true;
				nInit();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	public void release() {
		try {
			if (!mRelease) {
				mRelease = true;
				nRelease();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void setUpdataMs(int updata_ms) {
		nSetUpdataMs(updata_ms);
	}
	public void inputData(short[]data,int start,int size,int channel,int sample_rate,int bit_deepth) {
		try {
			// Any Throwable from the native side is discarded here, while setUpdataMs and getBands
			// let theirs propagate.
			nInputData(data, start, size, channel, sample_rate, bit_deepth);
		} catch (Throwable e) {}
	}
	
	public void getBands(int[] outvalue){
		nGetBands(outvalue);
	}
	
	
	
	private native void nInit();
	private native void nRelease();
	private native void nInputData(short[]data,int start,int size,int channel,int sample_rate,int bit_deepth);
	private native void nSetUpdataMs(int size);
	private native void nGetBands(int[] outvalue);
	
}
