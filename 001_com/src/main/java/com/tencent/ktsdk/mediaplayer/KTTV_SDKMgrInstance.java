package com.tencent.ktsdk.mediaplayer;

import android.content.Context;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IVideoViewBase;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

/**
 * The player module behind TvTencentSdk.getPlayerObj: creates the player SDK's video views and
 * players through its proxy factory, and hands the views out as KTTV_IVideoViewBase.
 */
public class KTTV_SDKMgrInstance implements KTTV_SDKMgr {
	private static final String TAG = "KTTV_SDKMgrInstance";

	public KTTV_IVideoViewBase createVideoView(Context context) {
		IVideoViewBase view = TVK_SDKMgr.getProxyFactory().createVideoView(context);
		return view == null ? null : new KTTV_IVideoViewBaseInstance(view);
	}

	public KTTV_IVideoViewBase createVideoView_VR(Context context, boolean scroll) {
		IVideoViewBase view = TVK_SDKMgr.getProxyFactory().createVideoView_VR(context, scroll);
		return view == null ? null : new KTTV_IVideoViewBaseInstance(view);
	}

	/**
	 * Only views handed out by this module can be played into; any other view gives null.
	 */
	public TVK_IMediaPlayer createMediaPlayer(Context context, KTTV_IVideoViewBase videoView) {
		if (!(videoView instanceof KTTV_IVideoViewBaseInstance)) {
			TVCommonLog.e(TAG, "createMediaPlayer, not a view of this module");
			return null;
		}
		return TVK_SDKMgr.getProxyFactory().createMediaPlayer(context,
				((KTTV_IVideoViewBaseInstance) videoView).mIVideoViewBase);
	}
}
