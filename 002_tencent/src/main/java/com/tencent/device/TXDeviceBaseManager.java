/*
 * Relays native SDK events about login, binding and binder removal to app listeners held in static
 * fields, posting the calls to the main thread through TXDeviceSDK.postMain. One-shot listeners
 * for the binder list and for erasing all binders take precedence over the general
 * OnBinderEventListener and are cleared after one call. Single-binder erases are matched to their
 * callbacks through a short cookie map. A self-rescheduling main-thread task can refresh binder
 * online status at a fixed interval, and a few calls pass straight through to TXDeviceSDK.
 */
package com.tencent.device;

import android.util.Log;

import com.tencent.device.aio.db.DBUtil;
import com.tencent.device.info.TXBinderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 底层基础管理类
 */
public class TXDeviceBaseManager {
	public static final String TAG = "TXDeviceBaseManager";
	/**
	 * Holds the running refresh task; while it is non-null, updateBinderListOnlineStatus will not
	 * start a second loop.
	 */
	private static Runnable binderOnlineStatusRunnable = null;

	/// 生命周期：登录注册回调管理 ==============================================================
	public static interface OnDeviceLoginEventListener {
		/**
		 * 注册信息上传成功
		 */
		public void onUploadRegInfoSuccess();

		/**
		 * 登录完成
		 * 
		 * @param errCode
		 *            0表示成功
		 */
		public void onLoginComplete(int errCode);

		/**
		 * 连接成功
		 */
		public void onOnlineSuccess();

		/**
		 * 掉线（对外提示）：小机掉线
		 */
		public void onOfflineSuccess();
	}

	/**
	 * 注册信息上传成功
	 */
	static void onUploadRegInfoSuccess() {
		// Reads the field once, so the posted Runnable uses the listener that was set at event
		// time.
		final OnDeviceLoginEventListener listener = mOnDeviceLoginEventListener;
		if (listener != null) {
			TXDeviceSDK.postMain(new Runnable() {

				@Override
				public void run() {
					listener.onUploadRegInfoSuccess();

				}
			});
		}
	}

	public static void setOnDeviceSDKEventListener(
			OnDeviceLoginEventListener listener) {
		mOnDeviceLoginEventListener = listener;
	}

	/** 登录完成 */
	static void onLoginComplete(final int errCode) {
		final OnDeviceLoginEventListener listener = mOnDeviceLoginEventListener;
		if (listener != null) {
			TXDeviceSDK.postMain(new Runnable() {

				@Override
				public void run() {
					listener.onLoginComplete(errCode);
				}
			});
		}
	}

	/**
	 * 连接成功
	 */
	static void onOnlineSuccess() {
		final OnDeviceLoginEventListener listener = mOnDeviceLoginEventListener;
		if (listener != null) {
			TXDeviceSDK.postMain(new Runnable() {

				@Override
				public void run() {
					listener.onOnlineSuccess();
				}
			});
		}
	}

	/** 掉线（对外提示） */
	static void onOfflineSuccess() {
		final OnDeviceLoginEventListener listener = mOnDeviceLoginEventListener;
		if (listener != null) {
			TXDeviceSDK.postMain(new Runnable() {

				@Override
				public void run() {
					listener.onOfflineSuccess();

				}
			});
		}
	}

	/// 绑定 ===============================================================================
	/** 绑定事件回调接口 */
	public interface OnBinderEventListener {
		public void onBinderListChange(int error,
				ArrayList<TXBinderInfo> mBinderList);

		public void onEraseAllBinders(int error);

		public void onBindCallback(long din, int error);
	}

	/**
	 * 获取绑定列表回调接口
	 */
	public interface OnGetBinderListListener {
		/**
		 * @param errCode
		 *            错误码，0：成功
		 * @param binderList
		 *            绑定列表
		 */
		public void onResult(int errCode, ArrayList<TXBinderInfo> binderList);
	}

	/**
	 * If the SDK already has a binder list, the listener is answered at once, on the caller's
	 * thread and with code 0. Otherwise the listener, even null, is stored and answered once by
	 * the next onBinderListChange.
	 */
	public static void getBinderList(OnGetBinderListListener listener) {
		TXBinderInfo[] binderList = TXDeviceSDK.getBinderList();
		if (binderList != null && listener != null) {
			// Passes TXDeviceSDK.mBinderList, not the local array that was only checked for null.
			listener.onResult(0, TXDeviceSDK.mBinderList);
		} else {
			mOnGetBinderListListener = listener;
		}

		Log.d(TAG, "getBinderList");
	}

	/**
	 * 定时刷新绑定列表在线状态（刷新间隔不小于10秒，传0停止刷新）
	 * 
	 * @param intervalSec
	 *            刷新间隔，单位：秒
	 * @hide
	 */
	public static void updateBinderListOnlineStatus(final int intervalSec) {
		// Zero cancels a running loop. Values from 1 to 9 and negative values change nothing, and
		// a call of 10 or more while a loop runs keeps the old interval; for example, 30 followed
		// by 60 keeps refreshing every 30 s.
		if (intervalSec == 0 && binderOnlineStatusRunnable != null) {
			TXDeviceSDK.getInstance().removeMainRunnable(
					binderOnlineStatusRunnable);
			binderOnlineStatusRunnable = null;
		}

		if (intervalSec >= 10 && binderOnlineStatusRunnable == null) {
			// Each run refreshes only when binders exist, then reposts itself with the same delay,
			// for example 15 s as 15000 ms.
			binderOnlineStatusRunnable = new Runnable() {

				@Override
				public void run() {
					TXBinderInfo[] binderList = TXDeviceSDK.getBinderList();
					if (binderList != null && binderList.length > 0) {
						TXDeviceSDK.updateBinderOnlineStatus();
					}

					TXDeviceSDK.getInstance().postMainDelay(
							binderOnlineStatusRunnable, intervalSec * 1000);
				}
			};
			// Refreshes once right away, so status updates without waiting a full interval for the
			// first delayed run.
			TXDeviceSDK.updateBinderOnlineStatus();
			TXDeviceSDK.getInstance().postMainDelay(binderOnlineStatusRunnable,
					intervalSec * 1000);
		}
	}

	/**
	 * 返回绑定列表结果
	 * 
	 * @param errCode
	 *            错误码，0：成功
	 */
	static void onBinderListChange(final int errCode,
			final ArrayList<TXBinderInfo> mBinderList) {
		// A successful but empty list clears the local database through DBUtil; the list must be
		// non-null, or size() throws.
		if (errCode == 0 && mBinderList.size() == 0) {
			DBUtil.getInstance().delete();
		}
		TXDeviceSDK.postMain(new Runnable() {
			@Override
			public void run() {
				// A pending getBinderList listener takes the result and is cleared; the general
				// listener gets the change only when none is pending.
				if (mOnGetBinderListListener != null) {
					mOnGetBinderListListener.onResult(errCode, mBinderList);
					mOnGetBinderListListener = null;
				} else if (mOnBinderEventListener != null) {
					mOnBinderEventListener
							.onBinderListChange(errCode, mBinderList);
				}
			}
		});
		QLog.d(TAG, 2, "onBinderListChange " + errCode);
	}

	public interface OnEraseAllBinderListener {
		public void onResult(int errCode);
	}

	/**
	 * 删除所有绑定
	 */
	public static void eraseAllBinders(OnEraseAllBinderListener listener) {
		// The stored listener replaces any earlier pending one; onEraseAllBinders reads it on the
		// main thread and clears it after one call.
		TXDeviceSDK.eraseAllBinders();
		mOnEraseAllBinderListener = listener;
		QLog.d(TAG, 2, "eraseAllBinders ");
	}

	static void onEraseAllBinders(final int errCode) {
		TXDeviceSDK.postMain(new Runnable() {

			@Override
			public void run() {
				if (mOnEraseAllBinderListener != null) {
					mOnEraseAllBinderListener.onResult(errCode);
					mOnEraseAllBinderListener = null;
				} else if (mOnBinderEventListener != null) {
					mOnBinderEventListener.onEraseAllBinders(errCode);
				}
			}
		});
		Log.d(TAG, "onEraseAllBinders " + errCode);
	}

	public interface OnEraseBinderCallback {
		public void onResult(int errCode);
	}

	private static Map<Short, OnEraseBinderCallback> onEraseBinderCallbackMap = new HashMap<Short, OnEraseBinderCallback>();
	/**
	 * Incremented before each use, so the first cookie is 1; after 32767 the short wraps to
	 * -32768.
	 */
	private static short eraseBinderCookie = 0;

	/**
	 * 删除指定绑定
	 */
	public static void eraseBinder(long din, OnEraseBinderCallback callback) {
		eraseBinderCookie++;
		// With a null callback no entry is made, and the result for that cookie is ignored.
		if (callback != null) {
			onEraseBinderCallbackMap.put(eraseBinderCookie, callback);
		}
		TXDeviceSDK.eraseBinder(din, eraseBinderCookie);
	}

	static void onEraseBinder(final short cookie, final int errCode) {
		TXDeviceSDK.postMain(new Runnable() {
			@Override
			public void run() {
				// Lookup, call and removal all run on the main thread; a cookie with no entry is
				// ignored.
				if (onEraseBinderCallbackMap.containsKey(cookie)) {
					onEraseBinderCallbackMap.get(cookie).onResult(errCode);
					onEraseBinderCallbackMap.remove(cookie);
				}
			}
		});
	}

	/**
	 * Bind results go only to the general listener; no one-shot listener exists for them.
	 */
	static void onBindCallback(final long din, final int errCode) {
		TXDeviceSDK.postMain(new Runnable() {
			@Override
			public void run() {
				if (mOnBinderEventListener != null) {
					mOnBinderEventListener.onBindCallback(din, errCode);
				}
			}
		});

	}

	public static void setOnBinderEventListener(OnBinderEventListener listener) {
		mOnBinderEventListener = listener;
	}

	// SDK基础信息 ======================
	public static int[] getSDKVersion() {
		return TXDeviceSDK.getInstance().getSDKVersion();
	}

	public static void uploadSDKLog() {
		TXDeviceSDK.getInstance().uploadSDKLog();
	}

	/**
	 * 开关局域网扫描
	 * 
	 * @param benable
	 *            是否开启
	 */
	public static void enableLanScan(boolean benable) {
		TXDeviceSDK.enableLanScan(benable);
	}

	public static String getQRCodeUrl() {
		return TXDeviceSDK.getQRCodeUrl();
	}

	// 成员变量 ===============================

	private static OnGetBinderListListener mOnGetBinderListListener = null;
	private static OnDeviceLoginEventListener mOnDeviceLoginEventListener = null;
	private static OnEraseAllBinderListener mOnEraseAllBinderListener = null;
	/**
	 * Fallback for binder-list and erase-all results when no one-shot listener is pending, and the
	 * only receiver of bind results.
	 */
	private static OnBinderEventListener mOnBinderEventListener = null;

}
