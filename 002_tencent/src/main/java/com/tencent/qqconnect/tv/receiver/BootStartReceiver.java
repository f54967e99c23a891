/*
 * Logs the action of each broadcast it receives and does nothing else; nothing is started or set
 * up here.
 */
package com.tencent.qqconnect.tv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.device.QLog;

/**
 * 开机自启动广播接收器
 */
public class BootStartReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		QLog.e("BootStartReceiver", android.util.Log.VERBOSE, "QQConnect TV onReceive: " + intent.getAction());
	}
}
