/*
 * Relays LAN binder presence, SDK log lines and the result of a GUID upload from TXDeviceSDK to
 * app listeners held in two static fields. uploadGuid sends the GUID through the SDK instance and
 * stores the listener that onUploadDinAndGuid reports to. The event listener is set separately,
 * and each callback does nothing when its listener is null.
 */
package com.tencent.device;

import android.util.Log;

public class TXPenguinTVManager {

	public static final String TAG = "TXPenguinTVManager";

	/**
	 * The listener is stored after the upload is issued, and onUploadDinAndGuid reports to
	 * whichever listener is set when it runs; each call overwrites the previous one.
	 */
	public static void uploadGuid(String guid, OnUploadGuidListener l) {
		TXDeviceSDK.getInstance().uploadGuid(guid);
		mOnUploadGuidListener = l;
	}

	public static void setOnDeviceTXTVEventListener(OnDeviceTXTVEventListener l) {
		mOnDeviceTXTVEventListener = l;
	}

	static void onBinderInLAN(long from) {
		Log.d(TAG, "onBinderInLAN " + from);
		if(mOnDeviceTXTVEventListener != null) {
			mOnDeviceTXTVEventListener.onBinderInLAN(from);
		}
	}

	static void onBinderOutLAN(long from) {
		Log.d(TAG, "onBinderOutLAN " + from);
		if(mOnDeviceTXTVEventListener != null) {
			mOnDeviceTXTVEventListener.onBinderOutLAN(from);
		}
	}

	/**
	 * Forwarded without its own Log.d, unlike the other callbacks; the arguments map to level,
	 * module, line and log in the interface.
	 */
	static void onGetSDKLog(int n, String text,int t, String v) {
		if(mOnDeviceTXTVEventListener != null) {
			mOnDeviceTXTVEventListener.onGetSDKLog(n,text,t,v);
		}
	}

	/**
	 * Delivers to the listener from the latest uploadGuid call, not to the event listener.
	 */
	static void onUploadDinAndGuid(int result) {
		Log.d(TAG, "onUploadDinAndGuid " + result);
		if(mOnUploadGuidListener!=null)
		{
			mOnUploadGuidListener.onUploadDinAndGuid(result);
		}
	}

	/**
	 * Independent slots: setting one listener never affects the other.
	 */
	private static OnDeviceTXTVEventListener mOnDeviceTXTVEventListener;
	private static OnUploadGuidListener mOnUploadGuidListener;

	/**
	 * 设备消息监听器
	 */
	public interface OnDeviceTXTVEventListener {
		void onGetSDKLog( int level, String module, int line, String log);
		void onBinderInLAN(long from);
		void onBinderOutLAN(long from);
	}

	public interface OnUploadGuidListener{
		void onUploadDinAndGuid(int code);
	}

}
