/*
 * Registers and unregisters this app's MediaButtonReceiver component as the media button target by
 * calling AudioManager's registerMediaButtonEventReceiver and unregisterMediaButtonEventReceiver
 * through reflection. mIsRegistered records whether any registration has succeeded since the last
 * unRegister. register can be called repeatedly, and each call repeats the reflective
 * registration. unRegister does work only when a registration was recorded, and then clears the
 * flag even if the reflective call fails.
 */
package com.tencent.qqmusicsdk.player.listener;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import com.tencent.qqmusicsdk.sdklog.SDKLog;

public class MediaButtonListener {
	private Context mContext;
	private AudioManager mAudioManager;
	private static String TAG = MediaButtonListener.class.getSimpleName();
	private boolean mIsRegistered;
	private long mLastSongId;
	private final String PACKAGE_NAME;


	
	public MediaButtonListener(Context context) {
		mContext = context;
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		PACKAGE_NAME = context.getPackageName();

	}
	
	/**
	 * Register
	 */
	@SuppressLint("NewApi")
	public void register() {
		try {
			boolean registered = registerMediaButtonReceiver();
			if (mIsRegistered) {
				SDKLog.d(TAG, "already register");
			} else {
				SDKLog.d(TAG, "register");
			}
			// The flag only becomes true here, so a failed re-registration does not clear an
			// earlier success; only unRegister resets it.
			mIsRegistered = mIsRegistered || registered;
		} catch (Exception e) {
			SDKLog.e(TAG, e);
		}


	}
	
	@SuppressLint("NewApi")
	public void unRegister() {
		if (mIsRegistered) {
			SDKLog.d(TAG, "unRegister");
			try {
				unRegisterMediaButtonReceiver();
				
			} catch (Exception e) {
				SDKLog.e(TAG, e);
			}
			// Cleared whether or not the reflective call succeeded, so the next unRegister does
			// nothing until a register succeeds.
			mIsRegistered = false;
		}
	}

	

	

	private boolean registerMediaButtonReceiver() {
		boolean isRegisterSuccess = false;
		AudioManager localAudioManager = null;
		ComponentName localComponentName = null;
		Class<?> localClass = null;
		try {
			if (Build.VERSION.SDK_INT >= 8 && mContext != null) {
				// The receiver component is enabled before registration so the system can deliver
				// button events to it; DONT_KILL_APP keeps the process running through the change.
				mContext.getPackageManager().setComponentEnabledSetting(
						new ComponentName(mContext, MediaButtonReceiver.class
								.getName()),
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
				localAudioManager = (AudioManager) mContext.getSystemService("audio");
				localComponentName = new ComponentName(mContext.getPackageName(),
						MediaButtonReceiver.class.getName());
				localClass = localAudioManager.getClass();
			}
			// localClass stays null below API 8 or without a context, so the method returns false
			// without calling anything.
			if (localClass != null) {
				// getDeclaredMethod searches only the runtime class of the AudioManager; if the
				// method is absent it throws, and the catch logs it and returns false.
				localClass.getDeclaredMethod("registerMediaButtonEventReceiver",
						ComponentName.class).invoke(localAudioManager,
						new Object[] { localComponentName });
				isRegisterSuccess = true;
			}
		} catch (Exception e) {
			SDKLog.e(TAG, e);
		}
		return isRegisterSuccess;
	}

	/**
	 * Unlike registration, this leaves the MediaButtonReceiver component enabled.
	 */
	private boolean unRegisterMediaButtonReceiver() {
		boolean isUnRegisterSuccess = false;
		AudioManager localAudioManager = null;
		ComponentName localComponentName = null;
		Class<?> localClass = null;
		try {
			if (Build.VERSION.SDK_INT >= 8 && mContext != null) {

				localAudioManager = (AudioManager) mContext.getSystemService("audio");
				localComponentName = new ComponentName(mContext.getPackageName(),
						MediaButtonReceiver.class.getName());
				localClass = localAudioManager.getClass();
			}
			if (localClass != null) {
				localClass.getDeclaredMethod("unregisterMediaButtonEventReceiver",
						ComponentName.class).invoke(localAudioManager,
						new Object[] { localComponentName });
				isUnRegisterSuccess = true;
			}
		} catch (Exception e) {
			SDKLog.e(TAG, e);
		}
		return isUnRegisterSuccess;
	}

}
