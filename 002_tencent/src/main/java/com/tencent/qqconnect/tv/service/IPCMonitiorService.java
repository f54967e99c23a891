/*
 * Watches the LAN for cameras, connects to newly found ones and reports changes in the connected
 * set to one listener set through the binder. onCreate registers receivers, starts the LAN engine
 * and posts a scan that repeats every 15 seconds. Scan responses fill mIPCMap by din, a connect
 * success moves that entry into mCurIPCs, and a closed connection removes it. Each report diffs
 * mLastIPCs against mCurIPCs, then copies the current list into the last one; reports are skipped
 * while the video process runs.
 */
package com.tencent.qqconnect.tv.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.device.QLog;
import com.tencent.device.TXDeviceSDK;
import com.tencent.lan.LANCommunicationController;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.callback.OnNotifyIPCListChangeListener;
import com.tencent.qqconnect.tv.info.IPCCameraInfo;
import com.tencent.qqconnect.tv.lan.LanEventController;
import com.tencent.qqconnect.tv.notifydatahelper.NotifyDataChangeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IPCMonitiorService extends Service {
	/**
	 * Static, so it outlives one service object; it keeps a second onCreate from registering
	 * receivers and posting the scan again until onDestroy clears it.
	 */
	public static boolean mIsMonitorServiceRunning = false;
	private boolean mIsInitedLanEngine = false;
	private Handler mHandler;
	private ArrayList<IPCCameraInfo> mCurIPCs = new ArrayList<IPCCameraInfo>();
	/**
	 * Snapshot of mCurIPCs as last reported to the listener, used as the before side of each diff.
	 */
	private ArrayList<IPCCameraInfo> mLastIPCs = new ArrayList<IPCCameraInfo>();
	/**
	 * Every camera seen in a scan response, keyed by din; later connect and close events look
	 * their info up here.
	 */
	private HashMap<Long, IPCCameraInfo> mIPCMap = new HashMap<Long, IPCCameraInfo>();
	private BroadcastHandler mBroadcastHandler;
	protected BroadcastHandler mLocalBroadcastHandler;
	private OnNotifyIPCListChangeListener mNotifyIPCListListener = null;
	private IPCBinder mBinder = new IPCBinder();
	/**
	 * Din of the most recent successful connection, reset to 0 when that same din closes; 0 means
	 * none.
	 */
	public static long currentConnectDin = 0;

	/**
	 * Keeps the first 10 characters after the last slash and parses them as a number; any failure,
	 * such as a shorter segment or non-digit text, yields 0.
	 */
	private long getPid(String headUrl) {
		long pid = 0;
		try {
			headUrl = headUrl.substring(headUrl.lastIndexOf("/") + 1);
			headUrl = headUrl.substring(0, 10);
			pid = Long.valueOf(headUrl);
		} catch (Exception e) {
		}
		return pid;
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		QLog.w("monitorIPC", 4, "IPCMonitorService onBind.");
		return mBinder;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		QLog.w("monitorIPC", 4, "IPCMonitorService onCreate.");
		if (!mIsMonitorServiceRunning) {
			mIsMonitorServiceRunning = true;
			IntentFilter deviceFilter = new IntentFilter();
			deviceFilter.addAction("ACTION_ON_RECEIVE_DEVICE_RESPONCE");
			deviceFilter.addAction("OnDeviceScanTimeOut");
			deviceFilter.addAction("OnDeviceConnTimeOut");
			deviceFilter.addAction("OnDeviceConnSuccess");
			mLocalBroadcastHandler = new BroadcastHandler();
	        // Scan and connect results arrive through LocalBroadcastManager, while list and close
	        // events come as ordinary broadcasts, so the same handler class is registered twice.
	        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastHandler, deviceFilter);
			IntentFilter filter = new IntentFilter();
			filter.addAction("BinderListChange");
			filter.addAction("OnFriendListChange");
			filter.addAction("ACTION_ON_CLOSE_VIDEO_PROCESS");
			filter.addAction("ACTION_ON_DEVICE_CONNECT_CLOSED");
			mBroadcastHandler = new BroadcastHandler();
			registerReceiver(mBroadcastHandler, filter);
			mHandler = new Handler();
			try {
				initLanEngine();
				mHandler.post(mScanRunnable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onDestroy() {
		QLog.w("monitorIPC", 4, "IPCMonitorService onDestroy.");
		mIsMonitorServiceRunning = false;
		mHandler.removeCallbacksAndMessages(null);
		mIsInitedLanEngine = false;
		if (null != mLocalBroadcastHandler) {
			try {
		        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastHandler);
		        unregisterReceiver(mBroadcastHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
	/**
	 * Starts the LAN engine once, using this device's din as its identity; while the SDK reports
	 * din 0 it stays uninitialized.
	 */
	private void initLanEngine(){
		if (mIsInitedLanEngine) {
			return;
		}
		long selfDin = TXDeviceSDK.nativeGetSelfDin();
		QLog.w("monitorIPC", 4, "IPCMonitorService initLanEngine, selfDin: " + selfDin);
		if (0 != selfDin) {
			LANCommunicationController.getInstance().initLAN(getApplicationContext(),
					String.valueOf(selfDin), LanEventController.getInstance().setContext(this),
					false);
			QLog.w("monitorIPC", 4, "initLanEngine success.");
			mIsInitedLanEngine = true;
		} else {
			QLog.w("monitorIPC", 4, "initLanEngine failed,din is " + selfDin);
		}
	}

	/**
	 * Appends item only if no element has the same din; comparison is by din, not by object.
	 */
	private void addIPCWithDeduplicateElments(List<IPCCameraInfo> list, IPCCameraInfo item) {
		for (IPCCameraInfo i : list) {
			if (i.din == item.din) {
				return;
			}
		}
		list.add(item);
		return;
	}
	
	/**
	 * Replaces dest's contents with deep copies of src, so later edits to the current list leave
	 * the snapshot unchanged; a null src leaves dest as it was.
	 */
	private void deepCopyElments(List<IPCCameraInfo> src, List<IPCCameraInfo> dest) {
		if (null == src) {
			return;
		}
		if (null == dest) {
			dest = new ArrayList<IPCCameraInfo>();
	    }
		dest.clear();
		for (IPCCameraInfo i : src) {
			dest.add(i.deepCopy());
		}
	}
	
	/**
	 * Removes the first element with a matching din and returns at once, so the for-each loop
	 * never continues over the list it just changed.
	 */
	private void removeIPC(List<IPCCameraInfo> list, IPCCameraInfo item) {
		for (IPCCameraInfo i : list) {
			if (i.din == item.din) {
				list.remove(i);
				return;
			}
		}
	}
	private boolean isContainIPC(List<IPCCameraInfo> list, IPCCameraInfo item) {
		for (IPCCameraInfo i : list) {
			if (i.din == item.din) {
				return true;
			}
		}
		return false;
	}
	private Runnable mScanRunnable = new Runnable() {
		@Override
		public void run() {
			if (TXDeviceService.videoProcessIsRun()) {
				QLog.w("monitorIPC", 4, "IPCMonitorService videoProcessIsRun so not scan.");
			} else {
				QLog.w("monitorIPC", 4, "IPCMonitorService startScan.");
				LANCommunicationController.getInstance();
				LANCommunicationController.startDeviceScan(3);
			}
			// Reschedules itself every 15000 ms even when no scan was started; onDestroy removes
			// it.
			mHandler.postDelayed(mScanRunnable, 15000);
		}
	};
	
	class BroadcastHandler extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "BinderListChange": {
				break;
			}
			case "OnFriendListChange": {
				break;
			}
			case "ACTION_ON_RECEIVE_DEVICE_RESPONCE": {
				long din = intent.getLongExtra("din", 0);
				String remark = intent.getStringExtra("remark");
				String headUrl = intent.getStringExtra("headUrl");
				IPCCameraInfo currentIPC = new IPCCameraInfo();
				currentIPC.din = din;
				currentIPC.remark = remark;
				currentIPC.headUrl = headUrl;
				// 加入影射
				QLog.w("monitorIPC", 4, "扫描到" + din);
				// Stored on every response, so a repeat scan refreshes remark and headUrl for that
				// din.
				mIPCMap.put(din, currentIPC);
				// Connects only to cameras not already connected, and not while the video process
				// runs.
				if (!isContainIPC(mCurIPCs, currentIPC) && !TXDeviceService.videoProcessIsRun()) {
					QLog.w("monitorIPC", 4, "连接前先通知");
					// Reports any change still pending since the last report, then snapshots
					// mCurIPCs, before starting the new connection.
					NotifyDataChangeHelper.notifyAfterIPCListChange(mLastIPCs, mCurIPCs, mNotifyIPCListListener);
					deepCopyElments(mCurIPCs, mLastIPCs);
					QLog.w("monitorIPC", 4, "准备连接" + din);
					LANCommunicationController.notifyDeviceConnect(currentIPC.din, 5, 1);
				}
				break;
			}
			case "OnDeviceScanTimeOut": {
				break;
			}
			case "OnDeviceConnSuccess": {
				long din = intent.getLongExtra("din", 0);
				QLog.w("monitorIPC", 4, "连上了" + din);
				currentConnectDin = din;
				// Only a din seen in a scan response can be added; a success for an unknown din
				// just updates currentConnectDin.
				IPCCameraInfo nCur = mIPCMap.get(din);
				if (nCur != null && !TXDeviceService.videoProcessIsRun()) {
					QLog.w("monitorIPC", 4, "video process is not, 连上结果通知 din " + nCur.din);
					addIPCWithDeduplicateElments(mCurIPCs, nCur);
					for (int i = 0; i < mCurIPCs.size(); i++) {
						QLog.w("monitorIPC", 4, "连上后mCurIPC " + i + ", din: " + mCurIPCs.get(i).din);
					}
					NotifyDataChangeHelper.notifyAfterIPCListChange(mLastIPCs, mCurIPCs, mNotifyIPCListListener);
					deepCopyElments(mCurIPCs, mLastIPCs);
				}
				break;
			}
			case "OnDeviceConnTimeOut": {
				CommonApplication.showToastMessage("连接摄像头失败，请确定在同一局域网");
				break;
			}
			case "ACTION_ON_CLOSE_VIDEO_PROCESS": {
				break;
			}
			case "ACTION_ON_DEVICE_CONNECT_CLOSED": {
				long din = intent.getLongExtra("din", 0);
				QLog.w("monitorIPC", 4, "断开了" + din);
				// Clears currentConnectDin only if the closed camera is the one last connected,
				// e.g. closing 5 while 7 is current leaves 7.
				if (currentConnectDin == din) {
					currentConnectDin = 0;
				}
				IPCCameraInfo nRemove = mIPCMap.get(din);
				if (nRemove != null) {
					QLog.w("monitorIPC", 4, "及时移除" + din);
					removeIPC(mCurIPCs, nRemove);
					for (int i = 0; i < mCurIPCs.size(); i++) {
						QLog.w("monitorIPC", 4, "移除后当前mCurIPC " + i + ", din: " + mCurIPCs.get(i).din);
					}
				}
				if (!TXDeviceService.videoProcessIsRun()) {
					for (int i = 0; i < mLastIPCs.size(); i++) {
						QLog.w("monitorIPC", 4, "移除前mLastIPCs " + i + ", din: " + mLastIPCs.get(i).din);
					}
					QLog.w("monitorIPC", 4, "video process is not, 移除结果通知");
					NotifyDataChangeHelper.notifyAfterIPCListChange(mLastIPCs, mCurIPCs, mNotifyIPCListListener);
					deepCopyElments(mCurIPCs, mLastIPCs);
				}
				break;
			}
			}
		}
	}

	/**
	 * Lets a bound client set the listener that receives list changes and reset all tracked
	 * cameras.
	 */
	public class IPCBinder extends Binder {
		public void setNotifyIPCListChangeListener(OnNotifyIPCListChangeListener listener) {
			mNotifyIPCListListener = listener;
		}
		public void clearIPCDatas() {
			QLog.w("monitorIPC", 4, "IPCMonitorService clearIPCDatas.");
			mCurIPCs.clear();
			mLastIPCs.clear();
			mIPCMap.clear();
		}
	}
}
