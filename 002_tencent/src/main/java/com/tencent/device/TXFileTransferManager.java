/*
 * Tracks file transfers started through TXDeviceSDK. Each start method returns the transfer id
 * from TXDeviceSDK and stores the caller's listener under it, and progress and completion results
 * are routed back by that id. Progress reaches the listener directly on the reporting thread,
 * while completion and incoming-file notices go through TXDeviceSDK.postMain. One optional
 * callback decides whether incoming files are downloaded automatically.
 */
package com.tencent.device;

import android.util.Log;

import com.tencent.device.info.TXFileTransferInfo;

import java.util.HashMap;

public class TXFileTransferManager {
	public static final String TAG="TXFileTransferManager";
	/**
	 * Holds one listener per transfer id; a later registration for the same id replaces the
	 * earlier one, and completion removes the entry.
	 */
	private static HashMap<Long,OnFileTransferListener> mOnFileTransferListenerMap = new HashMap<Long,OnFileTransferListener>();
	private static OnReceiveFileListener mOnReceiveFileListener;
	private static IFileAutoDownloadControllCallback mIFileAutoDownloadControllCallback = null;
	
	static void onFileTransferProgress(long id,long progress,long maxProgress){
		// Uses get, not remove, so the listener stays registered for further progress; it is
		// called synchronously, not posted.
		OnFileTransferListener listener = mOnFileTransferListenerMap.get(id);
		if(null != listener){
			listener.onProgress(progress, maxProgress);
		}
	}
	
	static void onFileTransferComplete(final TXFileTransferInfo info,final int errCode){
		Log.d(TAG, "onFileTransferComplete " + info + " " + errCode);
		// Removed before posting so a completion is delivered at most once per registration; info
		// must be non-null because its id is read here.
		final OnFileTransferListener listener = mOnFileTransferListenerMap.remove(info.id);
		if(null != listener){
			TXDeviceSDK.postMain(new Runnable() {
				
				@Override
				public void run() {
					listener.onComplete(info, errCode);
				}
			});
		}
	}
	
	/**
	 * Attaches a listener to a transfer by info.id, whether or not it was started through this
	 * class; null info or listener is ignored.
	 */
	public static void setOnFileTransferListener(TXFileTransferInfo info,OnFileTransferListener listener){
		Log.d(TAG, "setOnFileTransferListener " + info);
		if(null != info && null != listener){
			mOnFileTransferListenerMap.put(info.id, listener);
		}
	}
	
	public static long uploadFile(String filePath, int channelType, int fileType, OnFileTransferListener listener){
		long id = TXDeviceSDK.uploadFile(filePath, channelType, fileType);
		if(null != listener){
			mOnFileTransferListenerMap.put(id, listener);
		}
		return id;
	}
	
	public static long sendFileTo(long targetId,String filePath, byte[] buffExtra, String businessName,OnFileTransferListener listener){
		long id = TXDeviceSDK.sendFileTo(targetId, filePath, buffExtra, businessName);
		if(null != listener){
			mOnFileTransferListenerMap.put(id, listener);
		}
		return id;
	}
	
	public static long downloadFile(byte[] fileKey,OnFileTransferListener listener){
		long id = TXDeviceSDK.downloadFile(fileKey);
		if(null != listener){
			mOnFileTransferListenerMap.put(id, listener);
		}
		return id;
	}
	
	public static long downloadMiniFile(String fileKey,int fileType,String miniToken,OnFileTransferListener listener){
		long id = TXDeviceSDK.downloadMiniFile(fileKey,fileType,miniToken);
		if(null != listener){
			mOnFileTransferListenerMap.put(id, listener);
		}
		return id;
	}
	
	public static void cancelTransfer(long id){
		TXDeviceSDK.cancelTransfer(id);
	}
	
	public static void regFileTransferFilter(String strBusinessName){
		TXDeviceSDK.regFileTransferFilter(strBusinessName);
	}
	
	public static void setOnReceiveFileListener(OnReceiveFileListener listener){
		mOnReceiveFileListener = listener;
	}
	
	static void onReceiveFile(final TXFileTransferInfo info){
		Log.d(TAG, "onReceiveFile " + info);
		if(null != mOnReceiveFileListener){
			TXDeviceSDK.postMain(new Runnable() {
				
				@Override
				public void run() {
					// Re-read inside the Runnable, so a listener cleared to null before the
					// Runnable runs is not called.
					OnReceiveFileListener listener = mOnReceiveFileListener;
					if(null != listener){
						listener.onReceiveFile(info);
					}
				}
			});
		}
	}
	
	public static String getMiniDownloadURL(String file_key, int file_type){
		return TXDeviceSDK.getMiniDownloadURL(file_key, file_type);
	}
	
	public static interface OnFileTransferListener{
		public void onComplete(TXFileTransferInfo info,int errCode);
		public void onProgress(long progress,long maxProgress);
	}
	
	public static interface OnReceiveFileListener{
		void onReceiveFile(TXFileTransferInfo info);
	}
	
	public static interface IFileAutoDownloadControllCallback{
		boolean onFileAutoDownload(long fileSize,byte channelType);
	}
	
	/**
	 * An instance method, unlike the rest of this class, so it needs an object to call it. A
	 * non-null callback turns TXDeviceSDK's auto-download control on and null turns it off.
	 */
	public void setfileAutoDownloadControllCallback(IFileAutoDownloadControllCallback cb){
		mIFileAutoDownloadControllCallback = cb;
		TXDeviceSDK.enableAutoDownloadControll(cb == null ? false : true);
	}
	
	static boolean onAutoDownload(long fileSize,byte channelType){
		// With no callback set, every file is allowed (true); otherwise the callback's answer for
		// this size and channel type is returned synchronously.
		return mIFileAutoDownloadControllCallback == null ? true : mIFileAutoDownloadControllCallback.onFileAutoDownload(fileSize, channelType); 
	}
}
