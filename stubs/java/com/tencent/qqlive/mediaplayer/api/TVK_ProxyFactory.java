package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.renderview.VrPlayerView;
import com.tencent.qqlive.mediaplayer.renderview.VrVideoContainer;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;

/**
 * Stands in for the video player SDK's proxy factory (TVK_SDKMgr.getProxyFactory): it creates the
 * video views (a flat one, or for a VR/360 stream the SDK's VR render views: the surface one,
 * VrVideoContainer, or the scrolling texture one, VrPlayerView) and the player stand-in.
 */
public class TVK_ProxyFactory {

    public IVideoViewBase createVideoView(Context context) {
        return new TVK_PlayerVideoView(context);
    }

    public IVideoViewBase createVideoView_VR(Context context, boolean scroll) {
        return scroll ? new VrPlayerView(context) : new VrVideoContainer(context);
    }

    public TVK_IMediaPlayer createMediaPlayer(Context context, IVideoViewBase videoView) {
        return new TVK_MediaPlayerStandIn(videoView);
    }
}
