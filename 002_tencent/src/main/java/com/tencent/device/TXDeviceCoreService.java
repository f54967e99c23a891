/*
 * Android Service that exposes TXDeviceSDK to bound clients through an ITXDeviceCoreService binder
 * stub, whose methods forward to native calls or return shared SDK fields such as the friend and
 * binder lists. The static init sets up JNI, registers a "FileMsg" filter, initializes the SDK
 * from a TXLoginInfo and then starts this service; unInit stops it. The binder is built in
 * onCreate and handed out by onBind.
 */
package com.tencent.device;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.device.info.TXBinderInfo;
import com.tencent.device.info.TXContactInfo;
import com.tencent.device.info.TXDeviceFriendInfo;
import com.tencent.device.info.TXLoginInfo;

import java.util.ArrayList;

/**
 * 通信服务
 */
public class TXDeviceCoreService extends Service {
	static String TAG = "TXDeviceCoreService";
	/**
	 * Null until onCreate runs; after that the same instance is returned from every onBind.
	 */
	private TXDeviceServiceBinder mServiceBinder = null;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return mServiceBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		QLog.i(TAG, 2,  "onCreate");

		mServiceBinder = new TXDeviceServiceBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		QLog.i(TAG, 2, "onStartCommand");

		// START_NOT_STICKY: if the system kills the process, the service is not recreated until
		// something starts it again, such as init.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");

		super.onDestroy();
	}

	/**
	 * Calls from other processes arrive on binder threads, not on the main thread.
	 */
	public class TXDeviceServiceBinder extends ITXDeviceCoreService.Stub {
		@Override
		public long getSelfDin() throws RemoteException {
			long self = TXDeviceSDK.nativeGetSelfDin();
			return self;
		}

		
		@Override
		public boolean isBinderOrDeviceFriend(long din) {
			return TXDeviceSDK.isBinderOrDeviceFriend(din);
		}

		@Override
		public ArrayList<TXDeviceFriendInfo> getDeviceFriendList() throws RemoteException {
			// Returns the SDK's shared list field as is; no new list is built here.
			return TXDeviceSDK.mDeviceFriendList;
		}

		@Override
		public ArrayList<TXBinderInfo> getBinderList() throws RemoteException {
			return TXDeviceSDK.mBinderList;
		}

		@Override
		public TXContactInfo getTXContactInfo(String uin) throws RemoteException {
			return TXDeviceSDK.getTXContactInfo(uin);
		}

		@Override
		public void notifyVideoServiceStarted() throws RemoteException {
			// Signals that the video service is running, and the SDK then invokes its pending
			// intent.
			TXDeviceSDK.invokePendingIntent();
		}

		@Override
		public byte[] getVideoChatSignature() throws RemoteException {
			return TXDeviceSDK.nativeGetVideoChatSignature();
		}

		@Override
		public void sendVideoCall(long peerUin, int msgType, byte[] signature)
				throws RemoteException {
			TXDeviceSDK.nativeSendVideoCall(peerUin, msgType, signature);
		}

		@Override
		public void sendVideoCallM2M(long groupId, int msgType, byte[] signature)
				throws RemoteException {
			TXDeviceSDK.nativeSendVideoCallM2M(groupId, msgType, signature);
		}

		@Override
		public void sendVideoCMD(long to, int cmd, byte[] content)
				throws RemoteException {
			TXDeviceSDK.nativeSendVideoCMD(to, cmd, content);
		}

		@Override
		public void sendLANCommunicationCMD(byte[] lanCMDBuffer)
				throws RemoteException {
			TXDeviceSDK.sendLANCommunicationCMD(lanCMDBuffer);
		}

		@Override
		public void reportCommunicationTime(long peeruin, long duration,
				int result) throws RemoteException {
			TXDeviceSDK.reportCommunicationTime(peeruin, duration, result);
		}

		@Override
		public void drAddItem(long uin, long friendDin, String eventKey,
				int pageID, int eventResult) throws RemoteException {
			TXDeviceSDK.drAddItem(uin, friendDin, eventKey, pageID, eventResult);			
		}

		@Override
		public void setVideoPID(int pid) throws RemoteException {
			TXDeviceSDK.setVideoPID(pid);			
		}
		
		@Override
		public String getUSBPath() throws RemoteException {
			return TXDeviceSDK.USBPATH;
		}
	}
	
	public static void init(Context context, TXLoginInfo login, int testMode){
		// A null context fails here before any native setup. A null login throws
		// NullPointerException only when its fields are read, after JNI and context init have
		// already run.
		if(context == null){
			throw new RuntimeException("Init TXDeviceSDK failed,context is null.");
		}
		// Steps run in a fixed order: JNI init, the "FileMsg" filter, context init, then the
		// native init with the login fields. The service starts only after all of them return.
		TXDeviceSDK.getInstance().initJNI();

		TXDeviceSDK.regFileTransferFilter("FileMsg");
		TXDeviceSDK.init(context);
		
		// The license string becomes bytes with the platform default charset, which is UTF-8 on
		// Android.
		TXDeviceSDK.getInstance().init(login.deviceName, login.license.getBytes(), login.serialNumber, login.srvPubKey,login.productId,login.productVersion,login.networkType,login.runMode,login.sysPath,login.sysCapacity,
				login.appPath,login.appCapacity,login.tmpPath,login.tmpCapacity,testMode);
		
		Intent service = new Intent(context, TXDeviceCoreService.class);
		// Calling init again starts the service again; onCreate runs only when no instance is
		// alive, while onStartCommand runs on each start.
		context.startService(service);
	}
	
	public static void unInit(Context context){
		// A null context is ignored, and the service keeps running.
		if(context != null){
			Intent service = new Intent(context, TXDeviceCoreService.class);
			context.stopService(service);
		}
	}

}
