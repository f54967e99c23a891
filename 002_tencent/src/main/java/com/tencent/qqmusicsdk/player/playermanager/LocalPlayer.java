/*
 * Plays a song stored on the device: onPrepare hands its content URI or file path to the media
 * player, and the inherited onPrepared then starts playback. A resume point is kept across
 * sessions in the "long_audio" preferences. When needSaveLastPlayTime allows, handleExit saves the
 * URI and current time, and the next onPrepared for the same URI seeks there and clears the entry.
 * Buffer and download queries report the file as fully available.
 */
package com.tencent.qqmusicsdk.player.playermanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qqmusicsdk.player.mediaplayer.AndroidMediaPlayer;
import com.tencent.qqmusicsdk.player.mediaplayer.BaseMediaPlayer;
import com.tencent.qqmusicsdk.protocol.SongInfomation;
import com.tencent.qqmusicsdk.sdklog.SDKLog;
import com.tencent.qqmusicsdk.utils.storage.QFile;

import java.io.FileInputStream;

/**
 * 本地歌曲播放类
 *
 */
public class LocalPlayer extends NormalPlayer
{
    public static final String TAG = "LocalPlayer";
    /**
     * Preference file name and keys shared by handleExit, which writes the resume point, and
     * onPrepared, which reads and clears it.
     */
    private String LONG_AUDIO_NAME="long_audio";
    private String FILE_PATH="file_path";
    private String LAST_PLAY_TIME = "last_play_time";

    public LocalPlayer(Context context, SongInfomation sInfo, int iSongRate, String playUri, PlayerEventNotify playerEventNotify){
        super(context, sInfo, iSongRate, playUri, playerEventNotify);

        // A null or empty playUri falls back to the song's stored file path; otherwise the given
        // URI is used as is.
        if (TextUtils.isEmpty(playUri))
        {
            mPlayUri = sInfo.getFilePath();
        }
        else
        {
            mPlayUri = playUri;
        }

        this.notifyEvent(5, 0, 0);
    }

    @Override
    protected int onPrepare()
    {
        // Data-source errors and prepare errors are caught in separate blocks but both return 4;
        // an absent local file returns 3 and success returns 0.
        try
        {
			/* 初始化时间记录 */
            this.beforePrepare = System.currentTimeMillis();


            // android系统播放远程音乐传入的直接是一个url,
            // 这里针对android系统和非android系统（qq音乐内部播放器）传入的url做一个特殊处理。
            if (mPlayer instanceof AndroidMediaPlayer)
            {
                // The Android player resolves content URIs through the Context, while plain paths
                // are opened here and passed as a file descriptor.
                if (mPlayUri.startsWith("content://")) // 播放资源是content uri
                {
                    mPlayer.setDataSource(this.mContext, Uri.parse(mPlayUri));
                }
                else
                {
                    QFile file = new QFile(mPlayUri);
                    if (!file.exists())
                    {   //本地文件不存在
                        return 3;
                    }
                    FileInputStream fileInputStream = new FileInputStream(file.getFile());
                    try
                    {
                        mPlayer.setDataSource(fileInputStream.getFD());
                    }
                    finally
                    {
                        // Closed whether setDataSource succeeds or throws, so the stream opened
                        // here never outlives this call.
                        fileInputStream.close();
                    }

                }
            }
            else
            {
                mPlayer.setDataSource(mPlayUri);
            }

        }
        catch (Exception e)
        {
            SDKLog.e(TAG, "setDataSource(): " + e);
            return 4;
        }

        try
        {
            //系统播放器使用音乐流
            if (mPlayer instanceof AndroidMediaPlayer)
            {
                // Set before prepare() below, since Android's MediaPlayer only applies a stream
                // type chosen ahead of preparation.
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            prepare();

            SDKLog.e(TAG, "Local Player prepare");

            return 0;
        }
        catch (Exception e)
        {
            SDKLog.e(TAG, "onPrepare(): " + e);
            return 4;
        }
    }


    @Override
    protected boolean onPrepared()
    {
        // The parent starts playback first, so the seek below moves a stream that is already
        // playing.
        boolean result = super.onPrepared();

        if(null!=mContext){
            SharedPreferences longSettings = mContext.getSharedPreferences(LONG_AUDIO_NAME, 0);
            String lastSongFilePath=longSettings.getString(FILE_PATH, null);
            SDKLog.w(TAG, "lastSongFilePath="+lastSongFilePath);
            // The saved entry is cleared whether or not it matches, so a resume point is used at
            // most once. Example: saved "/a.mp3" at 42000 while "/b.mp3" plays gives no seek, and
            // the entry is reset.
            if(null!=lastSongFilePath){
                boolean result2=lastSongFilePath.equals(mPlayUri);
                if(result2){
                    int seekPos=longSettings.getInt(LAST_PLAY_TIME, 0);
                    SDKLog.w(TAG, "seekPos="+seekPos);
                    this.seek(seekPos);
                }
                SharedPreferences.Editor editor = longSettings.edit();
                // Writing null removes the path key, so the next onPrepared reads null and skips
                // this block.
                editor.putString(FILE_PATH, null);
                editor.putInt(LAST_PLAY_TIME, 0);
                editor.commit();
            }
        }

        return result;
    }

    @Override
    protected long seek(int position)
    {
        if (mPlayer != null)
        {
            mPlayer.seekTo(position);
            return position;
        }

        return 0;
    }


    // 本地文件返回100就可以了
    @Override
    protected long getBufferLen()
    {
        // Together with getTotalLen's 100 in NormalPlayer, this reports the file as fully
        // buffered.
        return 100;
    }


    @Override
    protected void onErrorLogic(BaseMediaPlayer mp, int what, int extra)
    {

    }


    @Override
    protected void onBufferUpdateLogic(BaseMediaPlayer mp, int percent)
    {

    }


    @Override
    protected boolean isFinishDownload()
    {
        return true;
    }


    public String getLocalPath()
    {
        return mPlayUri;
    }


    @Override
    protected int getSongRate()
    {
        return mSongRate;

    }


    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected int getDecoderType()
    {
        return 3;
    }

    /**
     * 处理播放器Close,如果上报或者临时文件删除等动作在这个函数中处理
     */
    @Override
    protected void handleExit() {
        SDKLog.w(TAG, "getDuration="+getDuration());
        // getCurrTime is cast to int to match the getInt read in onPrepared.
        if(needSaveLastPlayTime()){
            SDKLog.w(TAG, "mPlayUri="+mPlayUri);
            SDKLog.w(TAG, "getCurrTime="+getCurrTime());
            SharedPreferences longSettings = mContext.getSharedPreferences(LONG_AUDIO_NAME, 0);
            SharedPreferences.Editor editor = longSettings.edit();
            editor.putString(FILE_PATH, mPlayUri);
            editor.putInt(LAST_PLAY_TIME, (int)getCurrTime());
            editor.commit();
        }
    }
}
