package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

/**
 * Stands in for the video player SDK's player interface: the members the host calls and the
 * listeners it sets.
 */
public interface TVK_IMediaPlayer {

    long getCurrentPostion();

    void start();

    void stop();

    void release();

    boolean isPlayingAD();

    void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition,
            long startPosition, long skipEndPosition);

    void setNextLoopVideoInfo(TVK_PlayerVideoInfo videoInfo, String definition);

    int getVideoWidth();

    int getVideoHeight();

    void setOnErrorListener(OnErrorListener l);

    void setOnVideoPreparingListener(OnVideoPreparingListener l);

    void setOnVideoPreparedListener(OnVideoPreparedListener l);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);

    void setOnNetVideoInfoListener(OnNetVideoInfoListener l);

    void setOnInfoListener(OnInfoListener l);

    void setOnPreAdListener(OnPreAdListener l);

    void setOnLogoPositonlistener(OnLogoPositonlistener l);

    void setOnCompletionListener(OnCompletionListener l);

    interface OnErrorListener {
        boolean onError(TVK_IMediaPlayer mpImpl, int model, int what, int extra, String detailInfo, Object info);
    }

    interface OnInfoListener {
        boolean onInfo(TVK_IMediaPlayer mpImpl, int what, Object extra);
    }

    interface OnPreAdListener {
        void onPreAdPrepared(TVK_IMediaPlayer mpImpl, long adDuration);

        void onPreAdPreparing(TVK_IMediaPlayer mpImpl);
    }

    interface OnVideoPreparingListener {
        void onVideoPreparing(TVK_IMediaPlayer mpImpl);
    }

    interface OnVideoPreparedListener {
        void onVideoPrepared(TVK_IMediaPlayer mpImpl);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(TVK_IMediaPlayer mpImpl, int width, int height);
    }

    interface OnNetVideoInfoListener {
        void onNetVideoInfo(TVK_IMediaPlayer mpImpl, TVK_NetVideoInfo netVideoInfo);
    }

    interface OnLogoPositonlistener {
        void onLogoPosition(TVK_IMediaPlayer mp, int x, int y, int height, int width, boolean isShow);

        void onOriginalLogoPosition(TVK_IMediaPlayer mp, int x, int y, int height, int width, boolean isShow);
    }

    interface OnCompletionListener {
        void onCompletion(TVK_IMediaPlayer mpImpl);
    }
}
