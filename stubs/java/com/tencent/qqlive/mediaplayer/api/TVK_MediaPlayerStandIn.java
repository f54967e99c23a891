package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.PlayListener;
import com.tencent.qqlive.mediaplayer.logic.VideoInfoHelper;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the video player SDK's player (what its proxy factory creates). It has no player
 * core and renders nothing: it keeps the player's state (opened video, definition, start position,
 * the queued loop item, playing or not). An opened video is asked of the download proxy
 * (FactoryManager.getPlayManager()); on the main thread the host's listeners then hear of it as
 * from a player: preparing, the stream's definitions from the proxy's video info, prepared once
 * the proxy has the video at its local play URL, or the proxy's error as the player's error. The
 * other party's events (the stream ends, fails, buffers) are played by the public methods.
 */
public class TVK_MediaPlayerStandIn implements TVK_IMediaPlayer {
    /** Model of a proxy error: the module DownloadFacade gives the proxy's play errors. */
    private static final int MODEL_PROXY = 10011;
    private static final int INFO = 0;
    private static final int HAS_VIDEO = 1;
    private static final int ERROR = 2;
    /** A format the proxy's video info lists. */
    private static final Pattern FORMAT = Pattern.compile("<fi><name>(.+?)</name>");
    private static TVK_MediaPlayerStandIn sLast;

    private final IVideoViewBase mView;
    private TVK_UserInfo mUserInfo;
    private TVK_PlayerVideoInfo mVideoInfo;
    private TVK_PlayerVideoInfo mNextVideoInfo;
    private String mDefinition;
    private long mStartPosition;
    private long mStartedAt = -1;
    private boolean mReleased;
    private int mPlayId = -1;
    private String mPlayUrl;
    private final Handler mMain = new Handler(Looper.getMainLooper());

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

    /** The player created last. */
    public static TVK_MediaPlayerStandIn last() {
        return sLast;
    }

    public static void reset() {
        sLast = null;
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

    /** The local play URL the proxy gave for the prepared video. */
    public String getPlayUrl() {
        return mPlayUrl;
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
        if (mPlayId > 0) {
            FactoryManager.getPlayManager().stopPlay(mPlayId);
            mPlayId = -1;
        }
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
        stop();
        mUserInfo = userInfo;
        mVideoInfo = videoInfo;
        mDefinition = definition;
        mStartPosition = startPosition;
        mNextVideoInfo = null;
        mPlayUrl = null;
        if (mOnPreparing != null) {
            mOnPreparing.onVideoPreparing(this);
        }
        FactoryManager.getPlayManager().setPlayListener(mProxyListener);
        try {
            mPlayId = FactoryManager.getPlayManager().startOnlineOrOfflinePlay(context,
                    VideoInfoHelper.getDataId(context, videoInfo, videoInfo.getVid()), "", videoInfo.getVid(),
                    definition, true, false, 0, null);
        } catch (Throwable e) {
            fails(MODEL_PROXY, -1, 0, e.toString());
        }
    }

    /** The proxy's answer for a play, handled on the main thread if the play is still this player's. */
    private void answer(final int playId, final int what, final int code, final String text) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (playId != mPlayId) {
                    return;
                }
                if (what == ERROR) {
                    fails(MODEL_PROXY, code, 0, text);
                } else if (what == HAS_VIDEO) {
                    mPlayUrl = FactoryManager.getPlayManager().buildPlayURLMP4(playId, true);
                    if (mOnPrepared != null) {
                        mOnPrepared.onVideoPrepared(TVK_MediaPlayerStandIn.this);
                    }
                } else if (mOnNetVideoInfo != null) {
                    ArrayList<TVK_NetVideoInfo.DefnInfo> defs = new ArrayList<TVK_NetVideoInfo.DefnInfo>();
                    TVK_NetVideoInfo.DefnInfo cur = null;
                    Matcher m = FORMAT.matcher(text);
                    while (m.find()) {
                        defs.add(new TVK_NetVideoInfo.DefnInfo(m.group(1), m.group(1)));
                        if (m.group(1).equals(mDefinition)) {
                            cur = defs.get(defs.size() - 1);
                        }
                    }
                    if (cur == null && !defs.isEmpty()) {
                        // The asked definition is not offered: the served one (listed first) plays.
                        cur = defs.get(0);
                        mDefinition = cur.getmDefn();
                    }
                    mOnNetVideoInfo.onNetVideoInfo(TVK_MediaPlayerStandIn.this,
                            new TVK_NetVideoInfo(2, mVideoInfo.isNeedCharge() ? 1 : 0, defs, cur));
                }
            }
        });
    }

    private final PlayListener mProxyListener = new PlayListener() {
        public void onPlayInfoData(int playId, String info) {
            answer(playId, INFO, 0, info);
        }

        public void onPlayDownloadFinished(int playId, int clipNo) {
            answer(playId, HAS_VIDEO, 0, null);
        }

        public void onPlayInfoError(int playId, int code, String reason) {
            answer(playId, ERROR, code, reason);
        }

        public void onPlayError(int playId, int module, int code) {
            answer(playId, ERROR, code, null);
        }

        public void onPlayUrlRequestFailed(int playId) {
            answer(playId, ERROR, FactoryManager.getPlayManager().getErrorCode(playId), null);
        }

        public void onPlayDataConnected(int playId) { }
        public void onAllVideoDownloadFinished(int playId) { }
        public void onLoopPlayVideoStartPlay(String playId) { }
        public void onLoopPlayAdvStartPlay(String playId) { }
        public void onAdvHlsUrlError(String playId, String url) { }
        public void onLoopPlayRequestError(String playId, int errorType) { }
        public void onPlayVideoNotFound(int type, Object playId, Object a2, Object a3) { }
        public long getBufferLength() { return 0; }
        public int getPlayClipNo() { return 1; }
        public long getPlayPosition() { return getCurrentPostion(); }
        public long getAdvRemainTime() { return 0; }
    };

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
