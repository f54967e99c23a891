/*
 * Turns four notification-bar broadcast actions into commands on the bound player service. A
 * lazily created singleton registers one receiver against a context that it keeps statically.
 */
package com.tencent.qqmusicsdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.qqmusicsdk.protocol.PlayStateHelper;
import com.tencent.qqmusicsdk.sdklog.SDKLog;

/**
 * 提供系统级通知栏广播监听
 * 
 *
 */
public class MainBroadcastReceiver {
	private static MainBroadcastReceiver mInstance;
	private static String TAG = "MainBroadcastReceiver";
	private static Context mContext;
	
	public static MainBroadcastReceiver getInstance() {
		if(mInstance == null)
			mInstance = new MainBroadcastReceiver();
		
		return mInstance;
	}
	
	private MainBroadcastReceiver() {
		
	}
	
	public void register(Context context) {
		// Stored statically because unregister uses it, so register must come first.
		mContext = context;
		
		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction("com.tencent.qqmusicsdk.ACTION_SERVICE_NEXT_TASKBAR");
		commandFilter.addAction("com.tencent.qqmusicsdk.ACTION_SERVICE_PREVIOUS_TASKBAR");
		commandFilter.addAction("com.tencent.qqmusicsdk.ACTION_SERVICE_TOGGLEPAUSE_TASKBAR");
		commandFilter.addAction("com.tencent.qqmusicsdk.ACTION_SERVICE_CLOSE_TASKBAR");
		mContext.registerReceiver(mIntentReceiver, commandFilter);
	}
	
	public void unregister() {
		mContext.unregisterReceiver(mIntentReceiver);
	}
	
	/*
	 * 响应通知栏广播事件
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents with no action are ignored before any logging.
			if(intent == null) {
				return;
			}
			String action = intent.getAction();
			if(action == null) {
				return;
			}
			
			SDKLog.d(TAG, "Action = "+action);

			try {
				// Actions are only acted on while the player service is open; otherwise they are
				// dropped.
				if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
					// Close stops playback first and then removes the notification.
					if ("com.tencent.qqmusicsdk.ACTION_SERVICE_CLOSE_TASKBAR".equals(action)) {
						QQMusicServiceBindHelper.sService.stop();
						QQMusicServiceBindHelper.sService.deleteNotification();
					} else if ("com.tencent.qqmusicsdk.ACTION_SERVICE_NEXT_TASKBAR".equals(action)) {
						QQMusicServiceBindHelper.sService.next();
					} else if ("com.tencent.qqmusicsdk.ACTION_SERVICE_PREVIOUS_TASKBAR".equals(action)) {
						QQMusicServiceBindHelper.sService.prev();
					} else if ("com.tencent.qqmusicsdk.ACTION_SERVICE_TOGGLEPAUSE_TASKBAR".equals(action)) {
						// Pause toggling goes through PlayStateHelper rather than a direct service
						// call.
						PlayStateHelper.touch();
					}
					
					// Runs after whichever branch matched, so every action is also relayed.
					QQMusicService.getSpecialNeedInterface().sendAction(action);
				}
			} catch (Exception e) {
				// Failures from the service calls or the relay are printed and swallowed, so
				// onReceive never throws.
				e.printStackTrace();
			}
		}
	};
}
