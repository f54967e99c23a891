/*
 * Watches wired headset plug broadcasts, records the plug state, and re-registers the media button
 * receiver 1.5 s after each plug-in on a main-looper handler. An unplug cancels any pending
 * registration and unregisters at once. The receiver creates its MediaButtonListener lazily on the
 * first plug-in, so an unplug before any plug-in finds it null and does nothing. register attaches
 * the broadcast receiver, and unRegister detaches it and clears all pending handler work.
 */
package com.tencent.qqmusicsdk.player.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qqmusicsdk.sdklog.SDKLog;

public class HeadSetPlugListener {
	private static final String TAG = "HeadSetPlugListener";
	/**
	 * Reflects the last broadcast received; because ACTION_HEADSET_PLUG is a sticky broadcast,
	 * registering usually delivers the current state at once.
	 */
	private boolean mHeadsetPluged = false;
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private BroadcastReceiver mHeadSetPlugReceiver = new BroadcastReceiver() {

		private MediaButtonListener mMediaButtonListener;

		private final Runnable mRegisterMediaButton = new Runnable() {
			@Override
			public void run() {
				registerMediaButton();
			}
		};

		public void onReceive(android.content.Context context,
				android.content.Intent intent) {
			SDKLog.e(TAG, "onReceive: " + intent);
			try {
				if (intent.hasExtra("state")) {
					// A state of 0 means unplugged and 1 plugged; any other value is only logged.
					if (intent.getIntExtra("state", 2) == 0) {
						SDKLog.d(TAG, "HeadSet plugin out......!");
						mHeadsetPluged = false;
						// Removing the pending registration first means an unplug within 1.5 s of
						// a plug-in leaves the media button unregistered.
						mHandler.removeCallbacks(mRegisterMediaButton);
						unregisterMediaButton();
					} else if (intent.getIntExtra("state", 2) == 1) {
						mHeadsetPluged = true;
						SDKLog.d(TAG, "HeadSet plugin in......!");
						// On plug-in the receiver is dropped and registered again 1.5 s later,
						// without holding the thread that delivers this broadcast.
						initMediaButtonHelper();
						unregisterMediaButton();
						// Removing before posting means quick repeated plug-ins leave only one
						// registration pending.
						mHandler.removeCallbacks(mRegisterMediaButton);
						mHandler.postDelayed(mRegisterMediaButton, 1500);
					} else {
						SDKLog.e(TAG,
								"other state...  "
										+ intent.getIntExtra("state", -1));
					}
				}
			} catch (Exception e) {
				SDKLog.e(TAG, e.getMessage());
				SDKLog.e(TAG, "onReceive: error!!!");
			}
		}

		private void unregisterMediaButton() {
			SDKLog.d(TAG, "unregisterMediaButton");
			if (mMediaButtonListener != null) {
				mMediaButtonListener.unRegister();
			}
		}

		private void initMediaButtonHelper() {
			SDKLog.d(TAG, "initMediaButtonHelper");
			if (mMediaButtonListener == null) {
				mMediaButtonListener = new MediaButtonListener(mContext);
			}
		}

		private void registerMediaButton() {
			SDKLog.d(TAG, "registerMediaButton");
			if (mMediaButtonListener != null) {
				mMediaButtonListener.register();
			}
		}
	};

	public HeadSetPlugListener(Context context) {
		mContext = context;
	}

	public void register() {
		IntentFilter hsFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		mContext.registerReceiver(mHeadSetPlugReceiver, hsFilter);
	}

	/**
	 * A media button registration still pending from a plug-in is dropped. Exceptions from
	 * unregistering, such as when the receiver was never registered, are logged and swallowed.
	 */
	public void unRegister() {
		// A null token removes every callback and message posted to this handler.
		mHandler.removeCallbacksAndMessages(null);
		try {
			mContext.unregisterReceiver(mHeadSetPlugReceiver);
		} catch (Exception e) {
			SDKLog.e(TAG, e);
		}
	}

	public boolean isHeadsetPluged() {
		return mHeadsetPluged;
	}

}
