/*
 * Streams a song from a URL through the platform media player, tracks how much of it has buffered,
 * and decides once per process whether this player is used on the current device. onPrepare sets
 * the data source with a Referer header and starts async preparation. Buffer callbacks store the
 * percent in bufferPercent, which seek, getBufferLen, isFinishDownload and BufferObserver all
 * read. BufferObserver, a Handler on a given looper, runs one check per message: it pauses when
 * playback nears the buffered end, resumes once data arrives, and stops or asks for lower quality
 * when buffering stalls. The observer and the buffer callback share retryTimes.
 */
package com.tencent.qqmusicsdk.player.playermanager;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.tencent.qqmusicsdk.player.mediaplayer.AndroidMediaPlayer;
import com.tencent.qqmusicsdk.player.mediaplayer.BaseMediaPlayer;
import com.tencent.qqmusicsdk.protocol.SongInfomation;
import com.tencent.qqmusicsdk.sdklog.SDKLog;
import com.tencent.qqmusicsdk.utils.ApnManager;
import com.tencent.qqmusicsdk.utils.Util4Common;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 使用新的边播边缓存算法
 */

public class UrlPlayer extends NormalPlayer {
    public static final String TAG = "UrlPlayer";
    /**
     * Play position sampled at the start of each observer check, in the same units as
     * mDurationTime, since the two are compared with a 3000 margin.
     */
    private long mCurrTime;
    private long mDurationTime;
    /**
     * Buffered percent from 0 to 100. Once it reaches 100, onBufferUpdateLogic never lowers it.
     */
    private int bufferPercent;
    private HandlerThread mThread;
    /**
     * Marks a pause made by the observer for lack of buffer. Only pauses with this flag set are
     * resumed automatically.
     */
    private boolean mBufferLackPause = false;
    /**
     * When set, the next onResume stops and prepares again instead of resuming.
     */
    private boolean mNeedReplay = false;
    /**
     * Number of consecutive observer checks with no buffer progress. It is reset on progress, on
     * reaching 100%, or after passing 30.
     */
    private int retryTimes = 0;
    /**
     * Static, so the device lookup result is shared by every instance and computed at most once.
     */
    private static UseUrlPlayer useUrlPlayer = UseUrlPlayer.UNDEFINED;
    private AudioPlayerManager.LowdownQualityListener mLowdownQualityListener;

    public UrlPlayer(Context context, SongInfomation curSongInfo, String playUri, int songRate, AudioPlayerManager.LowdownQualityListener lowQual, APlayer.PlayerEventNotify notify) {
        super(context, curSongInfo, songRate, playUri, notify);
        this.mLowdownQualityListener = lowQual;
        mThread = new HandlerThread(TAG);
        // The thread keeps running until onClose quits it.
        mThread.start();
        notifyEvent(5, 0, 0);
    }

    @Override
    protected int getDecoderType() {
        return 1;
    }

    @Override
    protected int onPrepare() {
        // With no player there is nothing to prepare, and 0 is still returned.
        if (mPlayer != null) {
            beforePrepare = System.currentTimeMillis();
            try {
                SDKLog.i(TAG, "UrlPlayer get play url:" + mPlayUri);
                String host = Util4Common.getHost(mPlayUri);
                if (!host.startsWith("http://")) {
                    host = "http://" + host;
                }
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Referer", host);
                try {
                    // Below API 14 the headers overload is looked up by reflection. If that fails,
                    // the URI is set without headers.
                    if (Build.VERSION.SDK_INT < 14) {
                        try {
                            Method setDataSource = mPlayer.getClass().getMethod("setDataSource", Context.class, Uri.class, Map.class);
                            setDataSource.invoke(mPlayer, mContext, Uri.parse(mPlayUri), headers);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mPlayer.setDataSource(mPlayUri);
                        }
                    } else {
                        ((AndroidMediaPlayer) mPlayer).setDataSource(mContext, Uri.parse(mPlayUri), headers);
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "setDataSource(): " + e);
                    // Returns 4 when the data source can't be set, 1 for any later failure, and 0
                    // on success.
                    return 4;
                }
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                prepareAsync();
                // State 101 is set right after async prepare starts. The observer treats 101 like
                // 5 when deciding whether to resume.
                onPlayerStateChange(101);
                return 0;
            } catch (Exception e) {
                SDKLog.e("onPrepare(): ", e);
                return 1;
            }
        }
        return 0;
    }

    @Override
    protected void onErrorLogic(BaseMediaPlayer player, int what, int extra1) {
        // Acts only while the network is up. The listener may switch to a lower quality, and event
        // (2,3,0) is sent only if it returns false.
        if (extra1 == -1004 || extra1 == -1001) { // network-related error codes
            if (ApnManager.isNetworkAvailable()) {
                if (!mLowdownQualityListener.onLowdownQuality(mSongRate, mCurSongInfo)) {
                    notifyEvent(2, 3, 0);
                }
            }
        }
    }

    @Override
    protected void onBufferUpdateLogic(BaseMediaPlayer player, int percent) {
        SDKLog.e(TAG, "percent = " + percent);
        // A 99 report is promoted to 100 once more than 10 stalled checks have piled up. Example:
        // retryTimes 11 and percent 99 give buffer state 2, retryTimes 0 and bufferPercent 100.
        if (percent == 99 && retryTimes > 10) {//有些TV盒播放网络歌曲99%不下载了,FIX
            SDKLog.e(TAG, "Some TV or box will still send 99% while download finished, fix it to 100%");
            percent = 100;
        }
        if (percent == 100) {
            SDKLog.e(TAG, "finish download");
            retryTimes = 0;
            onBufferStateChange(2);//TODO 此处告知UI可以更换到本地歌曲。需要保证必定收到此回调，否则会导致曲库无法更换成本地歌曲
        } else
            onBufferStateChange(1);
        // Freezing at 100 keeps a late lower report from restarting the observer's stall checks.
        if (bufferPercent != 100) {
            bufferPercent = percent;
        }
    }

    @Override
    protected boolean onPrepared() {
        boolean res = false;
        try {
            // The parent's result is ignored. Any exception here makes this return false, and
            // mDurationTime keeps its old value.
            super.onPrepared();
            notifyEvent(13, 0, 0);
            mDurationTime = mPlayer.getDuration();
            SDKLog.e(TAG, "start download");
            res = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    protected void onResume() {
        // The replay path goes through onStop and onPrepare, and onPrepare's return code is
        // discarded.
        if (mNeedReplay) {
            mNeedReplay =false;
            onStop();
            onPrepare();
        } else {
            super.onResume();
        }
    }

    @Override
    protected long getBufferLen() {
        // Returns a percentage, not a length in bytes.
        return bufferPercent;
    }

    @Override
    protected boolean isFinishDownload() {
        return bufferPercent == 100;
    }

    /**
     * 跳至指定播放位置，若指定位置已超过缓冲部分，则跳至最后缓冲的位置
     *
     * @return 返回跳至的位置
     */
    @Override
    protected long seek(int dstPos) {
        long msec = 0L;
        if (mPlayer != null) {
            // The target is clamped to the buffered part. Example: 40% of a 200000 duration gives
            // 80000, so a seek to 120000 lands at 80000. Without a player nothing moves and 0 is
            // returned.
            int maxBuffer = (int) (bufferPercent * getDuration() / 100L);
            if (dstPos > maxBuffer) {
                dstPos = maxBuffer;
            }
            mPlayer.seekTo(dstPos);
            msec = dstPos;
        }
        return msec;
    }

    class BufferObserver extends Handler {


        /**
         * Percent seen at the previous check, used to tell whether buffering moved since then.
         */
        private int prePercent = 0;

        public BufferObserver(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                mCurrTime = getCurrTime();
                //未缓存完checkBufferLeak
                if (bufferPercent != 100) {
                    if (prePercent != bufferPercent) {//缓存有进度
                        prePercent = bufferPercent;
                        retryTimes = 0;
                    } else {//缓存没有进度
                        SDKLog.e(TAG, "bufferPercent = " + bufferPercent + " and retryTimes = " + retryTimes);
                        retryTimes++;
                        // The 31st check in a row without progress triggers the stall handling and
                        // resets the counter.
                        if (retryTimes > 30) {//no progress after more than 30 checks
                            retryTimes = 0;
                            if (bufferPercent == 0) {//阈值到了,缓存进度还没开始缓存... 给你反馈网络断开的消息
                                // If state 4 is active with nothing buffered, the check ends
                                // early. If the network is down, nothing is stopped, and the
                                // near-end logic below is skipped because bufferPercent is 0.
                                if (getPlayState() == 4) {
                                    SDKLog.e(TAG, "bufferPercent = 0 but song is playing , sun the doggy!!!!");
                                    return;
                                } else {
                                    if (ApnManager.isNetworkAvailable()) {
                                        SDKLog.e(TAG, "Can not start play for network problem, stop");
                                        notifyEvent(2, 3, 0);
                                        onPlayerStateChange(6);
                                        onStop();
                                        return;
                                    }
                                }
                            } else {//播放期间缓存无响应 给你反馈网络断开的消息
                                // A mid-download stall stops the song only when state 4 is not
                                // active. Otherwise the check goes on to the near-end test.
                                if (getPlayState() != 4) {
                                    notifyEvent(2, 3, 0);
                                    onPlayerStateChange(6);
                                    onStop();
                                    return;
                                }
                            }
                        }
                    }
                    //播放临界点处理，是否需要显式暂停
                    if (bufferPercent != 0) {
                        long bufferLong = bufferPercent;
                        // Buffered end position, with a negative duration counted as 0. Example:
                        // duration 240000 at 50% gives 120000, so a pause is considered from
                        // position 117000 on. Position 0 never triggers it.
                        int maxSkipPos = (int) ((mDurationTime < 0 ? 0 : mDurationTime) * bufferLong / 100);
                        //播放到缓存不足
                        if (mCurrTime + 3000 >= maxSkipPos && mCurrTime != 0) {
                            if (getPlayState() == 4) {
                                SDKLog.e(TAG, "mCurrTime:" + mCurrTime + ",maxSkipPos:" + maxSkipPos +
                                        ",mDurationTime:" + mDurationTime + ",bufferPercent:" + bufferPercent);
                                SDKLog.e(TAG, "Pause");
                                mBufferLackPause = true;
                                // secondBufferTime counts starvation pauses. The fifth one resets
                                // it and asks the listener for lower quality instead of pausing,
                                // though mBufferLackPause stays set.
                                secondBufferTime++;
                                if (secondBufferTime >= 5) {
                                    secondBufferTime = 0;
                                    if (!mLowdownQualityListener.onLowdownQuality(mSongRate, mCurSongInfo)) {
                                        notifyEvent(2, 3, 0);
                                    }
                                }else {
                                    // After pausing, the waiting state 101 is reported when the
                                    // network is up. Without network, event (2,3,0) is sent
                                    // instead.
                                    onPause();
                                    if (ApnManager.isNetworkAvailable()) {
                                        if (retryTimes > 30) {
                                            SDKLog.e(TAG, "need replay and retryTimes = " + retryTimes);
                                            mNeedReplay = true;
                                            mBufferLackPause = false;
                                        } else {
                                            onPlayerStateChange(101);
                                        }
                                    } else {
                                        notifyEvent(2, 3, 0);
                                    }
                                }
                            }
                        } else {
                            // Resumes only the observer's own pauses, once position is more than
                            // 3000 before the buffered end and the state is 5 or 101.
                            if (mBufferLackPause
                                    && (getPlayState() == 5 || getPlayState() == 101)) {//缓存有数据了,控制恢复播放
                                SDKLog.e(TAG, "Resume");
                                mBufferLackPause = false;
                                onResume();
                            }
                        }
                    }
                } else {
                    // With the download complete, a pending starvation pause is resumed whatever
                    // the position.
                    if (mBufferLackPause
                            && (getPlayState() == 5 || getPlayState() == 101)) {//缓存完了,控制恢复播放
                        SDKLog.e(TAG, "Resume");
                        mBufferLackPause = false;
                        onResume();
                    }
                }
            } catch (Exception e) {
                // Exceptions are logged and swallowed, so a failed check never reaches the looper.
                SDKLog.e(TAG, e);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onClose(boolean release) {
        super.onClose(release);
        // Quits the thread started in the constructor, after the parent has closed.
        mThread.quit();
    }

    /**
     * 使用UrlPlayer的机型列表
     */
    private static final String[] WHITE_LIST = {
            "samsung SM-N9002", "samsung SM-N9006",
            "samsung SM-N9009",
            "samsung SM-N9008", "samsung SM-N9005",
            "HTC T528w",
            "Xiaomi MI 3",
            "samsung GT-I9508V",
            "samsung SM-G7108V", "samsung SM-N7508V",
            "samsung SM-G3858",
            "samsung GT-I9308I",
            "samsung SM-G9008V",
            "samsung SM-G7108U",
            "samsung GT-I9508V",
            "samsung SM-G3588V",
            "samsung SM-T2558",
            "samsung SM-N9009V",
    };

    /**
     * The first call checks the device list and caches YES or NO. Later calls return the cached
     * answer.
     */
    public static boolean useUrlPlayer() {
        switch (useUrlPlayer) {
            case YES:
                return true;
            case NO:
                return false;
            default:
                if (isInWhiteList()) {
                    useUrlPlayer = UseUrlPlayer.YES;
                    return true;
                } else {
                    useUrlPlayer = UseUrlPlayer.NO;
                }
        }
        return false;
    }

    private static boolean isInWhiteList() {
        // Matching ignores case and surrounding spaces, but the manufacturer prefix test in
        // getDeviceManufactureName is case-sensitive.
        String deviceName = getDeviceManufactureName().trim();
        SDKLog.i(TAG, "isInWhiteList");
        for (String blDevieName : WHITE_LIST) {
            if (blDevieName.equalsIgnoreCase(deviceName)) {
                return true;
            }
        }
        return false;
    }

    private static String getDeviceManufactureName() {
        String manufactureName = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        // The manufacturer is prefixed unless the model already starts with it. Example:
        // manufacturer "X" and model "Y 1" give "X Y 1", while model "X Y 1" is kept as is.
        if (!model.startsWith(manufactureName)) {
            model = manufactureName + " " + model;
        }
        return model;
    }
}
