/*
 * Defines the player contract that AndroidMediaPlayer implements, and tracks how long the current
 * song has actually played. Subclasses call notifyStartPlaySong and notifyPauseSong around start
 * and pause, which add up the playing time. The timing only runs while mCurSong is set, so
 * setSongInfo must come before start. calculatePlayTime then adds the song to the recent list
 * through QQMusicService at most once per instance, and MediaPlayerListener carries state changes
 * and errors back to the owner.
 */
package com.tencent.qqmusicsdk.player.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.tencent.mediaplayer.AudioInformation;
import com.tencent.qqmusicsdk.protocol.SongInfomation;
import com.tencent.qqmusicsdk.sdklog.SDKLog;
import com.tencent.qqmusicsdk.service.QQMusicService;

import java.io.FileDescriptor;
import java.io.IOException;

public abstract class BaseMediaPlayer {
    private final static String TAG = "BaseMediaPlayer";

    /**
     * Static, so the threshold is shared by all players; the code here only stores it and returns
     * it.
     */
    private static int mMaxDurationForRecent = 30;

    /**
     * 设置最近播放列表的时长阈值（秒），默认30秒
     */
    public static void setDurationForRecent(int value) {
        mMaxDurationForRecent = value;
    }

    public static int getDurationForRecent() {
        return mMaxDurationForRecent;
    }

    /**
     * 当前播放的歌曲
     */
    protected SongInfomation mCurSong;

    /**
     * Setting a new song does not reset the timing fields or addedToRecentList.
     */
    public void setSongInfo(SongInfomation songInfo) {
        mCurSong = songInfo;
    }

    protected Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * 设置数据源准备播放
     *
     * @param path
     * 数据源
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws IllegalStateException
     */
    public abstract void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException, NullPointerException;

    /**
     * 设置数据源准备播放
     *
     * @param fd
     * 数据源
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     */
    public abstract void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException,
            UnSupportMethodException;

    /**
     * 设置数据源准备播放
     *
     * @param context
     * @param uri
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws IllegalStateException
     * @throws UnSupportMethodException
     */
    public abstract void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException,
            UnSupportMethodException;

    /**
     * 设置音量
     *
     * @param leftVolume
     * @param rightVolume
     */
    public abstract void setVolume(float leftVolume, float rightVolume) throws IllegalStateException;

    /**
     * 播放
     */
    public abstract void start() throws IllegalStateException;

    /**
     * 停止播放
     */
    public abstract void stop() throws IllegalStateException;

    /**
     * 暂停播放
     */
    public abstract void pause() throws IllegalStateException;

    /**
     * 播放错误监听
     *
     * @param playCallback
     */
    public abstract void setOnErrorListener(PlayerListenerCallback playCallback);

    /**
     * 开始播放监听
     *
     * @param playCallback
     */
    public abstract void setOnStartedListener(PlayerListenerCallback playCallback);

    /**
     * 播放完毕监听
     *
     * @param playCallback
     */
    public abstract void setOnCompletionListener(PlayerListenerCallback playCallback);

    /**
     * 准备完成监听
     *
     * @param playCallback
     */
    public abstract void setOnPreparedListener(PlayerListenerCallback playCallback);

    /**
     * 播放缓冲更新监听
     *
     * @param playCallback
     */
    public abstract void setOnBufferingUpdateListener(PlayerListenerCallback playCallback);

    /**
     * 跳转完成监听
     *
     * @param callback
     */
    public abstract void setOnSeekCompleteListener(PlayerListenerCallback callback);

    /**
     * 播放器释放
     */
    public abstract void release();

    /**
     * 重置播放器
     */
    public abstract void reset() throws IllegalStateException;

    /**
     * 准备播放
     */
    public abstract void prepare() throws IllegalStateException, IOException;

    /**
     * 异步准备播放
     */
    public abstract void prepareAsync() throws IllegalStateException, IOException, UnSupportMethodException;

    /**
     * 获取播放总时间
     */
    public abstract int getDuration() throws IllegalStateException;

    /**
     * 是否正在播放
     */
    public abstract boolean isPlaying() throws IllegalStateException;

    /**
     * 进度
     *
     * @param msec
     * 跳转位置（毫秒）
     */
    public abstract void seekTo(int msec) throws IllegalStateException;

    /**
     * 获取当前播放时间
     */
    public abstract long getCurrentPosition() throws IllegalStateException;

    /**
     * 设置音频流方式
     */
    public abstract void setAudioStreamType(int streamtype) throws IllegalStateException, UnSupportMethodException;

    /**
     * 设置WakeMode
     *
     * @param context
     * @param mode
     */
    public abstract void setWakeMode(Context context, int mode) throws IllegalStateException, UnSupportMethodException;

    
    /**
     * 获取当前音频元信息
     */
    public abstract AudioInformation getCurrentAudioInformation();

    /**
     * Play time in milliseconds is the sum of the finished spans in duration plus the open span
     * since startTime when not paused; startTime 0 means playback never started.
     */
    private long startTime = 0;
    private long duration = 0;
    private boolean isPaused = false;
    private boolean addedToRecentList = false;

    /**
     * Opens a new timing span from the monotonic clock, so changes to wall-clock time don't affect
     * it; it does nothing without a song.
     */
    protected void notifyStartPlaySong() {
        if (null != mCurSong) {
            isPaused = false;
            startTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Closes the span and adds it to duration; for example, starting at 1000 ms and pausing at
     * 4000 ms adds 3000.
     */
    protected void notifyPauseSong() {
        if (null != mCurSong) {
            isPaused = true;
            duration += SystemClock.elapsedRealtime() - startTime;
        }
    }

    public boolean hasAddedToRecentList() {
        return addedToRecentList;
    }

    /**
     * The flag is set before the add, so the song is added to the recent list at most once per
     * player instance, even if the add fails.
     */
    public void calculatePlayTime() {
        if (null != mCurSong && !addedToRecentList) {
            addedToRecentList = true;
            addToRecentPlayList();
        }
    }

    /**
     * Continuing the example, resuming at 10000 ms and asking at 12000 ms gives 3000 + 2000 =
     * 5000; while paused it returns just 3000.
     */
    public long getCurPlayTime() {
        if (0 == startTime) {
            return 0;
        } else {
            if (isPaused) {
                return duration;
            } else {
                return duration + SystemClock.elapsedRealtime() - startTime;
            }
        }
    }

    /**
     * 获取当前播放器状态
     *
     * @return
     */
    public abstract int getPlayerState();

    /**
     * 播放器状态转移
     */
    public abstract void TransferStateTo(int state);

    public abstract long getCurrentPositionFromFile() throws IllegalStateException;

    public abstract void setFileTotalLength(long length);

    /**
     * Logs the measured milliseconds, then adds the song; any exception from the service is
     * printed and dropped, so playback goes on.
     */
    private void addToRecentPlayList() {
        if (null != mCurSong) {
            double playTime = getCurPlayTime();
            SDKLog.w(TAG, "Song " + mCurSong.getName() + ":Real play time is " + playTime);
            try {
                QQMusicService.getSpecialNeedInterface().addRecentPlaySong(mCurSong);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SDKLog.e(TAG, "mCurSong == null");
        }
    }

    /**
     * Converts only the closed spans to seconds, for example 3000 becomes 3.0, and leaves out the
     * span now running.
     */
    private double getRealPlayTime() {
        return duration / 1000.0;
    }

    public abstract int getSessionId();

    /**
     *  core播放器状态监听 切换状态
     *
     */
    public interface MediaPlayerListener {
        /**
         * AndroidMediaPlayer calls this from TransferStateTo on every state change, and
         * onPlayerError when a call is refused in a reported state.
         */
        void onPlayerStateChange(int state);
        void onPlayerError();
    }

}
