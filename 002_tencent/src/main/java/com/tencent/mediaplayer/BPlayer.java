/*
 * Declares the abstract control contract for an audio player (prepare and start, play, pause,
 * seek, stop, release, volume, position, duration and band queries) and gives subclasses shared
 * helpers. The helpers log timing samples under fixed prefixes, measure elapsed wall-clock
 * intervals and convert byte counts to durations.
 */
package com.tencent.mediaplayer;

import android.util.Log;

import com.tencent.mediaplayer.musicband.MusicBand;

public abstract class BPlayer implements PlayerState, PlayerException {


	public static final String TAG = "BPlayer";
	protected final static int MIN_AUDIOTRACK_BUFFER_TIMES = 1;
	protected final static int MAX_AUDIOTRACK_BUFFER_TIME = 1;
	protected final static int MAX_AUDIOTRACK_BUFFER_TIMES = 40;

	private final static int MAX_BUFFER_SIZE = 1;
	/**
	 * Static, so each of these four buffer descriptors is shared by every BPlayer instance and
	 * subclass.
	 */
	protected static BufferInfo mDecodeBufferInfo = new BufferInfo();
	protected static BufferInfo m24BitBufferInfo = new BufferInfo();
	protected static BufferInfo mReSampleBufferInfo = new BufferInfo();
	protected static BufferInfo mPlayBufferInfo = new BufferInfo();


	/**
	 * These prefixes mark each timing log line so decode, DTS, write and circle-buffer timings can
	 * be told apart.
	 */
	protected final static String TIME_DECODE = "play-decode-";
	protected final static String TIME_DTS = "play-dts-";
	protected final static String TIME_WRITE = "play-write-";
	protected final static String TIME_WRITE_CIRCLE_BUFFER = "play-write-circlebuffer-";
	private StringBuffer mBuffer = new StringBuffer(MAX_BUFFER_SIZE);

	public abstract void start(String audioPath);
	public abstract void stop();
	public abstract void release();
	public abstract boolean hasDecodeData();
	public abstract void seek(int seekPosition);
	public abstract void play();
	public abstract void pause();
	public abstract boolean isPaused();
	public abstract boolean isPausing();
	public abstract void reset();
	public abstract void setVolume(final float leftVolume, final float rightVolume);
	public abstract void prepare(String audioPath);
	public abstract void exitNotCallback();
	public abstract long getDuration();
	public abstract long getCurPosition();
	public abstract int getPlayerState();
	public abstract int getSessionId();

	public abstract AudioInformation getCurrentAudioInformation();
	public abstract MusicBand getMusicBand();
	public abstract void setMusicBand(MusicBand musicBand);

	private boolean enable = false;
	/**
	 * Writes at error level under TAG, and only while enable is true, which starts false.
	 */
	protected void log (String log) {
		if (enable) {
			Log.e(TAG, log);
		}
	}
	protected void logDecodeTime (long time) {
		log(TIME_DECODE + time);
	}
	protected void logDTSTime (long time) {
		log(TIME_DTS + time);
	}
	protected void logWriteTime (long time) {
		log(TIME_WRITE + time);
	}
	protected void logWriteCircleBufferTime (long time) {
		log(TIME_WRITE_CIRCLE_BUFFER + time);
	}
	private long mLastTime = System.currentTimeMillis();
	protected long speedTime = 0;
	/**
	 * Returns milliseconds since the previous call (or since construction), saves it in speedTime
	 * and restarts the interval; the second clock read means the time between the two reads is not
	 * counted.
	 */
	protected long getAndResetTime() {
		long currentTime = System.currentTimeMillis();
		speedTime = currentTime - mLastTime;
		mLastTime = System.currentTimeMillis();
		return speedTime;
	}
	private long mLastTime2 = System.currentTimeMillis();
	/**
	 * Keeps its own start time, so it can time a different step than getAndResetTime, and leaves
	 * speedTime untouched.
	 */
	protected long getAndResetTime2() {
		long currentTime = System.currentTimeMillis();
		long speed = currentTime - mLastTime2;
		mLastTime2 = System.currentTimeMillis();
		return speed;
	}
	public int calcBitDept(long BytesNumber, long timeCostMs, int channelsNumber, long sampleRate) {
		return AudioRecognition.calcBitDept(BytesNumber, timeCostMs, channelsNumber, sampleRate);
	}

	/**
	 * Example: 176400 bytes, bitDepth 2, 2 channels, 44100 Hz gives 176400000 / 176400 = 1000;
	 * integer division truncates.
	 */
	public long calcTime(long BytesNumber, int bitDepth, int channelsNumber, long sampleRate) {
		// A zero factor would make the divisor zero and throw ArithmeticException, so 0 is
		// returned instead.
		if (0 == sampleRate || 0 == channelsNumber || 0 == bitDepth) {
			return 0;
		} else {
			return (BytesNumber * 1000) / (bitDepth * channelsNumber * sampleRate);
		}
	}
}
