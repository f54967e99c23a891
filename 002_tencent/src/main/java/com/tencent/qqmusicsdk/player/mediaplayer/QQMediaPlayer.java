package com.tencent.qqmusicsdk.player.mediaplayer;

import android.content.Context;
import android.net.Uri;

import com.tencent.mediaplayer.AudioInformation;
import com.tencent.mediaplayer.SDMediaPlayer;
import com.tencent.qqmusicsdk.protocol.PlayDefine;
import com.tencent.qqmusicsdk.sdklog.SDKLog;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * wrap the QQMediaPlayer's functions, define the interface
 */

public class QQMediaPlayer extends BaseMediaPlayer implements PlayDefine.PlayState {

	public static final String TAG = "QQMediaPlayer";

	/**
	 * A self-reference set by MediaPlayerFactory through setQQMediaPlayer. Every callback passes
	 * it as the player, so until that setter runs, listeners receive null.
	 */
	private QQMediaPlayer mPlayer;
	/**
	 * Created in the constructor and never reassigned in this class, so the null checks below
	 * always pass. release does not clear it.
	 */
	private SDMediaPlayer mSDPlayer;
	private PlayerListenerCallback mCallback;
	private SDMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener;
	private SDMediaPlayer.OnCompletionListener mCompletionListener;
	private SDMediaPlayer.OnErrorListener mErrorListener;
	private SDMediaPlayer.OnPreparedListener mPreparedListener;
	private SDMediaPlayer.OnSeekCompleteListener mSeekCompleteListener;
	private SDMediaPlayer.OnStartedListener mStartedListener;

	/**
	 * Receives every TransferStateTo call. It must be non-null, or the first state change throws.
	 */
	private MediaPlayerListener mPlayerErrorListener;

	/**
	 * The callback given here is replaced by whichever setOn*Listener method runs last.
	 */
	public QQMediaPlayer(PlayerListenerCallback mCallback, MediaPlayerListener errlistener) {
		super();
		mSDPlayer = new SDMediaPlayer();
		this.mCallback = mCallback;
		mPlayerErrorListener = errlistener;
	}

	public void setQQMediaPlayer(QQMediaPlayer mPlayer) {
		this.mPlayer = mPlayer;
	}

	@Override
	public int getDuration() throws IllegalStateException {
		if (mSDPlayer != null) {
			return (int) mSDPlayer.getDuration();
		}
		return 0;
	}

	/**
	 * Gets the state of the underlying player.
	 *
	 * @return the player state, 0 if there is no player
	 */
	@Override
	public int getPlayerState() {
		if (mSDPlayer != null) {
			return mSDPlayer.getPlayerState();
		}
		return 0;
	}

	/**
	 * Checks whether the MediaPlayer is playing.
	 *
	 * @return true if currently playing, false otherwise
	 * @throws IllegalStateException if the internal player engine has not been
	 *                               initialized or has been released.
	 */
	@Override
	public boolean isPlaying() throws IllegalStateException {
		if (mSDPlayer != null) {
			return mSDPlayer.isPlaying();
		}
		return false;
	}

	/**
	 * Pauses playback. Call start() to resume.
	 *
	 * @throws IllegalStateException if the internal player engine has not been
	 *                               initialized.
	 */
	@Override
	public void pause() throws IllegalStateException {
		if (mSDPlayer != null) {
			// The state is reported before the engine call, so the listener sees the new state
			// even if the call then throws. prepare, reset, setDataSource, start and stop use the
			// same order.
			TransferStateTo(5);//暂停
			mSDPlayer.pause();
			notifyPauseSong();
		}
	}

	/**
	 * Prepares the player for playback, synchronously. After setting the data
	 * source and the display surface, you need to either call prepare() or
	 * prepareAsync(). For streams, you should call prepareAsync(), which
	 * returns immediately, rather than blocking until enough data has been
	 * buffered.
	 *
	 * @throws IllegalStateException if it is called in an invalid state
	 *                               <p/>
	 *                               Note,software decoding not support prepareAsync() ,
	 *                               use prepare methods to replace it.
	 */
	@Override
	public void prepare() throws IllegalStateException, IOException {
		if (mSDPlayer != null) {
			TransferStateTo(3);//准备
			// Blocks until the source is prepared. This is the only prepare path, because
			// prepareAsync always throws.
			mSDPlayer.prepare();
		}
	}

	/**
	 * Not supported by the software decode player.
	 *
	 * @throws UnSupportMethodException always
	 */
	@Override
	public void prepareAsync() throws UnSupportMethodException {
		throw new UnSupportMethodException("Soft decode player cannot support prepareAsync");
	}

	/**
	 * Releases resources associated with this MediaPlayer object. It is
	 * considered good practice to call this method when you're done using the
	 * MediaPlayer. In particular, whenever an Activity of an application is
	 * paused (its onPause() method is called), or stopped (its onStop() method
	 * is called), this method should be invoked to release the MediaPlayer
	 * object, unless the application has a special need to keep the object
	 * around. In addition to unnecessary resources (such as memory and
	 * instances of codecs) being held, failure to call this method immediately
	 * if a MediaPlayer object is no longer needed may also lead to continuous
	 * battery consumption for mobile devices, and playback failure for other
	 * applications if no multiple instances of the same codec are supported on
	 * a device. Even if multiple instances of the same codec are supported,
	 * some performance degradation may be expected when unnecessary multiple
	 * instances are used at the same time.
	 */
	@Override
	public void release() throws IllegalStateException {
		// No state change is reported on release. Clearing the fields below only drops this
		// object's references to the wrappers.
		if (mSDPlayer != null) {
			mSDPlayer.release();
		}
		mBufferingUpdateListener = null;
		mCompletionListener = null;
		mStartedListener = null;
		mErrorListener = null;
		mPreparedListener = null;
		mSeekCompleteListener = null;
	}

	/**
	 * Resets the MediaPlayer to its uninitialized state. After calling this
	 * method, you will have to initialize it again by setting the data source
	 * and calling prepare().
	 */
	@Override
	public void reset() throws IllegalStateException {
		if (mSDPlayer != null) {
			TransferStateTo(0);//通知状态，已经被重设
			mSDPlayer.reset();
		}
	}

	/**
	 * Seeks to specified time position.
	 *
	 * @param msec the offset in milliseconds from the start to seek to
	 * @throws IllegalStateException if the internal player engine has not been
	 *                               initialized
	 */
	@Override
	public void seekTo(int msec) throws IllegalStateException {
		if (mSDPlayer != null) {
			// Unlike the other transport calls, seeking reports no state change.
			mSDPlayer.seekTo(msec);
		}
	}

	/**
	 * Sets the data source (file-path or http/rtsp URL) to use.
	 *
	 * @param path the path of the file, or the http/rtsp URL of the stream you
	 *             want to play
	 * @throws IllegalStateException    if it is called in an invalid state
	 * @throws NullPointerException     if path is null
	 */
	@Override
	public void setDataSource(String path) throws IllegalStateException, NullPointerException {
		// When mSDPlayer is null, only a log line is written and no state change is reported.
		if (mSDPlayer != null) {
			TransferStateTo(1);//最基本的状态
			mSDPlayer.setDataSource(path);
			SDKLog.d(TAG, "mSDPlayer不为空");
		} else {
			SDKLog.d(TAG, "mSDPlayer为空");
		}
	}

	/**
	 * Not supported by the software decode player.
	 *
	 * @param fd the FileDescriptor for the file you want to play
	 * @throws UnSupportMethodException always
	 */
	@Override
	public void setDataSource(FileDescriptor fd) throws UnSupportMethodException {
		throw new UnSupportMethodException("Soft decode player cannot support setDataSource by FileDescriptor");
	}

	/**
	 * reset current file total len, to calculate rightly if any modify
	 *
	 */
	@Override
	public void setFileTotalLength(long len) {
		if (mSDPlayer != null) {
			mSDPlayer.setFileTotalLength(len);
		}
	}

	/**
	 * Sets the volume on this player.
	 *
	 * @param leftVolume  left volume scalar
	 * @param rightVolume right volume scalar
	 */
	@Override
	public void setVolume(float leftVolume, float rightVolume) throws IllegalStateException {
		if (mSDPlayer != null) {
			mSDPlayer.setVolume(leftVolume, rightVolume);
		}
	}

	/**
	 * Starts or resumes playback. If playback had previously been paused,
	 * playback will continue from where it was paused. If playback had been
	 * stopped, or never started before, playback will start at the beginning.
	 *
	 * @throws IllegalStateException if it is called in an invalid state
	 */
	@Override
	public void start() throws IllegalStateException {
		if (mSDPlayer != null) {
			TransferStateTo(4);//开始播放
			mSDPlayer.start();
			notifyStartPlaySong();
		}
	}

	/**
	 * Stops playback after playback has been stopped or paused.
	 *
	 * @throws IllegalStateException if the internal player engine has not been
	 *                               initialized.
	 */
	@Override
	public void stop() throws IllegalStateException {
		if (mSDPlayer != null) {
			TransferStateTo(6);//通知状态，已经停止
			mSDPlayer.stop();
		}
	}

	/**
	 * Register a callback to be invoked when an error has happened during an
	 * asynchronous operation.
	 *
	 * @param listener the callback that will be run
	 */
	@Override
	public void setOnErrorListener(PlayerListenerCallback listener) {
		// Every setOn*Listener method overwrites the single mCallback, and each wrapper reads
		// mCallback when its event fires. The last callback registered therefore receives all
		// events, including those of listeners set earlier.
		mCallback = listener;

		mErrorListener = new SDMediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(SDMediaPlayer mp, int what, int extra) {
				mCallback.errorListener(mPlayer, what, extra);
				return false;
			}
		};

		mSDPlayer.setOnErrorListener(mErrorListener);
	}

	/**
	 * set the start status listener.
	 */
	@Override
	public void setOnStartedListener(PlayerListenerCallback listener) {
		mCallback = listener;

		mStartedListener = new SDMediaPlayer.OnStartedListener() {

			@Override
			public void onStarted(SDMediaPlayer mp) {
				mCallback.startedListener(mPlayer);
			}
		};

		mSDPlayer.setOnStartedListener(mStartedListener);
	}

	/**
	 * Register a callback to be invoked when the end of a media source has been
	 * reached during playback.
	 *
	 * @param listener the callback that will be run
	 */
	@Override
	public void setOnCompletionListener(PlayerListenerCallback listener) {
		mCallback = listener;

		mCompletionListener = new SDMediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(SDMediaPlayer sdMediaPlayer) {
				mCallback.completionListener(mPlayer);
			}
		};

		mSDPlayer.setOnCompletionListener(mCompletionListener);
	}

	/**
	 * Register a callback to be invoked when the media source is ready for
	 * playback.
	 *
	 * @param listener the callback that will be run
	 */
	@Override
	public void setOnPreparedListener(PlayerListenerCallback listener) {
		mCallback = listener;

		mPreparedListener = new SDMediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(SDMediaPlayer sdMediaPlayer) {
				mCallback.preparedListener(mPlayer);
			}
		};

		mSDPlayer.setOnPreparedListener(mPreparedListener);
	}

	/**
	 * Registers a callback to be invoked when the buffering state of the
	 * media source changes.
	 *
	 * @param listener the callback that will be run
	 */
	@Override
	public void setOnBufferingUpdateListener(PlayerListenerCallback listener) {
		mCallback = listener;

		mBufferingUpdateListener = new SDMediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(SDMediaPlayer sdMediaPlayer, int percent) {
				mCallback.bufferingUpdateListener(mPlayer, percent);
			}

		};

		mSDPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
	}

	/**
	 * Register a callback to be invoked when a seek operation has been
	 * completed.
	 *
	 * @param listener the callback that will be run
	 */
	@Override
	public void setOnSeekCompleteListener(PlayerListenerCallback listener) {
		mCallback = listener;

		mSeekCompleteListener = new SDMediaPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(SDMediaPlayer sdMediaPlayer) {
				mCallback.seekCompleteListener(mPlayer);
			}
		};

		mSDPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
	}

	/**
	 * Gets the current playback position.
	 *
	 * @return the current position in milliseconds
	 */
	@Override
	public long getCurrentPosition() throws IllegalStateException {
		if (mSDPlayer != null) {
			return mSDPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public void setDataSource(Context mContext, Uri uri)
			throws UnSupportMethodException {
		throw new UnSupportMethodException("Soft decode player cannot support setDataSource by Uri");
	}

	/**
	 * Not supported by the software decode player.
	 *
	 * @param streamtype the audio stream type
	 * @throws UnSupportMethodException always
	 */
	@Override
	public void setAudioStreamType(int streamtype)
			throws UnSupportMethodException {
		throw new UnSupportMethodException("Soft decode player cannot support setAudioStreamType");
	}


	/**
	 * Not supported by the software decode player.
	 *
	 * @param context    the Context to use
	 * @param mode       the power/wake mode to set
	 * @throws UnSupportMethodException always
	 */
	@Override
	public void setWakeMode(Context context, int mode)
			throws UnSupportMethodException {
		throw new UnSupportMethodException("Soft decode player cannot support setWakeMode");
	}

	/**
	 * @param state 设置当前QQMediaPlayer的状态
	 */
	@Override
	public void TransferStateTo(int state) {
		// State codes used in this class: 0 reset, 1 data source set, 3 preparing, 4 started, 5
		// paused, 6 stopped.
		mPlayerErrorListener.onPlayerStateChange(state);
		SDKLog.e(TAG, "CURSTATE:" + state);
	}

	@Override
	public long getCurrentPositionFromFile() throws IllegalStateException {
		return mSDPlayer.getCurrentPositionFromFile();
	}

	@Override
	public AudioInformation getCurrentAudioInformation() {
		if (mSDPlayer != null) {
			return mSDPlayer.getCurrentAudioInformation();
		}
		return null;
	}

	@Override
	public int getSessionId() {
		if(mSDPlayer != null){
			return mSDPlayer.getSessionId();
		}
		return 0;
	}
}
