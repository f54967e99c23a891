/*
 * Bridges over-the-air update handling between the app and TXDeviceSDK. The public static methods
 * log and forward requests (init, query, acknowledge) to TXDeviceSDK, while the package-private
 * on* methods receive SDK events and relay them to one listener kept in a static field. The query
 * and new-package callbacks return the listener's int, or 1 when no listener is set. Download
 * progress reaches the listener on the thread that called in, whereas download-complete and
 * update-confirm are wrapped in a Runnable and handed to TXDeviceSDK.postMain.
 */
package com.tencent.device;

import android.util.Log;

public class TXOTAManager {

	public static final String TAG = "TXOTAManager";
	
	public static void ackOtaResult(int auth, String from) {
		Log.d(TAG, "ackOtaResult " + auth +" "+ from);
		TXDeviceSDK.ackOtaResult(auth,from);
	}
	
	public static int queryOtaUpdate() {
		Log.d(TAG, "queryOtaUpdate");
		return TXDeviceSDK.queryOtaUpdate();
	}
	
	public static void initOTA(int timeout, String menuPath) {
		Log.d(TAG, "initOTA " +timeout+" "+menuPath);
		TXDeviceSDK.initOTA(timeout,menuPath);
	}
	
	/**
	 * Replaces any earlier listener; passing null stops delivery for every callback below.
	 */
	public static void setOnDeviceOTAEventListener(OnDeviceOTAEventListener l) {
		mDeviceOTAEventListener = l;
	}

	/**
	 * Returns the listener's answer unchanged; with no listener registered the SDK gets 1.
	 */
	public static int onQueryOtaUpdate(int whatNew, int isMandatory, long gerenalSize,
			String general, String details, int targetVer) {
		Log.d(TAG, "onQueryOtaUpdate " + whatNew + " " + isMandatory+" "+gerenalSize+" "+general+" "+details+" "+targetVer);
		if(mDeviceOTAEventListener != null) {
			return mDeviceOTAEventListener.onQueryOtaUpdate(whatNew, isMandatory,gerenalSize,general,details,targetVer);
		}
		else {
			return 1;
		}
	}

	/**
	 * Same contract as onQueryOtaUpdate: the listener's value is passed back, 1 without one.
	 */
	static int onNewPkgCome(long from, long pkgSize, String things, String config, int targetVer) {
		Log.d(TAG, "onNewPkgCome " + from + " " + pkgSize+" "+things+" "+config+" "+targetVer);
		if(mDeviceOTAEventListener != null) {
			return mDeviceOTAEventListener.onNewPkgCome(from,pkgSize,things,config,targetVer);
		}
		else {
			return 1;
		}
	}

	/**
	 * Called synchronously, so the listener runs on whichever thread invoked this method.
	 */
	static void onDownloadProgress(long hasDown, long totalSize) {
		Log.d(TAG, "onDownloadProgress " + hasDown + " " + totalSize);
		if(mDeviceOTAEventListener != null) {
			mDeviceOTAEventListener.onDownloadProgress(hasDown,totalSize);
		}
	}

	static void onDownloadComplete(final int result) {
		Log.d(TAG, "onDownloadComplete "+ result);
		if(mDeviceOTAEventListener != null) {
			// The outer null check only avoids posting when nobody listens; the field is read
			// again inside run() because it may be replaced or cleared before the posted Runnable
			// executes.
			TXDeviceSDK.postMain(new Runnable() {
				@Override
				public void run() {
					// Copied into a local so the null check and the call use the same reference.
					OnDeviceOTAEventListener l = mDeviceOTAEventListener;
					if(l != null) {
						l.onDownloadComplete(result);
					}
				}
			});
		}
	}

	static void onUpdateConfirm() {
		Log.d(TAG, "onUpdateConfirm");
		if(mDeviceOTAEventListener != null) {
			TXDeviceSDK.postMain(new Runnable() {
				@Override
				public void run() {
					OnDeviceOTAEventListener l = mDeviceOTAEventListener;
					if(l != null) {
						l.onUpdateConfirm();
					}
				}
			});
		}
	}
	
	/**
	 * Single slot shared by all callbacks and written by setOnDeviceOTAEventListener.
	 */
	private static OnDeviceOTAEventListener mDeviceOTAEventListener;
	
	public interface OnDeviceOTAEventListener {
		int onQueryOtaUpdate(int whatNew, int isMandatory, long gerenalSize, String general, String details, int targetVer);
		int onNewPkgCome(long from, long pkgSize, String things, String config, int targetVer);
		void onDownloadProgress(long hasDown, long totalSize);
		void onDownloadComplete(int result);
		void onUpdateConfirm();
	}
	
}
