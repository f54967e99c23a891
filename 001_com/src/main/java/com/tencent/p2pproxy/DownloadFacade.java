/*
 * Bridges a native p2p proxy library to Java. The static initializer loads the library, and Java
 * callers reach it through the singleton's native methods. Native code calls back through the
 * static methods marked as called from c++; those callbacks are posted by pushMessage onto the
 * Handler made by initHandler. dispatchCallerMessage then decodes the byte-array and boxed
 * arguments and calls the play, download or adv listener set through the setters. Native requests
 * for CGI keys and video info arrive as JSON in getVkey, getVbkey and getVInfo, which build
 * requests with the static open-API credentials and run them as tasks, while per-request CGI error
 * codes live in a shared map written by setErrcode and read by getErrcode.
 */
package com.tencent.p2pproxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpproxy.apiinner.AdvDownloadListener;
import com.tencent.httpproxy.apiinner.PlayListener;
import com.tencent.httpproxy.apiinner.PrepareListener;
import com.tencent.httpproxy.download.DownloadListener;
import com.tencent.httpproxy.record.DownloadRecord;
import com.tencent.httpproxy.record.RecordInfo;
import com.tencent.httpproxy.DownloadFacadeInterface;
import com.tencent.httpproxy.utils.Logger;
import com.tencent.httpproxy.cgi.VkeyRequest;
import com.tencent.httpproxy.cgi.VkeyTask;
import com.tencent.httpproxy.cgi.VinfoRequest;
import com.tencent.httpproxy.cgi.VinfoTask;
import com.tencent.httpproxy.cgi.CgiManager;
import com.tencent.httpproxy.ProxyConfig;
import com.tencent.httpproxy.ProxyParams;
import com.tencent.moduleupdate.UpdateLibHelper;
import com.tencent.qqlive.ck.CKeyFacade;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The constructor is private, so instance() is the only way to get an object. Every static
 * callback from native resolves through that one object, so its listeners and Handler are the ones
 * each callback uses.
 */
public class DownloadFacade implements DownloadFacadeInterface {

    private static final String TAG = "p2pDownloadFacade";
    /**
     * Passed as the module name in the Logger calls made from this class.
     */
    private static final String FILE_NAME ="DownloadFacade.java";
    /**
     * Set once by the static initializer. It stays false when the player config disallows loading
     * or when loading fails, and callers can read it through isLoadSucess before relying on the
     * native methods.
     */
    private static boolean isLoadP2PSucess = false;
    private static int p2pVerMin = 255;

    private static boolean hasInstance = false;
    private static DownloadFacade mInstance;

    /**
     * Open-API credentials written by setOpenApi and read by the static CGI callbacks. While
     * mAccessToken is empty, no auth object is attached to the requests they build.
     */
    private static String mOpenId = "";
    private static String mAccessToken = "";
    private static String mOauthConsumeKey = "";
    private static String mPf = "";

    /**
     * Maps a CGI request id to the error code stored by setErrcode. It is a concurrent map because
     * setErrcode and the static getErrcode share no lock and can run on different threads.
     */
    private static ConcurrentHashMap<String, Integer> mCgiErrors = new ConcurrentHashMap<String, Integer>();

    public static boolean isLoadSucess() {
        return isLoadP2PSucess;
    }

    static {
        // Loads the library only when the player config allows it. A false result or any
        // Throwable, including a link error, leaves isLoadP2PSucess false, and the class still
        // finishes initializing so isLoadSucess can report the outcome.
        try {
            boolean isLoadProxy = true;
            if (!MediaPlayerConfig.PlayerConfig.is_allow_load_proxy) {
                isLoadProxy = false;
            }
            if (isLoadProxy) {
                isLoadP2PSucess = UpdateLibHelper.getInstance().LoadLibrary("p2p", "libp2pproxy.so");
            }

            //检查加载结果
            Logger.log(null, 54, 4, TAG,
                    "isLoadProxy :" + isLoadProxy + " , soload :" + isLoadP2PSucess);
        } catch (Throwable ex) {
            Log.d("test", "p2pproxyEx load so failed");
            isLoadP2PSucess = false;
        }
    }
    /**
     * Receives logPath from init as its xml argument, and its return value is handed back
     * unchanged by init.
     */
    private native int initNative(String appId, String guid, String xml);

    /**
     * Each listener is set by its synchronized setter and read by dispatchCallerMessage on the
     * Handler thread. A null listener turns the matching callback into a logged no-op.
     */
    private PrepareListener mPrepareListener;
    private DownloadListener mDownloadListener;
    private PlayListener mPlayListener;
    private AdvDownloadListener mAdvDownloadListener = null;
    /**
     * Message codes pushed by native code through pushCallerMessage, so the native side has to use
     * the same int values. A code with no case in dispatchCallerMessage falls through the switch
     * and nothing is called.
     */
    private static final int MSG_SWITCH_VIDEO_DIRECTORY_FAILED = 3;
    private static final int MSG_SWITCH_VIDEO_DIRECTORY_SUCC = 4;
    private static final int MSG_LOAD_RECORDS = 5;

    /**
     * Play-side codes are delivered to mPlayListener.
     */
    private static final int MSG_PLAY_ERROR = 200;
    private static final int MSG_PLAY_INFO_ERROR = 203;
    private static final int MSG_PLAY_INFO_DATA = 204;
    private static final int MSG_PLAY_PLAY_DATA_DOWNLOAD_FINISHED = 205;
    private static final int MSG_PLAY_PLAY_DATA_CONNECCTED = 206;
    private static final int MSG_PLAY_PLAY_URL_REQUEST_FAILED = 207;
    private static final int MSG_LOOP_PLAY_ALL_VIDEO_DOWNLOAD_FINISHED = 208;
    private static final int MSG_LOOP_PLAY_VIDEO_START_PLAY = 209;
    private static final int MSG_LOOP_PLAY_ADV_START_PLAY = 210;
    private static final int MSG_ADV_HLS_URL_ERROR = 211;
    private static final int MSG_PLAY_REQUEST_ERROR = 212;
    private static final int MSG_PLAY_VIDEO_NOT_FOUND = 213;
    //offline
    private static final int MSG_OFFLINE_ADDED = 300;
    private static final int MSG_OFFLINE_ERROR = 301;
    private static final int MSG_OFFLINE_FINISH = 302;
    private static final int MSG_OFFLINE_PROGRESS = 303;
    private static final int MSG_OFFLINE_FAILEDTOADD = 304;
    private static final int MSG_OFFLINE_REMOVED = 305;
    private static final int MSG_OFFLINE_FAILED_TO_REMOVE = 306;
    private static final int MSG_OFFLINE_STOPED = 307;
    private static final int MSG_OFFLINE_FAILED_TO_STOP = 308;
    private static final int MSG_OFFLINE_STARTED = 309;
    private static final int MSG_OFFLINE_FAILED_TO_START = 310;
    private static final int MSG_OFFLINE_BATCHED_REMOVE = 311;
    private static final int MSG_OFFLINE_BATCHED_START = 312;
    private static final int MSG_OFFLINE_BATCHED_STOP = 313;
    private static final int MSG_RECORD_DIRECTORY_SWITCHED = 314;
    private static final int MSG_OFFLINE_STATE_CHANGED = 399;
    private static final int MSG_OFFLINE_VERIFY_FAILED = 402;
    private static final int MSG_OFFLINE_DB_UPDATE = 403;
    //prepare
    private static final int MSG_PREPARE_OK = 400;
    private static final int MSG_PREPARE_ERROR = 401;
    //广告全部下载完毕
    private static final int MSG_AllAdvDownloadFinish = 600;


    /**
     * Created once by initHandler from the caller's Looper. pushMessage dereferences it, so
     * initHandler has to run before the first native callback arrives.
     */
    private Handler mMsgHandler;
    // 把消息投递到 mMsgHandler 所在线程再分发
    private synchronized void pushMessage(final int message, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5) {
        mMsgHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchCallerMessage(message, arg1, arg2, arg3, arg4, arg5);
            }
        });
    }

    /**
     * Runs on the Handler's thread. Each case reads its arguments by fixed position: byte[] values
     * become strings through Logger.bytesToString, and numbers are unboxed by cast. Offline
     * failure cases carry the error code in arg2 and record info in arg3, while success cases
     * carry record info in arg2. A cast failure or a listener exception lands in the outer catch
     * and is only logged, so the Handler thread keeps running.
     */
    private void dispatchCallerMessage(final int message, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        try {
            switch (message) {
                case MSG_PLAY_ERROR:
                    Logger.log(FILE_NAME, 572, 4,
                            TAG, String.format("Dispatch callback: play error, playid: %d, errorCode: %d.", ((Integer) arg1), ((Integer) arg2)));
                    if (mPlayListener != null)
                        mPlayListener.onPlayError((Integer) arg1, 10011, (Integer) arg2);
                    break;
                case MSG_PLAY_INFO_ERROR:
                    Logger.log(FILE_NAME, 580, 4, TAG,
                            String.format("Dispatch callback: play info error, id:%d", (Integer)arg1));
                    // The reason bytes in arg3 are decoded before the listener check, so decoding
                    // happens even when no listener is set.
                    String sReason = Logger.bytesToString((byte[])arg3);
                    if(mPlayListener != null)
                        mPlayListener.onPlayInfoError((Integer)arg1, (Integer)arg2, sReason);
                    break;
                case MSG_PLAY_INFO_DATA:
                    Logger.log(FILE_NAME, 563, 4,
                            TAG, String.format("Dispatch callback:OnPlayInfoData, id:%d.", ((Integer) arg1)));
                    if (mPlayListener != null) {
                        // The video info is decoded only when a listener exists.
                        String sVideoInfo = Logger.bytesToString((byte[])arg2);
                        mPlayListener.onPlayInfoData((Integer) arg1, sVideoInfo);
                    }
                    break;
                case MSG_PLAY_PLAY_DATA_CONNECCTED:
                    Logger.log(FILE_NAME, 563, 4,
                            TAG, String.format("Dispatch callback: play data connected, clip, id:%d.", ((Integer) arg1)));
                    if (mPlayListener != null) {
                        mPlayListener.onPlayDataConnected((Integer) arg1);
                    }
                    break;
                case MSG_PLAY_PLAY_DATA_DOWNLOAD_FINISHED:
                    Logger.log(FILE_NAME, 563, 4,
                            TAG, String.format("Dispatch callback: play download finish, clip, id:%d.", ((Integer) arg1)));
                    if (mPlayListener != null) {
                        mPlayListener.onPlayDownloadFinished((Integer) arg1, (Integer) arg2);
                    }
                    break;
                case MSG_PLAY_PLAY_URL_REQUEST_FAILED:
                    Logger.log(FILE_NAME, 563, 4,
                            TAG, String.format("Dispatch callback: play data failed, clip, id:%d.", ((Integer) arg1)));
                    if (mPlayListener != null) {
                        mPlayListener.onPlayUrlRequestFailed((Integer) arg1);
                    }
                    break;
                case MSG_LOOP_PLAY_ALL_VIDEO_DOWNLOAD_FINISHED:
                    Logger.log(FILE_NAME, 563, 4, TAG, String.format("Dispatch callback: all video download finish, id:%d.", (Integer) arg1));
                    if (mPlayListener != null)
                        mPlayListener.onAllVideoDownloadFinished((Integer) arg1);
                    break;
                case MSG_LOOP_PLAY_VIDEO_START_PLAY:
                    // In the loop-play cases arg1 is a byte[] play id rather than an Integer as in
                    // the clip cases above, so the id reaches the listener as a string.
                    String playID = Logger.bytesToString((byte[]) arg1);
                    Logger.log(FILE_NAME, 563, 4, TAG, String.format("Dispatch callback: loop play video start play, id:%s.", playID));
                    if (mPlayListener != null)
                        mPlayListener.onLoopPlayVideoStartPlay(playID);
                    break;
                case MSG_LOOP_PLAY_ADV_START_PLAY:
                    String sPlayID = Logger.bytesToString((byte[]) arg1);
                    Logger.log(FILE_NAME, 563, 4, TAG, String.format("Dispatch callback: loop play adv start play, id:%s", sPlayID));
                    if (mPlayListener != null)
                        mPlayListener.onLoopPlayAdvStartPlay(sPlayID);
                    break;
                case MSG_ADV_HLS_URL_ERROR:
                    String sAdvPlayID = Logger.bytesToString((byte[]) arg1);
                    String sAdvUrl = Logger.bytesToString((byte[])arg2);

                    Logger.log(FILE_NAME, 563, 4, TAG, String.format("Dispatch callback:  adv hls url error, id:%s.", sAdvPlayID));
                    if(mPlayListener != null)
                        mPlayListener.onAdvHlsUrlError(sAdvPlayID, sAdvUrl);
                    break;
                // The braces scope id to this case so later cases can reuse the same local name.
                case MSG_PLAY_REQUEST_ERROR: {
                    String id = Logger.bytesToString((byte[]) arg1);
                    Logger.log(FILE_NAME, 563, 4, TAG, String.format("Dispatch callback: loop play request error, id:%s, errorType:%s.", id, Integer.toString((Integer) arg2)));
                    if (mPlayListener != null)
                        mPlayListener.onLoopPlayRequestError(id, (Integer) arg2);
                }
                break;
                case MSG_PLAY_VIDEO_NOT_FOUND:
                    Logger.log(FILE_NAME, 563, 4, TAG, String.format("Dispatch callback: play video not found, id:%d,", (Integer) arg1));
                    if (mPlayListener != null)
                        mPlayListener.onPlayVideoNotFound(1, arg1, null, null);
                    break;
                // Storage cases get a storage id as bytes in arg1 and report to the download
                // listener, not the play listener.
                case MSG_LOAD_RECORDS: {
                    String storageId = Logger.bytesToString((byte[])arg1);
                    Logger.log(FILE_NAME, 916, 4, TAG, String.format("Dispatch callback: offline load records success, storageId:%s", storageId));
                    if (mDownloadListener != null) {
                        mDownloadListener.onLoadRecords(storageId);
                    }
                }
                break;
                case MSG_SWITCH_VIDEO_DIRECTORY_FAILED: {
                    String storageId = Logger.bytesToString((byte[])arg1);
                    Logger.log(FILE_NAME, 916, 4, TAG,
                            String.format("Dispatch callback: offline switch video directory failed, storageId:%s, errorCode:%s", storageId, Integer.toString((Integer)arg2)));
                    if (mDownloadListener != null) {
                        mDownloadListener.onSwitchVideoDirectoryFailed(storageId, (Integer)arg2);
                    }
                }
                break;
                case MSG_SWITCH_VIDEO_DIRECTORY_SUCC: {
                    String storageId = Logger.bytesToString((byte[])arg1);
                    Logger.log(FILE_NAME, 916, 4, TAG, String.format("Dispatch callback: offline  switch video directory success, storageId:%s", storageId));
                    if (mDownloadListener != null) {
                        mDownloadListener.onSwitchVideoDirectorySucc(storageId);
                    }
                }
                break;
                case MSG_OFFLINE_ADDED: {
                    // A successful add carries the record id in arg1 and the record info in arg2,
                    // both as bytes.
                    String recordId = Logger.bytesToString((byte[])arg1);
                    String recordInfo = Logger.bytesToString((byte[])arg2);
                    Logger.log(FILE_NAME, 916, 4, TAG, String.format("Dispatch callback: offline add record success, recordId:%s", recordId));
                    if (mDownloadListener != null) {
                        mDownloadListener.onOfflineAdded(recordId, recordInfo);
                    }
                }
                break;
                case MSG_OFFLINE_ERROR: {
                    String id = Logger.bytesToString((byte[])arg1);
                    String recordInfo = Logger.bytesToString((byte[])arg3);
                    Logger.log(FILE_NAME, 588, 4, TAG, String.format("Dispatch callback: offline error, id:%s", id));
                    if (mDownloadListener != null) {
                        mDownloadListener.onOfflineError(id, (Integer) arg2, recordInfo);
                    }
                }
                break;
                case MSG_OFFLINE_FINISH: {
                    String id = Logger.bytesToString((byte[])arg1);
                    String recordInfo = Logger.bytesToString((byte[])arg2);

                    Logger.log(FILE_NAME, 597, 4, TAG, String.format("Dispatch callback: offline finish, id:%s", id));
                    if (mDownloadListener != null) {
                        mDownloadListener.onOfflineFinish(id, recordInfo);
                    }
                }
                break;
                // Progress is the only offline case that logs nothing, and its arguments mix
                // types: arg2 and arg4 must be Long, arg3 Integer and arg5 the bytes for sUpView.
                // Any mismatch throws in the cast, and that update is dropped.
                case MSG_OFFLINE_PROGRESS: {

                    String id = Logger.bytesToString((byte[])arg1);
                    String sUpView = Logger.bytesToString((byte[])arg5);
                    if (mDownloadListener != null) {
                        mDownloadListener.onOfflineProgress(id, (Long) arg2, (Integer) arg3, (Long) arg4, sUpView);
                    }
                }
                break;
                case MSG_OFFLINE_FAILEDTOADD: {
                    String recordId = Logger.bytesToString((byte[])arg1);
                    String recordInfo = Logger.bytesToString((byte[])arg3);
                    Logger.log(FILE_NAME, 916, 4, TAG,
                            String.format("Dispatch callback: offline add record failed, recordId:%s， errorCode:%s", recordId, Integer.toString((Integer)arg2)));
                    if (mDownloadListener != null) {
                        mDownloadListener.onOfflineFailedToAdd(recordId, (Integer) arg2, recordInfo);
                    }
                }
                break;
                case MSG_OFFLINE_REMOVED: {
                    String id = Logger.bytesToString((byte[])arg1);
                    String recordInfo = Logger.bytesToString((byte[])arg2);

                    Logger.log(FILE_NAME, 627, 4, TAG, String.format("Dispatch callback: offline removed, id:%s", id));
                    if (mDownloadListener != null) {
                        mDownloadListener.onOfflineRemoved(id, recordInfo);
                    }
                }
                break;
                case MSG_OFFLINE_FAILED_TO_REMOVE: {
                    String id = Logger.bytesToString((byte[])arg1);
                    String recordInfo = Logger.bytesToString((byte[])arg3);

                    Logger.log(FILE_NAME, 660, 4, TAG, String.format("Dispatch callback: offline failed to remove, id:%s", id));
                    if (mDownloadListener != null) {
                        mDownloadListener.onOfflineFailedToRemove(id, (Integer) arg2, recordInfo);
                    }
                }
                break;
                case MSG_OFFLINE_STOPED: {
                    String id = Logger.bytesToString((byte[])arg1);
                    String recordInfo = Logger.bytesToString((byte[])arg2);

                    Logger.log(FILE_NAME, 668, 4, TAG, String.format("Dispatch callback: offline stoped, id:%s", id));
                    if (mDownloadListener != null) {
                        mDownloadListener.onOfflineStopped(id, recordInfo);
                    }
                }
                break;
                case MSG_OFFLINE_FAILED_TO_STOP: {
                    String id = Logger.bytesToString((byte[])arg1);
                    String recordInfo = Logger.bytesToString((byte[])arg3);

                    Logger.log(FILE_NAME, 676, 4, TAG, String.format("Dispatch callback: offline failed to stop, id:%s", id));
                    if (mDownloadListener != null) {
                        mDownloadListener.onOfflineFailedToStop(id, (Integer) arg2, recordInfo);
                    }
                }
                break;
                case MSG_OFFLINE_STARTED: {
                    String id = Logger.bytesToString((byte[])arg1);
                    String recordInfo = Logger.bytesToString((byte[])arg2);

                    Logger.log(FILE_NAME, 684, 4, TAG, String.format("Dispatch callback: offline started, id:%s", id));
                    if (mDownloadListener != null) {
                        mDownloadListener.onOfflineStarted(id, recordInfo);
                    }
                }
                break;
                case MSG_OFFLINE_FAILED_TO_START: {
                    String id = Logger.bytesToString((byte[])arg1);
                    String recordInfo = Logger.bytesToString((byte[])arg3);

                    Logger.log(FILE_NAME, 692, 4, TAG, String.format("Dispatch callback: offline failed to start, id:%s", id));
                    if (mDownloadListener != null) {
                        mDownloadListener.onOfflineFailedToStart(id, (Integer) arg2, recordInfo);
                    }
                }
                break;
                case MSG_OFFLINE_STATE_CHANGED: {
                    String id = Logger.bytesToString((byte[])arg1);
                    String recordInfo = Logger.bytesToString((byte[])arg3);

                    Logger.log(FILE_NAME, 692, 4, TAG, String.format("Dispatch callback: offline state changed, id:%s, state:%s", id, Integer.toString((Integer) arg2)));
                    if (mDownloadListener != null) {
                        mDownloadListener.onOfflineStateChanged(id, (Integer) arg2, recordInfo);
                    }
                }
                break;
                // Routed to the adv listener rather than the play listener; this message uses none
                // of its arguments.
                case MSG_AllAdvDownloadFinish: {
                    Logger.log(FILE_NAME, 563, 4, TAG, "Dispatch callback:AllAdvDownloadFinish");
                    if (mAdvDownloadListener != null) {
                        mAdvDownloadListener.onAllAdvDownloadFinish();
                    }
                    break;
                }
                // Here arg3 is a Long size, unlike the other offline cases where arg3 holds record
                // bytes.
                case MSG_OFFLINE_VERIFY_FAILED: {
                    String recordId = Logger.bytesToString((byte[])arg1);
                    Logger.log(FILE_NAME, 977, 4, TAG,
                            String.format("Dispatch callback: offline verify record failed, recordId:%s，state:%s, currentSize:%s", recordId, Integer.toString((Integer)arg2), Long.toString((Long)arg3)));
                    if (mDownloadListener != null) {
                        mDownloadListener.onOfflineVerifyFailed(recordId, (Integer) arg2, (Long) arg3);
                    }
                }
                break;
                // The counters come first (arg1, arg2, arg3, logged as finished, process and
                // total), and the id and record follow in arg4 and arg5. The record string is
                // parsed into a RecordInfo only when a listener exists.
                case MSG_OFFLINE_DB_UPDATE: {
                    String recordId = Logger.bytesToString((byte[])arg4);
                    String recordInfo = Logger.bytesToString((byte[])arg5);
                    Logger.log(FILE_NAME, 0, 4, TAG,
                            String.format("Dispatch callback: update process, finished:%s, process:%s, total:%s", Integer.toString((Integer)arg1), Integer.toString((Integer)arg2), Integer.toString((Integer)arg3)));
                    if (mDownloadListener != null) {
                        RecordInfo record = new RecordInfo(recordInfo);
                        mDownloadListener.onOfflineDbUpdate((Integer)arg1, (Integer)arg2, (Integer)arg3, recordId, record);
                    }

                }
                break;
            }
        } catch (Throwable ex) {
            Logger.log(FILE_NAME, 813, 6, TAG, ex.toString());
        }
    }

    /**
     * 单例，同步方法保证线程安全
     */
    public synchronized static DownloadFacade instance() {
        // Created lazily on the first call. The class-level lock makes concurrent first calls,
        // including static callbacks from native, all get the same object.
        if (mInstance == null) {
            mInstance = new DownloadFacade();
        }
        return mInstance;
    }

    /**
     * Does no setup, so the listeners and the Handler stay null until their setters and
     * initHandler run.
     */
    private DownloadFacade() {
    }

    /**
     * 初始化 DownloadFacade
     * @param userData 用户自定义参数
     */
    public int init(String appId, String guid, String logPath, Map<String, Object>userData) {
        // Native init has to come first because setUserData forwards values through native
        // setters. The two pushEvent ids are sent before user data is applied. The native init
        // result is returned, but the later steps run whatever its value.
        int ret = initNative(appId, guid, logPath);
        pushEvent(9);
        pushEvent(4);
        setUserData(userData);
        return ret;
    }

    private native byte[] getVersionEx();
    @Override
    public String getVersion() {
        // Returns null if the native call or the decoding throws an Exception. Errors such as
        // UnsatisfiedLinkError are not caught and reach the caller.
        String version = null;
        try {
            version = Logger.bytesToString(getVersionEx());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * Accepts the context but keeps nothing.
     */
    public void setContext(Context applicationContext) {}

    static public native void setVKeyXml(String vid, String xml, int videoType, int errCode);
    static public native void setVInfoXml(String vid, String xml, int errCode);

    // 设置 LogServer 路径
    public native boolean initLogServer(String exportPath);

    @Override
    public native int startLivePlay(String playId,String url, String cookie, int definition, String Noip);
    @Override
    public native void stopLivePlay(int id);
    @Override
    public native int setLiveLibraryPath(String path);
    @Override
    public native void setServerConfig(String config);
    @Override
    public native int setNextVid(int pid, String vid, String format, boolean isDRM, boolean autoStart);
    /**
     * An overload outside DownloadFacadeInterface that takes a formatId and has no autoStart flag.
     */
    public native int setNextVid(int pid, int formatId, String vid, String format, boolean isDRM);
    @Override
    public native byte[] getCurrentPlayCDNURL();

    @Override
    public native void clearChargeVideoInfo();

    @Override
    public native void setPlayCapacity(int playCapacity);
    @Override
    public native void SetPlayTime(int pid,int buffer,int play);
    @Override
    public native void setRemainTime(int pid,int remainTime);
    @Override
    public native void setPlayingState(int pid, int state);
    @Override
    public native void pushEvent(int msgId);
    public native boolean hasPlayId(int pid);
    @Override
    public native long getCurrentDuration(int playId);
    @Override
    public native long getCurrentOffset(int playId);
    @Override
    public native long getTotalOffset(int playId);
    @Override
    public native void setPlayDataError(int playId, int errCode);
    @Override
    public native byte[] startPlayMutliPlay(String playID);

    @Override
    public native int getErrorCode(int playId);
    public native byte[] getCurrentVideoStorage();


    public native int setP2PLibraryPath(String p2pFilePath);
    public native void setVideoStorage(String storageId, String folder);
    public native void removeVideoStorage(String storageId);
    public native void switchVideoStorage(String storageId);
    public native void setStorageDevicesInfo(String sdInfo);
    public native void setVideoStorageState(String storageId, int state);
    public native void loadOfflineDownloads(boolean sdcardScan);
    public native void startUpdateRecordByIndex(int index);
    public native void prepareHLS(int playId);
    @Override
    public native void prepareMP4(int playId);
    @Override
    public native void deinit();
    public native byte[] getReportID(int playId);
    @Override
    public native void setCookie(String cookie);
    /**
     * Starts a download from a vid with format and clip details; the single-argument overload
     * further down starts one by record id.
     */
    public native boolean startDownload(String vid, String format, String guid, boolean isDRM, boolean autoStart, int playClipNo, String category_head_url, int formatId);
    /**
     * The two stopDownload overloads differ only in the clearstate flag.
     */
    public native boolean stopDownload(String vid, boolean clearstate);
    public native boolean stopDownload(String vid);
    public native void setLicense(String license, int size);
    public native boolean updateDownloadPosition(String vid, int clipNo);
    public native DownloadRecord[] getAllUnFinishRecords();
    public native boolean convertVideoCacheMP4v1(String sourceFilePath, String outputFilePath, String token);
    public native boolean addFakeVideoInfo(String sIdFmt, String storagePath, long nClipsize);
    public native void setAdvRemainTime(int nSeconds);
    @Override
    public native DownloadRecord getRecord(String vid);
    public native byte[] buildPlayURLHLS(int playId);
    @Override
    public native byte[] buildPlayURLMP4(int playId, boolean b);
    public native byte[] HlsM3u8UrlBack(int playId);
    public native void setTryAccelerate(boolean flag);

    public native void clearCache();
    @Override
    public native int GetDownloadSpeed(int playId, int clipNo);
    @Override
    public native void SetIsCharge(int playId, boolean isCharge);
    @Override
    public native void SetGuid(int playId, String guid);
    @Override
    public native boolean isLocalVideo(int playId);
    @Override
    public native boolean isPermitForceOnline(int playId);
    public native void clearUserData();
    public native void setUserDataString(String keyString, String valString);
    public native void setUserDataInt(String keyString, int val);

    public native byte[] getVideoStorageDirectory(String storageId);
    public native byte[][] getVideoStorageNames();
    public native int getVideoStorageState(String storageId);
    @Override
    public native int StartPlayByUrl(int requestType, int pid, int ip, String fileName, String url, int key, String port);
    @Override
    public native int startPlayByVid(int requestType, String vid, String format, boolean immediately, long curClipNo, long lastClipNo, int videoDefinition, int key);
    public native int startPlayTV(int requestType, String vid, String format, boolean seekType, String vinfo, long offset, long duration, long header, int len);
    public native int startPlayEx(int requestType, String vid, String fileID, boolean isTVKStream, int accMode);
    public native int startPlay(int duration, String imei, String strUid, int status);
    /**
     * These take arrays; the List form of stopDownloads below converts before calling its native
     * overload.
     */
    public native boolean startDownloads(String[] recordIDs);
    public native boolean stopDownloads(String[] recordIDs, boolean force);
    public native boolean removeDownloadRecords(String[] recordIDs);
    public native boolean removeDownloadRecord(String recordID);
    public native boolean startDownload(String recordID);
    public native byte[] getP2POfflineVersion();
    public native boolean resumeDownload(String path, String fileID);
    public native void setCgiErrorCode(int playType, String requestId, int errCode);
    @Override
    public native void stopPlay(int playId);

    /**
     * Empty; calls are accepted and do nothing.
     */
    public void prepareClipMP4(int playType, int formatId) {
    }

    public int startPlayEx_V3(int playType, String vid, String fileID, boolean isTVKStream, boolean accMode, int formatId) {
        // Forwards to startPlayEx with formatId in its last int position; the boolean accMode is
        // not forwarded.
        return startPlayEx(playType, vid, fileID, isTVKStream, formatId);
    }

    @Override
    public int startPlayEx_V5(int playType, String vid, String param, String info, boolean isTVKStream, boolean accMode, int formatID, Map<String, String> paramMap) {
        // Passes param and info to startPlayEx as its vid and fileID, with formatID in the last
        // position. The vid, accMode and paramMap arguments are not passed on.
        return startPlayEx(playType, param, info, isTVKStream, formatID);
    }

    public int startPlayEx_V4(int playType, String vid, String param, String info, boolean isTVKStream, boolean accMode, int formatID) {
        // Same forwarding as startPlayEx_V5, without the map.
        return startPlayEx(playType, param, info, isTVKStream, formatID);
    }

    @Override
    public synchronized void setPrepareListener(PrepareListener listener) {
        mPrepareListener = listener;
    }

    public synchronized void setDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }

    @Override
    public synchronized void setPlayListener(PlayListener listener) {
        mPlayListener = listener;
    }

    // AdvDownloadListener
    @Override
    public synchronized void setAdvDownloadListener(AdvDownloadListener listener) {
        mAdvDownloadListener = listener;
    }


    // Call from c++, do not change the function name
    private static void pushCallerMessage(int message, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        // Only MSG_PLAY_INFO_DATA is logged at entry, on the native calling thread. Each message
        // then goes to the singleton's Handler, so listeners run on its Looper rather than on the
        // native thread.
        if (message == MSG_PLAY_INFO_DATA) {
            Logger.log(FILE_NAME, 563, 4, TAG, String.format("pushCallerMessage:OnPlayInfoData, id:%d.", (Integer) arg1));
        }
        DownloadFacade.instance().pushMessage(message, arg1, arg2, arg3, arg4, arg5);
    }

    private long getBufferLength() {
        // Returns 0 when no play listener is set; the other getters below return -1 in that case.
        return mPlayListener != null ? mPlayListener.getBufferLength() : 0;
    }

    // Call from c++, do not change the function name
    private static long getPlayerBufferLength() {
        // Static entry for native code; it routes to the singleton, which asks the play listener.
        // The wrappers below work the same way.
        return DownloadFacade.instance().getBufferLength();
    }

    private int getPlayClipNo() {
        return mPlayListener != null ? mPlayListener.getPlayClipNo() : -1;
    }

    // Call from c++, do not change the function name
    private static int getCurrentPlayClipNo() {
        return DownloadFacade.instance().getPlayClipNo();
    }

    private long getPlayPosition() {
        return mPlayListener != null ? mPlayListener.getPlayPosition() : -1;
    }

    // Call from c++, do not change the function name
    private static long getCurrentPlayPosition() {
        return DownloadFacade.instance().getPlayPosition();
    }

    private long getAdvRemainTime() {
        return mPlayListener != null ? mPlayListener.getAdvRemainTime() : -1;
    }

    // Call from c++, do not change the function name
    private static long getCurrentAdvRemainTime() {
        // Also used by setCurAdvRemainTime on the Java side.
        return DownloadFacade.instance().getAdvRemainTime();
    }
    @Override
    public int getDWType() {
        // Always 0 here.
        return 0;
    }

    @Override
    public void setOpenApi(String openid, String accessToken, String oauthConsumeKey, String pf) {
        mOpenId = openid;
        mAccessToken = accessToken;
        mOauthConsumeKey = oauthConsumeKey;
        mPf = pf;
    }

    public void initHandler(Looper msgLooper) {
        // Only the first call has an effect. Later calls with another Looper are ignored, so
        // messages keep going to the first thread.
        if(mMsgHandler == null)
            mMsgHandler = new Handler(msgLooper);
    }


    /**
     * Copies the list into an array for the native overload, for example [a, b] becomes {a, b},
     * and returns the native result. An empty list returns false without a native call, and a null
     * list throws.
     */
    public boolean stopDownloads(List<String> recordIDs, boolean free) {
        boolean ret = false;
        if(recordIDs.size() > 0){
            String[] recordIds = new String[recordIDs.size()];
            for(int i=0;i< recordIDs.size();i++)
                recordIds[i] = recordIDs.get(i);
            ret = stopDownloads(recordIds,free);
        }
        return ret;
    }

    /**
     * Always returns false and starts nothing.
     */
    public boolean initLogClient(int nProcessId, long level) {return false;}

    public void printTag(String moudle, int lineNo, int level, String tag,String msg) {
        Logger.log(moudle, lineNo, level, tag, msg);
    }

    /**
     * Decodes the three byte arrays as UTF-8 before mapping the level. Native levels 0 to 4 are
     * reversed into 6 down to 2, so 1 becomes 5 and 4 becomes 2; any other value passes through
     * unchanged. If decoding throws, the exception text is logged with the level as received,
     * because the mapping has not run yet.
     */
    public void onPrintLog(byte[] strModuleId, int nLineNo, int nLevel,byte[] szTag, byte[] strLog) {
        String szModuleId = "";
        String sTag = "";
        String sLog = "";
        try {
            szModuleId = new String(strModuleId, "UTF-8");
            sLog =  new String(strLog, "UTF-8");
            sTag = new String(szTag, "UTF-8");

            // 把底层日志级别转换为 Java 端日志级别
            if ((byte)0 == nLevel) {
                nLevel = 6;
            }else if ((byte)1 == nLevel){
                nLevel = 5;
            }else if ((byte)2 == nLevel){
                nLevel = 4;
            }else if ((byte)3 == nLevel){
                nLevel = 3;
            }else if ((byte)4 == nLevel){
                nLevel = 2;
            }

            Logger.log(szModuleId, nLineNo, nLevel, sTag, sLog);

        } catch (UnsupportedEncodingException e) {
            Logger.log(szModuleId, nLineNo, nLevel, sTag, e.toString());
        }

    }

    /**
     * Takes the last dot-separated part as the number: "3.1.27" gives 27. A non-numeric last part
     * such as "abc" throws inside and gives 0, as do null and blank strings. The regex [.] matches
     * a literal dot.
     */
    private static int getVerNum(String sVerString) {
        int nVerNum = 0;
        try {
            if (sVerString != null && sVerString.trim().length() != 0) {
                String sVers[] = sVerString.split("[.]");
                if (sVers != null && sVers.length > 0) {
                    nVerNum = Integer.parseInt(sVers[sVers.length - 1]);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return nVerNum;
    }
    /*
    * 获取CGI Vkey的回调函数
    * strJson json格式数据包括requestID
    */
    public static void getVkey(byte[] strJson) {
        try {
            String sJson = Logger.bytesToString(strJson);
            // optJSONObject returns null when the GetVkey key is absent, and the next line then
            // throws; getString for fileName throws when that key is missing. In either case the
            // outer catch prints the trace and no request is sent. The opt reads fall back to
            // empty strings or 0.
            JSONObject jArg = (new JSONObject(sJson)).optJSONObject("GetVkey");
            String requestID = jArg.optString("requestId");
            int playType = jArg.optInt("requestType");
            String vid = jArg.optString("vid");
            int format = jArg.optInt("formatId");
            String vt = jArg.optString("vt");
            String fileName = jArg.getString("fileName");
            int isCharge = jArg.optInt("isCharge");
            String upcPaths = jArg.optString("upcPaths");
            String upcSPIPs = jArg.optString("upcSPIPs");
            String upcSPPORTs = jArg.optString("upcSPPORTs");
            String isUpc = jArg.optString("isUpc");
            String sLnk = jArg.optString("lnk");
            int nTaskId = jArg.optInt("taskId");
            Logger.log(FILE_NAME, 0, 4, TAG, "get vkey playType:" + playType + " requestID:" + requestID + " vid:" + vid + " format:" + format
                    + " vt:" + vt + " filename:" + fileName + " isCharge:" + isCharge);

            String upgradeTempUrl = ProxyConfig.getInstance().getServerConfig();

            String clientInfoA =  "";
            String clientInfoB =  "";

            // playType 0 sends the OS version and channel as the two client-info fields; every
            // other type sends the device model and network type.
            if (playType == 0) {
                clientInfoA = ProxyParams.getInstance().getOsVersion();
                clientInfoB = ProxyParams.getInstance().getChannel();
            }
            else {
                clientInfoA = ProxyParams.getInstance().getDeviceModel();
                clientInfoB = ProxyParams.getInstance().getNetworkType();
            }
            VkeyRequest.VkeyAuth auth = null;
            // Auth is attached only when setOpenApi left a non-empty access token.
            if (!TextUtils.isEmpty(mAccessToken)) {
                auth = new VkeyRequest.VkeyAuth(mOpenId, mAccessToken, mOauthConsumeKey, mPf);
            }
            VkeyRequest request = null;
            // An empty isUpc builds a request with auth and no upc fields. A non-empty one adds
            // the upc paths, IPs and ports and never calls auth. In both, format is sent as its
            // decimal string, so 2 becomes "2".
            if(TextUtils.isEmpty(isUpc)) {
                request = new VkeyRequest.VkeyRequestBuilder(vid)
                        .auth(auth)
                        .format(String.format("%d", format))
                        .vt(vt)
                        .fileName(fileName)
                        .serverConfig(upgradeTempUrl)
                        .clientInfo(clientInfoA)
                        .clientInfoBak(clientInfoB)
                        .requestType(playType)
                        .requestId(requestID)
                        .isCharge(isCharge)
                        .fileKind(1)
                        .lnk(sLnk)
                        .taskId(nTaskId)
                        .build();
            } else  {
                request = new VkeyRequest.VkeyRequestBuilder(vid)
                        .format(String.format("%d", format))
                        .vt(vt)
                        .fileName(fileName)
                        .serverConfig(upgradeTempUrl)
                        .clientInfo(clientInfoA)
                        .clientInfoBak(clientInfoB)
                        .requestType(playType)
                        .requestId(requestID)
                        .isCharge(isCharge)
                        .fileKind(1)
                        .lnk(sLnk)
                        .taskId(nTaskId)
                        .isUpc(isUpc)
                        .upcPaths(upcPaths)
                        .upcSpIps(upcSPIPs)
                        .upcSpPorts(upcSPPORTs)
                        .build();
            }
            // Executed without waiting for a result; getVkey returns right away.
            new VkeyTask(playType, request).execute();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Same flow as getVkey for the GetVbkey object. It adds startClipNo and endClipNo, which
     * default to 0 when absent, uses fileKind 0 instead of 1, and has no upc branch.
     */
    public static void getVbkey(byte[] strJson) {
        try {
            String sJson = Logger.bytesToString(strJson);
            JSONObject jArg = (new JSONObject(sJson)).optJSONObject("GetVbkey");
            String requestID = jArg.optString("requestId");
            int playType = jArg.optInt("requestType");
            String vid = jArg.optString("vid");
            int format = jArg.optInt("formatId");
            String vt = jArg.optString("vt");
            String fileName = jArg.getString("fileName");
            int isCharge = jArg.optInt("isCharge");
            int startClipNo = jArg.optInt("startClipNo");
            int endClipNo = jArg.optInt("endClipNo");
            String sLnk = jArg.optString("lnk");
            int nTaskId = jArg.optInt("taskId");

            Logger.log(FILE_NAME, 0, 4, TAG, "get vbkey playType:" + playType + "playID:" + requestID + " vid:" + vid + " format:" + format
                        + " vt:" +vt + " filename:" + fileName + " isCharge:" + isCharge + " startClip:" + startClipNo  + " endClip:" + endClipNo);
            String upgradeTempUrl = ProxyConfig.getInstance().getServerConfig();

            String clientInfoA = "";
            String clientInfoB = "";

            if (playType == 0) {
                clientInfoA =  ProxyParams.getInstance().getOsVersion();
                clientInfoB = ProxyParams.getInstance().getChannel();
            }
            else {
                clientInfoA =  ProxyParams.getInstance().getDeviceModel();
                clientInfoB = ProxyParams.getInstance().getNetworkType();
            }

            VkeyRequest.VkeyAuth auth = null;
            if (!TextUtils.isEmpty(mAccessToken)) {
                auth =new VkeyRequest.VkeyAuth(mOpenId, mAccessToken, mOauthConsumeKey, mPf);
            }
            VkeyRequest request = new VkeyRequest.VkeyRequestBuilder(vid)
                    .auth(auth)
                    .format(String.format("%d", format))
                    .vt(vt)
                    .fileName(fileName)
                    .serverConfig(upgradeTempUrl)
                    .clientInfo(clientInfoA)
                    .clientInfoBak(clientInfoB)
                    .requestType(playType)
                    .requestId(requestID)
                    .isCharge(isCharge)
                    .startClipNo(startClipNo)
                    .endClipNo(endClipNo)
                    .fileKind(0)
                    .lnk(sLnk)
                    .taskId(nTaskId)
                    .build();
            new VkeyTask(playType, request).execute();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /*
    * 获取CGI VInfo的回调函数
    * strJson json格式数据包括requestID
    */
    public static void getVInfo(byte[] strJson) {
        try {
            String sJson = Logger.bytesToString(strJson);
            // Reads the GetVInfo object. Unlike getVkey, format stays a string and no field is
            // required, so only bad JSON or a missing GetVInfo object stops the request.
            JSONObject jArg = (new JSONObject(sJson)).optJSONObject("GetVInfo");
            String requestID = jArg.optString("requestId");
            String vid = jArg.optString("vid");
            String format = jArg.optString("format");
            int playType = jArg.optInt("requestType");
            int dltype = jArg.optInt("dlType");
            int isCharge = jArg.optInt("isCharge");
            int isDRM = jArg.optInt("isDrm");
            String sUpc = jArg.optString("isUpc");
            Logger.log(FILE_NAME, 0, 4, TAG, "requestType:" + playType + " playID:" + requestID + " vid:" + vid + " format:" + format
                        + " dltype:" + Integer.toString(dltype) + " isCharge:" + isCharge);

            String upgradeTempUrl = ProxyConfig.getInstance().getServerConfig();

            String clientInfoA = "";
            String clientInfoB = "";
            if (playType == 0) {
                clientInfoA = ProxyParams.getInstance().getOsVersion();
                clientInfoB = ProxyParams.getInstance().getChannel();
            }
            else {
                clientInfoA = ProxyParams.getInstance().getDeviceModel();
                clientInfoB = ProxyParams.getInstance().getNetworkType();
            }
            VinfoRequest.VinfoAuth vInfoAuth = null;
            if (!TextUtils.isEmpty(mAccessToken)) {
                vInfoAuth = new VinfoRequest.VinfoAuth(mOpenId, mAccessToken, mOauthConsumeKey, mPf);
            }

            // isUpc is passed on as read, empty or not, and auth follows the same access-token
            // rule as getVkey.
            VinfoRequest vinfoRequest = new VinfoRequest.VinfoRequestBuilder(vid)
                    .auth(vInfoAuth)
                    .format(format).dlType(dltype)
                    .isCharge(isCharge)
                    .requestType(playType)
                    .clientInfo(clientInfoA).isDrm(isDRM)
                    .clientInfoBak(clientInfoB)
                    .serverConfig(upgradeTempUrl)
                    .requestId(requestID)
                    .isUpc(sUpc)
                    .build();
            new VinfoTask(playType, vinfoRequest).execute();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty; calls return with no effect.
     */
    public static void getLicense(byte[] strVid, byte[] strFormat, byte[]strRequestID) {
    }
    /**
     * Returns -1 when the map is empty, when the decoded id is empty, or when the id has no entry.
     * On a hit it also removes the id from CgiManager's error cache, but the entry in mCgiErrors
     * stays, so a later call with the same id returns the same code.
     */
    public static int getErrcode(byte[] strRequest) {
        int nErrCode = -1;
        Logger.log(FILE_NAME, 0, 4, TAG, "getErrcode requestID: " + strRequest);
        if (mCgiErrors.isEmpty() == false) {
            String requestID = Logger.bytesToString(strRequest);
            if(TextUtils.isEmpty(requestID) == false){
                if(mCgiErrors.get(requestID) != null) {
                    CgiManager.getInstance().getErrorCache().removeError(requestID);
                    nErrCode = mCgiErrors.get(requestID);
                }
            }
        }
        return nErrCode;
    }
    /**
     * Overwrites any earlier code for the same id. ConcurrentHashMap rejects a null id with a
     * NullPointerException.
     */
    public void  setErrcode(String requestid,int errcode) {
        Logger.log(FILE_NAME, 0, 4, TAG, "setErrcode requestID: " + requestid);
        mCgiErrors.put(requestid, errcode);
    }

    @Override
    public void setUserData(Map<String, Object> userData) {
        if ((userData == null) || (userData.size() == 0))
            return;
        try {
            Iterator<Map.Entry<String, Object>> entries = userData.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, Object> entry = entries.next();
                try {
                    if (entry != null) {
                        Object val = entry.getValue();
                        if (val != null) {
                            ProxyConfig config = ProxyConfig.getInstance();
                            config.putValue(entry.getKey(), entry.getValue());
                            // getClass equality matches the exact boxed type, so values such as
                            // Short or Double reach ProxyConfig only.
                            if (val.getClass() == Integer.class) {
                                if ((Integer) entry.getValue() != -1)
                                    setUserDataInt(entry.getKey(), (Integer) entry.getValue());
                            } else if (val.getClass() == String.class) {
                                setUserDataString(entry.getKey(), (String) entry.getValue());
                            }else if (val.getClass() == Long.class) {
                                int intValue = ((Long) entry.getValue()).intValue();
                                if(intValue != -1){
                                    setUserDataInt(entry.getKey(), intValue);
                                }
                            }
                        }
                    }
                }catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static String getFd(byte[] pFdUrl)
    {
       // Static pass-through to CKeyFacade.getfd with the byte array unchanged.
       return  CKeyFacade.getfd(pFdUrl);
    }

    @Override
    public void setCurAdvRemainTime() {
        // Integer division truncates: 15500 becomes 15, and the -1 returned when no play listener
        // is set becomes 0, so native then receives 0 as the remaining time in seconds.
        long time = getCurrentAdvRemainTime();
        Logger.log(FILE_NAME, 563, 4, TAG, "remainTime: " + time);
        int remainTime = (int)(time / 1000);
        setAdvRemainTime(remainTime);
    }



}
