/*
 * Exposes the device's contacts and a way to start a video call to other processes through an
 * IVoiceAssitService binder. Contacts are built from the SDK's binder and friend lists on each
 * call, and a call starts only for a known contact while the network is up and the device is
 * online; the service keeps no state of its own.
 */
package com.tencent.qqconnect.tv.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.device.QLog;
import com.tencent.device.TXDeviceAVManager;
import com.tencent.device.TXDeviceSDK;
import com.tencent.device.info.TXBinderInfo;
import com.tencent.device.info.TXDeviceFriendInfo;
import com.tencent.device.tvdemo.ContactInfo;
import com.tencent.device.tvdemo.IVoiceAssitService;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class VoiceAssistService extends Service {
	private String TAG = "VoiceAssistService";

	/**
	 * Each remote call is handed straight to the private methods below.
	 */
	private IVoiceAssitService.Stub mVoiceAssitServiceStub = new IVoiceAssitService.Stub() {

		@Override
		public List<ContactInfo> getContactList() throws RemoteException {
			return getContactUin();
		}

		@Override
		public void startVideoChat(long uin) throws RemoteException {
			startVideoChatWithUin(uin);
		}

	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return mVoiceAssitServiceStub;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		QLog.w(TAG, android.util.Log.VERBOSE, "onStartCommand");
		// Not sticky: the system does not recreate the service after killing it unless it is
		// started again.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		QLog.w(TAG, android.util.Log.VERBOSE, "onDestroy");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		QLog.w(TAG, android.util.Log.VERBOSE, "onCreate");
	}
	
	/**
	 * Builds fresh ContactInfo copies with binders first, then device friends; there is no
	 * deduplication, so a uin present in both lists appears twice.
	 */
	private List<ContactInfo> getContactUin() {
		ArrayList<TXBinderInfo> binderInfos  = TXDeviceSDK.mBinderList;
        ArrayList<TXDeviceFriendInfo> friendInfos = TXDeviceSDK.mDeviceFriendList;
        List<ContactInfo> uinList = new ArrayList<ContactInfo>();
        for (TXBinderInfo binder : binderInfos) {
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.uin = binder.uin;
            contactInfo.headUrl = binder.headUrl;
            contactInfo.remark = binder.remark;
        	uinList.add(contactInfo);
        }
        for (TXDeviceFriendInfo friend : friendInfos) {
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.uin = friend.uin;
            contactInfo.headUrl = friend.headUrl;
            contactInfo.remark = friend.remark;
        	uinList.add(contactInfo);
        }
        for (int i = 0; i < uinList.size(); i++) {
        	QLog.w(TAG, android.util.Log.VERBOSE, "getContactUin["+i+"] = " +
        			uinList.get(i).uin);
        }
        return uinList;
	}

	/**
	 * Checks run in order: an unknown uin only logs, then no network, then offline each show a
	 * toast; only when all pass is the call activity launched.
	 */
	private void startVideoChatWithUin(long uin) {
		if (!TXDeviceSDK.isBinderOrDeviceFriend(uin)) {
			QLog.w(TAG, android.util.Log.VERBOSE, "uin "+uin + "!!! is not a Contact");
		} else {
			if (!UIUtils.isNetworkAvailable(this)) {
				CommonApplication.showToastMessage("网络未连接", true);
			} else if (!TXDeviceService.isOnline) {
	            CommonApplication.showToastMessage("已经离线了", true);
			} else {
				TXDeviceAVManager.startVideoChatActivity(uin);
	            CommonApplication.showToastMessage("正在启动视频通话", true);
			}
		}
	}

}
