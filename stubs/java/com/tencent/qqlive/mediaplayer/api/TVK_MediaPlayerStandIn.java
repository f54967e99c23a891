package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import android.os.SystemClock;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the video player SDK's player (what its proxy factory creates). It has no player
 * core and renders nothing: it keeps the player's state (opened video, definition, start position,
 * the queued loop item, playing or not) and calls the host's listeners as a player does when a
 * video is opened. The streams' definitions are the ones the run offers (offerDefinitions); the
 * other party's events (the stream ends, fails, buffers) are played by the public methods.
 */
public class TVK_MediaPlayerStandIn implements TVK_IMediaPlayer {
    private static final Map<String, String> sDefinitions = new LinkedHashMap<String, String>();
    private static TVK_MediaPlayerStandIn sLast;

    private final IVideoViewBase mView;
    private TVK_UserInfo mUserInfo;
    private TVK_PlayerVideoInfo mVideoInfo;
    private TVK_PlayerVideoInfo mNextVideoInfo;
    private String mDefinition;
    private long mStartPosition;
    private long mStartedAt = -1;
    private boolean mReleased;

    private OnErrorListener mOnError;
    private OnVideoPreparingListener mOnPreparing;
    private OnVideoPreparedListener mOnPrepared;
    private OnVideoSizeChangedListener mOnSize;
    private OnNetVideoInfoListener mOnNetVideoInfo;
    private OnInfoListener mOnInfo;
    private OnCompletionListener mOnCompletion;

    TVK_MediaPlayerStandIn(IVideoViewBase view) {
        mView = view;
        sLast = this;
    }

    /** Plays the video server: the definitions (id, name; best first) that every stream comes in. */
    public static synchronized void offerDefinitions(String... idAndName) {
        sDefinitions.clear();
        for (int i = 0; i + 1 < idAndName.length; i += 2) {
            sDefinitions.put(idAndName[i], idAndName[i + 1]);
        }
    }

    /** The player created last. */
    public static TVK_MediaPlayerStandIn last() {
        return sLast;
    }

    public static void reset() {
        sLast = null;
        offerDefinitions();
    }

    public IVideoViewBase getVideoView() {
        return mView;
    }

    public TVK_PlayerVideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    public TVK_PlayerVideoInfo getNextVideoInfo() {
        return mNextVideoInfo;
    }

    public TVK_UserInfo getUserInfo() {
        return mUserInfo;
    }

    public String getDefinition() {
        return mDefinition;
    }

    public long getStartPosition() {
        return mStartPosition;
    }

    public boolean isPlaying() {
        return mStartedAt >= 0 && !mReleased;
    }

    public boolean isReleased() {
        return mReleased;
    }

    @Override
    public long getCurrentPostion() {
        if (mVideoInfo == null) {
            return 0;
        }
        return mStartPosition + (mStartedAt >= 0 ? SystemClock.uptimeMillis() - mStartedAt : 0);
    }

    @Override
    public void start() {
        if (mVideoInfo != null && !mReleased && mStartedAt < 0) {
            mStartedAt = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void stop() {
        if (mStartedAt >= 0) {
            mStartPosition = getCurrentPostion();
        }
        mStartedAt = -1;
    }

    @Override
    public void release() {
        stop();
        mReleased = true;
    }

    @Override
    public boolean isPlayingAD() {
        return false;
    }

    @Override
    public void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo,
            String definition, long startPosition, long skipEndPosition) {
        if (mReleased || videoInfo == null) {
            return;
        }
        mUserInfo = userInfo;
        mVideoInfo = videoInfo;
        mStartPosition = startPosition;
        mStartedAt = -1;
        mNextVideoInfo = null;
        ArrayList<TVK_NetVideoInfo.DefnInfo> defs = new ArrayList<TVK_NetVideoInfo.DefnInfo>();
        TVK_NetVideoInfo.DefnInfo cur = null;
        synchronized (TVK_MediaPlayerStandIn.class) {
            for (Map.Entry<String, String> e : sDefinitions.entrySet()) {
                TVK_NetVideoInfo.DefnInfo d = new TVK_NetVideoInfo.DefnInfo(e.getKey(), e.getValue());
                defs.add(d);
                if (e.getKey().equals(definition)) {
                    cur = d;
                }
            }
        }
        if (cur == null) {
            cur = defs.isEmpty() ? new TVK_NetVideoInfo.DefnInfo(definition, definition) : defs.get(0);
        }
        mDefinition = cur.getmDefn();
        if (mOnPreparing != null) {
            mOnPreparing.onVideoPreparing(this);
        }
        if (mOnNetVideoInfo != null) {
            mOnNetVideoInfo.onNetVideoInfo(this, new TVK_NetVideoInfo(2, videoInfo.isNeedCharge() ? 1 : 0, defs, cur));
        }
        if (mOnPrepared != null) {
            mOnPrepared.onVideoPrepared(this);
        }
    }

    @Override
    public void setNextLoopVideoInfo(TVK_PlayerVideoInfo videoInfo, String definition) {
        mNextVideoInfo = videoInfo;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    /** Plays the stream reaching its end. */
    public void completes() {
        stop();
        if (mOnCompletion != null) {
            mOnCompletion.onCompletion(this);
        }
    }

    /** Plays the player core failing. */
    public void fails(int model, int what, int extra, String detail) {
        stop();
        if (mOnError != null) {
            mOnError.onError(this, model, what, extra, detail, null);
        }
    }

    /** Plays the player core reporting an event (21/22 buffering, 36 fetch next, 37/38 loop items). */
    public void info(int what, Object extra) {
        if (mOnInfo != null) {
            mOnInfo.onInfo(this, what, extra);
        }
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        mOnError = l;
    }

    @Override
    public void setOnVideoPreparingListener(OnVideoPreparingListener l) {
        mOnPreparing = l;
    }

    @Override
    public void setOnVideoPreparedListener(OnVideoPreparedListener l) {
        mOnPrepared = l;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        mOnSize = l;
    }

    @Override
    public void setOnNetVideoInfoListener(OnNetVideoInfoListener l) {
        mOnNetVideoInfo = l;
    }

    @Override
    public void setOnInfoListener(OnInfoListener l) {
        mOnInfo = l;
    }

    @Override
    public void setOnPreAdListener(OnPreAdListener l) {
    }

    @Override
    public void setOnLogoPositonlistener(OnLogoPositonlistener l) {
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletion = l;
    }
}
