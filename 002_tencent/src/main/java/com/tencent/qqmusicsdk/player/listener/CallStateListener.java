/*
 * Pauses playback when a call starts ringing or goes off-hook, and resumes it when the phone
 * returns to idle if music was playing as the call began. The constructor registers the
 * PhoneStateListener with TelephonyManager immediately. The callback and setmResumeAfterCall share
 * mResumeAfterCall under mLock, and the static isCalling flag is exposed through getIsCalling.
 */
package com.tencent.qqmusicsdk.player.listener;

import android.content.Context;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tencent.qqmusicsdk.protocol.PlayStateHelper;
import com.tencent.qqmusicsdk.service.QQMusicServiceBindHelper;

public class CallStateListener {
	private final Context mContext;
	private final Object mLock = new Object();
	private boolean mResumeAfterCall = false;
	/**
	 * Static and shared by all instances; it changes only while the player service is open.
	 */
	private static boolean isCalling = false;

	public static boolean getIsCalling() {
		return isCalling;
	}
	
	/**
	 * Lets other code cancel or force the resume that follows the next idle state.
	 */
	public void setmResumeAfterCall(boolean mResumeAfterCall) {
		synchronized (mLock) {
			this.mResumeAfterCall = mResumeAfterCall;
		}
	}

	private PhoneStateListener mPsir = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			
			synchronized (mLock) {
				try {
					
					// While the service is closed, call states are ignored entirely and isCalling
					// keeps its previous value.
					if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
						switch (state) {
						case TelephonyManager.CALL_STATE_IDLE:
							isCalling = false;
							if (mResumeAfterCall == true) {
								mResumeAfterCall = false;
								QQMusicServiceBindHelper.sService.resume();
							}
							
							break;
	
						case TelephonyManager.CALL_STATE_RINGING:
						case TelephonyManager.CALL_STATE_OFFHOOK:
							boolean isplaying = PlayStateHelper.isPlayingForUI();
							isCalling = true;
							// The saved value is overwritten only while false, so on ringing then
							// off-hook the pause at ringing leaves isplaying false, yet the true
							// saved at ringing survives and idle still resumes.
							if (!mResumeAfterCall) {
								// Save the state of the player
								mResumeAfterCall = isplaying;
							}
							if (isplaying)
								QQMusicServiceBindHelper.sService.pause();
							break;
						}
					} 
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

	};

	public CallStateListener(Context context) {
		mContext = context;
		TelephonyManager tmgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != tmgr) {
			tmgr.listen(mPsir, PhoneStateListener.LISTEN_CALL_STATE
					| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		}
	}

}
