/*
 * Plays raw 16 kHz mono 16-bit PCM audio from either a file or a byte array through one shared
 * AudioTrack. Callers pick a source with setAudioFile or setAudioByte, then call doPlay. On first
 * use, doPlay builds a single-thread executor, a main-looper Handler, a read buffer and the track,
 * then queues the write on that executor. Writes run under the instance lock, which doRelease also
 * takes, and outcomes are posted to the listener, if one is set, on the main thread. doRelease
 * clears the init flag and tears everything down, so the next doPlay rebuilds it.
 */
package com.tencent.lan;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description:播放声音实现类
 */
public class AudioTrackImpl {
    /**
     * Size of each chunk read from a file, and the floor for the track's buffer size.
     */
    private static int BUFFER_SIZE = 2048;
    private static AudioTrackImpl mAudioTrackImpl = new AudioTrackImpl();
    private ExecutorService mExecutorService;
    private Handler mHandler;
    private AudioTrack mAudioTrack;
    private AudioTrackListener mAudioTrackListener = null;
    private byte[] mAudioByte = null;
    private File mAudioFile = null;
    /**
     * True selects the file source, false the byte array; each setter nulls the other source so
     * the flag and the data agree.
     */
    private boolean mIsFileNorByte = true;
    /**
     * Volatile because doRelease clears it on the caller's thread while the executor's file loop
     * reads it between chunks.
     */
    private volatile boolean mIsInited = false;
    private byte[] mBuffer;

    private AudioTrackImpl() {
    }

    /**
     * 获取AudioTrackImpl单例
     */
    public static AudioTrackImpl getInstance() {
        return mAudioTrackImpl;
    }

    /**
     * 播放声音的时候可以调用该接口监听回调
     */
    interface AudioTrackListener {
        void playFail(String failMsg);

        void playSuccess();
    }

    /**
     * 设置音频源文件
     */
    public void setAudioFile(File file) {
        mAudioFile = file;
        mAudioByte = null;
        mIsFileNorByte = true;
    }

    /**
     * 设置音频源数据
     */
    public void setAudioByte(byte[] bytes) {
        mAudioFile = null;
        mAudioByte = bytes;
        mIsFileNorByte = false;
    }

    /**
     * 设置监听回调
     */
    public void setAudioTrackListener(AudioTrackListener listener) {
        this.mAudioTrackListener = listener;
    }

    /**
     * The flag is set only after the executor, handler, buffer and track exist, so a play task
     * that sees it true can use them.
     */
    private void init() {
        mExecutorService = Executors.newSingleThreadExecutor();
        mHandler = new Handler(Looper.getMainLooper());
        //初始化buffer数组
        mBuffer = new byte[BUFFER_SIZE];

        initAudioTrack();

        mIsInited = true;
    }

    /**
     * 释放资源
     */
    public void doRelease() {
        // Cleared so the next doPlay rebuilds the executor, handler, buffer and track, and so a
        // running play stops at its next chunk.
        mIsInited = false;

        // The play task holds this same lock, so release waits for a running write to finish
        // before stopping and releasing the track.
        synchronized (this) {
            releaseAudioTrack();

            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            if (mExecutorService != null) {
                // Queued play tasks that have not started are dropped as well.
                mExecutorService.shutdownNow();
            }

            mHandler = null;
            mExecutorService = null;
            mBuffer = null;
        }
    }

    /**
     * 暂停播放
     */
    public void doPause() {
        if (mAudioTrack != null) {
            mAudioTrack.pause();
            // Flushing after the pause discards audio written to the track but not yet played.
            mAudioTrack.flush();
        }
    }

    /**
     * 开始播放
     */
    public void doPlay() {
        if (!mIsInited) {
            init();
        }

        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (AudioTrackImpl.this) {
                    // If doRelease ran between submission and execution, the flag is false and the
                    // task exits instead of touching a null track.
                    if (!mIsInited) {
                        return;
                    }
                    //如果当前没有在播放，那就播放
                    ifNoThenPlay();
                    //如果是文件，则播放文件，否则播放字节数组
                    if (mIsFileNorByte) {
                        doPlayWithFile(mAudioFile);
                    } else {
                        doPlayWithByteStream(mAudioByte);
                    }
                }
            }
        });
    }

    private void ifNoThenPlay() {
        // play() is only called when the track is not already playing, so repeated doPlay calls
        // during playback do not restart it.
        if (mAudioTrack != null && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            mAudioTrack.play();
        }
    }

    private void doPlayWithFile(File file) {
        String failMsg;
        if (file == null || !file.exists()) {
            failMsg = "audio file is null !";
            playFail(failMsg);
            return;
        }

        if (mAudioTrack == null) {
            failMsg = "audio track is null !";
            playFail(failMsg);
            return;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);

            int audioLength;
            // The loop ends at end of file, when read returns -1, or early once doRelease clears
            // the flag.
            while (mIsInited && (audioLength = fis.read(mBuffer)) > 0) {
                int ret = mAudioTrack.write(mBuffer, 0, audioLength);

                // Only these two codes count as failure; any other return posts playSuccess, once
                // per chunk. For example, a 5000-byte file reads as 2048, 2048 and 904 bytes and
                // posts three successes.
                switch (ret) {
                    case AudioTrack.ERROR_BAD_VALUE:
                    case AudioTrack.ERROR_INVALID_OPERATION:
                        failMsg = "audio track write fail, ret is " + ret;
                        playFail(failMsg);
                        return;
                    default:
                        playSuccess();
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            failMsg = "play with IOException!";
            playFail(failMsg);
        } catch (RuntimeException e) {
            e.printStackTrace();
            failMsg = "play with RuntimeException!";
            playFail(failMsg);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void doPlayWithByteStream(byte[] bytes) {
        String failMsg;
        if (bytes == null) {
            failMsg = "audio data is null !";
            playFail(failMsg);
            return;
        }

        if (mAudioTrack == null) {
            failMsg = "audio track is null !";
            playFail(failMsg);
            return;
        }

        try {
            int length = bytes.length;
            // The whole array goes to the stream-mode track in one write, so exactly one success
            // or failure callback is posted.
            int ret = mAudioTrack.write(bytes, 0, length);
            //播放
            switch (ret) {
                case AudioTrack.ERROR_BAD_VALUE:
                case AudioTrack.ERROR_INVALID_OPERATION:
                    failMsg = "audio track write fail, ret is " + ret + ", data length is: " + length;
                    playFail(failMsg);
                    break;
                default:
                    playSuccess();
                    break;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            failMsg = "play with RuntimeException!";
            playFail(failMsg);
        }
    }

    private void initAudioTrack() {
        int streamType = AudioManager.STREAM_MUSIC;
        int sampleRateInHz = 16000;
        int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int mode = AudioTrack.MODE_STREAM;

        //计算最小buffer大小
        int minBufSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        // Keeps the track buffer at least one file chunk in size. If getMinBufferSize returns a
        // negative error code, max still yields 2048.
        int bufferSize = Math.max(minBufSize, BUFFER_SIZE);

        mAudioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSize, mode);
    }

    private void releaseAudioTrack() {
        try {
            // Nulling the track makes later play attempts report "audio track is null" instead of
            // writing to a released track. An exception from stop is caught so the rest of
            // doRelease still runs.
            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void playFail(final String failMsg) {
        if (mAudioTrackListener != null) {
            // Posting through the main-looper handler delivers the callback on the main thread. It
            // relies on init having created mHandler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAudioTrackListener.playFail(failMsg);
                }
            });
        }
    }

    private void playSuccess() {
        if (mAudioTrackListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAudioTrackListener.playSuccess();
                }
            });
        }
    }
}
