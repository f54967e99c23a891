/*
 * Moves data points between the app and the native device layer. ackDataPoint and reportDataPoint
 * pass the points to TXDeviceSDK, which returns a cookie, and the caller's listener is stored in a
 * static map under that cookie. The matching result method later removes the listener by cookie
 * and posts its callback to the main thread through TXDeviceSDK.postMain. Incoming points go to
 * one static receive listener, also posted to the main thread.
 */
package com.tencent.device;

import android.util.Log;

import com.tencent.device.info.TXDataPoint;

import java.util.HashMap;

/** 数据协议接口
 * 发送、上报、接收数据点，结果通过回调接口在主线程返回。
 */
public class TXDataPointManager {
	public static final String TAG = "TXDataPointManager";
	
	/** 接收数据点回调接口*/
	public static interface OnReceiveDataPointListener{
		/** din 发送数据的设备din
		 *  arrayDataPoint 数据点
		 */
		public void onReceiveDataPoint(long din, TXDataPoint[] arrayDataPoint);
	}
	
	/** 发送数据点回调接口 */
	public static interface OnAckDataPointListener{
		/**
		 * @param din 发送回调的设备din
		 * @param error 错误码，0：成功
		 */
		public void onResult(long din, int error);
	}
	
	public static interface OnReportDataPointListener{
		/**
		 * @param error 错误码，0：成功
		 */
		public void onResult(int error);
	}
	
	/** 发送数据点
	 * @param din 目标din
	 * @param arrayDataPoint 数据点
	 * @param listener 回调接口
	 */
	public static void ackDataPoint(final long din, TXDataPoint[] arrayDataPoint, OnAckDataPointListener listener){
		Log.d(TAG, "ackDataPoint " + din + " " + arrayDataPoint);
		// The native call and the map insert sit in one lock, so onAckDataPointResult, which takes
		// the same lock, cannot look up the cookie before the listener is stored.
		synchronized (mAckDPListenerMap) {
		final long cookie = TXDeviceSDK.ackDataPoint(din, arrayDataPoint);
		
		if (listener != null){
			mAckDPListenerMap.put(cookie, listener);
		}
		}
		
	}

	//发送结果回调
	static void onAckDataPointResult(final long cookie, final long u64UIN, final int errCode){
		Log.d(TAG, "onAckDataPointResult " + cookie + " " + u64UIN + " " + errCode);
		final OnAckDataPointListener listener;
		synchronized (mAckDPListenerMap) {
			// Removing rather than reading means each cookie's listener fires at most once; a
			// result for an unknown cookie, or a call made with a null listener, finds nothing and
			// is dropped.
			listener = mAckDPListenerMap.remove(cookie);
		}
		if (listener != null){
			TXDeviceSDK.postMain(new Runnable() {
				
				@Override
				public void run() {
					listener.onResult(u64UIN, errCode);
				}
			});
		}
	}
	
	
	/** 上报数据点*/
	public static void reportDataPoint(TXDataPoint[] arrayDataPoint, OnReportDataPointListener listener){
		long cookie = TXDeviceSDK.reportDataPoint(arrayDataPoint);
		if (listener != null){
			mReportDPListenerMap.put(cookie, listener);
		}
	}
	
	//上报结果回调
	static void onReportDataPointResult(final long cookie, final int errCode){
		// Same cookie lookup and removal as the ack path, so each report listener is called at
		// most once.
		final OnReportDataPointListener listener = mReportDPListenerMap.remove(cookie);
		if (listener != null){
			TXDeviceSDK.postMain(new Runnable() {
				
				@Override
				public void run() {
					listener.onResult(errCode);
				}
			});
		}
	}
	
	/** 设置接收数据点回调接口*/
	public static void setOnReceiveDataPointListener(OnReceiveDataPointListener listener){
		// Replaces any earlier listener; passing null stops delivery of received data points.
		mOnReceiveDataPointListener = listener;
	}
	
	static void onReceiveDataPoint(final long from, final TXDataPoint[] arrayDataPoint){
		Log.d(TAG, "onReceiveDataPoint " + from);
		// Reads the field once, so the posted Runnable keeps the listener that was set when the
		// points arrived even if the field changes before it runs.
		final OnReceiveDataPointListener listener = mOnReceiveDataPointListener;
		if (listener != null){
			TXDeviceSDK.postMain(new Runnable() {
				
				@Override
				public void run() {
					listener.onReceiveDataPoint(from, arrayDataPoint);				
				}
			});
		}
		
	}
	
	/// 成员变量 ===============================
	private final static HashMap<Long, OnAckDataPointListener> mAckDPListenerMap = new HashMap<Long, OnAckDataPointListener>();
	private final static HashMap<Long, OnReportDataPointListener> mReportDPListenerMap = new HashMap<Long, OnReportDataPointListener>();
	private static OnReceiveDataPointListener mOnReceiveDataPointListener = null;
	
}
