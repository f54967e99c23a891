/*
 * Wraps android.media.MediaPlayer and checks every forwarded call against a table of player states
 * in which that call may run. Each public method first asks StateForFunCheck.CheckState whether
 * the current state allows it, then moves mMediaPlayerState with TransferStateTo and forwards to
 * the system player. TransferStateTo reports every state change to the static MediaPlayerListener,
 * and a call in a disallowed state usually reports onPlayerError to that same listener. The system
 * player's events are sent to the PlayerListenerCallback with mPlayer as the source, so
 * setAndroidMediaPlayer must be called before events arrive.
 */
package com.tencent.qqmusicsdk.player.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.tencent.mediaplayer.AudioInformation;
import com.tencent.qqmusicsdk.protocol.PlayDefine;
import com.tencent.qqmusicsdk.sdklog.SDKLog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AndroidMediaPlayer extends BaseMediaPlayer implements PlayDefine.PlayState {

    /**
     * Valid player states per method, stored as a bitmask of (1 << state).
     */
    static class StateForFunCheck {
        /**
         * Maps a method name to a bitmask of its allowed states; it is static, so it is filled
         * once and shared by every instance.
         */
        private static Map<String, Integer> table = new HashMap<String, Integer>();

        /**
         * Builds the mask and stores it as a side effect of construction, so the object itself is
         * thrown away; for example, {4, 5, 7} gives 16 | 32 | 128 = 176.
         */
        public StateForFunCheck(String funName, int[] state) {
            int mValidState = 0;
            for (int i = 0; i < state.length; i++) {
                mValidState |= 1 << state[i];
            }
            table.put(funName, mValidState);
        }

        /**
         * Fills the table only while it is empty, so repeated player construction leaves the masks
         * unchanged.
         */
        public static void initiat() {
            if (0 == table.size()) {
                new StateForFunCheck("getCurrentPosition", new int[] { 1, 2, 4, 5, 6, 7 });
                new StateForFunCheck("getDuration", new int[] { 2, 4, 5, 6, 7 });
                new StateForFunCheck("pause", new int[] { 4, 5, 7 });
                new StateForFunCheck("start", new int[] { 3, 2, 4, 5, 7 });
                new StateForFunCheck("stop", new int[] { 2, 4, 5, 6, 7 });
                new StateForFunCheck("seekTo", new int[] { 2, 4, 5, 7 });
                new StateForFunCheck("reset", new int[] { 0, 1, 3, 2, 4, 5, 6, 7, 9 });
                new StateForFunCheck("prepare", new int[] { 1, 6 });
                new StateForFunCheck("prepareAsync", new int[] { 1, 6 });
                new StateForFunCheck("isPlaying", new int[] { 0, 1, 2, 4, 5, 6, 7 });
                new StateForFunCheck("setDataSource", new int[] { 0 });
                new StateForFunCheck("setAudioSessionId", new int[] { 0 });
                new StateForFunCheck("setAudioStreamType", new int[] { 0, 1, 2, 4, 5, 6, 7 });
                new StateForFunCheck("setVolume", new int[] { 0, 1, 2, 4, 5, 6, 7 });
                new StateForFunCheck("attachAuxEffect", new int[] { 1, 2, 4, 5, 6, 7 });
                new StateForFunCheck("getVideoHeight", new int[] { 0, 1, 2, 4, 5, 6, 7 });
                new StateForFunCheck("getVideoWidth", new int[] { 0, 1, 2, 4, 5, 6, 7 });
                new StateForFunCheck("setLooping", new int[] { 0, 1, 2, 4, 5, 6, 7 });
                new StateForFunCheck("setVideoScalingMode", new int[] { 1, 2, 4, 5, 6, 7 });
                new StateForFunCheck("getTrackInfo", new int[] { 2, 4, 5, 6, 7 });
                new StateForFunCheck("addTimedTextSource", new int[] { 2, 4, 5, 6, 7 });
                new StateForFunCheck("selectTrack", new int[] { 2, 4, 5, 6, 7 });
                new StateForFunCheck("deselectTrack", new int[] { 2, 4, 5, 6, 7 });
            }
        }

        /**
         * Tests bit (1 << state) of the stored mask; for pause (mask 176) in state 4, 176 & 16 is
         * nonzero, so it returns true. A name missing from the table returns false and reports
         * nothing.
         */
        public static boolean CheckState(String funName, int state) {
            boolean result = false;
            if (table.get(funName) != null) {
                int validState = table.get(funName);
                if ((validState & (1 << state)) != 0) {
                    result = true;
                } else {
                    // A refused call is not reported or logged for getDuration, for
                    // getCurrentPosition in state 0, or for any call in state 9 or 3; for example,
                    // pause in state 0 is reported.
                    if (!(funName.equals("getDuration") || (funName.equals("getCurrentPosition") && (0 == state)) || (9 == state) || (3 == state))) {
                        mPlayerErrorListener.onPlayerError();
                        SDKLog.e(TAG, "fun = " + funName + " and state = " + state);
                    }
                    result = false;
                }
            }
            return result;
        }
    }

    public static final String TAG = "AndroidMediaPlayer";
    /**
     * Each setOn...Listener call replaces this, and each listener reads it when it fires, so the
     * last callback set receives every event.
     */
    private PlayerListenerCallback mCallback;
    private int mMediaPlayerState;
    /**
     * Set to true by prepareAsync and cleared only through setPrepareAsyncCalled.
     */
    private boolean isPrepareAsyncCalled = false;
    
    /**
     * Static, so every instance shares it; each constructor replaces it, and state changes and
     * errors from all instances go to the most recently given listener.
     */
    private static BaseMediaPlayer.MediaPlayerListener mPlayerErrorListener;

    private MediaPlayer mSystemPlayer;

    /**
     * Listeners pass this, not this, to the callback; it stays null until setAndroidMediaPlayer is
     * called.
     */
    private AndroidMediaPlayer mPlayer;

    public void setAndroidMediaPlayer(AndroidMediaPlayer player) {
        mPlayer = player;
    }

    /**
     * Starts in state 0, the only state in which setDataSource is allowed.
     */
    public AndroidMediaPlayer(PlayerListenerCallback playCallback, BaseMediaPlayer.MediaPlayerListener playerErrorListener) {
        mCallback = playCallback;
        mSystemPlayer = new MediaPlayer();

        mPlayerErrorListener = playerErrorListener;
        mMediaPlayerState = 0;

        StateForFunCheck.initiat();
    }

    /**
     * Returns 0 instead of calling the system player when the state check fails.
     */
    public int getDuration() throws IllegalStateException {
        return (mSystemPlayer != null && StateForFunCheck.CheckState("getDuration", mMediaPlayerState)) ? mSystemPlayer.getDuration() : 0;
    }

    public boolean isPlaying() throws IllegalStateException {
        return (mSystemPlayer != null && StateForFunCheck.CheckState("isPlaying", mMediaPlayerState)) ? mSystemPlayer.isPlaying() : false;
    }

    public void pause() throws IllegalStateException {
        if ((mSystemPlayer != null && StateForFunCheck.CheckState("pause", mMediaPlayerState))) {
            // The state changes before the system call, so if pause throws, the state already
            // reads 5.
            TransferStateTo(5);
            mSystemPlayer.pause();
            notifyPauseSong();
        }
    }

    public void prepare() throws IOException, IllegalStateException {
        if ((mSystemPlayer != null && StateForFunCheck.CheckState("prepare", mMediaPlayerState))) {
            TransferStateTo(3);
            mSystemPlayer.prepare();
        }
    }

    /**
     * Like prepare, this moves to state 3 before the system call and records that preparation was
     * asynchronous.
     */
    public void prepareAsync() throws IllegalStateException, IOException {
        if ((mSystemPlayer != null && StateForFunCheck.CheckState("prepareAsync", mMediaPlayerState))) {
            TransferStateTo(3);
            isPrepareAsyncCalled = true;
            mSystemPlayer.prepareAsync();
        }
    }

    /**
     * Has no state check and leaves mMediaPlayerState unchanged.
     */
    public void release() {
        if (mSystemPlayer != null) {
            mSystemPlayer.release();
        }
    }

    public void reset() throws IllegalStateException {
        if ((mSystemPlayer != null && StateForFunCheck.CheckState("reset", mMediaPlayerState))) {
            TransferStateTo(0);
            mSystemPlayer.reset();
        }
    }

    /**
     * Forwards only and leaves mMediaPlayerState unchanged.
     */
    public void seekTo(int msec) throws IllegalStateException {
        if ((mSystemPlayer != null && StateForFunCheck.CheckState("seekTo", mMediaPlayerState))) {
            mSystemPlayer.seekTo(msec);
        }
    }

    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if ((mSystemPlayer != null && StateForFunCheck.CheckState("setDataSource", mMediaPlayerState))) {
        	SDKLog.e(TAG, "setDataSource(String path)");
            // The system call comes first, so if it throws, the state stays 0 and setDataSource
            // can be tried again.
            mSystemPlayer.setDataSource(path);
            TransferStateTo(1);
        }
    }

    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        SDKLog.e(TAG, "setDataSource(FileDescriptor fd)");
        if ((mSystemPlayer != null && StateForFunCheck.CheckState("setDataSource", mMediaPlayerState))) {
            mSystemPlayer.setDataSource(fd);
            TransferStateTo(1);
        }
    }

    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if ((mSystemPlayer != null && StateForFunCheck.CheckState("setDataSource", mMediaPlayerState))) {
        	SDKLog.e(TAG, "setDataSource(Context context, Uri uri)");
            mSystemPlayer.setDataSource(context, uri);
            TransferStateTo(1);
        }
    }
    
    public void setDataSource(Context context, Uri uri,Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if ((mSystemPlayer != null && StateForFunCheck.CheckState("setDataSource", mMediaPlayerState))) {
        	SDKLog.e(TAG, "setDataSource(Context context, Uri uri,Map<String, String> headers)");
            mSystemPlayer.setDataSource(context, uri, headers);
            TransferStateTo(1);
        }
    }
    
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if ((mSystemPlayer != null && StateForFunCheck.CheckState("setDataSource", mMediaPlayerState))) {
            mSystemPlayer.setDataSource(fd, offset, length);
            TransferStateTo(1);
        }
    }

    public void setVolume(float leftVolume, float rightVolume) throws IllegalStateException {
        if ((mSystemPlayer != null && StateForFunCheck.CheckState("setVolume", mMediaPlayerState))) {
            mSystemPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void start() throws IllegalStateException {
        if ((mSystemPlayer != null && StateForFunCheck.CheckState("start", mMediaPlayerState))) {
            // notifyStartPlaySong starts the play-time clock kept in BaseMediaPlayer.
            TransferStateTo(4);
            mSystemPlayer.start();
            notifyStartPlaySong();
        }
    }

    public void stop() throws IllegalStateException {
        if ((mSystemPlayer != null && StateForFunCheck.CheckState("stop", mMediaPlayerState))) {
            TransferStateTo(6);
            mSystemPlayer.stop();
        }
    }

    private MediaPlayer.OnErrorListener mErrorListener;
    /**
     * Requires mSystemPlayer to be non-null, because unlike the other methods this one does not
     * check it.
     */
    public void setOnErrorListener(PlayerListenerCallback playCallback) {
        mCallback = playCallback;
        mErrorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mCallback.errorListener(mPlayer, what, extra);
                // Returning false tells the system player the error was not handled, so it then
                // calls its completion listener.
                return false;
            }
        };
        mSystemPlayer.setOnErrorListener(mErrorListener);
    }

    private MediaPlayer.OnCompletionListener mCompletionListener;
    public void setOnCompletionListener(PlayerListenerCallback playCallback) {
        mCallback = playCallback;
        mCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mCallback.completionListener(mPlayer);
            }
        };
        mSystemPlayer.setOnCompletionListener(mCompletionListener);
    }

    private MediaPlayer.OnPreparedListener mPreparedListener;
    public void setOnPreparedListener(PlayerListenerCallback playCallback) {
        mCallback = playCallback;
        mPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mCallback.preparedListener(mPlayer); // should call back before start
                mCallback.startedListener(mPlayer);
            }
        };
        mSystemPlayer.setOnPreparedListener(mPreparedListener);
    }
    
    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener;
    public void setOnBufferingUpdateListener(PlayerListenerCallback playCallback){
    	mCallback = playCallback;
    	mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				mCallback.bufferingUpdateListener(mPlayer, percent);
			}
		};
		mSystemPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
    }
    
    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener;
    public void setOnSeekCompleteListener(PlayerListenerCallback callback) {
    	mCallback = callback;
    	mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				mCallback.seekCompleteListener(mPlayer);
			}
		};
		mSystemPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
    }
    
    /**
     * Only stores the callback; started events come from the prepared listener registered in
     * setOnPreparedListener.
     */
    public void setOnStartedListener(PlayerListenerCallback playCallback) {
        mCallback = playCallback;
    }

    public long getCurrentPosition() {
        return (mSystemPlayer != null && StateForFunCheck.CheckState("getCurrentPosition", mMediaPlayerState)) ? mSystemPlayer.getCurrentPosition() : 0;
    }

    
    public void setAudioStreamType(int streamType) {
        if ((mSystemPlayer != null && StateForFunCheck.CheckState("setAudioStreamType", mMediaPlayerState))) {
            mSystemPlayer.setAudioStreamType(streamType);
        }
    }

    /**
     * Has no state check, so it may be called in any state.
     */
    public void setWakeMode(Context context, int mode) {
        if (mSystemPlayer!=null ){
            mSystemPlayer.setWakeMode(context, mode);
        }
    }
    
    /**
     * This player supplies no audio metadata.
     */
    public AudioInformation getCurrentAudioInformation() {
        return null;
    }

    @Override
    public int getPlayerState() {
        return mMediaPlayerState;
    }

    /**
     * This is public and does no checking, so any caller can set any state; the listener is told
     * of every change.
     */
    public void TransferStateTo(int state) {
        mMediaPlayerState = state;
        mPlayerErrorListener.onPlayerStateChange(mMediaPlayerState);
        SDKLog.e(TAG, "CURSTATE:" + state);
    }

    @Override
    public long getCurrentPositionFromFile() throws IllegalStateException {
        return 0;
    }

    @Override
    public void setFileTotalLength(long length) {
    }

    public boolean isPrepareAsyncCalled() {
        return isPrepareAsyncCalled;
    }

    public void setPrepareAsyncCalled(boolean isPrepareAsyncCalled) {
        this.isPrepareAsyncCalled = isPrepareAsyncCalled;
    }
    
    /**
     * Has no state check; returns 0 only when there is no system player.
     */
    public int getSessionId(){
    	return mSystemPlayer != null ? mSystemPlayer.getAudioSessionId() : 0;
    }

}
