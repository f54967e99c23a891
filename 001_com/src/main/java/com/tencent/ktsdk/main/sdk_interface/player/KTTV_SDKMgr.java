package com.tencent.ktsdk.main.sdk_interface.player;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;

/**
 * Player module, created by name by TvTencentSdk.getPlayerObj: hands a host the player's video
 * views (flat, or VR for a 360 stream) and the player that plays into one.
 */
public interface KTTV_SDKMgr {
    KTTV_IVideoViewBase createVideoView(Context context);

    KTTV_IVideoViewBase createVideoView_VR(Context context, boolean scroll);

    TVK_IMediaPlayer createMediaPlayer(Context context, KTTV_IVideoViewBase videoView);
}
