/*
 * Every call shares one static MediaPlayer. playSound creates it on first use or resets the
 * existing one, then prepares the file synchronously and starts it. release frees the player, and
 * the next playSound builds a new one.
 */
package com.tencent.qqconnect.tv.view.record;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.tencent.device.QLog;

/**
 * Plays one voice message at a time; a new playSound stops the one playing.
 */
public class MediaManager {

    private static final String TAG = "MediaManager";

    private static MediaPlayer mMediaPlayer;

    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false after the reset makes the platform call the completion
                    // listener set in playSound as well.
                    QLog.e(TAG, 2, "play error " + what + "/" + extra);
                    mp.reset();
                    return false;
                }
            });
        } else {
            // Reset puts a reused player back in the idle state, which setDataSource requires.
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setDataSource(filePath);
            // prepare blocks the calling thread until the file is ready to play.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            QLog.e(TAG, 2, "playSound " + filePath + ": " + e);
            // On failure the player is reset so the next call can reuse it; the completion
            // listener is not called here.
            mMediaPlayer.reset();
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
