/*
 * Requests and releases music-stream audio focus and reacts to focus changes by pausing, ducking
 * or resuming the bound player service, while registering or dropping the media button receiver
 * through MediaButtonListener. The constructor stores itself as the static instance, so
 * getInstance returns null until one is built and afterwards returns the last one built. register
 * clears the transient flags, then requests focus and registers the media button; unRegister
 * releases focus and unregisters. Flags set by the focus callback on a loss are read by the next
 * gain to decide whether to resume and whether to restore full volume.
 */
package com.tencent.qqmusicsdk.player.listener;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.RemoteException;

import com.tencent.qqmusicsdk.protocol.PlayStateHelper;
import com.tencent.qqmusicsdk.sdklog.SDKLog;
import com.tencent.qqmusicsdk.service.QQMusicServiceBindHelper;

public class AudioFocusListener {
	private static AudioFocusListener mInstance;
	private final AudioManager mAudioManager;
	private MediaButtonListener mMediaButtonListener;
	
	/**
	 * Set only on a transient non-duck loss and cleared only when a gain resumes playback;
	 * register does not reset it, and it is the value isPausedByTransientLossOfFocus reports.
	 */
	private boolean mPausedForFocusLoss;
	

	protected static final String TAG = "AudioFocusListener";

	public static AudioFocusListener getInstance() {
		return mInstance;
	}

	public AudioFocusListener(Context ctx) {
		mAudioManager = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
		mMediaButtonListener = new MediaButtonListener(ctx);
		mInstance = this;
	}

	public void register(final Context ctx) {
		SDKLog.d(TAG, "AudioFocusListener register....");
		// Clearing both flags stops a pause or duck left from an earlier session from causing a
		// resume or volume reset on the next gain.
		mPausedByTransientLossOfFocus = false;
		mDuckByTransientLossOfFocus = false;
		requestFocus();
		registerMediaButton();
	
	}
	
	public void registerMediaButton(){
		mMediaButtonListener.register();
		
		if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
			try {
				QQMusicServiceBindHelper.sService.getCurSong();
			}catch (RemoteException e) {
				e.printStackTrace();
			}
	
		}
		
	}

	public void unRegister(Context ctx) {
		SDKLog.d(TAG, "unRegister ");
			abandonFocus();
			mMediaButtonListener.unRegister();
		
	}
	
	/**
	 * Set on a transient or permanent loss that paused playback; a gain reads it to decide whether
	 * to call resume.
	 */
	private boolean mPausedByTransientLossOfFocus;
	/**
	 * Set only on a can-duck loss; a gain reads it to restore the volume from 0.3 to 1.0.
	 */
	private boolean mDuckByTransientLossOfFocus;

	/**
	 * Returns true only when the request is granted; below API 8, on denial or on an exception it
	 * returns false.
	 */
	private boolean requestFocus() {

		SDKLog.d(TAG, "requestFocus ");
		try {
			if (Build.VERSION.SDK_INT >= 8) {
				int result = mAudioManager.requestAudioFocus(
						mAudioFocusedChangeListener,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN);
				if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
					return true;
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private boolean abandonFocus() {
		SDKLog.d(TAG, "abandonFocus ");
		try {
			if (Build.VERSION.SDK_INT >= 8) {
				int result = mAudioManager
						.abandonAudioFocus(mAudioFocusedChangeListener);
				if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
					return true;
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// ////////////Focus changed listener.
	private AudioManager.OnAudioFocusChangeListener mAudioFocusedChangeListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			if (Build.VERSION.SDK_INT < 8) {
				return;
			}
			switch (focusChange) {
			// The pause flag and the duck flag are both checked, so a single gain clears each one
			// that is set. Playback resumes only if it is not already playing.
			case AudioManager.AUDIOFOCUS_GAIN: {
				try {
					SDKLog.d(TAG, "AudioManager.AUDIOFOCUS_GAIN");
					if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
						// The pause flags are cleared only when resume is actually sent, so a gain
						// that arrives while already playing leaves them set.
						if (mPausedByTransientLossOfFocus) {
							if (!PlayStateHelper.isPlayingForUI()) {
								mPausedByTransientLossOfFocus = false;
								mPausedForFocusLoss = false;
								QQMusicServiceBindHelper.sService.resume();
							}
						}
						if (mDuckByTransientLossOfFocus) {
							mDuckByTransientLossOfFocus = false;
							QQMusicServiceBindHelper.sService.setVolume(1.0f);
						}
					}
					
					SDKLog.d(TAG, "AudioManager.AUDIOFOCUS_GAIN Register");
					// A permanent loss unregisters the media button, so every gain registers it
					// again.
					mMediaButtonListener.register();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
				try {
					SDKLog.d(TAG, "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
					if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
						// When nothing is playing, no flag is set, so the matching gain neither
						// resumes nor changes the volume.
						if (PlayStateHelper.isPlayingForUI()) {
							// Both transient cases arrive here: a plain transient loss pauses, and
							// a can-duck loss lowers the volume to 30%.
							if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
								mPausedForFocusLoss = true;
								mPausedByTransientLossOfFocus = true;
								QQMusicServiceBindHelper.sService.pause();
							} else {
								mDuckByTransientLossOfFocus = true;
								QQMusicServiceBindHelper.sService.setVolume(0.3f);
							}
							
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			}
			case AudioManager.AUDIOFOCUS_LOSS: {

				try {
					SDKLog.d(TAG, "AudioManager.AUDIOFOCUS_LOSS");
					if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
						if (PlayStateHelper.isPlayingForUI()) {
							// Only this flag is set, not mPausedForFocusLoss, so a later gain
							// resumes playback while isPausedByTransientLossOfFocus keeps
							// returning false.
							mPausedByTransientLossOfFocus = true;
							QQMusicServiceBindHelper.sService.pause();
						}

					}
					
					SDKLog.d(TAG, "AudioManager.AUDIOFOCUS_LOSS unRegister");
					mMediaButtonListener.unRegister();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

			}
		}
	};

	/**
	 * Reports mPausedForFocusLoss, which only a transient non-duck loss sets.
	 */
	public boolean isPausedByTransientLossOfFocus() {
		SDKLog.d(TAG, "mPausedForFocusLoss = " + mPausedForFocusLoss);
		return mPausedForFocusLoss;
	}

	public void notifyMetaChangeToSystem(String title ){
		

		if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
			try {
				QQMusicServiceBindHelper.sService.getCurSong();
			}catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	}

}
