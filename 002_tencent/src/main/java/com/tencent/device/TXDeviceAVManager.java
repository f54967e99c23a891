/*
 * Starts audio or video chat screens by putting the peer din under "peerid" in a Bundle and
 * passing it to TXDeviceSDK.callbackVideoMsg with a sub-action string. The video path first
 * refreshes friend and binder online status, and the audio path sets the VideoController
 * audio-call flag before sending.
 */
package com.tencent.device;

import android.os.Bundle;
import android.util.Log;

import com.tencent.av.VideoController;

/** 音视频通信管理类
 * @hide
 */
public class TXDeviceAVManager {
	private static final String TAG = "TXDeviceAVManager";
	public static final String SUB_ACTION_START_VIDEO_CHAT_ACTIVITY = "tdas_StartVideoChatActivity";
	public static final String SUB_ACTION_START_AUDIO_CHAT_ACTIVITY = "tdas_StartAudioChatActivity";
	public static final String ACTION_START_AUDIO_VIDEO_PROCESS = "tdas_ACTION_START_AUDIO_VIDEO_PROCESS";
	
	/** 启动视频通信activity
	 * @param din 对端id
	 */
	public static void startVideoChatActivity(long din){
		TXDeviceSDK.updateFriendOnlineStatus();
		TXDeviceSDK.updateBinderOnlineStatus();
		
		Bundle bundle = new Bundle();
		bundle.putLong("peerid", din);
		TXDeviceSDK.callbackVideoMsg(SUB_ACTION_START_VIDEO_CHAT_ACTIVITY, bundle);
		Log.d(TAG, "startVideoChatActivity:" + din);
	}
	
	public static void startAudioChatActivity(long din){
		// The flag is set before the callback, so whatever handles the audio sub-action already
		// sees it as an audio call.
		VideoController.getInstance().mIsAudioCall = true;
		
		Bundle bundle = new Bundle();
		bundle.putLong("peerid", din);
		TXDeviceSDK.callbackVideoMsg(SUB_ACTION_START_AUDIO_CHAT_ACTIVITY, bundle);
		Log.d(TAG, "startAudioChatActivity:" + din);
	}
	
}
