/*
 * Streams a song over HTTP into a local buffer file and plays that file with a media player while
 * the download is still running. Playback calls inherited from APlayer are mostly turned into
 * commands for OnlinePlayerSM, a state machine on its own looper, whose states decide when enough
 * bytes exist to prepare, start, pause for buffering, seek or recover from a player error.
 * DownloadCallback receives progress, success, cancel and error from the NetworkInterface
 * downloader, records the received byte ranges in DownloadData and sends CMD_DATA back into the
 * machine. A range change is a two-step handshake: stopDownload cancels the running task and
 * stores the next range in mRestartBeginPos/mRestartEndPos, and the cancel or success callback
 * then starts it. mFileLock guards the buffer file and its RandomAccessFile, which the machine,
 * the download callbacks and the stop and close paths all touch.
 */
package com.tencent.qqmusicsdk.player.playermanager;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.os.Message;

import com.tencent.qqmusicsdk.network.protocol.NetworkCallback;
import com.tencent.qqmusicsdk.network.protocol.NetworkInterface;
import com.tencent.qqmusicsdk.network.protocol.NetworkRequest;
import com.tencent.qqmusicsdk.player.mediaplayer.BaseMediaPlayer;
import com.tencent.qqmusicsdk.player.playermanager.stateutils.PState;
import com.tencent.qqmusicsdk.player.playermanager.stateutils.StateMachine;
import com.tencent.qqmusicsdk.protocol.SongInfomation;
import com.tencent.qqmusicsdk.sdklog.SDKLog;
import com.tencent.qqmusicsdk.service.QQMusicService;
import com.tencent.qqmusicsdk.utils.ApnManager;
import com.tencent.qqmusicsdk.utils.Util4Common;
import com.tencent.qqmusicsdk.utils.Util4File;
import com.tencent.qqmusicsdk.utils.storage.QFile;
import com.tencent.qqmusicsdk.utils.storage.StorageHelper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class OnlinePlayer extends APlayer {
	private static final String TAG = "OnlinePlayer";

	/**
	 * When set, onProgress records ranges and sends CMD_DATA even while a restart is pending,
	 * onPrepared does not restart the download, and slicing is turned off.
	 */
	protected boolean needDecrypt;
	/**
	 * Set to keep a fully downloaded buffer file out of CacheSongManager, so dealWithFile deletes
	 * it.
	 */
	protected boolean notNeedCache;
	/**
	 * Set to skip both loading the first piece from AudioFirstPieceManager in the idle state and
	 * saving it from onProgress.
	 */
	protected boolean notNeedFirstPiece;
	protected boolean mFinishDownload;
	private static final boolean NEED_DEPART_PIECESE = true;

	/**
	 * Taken when the idle state creates the buffer file; getBufferTime subtracts it from
	 * mEndBufferTime.
	 */
	private long mStartBufferTime;
	/**
	 * Set only by the first onPrepared, because the zero check there keeps later re-prepares from
	 * moving it.
	 */
	private long mEndBufferTime;
	/**
	 * Counts rebuffer pauses in the started state and player-error recoveries; at 5 it is reset
	 * and the low-quality listener is asked instead.
	 */
	private int mSecondBufferTime;

	/**
	 * The temp file the downloader writes to; it is created in the idle state and either cached or
	 * deleted by dealWithFile. Guarded by mFileLock.
	 */
	private QFile mBufferFile;
	/**
	 * Opened over mBufferFile by preparePlayer and cut back to the resume offset by startDownload
	 * and retryDownload. Guarded by mFileLock.
	 */
	private RandomAccessFile mBufferRAFile;

	private NetworkInterface mDownloader;
	private boolean isCached;
	private boolean mWifi;
	private long mDurationTime;
	private long mCurrTime;
	/**
	 * preTime and mSameCount let the observer thread notice a play position that has stopped
	 * moving.
	 */
	private long preTime;
	private int mSameCount;
	/**
	 * Set by stopCaseErrorLogic after a download error and cleared whenever a download task is
	 * started; while set, CMD_DATA in pause-buffering retries the download and the started state
	 * starts no new slice.
	 */
	private boolean networkHang;

	/**
	 * Play time in ms to return to after a player-error recovery; while it is nonzero, getCurrTime
	 * reports it and onPrepared downloads to the end of the file.
	 */
	private int mSeekAndPauseTime;
	/**
	 * Set by ErrorState after re-preparing, so the next onPlay pauses again and
	 * PauseBufferingState seeks to mSeekAndPauseTime.
	 */
	private boolean needSeekAndPause;	
	
	/**
	 * Byte count at which the player was last prepared or resumed; the buffering states wait until
	 * mDLLength is at least mBlockSize past it.
	 */
	private long mLastRealizeSize;
	/**
	 * Last progress value from the downloader, used as an absolute byte position.
	 */
	private long mDLLength;
	/**
	 * File size from the downloader or the first-piece cache; 0 until one of them supplies it.
	 */
	private long mTotalLength;

	/**
	 * Bytes per download slice when slicing is on, never smaller than mFirstPieceSize; 0 turns
	 * slicing off.
	 */
	private long mFirstDownloadPartLength;
	/**
	 * Cleared by seek and set again on idle entry; the started state starts a new slice only while
	 * it is set.
	 */
	private boolean mShouldResumeDownload;
	/**
	 * Byte size of the first 5 seconds from AudioFirstPieceManager; the idle state also uses it as
	 * mBlockSize.
	 */
	private long mFirstPieceSize;
	private boolean isFirstPieceSaved;

	private OnlinePlayerLooper mOnlinePlayerLooper;
	private AudioPlayerManager.LowdownQualityListener mLowdownQualityListener;
	protected DownloadCallback mDownloadCallback;
	private PlayTimeObserverThread mPlayTimeObserverThread;
	private Thread mPlayTimeObserverWorker;

	private String mTempSongPath;
	private String mType;
	private OnlinePlayerSM mOnlinePlayerSM;	
	/**
	 * The last request handed to the downloader; retryDownload reuses it with a new URL and Range
	 * header.
	 */
	private NetworkRequest mSendMsg;
	/**
	 * Downloader task id, or -1 while no task runs; startDownload starts nothing while it is set.
	 */
	private int mLoadingIndex;

	/**
	 * -100 means no restart is pending, -1/-1 means a cancel without a follow-up range is pending,
	 * and values of 0 or more are the range the cancel or success callback starts next.
	 */
	private long mRestartBeginPos;
	private long mRestartEndPos;

	private String connErrorText;
	private int retry;
	private int isHiJack;			
	/**
	 * Minimum number of new bytes before the player is prepared or resumed.
	 */
	private long mBlockSize;
	/**
	 * Sorted list of downloaded byte ranges; each idle entry replaces it.
	 */
	private DownloadData mDownloadData;
	/**
	 * mStartPos is the byte offset the current task started writing at, and mEndPos is the last
	 * byte recorded for it; the callbacks reset both to 0 when a task ends.
	 */
	private long mStartPos;
	private long mEndPos;
	
	/**
	 * Slice length in seconds, where 0 turns slicing off; the next slice starts mSecondSliceTime
	 * seconds before play time reaches the end of the current slice.
	 */
	private int mTimeSlice;
	private int mSecondSliceTime;
	/**
	 * Play time in seconds after which the started state requests the next slice. With mTimeSlice
	 * 120 it starts at 90, and after the second slice it is 120*2-30 = 210.
	 */
	private int mNeedSliceTime;
	private int mClippedNum;

	/**
	 * Set when the buffer file is in the app's private "oltmp" directory; that turns off song
	 * caching and first-piece saving.
	 */
	private boolean mUseDataDir;

	/**
	 * Player error codes saved by onErrorLogic for ErrorState.enter, which clears them again.
	 */
	private int mErrWhat;
	private int mErrExtra;

	private final Object mFileLock = new Object();
	
	/**
	 * mSeekPos is a seek target in ms that is waiting for data; getCurrTime reports it until the
	 * started state clears it. mAdjustLength is the safety margin in bytes used by seek.
	 */
	long mSeekPos;
	long mAdjustLength;
	/**
	 * Play position taken when seeking during playback; ErrorState prefers it over mCurrTime as
	 * the time to return to.
	 */
	long mlastPlayTime;
	/**
	 * After any seek, ErrorState stops adding to mSecondBufferTime.
	 */
	boolean mHasSeeked;
	
	/**
	 * Number of moves to a backup storage location; changeToBackupLocationAndRetry allows 3 before
	 * it resets it and gives up.
	 */
	private int changeBackupLoactionTimes;
	
	private boolean hasReloadVKey;
	/**
	 * Sets up per-player state and starts the state machine in its idle state on a looper from
	 * OnlinePlayerLooperFactory. DownloadCallback holds only a weak reference to this player, so a
	 * download that is still running does not keep the player reachable.
	 */
	public OnlinePlayer(Context context, SongInfomation songInfo, int downloadRate,
			String songDownloadPath, boolean wifi, AudioPlayerManager.LowdownQualityListener lowdownQualityListener,
			PlayerEventNotify notifyer, NetworkInterface downloader) {
		super(context, songInfo, downloadRate, songDownloadPath, notifyer);
		needDecrypt= false;
		notNeedCache= false;
		notNeedFirstPiece= false;
		mFinishDownload= false;
		mStartBufferTime= 0;
		mEndBufferTime= 0;
		mSecondBufferTime= 0;
		isCached= false;
		preTime= 0;
		mSameCount= 0;
		mLoadingIndex= -1;
		networkHang= false;		
		mSeekAndPauseTime= 0;
		needSeekAndPause= false;
		mShouldResumeDownload = true;
		mLastRealizeSize= 0;
		mDLLength= 0;
		mTotalLength= 0;
		mRestartBeginPos= -100L;
		mRestartEndPos= -100L;
		mStartPos= 0;
		mEndPos= 0;
		mTimeSlice = 0;
		mSecondSliceTime = 30;
		mNeedSliceTime = 0;
		mClippedNum = 0;		
		isFirstPieceSaved= false;
		mWifi= wifi;
		mDownloader= downloader;		
		mUseDataDir= false;		
		mHasSeeked = false;		
		mlastPlayTime = 0;
		mLowdownQualityListener = lowdownQualityListener;
		mOnlinePlayerLooper = OnlinePlayerLooperFactory.createLooper();
		mPlayTimeObserverThread = new PlayTimeObserverThread("PlayTimeObserverThread");
		mOnlinePlayerSM = new OnlinePlayerSM("OnlinePlayer", mOnlinePlayerLooper.getLooper());
		mOnlinePlayerSM.start();
		mDownloadCallback = new DownloadCallback(new WeakReference<OnlinePlayer>(this));
		changeBackupLoactionTimes = 0;
		notifyEvent(5, 0, 0);
	}

	@Override
	protected int onPrepare() {
		SDKLog.w(TAG, "onPrepare");	
		mType = Util4File.getUrlType(mPlayUri);
		mTempSongPath = getRealPath();
		if (mTempSongPath != null)
			mOnlinePlayerSM.sendMessage(OnlinePlayerSM.CMD_BUFFER);
		return 0;
	}

	@Override
	protected boolean onPrepared() {
		SDKLog.w(TAG, "onPrepared");
		if (mEndBufferTime == 0) {
			mEndBufferTime  = System.currentTimeMillis();
		}	
		stateTransfer(getPlayState());
		mOnlinePlayerSM.sendMessage(OnlinePlayerSM.CMD_START);
		if (!isFinishDownload() && !needDecrypt) {
			long startPos = mDownloadData.findNearestStartPos(mLastRealizeSize);
			if (startPos != mTotalLength) {	
				// End of the current slice, capped at the last byte. With a slice length of
				// 1,000,000, mClippedNum 2 and a total of 5,000,000 this gives 2,000,000: start
				// 1,500,000 downloads up to 2,000,000, start 2,000,001 returns without a download,
				// and start 3,000,000 downloads to the end.
				long clippedSize = (mFirstDownloadPartLength * mClippedNum) < (mTotalLength - 1) ? (mFirstDownloadPartLength * mClippedNum) : (mTotalLength - 1);
				long endPos;
				// After a player-error recovery the rest of the file is always requested, whatever
				// the slice.
				if (mSeekAndPauseTime != 0)
					endPos = mTotalLength;
				else if (startPos == (clippedSize + 1)) {
					SDKLog.w(TAG, "mStartPos == clippedSize in onPrepared");
					return true;
				} else if (startPos < clippedSize)
					endPos = clippedSize;
				else 
					endPos = mTotalLength;
				
				// -1/-1 means a cancel issued by stopDownload(-1, -1) has not yet been confirmed.
				// Calling stopDownload again stores this range for the cancel callback, or starts
				// it at once if that task has already gone.
				if (mRestartBeginPos == -1 && mRestartEndPos == -1) {
					SDKLog.i(TAG, "First stop then start download in onPrepared : " + startPos + " - " + endPos);
					stopDownload(startPos, endPos);
				} else if (mLoadingIndex == -1) {
					// Reached only while no task runs, because startDownload would otherwise
					// return true without requesting anything.
					SDKLog.i(TAG, "start download in onPrepared : " + startPos + " - " + endPos);
					if (!startDownload(startPos, endPos)) {
						notifyEvent(2, 4, 1);
					}
				}
			} else {
				SDKLog.e(TAG, "start == mTotalLength, does not start download");
				needSeekAndPause = false;
			}	
		}
		return true;
	}
	
	@Override
	protected void onPlay() {
		super.onPlay();
		SDKLog.w(TAG, "onPlay");
		acquireWakeLock();	
		if (mPlayer != null) {
			mPlayer.start();
			if (needSeekAndPause ) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mPlayer.pause();
				releaseWakeLock();
				onPlayerStateChange(101);
				mOnlinePlayerSM.transfer2PauseBuffering();
				return;
			}
		}
		stateTransfer(getPlayState());
	}

	@Override
	protected void onPause() {
		SDKLog.e(TAG, "Online player on pause");
		super.onPause();
		mOnlinePlayerSM.sendMessage(OnlinePlayerSM.CMD_PAUSE);
	}

	private void pauseLogic() {
		SDKLog.w(TAG, "pauseLogic");

		if (mPlayer != null) {
			mPlayer.pause();
		}
		stateTransfer(getPlayState());
		releaseWakeLock();
	}

	@Override
	protected void onResume() {
		SDKLog.w(TAG, "onResume");
		mOnlinePlayerSM.sendMessage(OnlinePlayerSM.CMD_RESUME);
	}

	private void resumeLogic() {
		SDKLog.w(TAG, "resumeLogic");
		onPlay();
	}

	@Override
	protected void onStop() {
		SDKLog.w(TAG, "onStop");
		stopDownload(-1, -1);
		dealWithFile();
		mOnlinePlayerSM.sendMessage(OnlinePlayerSM.CMD_STOP);
	}

	/**
	 * stop() is skipped in play states 0 and 101, which stateTransfer maps to the idle and
	 * idle-buffering states; reset() runs in every case.
	 */
	private void stopLogic() {
		super.onStop();
		SDKLog.w(TAG, "stopLogic");
		if (mPlayer != null) {
			if ((getPlayState() != 0) && (getPlayState() != 101))
				mPlayer.stop();
			mPlayer.reset();
		}
		stateTransfer(getPlayState());
	}

	@Override
	protected void onClose(boolean needReleaseWakelock) {
		SDKLog.w(TAG, "onClose");
		stopDownload(-1, -1);
		// The file is saved or deleted before stopLogic: the idle state that stopLogic enters
		// starts a new range list, and a full download would then no longer count as finished.
		dealWithFile();
		stopLogic();
		if (needReleaseWakelock)
			releaseWakeLock();
		closeLogic();
	}

	private void closeLogic() {
		SDKLog.w(TAG, "closeLogic");
		// The observer loop is stopped and its worker joined before the player is released,
		// because the loop reads the play position; the join is skipped on the worker itself,
		// which cannot wait for itself.
		mPlayTimeObserverThread.quit();
		try {
			Thread worker = mPlayTimeObserverWorker;
			if (worker != null && worker != Thread.currentThread())
				worker.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// After this, mContext is null and the machine and its looper have quit, so the player
		// cannot be prepared again.
		mPlayer.release();
		mContext = null;
		mOnlinePlayerSM.quit();
		mOnlinePlayerLooper.quit();
	}

	@Override
	protected long getDuration() {
		if (mDurationTime == 0)
			mDurationTime = mCurSongInfo.getDuration();
		return mDurationTime;
	}

	@Override
	protected synchronized long seek(int timeInMilliseconds) {
		long ret = 0;
		// In play state 9, which stateTransfer maps to the error state, the requested time is
		// returned and nothing else changes.
		if (getPlayState() == 9) {
			ret = timeInMilliseconds;
			SDKLog.e(TAG, "Seek cancel when error");
		} else {
			// Stops the started state from starting new slices until the next idle entry.
			mShouldResumeDownload = false;
			if (timeInMilliseconds >= 0 && mTotalLength > 0) {
				mAdjustLength = mSongRate / 8 * 15 * 1024;
				long length = AudioFirstPieceManager.getInstance().getFirstPieceSize(timeInMilliseconds / 1000, mSongRate, mCurSongInfo);
				SDKLog.w(TAG,"seeklength = " + length);
				if (length >= mTotalLength) {
					// A target at or past the end is pulled back by one margin and one block, so
					// the wait in pause-buffering still has bytes to count.
					length = mTotalLength - mAdjustLength - mBlockSize;
				}				
				ret = length - mAdjustLength >= 0 ? length - mAdjustLength : 0;

				mDownloadData.print();
				mHasSeeked = true;
				// Waits for data when the target byte is missing, or when it is present but the
				// downloaded run ends within mAdjustLength after it.
				if (!mDownloadData.isDataDownloaded(ret) || (mDownloadData.isDataDownloaded(ret) && (mDownloadData.findNearestStartPos(ret) - ret) <= mAdjustLength)) {
					// In play states 101 and 0, already buffering or idle, the seek is dropped and
					// the current time is returned.
					if (getPlayState() != 101 && getPlayState() != 0) {
						if (getPlayState() == 4)
							mlastPlayTime = getCurrTime();
						mSeekPos = timeInMilliseconds;
						mLastRealizeSize = length;
						SDKLog.w(TAG, "When seek1 mLastRealizeSize = " + mLastRealizeSize);
						mPlayer.pause();
						onPlayerStateChange(101);
						mOnlinePlayerSM.transfer2PauseBuffering();
						// When part of the run is present, the download restarts at the end of
						// that run instead of at the target.
						long startPos = mDownloadData.isDataDownloaded(ret) ? mDownloadData.findNearestStartPos(ret) : ret;
						stopDownload(startPos, mDownloadData.findNearestEndPos(ret));
						mCurrTime = timeInMilliseconds;
						ret = (int) mCurrTime;
					} else {
						SDKLog.e(TAG, "Seek cancel when buffering");
						mCurrTime = getCurrTime();			
						ret = (int) mCurrTime;
					}
				} else {
					// Enough is buffered, so the machine seeks now, and the download is moved to
					// the first gap after the target.
					Message msg = new Message();
					msg.what = OnlinePlayerSM.CMD_SEEK;
					msg.arg1 = timeInMilliseconds;
					mOnlinePlayerSM.sendMessage(msg);
					ret = timeInMilliseconds;				
					mLastRealizeSize = length;
					SDKLog.w(TAG, "When seek2 mLastRealizeSize = " + mLastRealizeSize);
					// If the cancel is still pending, the second stopDownload overwrites its
					// restart range so the cancel callback starts the new range. If no task is
					// left, that call starts the range itself.
					stopDownload(-1, -1);
					if (!isFinishDownload() && !networkHang && ApnManager.isNetworkAvailable()) {
						long startPos = mDownloadData.findNearestStartPos(length);
						if (startPos != mTotalLength) {	
							stopDownload(startPos, mTotalLength);
						} else {
							SDKLog.e(TAG, "startPos == mTotalLength, does not start download");
						}
					}				
				}
			}				
		}

		return ret;
	}

	/**
	 * getCurrTime returns mSeekAndPauseTime or mSeekPos while either is nonzero, so mCurrTime need
	 * not match msec.
	 */
	private void seekLogic(int msec) {
		SDKLog.e(TAG, "Seek to " + msec);
		mPlayer.seekTo(msec);
		mCurrTime = getCurrTime();
	}

	@Override
	protected long getBufferLen() {
		// This is the latest absolute progress position, not a count of contiguous bytes.
		return mDLLength;
	}

	@Override
	protected long getTotalLen() {
		return mTotalLength;
	}

	@Override
	protected void onCompletionLogic(BaseMediaPlayer mp) {
		SDKLog.w(TAG, "onCompletionLogic");
		if (mCurSongInfo != null) {
			SDKLog.e(TAG, "send PLAY_EVENT_END from onCompletionLogic");
			mCurrTime = getCurrTime();
			notifyEvent(1, 1, 0);
		}
	}

	@Override
	protected void onErrorLogic(BaseMediaPlayer mp, int what, int extra) {
		SDKLog.w(TAG, "onErrorLogic");
		mErrWhat = what;
		mErrExtra = extra;
		try {
			mOnlinePlayerSM.transfer2Error();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onBufferUpdateLogic(BaseMediaPlayer mp, int percent) {
		
	}
	
	@Override
	protected   boolean isFinishDownload() {
		return mDownloadData.isDownloadFinished();
	}
	
	private void stateTransfer(int state) {
		if (mOnlinePlayerSM != null) {
			mOnlinePlayerSM.stateTransfer(state);
		}
	}

	/**
	 * The key is the hash of id plus URL type followed by a random number. A negative hash has its
	 * sign flipped and "0" in front, so hash -12345 with random 77 gives "01234577".
	 */
	protected String getRealPath(){
		int hash = (mCurSongInfo.getId() + mType).hashCode();
		int random = Util4Common.randomBetween(0, 10000);
		String path;
		if (hash < 0)
			path = getOnlineSongFilePath("0" + hash * -1 + random, mSongRate);
		else
			path = getOnlineSongFilePath("" + hash + random, mSongRate);
		SDKLog.d(TAG, "getRealPath " + path);
		return path;
	}

	/**
	 * Rate 700 gets ".flac.tmp", 800 gets ".ape.tmp", and any other rate ".tmp". If the storage
	 * directory cannot be created or written, the private "oltmp" directory is used and
	 * mUseDataDir is set. If that also fails, a notification is sent and null is returned.
	 */
	public String getOnlineSongFilePath(String key, int songRate) {
		String tail;
		if (songRate == 700)
			tail = ".flac.tmp";
		else if (songRate == 800)
			tail = ".ape.tmp";
		else
			tail = ".tmp";
		String dir = StorageHelper.getFilePath(8);
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		// fall back to the private data dir when external storage is not writable
		if (!dirFile.exists() || !dirFile.isDirectory() || !dirFile.canWrite()) {
			dirFile = mContext.getDir("oltmp", Context.MODE_PRIVATE);
			if (!dirFile.exists() || !dirFile.isDirectory() || !dirFile.canWrite()) {
				notifyEvent(8, 0, 0);
				return null;
			}
			dir = dirFile.getAbsolutePath() + File.separator;
			mUseDataDir = true;
		}
		return dir + "QQPlayerbuffer" + key + tail;
	}

	/**
	 * Returns true without a new request while a task is registered, and false for a reversed
	 * range or a file error. Otherwise it builds a new request with Range and Referer headers and
	 * stores the task id.
	 */
	protected synchronized boolean startDownload(long startpos, long endpos) {
		if (mLoadingIndex != -1) {
			SDKLog.e(TAG, "mLoadingIndex != -1");
			return true;
		}

		SDKLog.w(TAG, "startDownload:" + startpos + "-" + endpos);
		
		//Start pos should not be larger than end pos
		if (endpos < startpos) {
			SDKLog.e(TAG, "end < start in startDownload");
			return false;
		}
		
		// prepare file
		synchronized (mFileLock) {
			// The buffer file is cut back to startpos, and mStartPos is set so onProgress records
			// the new range from there. A start of 0 leaves both alone.
			if (mBufferRAFile != null && (startpos != 0))
				try {
					mStartPos = startpos;
					mBufferRAFile.setLength(startpos);
				} catch (IOException e1) {
					e1.printStackTrace();
					return false;
				}
		}
		SDKLog.w(TAG, "prepare file over");

		SDKLog.i(TAG, "Name=" + mCurSongInfo.getName() + ",id=" + mCurSongInfo.getId() + ",URL=" + mPlayUri);
		mSendMsg = new NetworkRequest();
		mSendMsg.url = mPlayUri;
		mSendMsg.localPath = mTempSongPath;
		
		synchronized (mFileLock) {
			if (mBufferFile == null)
				mBufferFile = new QFile(mTempSongPath);
			// An end equal to the total length, or 0 while the length is unknown, gives an open
			// range: start 1000 with end 10000 of 10000 sends "bytes=1000-", and end 5000 sends
			// "bytes=1000-5000".
			mSendMsg.header = new HashMap<String, String>();
			
			// play normal
			if (((endpos == mTotalLength) || endpos == 0) && NEED_DEPART_PIECESE) {
				SDKLog.w(TAG, "Range : bytes=" + startpos + "-");
				mSendMsg.header.put("Range", "bytes=" + startpos + "-");
			} else {
				SDKLog.w(TAG, "Range : bytes=" + startpos + "-" + endpos);
				mSendMsg.header.put("Range", "bytes=" + startpos + "-" + endpos);
			}
		}
		
		String host = Util4Common.getHost(mPlayUri);
		if (host != null) {
			if (!host.startsWith("http://")) {
				host = "http://" + host;
			}
			mSendMsg.header.put("Referer", host);
		}

		boolean bSucc = false;
		try {
			// Cleared before the request so pause-buffering stops retrying once a task exists; an
			// exception from the downloader leaves mLoadingIndex unchanged and returns false.
			networkHang = false;
			mLoadingIndex = mDownloader.download(mSendMsg, mDownloadCallback);
			SDKLog.e(TAG, "startTask:" + mLoadingIndex + ",curSongName:" + mCurSongInfo.getName());
			bSucc = true;
		} catch (Exception e) {
			SDKLog.e(TAG, e);
		}

		return bSucc;
	}

	/**
	 * Replaces the song info and URL, then re-sends the stored request.
	 */
	public void retryDownload(SongInfomation info) {
		updateSongInfo(info);
		mPlayUri = mCurSongInfo.getUrl();
		retryDownload();
	}
	
	@Override
	public void retryDownload() {
		SDKLog.w(TAG, "retryDownload");
		if (mSendMsg != null && mLoadingIndex == -1) {
			mSendMsg.url = mPlayUri;
			try {
				synchronized (mFileLock) {
					if (mBufferRAFile != null)
						try {			
							long startPos = mDownloadData.findNearestStartPos(0);
							long curPlayPos = AudioFirstPieceManager.getInstance().getFirstPieceSize((int) (mCurrTime / 1000), mSongRate, mCurSongInfo);
							// While playing, no retry is made if the current play position, as a
							// byte offset, is already past the first missing byte.
							if (curPlayPos > startPos && getPlayState() == 4) {
								SDKLog.w(TAG, "curPlayPos > startPos, curPlayPos = " + curPlayPos + ", and startPos = " + startPos);
								return;
							}
							mStartPos = startPos;
							// Same slice end rule as onPrepared: start one past the slice end
							// returns, a start inside the slice stops at its end, and anything
							// later runs to the end of the file.
							long clippedSize = (mFirstDownloadPartLength * mClippedNum) < (mTotalLength - 1) ? (mFirstDownloadPartLength * mClippedNum) : (mTotalLength - 1);
							long end;
							if (mStartPos == (clippedSize + 1)) {
								SDKLog.w(TAG, "mStartPos == clippedSize in retryDownload");
								return;
							} else if (mStartPos < clippedSize)
								end = clippedSize;
							else 
								end = mTotalLength;					 
							// play normal
							if ((end == mTotalLength || end  == 0) && NEED_DEPART_PIECESE) {
								SDKLog.w(TAG, "Range : bytes=" + startPos + "-");
								mSendMsg.header.put("Range", "bytes=" + startPos + "-");
							} else {
								SDKLog.w(TAG, "Range : bytes=" + startPos + "-" + end);
								mSendMsg.header.put("Range", "bytes=" + startPos + "-" + end);
							}
							String host = Util4Common.getHost(mPlayUri);
							if (host != null) {
								if (!host.startsWith("http://")) {
									host = "http://" + host;
								}
								mSendMsg.header.put("Referer", host);
							}
							mBufferRAFile.setLength(mStartPos);
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
				try {
					networkHang = false;
					mLoadingIndex = mDownloader.download(mSendMsg, mDownloadCallback);
					SDKLog.e(TAG, "retry Task:" + mLoadingIndex + ",curSongName:" + mCurSongInfo.getName() + ",URL=" + mPlayUri);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				SDKLog.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Up to 3 times, moves the buffer file to a backup location, or to the private "oltmp"
	 * directory under the same file name, and restarts buffering there. onStop cancels and drops
	 * the old file, then CMD_BUFFER is queued behind CMD_STOP. The fourth call resets the counter
	 * and returns false.
	 */
	private boolean changeToBackupLocationAndRetry() {
		boolean bRet = false;
		if (changeBackupLoactionTimes < 3) {
			changeBackupLoactionTimes++;			
			
			String backupPath = StorageHelper.getBackupLocationPath(mTempSongPath, false);			
			if (backupPath == null) {				
				backupPath = mContext.getDir("oltmp", Context.MODE_PRIVATE).getAbsolutePath() + mTempSongPath.substring(mTempSongPath.lastIndexOf(File.separator));
				mUseDataDir = true;
			}
			SDKLog.w(TAG, "changeToBackupLocationAndRetry, backupPath = " + backupPath);
			if (backupPath != null) {				
								
				if (getCurrTime() > 0) {
					notifyEvent(2, 2, 0);
				}
				mTempSongPath = backupPath;
				onStop();
				mOnlinePlayerSM.sendMessage(OnlinePlayerSM.CMD_BUFFER);
				
				bRet = true;
			}
		} else {
			changeBackupLoactionTimes = 0;
		}
		return bRet;
	}
	
	/**
	 * While a task runs, it stores the range and cancels, and onCancel or onSuccess starts that
	 * range later. With no task and a real range, it starts the range now. (-1, -1) only cancels.
	 */
	protected synchronized void stopDownload(long restartBeginPos, long restartEndPos) {
		SDKLog.w(TAG, "stopDownload, " + restartBeginPos + " - " + restartEndPos);
		try {
			if (mLoadingIndex != -1) {
				mRestartBeginPos = restartBeginPos;
				mRestartEndPos = restartEndPos;
				mDownloader.cancelDownload(mLoadingIndex);
				SDKLog.e(TAG, "cancel:" + mLoadingIndex + ",curSongName:" + mCurSongInfo.getName());
			} else if (mLoadingIndex == -1 && restartBeginPos != -1 && restartEndPos != -1) {
				SDKLog.w(TAG, "Restart download in stopDownload, " + restartBeginPos + " - " + restartEndPos);
				startDownload(restartBeginPos, restartEndPos);
			}
		} catch (Exception e) {
			SDKLog.e(TAG, e);
		}
	}
	
	/**
	 * Asks the service's URL handler for another URL for this HTTP code; true means mPlayUri was
	 * replaced.
	 */
	private boolean changePreferHost(int httpCode) {
		boolean change = false;
		try {
			String url = QQMusicService.getHandleUrlInterface().onChangeHost(httpCode, mSongRate, mCurSongInfo, mPlayUri);
			if (url != null) {
				mPlayUri = url;
				change = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return change;
	}
	
	/**
	 * With a network available, it first tries another host and retries. For extra 2 or -4 outside
	 * play states 5 and 0 it asks the low-quality listener, and sends a notification if the
	 * listener declines. Only without a network or either fix does it record a statistic and
	 * report the error.
	 */
	private void stopCaseError(int extra, int errState, int httpCode) {
		boolean netAvailable = ApnManager.isNetworkAvailable();
		if (netAvailable) {
			if (changePreferHost(httpCode)) {
				SDKLog.i(TAG, "Change host");
				mSendMsg.url = mPlayUri;
				retryDownload();
				return;
			} else if ((extra == 2 || extra == -4) && getPlayState() != 5 && getPlayState() != 0) {
				SDKLog.i(TAG, "Low down quality");
				if (!mLowdownQualityListener.onLowdownQuality(mSongRate, mCurSongInfo)) {
					notifyEvent(8, 0, 0);
				}
				return;
			}
		}
		
		setStaticsError(2, Integer.toString(extra));
		stopCaseErrorLogic(errState, extra);	
		
	}
	
	/**
	 * Marks the network as hung. In play states 0 and 101 it reports state 6; other states except
	 * 4 stop the player, while state 4 keeps playing what is buffered. Nothing happens when there
	 * is no player.
	 */
	private void stopCaseErrorLogic(int errState, int extra) {
		int state = getPlayState();
		SDKLog.e(TAG, "stopCaseErrorLogic() errorState:" + errState + " errorCode:" + extra + " playState:" + state + " mPlayer:" + mPlayer);
		if (mPlayer != null) {
			networkHang = true;
			if (state == 0 || state == 101)
				onPlayerStateChange(6);
			else if (state != 4) {
				SDKLog.e(TAG, "stopCaseErrorLogic() try to stop play.");
				stopLogic();
			}		
			notifyEvent(2, errState, extra);
		}
	}
	
	/**
	 * Reopens the RandomAccessFile and hands it to the player, then calls prepare. It returns 0 on
	 * success, 3 when there is no buffer file, 2 when the open fails with "No space left on
	 * device", 32 on another open failure, 33 when setDataSource fails, and 1 on any other
	 * exception.
	 */
	private int preparePlayer() {
		SDKLog.e(TAG, "preparePlayer: mTotalLength = " + mTotalLength);
		try {
			if (mPlayer != null) {
				synchronized (mFileLock) {
					try {
						if (mBufferRAFile != null) {
							mBufferRAFile.close();
						}
						if (mBufferFile == null) {
							SDKLog.e(TAG, "FILE NOT FOUND");
							return 3;
						}
						mBufferRAFile = new RandomAccessFile(mBufferFile.getFile(), "rw");
						// A hardware decoder reads through the file descriptor of a file pre-sized
						// to the full length; a soft decoder gets the path instead.
						if (!isSoftDecoder())
							mBufferRAFile.setLength(mTotalLength);
					} catch (Exception ioe) {
						SDKLog.e(TAG, ioe);
						String errMsg = ioe.getMessage();
						if (errMsg != null && errMsg.contains("No space left on device")) {
							return 2;
						} else {
							return 32;
						}
					}
					if (mBufferRAFile != null) {
						try {
							if (!isSoftDecoder())
								mPlayer.setDataSource(mBufferRAFile.getFD());
							else 
								mPlayer.setDataSource(mTempSongPath);
						} catch (Exception e) {
							SDKLog.e(TAG, e);
							return 33;
						}
						if (!isSoftDecoder())
							mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mPlayer.setFileTotalLength(mTotalLength);
						prepare();
						return 0;
					} else {
						SDKLog.e(TAG, "FILE NOT FOUND");
						return 3;
					}
				}
			}
		} catch (Exception ioe) {
			SDKLog.e(TAG, ioe);
			return 1;
		}
		return 0;
	}

	private boolean needCache() {
		// Only a complete download in shared storage whose song is known, and not marked
		// notNeedCache, is cached.
		return !mUseDataDir && isFinishDownload() && !notNeedCache && mCurSongInfo != null;
	}

	/**
	 * Closes the RandomAccessFile first, then hands a complete file to CacheSongManager or deletes
	 * it, and drops both references. Any unexpected exception deletes the buffer file.
	 */
	protected void dealWithFile() {
		try {
			synchronized (mFileLock) {
				if (mBufferRAFile != null) {
					try {
						mBufferRAFile.close();
					} catch (IOException e) {
						SDKLog.e(TAG, e);
					} finally {
						mBufferRAFile = null;
					}
				}
				if (mBufferFile != null) {
					// keep a fully downloaded song in the cache, otherwise drop the buffer file
					if (needCache())
						CacheSongManager.getInstance().save(mBufferFile, mCurSongInfo, mSongRate);
					else
						mBufferFile.delete();
					mBufferFile = null;
				}
			}
		} catch (Exception e) {
			mBufferFile.delete();
			SDKLog.e(TAG, e);
		}
	}

	/**
	 * For a hardware decoder it maps buffered bytes to time: with duration 240,000 ms and
	 * 2,500,000 of 5,000,000 bytes, maxSkipPos is 120,000. realizeTime is
	 * mBlockSize/(mSongRate/8), capped at 3000, so 80,000 at rate 128 gives 5000 and is capped to
	 * 3000. Play continues while mCurrTime+3000 < 120,000. The soft-decoder branch needs 30,720
	 * bytes beyond the decoder's file position.
	 */
	private boolean canPlay(long bufferLen) {
		if (isSoftDecoder()) {
			long offset = 30720;
			SDKLog.w(TAG, "bufferLen = " + bufferLen + " and current position = " + mPlayer.getCurrentPositionFromFile());
			return bufferLen > mPlayer.getCurrentPositionFromFile() + offset;
		}
		int maxSkipPos = (int) ((mDurationTime >= 0 ? mDurationTime : 0) * bufferLen / mTotalLength);
		SDKLog.w(TAG, "maxSkipPos = " + maxSkipPos + " and mCurrTime = " + mCurrTime);
		int realizeTime = 0;
		if (mSongRate >= 8)
			realizeTime = (int) (mBlockSize / (mSongRate / 8));
		if (realizeTime >= 3000)
			realizeTime = 3000;
		return mCurrTime + realizeTime < maxSkipPos;
	}

	private boolean needClippe() {
		// Slicing runs only on Wi-Fi, without decryption, and with a nonzero slice length.
		return ApnManager.isWifiNetWork() && !needDecrypt && mTimeSlice != 0;
	}
	
	/**
	 * Static and weakly bound, so each callback returns at once once the player has been
	 * collected.
	 */
	static class DownloadCallback implements NetworkCallback {
		
		private WeakReference<OnlinePlayer> playerWeakReference;
		
		DownloadCallback(WeakReference<OnlinePlayer> playerWeakReference) {
			this.playerWeakReference = playerWeakReference;
		}

		@Override
		public void onSuccess(NetworkRequest req) {
			SDKLog.i(TAG, "onFinish");
			OnlinePlayer onlinePlayer = playerWeakReference.get();
			if (onlinePlayer == null)
				return;
			onlinePlayer.mLoadingIndex = -1;
			if (onlinePlayer.mEndPos != 0) {
				onlinePlayer.mStartPos = onlinePlayer.mEndPos = 0;
				onlinePlayer.mDownloadData.print();
			}
			if (onlinePlayer.isFinishDownload()) {
				if (onlinePlayer.err == 2)
					onlinePlayer.setStaticsError(0, Integer.toString(0));
				SDKLog.e(TAG, "finish download");
				onlinePlayer.mFinishDownload = true;
				onlinePlayer.onBufferStateChange(2);
				onlinePlayer.notifyEvent(4, 0, 0);
			} else if (onlinePlayer.mRestartBeginPos >= 0 && onlinePlayer.mRestartEndPos >= 0) {
				SDKLog.w(TAG, "Restart download in onFinish, " + onlinePlayer.mRestartBeginPos + " - " + onlinePlayer.mRestartEndPos);
				onlinePlayer.startDownload(onlinePlayer.mRestartBeginPos, onlinePlayer.mRestartEndPos);
			}
			onlinePlayer.mRestartBeginPos = onlinePlayer.mRestartEndPos = -100;
		}

		@Override
		public void onCancel(NetworkRequest req) {
			SDKLog.i(TAG, "onCancel");
			// Second half of stopDownload's handshake: the cancelled task is cleared and the
			// stored range, if any, is started. The markers are reset only after startDownload has
			// read them.
			OnlinePlayer onlinePlayer = playerWeakReference.get();
			if (onlinePlayer == null)
				return;
			onlinePlayer.mLoadingIndex = -1;		
			onlinePlayer.mStartPos = onlinePlayer.mEndPos = 0;
			onlinePlayer.mDownloadData.print();
			if (onlinePlayer.mRestartBeginPos >= 0 && onlinePlayer.mRestartEndPos >= 0) {
				SDKLog.w(TAG, "Restart download in CONN_CANCEL, " + onlinePlayer.mRestartBeginPos + " - " + onlinePlayer.mRestartEndPos);
				onlinePlayer.startDownload(onlinePlayer.mRestartBeginPos, onlinePlayer.mRestartEndPos);
			}
			onlinePlayer.onBufferStateChange(3);
			onlinePlayer.mRestartBeginPos = onlinePlayer.mRestartEndPos = -100;
		}

		@Override
		public void onProgress(NetworkRequest req, long progress, long total) {
			// progress is treated as the absolute end of the data written, and the range
			// [mStartPos, progress-1] is recorded.
			OnlinePlayer onlinePlayer = playerWeakReference.get();		
			if (onlinePlayer == null)
				return;
			onlinePlayer.onBufferStateChange(1);
			onlinePlayer.mDLLength = progress;		
			if (total != 0)
				onlinePlayer.mTotalLength = total;
			// No byte has arrived since the task started at mStartPos.
			if (progress == onlinePlayer.mStartPos) {
				SDKLog.d(TAG, "onProgress, size == player.mStartPos, return" );
				return;
			}
			// While a cancel is pending the restart markers are not -100, so bytes arriving after
			// stopDownload are not recorded. Decryption records them always.
			if ((onlinePlayer.mRestartBeginPos == -100 && onlinePlayer.mRestartEndPos == -100 && 
				onlinePlayer.mDLLength <= onlinePlayer.mTotalLength && onlinePlayer.mDLLength > 0) || onlinePlayer.needDecrypt) {
			
				// Using the same begin again only moves the end of that range, so repeated
				// progress calls grow one range.
				onlinePlayer.mEndPos = onlinePlayer.mDLLength - 1;
				if (!onlinePlayer.mDownloadData.addDownloadData(onlinePlayer.mStartPos, onlinePlayer.mEndPos)) {
					onlinePlayer.notifyEvent(8, 0, 0);
					return;
				}		
				
				// The machine is told about new data only while a task is registered or
				// decrypting.
				if (onlinePlayer.mLoadingIndex != -1 || onlinePlayer.needDecrypt) {
					onlinePlayer.mOnlinePlayerSM.sendMessage(OnlinePlayerSM.CMD_DATA);
				}
			}
			
			// The first piece is saved once, as soon as it is fully downloaded, the total is known
			// and the file is in shared storage.
			if (!onlinePlayer.notNeedFirstPiece && !onlinePlayer.isFirstPieceSaved && onlinePlayer.mDLLength >= onlinePlayer.mFirstPieceSize && onlinePlayer.mTotalLength != 0 && !onlinePlayer.mUseDataDir) {				
				synchronized (onlinePlayer.mFileLock) {				
					SDKLog.w(TAG, "save first piece size " + onlinePlayer.mDLLength);
					AudioFirstPieceManager.getInstance().addFirstPieceToCache(onlinePlayer.mBufferFile, onlinePlayer.mCurSongInfo, onlinePlayer.mSongRate, onlinePlayer.mTotalLength, onlinePlayer.mFirstPieceSize);
					onlinePlayer.isFirstPieceSaved = true;
				}
			} 		
				
		}

		@Override
		public void onError(NetworkRequest req, int err, int httpCode) {
			// Maps the downloader error and HTTP code to an internal error and extra code, then
			// reports, retries, switches host or storage location, or waits for the network.
			// Nothing is done when the download is already complete.
			OnlinePlayer onlinePlayer = playerWeakReference.get();
			if (onlinePlayer == null)
				return;
			SDKLog.i(TAG, "onUnFinish");
			onlinePlayer.mStartPos = onlinePlayer.mEndPos = 0;
			onlinePlayer.mDownloadData.print();
			if (onlinePlayer.isFinishDownload()) {
				// Do nothing
			} else {
				// Examples: err 7 with HTTP 200 gives -1 with extra 2; any HTTP code from 401 to
				// 499 gives -4, unless err is 5, 2 or 3; HTTP 500 or above, or err 3, gives -3;
				// err 11 with HTTP 200 gives -2 with extra 4.
				int extra = 0;
				// map the network error to an internal error and an extra code
				if (err == 5) {
					err = -3;
				} else if (err == 2) {
					err = -6;
					extra = 6;			
				} else if (err != 3 && httpCode < 500) { 
					if (httpCode > 400 && httpCode < 500) {
						err = -4;
					} else if (err == 7) {
						err = -1;
						extra = 2;
					} else if (err == 4) {
						err = -8;
						extra = 9;
					} else if (err == 15) {
						err = -10;
						extra = 17;
					} else if (err != -1000) {
						if (err == 11) {
							extra = 4;
						} else if (err == 8) {
							extra = 1;
						} else if (err == 10) {
							extra = 3;
						} else if (err == 9) {
							extra = 12;
						} else if (err == 12) {
							extra = 10;
						} else if (err == 13) {
							extra = 11;
						} else if (err == 14) {
							extra = 18;
						}
						err = -2;
					}
				} else {
					err = -3;
				}
				try {
					onlinePlayer.mLoadingIndex = -1;			
					switch (err) {
					case -4:
						SDKLog.i(TAG, "unfinish:CONN_NO_FOUND");
						onlinePlayer.stopCaseError(-4, 3, httpCode);
						break;
					case -8:
					case -3:
					case -2:
						SDKLog.i(TAG, "unfinish:CONN_SERVER_ERROR or CONN_ERROR:" + httpCode);
						// Without a network the error is not reported; only the buffer state below
						// changes.
						boolean netAvailable = ApnManager.isNetworkAvailable();
						if (netAvailable) {
							onlinePlayer.stopCaseError(err, 3, httpCode);
						} else {
							SDKLog.w(TAG, "Network not available");
						}
						break;
					case -7:
						onlinePlayer.stopCaseErrorLogic(8, extra);
						break;
					case -1:
						SDKLog.i(TAG, "unfinish:CONN_TIMEOUT");
						if (ApnManager.isNetworkAvailable()) {
							onlinePlayer.stopCaseError(2, 1, httpCode);
						} 
						break;
					case -6:
						// A full disk clears both caches, then restarts buffering in place if more
						// than 40*1024*1024 = 41,943,040 bytes are free. Otherwise it tries a
						// backup location, and reports and stops when none is left.
						SDKLog.i(TAG, "unfinish:CONN_FULLSTORE");
						if (onlinePlayer != null && (onlinePlayer.getPlayState() == 0 || onlinePlayer.getPlayState() == 101)) {
							onlinePlayer.onPlayerStateChange(6); 
						}			
						SDKLog.i(TAG, "clear cache first");
						AudioFirstPieceManager.getInstance().clearCache();
						CacheSongManager.getInstance().clear();
						long tmpPath = StorageHelper.getAvailableSpace(onlinePlayer.mTempSongPath);
						if (tmpPath > 40 * 1024 * 1024) {
							onlinePlayer.onStop();
							onlinePlayer.mOnlinePlayerSM.sendMessage(OnlinePlayerSM.CMD_BUFFER);
						} else {
							if (!onlinePlayer.changeToBackupLocationAndRetry()) {
								onlinePlayer.stopCaseErrorLogic(2, 6);
								onlinePlayer.onStop();
							}	
						}
						break;
					case -1000:			
						onlinePlayer.stopCaseErrorLogic(9, extra);
						break;
					default:
						onlinePlayer.stopCaseErrorLogic(3, extra);
						break;
					}
				} catch (Exception e) {
					SDKLog.e(TAG, e);
				}				
				// Every unfinished error ends with buffer state 3, whichever branch ran.
				onlinePlayer.onBufferStateChange(3);
			}

			// The restart markers are cleared so a later progress callback records data again.
			onlinePlayer.mRestartBeginPos = onlinePlayer.mRestartEndPos = -100;
		}
	}

	/**
	 * States mirror the play states through stateTransfer; each state handles only some commands
	 * and returns false for the rest. Commands come from the outer player methods, the download
	 * callbacks and the states' own messages.
	 */
	class OnlinePlayerSM extends StateMachine {
		private PState mIdleState;
		private PState mIdleBufferingState;
		private PState mPreparedState;
		private PState mStartedState;
		private PState mPausedState;
		private PState mPauseBufferingState;
		private PState mErrorState;
		
		/**
		 * Command codes for sendMessage.
		 */
		private static final int CMD_BUFFER = 1;
		private static final int CMD_DATA = 2;
		private static final int CMD_PLAYING = 3;
		private static final int CMD_PAUSE = 4;
		private static final int CMD_RESUME = 5;
		private static final int CMD_STOP = 6;
		private static final int CMD_CLOSE = 7;
		private static final int CMD_SEEK = 8;
		private static final int CMD_START = 9;

		private class IdleState extends PState {
			
			@Override
			public void enter() {
				SDKLog.e(TAG, "Enter to IdleState");
				mShouldResumeDownload = true;
				isCached = false;
				mCurrTime = 0;
				mDurationTime = 0;
				mDLLength = 0;
				mTotalLength = 0;
				mLastRealizeSize = 0;
				mLoadingIndex = -1;
				// mClippedNum starts at 1 when slicing, because the first request already covers
				// one slice.
				mClippedNum = !needClippe() ? 0 : 1;
				mNeedSliceTime = mTimeSlice - mSecondSliceTime;
				SDKLog.w(TAG, "In idle state enter mLastRealizeSize = " + mLastRealizeSize);
				mFirstPieceSize = AudioFirstPieceManager.getInstance().getFirstPieceSize(5, mSongRate, mCurSongInfo);
				mFirstDownloadPartLength = needClippe() ? AudioFirstPieceManager.getInstance().getFirstPieceSize(mTimeSlice, mSongRate, mCurSongInfo) : 0;
				// A slice is raised to at least one block so the first request can ever reach the
				// prepare threshold.
				if (mFirstDownloadPartLength != 0 && mFirstDownloadPartLength < mFirstPieceSize)
					mFirstDownloadPartLength = mFirstPieceSize;
				mBlockSize =  mFirstPieceSize;
				mDownloadData = new DownloadData();
			}

			@Override
			public boolean processMessage(Message message) {
				SDKLog.w(TAG, "IdleState.processMessage what=" + message.what);
				int what = message.what;
				boolean ret = true;
				switch (what) {
					// Recreates the buffer file, fills it from the first-piece cache when
					// possible, prepares the player if that is enough, and starts the first
					// download.
					case CMD_BUFFER:
						int errExtra = -1;
						String path = StorageHelper.getFilePath(8);				
						QFile file = new QFile(path);
						if (!file.exists()) {
							Util4File.mkDirs(path);
						}
						synchronized (mFileLock) {
							mBufferFile = new QFile(mTempSongPath);
							if (mBufferFile.exists()) {
								mBufferFile.delete();
							}
							// Failure returns from processMessage without starting a download.
							boolean bCreateSucc = mBufferFile.createNewFile();

							if (!bCreateSucc) {
								notifyEvent(2, 4, 32);
								return false;
							}
							mStartBufferTime  = System.currentTimeMillis();					
							if (!notNeedFirstPiece) {
								try {
									// Returns the total length and writes the cached first piece
									// into the buffer file; 0 means nothing was cached.
									mTotalLength = AudioFirstPieceManager.getInstance().getFirstPieceFromCache(mBufferFile, mCurSongInfo, mSongRate);
								} catch (IllegalStateException e) {
									e.printStackTrace();
									mTotalLength = 0;
								}							
							}
							
							if (mTotalLength != 0) {
								isCached = true;
								mDLLength = mBufferFile.length();						
								mDownloadData.addDownloadData(0, mDLLength - 1);
								if (mDLLength == mTotalLength) {
									SDKLog.w(TAG, "mFinishDownload = true");
									mFinishDownload = true;
								}
								SDKLog.w(TAG, "load buffer size:" + mDLLength);							
								// Enough cached bytes, or the whole file, allow the player to be
								// prepared before any network data arrives.
								if (mDLLength >= mBlockSize || isFinishDownload()) {
									errExtra = preparePlayer();
									if (errExtra != 0) {
										SDKLog.w(TAG, "prepare fail in IdleState");
										notifyEvent(2, 4, errExtra);
										return false;
									} else {
										SDKLog.w(TAG, "prepare success in IdleState");
									}
								}
							}					
						}

						long start = mDLLength;
						long end;
						
						// Without a known length it downloads from 0 to the slice end, or as an
						// open range when slicing is off. With 300,000 cached bytes and a slice of
						// 1,000,000 it requests 300,000 to 1,000,000; with 1,500,000 cached it
						// requests up to 2,000,000 and sets mClippedNum to 1.
						if (mTotalLength == 0) {
							start = 0;
							end = mFirstDownloadPartLength;
						} else if (start < mFirstDownloadPartLength)
							end = mFirstDownloadPartLength;
						else if (start < (mFirstDownloadPartLength * 2)) {
							end = mFirstDownloadPartLength * 2;
							mClippedNum = 1;
						} else 
							end = mTotalLength;
											
						// errExtra is still -1 when the player was not prepared here, so only then
						// does the machine move to idle buffering; a prepared player waits in idle
						// for onPrepared.
						boolean bSucc = startDownload(start, end);
						if (!bSucc) {
							notifyEvent(2, 3, 0);
						} else if (errExtra != 0){
							onPlayerStateChange(101);
							transitionTo(mIdleBufferingState);
						}
						break;
					case CMD_STOP:
						mPlayer.reset();
						stateTransfer(getPlayState());
						break;
					case CMD_CLOSE:
						closeLogic();
						break;
					default:
						ret = false;
						break;
				}
				return ret;
			}
		}

		private class IdleBufferingState extends PState {

			@Override
			public void enter() {
				SDKLog.e(TAG, "Enter to IdleBufferingState");
			}

			@Override
			public boolean processMessage(Message message) {
				boolean ret = true;
				switch (message.what) {
					case CMD_PAUSE:
						onPlayerStateChange(5);
						break;
					case CMD_RESUME:
						//伪装暂停状态，该状态仍没有真正播放
						onPlayerStateChange(101);
						//attemp to prepare the mPlayer
						mOnlinePlayerSM.sendMessage(OnlinePlayerSM.CMD_DATA);
						break;
					case CMD_STOP:
						mPlayer.reset();
						stateTransfer(getPlayState());
						break;
					case CMD_CLOSE:
						closeLogic();
						break;
					case CMD_DATA:			
						// Example: with a block of 80,000 and mLastRealizeSize 0, the player is
						// prepared once mDLLength reaches 80,000, or earlier if the whole file has
						// arrived.
						if (mDLLength != 0 && ((mDLLength - mLastRealizeSize >= mBlockSize || mDLLength == mTotalLength))) {
							SDKLog.w(TAG,"mDLLengtht=" + mDLLength + " and mLastRealizeSize = " + mLastRealizeSize + " and blockSize = " + mBlockSize );
							
							if (getPlayState() == 101 ) {
								mLastRealizeSize = mDLLength;
								SDKLog.w(TAG, "In IdleBufferingState mLastRealizeSize = " + mLastRealizeSize);
								int errExtra = 0;
								errExtra = preparePlayer();						
								// Code 3, no buffer file, is not reported.
								if (errExtra != 0 && errExtra != 3) {
									notifyEvent(2, 4, errExtra);
								}
							}
						}
						break;
					default:
						ret = false;
						break;
				}
				return ret;
			}
		}
		
		private class PreparedState extends PState {
			
			@Override
			public void enter() {				
				SDKLog.e(TAG, "Enter to PreparedState");
				if (mOnlinePlayerSM != null) {
					mOnlinePlayerSM.sendMessage(OnlinePlayerSM.CMD_START);
				}
			}

			@Override
			public boolean processMessage(Message message) {
				SDKLog.w(TAG, "PreparedState.processMessage what=" + message.what);
				boolean ret = true;
				switch (message.what) {
					case CMD_CLOSE:
						closeLogic();
						break;
					case CMD_START:
						mDurationTime = mPlayer.getDuration();
						onPlay();
						if (isSoftDecoder()) {
							notifyEvent(13, 0, 0);
						}
						break;
					default:
						ret = false;
						break;
				}
				return ret;
			}
		}

		private class StartedState extends PState {
			
			@Override
			public void enter() {
				SDKLog.e(TAG, "Enter to StartedState");	
				mSeekPos = 0;
				mSeekAndPauseTime = 0;				
				mDurationTime = mPlayer.getDuration();			
				mOnlinePlayerSM.sendMessage(CMD_PLAYING);		
				// run() executes on a new wrapper Thread. isRunning is set before that thread
				// starts, which keeps a second loop from starting.
				if (!mPlayTimeObserverThread.isObservering() && !mPlayTimeObserverThread.isAlive()) {
					mPlayTimeObserverThread.isRunning = true;
					mPlayTimeObserverWorker = new Thread(mPlayTimeObserverThread);
					mPlayTimeObserverWorker.start();
				}
			}

			@Override
			public boolean processMessage(Message message) {
				boolean ret = true;
				switch (message.what) {
					case CMD_PAUSE:			
						pauseLogic();
						break;
					case CMD_RESUME:
						seekLogic((int) mCurrTime);
						resumeLogic();
						break;
					case CMD_STOP:
						stopLogic();
						break;
					case CMD_CLOSE:
						closeLogic();
						break;
					case CMD_SEEK:		
						seekLogic(message.arg1);				
						break;
					// Runs every 500 ms while the download is unfinished and the total is known.
					// It starts the next slice when play passes mNeedSliceTime seconds, and stops
					// for buffering when canPlay says the buffer is too short.
					case CMD_PLAYING:
						mCurrTime = getCurrTime();				
						
						if (mCurrTime > (mNeedSliceTime * 1000) && mFirstDownloadPartLength != 0 && mLoadingIndex == -1 && !isFinishDownload() && !networkHang && ApnManager.isNetworkAvailable() && mShouldResumeDownload) {
							SDKLog.w(TAG, "restart download after " + mNeedSliceTime);
							mClippedNum++;
							mNeedSliceTime = mTimeSlice * mClippedNum - mSecondSliceTime;
							// The slice download restarts at the end of the leading downloaded
							// run.
							long startPos = mDownloadData.findNearestStartPos(0);
							long endPos = ((mFirstDownloadPartLength * mClippedNum) < (mTotalLength - 1)) ? (mFirstDownloadPartLength * mClippedNum) : (mTotalLength - 1); 
							startDownload(startPos, endPos);
						}
						if (!isFinishDownload()) {
							if (mTotalLength > 0) {
								long curBufferSize = mDLLength;
								boolean bNoBuffer = false;
								// A soft decoder, or time 0, never counts as short of buffer here,
								// so only the 500 ms loop continues.
								if (mCurrTime != 0 && !isSoftDecoder()) {
								    bNoBuffer = !canPlay(curBufferSize);
								}
								if (bNoBuffer) {
									SDKLog.e(TAG, "Can not play for lack of buffe------mCurrTime:" + mCurrTime);							
									int SBTimeMax = 5;
									int errExtra = 0;
									try {
										mSecondBufferTime++;
										// On the fifth shortage in a row the listener is asked to
										// lower quality and the loop ends without pausing or
										// re-sending CMD_PLAYING.
										if (mSecondBufferTime >= SBTimeMax) {
											mSecondBufferTime = 0;
											boolean ret2 = mLowdownQualityListener.onLowdownQuality(mSongRate, mCurSongInfo);
											if (!ret2) {
												notifyEvent(2, 1, errExtra);
											}
											break;
										} else {
											mPlayer.pause();
											releaseWakeLock();
										}
									} catch (Exception e) {
										onStop();
										SDKLog.e(TAG, e);
									}
									
									// The buffer size now becomes the base that pause-buffering
									// measures new data against.
									mLastRealizeSize = curBufferSize;
									SDKLog.w(TAG, "In StartedState mLastRealizeSize = " + mLastRealizeSize);
									onPlayerStateChange(101);
									transitionTo(mPauseBufferingState);
								} else {
									mOnlinePlayerSM.sendMessageDelayed(CMD_PLAYING, 500);
								}
							}
						}
						break;
					default:
						ret = false;
						break;
				}
				return ret;
			}
		}

		private class PausedState extends PState {
			
			@Override
			public void enter() {
				SDKLog.e(TAG, "Enter to PausedState");
			}

			@Override
			public boolean processMessage(Message message) {
				SDKLog.w(TAG, "PausedState.processMessage what=" + message.what);
				boolean ret = true;
				switch (message.what) {
				case CMD_RESUME:
					resumeLogic();				
					break;
				case CMD_STOP:
					stopLogic();
					break;
				case CMD_CLOSE:
					closeLogic();
					break;
				case CMD_SEEK:					
					seekLogic(message.arg1);	
					break;
				default:
					ret = false;
					break;
					
				}
				return ret;
			}
		}
		
		private class PauseBufferingState extends PState {
			
			@Override
			public void enter() {
				SDKLog.e(TAG, "Enter to PauseBufferingState");
				// Recovery from ErrorState: with the whole file present it seeks to the saved time
				// and resumes; otherwise it seeks, clears mSeekAndPauseTime and waits for data.
				if (needSeekAndPause ) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (isFinishDownload()) {
						if (!isSoftDecoder()) {
							mCurrTime = getCurrTime();				
							seekLogic((int) mCurrTime);
						}
						seekLogic(mSeekAndPauseTime);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						resumeLogic();
						needSeekAndPause = false;
						SDKLog.i(TAG, "resume in  PauseBufferingState");
					} else {
						needSeekAndPause = false;
						seekLogic(mSeekAndPauseTime);	
						mSeekAndPauseTime = 0;
					}
				}
				// Without a network, or after a download error, waiting is pointless, so play
				// state 5 is reported with a notification.
				boolean netAvailable = ApnManager.isNetworkAvailable();
				if (!netAvailable || networkHang) {
					onPlayerStateChange(5);
					notifyEvent(2, 3, 0);
				}
			}

			@Override
			public boolean processMessage(Message message) {
				SDKLog.w(TAG, "PauseBufferingState.processMessage what=" + message.what);
				boolean ret = true;
				switch (message.what) {
					case CMD_PAUSE:			
						onPlayerStateChange(5);
						break;
					case CMD_RESUME:
						onPlayerStateChange(101);
						boolean netAvailable = ApnManager.isNetworkAvailable();
						if (netAvailable) {							
							mOnlinePlayerSM.sendMessage(OnlinePlayerSM.CMD_DATA);
						} else {
							onPlayerStateChange(5);
							notifyEvent(2, 3, 0);
						}
						break;
					case CMD_STOP:
						stopLogic();
						break;
					case CMD_CLOSE:
						closeLogic();
						break;
					case CMD_SEEK:
						seekLogic(message.arg1);
						resumeLogic();
						break;
					case CMD_DATA:
						// After a download error each data check tries the stored request again.
						if (networkHang) {
							SDKLog.i(TAG, "retryDownload in PauseBufferingState");
							retryDownload();
						} else {
							// A pending seek needs a block plus the seek margin past its byte
							// offset. With a block of 80,000, a margin of 245,760 and an offset of
							// 1,000,000, it resumes at mDLLength 1,325,760.
							if (mSeekPos > 0) {
								SDKLog.i(TAG, "in PauseBufferingState, mDLLength = " + mDLLength + ", mLastRealizeSize=" +  mLastRealizeSize);
								SDKLog.w(TAG,"In PauseBufferingState mTotalLength = " + mTotalLength + " mBlockSize = " + mBlockSize + " mAdjustLength = " + mAdjustLength);
								if ((isFinishDownload() || (mDLLength - mLastRealizeSize >= mBlockSize + mAdjustLength)) || (mDLLength == mTotalLength)) {
									seekLogic((int) mSeekPos);
									try {			
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									resumeLogic();
								}
							}else if (isFinishDownload() || (mDLLength - mLastRealizeSize >= mBlockSize)) {													
								// A plain rebuffer needs one block beyond the size at the pause;
								// the hardware decoder first seeks back to mCurrTime.
								mLastRealizeSize = mDLLength;
								SDKLog.w(TAG, "In PauseBufferingState mLastRealizeSize = " + mLastRealizeSize);
								if (!isSoftDecoder())
									seekLogic((int) mCurrTime);
								resumeLogic();
							}
						}
					break;
					default:
						ret = false;
						break;
				}
				return ret;
			}
		}
		
		private class ErrorState extends PState {
			
			@Override
			public synchronized void enter() {
				SDKLog.e(TAG, "Enter to ErrorState, mCurrTime = " + mCurrTime);	
				if (!isFinishDownload() && mErrWhat == 92 && mErrExtra == 67 && mCurrTime > 0) {	
					setStaticsError(0, Integer.toString(0));			
					// The fifth recovery asks the listener to lower quality instead of restarting.
					if (mSecondBufferTime >= 5) {
						mSecondBufferTime = 0;
						boolean ret2 = mLowdownQualityListener.onLowdownQuality(mSongRate, mCurSongInfo);
						if (!ret2) {
							notifyEvent(2, 3, 0);
						}
						return;
					} else if (!mHasSeeked) {
						mSecondBufferTime++;
					}		
					// mlastPlayTime wins when a seek during playback recorded it, since mCurrTime
					// may already hold the seek target.
					mSeekAndPauseTime = mlastPlayTime != 0 ? (int) mlastPlayTime : (int) mCurrTime;
					mlastPlayTime = 0;
					// The byte offset of the return time, capped at one margin before the end,
					// becomes the base for the download restart in onPrepared.
					mLastRealizeSize = AudioFirstPieceManager.getInstance().getFirstPieceSize(mSeekAndPauseTime / 1000, mSongRate, mCurSongInfo);									  
					if (mLastRealizeSize > (mTotalLength - mAdjustLength))
						mLastRealizeSize = mTotalLength - mAdjustLength;
					SDKLog.w(TAG, "In ErrorState mLastRealizeSize = " + mLastRealizeSize);
					mPlayer.stop();
					stopDownload(-1, -1);
					int errExtra = preparePlayer();
					if (errExtra != 0) {
						notifyEvent(2, 4, errExtra);
					} else {
						// Read by onPlay and PauseBufferingState to pause right after start and
						// seek to mSeekAndPauseTime.
						needSeekAndPause = true;
					}
				} else {
					stopDownload(-1, -1);
					notifyEvent(3, 0, 0);
				}
				mErrWhat = 0;
				mErrExtra = 0;
			}

			@Override
			public boolean processMessage(Message message) {
				SDKLog.w(TAG, "ErrorState.processMessage what=" + message.what);
				boolean ret = true;
				switch (message.what) {
					case CMD_STOP:
						mPlayer.reset();
						stateTransfer(getPlayState());
						break;
					case CMD_CLOSE:
						closeLogic();
						break;
					default:
						ret = false;
						break;
				}
				return ret;
			}
		}
		
		/**
		 * States are registered here; start() in the outer constructor makes the idle state
		 * current.
		 */
		protected OnlinePlayerSM(String name, Looper looper) {
			super(name, looper);
			mIdleState = new IdleState();
			addState(mIdleState);
			mIdleBufferingState = new IdleBufferingState();
			addState(mIdleBufferingState);
			mPreparedState = new PreparedState();
			addState(mPreparedState);
			mStartedState = new StartedState();
			addState(mStartedState);
			mPausedState = new PausedState();
			addState(mPausedState);
			mPauseBufferingState = new PauseBufferingState();
			addState(mPauseBufferingState);
			mErrorState = new ErrorState();
			addState(mErrorState);

			setInitialState(mIdleState);
		}

		/**
		 * Maps the outer play state to a machine state: 0 and 8 to idle, 2 prepared, 4 started, 5
		 * paused, 101 idle buffering, 9 error; any other value leaves the state as it is.
		 */
		public void stateTransfer(int newState) {
			switch (newState) {
				case 0:
				case 8:
					transitionTo(mIdleState);
					break;
				case 2:
					transitionTo(mPreparedState);
					break;
				case 4:
					transitionTo(mStartedState);
					break;
				case 5:
					transitionTo(mPausedState);
					break;
				case 101:
					transitionTo(mIdleBufferingState);
					break;
				case 9:
					transitionTo(mErrorState);
					break;
				default:
					break;
			}
		}
		
		/**
		 * No play-state code maps here, so seek and onPlay enter pause-buffering directly.
		 */
		public void transfer2PauseBuffering() {
			transitionTo(mPauseBufferingState);
		}
		
		public void transfer2Error() {
			transitionTo(mErrorState);
		}
		
		public PState getCurState() {
			return (PState) super.getCurrentState();
		}

	}

	/**
	 * Used as a Runnable: StartedState runs it on a separate Thread, so its own isAlive is not
	 * what ends the loop.
	 */
	private class PlayTimeObserverThread extends Thread {
		private volatile boolean isRunning;
		private final Object mLock = new Object();

		public PlayTimeObserverThread(String name) {
			super(name);
			isRunning = false;
		}

		@Override
		public void run() {
			// Reads the play position every 400 ms. With a hardware decoder, 10 readings in a row
			// with the same nonzero time while in play state 4, about 4 seconds, send the end
			// event and end the loop.
			while (isRunning) {
				synchronized (mLock) {
					try {
						mCurrTime = getCurrTime();
						if (!isSoftDecoder()) {
							if (preTime != mCurrTime) {
								preTime = mCurrTime;
								mSameCount = 0;
							} else if (mCurrTime != 0 && getPlayState() == 4) {
								mSameCount++;
							}
							// the play position has not moved for a while, treat the song as finished
							if (mSameCount >= 10) {
								mSameCount = 0;							
								SDKLog.e(TAG, "send PLAY_EVENT_END from getCurrTime");
								notifyEvent(1, 0, 0);		
								break;								
							}
						}
						// Waiting on mLock lets quit wake the loop at once instead of after 400
						// ms.
						mLock.wait(400);
					} catch (Exception e) {
						SDKLog.e(TAG, e);
					}				
				}
			}
		}

		/**
		 * Clears the flag before notifying, so the woken loop sees it and exits.
		 */
		public void quit() {
			isRunning = false;
			synchronized (mLock) {
				mLock.notifyAll();
			}
		}

		public boolean isObservering() {
			return isRunning;
		}
	}

	/**
	 * Byte ranges with inclusive ends, sorted by begin, each added as one task's progress.
	 */
	class DownloadData {
		private ArrayList<DownloadDataEntry> mDownloadDataList;
		
		public DownloadData() {
			mDownloadDataList = new ArrayList<DownloadDataEntry>();
		}
		
		public boolean isDataDownloaded(long index) {
			SDKLog.i(TAG, "isDataDownloaded, position =" + index);
			boolean ret = false;
			for (int i = 0; i < mDownloadDataList.size(); i++) {
				if ((index >= mDownloadDataList.get(i).begin) && (index <= mDownloadDataList.get(i).end)) {
					ret = true;
					break;
				} 
			}
			
			return ret;
		}
		
		/**
		 * Always the total length; start is ignored.
		 */
		public long findNearestEndPos(long start) {
			return mTotalLength;
		}
		
		/**
		 * Returns the byte just after the downloaded run the position belongs to, or 0 for an
		 * empty list. With [0,999],[1000,1999],[5000,5999]: position 0 gives 2000, position 3000
		 * (inside the gap) gives 2000, position 4999 gives 6000, and 7000, past all ranges, gives
		 * 6000.
		 */
		public long findNearestStartPos(long position) {
			int size = mDownloadDataList.size();
			if (size == 0) {
				return 0;
			} else {
				for (int i = 0; i < size; i++) {
					if (position < mDownloadDataList.get(i).end) {
						if (position < mDownloadDataList.get(i).begin) {
							if (position + 1 != mDownloadDataList.get(i).begin)
								return i == 0 ? position : mDownloadDataList.get(i -1).end + 1;
						}
							
						for (int j = i; j < size; j++) {
							if ((j + 1 < size) && mDownloadDataList.get(j).end + 1 == mDownloadDataList.get(j + 1).begin)
								continue;
							if (mDownloadDataList.get(j).end != mTotalLength)
								return mDownloadDataList.get(j).end + 1;
						}						
					}
				}
				return mDownloadDataList.get(size -1).end + 1;
			}
		}
		
		/**
		 * A begin equal to an existing entry replaces that entry's end; a begin before an entry
		 * removes it and every later one before inserting; otherwise it appends. With
		 * [0,999],[5000,5999], adding (2000,2500) gives [0,999],[2000,2500]. Returns false only
		 * when begin > end.
		 */
		public boolean addDownloadData(long beginPos, long endPos) {
			boolean ret = false;
			if (beginPos > endPos) {
				SDKLog.e(TAG, "When addDownloadData, beginPos > endPos, beginPos = " + beginPos + ".endPos = " + endPos);	
				ret = false;
			} else {
				if (mDownloadDataList.size() != 0) {				
					int size = mDownloadDataList.size();
					int i;
					for (i = 0; i < size; i++) {				
						if (beginPos == mDownloadDataList.get(i).begin) {
							mDownloadDataList.get(i).end = endPos;
							break;
						} else if (beginPos > mDownloadDataList.get(i).begin) {
							continue;
						} else {					
							for (int j = (size - 1); j >= i; j--) {
								mDownloadDataList.remove(j);
							}
							mDownloadDataList.add(i, new DownloadDataEntry(beginPos, endPos));
							break;
						}	
					}
					
					if (i == size) 
						mDownloadDataList.add(new DownloadDataEntry(beginPos, endPos));
				} else {
					mDownloadDataList.add(new DownloadDataEntry(beginPos, endPos));
				}
				ret = true;
			}
			return ret;
		}
		
		public void print() {
			StringBuffer buffer = new StringBuffer();				
			for (int i = 0; i < mDownloadDataList.size(); i++) {
				buffer.append(mDownloadDataList.get(i).toString());
			}
			SDKLog.w(TAG, buffer.toString());
		}
		
		/**
		 * True only when the entries chain without gaps (each end+1 equals the next begin) and the
		 * last end+1 equals the total. [0,999],[1000,4999] with total 5000 is finished; an empty
		 * list never is.
		 */
		public boolean isDownloadFinished() {		
			boolean ret = false;
			int size = mDownloadDataList.size() ;
			if (size != 0) {				
				if (size >= 2) {
					for (int i = 0; i < (size -1); i++) {
						if ((mDownloadDataList.get(i).end + 1) != mDownloadDataList.get(i+1).begin) 
							return ret;
					}
				}
				ret = (mDownloadDataList.get(size -1).end + 1) == mTotalLength ? true : false;
			}
			return ret;
		}
	}
	
	class DownloadDataEntry {
		public long begin;
		public long end;
		
		public DownloadDataEntry(long beginPos, long endPos) {
			begin = beginPos;
			end = endPos;
		}
		
		public String toString() {
			return new String("[" + begin + ", " + end + "]");
		}
	}
	
	@Override
	protected int getDecoderType() {
		String version = Build.VERSION.RELEASE;
		String buildModel = Build.MODEL;
		buildModel = Util4Common.encodeXMLString(buildModel);
		if (version != null) {
			if (version.equals("4.0.4") && buildModel != null && buildModel.equals("Android TV on MStar Amber3"))
				return 1;
		}
		return 3;
	}
	
	public boolean isCachedOnlinePlayer() {
		return isCached;
	}
	
	@Override
	public long getBufferTime() {
		// Milliseconds from buffer file creation to the first onPrepared, or 0 until both are set
		// in that order.
		return (mEndBufferTime > mStartBufferTime) ? (mEndBufferTime - mStartBufferTime) : 0;
	}

	@Override
	protected long getPlayTime() {
		return getCurrTime();
	}

	@Override
	public int getSBTime() {
		return mSecondBufferTime;
	}	
	
	@Override
	public int getRetry() {
		return retry;
	}

	@Override
	public int isHiJacked() {
		return isHiJack;
	}
	
	public String getFinalUrl() {
		return mPlayUri;
	}

	@Override
	protected void handleExit() {
	}
	
	@Override
	protected long getCurrTime() {
		long time;
		if (mSeekAndPauseTime != 0) {
			SDKLog.w(TAG,"When getCurrTime mSeekAndPauseTime = " + mSeekAndPauseTime);
			time = mSeekAndPauseTime;
		} else if (mSeekPos != 0) {
			SDKLog.w(TAG,"When getCurrTime mSeekPos = " + mSeekPos);
			time = mSeekPos;
		}else {
			time = super.getCurrTime();
		}
		return time;
	}
	/**
	 * Number of slices requested so far for this song.
	 */
	public int getClippedNum(){
		return mClippedNum;
	}
}
