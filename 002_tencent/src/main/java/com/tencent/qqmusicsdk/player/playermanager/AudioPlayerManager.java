/*
 * Owns one active audio player (mPlayer) and drives it for a PlayerListener. Play requests are
 * posted to a handler, which picks a local, decrypting, online or URL player from file presence
 * and network state, prepares it and starts a statistics record. Pause and stop can first lower
 * the volume in timed steps on the same handler, and a fading stop that carries a song starts that
 * song once the volume bottoms out. Player callbacks pass through onPlayerEventNotify, which may
 * replay the current song with another player kind before forwarding events. fadeLock serializes
 * handler work with the Bluetooth receiver, and playerLock guards replacing mPlayer and sending
 * statistics.
 */
package com.tencent.qqmusicsdk.player.playermanager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mediaplayer.AudioInformation;
import com.tencent.qqmusicsdk.network.protocol.NetworkInterface;
import com.tencent.qqmusicsdk.player.PlayerListener;
import com.tencent.qqmusicsdk.player.listener.AudioFocusListener;
import com.tencent.qqmusicsdk.player.listener.BluetoothListener;
import com.tencent.qqmusicsdk.player.mediaplayer.MediaPlayerFactory;
import com.tencent.qqmusicsdk.protocol.AudioConfig;
import com.tencent.qqmusicsdk.protocol.PlayDefine;
import com.tencent.qqmusicsdk.protocol.SongInfomation;
import com.tencent.qqmusicsdk.sdklog.SDKLog;
import com.tencent.qqmusicsdk.service.QQMusicService;
import com.tencent.qqmusicsdk.service.QQMusicServiceBindHelper;
import com.tencent.qqmusicsdk.utils.ApnManager;
import com.tencent.qqmusicsdk.utils.Util4File;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioPlayerManager extends PlayerManagerInterface implements PlayDefine.PlayError, APlayer.PlayerEventNotify {
	private static final String TAG = "AudioPlayerManager";
	/**
	 * States of the fade machine kept in fadState: idle, fading out and fading in.
	 */
	private static final int FADING_NOTHING = 0;
	private static final int FADING_PAUSING = 1;
	private static final int FADING_RESUMING = 2;

	/**
	 * Handler message codes; FADE_CMD_PAUSE and FADE_CMD_STOP travel in arg1 of a fade-out message
	 * and say what to do once the volume reaches its floor.
	 */
	private static final int FADE_EVENT_NONE = 10;
	private static final int FADE_EVENT_FADEIN = 11;
	private static final int FADE_EVENT_FADEOUT = 12;

	private static final int FADE_CMD_PAUSE = 13;
	private static final int FADE_CMD_STOP = 14;

	private static final int SWITCH_BLUETOOTH_CHANNEL = 15;

	private final Object fadeLock = new Object();
	private final Object playerLock = new Object();
	/**
	 * Set when a stop begins a fade-out, so stopAndPlay does not post the play itself; the stop
	 * step at the end of the fade starts the song, and stopLogic and playLogic clear the flag.
	 */
	private boolean asyncPlay = false;
	private Context mContext;
	private PlayerListener mPlayerListener;
	private NetworkInterface mDownloader;
	private HandlerThread mThread;
	private FadeHandler mFadeHandler;
	/**
	 * Reference to this manager, passed as the event sink when the low-quality listener builds a
	 * replacement LocalPlayer.
	 */
	private AudioPlayerManager mAudioPlayerManager;

	private boolean useUrlPlayer = false;

	/**
	 * Counts resume attempts in checkErrorEnd; after two, the counter resets and the song is
	 * replayed instead.
	 */
	private int retryTime = 0;

	/**
	 * Replay marker reported in statistics: 1 after a soft-to-hard decode replay, 2 after a
	 * system-player replay; reset after each sendStatistic.
	 */
	private int iPlayer_retry = 0;

	private PlayInfoStatistic pis;

	private boolean mStartPlayThenPause = false;

	private boolean needUseUrlPlayer = false;

	/**
	 * Refreshed by the Bluetooth receiver under fadeLock and read by the handler when it switches
	 * the audio channel.
	 */
	private boolean mHeadsetConnected;
	private boolean mA2DPConnected;

	/**
	 * When false, onPlayerEventNotify forwards every event without running the replay checks.
	 */
	private boolean mChangeToHardDecodeEnabled = true;
	
	/**
	 * Requested bitrate, passed to every new player, to the cache lookup in playLogic and to
	 * preloading.
	 */
	private int mPlayBitRate;
	
	/**
	 * Daemon timer, so it does not keep the process alive; it only runs BluetoothTimer tasks.
	 */
	private Timer timer = new Timer(true);

	public interface LowdownQualityListener {
		boolean onLowdownQuality(int songRate, SongInfomation currSong);
	}

	/**
	 * Given to decrypting, online and URL players to reopen the current song at lower quality. It
	 * returns true only when the new prepare returns 0, after sending events 9 and 5; a failed
	 * prepare sends event 2 with subcode 4 and the error, and any exception yields false.
	 */
	private LowdownQualityListener mLowdownQualityListener = new LowdownQualityListener() {

		@Override
		public boolean onLowdownQuality(int songRate, SongInfomation song) {
			if (!song.canPlay()) {
				return false;
			}
			String newFilePath = null;
			try {
				if (mPlayer == null) {
					return false;
				}

				// A recorded download bitrate with an existing file wins: the old player is closed
				// with release and replaced by a LocalPlayer on that file.
				if (song.getDownloadBitRate() > 0 && Util4File.isExists(song.getFilePath())) {
					mPlayer.onClose(true);
					mPlayer = new LocalPlayer(mContext, song, song.getDownloadBitRate(), song.getFilePath(), mAudioPlayerManager);
					int playErr = mPlayer.onPrepare();
					SDKLog.i(TAG, "Use local lower bit rate file first to play " + song.getName() + "and bit rate is " + mPlayer.getSongRate());
					if (playErr == 0) {
						notifyEvent(9, songRate, 0);
						notifyEvent(5, 0, 0);
						return true;
					} else {
						notifyEvent(2, 4, playErr);
						return false;
					}
				} else {
					// Without network newFilePath stays null, so the player is stopped and false
					// returned; otherwise the existing player is stopped, pointed at the new URL
					// and prepared again.
					if (ApnManager.isNetworkAvailable()) {
						newFilePath = QQMusicService.getHandleUrlInterface().onLowdownQuality(songRate, song);
					}
					if (null == newFilePath) {
						mPlayer.onStop();
						SDKLog.d(TAG, "low down fail");
						return false;
					} else {
						mPlayer.onStop();
						mPlayer.setPlayUrl(newFilePath);
						int playErr = mPlayer.onPrepare();
						SDKLog.i(TAG, "After low down quality restart to play " + song.getName() + "and bit rate is " + mPlayer.getSongRate());
						if (playErr == 0) {
							notifyEvent(9, songRate, 0);
							notifyEvent(5, 0, 0);
							return true;
						} else {
							notifyEvent(2, 4, playErr);
							return false;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

	};

	/**
	 * Posts the channel switch to the handler, so AudioManager changes run on the handler thread
	 * under fadeLock.
	 */
	class BluetoothTimer extends TimerTask {
		@Override
		public void run() {
			try {
				mFadeHandler.sendEmptyMessage(SWITCH_BLUETOOTH_CHANNEL);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Static, so it is shared by all instances; each Bluetooth broadcast cancels the pending task,
	 * so a burst of broadcasts within the delay ends in a single channel switch.
	 */
	private static BluetoothTimer mTimer;

	public AudioPlayerManager(Context _context, PlayerListener _playerlistener) {
		mPlayerListener = _playerlistener;
		mPlayer = null;
		mContext = _context;
		// Registered only on API 11 and later; of the four registered actions, only the two
		// Bluetooth ones are acted on.
		if (Build.VERSION.SDK_INT >= 11) {
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("com.android.music.settingchanged");
			iFilter.addAction("com.android.music.settingrequest");
			iFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
			iFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
			mContext.registerReceiver(new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					synchronized (fadeLock) {
						if (action != null && (action.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED") || action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"))) {
							mHeadsetConnected = BluetoothListener.getInstance().BluetoothHeadSetConnected();
							mA2DPConnected = BluetoothListener.getInstance().BluetoothA2DPConnected();
							SDKLog.w(TAG, "headsetConnected is " + mHeadsetConnected + ", a2dpConnected is " + mA2DPConnected);
							if (mTimer != null) {
								mTimer.cancel();
							}
							// A new task is built each time because a cancelled TimerTask cannot
							// be scheduled again.
							mTimer = new BluetoothTimer();
							timer.schedule(mTimer, 3000);// 延时3秒
						}
					}
				}

			}, iFilter);
		}
		mAudioPlayerManager = this;
		// FadeHandler is created with no Looper argument, so it binds to the constructing thread's
		// Looper; plays, fades and channel switches all run on that thread.
		APlayer.init(_context);
		mFadeHandler = new FadeHandler();
		mDownloader = getDownloader();
		if (null != mDownloader) {
			mDownloader.init(mContext);
		}

	}

	/**
	 * Loads the download service by reflection and calls its static getDefault; a missing class,
	 * missing method or failing call gives null, which rules out OnlinePlayer and preloading.
	 */
	private NetworkInterface getDownloader() {
		Class DDownloader = null;
		NetworkInterface dinstance = null;
		try {
			DDownloader = Class.forName("com.tencent.qqmusicsdk.network.DownloadService");
		} catch (Exception e) {
			e.printStackTrace();
			DDownloader = null;
		}
		if (DDownloader != null) {
			Method getDefault = null;
			try {
				getDefault = DDownloader.getMethod("getDefault");
				dinstance = (NetworkInterface) getDefault.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dinstance;
	}

	private class FadeHandler extends Handler {
		public FadeHandler() {
			super();
		}

		public FadeHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			synchronized (fadeLock) {
				try {
					switch (msg.what) {
					// Fade-in adds mFadeVolum every 100 ms while the volume is below 0.85, then
					// sets 1.0. With step 0.15 from 0 it goes 0.15, 0.30, ... 0.90 in six steps,
					// and the seventh message, about 600 ms in, sets 1.0. A change of fadState
					// away from FADING_RESUMING ends the loop.
					case FADE_EVENT_FADEIN:
						if (fadState == FADING_RESUMING) {
							if (mCurrentVolume < 0.0f) {
								mCurrentVolume = 0;
							}
							if (mCurrentVolume < 0.85f) {
								mCurrentVolume += mFadeVolum;
								setVolume(mCurrentVolume);
								mFadeHandler.sendEmptyMessageDelayed(FADE_EVENT_FADEIN, 100);
							} else {
								if (fadState == FADING_RESUMING) {
									mCurrentVolume = 1.0f;
									setVolume(mCurrentVolume);
									fadState = FADING_NOTHING;
								}
							}
						}
						break;
					case FADE_EVENT_FADEOUT:
						// 由于暂停和stop这两个消息可能同时发送，这里为了规避优先级。给stop消息进行优先级处理
						// 在stop消息过来后，要停止所有消息的处理
						if (msg.arg1 == FADE_CMD_STOP) {
							mFadeHandler.removeMessages(FADE_EVENT_FADEOUT);
							mFadeHandler.removeMessages(FADE_EVENT_FADEIN);
						}
						// Fade-out subtracts mFadeVolum every 200 ms while the volume is above
						// 0.15. A copy is posted because the handled message is recycled after
						// handleMessage returns. Stop step 0.5 from 1.0 goes 0.5, 0.0 and ends on
						// the third message; pause step 0.15 goes down to about 0.10 in six steps
						// and ends on the seventh.
						if (fadState == FADING_PAUSING) {
							if (mCurrentVolume > 1.0f) {
								mCurrentVolume = 1.0f;
							}
							if (mCurrentVolume > 0.15f) {
								mCurrentVolume -= mFadeVolum;
								setVolume(mCurrentVolume);
								Message msg1 = Message.obtain();
								msg1.what = msg.what;
								msg1.arg1 = msg.arg1;
								msg1.obj = msg.obj;
								mFadeHandler.sendMessageDelayed(msg1, 200);
							} else {
								if (fadState == FADING_PAUSING) {
									// The field is reset for the next fade. The player keeps
									// the last faded volume until it resumes.
									mCurrentVolume = 1.0f;
									fadState = FADING_NOTHING;
									// On pause the player is paused; on stop it is closed with
									// release, and a song in msg.obj is then started by stopLogic.
									if (msg.arg1 == FADE_CMD_PAUSE) {
										pauseLogic();
									} else if (msg.arg1 == FADE_CMD_STOP) {
										SongInfomation song = (SongInfomation) msg.obj;
										stopLogic(song, true);
									}
								}
							}
						}
						break;
					// Deferred play posted by startPlayDirect; arg1 of 1 forces a URL player, and
					// a nonzero result is reported as event 2 with subcode 4.
					case FADE_EVENT_NONE:
						SongInfomation song = (SongInfomation) msg.obj;
						boolean isUseUrlPlayer = msg.arg1 == 1 ? true : false;
						int playErr = playLogic(song, isUseUrlPlayer);
						if (playErr != 0) {
							notifyEvent(2, 4, playErr);
						}
						break;
					case SWITCH_BLUETOOTH_CHANNEL:
						try {
							AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
							// SCO routing is used only when the headset profile is connected and
							// A2DP is not; every other case returns to normal mode.
							if (!mA2DPConnected && mHeadsetConnected) {
								SDKLog.w(TAG, "Use SCO");
								audioManager.setMode(AudioManager.MODE_IN_CALL);
								audioManager.startBluetoothSco();
								audioManager.setBluetoothScoOn(true);
							} else {
								SDKLog.w(TAG, "Use Normal");
								audioManager.setMode(AudioManager.MODE_NORMAL);
								audioManager.stopBluetoothSco();
								audioManager.setBluetoothScoOn(false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/* 统计播放信息及发送统计信息方法 */
	private PlayInfoStatistic initStatistic(SongInfomation song, String urlpath, int bitRate, int playType) {
		// Builds a new record, stores it in pis and returns it; songType is 0 for local music and
		// 1 otherwise.
		long uSongId = song.getId();
		int songType = 1;
		if (song.isLocalMusic()) {
			songType = 0;
		}
		pis = new PlayInfoStatistic(uSongId, songType, playType);
		// Device code: 2 when an A2DP device is found, else 1 for a wired headset, else 0. The
		// bound service is asked first; if it answers false the AudioManager is asked, and if it
		// throws, the AudioManager answer is used.
		boolean hasAddPlayDevice = false;
		BluetoothListener mBluetoothListener = BluetoothListener.getInstance();
		if (mBluetoothListener.BluetoothA2DPConnected()) {
			BluetoothDevice mDevice = mBluetoothListener.getBluetoothA2DPConnectedDevice();
			if (mDevice != null) {
				hasAddPlayDevice = true;
				pis.setPlayDevice(2);
			} else {
				SDKLog.w(TAG, "No a2dp devices");
			}
		} else {
			SDKLog.w(TAG, "No a2dp connected");
		}
		if (!hasAddPlayDevice) {
			boolean isWired = false;
			AudioManager localAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			try {
				isWired = QQMusicServiceBindHelper.sService.isHeadsetPlauged();
				if (!isWired && localAudioManager != null) {
					isWired = localAudioManager.isWiredHeadsetOn();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (localAudioManager != null) {
					isWired = localAudioManager.isWiredHeadsetOn();
				}
			}
			if (isWired) {
				pis.setPlayDevice(1);
			} else {
				pis.setPlayDevice(0);
			}
		}

		// Each listed bitrate maps to a fixed code for the record; any other bitrate, including 0,
		// gives 0.
		switch (bitRate) {
		case 128:
			pis.setUrl(3);
			break;
		case 24:
			pis.setUrl(1);
			break;
		case 800:
			pis.setUrl(9);
			break;
		case 96:
			pis.setUrl(5);
			break;
		case 700:
			pis.setUrl(10);
			break;
		case 192:
			pis.setUrl(8);
			break;
		case 48:
			pis.setUrl(4);
			break;
		case 320:
			pis.setUrl(6);
			break;
		default:
			pis.setUrl(0);
			break;
		}
		pis.setCdn(urlpath);
		return pis;
	}

	/**
	 * Completes pis from the current player, sends it and clears pis so the next playLogic starts
	 * a new record. With no player pis is kept for a later call. Play time is rounded up to
	 * seconds, e.g. 1500 ms gives 2. The retry marker is reset even when nothing was sent, and all
	 * throwables are swallowed.
	 */
	private void sendStatistic() {
		try {
			synchronized (playerLock) {
				if (pis != null) {
					if (null != mPlayer) {
						BufferInfo info = new BufferInfo();
						pis.setBufferTime(mPlayer.getBufferTime());
						pis.setPlayTime((long) Math.ceil(mPlayer.getCurPlayTime() / 1000.0));
						pis.setSecondBufferTime(mPlayer.getSBTime() > 0 ? 1 : 0);
						pis.setIsQQMediaPlayer(mPlayer.isSoftDecoder());
						pis.setAudioFormat();
						pis.setErr(mPlayer.err);
						pis.setErrCode(mPlayer.errCode);
						pis.setRetry(mPlayer.getRetry());
						pis.setHijackFlag(mPlayer.isHiJacked());
						pis.setPlayerRetry(iPlayer_retry);
						pis.setAudiotime(mPlayer.getDuration());
						SongInfomation currSong = mPlayer.getCurrSong();
						if (currSong != null) {
							info.songName = currSong.getName();
						}
						info.bufferTime = mPlayer.getSBTime();
						if (mPlayer.err != 0 && mPlayer instanceof OnlinePlayer) {
							pis.setErrUrl(((OnlinePlayer) mPlayer).getFinalUrl());
						}
						boolean isOnline = false;
						// First-buffer code: 2 for URL players and uncached online players, 1 for
						// a cached OnlinePlayer; it is recorded only for online kinds.
						int firstBuf = 3;
						if (mPlayer instanceof UrlPlayer) {
							isOnline = true;
							firstBuf = 2;
						} else if (mPlayer instanceof DecryptPlayer || mPlayer instanceof LocalPlayer) {// skip
							firstBuf = 3;
						} else if (mPlayer instanceof OnlinePlayer) {
							isOnline = true;
							pis.setClippedNum(((OnlinePlayer) mPlayer).getClippedNum());
							if (((OnlinePlayer) mPlayer).isCachedOnlinePlayer()) {
								firstBuf = 1;
								info.hasFirstBuf = true;
							} else {
								firstBuf = 2;
							}
						}
						if (isOnline) {
							pis.setFirstBuffer(firstBuf);
						}
						// Keeps the two most recent entries; the third add drops the oldest.
						mBufferInfos.add(info);
						if (mBufferInfos.size() > 2) {
							mBufferInfos.remove(0);
						}
						SDKLog.i(TAG, pis.getStringBuffer());
						QQMusicService.getSpecialNeedInterface().sendPlayInfo(pis);
						pis = null;
					}
				}
			}
			resetPlayerRetry();
		} catch (Throwable localThrowable) {
		}
	}

	@Override
	public int play(SongInfomation song) {
		// Sends the previous song's statistics before it is replaced.
		sendStatistic();
		return stopAndPlay(song, needUseUrlPlayer, false);
	}

	@Override
	public void pause(boolean isFadeout) {
		// Nothing happens in state 601. A fade is started only while playing; otherwise the player
		// pauses at once.
		if (getPlayState() != 601) {
			if (!isFadeout) {
				pauseLogic();
			} else {
				if (isPlaying()) {
					pauseAndFadeOut();
				} else {
					pauseLogic();
				}
			}
		}
	}

	@Override
	public void resume(boolean isFadein) {
		if (getPlayState() != 601) {
			if (isFadein) {
				// In state 501 the player's pausing is shut down instead of resumeLogic; the
				// fade-in then starts from the current fade level.
				if (mPlayer != null && getPlayState() == 501) {
					mPlayer.onShutDownPausing();
				} else {
					resumeLogic();
				}
				resumeAndFadeIn();
			} else {
				// Without a fade, the volume is restored to mCurrentVolume, which a finished
				// fade-out reset to 1.0.
				setVolume(mCurrentVolume);
				resumeLogic();
			}
		}
	}

	@Override
	public void stop(boolean fadeout) {
		sendStatistic();
		// A user stop carries no song and releases the player.
		stop(null, fadeout, true);
	}

	@Override
	public void handleExit() {
		if (null != mPlayer) {
			mPlayer.handleExit();
		}
	}

	private void stop(SongInfomation song, boolean fade, boolean needRelease) {
		// Only a playing player fades; the fade path sets asyncPlay and carries the song to the
		// end of the fade. On the direct path the song is not passed on, so stopAndPlay posts the
		// play itself.
		if (fade) {
			if (isPlaying()) {
				asyncPlay = true;
				stopAndFadeOut(song);
			} else {
				stopLogic(null, needRelease);
			}
		} else {
			stopLogic(null, needRelease);
		}
	}

	@Override
	public long seek(int msec) {
		// Returns 0 when there is no player.
		long result = 0;
		if (mPlayer != null) {
			SDKLog.w(TAG, "seek");
			result = mPlayer.seek(msec);
		}
		return result;
	}

	@Override
	public long getBufferLen() {
		return mPlayer != null ? mPlayer.getBufferLen() : 0;
	}

	@Override
	public long getTotalLen() {
		return mPlayer != null ? mPlayer.getTotalLen() : 0;
	}

	@Override
	public long getCurrTime() {
		return mPlayer != null ? mPlayer.getCurrTime() : 0;
	}

	@Override
	public long getDuration() {
		long duration = 0;
		try {
			if (mPlayer != null) {
				duration = mPlayer.getDuration();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration;
	}

	@Override
	public int getPlayState() {
		int playstate = 0;
		try {
			if (mPlayer != null) {
				playstate = mPlayer.getPlayState();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playstate;
	}

	@Override
	public int getSongBitRate() {
		return mPlayer != null ? mPlayer.getSongRate() : 0;
	}

	@Override
	public boolean isPlaying() {
		return mPlayer != null ? mPlayer.isPlaying() : false;
	}

	@Override
	public boolean isFinishDownload() {
		// True with no player or in states 0 or 6, as well as when the player reports its download
		// done.
		return mPlayer == null || mPlayer.isFinishDownload() || getPlayState() == 0
				|| getPlayState() == 6;
	}

	@Override
	public void setSongBitRate(int bitRate) {
		mPlayBitRate = bitRate;
	}

	@Override
	public boolean preLoad(SongInfomation song) {
		boolean result = false;
		// Preloads only an online, playable song that is not the current one, with preloading
		// enabled, a downloader, network and a context; true means preloading was started.
		if (AudioConfig.PRELOAD_ONLINE_SONG && mDownloader != null && ApnManager.isNetworkAvailable() && song != null && !song.isLocalMusic() && song.canPlay() && (mPlayer == null || mPlayer.getCurrSong() == null
				|| !mPlayer.getCurrSong().equals(song)) && mContext != null) {
			AudioFirstPieceManager.getInstance().startPreLoad(song, mDownloader, mPlayBitRate);
			result = true;
		}

		return result;
	}

	public void retryDownload() {
		if (mPlayer != null) {
			mPlayer.retryDownload();
		}

	}

	@Override
	public void setVolume(float vol) {
		try {
			if (mPlayer != null) {
				mPlayer.setVolume(vol);
			}
		} catch (Exception e) {
		}
	}

	public boolean isUseUrlPlayer() {
		return useUrlPlayer;
	}

	public int getBufferState() {
		int bufferState = 0;
		try {
			if (mPlayer != null) {
				bufferState = mPlayer.getBufferState();
			}
		} catch (Exception e) {
			SDKLog.e(TAG, e.getMessage());
		}
		return bufferState;
	}

	public String getLocalPlayerPath() {
		if (mPlayer != null && mPlayer instanceof LocalPlayer) {
			return ((LocalPlayer) mPlayer).getLocalPath();
		} else {
			return null;
		}
	}

	private void notifyEvent(int event, int arg1, int arg2) {
		if (mPlayerListener != null) {
			mPlayerListener.notifyEvent(event, arg1, arg2);
		}
	}

	@Override
	public void stateChange(int state) {
		if (mPlayerListener != null) {
			mPlayerListener.stateChange(state);
		}
	}

	@Override
	public void bufferStateChange(int state) {
		if (mPlayerListener != null) {
			mPlayerListener.bufferStateChange(state);
		}
	}

	/**
	 * The single active player; playLogic and the low-quality listener replace it, and stopLogic
	 * clears it under playerLock.
	 */
	private APlayer mPlayer;

	private class BufferInfo {
		String songName;
		int bufferTime;
		boolean hasFirstBuf = false;
	}

	private CopyOnWriteArrayList<BufferInfo> mBufferInfos = new CopyOnWriteArrayList<BufferInfo>();

	/**
	 * Written both on the caller's thread in startFadeIn and startFadeOut and on the handler
	 * thread.
	 */
	private int fadState = FADING_NOTHING;
	/**
	 * 当前音量信息
	 */
	private float mCurrentVolume = 1.0f;

	/**
	 * 音量变化幅度
	 */
	private float mFadeVolum = 0.15f;

	private int stopAndPlay(SongInfomation song, boolean isUseUrlPlayer, boolean fadeout) {
		// In state 601 it returns 22 without stopping. Otherwise the old player is stopped without
		// release and the play is posted, unless a fading stop will start the song; 0 means
		// posted, and later errors arrive through notifyEvent.
		int rt = 0;
		if (mPlayer != null) {
			if (getPlayState() == 601) {
				return 22;
			}
			// 播发另外一首歌曲不释放wakelock
			stop(song, fadeout, false);
		}
		SDKLog.w(TAG, "asyncPlay = " + asyncPlay);
		if (!asyncPlay) {
			rt = startPlayDirect(song, isUseUrlPlayer);
		}
		return rt;
	}

	@SuppressLint("NewApi")
	private int playLogic(SongInfomation song, boolean isUseUrlPlayer) {
		// Pending fades are cancelled first, so a stale fade cannot act on the new player. If a
		// player still exists it returns 0 without building one. Errors: 6 for a null song, 12 for
		// an unplayable song or empty URL, 5 without network, 1 on an exception.
		int playErr = 0;
		int playType = 0;
		boolean isWifi = ApnManager.isWifiNetWork();
		mFadeHandler.removeMessages(FADE_EVENT_FADEOUT);
		mFadeHandler.removeMessages(FADE_EVENT_FADEIN);
		if (song == null) {
			playErr = 6;
		} else {
			String url = null;
			synchronized (playerLock) {
				if (mPlayer != null) {
					SDKLog.e(TAG, "player is not null");
					return playErr;
				}
				try {
					// A missing file falls back to the cache when the cached bitrate is at least
					// the requested one: requested 128 with a 320 cache uses it, requested 320
					// with a 128 cache does not. The song's path and download bitrate are updated
					// to match.
					String filePath = song.getFilePath();
					if (!Util4File.isExists(filePath)) {
						int cacheSongRate = CacheSongManager.getInstance().getCachesongBitrate(song);
						if (cacheSongRate != 0 && mPlayBitRate <= cacheSongRate) {
							song.setDownloadBitRate(cacheSongRate);
							filePath = CacheSongManager.getCacheSongPath(song, cacheSongRate);
							song.setFilePath(filePath);
						}
					}
					if (Util4File.isExists(filePath)) {
						playType = 1;
						SDKLog.i(TAG, "file path is " + filePath);
						// Paths containing ".efe" go to DecryptPlayer; any other existing file
						// goes to LocalPlayer.
						if (filePath != null && filePath.indexOf(".efe") >= 0) {
							SDKLog.i(TAG, "use DecryptPlayer");
							mPlayer = new DecryptPlayer(mContext, song, mPlayBitRate, filePath, isWifi, mLowdownQualityListener, this);
						} else {
							SDKLog.i(TAG, "use LocalPlayer");
							mPlayer = new LocalPlayer(mContext, song, mPlayBitRate, filePath, this);
						}
					} else {
						if (!song.canPlay()) {
							playErr = 12;
						} else {
							if (TextUtils.isEmpty(song.getUrl())) {
								playErr = 12;
							} else if (!ApnManager.isNetworkAvailable()) {
								SDKLog.i(TAG, "PlayLogic: Network is not available");
								playErr = 5;
							} else {
								url = song.getUrl();
								if (url == null) {
									url = "";
								}
								// OnlinePlayer needs a downloader, no forced URL player, and a
								// factory choice other than the system player; otherwise UrlPlayer
								// streams the URL.
								if (mDownloader != null && !isUseUrlPlayer && MediaPlayerFactory.checkPlayerType(song, mPlayBitRate) != MediaPlayerFactory.USE_SYSTEM_MEDIAPLAYER) {
									SDKLog.i(TAG, "use OnlinePlayer");
									retryTime = 0;
									mPlayer = new OnlinePlayer(mContext, song, mPlayBitRate, url, isWifi, mLowdownQualityListener, this, mDownloader);
								} else {
									SDKLog.i(TAG, "use urlPlayer");
									mPlayer = new UrlPlayer(mContext, song, url, mPlayBitRate, mLowdownQualityListener, this);
								}
								playType = 4;
							}
						}
					}
				} catch (Exception e) {
					SDKLog.e(TAG, e);
					playErr = 1;
				}
			}
			// Prepare runs only when no error occurred; a record is started only when pis is
			// empty, so a replay of the same song keeps the earlier record.
			try {
				if (mPlayer != null) {
					if (playErr == 0) {
						SDKLog.i(TAG, "Start to play " + song.getName() + "and bit rate is " + mPlayer.getSongRate());
						playErr = mPlayer.onPrepare();
					}
					try {
						if (pis == null) {
							initStatistic(song, url, mPlayBitRate, playType);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				SDKLog.e(TAG, e);
			}
			// A failure is recorded on the player's statistics; success registers for audio focus.
			if (playErr != 0) {
				if (mPlayer != null) {
					mPlayer.setStaticsError(1, Integer.toString(playErr));
				}
			} else {
				AudioFocusListener.getInstance().register(mContext);
			}
			asyncPlay = false;
		}
		return playErr;

	}

	private void pauseLogic() {
		if (mPlayer != null) {
			mPlayer.onPause();
		}
	}

	/**
	 * Closes the player and sends event 11, clears mPlayer and asyncPlay under playerLock, then
	 * starts a given song at once on the current thread, which is the handler thread when called
	 * from a fade.
	 */
	private void stopLogic(SongInfomation song, boolean needRelease) {
		try {
			if (mPlayer != null) {
				mPlayer.onClose(needRelease);
				if (mPlayerListener != null) {
					mPlayerListener.notifyEvent(11, 0, 0);
				}
			}
			synchronized (playerLock) {
				mPlayer = null;
				asyncPlay = false;
			}
			if (song != null) {
				int playErr = playLogic(song, false);
				if (playErr != 0) {
					notifyEvent(2, 4, playErr);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void resumeLogic() {
		if (mPlayer != null) {
			AudioFocusListener.getInstance().register(mContext);
			mPlayer.onResume();
		}
	}

	private boolean isFading() {
		if (fadState != FADING_NOTHING) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * From idle the fade starts at volume 0; from a fade-out it reverses from the current level
	 * without a jump; while already fading in, nothing happens.
	 */
	private void startFadeIn() {
		switch (fadState) {
		case FADING_RESUMING:
			break;
		case FADING_NOTHING:
			synchronized (fadeLock) {
				mCurrentVolume = 0;
				setVolume(mCurrentVolume);
			}
			fadState = FADING_RESUMING;
			mFadeHandler.sendEmptyMessage(FADE_EVENT_FADEIN);
			break;
		case FADING_PAUSING:
			fadState = FADING_RESUMING;
			mFadeHandler.sendEmptyMessage(FADE_EVENT_FADEIN);
			break;
		default:
			break;
		}
	}

	/**
	 * From idle the fade starts at full volume; from a fade-in it reverses from the current level;
	 * while already fading out, the message is still sent and its command applies when it
	 * finishes.
	 */
	private void startFadeOut(Message msg) {
		switch (fadState) {
		case FADING_PAUSING:
			mFadeHandler.sendMessage(msg);
			break;
		case FADING_NOTHING:
			synchronized (fadeLock) {
				mCurrentVolume = 1.0f;
				setVolume(mCurrentVolume);
			}
			fadState = FADING_PAUSING;
			mFadeHandler.sendMessage(msg);
			break;
		case FADING_RESUMING:
			fadState = FADING_PAUSING;
			mFadeHandler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	private void resumeAndFadeIn() {
		mFadeVolum = 0.15f;
		startFadeIn();
	}

	private void pauseAndFadeOut() {
		// With 3 seconds or less remaining it pauses at once: duration 200000 and position 198500
		// leave 1500.
		long bufftime = getDuration() - getCurrTime();
		if (bufftime <= 3000) {
			pauseLogic();
		} else {
			mFadeVolum = 0.15f;
			mPlayer.onPausing();
			Message msg = mFadeHandler.obtainMessage(FADE_EVENT_FADEOUT);
			msg.arg1 = FADE_CMD_PAUSE;
			startFadeOut(msg);
		}
	}

	private void stopAndFadeOut(SongInfomation song) {
		// The larger 0.5 step makes a stop fade end after two steps.
		mFadeVolum = 0.5f;
		mPlayer.onStopping();
		Message msg = mFadeHandler.obtainMessage(FADE_EVENT_FADEOUT);
		msg.arg1 = FADE_CMD_STOP;
		msg.obj = song;
		startFadeOut(msg);
	}

	/**
	 * 播放器发送通知的回调函数
	 */
	@Override
	public void onPlayerEventNotify(int what, int subwhat, int ex) {
		// The three checks run in order, each guarded on its own; the first that handles the event
		// returns without forwarding it.
		SDKLog.w(TAG, "onPlayerEventNotify what = " + what + ",subwhat = " + subwhat + ",ex = " + ex);
		if (what == 13 && mStartPlayThenPause) {
			pauseLogic();
			mStartPlayThenPause = false;
		}
		if (mChangeToHardDecodeEnabled) {
			try {
				if (checkSoftCodeError(what)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (checkErrorEnd(what, subwhat)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (checkError(what, subwhat, ex)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		notifyEvent(what, subwhat, ex);
	}

	/**
	 * 软解错误切换硬解重新播得
	 */
	private boolean checkSoftCodeError(int what) {
		// Events 3 and 8 mark a soft-decoder error in the factory and replay the current song with
		// a URL player, after sending event 8.
		if (null != mPlayer && (what == 3 || what == 8)) {
			mPlayer.setStaticsError(0, null);
			MediaPlayerFactory.setQQMediaPlayerError();
			SongInfomation song = mPlayer.getCurrSong();
			SDKLog.e(TAG, "replay(soft decode -> hard decode) " + song.getName());
			setPlayerRetry(1);
			notifyEvent(8, needUseUrlPlayer ? 1 : 0, 0);
			stopAndPlay(song, true, false);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 播放结束时异常判断
	 */
	private boolean checkErrorEnd(int what, int subwhat) {
		// For an OnlinePlayer using the system decoder, event 1 more than 10 s before the end
		// counts as abnormal: duration 240000 at 200000 qualifies. Subcode 1 gets up to two resume
		// attempts; after that, or for other subcodes, the song is replayed with a URL player.
		if (mPlayer instanceof OnlinePlayer) {// 在线播放
			if (what == 1 && !mPlayer.isSoftDecoder()) {// 系统自带播放器播放完成
				if (null == mPlayer) {
					return true;
				}
				long duration = mPlayer.getDuration();
				long curTime = mPlayer.getPlayTime();
				long precision = 10000;
				SDKLog.e(TAG, "duration = " + duration + " and curTime = " + curTime);
				if (curTime + precision < duration) {// 播放未完成
					SongInfomation song = mPlayer.getCurrSong();
					if (subwhat == 1) {
						if (retryTime < 2) {
							SDKLog.e(TAG, "Retry to resume " + song.getName());
							resumeLogic();
							retryTime++;
							return true;
						} else {
							retryTime = 0;
						}
					}
					MediaPlayerFactory.setAndroidMediaPlayerErrorNextUseUrlPlayer();
					SDKLog.e(TAG, "replay(complete abnormal) " + song.getName());
					setPlayerRetry(2);
					notifyEvent(8, 1, 0);
					stopAndPlay(song, true, false);
					return true;
				} else {
					// A completion within 10 s of the end is reported to the factory as normal.
					MediaPlayerFactory.setAndroidMediaPlayerComplete();
				}
			}
		}
		return false;
	}

	/**
	 * 播放错误时进行处理，单独捕获错误并换系统播放器播放
	 */
	private boolean checkError(int what, int subwhat, int ex) {
		if (null != mPlayer && what == 2) {// 播放错误，如果不是本地播放，使用系统播放器重新播放

			// Only an OnlinePlayer that is not a DecryptPlayer is replayed with the system player,
			// for subcode 5 unless ex is Integer.MIN_VALUE, subcode 4 with ex 1, 32 or 33, or
			// subcode 7.
			if (mPlayer instanceof OnlinePlayer && !(mPlayer instanceof DecryptPlayer)
					&& (subwhat == 5 && ex != Integer.MIN_VALUE || subwhat == 4
					&& (ex == 1 || ex == 32 || ex == 33)
					|| subwhat == 7)) {// 播放器预处理错误时，使用系统播放器重播
				SongInfomation song = mPlayer.getCurrSong();
				SDKLog.e(TAG, "replay(hard decode error) " + song.getName());
				setPlayerRetry(2);
				notifyEvent(8, 1, 0);
				stopAndPlay(song, true, false);
				return true;
			}
			// Other subcode 4 errors are recorded on the player and still forwarded.
			if (subwhat == 4) {
				mPlayer.setStaticsError(1, Integer.toString(ex));
			}
		}
		return false;
	}


	/**
	 * 设置重放次数
	 */
	private void setPlayerRetry(int num) {
		iPlayer_retry = num;
	}

	/**
	 * 重置重放次数
	 */
	private void resetPlayerRetry() {
		iPlayer_retry = 0;
	}

	/**
	 * 获取歌曲缓冲信息
	 */
	public String getBufferMessage() {
		// Builds one "name-hc:time-fb:flag---" segment per stored entry, so at most two segments.
		String s = null;
		try {
			if (mBufferInfos != null) {
				StringBuffer sb = new StringBuffer(200);
				for (BufferInfo info : mBufferInfos) {
					sb.append(info.songName);
					sb.append("-hc:");
					sb.append(info.bufferTime);
					sb.append("-fb:");
					sb.append(info.hasFirstBuf);
					sb.append("---");
				}
				s = sb.toString();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return s;
	}

	private int startPlayDirect(SongInfomation song, boolean isUseUrlPlayer) {
		// Always returns 0; playLogic runs later on the handler thread.
		Message msg = mFadeHandler.obtainMessage(FADE_EVENT_NONE);
		msg.arg1 = isUseUrlPlayer ? 1 : 0;
		msg.obj = song;
		mFadeHandler.sendMessage(msg);
		return 0;
	}

	public void updateSongInfo(SongInfomation newSonginfo) {
		if (mPlayer != null) {
			mPlayer.updateSongInfo(newSonginfo);
		}
	}

	public boolean isChangeToHardDecodeEnabled() {
		return mChangeToHardDecodeEnabled;
	}

	/**
	 * Takes effect for the next player event.
	 */
	public void setChangeToHardDecodeEnabled(boolean changeToHardDecodeEnabled) {
		this.mChangeToHardDecodeEnabled = changeToHardDecodeEnabled;
	}

	@Override
	public int getSessionId() {
		// Returns 0 when there is no player.
		return mPlayer != null ? mPlayer.getSessionId() : 0;
	}

	@Override
	public AudioInformation getCurrentAudioInformation() {
		// Returns null when there is no player.
		return mPlayer != null ? mPlayer.getCurrentAudioInformation() : null;
	}

}
