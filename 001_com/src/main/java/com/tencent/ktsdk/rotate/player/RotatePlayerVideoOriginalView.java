/*
 * Hosts one video surface made by the player SDK's factory and, on demand, a media player bound to
 * it. CreateMediaPlayer must succeed first; until then OpenMediaPlayer, setNextVideoInfo and
 * switchVideoDefinition do nothing. Player callbacks other than net video info are reposted
 * through the overridden post to a main-looper handler before the carousel's listeners are called.
 * The definition reported by net video info is kept, so a switch to that same definition does
 * nothing. recycle stops playback and, in mode 0, releases the player.
 */
package com.tencent.ktsdk.rotate.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.sdk_interface.RotateInterface;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.Map;

/**
 * The carousel's plain view (UI types other than 0): only the player's video, no overlays; the
 * host draws its own UI from the carousel's getters and listeners. Player callbacks are handed to
 * the carousel on the main thread.
 */
public class RotatePlayerVideoOriginalView extends FrameLayout {
    private static final String TAG = "RotatePlayerVideoOriginalView";

    private final Context mContext;
    /**
     * Main-looper handler behind post, so callbacks run on the UI thread whether or not this view
     * is attached to a window.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IVideoViewBase mVideoView;
    private TVK_IMediaPlayer mMediaPlayer;
    private TVK_UserInfo mUserInfo;
    private TVK_PlayerVideoInfo mVideoInfo;
    /**
     * Last definition the player reported; switchVideoDefinition compares against it, and while it
     * is null any definition reopens.
     */
    private String mCurrentDefinition;

    private RotateInterface.OnMediaPlayerListener mOnMediaPlayerListener;
    private Map<String, String> mConfigMap;
    private RotatePlayerVideoView.VideoDataSyncImpl mVideoDataSyncImpl;
    private RotateInstance.OnVideoPrepareListener mOnVideoPrepareListener;
    private RotateInstance.OnVideoErrorListener mOnVideoErrorListener;
    private RotateInstance.OnInfoChangedListener mOnInfoChangedListener;
    private RotateInstance.OnVideoCompletionListener mOnVideoCompletionListener;

    public RotatePlayerVideoOriginalView(Context context) {
        super(context);
        mContext = context;
        mVideoView = TVK_SDKMgr.getProxyFactory().createVideoView(context);
        // Index 0 keeps the video surface beneath any children added later.
        addView((View) mVideoView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isPlayerCreated() {
        return mMediaPlayer != null;
    }

    public boolean CreateMediaPlayer(Context context) {
        if (context == null) {
            return false;
        }
        // An existing player is stopped and released before being replaced, so only one player is
        // bound to the video view at a time.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        mMediaPlayer = TVK_SDKMgr.getProxyFactory().createMediaPlayer(context, mVideoView);
        if (mMediaPlayer == null) {
            TVCommonLog.i(TAG, "CreateMediaPlayer err.");
            return false;
        }
        // Each new player needs its own listeners; without them no callbacks reach the carousel.
        setListeners(mMediaPlayer);
        return true;
    }

    private void setListeners(final TVK_IMediaPlayer player) {
        player.setOnVideoPreparingListener(new TVK_IMediaPlayer.OnVideoPreparingListener() {
            @Override
            public void onVideoPreparing(TVK_IMediaPlayer mpImpl) {
                post(new Runnable() {
                    public void run() {
                        if (mOnVideoPrepareListener != null) {
                            mOnVideoPrepareListener.onVideoPreparing();
                        }
                    }
                });
            }
        });
        player.setOnNetVideoInfoListener(new TVK_IMediaPlayer.OnNetVideoInfoListener() {
            @Override
            public void onNetVideoInfo(TVK_IMediaPlayer mpImpl, TVK_NetVideoInfo info) {
                // Runs on the caller's thread without posting, because it only records the
                // definition string that switchVideoDefinition reads.
                if (info != null && info.getCurDefinition() != null) {
                    mCurrentDefinition = info.getCurDefinition().getmDefn();
                }
            }
        });
        player.setOnVideoPreparedListener(new TVK_IMediaPlayer.OnVideoPreparedListener() {
            @Override
            public void onVideoPrepared(final TVK_IMediaPlayer mpImpl) {
                post(new Runnable() {
                    public void run() {
                        // A prepared event from a player that is no longer the current one is
                        // dropped, so it is never started.
                        if (mpImpl != mMediaPlayer) {
                            return;
                        }
                        if (mOnVideoPrepareListener != null) {
                            mOnVideoPrepareListener.onVideoPrepared();
                        }
                        // Playback starts only after the listener has been told the video is
                        // prepared.
                        mpImpl.start();
                    }
                });
            }
        });
        player.setOnErrorListener(new TVK_IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(TVK_IMediaPlayer mpImpl, final int model, final int what, final int extra,
                                   final String detail, final Object info) {
                post(new Runnable() {
                    public void run() {
                        if (mOnVideoErrorListener != null) {
                            mOnVideoErrorListener.onError(model, what, extra, detail, info);
                        }
                    }
                });
                // The listener runs later on the main thread, so its outcome cannot be returned;
                // false is returned at once.
                return false;
            }
        });
        player.setOnInfoListener(new TVK_IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(final TVK_IMediaPlayer mpImpl, final int what, final Object extra) {
                post(new Runnable() {
                    public void run() {
                        if (mOnInfoChangedListener != null) {
                            mOnInfoChangedListener.onInfo(mpImpl, what, extra);
                        }
                    }
                });
                return false;
            }
        });
        player.setOnCompletionListener(new TVK_IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(TVK_IMediaPlayer mpImpl) {
                post(new Runnable() {
                    public void run() {
                        if (mOnVideoCompletionListener != null) {
                            mOnVideoCompletionListener.onCompletion();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean post(Runnable action) {
        return mHandler.post(action);
    }

    public void OpenMediaPlayer(TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition,
                                long startPos, long endPos) {
        // Without a video info or a created player, the call is ignored and no state changes.
        if (videoInfo == null || mMediaPlayer == null) {
            return;
        }
        // User and video info are kept so switchVideoDefinition can reopen the same video.
        mUserInfo = userInfo;
        mVideoInfo = videoInfo;
        videoInfo.setPlayWindowType(0);
        // The current playback is stopped before the new source is opened.
        mMediaPlayer.stop();
        mMediaPlayer.openMediaPlayer(mContext, userInfo, videoInfo, definition, startPos, endPos);
    }

    public void setNextVideoInfo(TVK_PlayerVideoInfo videoInfo, String definition) {
        // Takes effect only after a video has been opened or set, since mVideoInfo is null before
        // then.
        if (mMediaPlayer != null && mVideoInfo != null) {
            mMediaPlayer.setNextLoopVideoInfo(videoInfo, definition);
        }
    }

    public void setPlayingVideoInfo(TVK_PlayerVideoInfo videoInfo) {
        // This info is the one switchVideoDefinition reopens.
        mVideoInfo = videoInfo;
    }

    /** 0 releases the player; 1 and 2 stop playback. */
    public void recycle(int mode) {
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.stop();
        // Only mode 0 drops the player, after which isPlayerCreated returns false and
        // CreateMediaPlayer must run again; other modes keep it for reuse.
        if (mode == 0) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /** Reopens the video in another definition at the carousel's position: 0 done, -1 nothing playing. */
    public int switchVideoDefinition(String definition) {
        // Returns -1 when there is no player, no opened video or an empty definition.
        if (mMediaPlayer == null || mVideoInfo == null || TextUtils.isEmpty(definition)) {
            return -1;
        }
        // Asking for the current definition returns 0 without reopening.
        if (TextUtils.equals(definition, mCurrentDefinition)) {
            return 0;
        }
        // The listener hears of the switch before playback stops.
        if (mOnVideoPrepareListener != null) {
            mOnVideoPrepareListener.onVideoSwitchDefinition(definition);
        }
        // The resume point comes from the data sync object, or 0 if none is set: if it reports
        // 125000, the video reopens at 125000 in the new definition with an end position of 0.
        long position = mVideoDataSyncImpl != null ? mVideoDataSyncImpl.getCurrentPosition() : 0;
        mMediaPlayer.stop();
        mMediaPlayer.openMediaPlayer(mContext, mUserInfo, mVideoInfo, definition, position, 0);
        return 0;
    }

    public void setOnMediaPlayerListener(RotateInterface.OnMediaPlayerListener listener, Map<String, String> configMap) {
        mOnMediaPlayerListener = listener;
        mConfigMap = configMap;
    }

    public void setmVideoDataSyncImpl(RotatePlayerVideoView.VideoDataSyncImpl impl) {
        mVideoDataSyncImpl = impl;
    }

    public void setOnVideoPrepareListener(RotateInstance.OnVideoPrepareListener listener) {
        mOnVideoPrepareListener = listener;
    }

    public void setOnVideoErrorListener(RotateInstance.OnVideoErrorListener listener) {
        mOnVideoErrorListener = listener;
    }

    public void setOnInfoListener(RotateInstance.OnInfoChangedListener listener) {
        mOnInfoChangedListener = listener;
    }

    public void setOnVideoCompletionListener(RotateInstance.OnVideoCompletionListener listener) {
        mOnVideoCompletionListener = listener;
    }
}
