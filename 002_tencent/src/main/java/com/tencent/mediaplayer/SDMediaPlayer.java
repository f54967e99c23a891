/*
 * Adapts a CircleBufferPlayer to a MediaPlayer-style API. setDataSource creates the player for the
 * file's detected AudioType with an internal PlayerCallback, which forwards started, prepared,
 * ended, seeked and error events to whichever listeners are set, while the pause, stop and
 * play-thread events are dropped. Every control and query call goes to the current player and does
 * nothing, or returns 0 or null, while there is none. So setDataSource must come before prepare,
 * and after reset or release it must be called again before reuse.
 */
package com.tencent.mediaplayer;

import java.io.IOException;

/**
 * Soft-decoding media player: plays a file through a CircleBufferPlayer and the decoder its
 * format needs, and reports the player's events to MediaPlayer-style listeners.
 */
public class SDMediaPlayer {

    public interface OnErrorListener {
        boolean onError(SDMediaPlayer mp, int what, int extra);
    }

    public interface OnStartedListener {
        void onStarted(SDMediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(SDMediaPlayer mp);
    }

    public interface OnPreparedListener {
        void onPrepared(SDMediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(SDMediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(SDMediaPlayer mp);
    }

    private CircleBufferPlayer mPlayer;
    private String mPath;
    /**
     * File size in bytes, kept here so a player created later by setDataSource still receives it;
     * 0 means unknown.
     */
    private long mFileTotalLength = 0;

    private OnErrorListener mOnErrorListener;
    private OnStartedListener mOnStartedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnPreparedListener mOnPreparedListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;

    private final PlayerCallback mCallback = new PlayerCallback() {
        @Override
        public void playThreadStart() {
        }

        @Override
        public void playerStarted() {
            // Each handler reads its listener into a local once, so a setter running on another
            // thread between the null check and the call cannot cause a NullPointerException.
            OnStartedListener listener = mOnStartedListener;
            if (listener != null) {
                listener.onStarted(SDMediaPlayer.this);
            }
        }

        @Override
        public void playerPrepared() {
            OnPreparedListener listener = mOnPreparedListener;
            if (listener != null) {
                listener.onPrepared(SDMediaPlayer.this);
            }
        }

        @Override
        public void playerPaused() {
        }

        @Override
        public void playerStopped() {
        }

        @Override
        public void playerEnded() {
            OnCompletionListener listener = mOnCompletionListener;
            if (listener != null) {
                listener.onCompletion(SDMediaPlayer.this);
            }
        }

        @Override
        public void playerSeeked() {
            OnSeekCompleteListener listener = mOnSeekCompleteListener;
            if (listener != null) {
                listener.onSeekComplete(SDMediaPlayer.this);
            }
        }

        @Override
        public void playerException(int type, int subType) {
            OnErrorListener listener = mOnErrorListener;
            if (listener != null) {
                // The player's error type and subtype become what and extra; the listener's
                // boolean result is ignored.
                listener.onError(SDMediaPlayer.this, type, subType);
            }
        }
    };

    public void setDataSource(String path) {
        mPath = path;
        // The format comes from the file's header, or its extension if no decoder accepts the
        // header, and the stored file length is passed on at once.
        mPlayer = new CircleBufferPlayer(path, AudioRecognition.getAudioType(path), mCallback);
        mPlayer.setFileTotalLength(mFileTotalLength);
    }

    public void prepare() throws IOException {
        if (mPlayer == null) {
            // Unlike the other calls, prepare without a player fails loudly instead of doing
            // nothing.
            throw new IllegalStateException("setDataSource was not called");
        }
        mPlayer.prepare(mPath);
    }

    public void start() {
        if (mPlayer != null) {
            mPlayer.play();
        }
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    public void reset() {
        if (mPlayer != null) {
            mPlayer.reset();
            // Dropping the player turns every later call into a no-op until setDataSource runs
            // again.
            mPlayer = null;
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void seekTo(int msec) {
        if (mPlayer != null) {
            mPlayer.seek(msec);
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public int getPlayerState() {
        // With no player, state, duration, position and session id all read 0.
        return mPlayer != null ? mPlayer.getPlayerState() : 0;
    }

    public long getDuration() {
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return mPlayer != null ? mPlayer.getCurPosition() : 0;
    }

    /**
     * Byte offset in the file that the play position corresponds to (0 while length or duration
     * is unknown).
     */
    public long getCurrentPositionFromFile() {
        long duration = getDuration();
        if (mFileTotalLength <= 0 || duration <= 0) {
            return 0;
        }
        // Proportional mapping: a 6,000,000-byte file that is 200,000 ms long, at position 50,000
        // ms, gives 6,000,000×50,000/200,000 = 1,500,000; multiplying before dividing keeps
        // precision in long arithmetic.
        return mFileTotalLength * getCurrentPosition() / duration;
    }

    public AudioInformation getCurrentAudioInformation() {
        return mPlayer != null ? mPlayer.getCurrentAudioInformation() : null;
    }

    public int getSessionId() {
        return mPlayer != null ? mPlayer.getSessionId() : 0;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mPlayer != null) {
            mPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void setFileTotalLength(long length) {
        mFileTotalLength = length;
        // The length is stored even without a player, so the next setDataSource applies it.
        if (mPlayer != null) {
            mPlayer.setFileTotalLength(length);
        }
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnStartedListener(OnStartedListener listener) {
        mOnStartedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }
}
