/*
 * Shows a toast when removable media is mounted or unmounted and refreshes the static
 * TXDeviceSDK.USBPATH from StorageUtil each time, so other code reading that field sees the
 * current USB path.
 */
package com.tencent.qqconnect.tv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.device.TXDeviceSDK;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.utils.StorageUtil;

public class USBReceiver extends BroadcastReceiver {
	public static final String TAG = "USBReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "BroadcastReceiver:" + intent.getAction());
		Log.d(TAG, "path:" + intent.getData().getPath());

		if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
			// 插入U盘
			CommonApplication.showToastMessage("插入U盘", false);
		    TXDeviceSDK.USBPATH = StorageUtil.getUSBPath(context);
		    Log.e(TAG, "USB路径是：" + TXDeviceSDK.USBPATH);
		}

		if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			// 拔出U盘
			CommonApplication.showToastMessage("拔出U盘", false);
			// The path is looked up again rather than cleared on unmount, so the field holds
			// whatever StorageUtil reports after the removal.
			TXDeviceSDK.USBPATH = StorageUtil.getUSBPath(context);
			Log.e(TAG, "USB路径是：" + TXDeviceSDK.USBPATH);
		}
	}
}
