/*
 * Wraps TXDeviceSDK friend operations in a listener-based API. Each request method calls
 * TXDeviceSDK, gets back a cookie, and parks the caller's listener in a per-operation map under
 * that cookie. The package-private on... methods are the result entry points: they remove the
 * listener under the same cookie and run it through TXDeviceSDK.postMain. The socially-number and
 * friend-list requests work differently, keeping one pending listener in a static field and
 * answering at once when TXDeviceSDK already has the value. All state is static and shared across
 * callers, so a newer single-slot request replaces the listener of an older one still waiting.
 */
package com.tencent.device;

import android.util.Log;

import com.tencent.device.info.TXDeviceFriendInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class TXDeviceFriendManager {
	public static final String TAG="TXDeviceFriendManager";
	/**
	 * Receives friend-list changes not claimed by a pending getFriendList, and incoming add
	 * requests; only one listener is held, and setOnDeviceFriendEventListener replaces it.
	 */
	private static OnDeviceFriendEventListener mOnDeviceFriendEventListener;
	/**
	 * Single pending getFriendList caller, cleared by onFriendListChange after one delivery.
	 */
	private static OnGetFriendListListener mOnGetFriendListListener;
	/**
	 * Caller of getSociallyNumber waiting while the number was still 0; onGetSociallyNumber never
	 * clears it, so it is called on every later result until another waiting caller replaces it.
	 */
	private static OnGetSNListener mOnGetSNListener;
	/**
	 * Each of these maps holds listeners by the cookie TXDeviceSDK returned for the request; the
	 * matching on... method removes the entry, so a listener is answered at most once, and a
	 * cookie that never gets a result keeps its entry.
	 */
	private static HashMap<Long,OnFetchDeviceFriendInfoListener> mOnFetchDeviceFriendInfoListenerMap = new HashMap<Long,OnFetchDeviceFriendInfoListener>();
	private static HashMap<Long,OnReqAddFriendListener> mOnReqAddFriendListenerMap = new HashMap<Long,OnReqAddFriendListener>();
	private static HashMap<Long,OnConfirmAddFriendListener> mOnConfirmAddFriendListenerMap = new HashMap<Long,OnConfirmAddFriendListener>();
	private static HashMap<Long,OnDeleteFriendListener> mOnDeleteFriendListenerMap = new HashMap<Long,OnDeleteFriendListener>();
	private static HashMap<Long,OnModifyFriendRemarkListener> mOnModifyFriendRemarkListenerMap = new HashMap<Long,OnModifyFriendRemarkListener>();
	
	/**
	 * A non-zero number is treated as already known and answered synchronously on the caller's
	 * thread with error code 0; 0 means not yet available, so the listener waits for
	 * onGetSociallyNumber.
	 */
	public static void getSociallyNumber(OnGetSNListener listener){
		long sn = TXDeviceSDK.getSociallyNumber();
		if(sn != 0){
			listener.onResult(0, sn);
		}
		else{
			mOnGetSNListener = listener;
		}
		QLog.d(TAG, 2, "getSociallyNumber " + sn);
	}
	
	static void onGetSociallyNumber(final int errCode,final long sociallyNumber){
		// Copied to a local so the posted Runnable calls the listener that is pending now, even if
		// getSociallyNumber replaces the field before the Runnable runs.
		final OnGetSNListener listener = mOnGetSNListener;
		if(listener != null){
			TXDeviceSDK.postMain(new Runnable() {
				
				@Override
				public void run() {
					listener.onResult(errCode, sociallyNumber);
				}
			});
		}
		
		QLog.d(TAG, 2, "onGetSociallyNumber " + errCode + " " + sociallyNumber);
	}
	
	/**
	 * With a null listener the request is still sent but nothing is stored, so onFetchFriendInfo
	 * finds no entry and drops the result.
	 */
	public static void fetchDeviceFriendInfo(long sn,OnFetchDeviceFriendInfoListener listener){
		long cookie = TXDeviceSDK.fetchFriendInfo(sn);
		if(listener != null){
			mOnFetchDeviceFriendInfoListenerMap.put(cookie, listener);
		}
		QLog.d(TAG, 2, "fetchDeviceFriendInfo " + sn + " " + cookie);
	}
	
	static void onFetchFriendInfo(final long cookie, final int errCode, final TXDeviceFriendInfo contact){
		TXDeviceSDK.postMain(new Runnable() {
			
			@Override
			public void run() {
				// The lookup and removal run inside the Runnable handed to postMain rather than on
				// the calling thread, so removal and delivery happen together there.
				OnFetchDeviceFriendInfoListener listener = mOnFetchDeviceFriendInfoListenerMap.remove(cookie);
				if(listener != null){
					listener.onResult(errCode, contact);
				}
			}
		});
		QLog.d(TAG, 2, "onFetchFriendInfo " + cookie + " " + errCode + " " + contact);
	}
	
	public static void reqAddFriend(long friendSN,String remarkName,String msg,OnReqAddFriendListener listener){
		// TXDeviceSDK.reqAddFriend takes msg before remarkName, the reverse of this method's
		// parameter order.
		long cookie = TXDeviceSDK.reqAddFriend(friendSN, msg, remarkName);
		if(listener != null){
			mOnReqAddFriendListenerMap.put(cookie, listener);
		}
		QLog.d(TAG, 2, "reqAddFriend " + friendSN + " " + remarkName + " " + cookie);
	}
	
	static void onReqAddFriend(final long cookie, final int errCode){
		TXDeviceSDK.postMain(new Runnable() {
			
			@Override
			public void run() {
				OnReqAddFriendListener listener = mOnReqAddFriendListenerMap.remove(cookie);
				if(listener != null){
					listener.onResult(errCode);
				}
			}
		});
		Log.d(TAG, "onReqAddFriend " + cookie + " " + errCode);
	}
	
	public static void confirmAddFriend(long friendSN,String remarkName, boolean accept, OnConfirmAddFriendListener listener){
		// The listener is kept only when accept is true; for a rejection, onConfirmAddFriend finds
		// no entry for the cookie and the result is dropped.
		long cookie = TXDeviceSDK.confirmAddFriend(friendSN, remarkName, accept);
		if(accept && listener != null){
			mOnConfirmAddFriendListenerMap.put(cookie, listener);
		}
		Log.d(TAG, "confirmAddFriend " + friendSN + " " + remarkName + " " + accept);
	}
	
	static void onConfirmAddFriend(final long cookie, final int errCode){
		TXDeviceSDK.postMain(new Runnable() {
			
			@Override
			public void run() {
				OnConfirmAddFriendListener listener = mOnConfirmAddFriendListenerMap.remove(cookie);
				if(listener != null){
					listener.onResult(errCode);
				}
			}
		});
		Log.d(TAG, "onConfirmAddFriend " + cookie + " " + errCode);
	}
	
	public static void delFriend(long friendSN,OnDeleteFriendListener listener){
		long cookie = TXDeviceSDK.delFriend(friendSN);
		if(listener != null){
			mOnDeleteFriendListenerMap.put(cookie, listener);
		}
		Log.d(TAG, "delFriend " + friendSN + " " + cookie);
	}
	
	static void onDelFriend(final long cookie, final int errCode){
		TXDeviceSDK.postMain(new Runnable() {
			
			@Override
			public void run() {
				OnDeleteFriendListener listener = mOnDeleteFriendListenerMap.remove(cookie);
				if(listener != null){
					listener.onResult(errCode);
				}
			}
		});
		Log.d(TAG, "onDelFriend " + cookie + " " + errCode);
	}
	
	public static void modifyFriendRemark(long friendSN,String remarkName,OnModifyFriendRemarkListener listener){
		long cookie = TXDeviceSDK.modifyFriendRemark(friendSN, remarkName);
		if(listener != null){
			mOnModifyFriendRemarkListenerMap.put(cookie, listener);
		}
		Log.d(TAG, "modifyFriendRemark " + friendSN + " " + remarkName + " " + cookie);
	}
	
	static void onModifyFriendRemark(final long cookie, final int errCode){
		TXDeviceSDK.postMain(new Runnable() {
			
			@Override
			public void run() {
				OnModifyFriendRemarkListener listener = mOnModifyFriendRemarkListenerMap.remove(cookie);
				if(listener != null){
					listener.onResult(errCode);
				}
			}
		});
		Log.d(TAG, "onModifyFriendRemark " + cookie + " " + errCode);
	}
	
	public static void getFriendList(OnGetFriendListListener listener){
		// The returned array only decides whether the list is ready; the listener is handed
		// TXDeviceSDK.mDeviceFriendList, not this array. When the array is null or the listener is
		// null, the listener is parked for onFriendListChange, so passing null clears any caller
		// already waiting.
		TXDeviceFriendInfo[] info = TXDeviceSDK.getFriendList();
		if(info != null && listener != null){
			listener.onResult(0, TXDeviceSDK.mDeviceFriendList);
		}
		else{
			mOnGetFriendListListener = listener;
		}
		Log.d(TAG, "getFriendList");
	}
	
	static void onFriendListChange(final int errCode,final ArrayList<TXDeviceFriendInfo>friendList){
		// A pending getFriendList caller takes priority: it is cleared before posting so it is
		// answered once, and in that case the event listener is not told of this change.
		if(mOnGetFriendListListener != null){
			final OnGetFriendListListener listener = mOnGetFriendListListener;
			mOnGetFriendListListener = null;
			TXDeviceSDK.postMain(new Runnable() {
				
				@Override
				public void run() {
					listener.onResult(errCode, friendList);
				}
			});
		}
		else if(mOnDeviceFriendEventListener != null){
			final OnDeviceFriendEventListener listener = mOnDeviceFriendEventListener;
			TXDeviceSDK.postMain(new Runnable() {
				
				@Override
				public void run() {
					listener.onFriendListChange(errCode, friendList);
				}
			});
		}
		Log.d(TAG, "onFriendListChange " + errCode);
	}
	
	public static String getFriendInitialName(long friendSN){
		return TXDeviceSDK.getFriendInitialName(friendSN);
	}
	
	public static void setOnDeviceFriendEventListener(OnDeviceFriendEventListener listener){
		mOnDeviceFriendEventListener = listener;
	}
	
	/**
	 * The request is dropped silently when no event listener is set.
	 */
	static void onReceiveAddFriendReq(final long socialNumber,final TXDeviceFriendInfo info,final String validationMsg){
		final OnDeviceFriendEventListener listener = mOnDeviceFriendEventListener;
		if(listener != null){
			TXDeviceSDK.postMain(new Runnable() {
				
				@Override
				public void run() {
					listener.onReceiveAddFriendReq(socialNumber, info, validationMsg);
				}
			});
		}
	}
	
	/**
	 * The repeating poll task; non-null means a poll loop is scheduled.
	 */
	private static Runnable onlineStatusRunnable = null;
	/**
	 * intervalSec 0 stops a running loop; 10 or more starts one only if none runs. Values from 1
	 * to 9, negatives, or a new interval while a loop runs change nothing. Example: 30 polls
	 * immediately, then every 30 * 1000 = 30000 ms.
	 */
	public static void updateBinderListOnlineStatus(final int intervalSec){
		if(intervalSec == 0 && onlineStatusRunnable != null){
			TXDeviceSDK.getInstance().removeMainRunnable(onlineStatusRunnable);
			onlineStatusRunnable = null;
		}
		if(intervalSec >= 10 && onlineStatusRunnable == null){
			onlineStatusRunnable = new Runnable() {
				
				@Override
				public void run() {
					TXDeviceSDK.updateFriendOnlineStatus();
					// The Runnable reposts itself after each poll, so a single post keeps the loop
					// going until removeMainRunnable drops it.
					TXDeviceSDK.getInstance().postMainDelay(onlineStatusRunnable, intervalSec * 1000);
				}
			};
			// The first poll runs synchronously on the caller before the first delayed one.
			TXDeviceSDK.updateFriendOnlineStatus();
			TXDeviceSDK.getInstance().postMainDelay(onlineStatusRunnable, intervalSec * 1000);
		}
	}
	
	/**
	 * 获取SN结果回调
	 *
	 */
	public static interface OnGetSNListener{
		/**
		 * 获取SN结果回调
		 * @param errCode	错误码，0为获取到SN
		 * @param sociallyNumber	用户SocialllyNumber
		 */
		void onResult(int errCode, long sociallyNumber);
	}
	
	/**
	 * 拉取好友详情回调
	 *
	 */
	public static interface OnFetchDeviceFriendInfoListener{
		/**
		 * 拉取好友详情结果回调
		 * @param errCode	错误码
		 * @param contact	拉取到的好友详情
		 */
		void onResult(int errCode, TXDeviceFriendInfo contact);
	}
	
	/**
	 * 添加好友结果回调
	 *
	 */
	public static interface OnReqAddFriendListener{
		/**
		 * 添加好友结果回调
		 * @param errCode	错误码
		 */
		void onResult(int errCode);
	}
	
	/**
	 * 确认好友结果回调
	 *
	 */
	public static interface OnConfirmAddFriendListener{
		/**
		 * 确认好友结果回调
		 * @param errCode	错误码
		 */
		void onResult(int errCode);
	}
	
	/**
	 * 删除好友结果回调
	 *
	 */
	public static interface OnDeleteFriendListener{
		/**
		 * 删除好友结果回调
		 * @param errCode	错误码
		 */
		void onResult(int errCode);
	}
	
	/**
	 * 修改好友备注结果回调
	 *
	 */
	public static interface OnModifyFriendRemarkListener{
		/**
		 * 修改好友备注结果回调
		 * @param errCode	错误码
		 */
		void onResult(int errCode);
	}
	
	/**
	 * 获取好友列表结果回调
	 *
	 */
	public static interface OnGetFriendListListener{
		/**
		 * 获取好友列表结果回调
		 * @param errCode	错误码
		 * @param friendList 好友列表
		 */
		void onResult(int errCode,ArrayList<TXDeviceFriendInfo>friendList);
	}
	
	/**
	 * 好友事件回调
	 * 包括收到添加通知、好友列表更新变化
	 *
	 */
	public static interface OnDeviceFriendEventListener{
		/**
		 * 收到添加请求通知
		 * @param socialNumber	请求添加的Socially Number
		 * @param contact	请求添加的好友详情
		 * @param validationMsg	请求添加的验证信息
		 */
		void onReceiveAddFriendReq(long socialNumber, TXDeviceFriendInfo contact, String validationMsg);
		/**
		 * 收到好友列表变化通知
		 * @param errCode	错误码
		 * @param friendList 好友列表
		 */
		void onFriendListChange(int errCode, ArrayList<TXDeviceFriendInfo>friendList);
	}
	
}
