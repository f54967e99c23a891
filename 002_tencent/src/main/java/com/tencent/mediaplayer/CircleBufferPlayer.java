/*
 * Plays an audio file with two threads joined by a ring buffer. The decode thread picks a decoder
 * by audio type, opens it, builds an AudioTrack and starts the play thread. It then loops: decode
 * a chunk of PCM, cut 24-bit samples to 16-bit, resample when the source rate is above 48000, and
 * put the result in the buffer. The play thread takes frames from the buffer and writes them to
 * the AudioTrack. Both threads poll a shared integer state in PlayerStatus, which the public
 * control methods set, and they park on one WaitNotify that play() and stop() release. prepare()
 * must set state 3 before the decode thread reaches createAudioTrack, which refuses any other
 * state.
 */
package com.tencent.mediaplayer;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;

import com.tencent.mediaplayer.ape.ApeDecoder;
import com.tencent.mediaplayer.ape.ApeInformation;
import com.tencent.mediaplayer.flac.FLACDecoder;
import com.tencent.mediaplayer.m4a.M4ADecoder;
import com.tencent.mediaplayer.mp3.MP3Decoder;
import com.tencent.mediaplayer.musicband.MusicBand;
import com.tencent.mediaplayer.ogg.VorbisDecoder;
import com.tencent.mediaplayer.wav.WavDecoder;
import com.tencent.qqmusicsdk.sdklog.SDKLog;

import java.util.concurrent.locks.ReentrantLock;

public class CircleBufferPlayer extends BPlayer implements PlayerState,
		PlayerException {

	/**
	 * Chosen once by initDecoder. The decode thread releases it and sets it to null when it exits
	 * or sees idle/release, so readers such as getCurPostionInternal and getDuration check for
	 * null first.
	 */
	private BaseDecoder mDecoder; // 解码器
	private PlayerStatus mPlayStatus = new PlayerStatus(); // 播放器状态
	private AudioFormat.AudioType mAudioType = AudioFormat.AudioType.UNSUPPORT; // 媒体类型
	/**
	 * Taken around decoder calls: init, decodeData, the per-chunk bookkeeping and seekTo.
	 */
	private ReentrantLock mProducerThreadLock = new ReentrantLock(); // 解码线程锁
	private ReentrantLock mConsumerThreadLock = new ReentrantLock(); // 播放线程锁
	private PlayerCallback mCallback;
	/**
	 * The decode thread waits here after prepare until play; the play thread waits here while
	 * paused. play() and stop() notify it.
	 */
	private WaitNotify mSignalControl = new WaitNotify();
	private String mFileName;

	private AudioInformation mInformation; // 压缩文件信息

	private AudioTrack mAudioTrack;
	/**
	 * Chunk size used as the short capacity of the decode and play buffers; set by
	 * createAudioTrack before the play thread starts.
	 */
	private int mBuffSize;

	/**
	 * Shorts written to the AudioTrack by the play thread; the position listener compares it with
	 * the playback head.
	 */
	private long mTotalPcmDataLength = 0;
	private int mLagAmount = 0;

	public static final String TAG = "SDMediaPlayer";

	/**
	 * File size in bytes from setFileTotalLength; when non-zero it switches getDuration to the MP3
	 * decoder's estimate.
	 */
	private long mFileTotalLength = 0;

	// 解码线程与播放线程之间的环形缓冲区
	private CircleBuffer mCircleBuffer = new CircleBuffer(480000);

	/**
	 * Source of getCurPosition. It is restarted when the play thread starts and moved on play()
	 * and after a successful seek.
	 */
	private ReferenceTimer mTimer = new ReferenceTimer();

	/**
	 * createAudioTrack tries a track buffer of 4 times, then 2 times, the platform minimum (the
	 * loop steps by 2).
	 */
	private final static int MIN_AUDIOTRACK_BUFFER_TIMES = 2;
	private final static int MAX_AUDIOTRACK_BUFFER_TIMES = 4;

	/**
	 * Runs every 3000 frames (period set in createAudioTrack) and checks whether the track has
	 * nearly caught up with everything written.
	 */
	private AudioTrack.OnPlaybackPositionUpdateListener mAudioPositionListener = new AudioTrack.OnPlaybackPositionUpdateListener() {
		@Override
		public void onPeriodicNotification(AudioTrack track) {
			try {
				int currlCursorFrame = track.getPlaybackHeadPosition();
				// Half the short count equals frames for stereo. Example: 10000 shorts written is
				// 5000 frames; a head at 4950 differs by 50 < 100, so a lag is counted and
				// CPU/thread info is logged.
				if (Math.abs((mTotalPcmDataLength / 2) - currlCursorFrame) < 100) {
					mLagAmount++;
					SDKLog.e(TAG, "may lag , lag times = " + mLagAmount);
					CpuInfoUtil.outputCpuHZToLog();
					CpuInfoUtil.outputThreadInfoToLog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onMarkerReached(AudioTrack track) {

		}
	};

	/**
	 * Integer codes read by the isXxx predicates: 0 idle, 3 preparing, 4 playing, 50 pausing, 5
	 * paused, 60 stopping, 6 stopped, 61 seeking, 62 released, 7 decode completed, 8 play ended, 9
	 * error, 501/502 pausing/paused after completion, 40 playing again after completion. The
	 * constructor sets 1 and a finished prepare sets 2.
	 */
	private static class PlayerStatus {
		// 初始状态为空闲
		private volatile int mState = 0;
		/**
		 * State to return to when a seek ends. seek() saves it; play() and pause() overwrite it
		 * with 4 or 50 while seeking.
		 */
		private volatile int mLastState = 0;
		/**
		 * Set by exitNotCallback. It ends the decode loop and stops the play thread from firing
		 * playerStopped/playerEnded.
		 */
		private volatile boolean mExitImmediately = false; // 是否立即退出
		private volatile boolean mHasDecodeData = false; // 是否已经成功解码出PCM数据
		/**
		 * Set by the decode thread on exit. The play loop ends once this is true and the ring
		 * buffer cannot be read.
		 */
		private volatile boolean mDecodeCompleted = false; // 是否解码结束
		/**
		 * Seek target in milliseconds (divided by 1000 when converted to bytes).
		 */
		private int mSeekPosition = 0; // 需要跳转的位置
		/**
		 * Bytes per sample used for timing. Fixed on the first decoded chunk, and clamped to 2
		 * when unknown or 3 or more, because 24-bit input is cut to 16-bit.
		 */
		private int mPlayBitDept = 0;
		/**
		 * Playback rate: the source rate halved until it is at most 48000.
		 */
		private long mPlaySample;
		private int mPlayChannel;
		private boolean mDtsEnable = false;
		/**
		 * Last position returned by getCurPosition; it is left unchanged while paused so the
		 * reported time stays still.
		 */
		private long mCurPosition = 0;

		/**
		 * Bytes of PCM counted for timing: the play thread adds each chunk, and a seek resets it
		 * from the target time.
		 */
		private long mTotalPcmDataForCalcTime = 0;

	}

	/**
	 * Only picks the decoder and sets state 1; no thread runs until prepare or start.
	 */
	public CircleBufferPlayer(String fileName, AudioFormat.AudioType audioType,
			PlayerCallback callback) {
		mFileName = fileName;
		mAudioType = audioType;
		mCallback = callback;

		showLog("audioType = " + audioType);
		initDecoder(audioType);
		stateTransfer(1);
	}

	/**
	 * Any type not listed, such as UNSUPPORT, leaves mDecoder null.
	 */
	private void initDecoder(AudioFormat.AudioType audioType) {
		if (audioType == AudioFormat.AudioType.MP3) {
			mDecoder = new MP3Decoder();
		} else if (audioType == AudioFormat.AudioType.OGG) {
			mDecoder = new VorbisDecoder();
		} else if (audioType == AudioFormat.AudioType.FLAC) {
			mDecoder = new FLACDecoder();
		} else if (audioType == AudioFormat.AudioType.M4A) {
			mDecoder = new M4ADecoder();
		} else if (audioType == AudioFormat.AudioType.APE) {
			mDecoder = new ApeDecoder();
		} else if (audioType == AudioFormat.AudioType.WAV) {
			mDecoder = new WavDecoder();
		}
	}

	private void showLog(String log) {
		SDKLog.w(TAG, log + ",thread name = " + Thread.currentThread().getName() + ",filepath = " + mFileName);
	}

	private Thread mProducerThread = new Thread("qqmusic_decode_thread") {
		@Override
		public void run() {
			// Process.setThreadPriority applies to the calling thread, so it must run inside
			// run().
			setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
			boolean initRet = false;
			try {
				// callback to client .start decode
				mCallback.playThreadStart();
				// May block inside until play() is called. Returns false after reporting any init
				// or track failure itself.
				initRet = initDecoderAndAudioTrack();
				if (!initRet) {
					return;
				}

				monitor = new AudioTrackMonitor(mAudioTrack);
				monitor.start();

				// The buffer belongs to this player instance. It is cleared before the consumer
				// starts, so it begins empty.
				mCircleBuffer.clear();
				// Started only here, after the AudioTrack exists and mBuffSize is set, because the
				// play thread uses both right away.
				mConsumerThread.start();

				// Running total of decoded bytes, used once to estimate bit depth.
				long totalDecodePcm = 0;

				mDecodeBufferInfo.setShortBufferCapacity(mBuffSize);

				while (!isExitimmediately()) {
					// False means stopping, stopped, idle or released. Marking exit-immediately
					// keeps the play thread from firing end callbacks.
					if (!checkPlayerStatusMaySeek()) {
						exitNotCallback();
						break;
					}
					try {
						mProducerThreadLock.lock();
						// schedule decode
						getAndResetTime();
						// The decoder gets a byte limit of twice the short capacity and returns
						// bytes; halving gives shorts. Zero or less goes to decodeEndOrFaild
						// below.
						mDecodeBufferInfo.bufferSize = mDecoder.decodeData(
								2 * mBuffSize, mDecodeBufferInfo.shortBuffer) / 2;

						speedTime = getAndResetTime();
						logDecodeTime(speedTime);

					} catch (UnsatisfiedLinkError error) {
						stateTransfer(9);
						callExceptionCallback(92, 62);
						return;
					} finally {
						mProducerThreadLock.unlock();
					}

					try {
						totalDecodePcm += 2 * mDecodeBufferInfo.bufferSize;
						mProducerThreadLock.lock();

						if (mDecodeBufferInfo.bufferSize > 0) {
							// Runs only on the first non-empty chunk. If the decoder reported no
							// depth, one is estimated from bytes decoded so far, the decoder
							// position, channels and rate.
							if (mPlayStatus.mPlayBitDept == 0) {
								if (mInformation.getBitDept() == 0) {
									int bitDept = calcBitDept(totalDecodePcm,
											getCurPostionInternal(),
											mInformation.getChannels(),
											mInformation.getSampleRate());
									mInformation.setBitDept(bitDept);
								}
								mPlayStatus.mPlayBitDept = mInformation
										.getBitDept();
								if (mPlayStatus.mPlayBitDept >= 3
										|| mPlayStatus.mPlayBitDept <= 0) {
									mPlayStatus.mPlayBitDept = 2;
								}
							}

							// playerStarted fires once, on the first chunk that holds PCM.
							if (!mPlayStatus.mHasDecodeData) {
								mPlayStatus.mHasDecodeData = true;
								mCallback.playerStarted();
							}

							// Data flows mDecodeBufferInfo to m24BitBufferInfo (16-bit) to
							// mReSampleBufferInfo (playback rate) to the ring buffer.
							handleHighBitdept(mDecodeBufferInfo,
									m24BitBufferInfo);

							handleHighSample(m24BitBufferInfo,
									mReSampleBufferInfo);

							getAndResetTime();
							speedTime = getAndResetTime();
							logDTSTime(speedTime);

							try {
								getAndResetTime();
								// A failing put is only printed; the loop goes on with the next
								// chunk.
								mCircleBuffer.putFrame(mReSampleBufferInfo.shortBuffer, 0,
										mReSampleBufferInfo.bufferSize);
								speedTime = getAndResetTime();
								logWriteCircleBufferTime(speedTime);
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							// End or failure is decided by position against duration; the loop
							// ends either way.
							decodeEndOrFaild();
							break;
						}
					} catch (UnsatisfiedLinkError error) {
						error.printStackTrace();
						stateTransfer(9);
						callExceptionCallback(92, 62);
						return;
					} finally {
						mProducerThreadLock.unlock();
					}
				}

			} catch (Throwable t) {
				SDKLog.e(TAG, t);
			} finally {
				// Set on every exit path so the play thread can drain what remains and leave its
				// loop.
				mPlayStatus.mDecodeCompleted = true;
				try {
					if (mDecoder != null) {
						showLog("release mDecoder");
						mDecoder.release();
						mDecoder = null;
					}
					// Interrupts the play thread when nothing is left to read; with
					// mDecodeCompleted already true, its loop condition is then false.
					if (mCircleBuffer != null && !mCircleBuffer.canRead()) {
						wakeConsumerThread();
						showLog("mCircleBuffer is empty, wakeConsumerThread ");
					}
				} catch (Throwable th) {
					th.printStackTrace();
				}
			}
			showLog("decode over,exit");
		}
	};

	/**
	 * Created by the decode thread and stopped in the play thread's finally.
	 */
	AudioTrackMonitor monitor = null;

	private Thread mConsumerThread = new Thread("qqmusic_play_thread") {
		@Override
		public void run() {
			// Urgent audio priority, one step above the decode thread's audio priority.
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

			mPlayBufferInfo.setShortBufferCapacity(mBuffSize);

			mTimer.restart();

			try {
				// Goes on after decoding ends until the buffer is drained, so the tail of the file
				// still plays.
				while (!(mPlayStatus.mDecodeCompleted && !mCircleBuffer
						.canRead())) {

					if (!checkPlayerStatusMaySeek()) {
						break;
					}

					// Returns the number of shorts copied, or 0 when nothing was read.
					mPlayBufferInfo.bufferSize = mCircleBuffer
							.getFrame(mPlayBufferInfo.shortBuffer);
					if (mPlayBufferInfo.bufferSize > 0) {

						// Two bytes per 16-bit short.
						mPlayStatus.mTotalPcmDataForCalcTime += mPlayBufferInfo.bufferSize * 2;

						mTotalPcmDataLength += mPlayBufferInfo.bufferSize;

						getAndResetTime();

						// In MODE_STREAM a write blocks until the data is queued, which paces this
						// loop to playback speed.
						mAudioTrack.write(mPlayBufferInfo.shortBuffer, 0,
								mPlayBufferInfo.bufferSize);

						speedTime = getAndResetTime();
						logWriteTime(speedTime);
					} else {
						showLog("get frame from buffer is empty,why?");
					}

				}

			} catch (Exception e) {
				SDKLog.e(TAG, e);
			} finally {

				// Tears down the track here because this thread is its only writer.
				if (monitor != null) monitor.stop();

				if (mAudioTrack != null) {
					mAudioTrack.flush();
					mAudioTrack.stop();
					mAudioTrack.release();
					mAudioTrack = null;
				}

				// Exit-immediately suppresses both callbacks.
				if (!mPlayStatus.mExitImmediately) {
					// Ends normally when decoding completed (7), after replay (40), or during a
					// seek started from completion; otherwise it reports stopped.
					if (!isCompleted() && !isCompleteStarted()
							&& !(mPlayStatus.mState == 61 && mPlayStatus.mLastState == 7)) {
						mCallback.playerStopped();
					} else {
						stateTransfer(8);
						mCallback.playerEnded();
					}
				}

			}
			showLog("play over,exit ");
		}
	};

	/**
	 * 初始化解码器和音轨
	 */
	private boolean initDecoderAndAudioTrack() {
		try {
			try {
				mProducerThreadLock.lock();

				// The decoder returns 0 on success.
				int ret = mDecoder.init(mFileName, false);
				showLog("init decoder , return = "
						+ ret);

				// A nonzero result is reported as a prepare error only when no silent exit was
				// requested.
				if (ret != 0 && !isExitimmediately()) {
					handlePrepareException();
					return false;
				}
				// Read a second time if the first call returns null.
				mInformation = mDecoder.getAudioInformation();

				if(mInformation == null){
					// 再尝试获取一次
					mInformation = mDecoder.getAudioInformation();
				}

				if (mInformation != null) {

					if (mInformation instanceof ApeInformation) {
						showLog("compressionLevel = "
								+ ((ApeInformation) mInformation).getCompressionLevel());
					}
					// A zero rate cannot drive an AudioTrack, so it is reported as 91/63.
					if (0 == mInformation.getSampleRate()) {
						stateTransfer(9);
						callExceptionCallback(91, 63);
						return false;
					}

					// Needs state 3, set by prepare().
					boolean createResult = createAudioTrack();

					if (!createResult) {
						stateTransfer(9);
						return false;
					}
					// 改变播放器状态为准备就绪
					stateTransfer(2);
					mCallback.playerPrepared();

					showLog("playerPrepared, current stat = "
							+ mPlayStatus.mState);
					// Blocks unless play() or seek() has already changed the state. play(),
					// stop(), reset() or release() wake it, and the main loop then rechecks the
					// state.
					if (!isPlaying() && !isSeeking()) {
						mSignalControl.doWait();
					}
					return true;
				} else if (!isExitimmediately()) {
					showLog("path =" + mFileName + " exit step = 3");
					stateTransfer(9); // 错误回调
					callExceptionCallback(91, 63);
				}
				return false;
			} catch (Throwable th) {
				SDKLog.e(TAG, th);
				stateTransfer(9); // 错误回调
				mCallback.playerException(91, 62);
				return false;
			}
		} finally {
			// Always released, including on the early returns above.
			mProducerThreadLock.unlock();
		}
	}

	private void callExceptionCallback(int type, int subType) {
		if (mCallback != null) {
			mCallback.playerException(type, subType);
		}
	}

	/**
	 * Also marks decoding complete so no play loop waits on this player.
	 */
	private void handlePrepareException() {
		showLog("handlePrepareException");
		stateTransfer(9); // 错误回调
		callExceptionCallback(91, 62);
		mPlayStatus.mDecodeCompleted = true;

	}

	/**
	 * 创建audiotrack，判断 buffersize是否合法
	 */
	private boolean createAudioTrack() {
		boolean result = true;

		// State 3 is the only state in which a track may be built; otherwise 91/54.
		if (mPlayStatus.mState != 3) {
			callExceptionCallback(91, 54);
			result = false;
			return result;
		}
		// Only mono or stereo are accepted; others report 91/64.
		if (mInformation.getChannels() != 1 && mInformation.getChannels() != 2) {
			callExceptionCallback(91, 64);
			result = false;
			return result;
		}
		if (mInformation.getSampleRate() <= 0) {
			callExceptionCallback(91, 64);
			result = false;
			return result;
		}
		showLog(mInformation.toString());
		int channelConfig = (mInformation.getChannels() == 1) ? android.media.AudioFormat.CHANNEL_OUT_MONO
				: android.media.AudioFormat.CHANNEL_OUT_STEREO;
		int decoder_bufsize = 0;
		try {
			// The FLAC decoder supplies its own chunk size; failures leave it 0.
			if (mDecoder instanceof FLACDecoder) {
				decoder_bufsize = ((FLACDecoder) mDecoder).getminBufferSize();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			SDKLog.e(TAG, e);
		}
		mPlayStatus.mPlayChannel = mInformation.getChannels();
		// 播放时的音频参数
		mPlayStatus.mPlaySample = mInformation.getSampleRate();
		// 采样率减半，直到不超过48000
		while (mPlayStatus.mPlaySample > 48000) {
			mPlayStatus.mPlaySample = mPlayStatus.mPlaySample / 2;
		}
		// A depth of 1 plays as 8-bit and every other depth as 16-bit, since 24-bit data is cut to
		// 16-bit before writing.
		int format = (mInformation.getBitDept() == 1 ? android.media.AudioFormat.ENCODING_PCM_8BIT
				: android.media.AudioFormat.ENCODING_PCM_16BIT);
		// Minimum track buffer in bytes; a negative value is the platform's error code.
		int playback_bufsize = AudioTrack.getMinBufferSize(
				(int) mPlayStatus.mPlaySample, channelConfig, format);

		if (playback_bufsize < 0) {
			callExceptionCallback(92, 66);
			result = false;
			return result;
		}
		// FLAC takes the decoder's size; other types round the platform minimum up to a multiple
		// of 2048, e.g. 3528 becomes (1 + 1) * 2048 = 4096.
		if (mAudioType == AudioFormat.AudioType.FLAC) {
			mBuffSize = decoder_bufsize;
		} else {
			// 向上取整到2048的整数倍
			if (playback_bufsize % 2048 != 0) {
				playback_bufsize = (playback_bufsize / 2048 + 1) * 2048;
			}

			mBuffSize = playback_bufsize;
		}
		// M4A强制使用至少16K
		if (mDecoder instanceof M4ADecoder) {
			// M4A uses the rounded minimum but never less than 16384: a minimum of 4096 gives
			// 16384, while 20480 stays 20480.
			if (playback_bufsize < 16384) {
				mBuffSize = 16384;
			} else {
				mBuffSize = playback_bufsize;
			}
		}
		SDKLog.d(TAG, "playback_bufsize = " + playback_bufsize + ",mBuffSize = "
				+ mBuffSize);

		int audioTrackStreamType = AudioManager.STREAM_MUSIC;

		int i = MAX_AUDIOTRACK_BUFFER_TIMES;

		// Example with a minimum of 4096: it tries a 16384-byte buffer and, if that fails to
		// initialise, an 8192-byte one.
		for (; i >= MIN_AUDIOTRACK_BUFFER_TIMES; i -= 2) {
			if (mAudioTrack != null) {
				mAudioTrack.release();
				mAudioTrack = null;
			}
			mAudioTrack = new AudioTrack(audioTrackStreamType, (int) mPlayStatus.mPlaySample,
					channelConfig, format, playback_bufsize * i,
					AudioTrack.MODE_STREAM);
			mAudioTrack.getState();
			if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				showLog("init audioTrack success,buffer size = "
						+ playback_bufsize * i);
				break;
			}
		}

		// After a success i is 4 or 2; if both tries fail, i ends at 0 and the last track is
		// released.
		if (mAudioTrack != null
				&& mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
			showLog("create audioTrack success times = " + i);
			mAudioTrack.setPlaybackPositionUpdateListener(mAudioPositionListener);
			// Period in frames for onPeriodicNotification.
			mAudioTrack.setPositionNotificationPeriod(3000);
		} else {
			showLog("create audioTrack fail");
			if (mAudioTrack != null) {
				mAudioTrack.release();
				mAudioTrack = null;
			}

			callExceptionCallback(92, 66);
			result = false;
		}
		return result;
	}

	/**
	 * 检查播放器状态，并在播放线程和解码线程中分别处理暂停和seek
	 */
	private boolean checkPlayerStatusMaySeek() {
		// Called by both threads. The shared part handles stop and teardown; each thread then
		// handles only its own part of pause and seek.
		boolean result = true;
		try {
			// Stopping (60) becomes stopped (6) and ends the caller's loop.
			if (isStopping() || isStopped()) {
				showLog("checkPlayerStatusMaySeek is stop ");
				stateTransfer(6);
				result = false;
			} else if (isIdle() || isRelease()) {
				result = false;
				showLog("checkPlayerStatusMaySeek is idle or release ");
			}

			// 播放线程处理暂停和seek
			if (Thread.currentThread().getId() == mConsumerThread.getId()) {
				if (isPausing() || isPaused()) {
					showLog("checkPlayerStatusMaySeek is pause ");
					mCallback.playerPaused();
					stateTransfer(5);
					mAudioTrack.pause();
					mSignalControl.doWait();
				} else if (isCompletePausing()) {
					showLog("checkPlayerStatusMaySeek is complete pause");
					mCallback.playerPaused();
					mAudioTrack.pause();
					stateTransfer(502);
					mSignalControl.doWait();
				} else if (isSeeking()) {
					showLog("checkPlayerStatusMaySeek is seeking ");
					try {
						if (mAudioTrack != null) {
							mAudioTrack.flush();
						}
					} catch (Throwable t) {
						callExceptionCallback(95, 74);
					}
				}
			}

			// 解码线程处理seek
			if (Thread.currentThread().getId() == mProducerThread.getId()) {
				// Idle or released: the decode thread frees the decoder and marks decoding
				// complete so the play thread can finish.
				if (isIdle() || isRelease()) {
					result = false;
					if (mDecoder != null) {
						showLog("release mDecoder mDecoder");
						mDecoder.release();
						mDecoder = null;
						mPlayStatus.mDecodeCompleted = true;
					}
					showLog("checkPlayerStatusMaySeek is idle or release  ");
				} else if (isSeeking()) {
					// Old frames are cleared before the decoder moves, so the play thread cannot
					// play audio from before the target.
					mCircleBuffer.seekClearAndSaveFewFrame(0);
					int seekRet = 0;
					try {
						mProducerThreadLock.lock();
						seekRet = mDecoder.seekTo(mPlayStatus.mSeekPosition);
					} catch (Exception e) {
						SDKLog.e(TAG, e);
					} finally {
						mProducerThreadLock.unlock();
					}
					long seekPosition = mPlayStatus.mSeekPosition;
					// APE reports the position it actually reached, which replaces the requested
					// one.
					if (mDecoder instanceof ApeDecoder) {
						seekPosition = mDecoder.getCurrentTime();
					}
					// Converts milliseconds to bytes. Example: 30000 ms at 2 bytes, 44100 Hz, 2
					// channels gives 30 * 2 * 44100 * 2 = 5292000.
					mPlayStatus.mTotalPcmDataForCalcTime = (long) (seekPosition / 1000.0f
							* mPlayStatus.mPlayBitDept * mPlayStatus.mPlaySample
							* mPlayStatus.mPlayChannel);
					showLog("checkPlayerStatusMaySeek is seek mTotalPcmDataForCalcTime = "
							+ mPlayStatus.mTotalPcmDataForCalcTime);
					showLog("seekRet result = " + seekRet + ",seekPosition = " + seekPosition);
					// Whatever the result, the state is then set back to mLastState on the next
					// line.
					if (seekRet < 0) {
						stateTransfer(9);
						callExceptionCallback(95, 74);
					} else {
						mTimer.refreshTimeInMs(seekPosition);
						mCallback.playerSeeked();
					}
					// 恢复seek前的状态
					stateTransfer(mPlayStatus.mLastState);
					// If the player was paused before or during the seek, the decode thread also
					// parks until play() notifies it.
					if (isPausing() || isPaused()) {
						stateTransfer(5);
						mSignalControl.doWait();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 24位数据转为16位，其余直接拷贝
	 */
	private void handleHighBitdept(BufferInfo src, BufferInfo dest) {
		if (src == null || src.shortBuffer == null || src.bufferSize <= 0 || dest == null) {
			return;
		}
		// Only depth 3 needs converting; all other depths are copied.
		if (mInformation.getBitDept() != 3) {
			src.copy(dest);
			return;
		}
		try {
			int length = src.bufferSize;
			dest.setTempByteBufferCapacity(mBuffSize * 2);
			int j = 0;
			// The shorts are read as a byte stream, low byte first. Byte positions 2i and 2i+1
			// that are multiples of 3 (the lowest byte of each 3-byte sample) are dropped.
			// Example: 3 shorts hold bytes 0 to 5; bytes 0 and 3 are dropped, leaving 4 bytes, so
			// 2 shorts.
			for (int i = 0; i < length; i++) {
				// 每3个字节丢弃最低位的那个字节
				if ((i * 2) % 3 != 0) {
					dest.tempByteBuffer[j++] = (byte) src.shortBuffer[i];
				}
				if ((i * 2 + 1) % 3 != 0) {
					dest.tempByteBuffer[j++] = (byte) (src.shortBuffer[i] >> 8);
				}
			}
			// Rebuilds shorts from the j kept bytes.
			dest.fillShort(dest.tempByteBuffer, j);
			dest.bufferSize = j / 2;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 采样率与播放采样率不同时重采样，否则直接拷贝
	 */
	private void handleHighSample(BufferInfo src, BufferInfo dest) {
		if (src == null || src.shortBuffer == null || src.bufferSize <= 0 || dest == null) {
			return;
		}
		// Given the halving rule for mPlaySample, rates differ only when the source is above
		// 48000.
		if (mInformation.getSampleRate() == mPlayStatus.mPlaySample) {
			src.copy(dest);
		} else {
			try {
				ReSample.reSample(src, dest, mInformation.getSampleRate(), mPlayStatus.mPlaySample);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decides between a silent exit, a failed decode and a normal end.
	 */
	private boolean decodeEndOrFaild() {
		boolean ret = true;

		if (mDecoder != null) {
			showLog("decodeEndOrFaild curr time = " + mDecoder.getCurrentTime()
					+ "，total time  = " + mInformation.getDuration());
			showLog("mPlayStatus.mExitImmediately = " + mPlayStatus.mExitImmediately
					+ ",mPlayStatus.mHasDecodeData = " + mPlayStatus.mHasDecodeData);
		}
		boolean isShort = false;
		try {
			// 与总时长相差超过5秒则认为解码失败
			isShort = Math.abs(getCurPostionInternal() - getDuration()) > 5000;
		} catch (Exception throwable) {
			SDKLog.e(TAG, throwable);
		}

		// A silent exit before any PCM was decoded is still reported as error 92/65.
		if (mPlayStatus.mExitImmediately && !mPlayStatus.mHasDecodeData) {
			showLog("path =" + mFileName + "exit slient 1");
			exitNotCallback();
			stateTransfer(9); // 错误回调
			callExceptionCallback(92, 65);
		} else if (isShort) {
			SDKLog.e(TAG, Thread.currentThread().getName()
					+ " Decode failed! Exiting.");
			callExceptionCallback(92, 67);
			ret = false;
			// Failure moves to stopping (60); the play thread then sees a stop and reports
			// playerStopped.
			stateTransfer(60);
		} else {
			SDKLog.e(TAG, Thread.currentThread().getName()
					+ "Decode ended! Exiting.");
			// Completed (7): the play thread drains the buffer and then reports playerEnded.
			stateTransfer(7);
			ret = true;
		}
		return ret;
	}

	/**
	 * 是否退出播放不回调
	 */
	private boolean isExitimmediately() {
		return mPlayStatus.mExitImmediately;
	}

	/**
	 * 设置线程优先级
	 *
	 * @param mPriority
	 */
	private void setThreadPriority(int mPriority) {
		Process.setThreadPriority(mPriority);
	}

	/**
	 * 总时长
	 */
	@Override
	public long getDuration() {
		// For MP3 with a known file size, the decoder estimates duration from that size; the cast
		// holds because initDecoder builds an MP3Decoder for MP3. Otherwise the value comes from
		// the audio information.
		long duration = 0;
		if (mAudioType == AudioFormat.AudioType.MP3 && mFileTotalLength != 0
				&& mDecoder != null) {
			SDKLog.e(TAG,"mFileTotalLength = " + mFileTotalLength);
			duration = ((MP3Decoder) mDecoder).getDuration(mFileName,
					mFileTotalLength);
			SDKLog.e(TAG,"duration = " + duration);
		} else if (mInformation != null) {
			try {
				duration = mInformation.getDuration();
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
				SDKLog.e(TAG, e);
			}
		}

		return duration;
	}

	/**
	 * 解码器当前位置
	 */
	private long getCurPostionInternal() {
		// Reads 0 once the decoder has been released.
		long position = 0;
		if (mDecoder != null) {
			position = mDecoder.getCurrentTime();
		}
		return position;
	}

	/**
	 * 当前位置
	 */
	@Override
	public long getCurPosition() {
		long position = 0;
		// During a seek the target is reported. While playing, completed or playing again after
		// completion the timer is read. Otherwise the last read value is returned, so the position
		// stays fixed while paused.
		if (isSeeking()) {
			position = mPlayStatus.mSeekPosition;
		}
		else {
			if (isPlaying() || isCompleted() || isCompleteStarted()) {
				mPlayStatus.mCurPosition = mTimer.getTimeInMs();
			}
			position = mPlayStatus.mCurPosition;
		}
		return position;
	}

	/*********************************************************************************************/
	/*********************************************************************************************/
	/******** 下面的方法用于回调播放器的状态进行状态之间的切换或者对播放器进行一些操作，相关操作多用notify来唤醒即可 ********/
	/*********************************************************************************************/
	/*********************************************************************************************/

	/**
	 * 准备播放
	 *
	 * @param fileName
	 */
	@Override
	public void prepare(String fileName) {
		// 解码就绪状态
		stateTransfer(0x3);
		// State 3 is set before the thread starts so createAudioTrack's state check passes. A
		// Thread can start only once, so a second prepare throws IllegalThreadStateException.
		mFileName = fileName;
		showLog("mFileName = " + mFileName);
		mProducerThread.start();
	}

	/**
	 * Starts the decode thread only when idle or stopped; exceptions from Thread.start are printed
	 * and ignored.
	 */
	@Override
	public void start(String path) {
		mFileName = path;
		if (isIdle() || isStopped()) {
			try {
				mProducerThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 播放指定位置开始播放，audio track ready 之后可播放 */
	@Override
	public void play() {
		// The track is flushed unless it is resuming from a pause, so a resume keeps the audio
		// already queued.
		try {
			if (mAudioTrack != null) {
				if (!isPaused() && !isCompletePaused()) {
					mAudioTrack.flush();
				}
				mAudioTrack.play();
			}
		} catch (Throwable t) {
			SDKLog.e(TAG, t);
			callExceptionCallback(92, 68);
			stateTransfer(60);
			return;
		}

		// After completion the state becomes 40. During a seek, 4 is stored for the seek to
		// restore. Otherwise the state becomes playing (4).
		if (!isCompletePaused() && !isCompletePausing()) {
			if (isSeeking()) {
				mPlayStatus.mLastState = 4;
			} else {
				// 仅在非seeking状态下才允许切换至播放状态
				stateTransfer(4);
			}
		} else {
			stateTransfer(40);
		}

		// The clock restarts from the last reported position, so time resumes where the pause left
		// it.
		mTimer.refreshTimeInMs(mPlayStatus.mCurPosition);

		// 无论seeking 状态 还是非 seeking都可以播放
		if (mSignalControl.isWaiting()) {
			// 唤醒相关线程。如：调用了start后，audio track ready后播放状态更改为ok
			// 此时制解码线程和播放线程等待播放
			showLog("lock is Waiting, event: play, doNotify");
			mSignalControl.doNotify();
		}
	}

	/**
	 * 暂停播放
	 */
	@Override
	public void pause() {
		// Playing becomes pausing (50), a seek will restore 50, and a completed player becomes
		// 501. The threads carry out the actual pause.
		showLog("pause");
		// 仅在处于播放状态时才允许暂停
		if (isPlaying()) {
			stateTransfer(50);
		}

		// seeking时，记录待恢复的状态
		if (isSeeking()) {
			mPlayStatus.mLastState = 50;
		}

		if (isCompleted() || isCompleteStarted()) {
			stateTransfer(501);
		}
	}

	/**
	 * 停止播放
	 */
	@Override
	public void stop() {
		// 播放停止标记
		stateTransfer(60);
		if (mSignalControl.isWaiting()) {
			// 唤醒相关线程。如：调用了暂停/seek后，直接停止播放
			// 此时解码线程和播放线程等待seek和pause处理
			showLog("lock is Waiting, event: stop, doNotify");
			mSignalControl.doNotify();
		}
		try {
			mProducerThread.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * seek到指定位置
	 *
	 * @param seek_time
	 */
	@Override
	public void seek(int seek_time) {
		showLog("seek position = " + seek_time);
		// Each call updates the target, but mLastState is saved only on the first call, so
		// repeated seeks keep the state from before seeking.
		mPlayStatus.mSeekPosition = seek_time;
		if (!isSeeking()) {
			mPlayStatus.mLastState = mPlayStatus.mState;
			stateTransfer(61);
		}
	}

	/**
	 * 重置播放器
	 */
	@Override
	public void reset() {
		// 去初始化
		stateTransfer(0);
		// 唤醒相关线程。如：调用了prepared 函数异步调用到audiotrack
		// ready后，但还没有真正播放，
		// 直接reset播放器，此时解码用等待的线程直接销毁并且回退到空闲状态
		wakeProducerThread();
		wakeConsumerThread();
	}

	private void wakeProducerThread() {
		try {
			mProducerThread.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void wakeConsumerThread() {
		try {
			mConsumerThread.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 释放播放器
	 *
	 */
	@Override
	public void release() {
		showLog("release");
		// 释放播放器标记
		stateTransfer(62);
		wakeProducerThread();
		wakeConsumerThread();
	}

	/**
	 * 立即退出，不回调
	 *
	 */
	@Override
	public void exitNotCallback() {
		// Only sets the flag; the running loops act on it.
		mPlayStatus.mExitImmediately = true;
		showLog("exitNotCallback slient");
	}

	/*
	 * 播放器当前状态,方便开发者调试
	 */
	@Override
	public int getPlayerState() {
		return mPlayStatus.mState;
	}

	/**
	 * Accepts any value without checking; mState is volatile, so both threads see the new value.
	 */
	private void stateTransfer(int newState) {
		mPlayStatus.mState = newState;
		showLog("stateTransfer newState = " + newState);
	}

	@Override
	public synchronized boolean hasDecodeData() {
		return mPlayStatus.mHasDecodeData;
	}

	/** 播放器已经被释放 */
	public synchronized boolean isRelease() {
		return (mPlayStatus.mState == 62);
	}

	/** 播放器发生错误 */
	public synchronized boolean isError() {
		return (mPlayStatus.mState == 9);
	}

	/** 播放器处于空闲状态 */
	public synchronized boolean isIdle() {
		return (mPlayStatus.mState == 0);
	}

	/** 播放器处于播放初始化中 */
	public synchronized boolean isPreparing() {
		return (mPlayStatus.mState == 3);
	}

	/** 播放器是否处于音频播放中 */
	public synchronized boolean isPlaying() {
		return mPlayStatus.mState == 4;
	}

	/**
	 * 播放器是否正在暂停
	 */
	@Override
	public synchronized boolean isPausing() {
		return (mPlayStatus.mState == 50);
	}

	@Override
	public synchronized boolean isPaused() {
		return (mPlayStatus.mState == 5);
	}

	/** 播放器是否正在执行退出,停止操作 */
	public synchronized boolean isStopping() {
		return (mPlayStatus.mState == 60);
	}

	/** 播放器是否已经在停止状态 */
	public synchronized boolean isStopped() {
		return (mPlayStatus.mState == 6);
	}

	/** 是否已解码结束 */
	public synchronized boolean isCompleted() {
		return mPlayStatus.mState == 7;
	}

	/** 音频播放结束 */
	public synchronized boolean isPlayEnd() {
		return mPlayStatus.mState == 8;
	}

	/** 是否正在seeking */
	public synchronized boolean isSeeking() {
		return mPlayStatus.mState == 61;
	}

	/** 是否播放结束后正在暂停 */
	public synchronized boolean isCompletePausing() {
		return (mPlayStatus.mState == 501);
	}

	/** 是否播放结束后已经处于暂停状态 */
	public synchronized boolean isCompletePaused() {
		return (mPlayStatus.mState == 502);
	}

	/** 是否播放结束后又开始播放 */
	public synchronized boolean isCompleteStarted() {
		return mPlayStatus.mState == 40;
	}

	@Override
	public void setVolume(float leftgain, float rightgain) {
		// Read into a local once, so the play thread setting mAudioTrack to null between the check
		// and the call cannot cause a NullPointerException.
		AudioTrack track = mAudioTrack;
		if (track != null) {
			try {
				track.setStereoVolume(leftgain, rightgain);
			} catch (IllegalStateException e) {
				SDKLog.e(TAG, e);
			}
		}
	}

	public void setFileTotalLength(long totalLength) {
		mFileTotalLength = totalLength;
		showLog("setFileTotalLength " + mFileTotalLength);
	}

	@Override
	public AudioInformation getCurrentAudioInformation() {
		return mInformation;
	}

	private MusicBand mMusicBand = null;

	@Override
	public void setMusicBand(MusicBand musicBand) {
		mMusicBand = musicBand;
	}

	@Override
	public MusicBand getMusicBand() {
		return mMusicBand;
	}

	@Override
	public int getSessionId() {
		// Returns 0 when there is no track, before preparing or after the play thread releases it.
		if (mAudioTrack != null) {
			return mAudioTrack.getAudioSessionId();
		}
		return 0;
	}
}
