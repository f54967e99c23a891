/*
 * Shared base for players that drive a BaseMediaPlayer directly: play, pause, resume, stop and
 * close forward to it, and the wake lock is held only while playing. Preparing starts playback at
 * once. The gap between a subclass's beforePrepare stamp and the start in onPlay is reported as
 * buffer time.
 */
package com.tencent.qqmusicsdk.player.playermanager;

import android.content.Context;

import com.tencent.qqmusicsdk.player.mediaplayer.BaseMediaPlayer;
import com.tencent.qqmusicsdk.protocol.SongInfomation;

public abstract class NormalPlayer extends APlayer
{
    private static final String TAG = "NormalPlayer";
    // 用于上报播放缓存到正在播放的时间
    protected long beforePrepare = 0;

    /**
     * Set only when onPlay actually starts a player; a value of 0 makes getBufferTime report no
     * measurement.
     */
    protected long afterPlay = 0;

    /**
     * Nothing in this class changes it, so getSBTime returns 0 unless a subclass assigns it.
     */
    protected int secondBufferTime = 0;

    public NormalPlayer(Context context, SongInfomation sInfo, int iSongRate, String playUri, PlayerEventNotify playerEventNotify)
    {
        super(context, sInfo, iSongRate, playUri, playerEventNotify);
    }

    @Override
    protected void onPlay()
    {
        super.onPlay();
        //获取唤醒锁
        acquireWakeLock();

        if (mPlayer != null)
        {
            //开始播放
            mPlayer.start();

            afterPlay = System.currentTimeMillis();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mPlayer != null)
        {
            //暂停播放
            mPlayer.pause();
        }

        //释放唤醒锁
        releaseWakeLock();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        //获取唤醒锁
        acquireWakeLock();

        if (mPlayer != null)
        {
            //开始播放
            mPlayer.start();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (mPlayer != null)
        {
            // stop() is skipped when the play state is 0, but reset() always runs so the player
            // can take a new data source.
            if (getPlayState() != 0)
            {
                mPlayer.stop();
            }
            mPlayer.reset();
        }
    }

    @Override
    protected void onClose(boolean release)
    {
        if (mPlayer != null)
        {
            // onStop runs first, so the player is stopped and reset before release; mContext is
            // cleared afterwards even when there is no player.
            onStop();
            mPlayer.release();
        }

        // The wake lock is released only when the caller passes true; otherwise it stays as onPlay
        // or onResume left it.
        if(release)
        {
            //释放唤醒锁
            releaseWakeLock();
        }

        mContext = null;
    }

    @Override
    protected boolean onPrepared()
    {
        // Returns true right after starting playback, so subclass code that runs after this call
        // acts on a playing stream.
        onPlay();
        return true;
    }

    @Override
    protected void onCompletionLogic(BaseMediaPlayer mp)
    {
        if (mCurSongInfo != null)
        {
            notifyEvent(1, 0, 0);
        }
    }

    @Override
    protected long getDuration()
    {
        if (mPlayer != null)
        {
            //部分机型播放器duration返回值总是为0,直接以信息中的duration为准
            if (mPlayer.getDuration()==0) {
                return mCurSongInfo.getDuration();
            } else {
                return mPlayer.getDuration();
            }
        }

        return 0;
    }

    @Override
    protected long getTotalLen()
    {
        return 100;
    }

    @Override
    protected void retryDownload()
    {

    }

    @Override
    public int isHiJacked() {
        return 0;
    }

    /**
     * 处理播放器Close,如果上报或者临时文件删除等动作在这个函数中处理
     */
    @Override
    protected void handleExit() {

    }

    @Override
    protected long getBufferTime()
    {
        // Example: beforePrepare 1000 and afterPlay 1350 give 350; if onPlay never started a
        // player, afterPlay is 0 and the result is 0.
        if (afterPlay > beforePrepare)
        {
            return afterPlay - beforePrepare;
        }
        else
        {
            return 0;
        }
    }

    @Override
    public long getPlayTime()
    {
        return this.getCurrTime();
    }

    @Override
    public int getSBTime() {
        return this.secondBufferTime;
    }

    @Override
    public int getRetry() {
        return 0;
    }
}
