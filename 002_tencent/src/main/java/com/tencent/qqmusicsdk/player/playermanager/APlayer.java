/*
 * Wraps one media player for one song and turns its callbacks into numeric events for the
 * PlayerEventNotify passed to the constructor. The constructor asks the subclass for a decoder
 * type, gets a BaseMediaPlayer from MediaPlayerFactory, registers one callback object for all six
 * listener kinds, and picks Bluetooth SCO or normal audio routing. The callbacks move the wrapped
 * player through numeric states, record a statistics error, send events and then call the
 * subclass's on*Logic hooks. Play and buffer state changes are stored here and also reported to
 * the ProgressListener singleton. onPlay and onResume start a main-thread handler that polls the
 * played time every five seconds, and onPause and onStop cancel it.
 */
package com.tencent.qqmusicsdk.player.playermanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.tencent.mediaplayer.AudioInformation;
import com.tencent.mediaplayer.PlayerException;
import com.tencent.qqmusicsdk.player.listener.BluetoothListener;
import com.tencent.qqmusicsdk.player.listener.ProgressListener;
import com.tencent.qqmusicsdk.player.mediaplayer.BaseMediaPlayer;
import com.tencent.qqmusicsdk.player.mediaplayer.MediaPlayerFactory;
import com.tencent.qqmusicsdk.player.mediaplayer.PlayerListenerCallback;
import com.tencent.qqmusicsdk.player.mediaplayer.QQMediaPlayer;
import com.tencent.qqmusicsdk.protocol.PlayDefine;
import com.tencent.qqmusicsdk.protocol.SongInfomation;
import com.tencent.qqmusicsdk.sdklog.SDKLog;

import java.io.IOException;

public abstract class APlayer implements BaseMediaPlayer.MediaPlayerListener, PlayerException, PlayDefine.PlayError
{
    /**
     * Used both as the log tag and as the tag of the wake and Wi-Fi locks created in init.
     */
    private static final String TAG = "APlayer";
    /**
     * Static, so every player instance shares one wake lock and one Wi-Fi lock; both stay null
     * until init(Context) runs, and the acquire/release methods then do nothing.
     */
    private static PowerManager.WakeLock mWakeLock;
    private static WifiManager.WifiLock mWifiLock;

    /**
     * Static flag read and written only through needSaveLastPlayTime and setSaveLastPlayTime; this
     * class sets nothing else from it.
     */
    protected static boolean mSaveLastPlayTime = false;
    protected static final int ADJUST_TIME = 3000;
    protected static final int SLEEP_TIME = 100;

    /* 播放状态 */
    private int mPlayState = 0;
    /**
     * Changed only through onBufferStateChange, which ignores repeats of the current value.
     */
    private int mCurBufferState = 0;
    /**
     * May be null; every error event below is sent only when a song is set, so with no song the
     * callbacks still change state but report nothing.
     */
    protected SongInfomation mCurSongInfo;
    protected int mSongRate;
    protected String mPlayUri;
    protected Context mContext;
    /**
     * May be null; each use checks it, so events and state changes are then dropped without error.
     */
    protected final PlayerEventNotify mPlayerEventNotify;

    /**
     * One object serves as the error, completion, started, prepared, buffering and seek-complete
     * listener, and is also handed to the factory; it is built before the constructor body runs,
     * but its methods use mPlayer only when a callback arrives.
     */
    protected PlayerListenerCallback mPlayerCallBack = new PlayerListenerCallback()
    {
        @Override
        public void seekCompleteListener(BaseMediaPlayer bmp)
        {
            notifyEvent(10, 0, 0);
        }

        @Override
        public void preparedListener(BaseMediaPlayer bmp)
        {
            SDKLog.e(TAG, "onPrepared");
            // The wrapped player is moved to state 2 before the subclass hook runs; the boolean
            // that onPrepared returns is not used here.
            mPlayer.TransferStateTo(2);
            onPrepared();
        }

        @Override
        public void startedListener(BaseMediaPlayer bmp)
        {
            mPlayer.TransferStateTo(4);
            notifyEvent(13, 0, 0);
        }

        @Override
        public void errorListener(BaseMediaPlayer bmp, int what, int extra) {
            SDKLog.e(TAG, "OnErrorListener:what = "+what+",extra ="+extra);
            // The code string is built before the state change so it can be stored with the error
            // category in err and errCode.
            String playerErrCode = getStaticsErrorCode(what, extra);
            // A soft decoder records ERR_SOFTDECODE; any other player records ERR_PLAYER, which
            // later makes completionListener ignore completion.
            if (!isSoftDecoder())
            {
                setStaticsError(ERR_PLAYER, playerErrCode);
            }
            else
            {
                setStaticsError(ERR_SOFTDECODE, playerErrCode);
            }
            mPlayer.TransferStateTo(9);
            // extra and what are checked in two separate switches, so one error can send two
            // events: what -38 with extra -1004 reports both MEDIA_ERROR_IO_ONLINE or _LOCAL and
            // MEDIA_ERROR_ILLEGAL_STATE.
            switch (extra) {
                case MEDIA_ERROR_TIMED_OUT:
                    if (mCurSongInfo != null)
                    {
                        notifyEvent(2, 5, MEDIA_ERROR_TIMED_OUT);
                    }
                    break;
                case MEDIA_ERROR_ILLEGAL:
                    if (mCurSongInfo != null)
                    {
                        notifyEvent(2, 5, MEDIA_ERROR_ILLEGAL);
                    }
                    break;
                case MEDIA_ERROR_UNSUPPORTED_1:
                    if (mCurSongInfo != null)
                    {
                        notifyEvent(2, 5, MEDIA_ERROR_UNSUPPORTED_1);
                    }
                    break;
                case MEDIA_ERROR_UNSUPPORTED_2:
                    if (mCurSongInfo != null)
                    {
                        notifyEvent(2, 5, MEDIA_ERROR_UNSUPPORTED_2);
                    }
                    break;
                case MEDIA_ERROR_MALFORMED:
                    if (mCurSongInfo != null)
                    {
                        notifyEvent(2, 5, MEDIA_ERROR_MALFORMED);
                    }
                    break;
                case MEDIA_ERROR_IO:
                    if (mCurSongInfo != null)
                    {
                        // An I/O error is reported as MEDIA_ERROR_IO_ONLINE (-10040) when the
                        // song's file path is in the song cache, otherwise as MEDIA_ERROR_IO_LOCAL
                        // (-10041).
                        if (CacheSongManager.isCachedSong(mCurSongInfo.getFilePath()))
                        {
                            notifyEvent(2, 5, MEDIA_ERROR_IO_ONLINE);
                        }
                        else
                        {
                            notifyEvent(2, 5, MEDIA_ERROR_IO_LOCAL);
                        }
                    }
                    break;
            }
            switch (what)
            {
                case MEDIA_ERROR_ILLEGAL_STATE:
                    SDKLog.e(TAG, "MEDIA_ERROR_ILLEGAL_STATE");
                    if (mCurSongInfo != null)
                    {
                        notifyEvent(2, 5, MEDIA_ERROR_ILLEGAL_STATE);
                    }
                    break;
                case MEDIA_ERROR_DECODED_ERROR:
                    SDKLog.e(TAG, "MEDIA_ERROR_DECODED_ERROR");
                    if (mCurSongInfo != null)
                    {
                        notifyEvent(2, 5, MEDIA_ERROR_DECODED_ERROR);
                    }
                    break;
                // The what values 90, 91 and 92 are named only by their log text; each sends event
                // 3 with zero error type and code.
                case 90:
                    SDKLog.e(TAG, "EXCEPTION_IN_SETDATASOURCE");
                    if (mCurSongInfo != null)
                    {
                        notifyEvent(3, 0, 0);
                    }
                    break;
                case 91:
                    SDKLog.e(TAG, "EXCEPTION_IN_PREPARE");
                    if (mCurSongInfo != null)
                    {
                        notifyEvent(3, 0, 0);
                    }
                    break;
                case 92:
                    SDKLog.e(TAG, "EXCEPTION_IN_START");
                    // an online song that has already played some time is not reported for extra 67
                    if (mCurSongInfo != null && !(extra == 67 && getCurrTime() > 0 && mAPlayer instanceof OnlinePlayer))
                    {
                        notifyEvent(3, 0, 0);
                    }
                    break;
                default:
                    if (mCurSongInfo != null)
                    {
                        // The generic event is skipped for the seven extra codes listed, because
                        // the first switch already reported six of them; extra -1001 with an
                        // unmatched what therefore sends no event at all.
                        if (extra != MEDIA_ERROR_IO && extra != MEDIA_ERROR_IO_1
                                && extra != MEDIA_ERROR_MALFORMED
                                && extra != MEDIA_ERROR_TIMED_OUT
                                && extra != MEDIA_ERROR_UNSUPPORTED_1
                                && extra != MEDIA_ERROR_UNSUPPORTED_2
                                && extra != MEDIA_ERROR_ILLEGAL)
                        {
                            // Event type 3 for the soft decoder, 2 otherwise, both with error type
                            // 7.
                            notifyEvent(isSoftDecoder() ? 3 : 2, 7, 0);
                        }
                    }
                    break;
            }
            // The subclass hook runs last, after the state is 9 and all events are sent.
            onErrorLogic(bmp, what, extra);
        }

        @Override
        public void completionListener(BaseMediaPlayer bmp)
        {
            // err stays ERR_PLAYER until setStaticsError is called again, so after a
            // non-soft-decoder error every later completion is dropped; soft decoder errors do not
            // block it.
            if (err != ERR_PLAYER)
            {
                mPlayer.TransferStateTo(7);
                onCompletionLogic(bmp);
            }
        }

        @Override
        public void bufferingUpdateListener(BaseMediaPlayer bmp, int percent)
        {
            // The percent goes unchanged to the subclass; this class keeps no buffering progress.
            onBufferUpdateLogic(bmp, percent);
        }
    };

    /**
     * Must run before any lock is used; a second call replaces both static locks with new ones.
     * The partial wake lock keeps the CPU running with the screen off, and the high-performance
     * Wi-Fi lock keeps Wi-Fi active.
     */
    public static void init(Context context)
    {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
    }

    /**
     * Receives every event, play-state change and buffer-state change sent by a player.
     */
    interface PlayerEventNotify
    {
        public void onPlayerEventNotify(int event, int errType, int errCode);

        public void stateChange(int state);

        public void bufferStateChange(int state);
    }

    @Override
    public void onPlayerError()
    {
        // Sends event 2 with error type 6 and no code, and only when a song is set.
        if (mCurSongInfo != null)
        {
            notifyEvent(2, 6, 0);
        }
    }

    /**
     * Synchronized so concurrent callers cannot interleave the old-state read and the write; the
     * notifier gets only the new state, while the progress listener gets both old and new.
     */
    @Override
    public synchronized void onPlayerStateChange(int newState)
    {
        if (mPlayState != newState)
        {
            int oldState = mPlayState;
            mPlayState = newState;
            if (mPlayerEventNotify != null)
            {
                mPlayerEventNotify.stateChange(newState);
            }
            ProgressListener.getInstance().playStateChangedForProgress(oldState, mPlayState);
        }

    }

    /**
     * Pausing and stopping report the values 501 and 601 through the same change path as other
     * states.
     */
    protected void onPausing()
    {
        onPlayerStateChange(501);
    }

    protected void onStopping()
    {
        onPlayerStateChange(601);
    }

    protected void onShutDownPausing(){
        onPlayerStateChange(4);
    }
    
    protected void notifyEvent(int event, int pError, int extra)
    {
        if (mPlayerEventNotify != null) mPlayerEventNotify.onPlayerEventNotify(event, pError, extra);
    }

    /**
     * Returns the value most recently passed to onBufferStateChange, 0 before any change.
     */
    public int getBufferState()
    {
        return mCurBufferState;
    }

    /**
     * Same pattern as onPlayerStateChange: nothing happens when the state is unchanged, which
     * keeps duplicate notifications away from listeners.
     */
    protected void onBufferStateChange(int newState)
    {
        if (mCurBufferState != newState)
        {
            int oldState = mCurBufferState;
            mCurBufferState = newState;
            if (mPlayerEventNotify != null)
            {
                mPlayerEventNotify.bufferStateChange(newState);
            }
            ProgressListener.getInstance().bufferStateChangedForProgress(oldState, mCurBufferState);
        }
    }

    /**
     * Sets the same value on left and right channels; any exception from the player is discarded.
     */
    public void setVolume(float value)
    {
        try
        {
            SDKLog.d(TAG, "setVolume " + value);
            mPlayer.setVolume(value, value);
        }
        catch (Exception e)
        {
        }
    }

    public void setFileTotalLength(long value)
    {
        if (mPlayer != null)
        {
            mPlayer.setFileTotalLength(value);
        }
    }

	protected int getPlayState()
	{
		return mPlayState;
	}

	protected int getSongRate()
	{
		return mSongRate;
	}

	public void setSongRate(int rate)
	{
		mSongRate = rate;
	}

	protected boolean isPlaying()
	{
		return mPlayer.isPlaying();
	}

	/**
	 * Returns 0 when the play state is still 0 or when the position query throws, so callers
	 * cannot tell an error from position zero.
	 */
	protected long getCurrTime()
	{
		long nCurrTime = 0;
		try
		{
			if (mPlayState != 0)
			{
				nCurrTime = mPlayer.getCurrentPosition();
			}
		}
		catch (IllegalStateException e)
		{

		}
		catch (Exception e)
		{

		}
		return nCurrTime;
	}

	protected SongInfomation getCurrSong()
	{
		return mCurSongInfo;
	}

	protected void setPlayUrl(String url)
	{
		mPlayUri = url;
	}

	/**
	 * True only when the factory built a QQMediaPlayer; this picks the error category, the
	 * error-code format and the generic error event type.
	 */
	protected boolean isSoftDecoder()
	{
		return mPlayer instanceof QQMediaPlayer;
	}

	public static boolean needSaveLastPlayTime()
	{
		return mSaveLastPlayTime;
	}

	public static void setSaveLastPlayTime(boolean value)
	{
		mSaveLastPlayTime = value;
	}

	/**
	 * Keeps this field and the wrapped player's song in step; both must change together.
	 */
	protected void updateSongInfo(SongInfomation songInfo)
	{
		mCurSongInfo = songInfo;
		mPlayer.setSongInfo(songInfo);
	}

	/**
	 * Called from preparedListener after the wrapped player is moved to state 2.
	 */
	protected abstract boolean onPrepared();

	protected abstract void handleExit();

	protected abstract int onPrepare();

	protected abstract void retryDownload();

	protected abstract void onClose(boolean bUIClose);

	protected abstract boolean isFinishDownload();

	protected abstract int getRetry();

	/**
	 * Called from the constructor before the subclass constructor body runs, so it must not read
	 * subclass fields.
	 */
	protected abstract int getDecoderType();

	protected abstract long getPlayTime();

	protected abstract long getTotalLen();

	protected abstract long getBufferTime();

	protected abstract long getBufferLen();

	protected abstract long getDuration();

	protected abstract int getSBTime();

	protected abstract long seek(int time);

	protected abstract int isHiJacked();

	protected abstract void onCompletionLogic(BaseMediaPlayer mp);

	protected abstract void onErrorLogic(BaseMediaPlayer bmp, int what, int extra);

	protected abstract void onBufferUpdateLogic(BaseMediaPlayer mp, int arg);

	/**
	 * Soft decoder: what*1000+extra, so what -38, extra 0 gives "-38000". Otherwise each value
	 * becomes a sign digit (1 negative, 0 not) plus its absolute digits, prefixed by "1" and a
	 * two-digit length: what -38, extra -1004 gives whatStr "138", extraStr "11004", code "103"
	 * "105" "138" "11004" = "10310513811004".
	 */
	protected String getStaticsErrorCode(int what, int extra)
	{
		String errorCode = "";
		if (isSoftDecoder())
		{
			errorCode = String.valueOf(what * 1000 + extra);
		}
		else
		{
			String whatFlag = what < 0 ? "1" : "0";
			String extraFlag = extra < 0 ? "1" : "0";

			String whatStr = "";
			String extraStr = "";
			// For Integer.MIN_VALUE, negating overflows and the value stays negative, so extra
			// MIN_VALUE gives extraStr "1-2147483648" of 12 characters.
			whatStr = "" + whatFlag + "" + (what < 0 ? what * -1 : what);
			extraStr = "" + extraFlag + "" + (extra < 0 ? extra * -1 : extra);

			String whatLen = "" + whatStr.length();
			String extraLen = "" + extraStr.length();
			StringBuffer codeBuf = new StringBuffer("");
			codeBuf.append("1");
			if (whatLen.length() == 1)
			{
				codeBuf.append("0").append(whatLen);
			}
			else if (whatLen.length() == 2)
			{
				codeBuf.append(whatLen);
			}
			else
			{
				codeBuf.append("00");
			}
			codeBuf.append("1");
			if (extraLen.length() == 1)
			{
				codeBuf.append("0").append(extraLen);
			}
			else if (extraLen.length() == 2)
			{
				codeBuf.append(extraLen);
			}
			else
			{
				codeBuf.append("00");
			}
			codeBuf.append(whatStr);
			codeBuf.append(extraStr);
			errorCode = codeBuf.toString();
			try
			{
				// Codes longer than 19 characters are cut to their first 19; what 1 with extra
				// MIN_VALUE yields 20 characters and loses the last digit.
				if (errorCode.length() > 19)
				{
					errorCode = errorCode.substring(0, 19);
				}
			}
			catch (Exception e)
			{
			}
		}
		return errorCode;
	}

	protected long getCurPlayTime()
	{
		return mPlayer.getCurPlayTime();
	}

	/**
	 * Each lock is acquired only when not already held, so repeated calls on play or resume do not
	 * stack acquisitions that a single release would leave held.
	 */
	@SuppressLint("NewApi")
	    protected void acquireWakeLock()
	{
		try
		{
			if (mWakeLock != null && !mWakeLock.isHeld())
			{
				SDKLog.w(TAG, "acquireWakeLock");
				mWakeLock.acquire();
			}
			if (mWifiLock != null && !mWifiLock.isHeld())
			{
				SDKLog.w(TAG, "acquireWifiLock");
				mWifiLock.acquire();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Releases only locks currently held, so calling it twice or before acquiring does not throw
	 * from release.
	 */
	protected void releaseWakeLock()
	{
		try
		{
			if (mWakeLock != null && mWakeLock.isHeld())
			{
				SDKLog.w(TAG, "WakeLock released");
				mWakeLock.release();
			}
			if (mWifiLock != null && mWifiLock.isHeld())
			{
				SDKLog.w(TAG, "mWifiLock released");
				mWifiLock.release();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Posts message 1 at once; the handler then re-posts itself until the play time reaches the
	 * recent-list duration.
	 */
	private void triggerObsevor()
	{
		SDKLog.w(TAG, "triggerObsevor");
		try
		{
			mTimeObsevor.sendEmptyMessage(1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void stopObsevor()
	{
		SDKLog.w(TAG, "stopObsevor");
		// Both message codes are cleared, though only 1 is posted in this class.
		mTimeObsevor.removeMessages(0);
		mTimeObsevor.removeMessages(1);
	}

	protected void calculatePlayTime()
	{
		mPlayer.calculatePlayTime();
	}

	/**
	 * Play and resume start the play-time polling; pause and stop cancel it.
	 */
	protected void onPlay()
	{
        triggerObsevor();
	}

	protected void onPause()
	{
		stopObsevor();
	}

	protected void onResume()
	{
		triggerObsevor();
	}

	protected void onStop()
	{
		stopObsevor();
	}

	/**
	 * The IOException is printed and thrown again, unlike prepareAsync, which prints and discards
	 * any exception.
	 */
	protected void prepare() throws IOException
	{
		try
		{
			mPlayer.prepare();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	protected void prepareAsync()
	{
		try
		{
			mPlayer.prepareAsync();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Set once per player instance, so event 14 is sent at most once even if polling restarts
	 * after a pause.
	 */
	private boolean mHasReportListening = false;

	/**
	 * Runs on the main looper, so the checks and events below run on the UI thread no matter which
	 * thread posted the message.
	 */
	Handler mTimeObsevor = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 1:
				if(!mPlayer.hasAddedToRecentList()){
					// Milliseconds are rounded up to whole seconds: 4200 ms gives ceil(4.2) = 5,
					// which already meets the five-second report threshold.
					double curTime = Math.ceil((double)(mPlayer.getCurPlayTime())/1000.0); 
					SDKLog.w(TAG, "curPlayTime = "+curTime);
					if (!mHasReportListening && curTime >= 5) {
                        mHasReportListening = true;
                        notifyEvent(14, 0, 0);
                    }

					// At or past the recent-list duration, the play time is calculated and polling
					// ends; otherwise it checks again after 5000 ms. Once the song is in the
					// recent list, polling also stops.
					if (curTime >= BaseMediaPlayer.getDurationForRecent()){
						calculatePlayTime();
						break;
					}else{
						mTimeObsevor.sendEmptyMessageDelayed(1, 5000);
					}
				}
				break;
			}
		}
	};

	/**
	 * Also callable by subclasses; the value of err decides whether completion is handled.
	 */
	protected void setStaticsError(int err, String errCode)
	{
		this.err = err;
		this.errCode = errCode;
	}

	protected int err = 0;
	protected String errCode = null;

	/**
	 * Lets the anonymous callback refer to the outer instance for its runtime type check.
	 */
	private APlayer mAPlayer = this;

    public static final int ERR_NO = 0;
    public static final int ERR_OTHER = 1;
    public static final int ERR_NET = 2;
    public static final int ERR_PLAYER = 3;
    public static final int ERR_SOFTDECODE = 4;

    //DTS相关特效模式
    public static final int DTS_EFFECT_DEFAULT = 0;
    public static final int DTS_EFFECT_INEAR = 1;
    public static final int DTS_EFFECT_ONEAR = 2;
    public static final int DTS_EFFECT_OVEREAR = 3;
    public static final int DTS_EFFECT_PHONE = 4;

    /**
     * Compared against both what and extra in errorListener; MEDIA_ERROR_ILLEGAL uses
     * Integer.MIN_VALUE.
     */
    public static final int MEDIA_ERROR_TIMED_OUT = -110;
    public static final int MEDIA_ERROR_ILLEGAL = Integer.MIN_VALUE;
    public static final int MEDIA_ERROR_IO = -1004;
    public static final int MEDIA_ERROR_IO_1 = -1001;
    public static final int MEDIA_ERROR_UNSUPPORTED_1 = -1010;
    public static final int MEDIA_ERROR_UNSUPPORTED_2 = -4;
    public static final int MEDIA_ERROR_IO_LOCAL = -10041;
    public static final int MEDIA_ERROR_IO_ONLINE = -10040;
    public static final int MEDIA_ERROR_MALFORMED = -1007;
    public static final int MEDIA_ERROR_ILLEGAL_STATE = -38;
    public static final int MEDIA_ERROR_DECODED_ERROR = -19;

    /**
     * Both getters check mPlayer for null and return null or 0 instead of throwing.
     */
    public AudioInformation getCurrentAudioInformation()
    {
        return mPlayer!=null?mPlayer.getCurrentAudioInformation():null;
    }
    
    public int getSessionId()
    {
        return mPlayer!=null?mPlayer.getSessionId():0;
    }
    
    /**
     * Final and assigned once in the constructor from the factory; most methods use it without a
     * null check.
     */
    protected final BaseMediaPlayer mPlayer;


    public APlayer(Context context, SongInfomation curSong, int nRate, String songUri,
            PlayerEventNotify playerEventNotify)
    {
        mContext = context;
        mCurSongInfo = curSong;
        mPlayerEventNotify = playerEventNotify;
        this.mSongRate = nRate;

        // A null URI is stored as an empty string, so later reads of mPlayUri do not see null.
        mPlayUri = songUri != null ? songUri : "";
        int decoderType = getDecoderType();
        mPlayer = MediaPlayerFactory.creator(mCurSongInfo, decoderType, mPlayerCallBack, nRate, this, mCurSongInfo, mContext);
        mPlayer.setOnErrorListener(mPlayerCallBack);
        mPlayer.setOnCompletionListener(mPlayerCallBack);
        mPlayer.setOnStartedListener(mPlayerCallBack);
        mPlayer.setOnPreparedListener(mPlayerCallBack);
        mPlayer.setOnBufferingUpdateListener(mPlayerCallBack);
        mPlayer.setOnSeekCompleteListener(mPlayerCallBack);

        boolean isConnectedBle;

        isConnectedBle = BluetoothListener.getInstance().BluetoothHeadSetConnected();
        boolean isConnectedA2DP = BluetoothListener.getInstance().BluetoothA2DPConnected();
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // SCO call-style routing is used only when a headset profile is connected and A2DP is not;
        // otherwise normal mode is set and SCO is switched off. Both change the device-wide
        // AudioManager mode each time a player is built.
        if (!isConnectedA2DP && isConnectedBle)
        {
            SDKLog.w(TAG,"Use SCO");
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
        else
        {
            SDKLog.w(TAG,"Use Normal");
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
        }
    }
}
