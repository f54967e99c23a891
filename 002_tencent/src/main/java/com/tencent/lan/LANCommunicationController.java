/*
 * Bridges the app to native LAN communication libraries. It forwards native pairing, connection
 * and command callbacks to a DeviceLanEventListener. Outgoing commands go through the bound
 * service in the video process and through TXDeviceSDK otherwise. Call audio and video streams are
 * managed by device id. Received audio may be converted from an AAC-tagged format to PCM, judged
 * on the first frame after a reset. It is then either passed to AudioTrackImpl, or, in the video
 * process, appended to a file and to a shared byte cache. readAudioData drains that cache in
 * fixed-size chunks, pacing reads by cache depth and waiting on a semaphore when the cache runs
 * dry.
 */
package com.tencent.lan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.util.Log;

import com.tencent.av.VideoController;
import com.tencent.av.opengl.GraphicRenderMgr;
import com.tencent.device.ITXDeviceCoreService;
import com.tencent.device.QLog;
import com.tencent.device.TXDeviceSDK;
import com.tencent.device.av.AudioPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LANCommunicationController {
    public final static int LanDeviceConnectType_ZQL = 1;

    /**
     * Lazily created by getInstance; all callbacks and stream state live on this one object.
     */
    private static LANCommunicationController g_Instance = null;
    private DeviceLanEventListener mDeviceLanEventListener = null;
    private ITXDeviceCoreService mTXDeviceService = null;
    private Context mContext = null;
    private boolean mIsVideoProcess = false;
    /**
     * Device id of the current call; 0 means no call, and only a 0 value lets
     * setCalltAVConnectedCameraDin accept a new id.
     */
    private long mCallAVConnectedCameraDin = 0;
    /**
     * Sample rate passed to startAudioStream; 0 means none has been set yet.
     */
    private int mSuggestedAudioSampleRate = 0;
    /**
     * Cache capacity of 819200 bytes; the append checks use >=, so at most 819199 bytes are ever
     * buffered.
     */
    private int mBufMaxLength = 25600 * 32;
    private byte[] mCacheBuf = new byte[mBufMaxLength];
    /**
     * Unread audio lies in mCacheBuf[mCacheBufIndexStart, mCacheBufIndexEnd); both indices change
     * only under mSyncObject.
     */
    private int mCacheBufIndexStart = 0;
    private int mCacheBufIndexEnd = 0;
    private Object mSyncObject = new Object();
    /**
     * Starts with no permits; writeAudioData releases one only when mNeedWakeup is set, and
     * readAudioData2 waits on it when the cache is empty.
     */
    private Semaphore mSemp = new Semaphore(0);
    /**
     * True until preProcessAudioData has inspected a frame; emptyAudioData sets it again so the
     * next session re-detects the format.
     */
    private boolean mLanAudioFisrtFrame = true;
    /**
     * Set once the first frame is recognised as AAC; every later frame is then converted to PCM.
     */
    private boolean mLanAudioAcc = false;
    /**
     * One worker thread with an unbounded queue, so file appends run one at a time in submission
     * order.
     */
    Executor mExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    String mDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    String mFileName = "zhuquelie.pcm";


    /**
     * Time of the last successful read in units of 100 microseconds (nanoTime / 100000); 0 means
     * pacing has not started.
     */
    private long mLastReadDataTime = 0;
    private long mReadDataCnt = 0;
    private long mLogCnt = 1;
    /**
     * Target cache depth in 320-byte units; readAudioData2 shortens its wait above this depth and
     * lengthens it below.
     */
    private int mCacheCnt = 10;
    /**
     * True when the reader may be waiting, so the next write must release the semaphore; it starts
     * true so the first write wakes a reader.
     */
    private boolean mNeedWakeup = true;

    static {
        // The libraries load in this order inside one try. If one fails, the later ones are
        // skipped and the error is only printed, so the class still loads but native calls will
        // fail.
        try {
            System.loadLibrary("stlport_shared");
            System.loadLibrary("txlancommunication");
            System.loadLibrary("TVLANCommunication");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static LANCommunicationController getInstance() {
        if (g_Instance == null) {
            g_Instance = new LANCommunicationController();
        }
        return g_Instance;
    }

    //init function, hands the video frame render and sender pointers to native
    public void initLAN(Context context, String din, DeviceLanEventListener deviceLanEventListener, boolean bIsVideoProcess) {
        mContext = context;
        mDeviceLanEventListener = deviceLanEventListener;
        mIsVideoProcess = bIsVideoProcess;

        // Long.parseLong throws NumberFormatException on a non-numeric din. The native init runs
        // before the frame pointers are registered.
        initLANCommunication(Long.parseLong(din));
        setSenderRenderPtr();

        ApplicationInfo info = context.getApplicationInfo();
        String path = info.dataDir;
        String nativeLibraryDir = info.nativeLibraryDir;

        GraphicRenderMgr.getInstance().setDataLibDir(nativeLibraryDir, path);
    }

    public void setTXDeviceService(ITXDeviceCoreService service) {
        mTXDeviceService = service;
    }

    private void setSenderRenderPtr() {
        // Registers the sender pointer taken from VideoController and the render pointer taken
        // from GraphicRenderMgr with the native layer.
        setVideoFrameSenderFuncPtr(VideoController.getInstance().getLanVideoFrameSenderPtr());
        setVideoFrameRenderFuncPtrWithDin(GraphicRenderMgr.getInstance().getVideoFrameRenderFuncPtrWithDin());
    }


    /*----------------------------paircallbacks----------------------------------------------------*/
    private void onRecvDeviceRespond(long din, byte[] remark, byte[] headImageUrl) {
        // Each pairing callback here forwards to the listener only when one is set; with no
        // listener the event is dropped.
        if (mDeviceLanEventListener != null) {
            mDeviceLanEventListener.onRecvDeviceRespond(din, remark, headImageUrl);
        }
    }

    private void onDeviceScanTimeOut() {
        if (mDeviceLanEventListener != null) {
            mDeviceLanEventListener.onDeviceScanTimeOut();
        }
    }

    private void onDeviceConnectTimeOut(long din, int connectType) {
        if (mDeviceLanEventListener != null) {
            mDeviceLanEventListener.onDeviceConnectTimeOut(din, connectType);
        }
    }

    private void onDeviceConnectSuccess(long din, int connectType) {
        if (mDeviceLanEventListener != null) {
            mDeviceLanEventListener.onDeviceConnectSuccess(din, connectType);
        }
    }

    private void onDeviceConnectClosed(long din, int connectType) {
        if (mDeviceLanEventListener != null) {
            mDeviceLanEventListener.onDeviceConnectClosed(din, connectType);
        }
    }

    private void onLANAVRecvAudioData(long din, byte[] audioData) {
        byte[] audioDataTemp = audioData;
        if (null != audioDataTemp && audioDataTemp.length > 0) {
            // In the video process the frame goes to the cache that readAudioData drains.
            // Otherwise it is converted and handed straight to AudioTrackImpl together with the
            // listener.
            if (mIsVideoProcess) {
                LANCommunicationController.getInstance().writeAudioData(audioDataTemp);
            } else {
                QLog.e("onLANAVRecvAudioData", 2, "wrong!!!");
                // A null result from conversion means the frame is skipped rather than played.
                final byte[] data = preProcessAudioData(audioDataTemp);
                if (data != null) {
                    AudioTrackImpl.getInstance().setAudioByte(data);
                    AudioTrackImpl.getInstance().setAudioTrackListener(mDeviceLanEventListener);
                    AudioTrackImpl.getInstance().doPlay();
                }
            }
        }
    }

    private void onSendLANCommunicationCMD(byte[] data) {
        // The service call is wrapped because it can throw. A null service drops the command
        // silently, while the non-video path always reaches TXDeviceSDK.
        if (mIsVideoProcess) {
            try {
                if (mTXDeviceService != null) {
                    mTXDeviceService.sendLANCommunicationCMD(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            TXDeviceSDK.sendLANCommunicationCMD(data);
        }
    }

    private void onReceiveCMD(int seq, int cmdId, byte[] serialData) {
        if (mDeviceLanEventListener != null) {
            mDeviceLanEventListener.onReceiveCMD(seq, cmdId, serialData);
        }
    }

    private void onReceiveAckCMD(int seq, int cmdId, byte[] serialData) {
        if (mDeviceLanEventListener != null) {
            mDeviceLanEventListener.onReceiveAckCMD(seq, cmdId, serialData);
        }
    }
    /*---------------------------------paircollbacks-------------------------------------------------*/

    public void setVideoBitrate(int bitrate) {
        // Has effect only in the video process and targets the current call device, which is 0
        // when no call is set.
        if (mIsVideoProcess) {
            setVideoBitrate(mCallAVConnectedCameraDin, bitrate);
        }
    }

    public void requestIFrame() {
        if (mIsVideoProcess) {
            requestIFrame(mCallAVConnectedCameraDin);
        }
    }

    /**
     * Audio is stopped and the cache cleared before the video streams, so a reader blocked in
     * readAudioData2 sees an empty cache.
     */
    public void closeMonitorAVSession(ArrayList<Long> videoDinList, long audioDin) {
        QLog.e("monitorIPC", 4, "closeLocalAudioSession, din: " + audioDin);
        stopAudioStream(audioDin);
        emptyAudioData();
        for (long din: videoDinList) {
            QLog.e("monitorIPC", 4, "closeLocalVideoSession, din: " + din);
            stopVideoStream(din);
        }
    }

    public void closeCallAVSession() {
        // Streams stop and the cache is cleared before the channel closes; resetting the id to 0
        // last lets the next call's id be accepted.
        stopVideoStream(mCallAVConnectedCameraDin);
        stopAudioStream(mCallAVConnectedCameraDin);
        emptyAudioData();
        closeDeviceChannel(mCallAVConnectedCameraDin);
        setCalltAVConnectedCameraDin(0);
    }

    public void setCalltAVConnectedCameraDin(long din) {
        // Zero always clears. A nonzero id is accepted only when none is set, and it starts audio
        // with the current rate, which may still be 0. For example, setting 5 then 7 keeps 5.
        if (din == 0) {
            mCallAVConnectedCameraDin = din;
        } else if (mCallAVConnectedCameraDin == 0) {
            mCallAVConnectedCameraDin = din;
            startAudioStream(mCallAVConnectedCameraDin, mSuggestedAudioSampleRate);
        }
    }

    public void setSuggestedAudioSampleRate(int sampleRate) {
        // Same rule as the id setter: the first nonzero rate starts audio for the current id,
        // which may be 0. Setting the id first and then the rate calls startAudioStream twice,
        // first with rate 0.
        if (sampleRate == 0) {
            mSuggestedAudioSampleRate = sampleRate;
        } else if (mSuggestedAudioSampleRate == 0) {
            mSuggestedAudioSampleRate = sampleRate;
            startAudioStream(mCallAVConnectedCameraDin, mSuggestedAudioSampleRate);
        }
    }

    private void emptyAudioData() {
        // Indices and buffer are reset under the lock so they never change mid-read, and
        // mNeedWakeup is set so the next write releases a waiting reader.
        synchronized (mSyncObject) {
            //将缓存节点清零
            mCacheBufIndexStart = 0;
            mCacheBufIndexEnd = 0;
            mCacheBuf = null;
            mCacheBuf = new byte[mBufMaxLength];
            mNeedWakeup = true;
        }
        // Outside the lock, format detection and the pacing clock are reset, so the next frame is
        // re-examined and the reader waits for at least 320 bytes again.
        mLanAudioFisrtFrame = true;
        mLanAudioAcc = false;
        mReadDataCnt = 0;
        mLastReadDataTime = 0;
        QLog.d("lanaudiodata", 4, "emptyAudioData, clear all data");
    }

    private boolean isAACData(byte[] audioData) {
        // The 12-byte header must be present before the bytes at positions 0, 1 and 8 to 10 are
        // read.
        if (audioData == null || audioData.length < 12) {
            return false;
        }
        final int mediaType = audioData[0] & 0xFF;
        final int encodeType = audioData[1] & 0xFF;
        // AAC is recognised by type bytes 12 and 2 together with the characters 'A','A','C' at
        // offsets 8 to 10.
        return mediaType == 12 && encodeType == 2 && audioData[8] == 'A' && audioData[9] == 'A' && audioData[10] == 'C';
    }

    private byte[] convertAAC2Pcm(byte[] audioData) {
        if (audioData == null || audioData.length < 12) {
            return null;
        }
        // The payload after the 12-byte header is copied out and decoded by
        // AudioPlayer.convertTRAE2PCM, whose null result makes callers drop the frame.
        byte[] aacHead = new byte[audioData.length - 12];
        System.arraycopy(audioData, 12, aacHead, 0, audioData.length - 12);
        QLog.d("lanaudiodata", 4, "CAACConverter::GetSamplerate()" + AudioPlayer.getSampleRate());
        return AudioPlayer.convertTRAE2PCM(aacHead);
    }

    private byte[] preProcessAudioData(final byte[] audioData) {
        byte[] audioDataTemp = audioData;
        // Only the first frame decides the format; a non-AAC first frame makes every later frame
        // pass through unchanged.
        if (mLanAudioFisrtFrame) {
            boolean headIsAac = isAACData(audioDataTemp);
            if (headIsAac) {
                byte[] aacHead = new byte[audioDataTemp.length - 12];
                System.arraycopy(audioDataTemp, 12, aacHead, 0, audioDataTemp.length - 12);
                int[] headData = AudioPlayer.analyzeTRAEHeader(aacHead);
                // A non-positive sample value returns the raw frame and leaves the first-frame
                // flag set, so the next frame is tested again.
                if (headData[0] <= 0) {
                    return audioDataTemp;
                }
                final int channel = headData[1];
                final int sample = headData[0];
                QLog.d("lanaudiodata", 4, "writeAudioData aac, chanel: " + channel + ", sample:" + sample);
                mLanAudioAcc = true;
            }
            // This first frame is also converted below when it was found to be AAC.
            mLanAudioFisrtFrame = false;
        }

        if (mLanAudioAcc) {
            final byte[] data = convertAAC2Pcm(audioDataTemp);
            audioDataTemp = data;
        }
        return audioDataTemp;
    }

    private void write(String dirPath, String fileName, byte[] conByte) {
        try {
            // Only the last directory level is created, and mkdir failure is not checked; the
            // canWrite test below guards the append.
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdir();
            }
            File kk = new File(dir, fileName);
            if (!kk.exists()) {
                kk.createNewFile();
            }

            if (kk.exists() && kk.canWrite()) {
                //以流的形式写入文件
                FileOutputStream output = new FileOutputStream(kk, true);
                // The stream is opened in append mode, so the file grows with every frame across
                // sessions; IOException is only printed.
                try {
                    output.write(conByte);
                } finally {
                    output.close();
                }
                Log.w("FileUtils" ,"limit write success");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeAudioData(byte[] audioDataTemp) {
        QLog.d("lanaudiodata", 4, "writeAudioData to lock");
        // Conversion happens before taking the lock, so the critical section holds only the copy.
        final byte[] data = preProcessAudioData(audioDataTemp);

        if (data == null) {
            QLog.d("lanaudiodata", 4, "writeAudioData preProcessAudioData nill");
            return;
        }

        // The file append runs on the executor with the same array that is copied into the cache
        // below.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                write(mDirPath, mFileName, data);
            }
        });

        // The lock also covers mNeedWakeup, so a reader cannot set it between this append and the
        // wakeup check.
        synchronized (mSyncObject) {
            QLog.d("lanaudiodata", 4, "writeAudioData locked");
            // Example: with start 800000 and end 819000, a 500-byte frame gives 819500, which is
            // at least 819200. Compaction moves 19000 bytes to offset 0, end becomes 19500, and
            // the frame fits.
            if ((mCacheBufIndexEnd + data.length) >= mBufMaxLength) {
                //把指针重置到数组头
                mCacheBufIndexEnd -= mCacheBufIndexStart;
                // The source and destination overlap, which System.arraycopy handles as if through
                // a temporary copy.
                System.arraycopy(mCacheBuf, mCacheBufIndexStart, mCacheBuf, 0, mCacheBufIndexEnd);
                mCacheBufIndexStart = 0;
                //再次判断当前长度是否已经可以放下数据，如果还放不下就直接丢掉这次数据
                if ((mCacheBufIndexEnd + data.length) >= mBufMaxLength) {
                    //缓存数据满，需要丢掉当前帧
                    QLog.d("lanaudiodata", 4, "writeAudioData, cache data failed, data cache is full");
                } else {
                    // Reached only if compaction freed enough room; otherwise the frame is
                    // discarded and only logged.
                    System.arraycopy(data, 0, mCacheBuf, mCacheBufIndexEnd, data.length);
                    mCacheBufIndexEnd += data.length;
                }
            } else {
                //将数据存入缓存
                System.arraycopy(data, 0, mCacheBuf, mCacheBufIndexEnd, data.length);
                mCacheBufIndexEnd += data.length;
            }
            // At most one permit is released per wait, because the flag is cleared here and set
            // again only by an empty read or emptyAudioData.
            if (mNeedWakeup) {
                mSemp.release();
                QLog.d("lanaudiodata", 4, "writeAudioData, release semp");
                mNeedWakeup = false;
            }
            QLog.d("lanaudiodata", 4, "writeAudioData, cache size:" + (mCacheBufIndexEnd - mCacheBufIndexStart) + ", start:" + mCacheBufIndexStart + ",end:" + mCacheBufIndexEnd);
        }
        QLog.d("lanaudiodata", 4, "writeAudioData to unlock");
    }

    /**
     * Callers pass a buffer of at least sizeInBytes. The return value is sizeInBytes on success
     * and 0 on timeout or when data runs short.
     */
    public int readAudioData(byte[] audioData, int sizeInBytes) {
        return readAudioData2(audioData, sizeInBytes);
    }

    /**
     * 音频包抖动方案
     * @param audioData
     *         Buffer
     * @param sizeInBytes
     *         Buffer Size
     * @return
     */
    private int readAudioData2(byte[] audioData, int sizeInBytes) {
        // The request size is read whole; partial reads never happen, because a short cache leads
        // to waiting or 0.
        int dataSize = sizeInBytes;
        if (0 == mLastReadDataTime) {
            // Before pacing starts, at least 320 bytes must be cached. A 1-second wait ends either
            // with 0 or by falling into the loop with the clock still 0, so the first read is
            // immediate.
            if (mCacheBufIndexEnd < 320) { //等待缓存填满
                QLog.d("lanaudiodata", 4, "readAudioData, mCacheBufIndexEnd:" + mCacheBufIndexEnd);
                try {
                    boolean ret = mSemp.tryAcquire(1, TimeUnit.SECONDS);
                    if (!ret) {
                        QLog.d("lanaudiodata", 4, "readAudioData, tryAcquire1 failed");
                        dataSize = 0;
                        return dataSize;
                    }
                } catch (Exception e) {
                }
            } else {
                // The clock starts only once enough data is cached, and it is not changed on this
                // path.
                mLastReadDataTime = System.nanoTime() / 100000; //初始化一个时间点，用来和下次读取数据比较
                QLog.d("lanaudiodata", 4, "readAudioData, FirstCacheOverAtTime:"  + mLastReadDataTime + " mCacheBufIndexEnd:" + mCacheBufIndexEnd);

            }
        }

        // Busy-polls in roughly 100-nanosecond sleeps until enough time has passed since the last
        // read, then performs exactly one read attempt and breaks.
        for (; ; ) {
            // Times are in 100-microsecond units, so a wait of 100 equals 10 ms.
            long nowReadDataTime = System.nanoTime() / 100000; //当前的时间
            long diffTime = nowReadDataTime - mLastReadDataTime;
            // Cache depth in 320-byte units minus the target of 10. For example, 4800 bytes gives
            // 15 - 10 = 5.
            long temp = (mCacheBufIndexEnd - mCacheBufIndexStart) / 320;
            temp = temp - mCacheCnt;
            long needSleepTime;
            // Above target the wait shrinks by 1.5 units per extra chunk, floored at 10: depth 5
            // gives 92 units, or 9.2 ms.
            if (temp > 0) {
                double tempDouble = 100.0 + (-1.5) * temp;
                needSleepTime = (long) tempDouble;
                if (needSleepTime < 10) {
                    needSleepTime = 10;
                }
            } else {
                // Below target the wait grows by 10 units per missing chunk: 1600 bytes gives -5,
                // so 150 units, or 15 ms.
                needSleepTime = 100 + (-10) * temp;
            }
            // Reads happen only after the computed interval, so a deep cache drains faster and a
            // shallow one slower.
            if (diffTime >= needSleepTime) {
                boolean bShouldWait = false;
                synchronized (mSyncObject) {
                    // An empty cache sets mNeedWakeup so the next write releases the semaphore for
                    // the wait below.
                    if ((mCacheBufIndexStart + dataSize) > mCacheBufIndexEnd) {
                        QLog.d("lanaudiodata", 4, "readAudioData, read failed1, no data to read, read cnt:" + mReadDataCnt);
                        //没有数据可读了,
                        mNeedWakeup = true;
                        bShouldWait = true;
                    } else {
                        // A successful read clears the flag, so writers stop releasing permits
                        // while data is flowing.
                        mNeedWakeup = false;
                        System.arraycopy(mCacheBuf, mCacheBufIndexStart, audioData, 0, dataSize);
                        mCacheBufIndexStart += dataSize;
                        mReadDataCnt++;
                    }
                }
                QLog.d("lanaudiodata", 4, "readAudioData, readAudioData to unlock");
                // The semaphore wait is outside the lock so the writer can append meanwhile.
                if (bShouldWait) {
                    try {
                        // After 3 seconds with no write, 0 is returned and the clock is left
                        // unchanged. An interrupt is swallowed and falls through to the re-check.
                        boolean ret = mSemp.tryAcquire(3, TimeUnit.SECONDS);
                        if (!ret) {
                            dataSize = 0;
                            QLog.d("lanaudiodata", 4, "readAudioData, tryAcquire2 failed");
                            break;
                        }
                    } catch (Exception e) {
                    }
                    synchronized (mSyncObject) {
                        QLog.d("lanaudiodata", 4, "readAudioData locked");
                        // A woken reader may still find less than sizeInBytes cached, for example
                        // after emptyAudioData, and then returns 0.
                        if ((mCacheBufIndexStart + dataSize) > mCacheBufIndexEnd) {
                            //没有数据可读了
                            QLog.d("lanaudiodata", 4, "readAudioData, read failed2, no data to read, read cnt:" + mReadDataCnt);
                            dataSize = 0;
                            break;
                        } else {
                            System.arraycopy(mCacheBuf, mCacheBufIndexStart, audioData, 0, dataSize);
                            mCacheBufIndexStart += dataSize;
                            mReadDataCnt++;
                            QLog.d("lanaudiodata", 4, "readAudioData, read cnt:" + mReadDataCnt + "cache size:" + (mCacheBufIndexEnd - mCacheBufIndexStart));
                        }
                    }
                }
                QLog.d("lanaudiodata", 4, "readAudioData, jitter in start: " + mCacheBufIndexStart + ", end: " + mCacheBufIndexEnd);

                // Remaining depth in 320-byte chunks, used only for logging.
                long jitterNum = (mCacheBufIndexEnd - mCacheBufIndexStart) / 320;

                nowReadDataTime = System.nanoTime() / 100000; //当前的时间
                long temp2 = nowReadDataTime - mLastReadDataTime;
                // Long division runs before the float conversion, so the interval is whole
                // milliseconds: 153 units gives 15.0.
                float diffTime1 = temp2 / 10;  //计算本次读取数据和上次读取数据的间隔时间
                // Only one in five depth readings outside 5 to 20 chunks is logged.
                if (jitterNum > 20 || jitterNum < 5) {
                    mLogCnt++;
                    if (0 == (mLogCnt % 5)) {
                        QLog.d("lanaudiodata", 4, "readAudioData unlock jitterNum[" + jitterNum + "] diff:[" + diffTime1 + "ms]");
                    }
                }
                // The clock advances after each attempt that reaches this point, including a retry
                // that got data after waiting.
                mLastReadDataTime = nowReadDataTime;
                break;
            }
            try {
                // Sleeps 100000 nanoseconds between checks.
                Thread.sleep(0, 100000);
            } catch (Exception e) {
            }
        }
        // Equals sizeInBytes when data was copied, or 0 after a failed wait or a short cache.
        return dataSize;
    }

    /** for init before call the other api **/
    public native void initLANCommunication(long uin);

    //for video
    public native static void setVideoFrameSenderFuncPtr(int sendVideoFrameFuncPtr);

    public native static void setVideoFrameRenderFuncPtrWithDin(int renderVideoFrameFuncPtr);

    public native static void setVideoFrameRenderFuncPtr(int renderVideoFrameFuncPtr);

    /** action for device in lan connect**/
    public native static void startDeviceScan(int connectType);

    public native static void setCurrentPeerTinyId(long peerTinyId);

    public native static void recvLANCommunicationReply(byte[] data);

    public native static void sendCMD(long peerUin, int seq, int cmdId, byte[] data);

    public native static void ackCMD(long peerUin, int seq, int cmdId, byte[] data);

    public native static void startVideoStream(long peerUin);

    /**
     * Called for every listed monitor id and for the call id when sessions close.
     */
    public native static void stopVideoStream(long peerUin);

    public native static void requestIFrame(long peerUin);

    public native static void notifyDeviceConnect(long peerUin, int bitrate, int connectType);

    /**
     * Used by closeCallAVSession only after both streams for the id are stopped.
     */
    public native static void closeDeviceChannel(long din);


    public native static void setVideoBitrate(long din, int bitrate);

    /**
     * Called from both setters whenever either first takes a nonzero value, so the id or the rate
     * argument may still be 0.
     */
    public native static void startAudioStream(long din, int sampleRate);

    /**
     * Both close paths call this before emptyAudioData clears the cache.
     */
    public native static void stopAudioStream(long din);
}
