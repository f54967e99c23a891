/*
 * Connects the app to the native device SDK libraries, which are loaded when the class is first
 * used. It declares native entry points for login, friends, binders, data points, file transfer,
 * messaging, OTA and LAN audio/video, and private callbacks that update shared static caches and
 * pass results on to the manager classes. The friend and binder lists are guarded by synchronizing
 * on the lists themselves. A cookie-keyed map links each message sent by sendMessage to its later
 * send-result callback. Video events become permission-guarded broadcasts that are also queued
 * while the video process is not found running; init(Context) must run before any path that
 * broadcasts.
 */
package com.tencent.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.device.aio.JsonUtil;
import com.tencent.device.aio.db.DBUtil;
import com.tencent.device.info.TXBinderInfo;
import com.tencent.device.info.TXContactInfo;
import com.tencent.device.info.TXDataPoint;
import com.tencent.device.info.TXDeviceFriendInfo;
import com.tencent.device.info.TXFileTransferInfo;
import com.tencent.device.info.TXMessageInfo;
import com.tencent.device.info.TXQQMusicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Single instance reached through getInstance; instance state is the own id, the main-thread
 * handler, the transfer maps and the LAN listener, while the caches are static.
 */
public class TXDeviceSDK {
    /**
     * Data-point property id that onReceiveDataPoint turns into a text chat message; MSG_QQ_MUSIC
     * is matched the same way for music messages.
     */
    public static final int MSG_TEXT = 10000;
    public static final int MSG_QQ_MUSIC = 11003;

    public static final String ACTION_START_AUDIO_VIDEO_PROCESS = "tdas_ACTION_START_AUDIO_VIDEO_PROCESS";
    public static final String SUB_ACTION_ON_SEND_VIDEO_CALL = "tdas_OnSendVideoCall";
    public static final String SUB_ACTION_ON_SEND_VIDEO_CALL_M2M = "tdas_OnSendVideoCallM2M";
    public static final String SUB_ACTION_ON_SEND_VIDEO_CMD = "tdas_OnSendVideoCMD";
    public static final String SUB_ACTION_ON_RECEIVE_VIDEO_BUFFER = "tdas_OnReceiveVideoBuffer";
    public static final String ACTION_ON_RECEIVE_LAN_COMMUNICATION_CS_REPLAY = "tdas_ACTION_ON_RECEIVE_LAN_COMMUNICATION_CS_REPLAY";
    public static final String ACTION_UPDATA_AVSDK_TINYID_UIN = "tdas_UpdateAVSDKTinyIdAndUin";

    /**
     * Permission name passed to every sendBroadcast in this class; it can be replaced by
     * updateBroadcastPermissionName or setBroadcastPermissionDeviceSdkEvent, and the last call
     * wins.
     */
    public static String BROADCAST_PERMISSION_DEVICE_SDK_EVENT = "com.tencent.device.broadcast.permission";

    private static final String TAG = "TXDeviceSDK";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static TXDeviceSDK sdk = null;
    protected static Context mContext;

    /**
     * Pid of the video process as reported through setVideoPID; 0 means none is known, and
     * videoProcessIsRun resets it to 0 when the pid is no longer in the running process list.
     */
    public static int mVideoPid;
    /**
     * Reset to true by setVideoPID(0) and printed in the sendVideoBroadcast log line.
     */
    private static boolean isFirstCMD = true;

    /**
     * Outgoing messages keyed by the cookie sendMessage returns; text cookies carry the 10000000
     * offset. Each entry is removed by the first matching send-result callback, so a repeated
     * result for the same cookie is ignored.
     */
    private static final HashMap<Long, TXMessageInfo> mSendMessageInfoMap = new HashMap<Long, TXMessageInfo>();
    /**
     * Replaced as a whole by onFriendListChange; readers lock on the list or take the copy from
     * getDeviceFriendList.
     */
    public static final ArrayList<TXDeviceFriendInfo> mDeviceFriendList = new ArrayList<TXDeviceFriendInfo>();
    /**
     * Replaced as a whole by onBinderListChange and locked the same way as the friend list.
     */
    public static final ArrayList<TXBinderInfo> mBinderList = new ArrayList<TXBinderInfo>();
    /**
     * Uin to contact cache filled from friend lists, binder lists, incoming friend requests and
     * database lookups in getTXContactInfo; nothing in this class removes entries.
     */
    private static final HashMap<Long, TXContactInfo> mAllFriendListCache = new HashMap<Long, TXContactInfo>();
    public static String USBPATH = "";
    /**
     * Video broadcasts sent while the video process was not detected, kept in send order so
     * invokePendingIntent can resend them; cleared when the pid is set to 0.
     */
    static ArrayList<Intent> mPendingIntent = new ArrayList<Intent>();

    /**
     * Own id, fetched from native code in onOnlineSuccess; it stays 0 until then, so messages
     * built earlier carry "0" as sender or receiver.
     */
    private long mSelfDin;
    /**
     * Bound to the main looper, so runnables from postMain and postMainDelay run on the UI thread
     * whatever thread posts them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Derives the permission from a package name, for example "com.example.app" gives
     * "com.example.app.permission.BROADCAST_QQCONNECT"; a null or empty name keeps the current
     * value.
     */
    public static void updateBroadcastPermissionName(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            BROADCAST_PERMISSION_DEVICE_SDK_EVENT = packageName
                    + ".permission.BROADCAST_QQCONNECT";
        }
    }

    static {
        // Loaded in list order when the class initializes.
        String[] nativeList = new String[] { "stlport_shared", "txdevicesdk", "AndroidSDK" };

        for (String lib : nativeList) {
            try {
                // A library that fails to load is only printed, so class loading still succeeds,
                // but any later native method bound to it throws UnsatisfiedLinkError when called.
                System.loadLibrary(lib);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

    private TXDeviceSDK() {

    }

    public static TXDeviceSDK getInstance() {
        if (sdk == null) {
            sdk = new TXDeviceSDK();
        }
        return sdk;
    }

    static void postMain(Runnable r) {
        // Creates the singleton if needed, so posting works before any other SDK call.
        getInstance().mHandler.post(r);
    }

    static void postMainDelay(Runnable r, long delay) {
        getInstance().mHandler.postDelayed(r, delay);
    }

    static void removeMainRunnable(Runnable r) {
        getInstance().mHandler.removeCallbacks(r);
    }

    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Setting 0 also drops every queued video intent, so they are never replayed to a process
     * started afterwards.
     */
    static void setVideoPID(int pid) {
        mVideoPid = pid;
        if (pid == 0) {
            mPendingIntent.clear();
            isFirstCMD = true;
        }
        Log.e(TAG, "set video pid " + pid);
    }

    /**
     * Returns false without a context or with pid 0. Otherwise it scans the running process list
     * for mVideoPid. If the pid is gone it calls setVideoPID(0), which also discards the pending
     * intents, so the next call returns false straight away.
     */
    public static boolean videoProcessIsRun() {
        if (mContext != null && mVideoPid != 0) {
            ActivityManager mActivityManager = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> rapis = mActivityManager
                    .getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo rapi : rapis) {
                if (rapi.pid == mVideoPid) {
                    Log.e(TAG, "video pid is " + mVideoPid);
                    return true;
                }
            }
            setVideoPID(0);
        }
        return false;
    }

    native void initJNI();

    native int[] getSDKVersion();

    native void uploadGuid(String aGuid);

    static native void fillVoiceWavData(byte[] data);

    static native long getSociallyNumber();

    static native TXDeviceFriendInfo[] getFriendList();

    static native String getFriendInitialName(long uin);

    static native long fetchFriendInfo(long uin);

    static native long reqAddFriend(long socialNumber, String validationMsg, String remark);

    static native long confirmAddFriend(long uin, String remark, boolean accept);

    static native long delFriend(long uin);

    static native long modifyFriendRemark(long uin, String remark);

    static native TXBinderInfo[] getBinderList();

    static native int eraseAllBinders();

    static native int eraseBinder(long uin, short cookie);

    static native int reportDataPoint(TXDataPoint[] arrayDataPoint);

    static native int ackDataPoint(long uin, TXDataPoint[] arrayDataPoint);

    private void onGetSociallyNumber(int retCode, long sociallyNumber) {
        TXDeviceFriendManager.onGetSociallyNumber(retCode, sociallyNumber);
    }

    /**
     * The list is cleared and refilled under its own lock. Each friend is also cached by uin and
     * saved to the database, and a null array leaves an empty list. The manager then receives the
     * shared list itself after the lock is released, not a copy.
     */
    private void onFriendListChange(int retCode, TXDeviceFriendInfo[] arrayFriendInfo) {
        synchronized (mDeviceFriendList) {
            mDeviceFriendList.clear();
            if (arrayFriendInfo != null  ) {
                for (int i = 0; i < arrayFriendInfo.length; i++) {
                    TXDeviceFriendInfo friend = arrayFriendInfo[i];
                    mDeviceFriendList.add(friend);
                    mAllFriendListCache.put(friend.uin, friend);
                    DBUtil.getInstance().saveTXContactInfo(friend);
                }
            }
        }
        TXDeviceFriendManager.onFriendListChange(retCode, mDeviceFriendList);
    }

    private void onFetchFriendInfo(int cookie, int retCode, TXDeviceFriendInfo info) {
        TXDeviceFriendManager.onFetchFriendInfo(cookie, retCode, info);
    }

    private void onReqAddFriend(int cookie, int retCode) {
        TXDeviceFriendManager.onReqAddFriend(cookie, retCode);
    }

    private void onConfirmAddFriend(int cookie, int retCode) {
        TXDeviceFriendManager.onConfirmAddFriend(cookie, retCode);
    }

    private void onDelFriend(int cookie, int retCode) {
        TXDeviceFriendManager.onDelFriend(cookie, retCode);
    }

    private void onModifyFriendRemark(int cookie, int retCode) {
        TXDeviceFriendManager.onModifyFriendRemark(cookie, retCode);
    }

    /**
     * Records the requester as a contact, then stores the request as a message from the requester
     * to the own id with type 101 and status 1, before notifying the friend manager and the
     * message manager.
     */
    private void onReceiveAddFriendReq(long socialNumber, TXDeviceFriendInfo info,
                               String validationMsg) {
        // A request with null info is only logged and then ignored.
        Log.i(TAG, "onReceiveAddFriendReq: friend din:" + ((info == null) ? 0
                : info.uin) + ", validationMsg:" + validationMsg);
        if (info == null) {
            return;
        }

        // Cached before any listener is told, so a getTXContactInfo call from inside a callback
        // finds the requester without a database read.
        mAllFriendListCache.put(info.uin, info);
        DBUtil.getInstance().saveTXContactInfo(info);
        TXMessageInfo msgInfo = new TXMessageInfo();
        msgInfo.sender = "" + info.uin;
        msgInfo.receiver = new ArrayList<String>();
        msgInfo.receiver.add("" + mSelfDin);
        msgInfo.type = 101;
        msgInfo.time = System.currentTimeMillis();
        msgInfo.content = validationMsg;
        msgInfo.status = 1;
        // With a null validation message the display text is just the fixed prefix, with no colon.
        msgInfo.displayContent = "请求添加好友"
                + ((validationMsg != null) ? "：" + validationMsg : "");
        // Saved before the managers are notified, so listeners that read the database see the new
        // entry.
        DBUtil.getInstance().saveMessage(msgInfo);
        TXDeviceFriendManager.onReceiveAddFriendReq(socialNumber, info,
                validationMsg);
        TXMessageManager.onReceiveMsg(msgInfo);
    }

    private void onReceiveWifiInfo(String ssid, String pwd, int ip, int port) {
        TXNetworkManager.onReceiveWifiInfo(ssid, pwd, ip, port);
    }

    private void onEraseAllBinders(int retCode) {
        TXDeviceBaseManager.onEraseAllBinders(retCode);
    }

    private void onEraseBinder(short binderId, int retCode) {
        TXDeviceBaseManager.onEraseBinder(binderId, retCode);
    }

    private void onBindCallback(long binderId, int retCode) {
        TXDeviceBaseManager.onBindCallback(binderId, retCode);
    }

    public ArrayList<TXBinderInfo> getDeviceBinderList() {
        synchronized (mBinderList) {
            // ArrayList.clone is shallow: the caller gets its own list to iterate without holding
            // the lock, but the binder objects are shared with the cache.
            return (ArrayList<TXBinderInfo>) mBinderList.clone();
        }
    }

    /**
     * Same shallow copy as getDeviceBinderList, taken under the friend list lock.
     */
    public ArrayList<TXDeviceFriendInfo> getDeviceFriendList() {
        synchronized (mDeviceFriendList) {
            return (ArrayList<TXDeviceFriendInfo>) mDeviceFriendList.clone();
        }
    }

    /**
     * Rebuilds the binder list under its lock, skipping and logging null entries. Each binder is
     * cached and saved like a friend. A broadcast then tells listeners to refresh, and the manager
     * gets the shared list.
     */
    private void onBinderListChange(int retCode, TXBinderInfo[] arrayBinderInfo) {

        synchronized (mBinderList) {
            mBinderList.clear();
            for (int i = 0; arrayBinderInfo != null && i < arrayBinderInfo.length; i++) {
                if (arrayBinderInfo[i] == null) {
                    Log.i(TAG, "onBinderListChange: listBinder[" + i
                            + "] is null ");
                    continue;
                }

                TXBinderInfo binder = arrayBinderInfo[i];
                mBinderList.add(binder);
                mAllFriendListCache.put(binder.uin, binder);
                DBUtil.getInstance().saveTXContactInfo(binder);
                Log.i(TAG,
                        "onBinderListChange: " + binder.type + " " + binder.uin + "  "
                                + binder.remark + " " + binder.headUrl + " online: "
                                + binder.onLine);

            }
        }

        // Sent on every change, whatever retCode is, and needs mContext set by init.
        Intent i = new Intent();
        i.setAction(TXDeviceSDK.ACTION_UPDATA_AVSDK_TINYID_UIN);
        mContext.sendBroadcast(i, TXDeviceSDK.BROADCAST_PERMISSION_DEVICE_SDK_EVENT);
        TXDeviceBaseManager.onBinderListChange(retCode, mBinderList);
    }

    private void onBinderInLAN(long uin) {
        TXPenguinTVManager.onBinderInLAN(uin);
    }

    private void onBinderOutLAN(long uin) {
        TXPenguinTVManager.onBinderOutLAN(uin);
    }

    private void onUploadDinAndGuid(int ret) {
        TXPenguinTVManager.onUploadDinAndGuid(ret);
    }

    native void init(String guid, byte[] sign, String dev, String devVersion, long parDin,
                            int sdkPid, int sdkVersion, int softType, String hostSrc, long hostPortv4, String hostSrcv6,
                            long hostPortv6, String apdin, long uin, int isQA);

    native void ackApp(int cmd, int din);

    private void onLoginComplete(int ret) {
        TXDeviceBaseManager.onLoginComplete(ret);
    }

    private void onOnlineSuccess() {
        // Stored before the manager is notified, so code that runs in onOnlineSuccess can already
        // use mSelfDin for sending.
        mSelfDin = nativeGetSelfDin();
        TXDeviceBaseManager.onOnlineSuccess();
    }

    private void onOfflineSuccess() {
        TXDeviceBaseManager.onOfflineSuccess();
    }

    /**
     * The int cookie is widened to a long key, so 42 looks up 42L; only rich-message cookies,
     * stored without the text offset, match directly here. Unknown cookies are dropped.
     */
    private void OnRichMsgSendProgress(int cookie, long uProgress, long uTotal) {
        if (!mSendMessageInfoMap.containsKey((long) cookie)) {
            return;
        }
        TXMessageManager.onMsgSendProgress(cookie, uProgress, uTotal);
    }

    /**
     * On a known cookie the entry is taken out of the map. Its status becomes 1 for err_code 0 and
     * 2 otherwise; time and read flag are updated, it is saved, and the message manager gets the
     * cookie with the result.
     */
    private void OnRichMsgSendRet(int icookie, int err_code) {
        long cookie = icookie;
        if (!mSendMessageInfoMap.containsKey(cookie)) {
            return;
        }

        TXMessageInfo msgInfo = mSendMessageInfoMap.remove(cookie);
        msgInfo.errorCode = err_code;
        if (err_code == 0) {
            msgInfo.status = 1;
        } else {
            msgInfo.status = 2;
        }
        msgInfo.time = System.currentTimeMillis();
        msgInfo.readed = true;
        DBUtil.getInstance().saveMessage(msgInfo);

        TXMessageManager.OnMsgSendRet(cookie, err_code, msgInfo);
    }

    private void OnTextMsgSendRet(int icookie, int err_code) {
        // text message cookies are offset so they don't collide with rich message cookies
        long cookie = icookie + 10000000L;
        // Same result handling as OnRichMsgSendRet once the offset key is rebuilt; an unknown
        // cookie is ignored.
        if (!mSendMessageInfoMap.containsKey(cookie)) {
            return;
        }

        TXMessageInfo msgInfo = mSendMessageInfoMap.remove(cookie);
        msgInfo.errorCode = err_code;
        if (err_code == 0) {
            msgInfo.status = 1;
        } else {
            msgInfo.status = 2;
        }
        msgInfo.time = System.currentTimeMillis();
        msgInfo.readed = true;
        DBUtil.getInstance().saveMessage(msgInfo);

        TXMessageManager.OnMsgSendRet(cookie, err_code, msgInfo);
    }

    /**
     * Turns text and music data points into chat messages from uin to the own id, then passes the
     * whole array, converted points included, to the data point manager. A point whose JSON cannot
     * be parsed, or lacks its required key, is only printed, and the loop goes on.
     */
    private void onReceiveDataPoint(long uin, TXDataPoint[] arrayDataPoint) {

        for (int i = 0; i < arrayDataPoint.length; i++) {
            if (arrayDataPoint[i] == null) {
                continue;
            } else if (arrayDataPoint[i].property_id == MSG_TEXT) {
                try {
                    JSONObject jsonObject = new JSONObject(
                            arrayDataPoint[i].property_val);
                    long friendDin = uin;
                    // A missing or zero msg_time means the current time; any other value is
                    // treated as seconds, so 1500 becomes 1500000 ms.
                    long msgTime = jsonObject.optLong("msg_time", 0);
                    if (msgTime == 0) {
                        msgTime = System.currentTimeMillis();
                    } else {
                        msgTime *= 1000;
                    }
                    // getString throws when "text" is absent, so that point produces no message.
                    String text = jsonObject.getString("text");

                    TXMessageInfo msgInfo = new TXMessageInfo();
                    msgInfo.sender = "" + friendDin;
                    ArrayList<String> receiver = new ArrayList<String>(1);
                    receiver.add("" + mSelfDin);
                    msgInfo.receiver = receiver;
                    msgInfo.type = 0;
                    msgInfo.status = 1;
                    msgInfo.content = text;
                    msgInfo.time = msgTime;
                    DBUtil.getInstance().saveMessage(msgInfo);
                    TXMessageManager.onReceiveMsg(msgInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (arrayDataPoint[i].property_id == MSG_QQ_MUSIC) {
                try {
                    JSONObject jsonObject = new JSONObject(
                            arrayDataPoint[i].property_val);
                    long friendDin = uin;
                    long msgTime = System.currentTimeMillis();

                    // The "content" string is wrapped in TXQQMusicInfo and turned back into JSON
                    // for the stored content; music messages always use the arrival time.
                    String musicInfo = jsonObject.getString("content");

                    TXMessageInfo msgInfo = new TXMessageInfo();
                    msgInfo.sender = "" + friendDin;
                    ArrayList<String> receiver = new ArrayList<String>(1);
                    receiver.add("" + mSelfDin);
                    msgInfo.receiver = receiver;
                    msgInfo.type = 9;
                    TXQQMusicInfo qqMusicInfo = new TXQQMusicInfo(musicInfo);
                    msgInfo.status = 1;
                    msgInfo.content = JsonUtil.toJson(qqMusicInfo);
                    msgInfo.time = msgTime;
                    DBUtil.getInstance().saveMessage(msgInfo);
                    TXMessageManager.onReceiveMsg(msgInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        TXDataPointManager.onReceiveDataPoint(uin, arrayDataPoint);
    }

    private void onAckDataPointResult(int cookie, long friendDin, int errorCode) {
        TXDataPointManager.onAckDataPointResult(cookie, friendDin, errorCode);

    }

    private void onReportDataPointResult(int cookie, int errorCode) {
        TXDataPointManager.onReportDataPointResult(cookie, errorCode);
    }

    /**
     * Stamps the transfer id and sender. Audio, image and video files become messages of types 1,
     * 3 and 2, saved at once with the path known so far and tracked by transfer id for progress
     * and completion. Any other business name records its sender and goes to the file transfer
     * manager.
     */
    private void onReceiveFile(long context, long uin,
                               TXFileTransferInfo fileTransferInfo) {
        fileTransferInfo.id = context;
        fileTransferInfo.sender = uin;
        if ("AudioMsg".equals(fileTransferInfo.business_name)) {
            TXMessageInfo msgInfo = new TXMessageInfo();
            msgInfo.sender = "" + uin;

            ArrayList<String> receiver = new ArrayList<String>(1);
            receiver.add("" + mSelfDin);
            msgInfo.receiver = receiver;

            msgInfo.type = 1;
            msgInfo.displayContent = "[语音]";
            msgInfo.time = System.currentTimeMillis();
            msgInfo.filePath = fileTransferInfo.file_path;
            mCookie2ReceiveMessageInfoMap.put(context, msgInfo);
            DBUtil.getInstance().saveMessage(msgInfo);
            TXMessageManager.onReceiveMsg(msgInfo);
        } else if ("ImgMsg".equals(fileTransferInfo.business_name)) {
            TXMessageInfo msgInfo = new TXMessageInfo();
            msgInfo.sender = "" + uin;

            ArrayList<String> receiver = new ArrayList<String>(1);
            receiver.add("" + mSelfDin);
            msgInfo.receiver = receiver;

            msgInfo.type = 3;
            msgInfo.displayContent = "[图片]";
            msgInfo.time = System.currentTimeMillis();
            msgInfo.filePath = fileTransferInfo.file_path;
            mCookie2ReceiveMessageInfoMap.put(context, msgInfo);
            DBUtil.getInstance().saveMessage(msgInfo);
            TXMessageManager.onReceiveMsg(msgInfo);
        } else if ("VideoMsg".equals(fileTransferInfo.business_name)) {
            TXMessageInfo msgInfo = new TXMessageInfo();
            msgInfo.sender = "" + uin;

            ArrayList<String> receiver = new ArrayList<String>(1);
            receiver.add("" + mSelfDin);
            msgInfo.receiver = receiver;

            msgInfo.type = 2;
            msgInfo.displayContent = "[视频]";
            msgInfo.time = System.currentTimeMillis();
            msgInfo.filePath = fileTransferInfo.file_path;
            mCookie2ReceiveMessageInfoMap.put(context, msgInfo);
            DBUtil.getInstance().saveMessage(msgInfo);
            TXMessageManager.onReceiveMsg(msgInfo);
        } else {
            mCookie2Sender.put(context, fileTransferInfo.sender);
            TXFileTransferManager.onReceiveFile(fileTransferInfo);
        }
    }

    /**
     * The transfer id decides the route: ids tracked as chat messages report to the message
     * manager, all others to the file transfer manager.
     */
    private void onTransferProgress(long context, long uProgress, long uTotal) {
        TXMessageInfo msgInfo = mCookie2ReceiveMessageInfoMap.get(context);
        if (msgInfo != null) {
            TXMessageManager.onReceiveMessageProgress(msgInfo, uProgress,
                    uTotal);
        } else {
            TXFileTransferManager.onFileTransferProgress(context, uProgress,
                    uTotal);
        }
    }

    /**
     * The tracked message is removed first. Only when it exists and the business name is one of
     * the three media names are path, size, error code, time and status (1 on success, 2 on error)
     * updated and saved. Otherwise the transfer goes to the file transfer manager.
     */
    private void onTransferComplete(long context, int errorCode,
                                    TXFileTransferInfo fileTransferInfo) {
        fileTransferInfo.id = context;
        TXMessageInfo msgInfo = mCookie2ReceiveMessageInfoMap.remove(context);
        if (msgInfo != null
                && ("ImgMsg".equals(fileTransferInfo.business_name)
                || "AudioMsg"
                .equals(fileTransferInfo.business_name) || "VideoMsg"
                .equals(fileTransferInfo.business_name))) {
            msgInfo.filePath = fileTransferInfo.file_path;
            msgInfo.fileSize = fileTransferInfo.file_size;
            msgInfo.errorCode = errorCode;
            msgInfo.time = System.currentTimeMillis();
            msgInfo.status = (errorCode == 0) ? 1
                    : 2;
            DBUtil.getInstance().saveMessage(msgInfo);
            TXMessageManager.onReceiveMessageComplete(msgInfo, errorCode);
        } else {
            // A transfer with no sender recorded in onReceiveFile is attributed to the own id.
            if (mCookie2Sender.containsKey(context)) {
                fileTransferInfo.sender = mCookie2Sender.remove(context);
            } else {
                fileTransferInfo.sender = mSelfDin;
            }
            TXFileTransferManager.onFileTransferComplete(fileTransferInfo,
                    errorCode);
        }
    }

    /**
     * Both maps are keyed by the transfer id given to onReceiveFile, and their entries are removed
     * in onTransferComplete.
     */
    private HashMap<Long, TXMessageInfo> mCookie2ReceiveMessageInfoMap = new HashMap<Long, TXMessageInfo>();
    private HashMap<Long, Long> mCookie2Sender = new HashMap<Long, Long>();

    /**
     * The manager's int result is returned unchanged to the caller of this callback.
     */
    private int onQueryOtaUpdate(int errCode, int updateType, long size,
                                 String ver, String ota_info, int cookieId) {
        return TXOTAManager.onQueryOtaUpdate(errCode, updateType, size, ver,
                ota_info, cookieId);
    }

    private int onNewPkgCome(long from, long size, String ver, String ota_info,
                             int cookieId) {
        return TXOTAManager.onNewPkgCome(from, size, ver, ota_info, cookieId);
    }

    private void onDownloadProgress(long cur_size, long total_size) {
        TXOTAManager.onDownloadProgress(cur_size, total_size);
    }

    private void onDownloadComplete(int err_code) {
        TXOTAManager.onDownloadComplete(err_code);
    }

    private void onUpdateConfirm() {
        TXOTAManager.onUpdateConfirm();
    }

    native static void regFileTransferFilter(String filter);

    native static void cancelTransfer(long id);

    native public static void setFileRecvPath(String fpath);

    native static long sendFileTo(long uin, String filePath, byte[] context, String businessType);

    native static long uploadFile(String filePath, int channelType, int crcFlag);

    native static long downloadFile(byte[] context);

    native static long downloadMiniFile(String fileName, int type, String filePath);

    native static String getMiniDownloadURL(String fileName, int type);

    native static int startWifiDecoder(String deviceIp, int dport, int DecodeType);

    native static int stopWifiDecoder();

    native static void updateFriendOnlineStatus();

    native static void updateBinderOnlineStatus();

    /**
     * Returns -1 for a null message, no receivers, an unknown type or a type 4 message missing a
     * field, and nothing is saved in those cases. Every other path stamps sender and time, saves
     * the message marked read even if the native send failed, and returns the cookie. For example,
     * a type 3 send that gets cookie 7 is tracked under 7, and OnRichMsgSendRet later completes
     * it.
     */
    static long sendMessage(TXMessageInfo txMessageInfo) {
        if (txMessageInfo == null) {
            return -1L;
        }
        if (txMessageInfo.receiver == null || txMessageInfo.receiver.size() == 0) {
            return -1L;
        }
        txMessageInfo.sender = "" + TXDeviceSDK.getInstance().mSelfDin;
        txMessageInfo.time = System.currentTimeMillis();

        // Receivers are decimal strings; Long.valueOf throws NumberFormatException on any other
        // text, before anything is sent or saved.
        long[] din = new long[txMessageInfo.receiver.size()];
        for (int i = 0; i < txMessageInfo.receiver.size(); ++i) {
            din[i] = Long.valueOf(txMessageInfo.receiver.get(i));
        }
        long cookie = -1L;
        switch (txMessageInfo.type) {
            case 0: {
                // Must use the same offset as OnTextMsgSendRet. For example, a native cookie of 5
                // is stored as 10000005, which the result callback rebuilds as 5 + 10000000. A
                // failed send (-1) stays -1.
                cookie = sendTextMsg(txMessageInfo.msgId, txMessageInfo.content, din);
                if (cookie != -1L) {
                    cookie += 10000000L;
                }
            }
            break;
            case 1: {
                cookie = sendAudioMsg(txMessageInfo.msgId, txMessageInfo.filePath,
                        txMessageInfo.duration, din);
            }
            break;
            case 2: {
                cookie = sendVideoMsg(txMessageInfo.msgId, txMessageInfo.filePath,
                        txMessageInfo.thumbPath, txMessageInfo.title,
                        txMessageInfo.digest, txMessageInfo.guideWords, din);
            }
            break;
            case 3: {
                cookie = sendPictureMsg(txMessageInfo.msgId, txMessageInfo.filePath,
                        txMessageInfo.thumbPath, txMessageInfo.title,
                        txMessageInfo.digest, txMessageInfo.guideWords, din);
            }
            break;
            case 4: {
                // The jump URL must be non-empty and the other five fields non-null before the
                // native call is made.
                if (TextUtils.isEmpty(txMessageInfo.jumpUrl)
                        || txMessageInfo.filePath == null
                        || txMessageInfo.thumbPath == null
                        || txMessageInfo.title == null
                        || txMessageInfo.digest == null
                        || txMessageInfo.guideWords == null) {
                    return -1L;
                }
                cookie = sendPictureURLMsg(txMessageInfo.msgId, txMessageInfo.filePath,
                        txMessageInfo.thumbPath, txMessageInfo.title,
                        txMessageInfo.digest, txMessageInfo.guideWords, txMessageInfo.jumpUrl, din);
            }
            break;
            case 5: {
                // sendNotifyMsg returns nothing, so the cookie stays -1: the message is saved but
                // not tracked, and the caller gets -1.
                sendNotifyMsg(txMessageInfo.msgId, txMessageInfo.digest, din);
            }
            break;
            default: {
                return -1L;
            }
        }
        // Only tracked cookies can be matched by the send-result and progress callbacks.
        if (cookie != -1L) {
            mSendMessageInfoMap.put(cookie, txMessageInfo);
        }
        txMessageInfo.readed = true;
        DBUtil.getInstance().saveMessage(txMessageInfo);
        Log.d(TAG, cookie + " 开始发送消息：" + txMessageInfo);
        return cookie;
    }

    native static long sendTextMsg(int clientMsgId, String text, long[] targetIds);

    native static long sendAudioMsg(int clientMsgId, String filePath, int duration, long[] targetIds);

    native static long sendVideoMsg(int clientMsgId, String videoFile, String firstFrameFile,
                                    String title, String digest, String guideWords, long[] targetIds);

    native static long sendPictureMsg(int clientMsgId, String imgFile, String smallImgFile,
                                      String title, String digest, String guideWords, long[] targetIds);

    native static long sendPictureURLMsg(int clientMsgId, String imgFile, String smallImgFile,
                                         String title, String digest, String guideWords, String jumpUrl, long[] targetIds);

    native static void sendNotifyMsg(int clientMsgId, String guideWords, long[] targetIds);

    native void uploadSDKLog();

    native static String getQRCodeUrl();

    native static void enableAutoDownloadControll(boolean enable);

    native static void enableLanScan(boolean enable);

    private boolean onAutoDownload(long fileSize, byte channelType) {
        // The file transfer manager's answer is returned to the native caller as the auto-download
        // decision.
        return TXFileTransferManager.onAutoDownload(fileSize, channelType);
    }

    public native static long nativeGetSelfDin();

    /**
     * Looks in the memory cache, then the database, caching a database hit. If both miss it
     * returns a new contact holding only the uin, which is not cached, so a later database entry
     * is still found. It never returns null, but throws NumberFormatException for a non-numeric
     * uin.
     */
    public static TXContactInfo getTXContactInfo(String uin) {
        TXContactInfo contactInfo = mAllFriendListCache.get(Long.valueOf(uin));
        if (contactInfo == null) {
            contactInfo = DBUtil.getInstance().getTXContactInfo(uin);
            if (contactInfo != null) {
                mAllFriendListCache.put(Long.valueOf(uin), contactInfo);
            }
        }
        if (contactInfo == null) {
            contactInfo = new TXContactInfo(Long.valueOf(uin));
        }
        return contactInfo;
    }

    /**
     * Binders are checked first, then device friends, each under its own list's lock.
     */
    public static boolean isBinderOrDeviceFriend(long uin) {
        synchronized (mBinderList) {
            for (TXBinderInfo binder : TXDeviceSDK.mBinderList) {
                if (binder.uin == uin) {
                    return true;
                }
            }
        }
        synchronized (mDeviceFriendList) {
            for (TXDeviceFriendInfo friend : TXDeviceSDK.mDeviceFriendList) {
                if (friend.uin == uin) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The same check for a uin held as decimal text (a message's sender).
     */
    public static boolean isBinderOrDeviceFriend(String uin) {
        return isBinderOrDeviceFriend(Long.parseLong(uin));
    }

    /**
     * The three send callbacks wrap the native buffer under the "msg" key and differ only in the
     * sub action.
     */
    private void onSendVideoCall(byte[] buffer) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("msg", buffer);
        callbackVideoMsg(TXDeviceSDK.SUB_ACTION_ON_SEND_VIDEO_CALL, bundle);
    }

    private void onSendVideoCallM2M(byte[] buffer) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("msg", buffer);
        callbackVideoMsg(TXDeviceSDK.SUB_ACTION_ON_SEND_VIDEO_CALL_M2M, bundle);
    }

    private void onSendVideoCMD(byte[] buffer) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("msg", buffer);
        callbackVideoMsg(TXDeviceSDK.SUB_ACTION_ON_SEND_VIDEO_CMD, bundle);
    }

    /**
     * Every video event shares one action, and receivers tell events apart by the "sub_action"
     * extra; the bundle's extras are copied onto the intent.
     */
    public static void callbackVideoMsg(String sub_action, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(TXDeviceSDK.ACTION_START_AUDIO_VIDEO_PROCESS);
        intent.putExtra("sub_action", sub_action);
        intent.putExtras(bundle);
        sendVideoBroadcast(intent);
    }

    /**
     * The intent is broadcast at once in both branches. When the process is not found it is also
     * queued. Once the process is found, the queue is flushed first so older intents arrive before
     * the new one. For example, two intents sent while the process is absent are each broadcast
     * once and queued; a third sent once it runs causes the two to be sent again, followed by the
     * third.
     */
    private static void sendVideoBroadcast(Intent intent) {
        boolean isRun = videoProcessIsRun();
        Log.e(TAG, "sendVideoBroadcast " + intent.getAction() + " " + isRun + " " + isFirstCMD);
        if (!isRun) {

            mPendingIntent.add(intent);
            mContext.sendBroadcast(intent, BROADCAST_PERMISSION_DEVICE_SDK_EVENT);
        } else {

            invokePendingIntent();
            mContext.sendBroadcast(intent, BROADCAST_PERMISSION_DEVICE_SDK_EVENT);
        }
    }

    /**
     * Sends in queue order and then empties the queue, so each queued intent is replayed at most
     * once.
     */
    static void invokePendingIntent() {
        for (int i = 0; i < mPendingIntent.size(); ++i) {
            mContext.sendBroadcast(mPendingIntent.get(i), BROADCAST_PERMISSION_DEVICE_SDK_EVENT);
        }
        mPendingIntent.clear();
    }

    public native static void sendCMD(int cmdId, int seq, byte[] msg);

    public native static void ackCMD(int cmdId, int seq, byte[] msg);

    public native static byte[] nativeGetVideoChatSignature();

    public native static void nativeSendVideoCall(long tinyID, int appid, byte[] msg);

    public native static void nativeSendVideoCallM2M(long tinyID, int appid, byte[] msg);

    public native static void nativeSendVideoCMD(long tinyID, int uinType, byte[] msg);

    /**
     * Adds the tiny id under "uin" and its type under "uinType" beside the buffer.
     */
    private void onReceiveVideoBuffer(byte[] buffer, long tinyId, int uinType) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("msg", buffer);
        bundle.putLong("uin", tinyId);
        bundle.putInt("uinType", uinType);
        callbackVideoMsg(TXDeviceSDK.SUB_ACTION_ON_RECEIVE_VIDEO_BUFFER, bundle);
    }

    public native static boolean reportCommunicationTime(long t1, long t2, int type);

    public native static void startLanAVService();

    public native static void sendLanAVVideoData(byte[] data, int pos, long timestamp, int width, int height);

    public native static void sendLanAVAudioData();

    public native static void sendLANCommunicationCMD(byte[] buffer);

    /**
     * Broadcast straight away without the video queue, with the raw reply under the "buffer"
     * extra.
     */
    private void OnRecvLANCommunicationCSReply(byte[] buffer) {
        Intent intent = new Intent();
        intent.setAction(TXDeviceSDK.ACTION_ON_RECEIVE_LAN_COMMUNICATION_CS_REPLAY);
        intent.putExtra("buffer", buffer);
        mContext.sendBroadcast(intent, BROADCAST_PERMISSION_DEVICE_SDK_EVENT);
    }

    /**
     * Each LAN callback is a no-op while no listener is set.
     */
    private void onReceiveCMD(int cmdId, int seq, byte[] buffer) {
        if (mLanAVEventListener != null) {
            mLanAVEventListener.onReceiveCMD(cmdId, seq, buffer);
        }
    }

    private void onReceiveAckCMD(int cmdId, int seq, byte[] buffer) {
        if (mLanAVEventListener != null) {
            mLanAVEventListener.onReceiveAckCMD(cmdId, seq, buffer);
        }
    }

    private void onLanAVStartCamera() {
        if (mLanAVEventListener != null) {
            mLanAVEventListener.onLanAVStartCamera();
        }
    }

    private void onLanAVStopCamera() {
        if (mLanAVEventListener != null) {
            mLanAVEventListener.onLanAVStopCamera();
        }
    }

    private void onLanSetBirate(int rate) {
        if (mLanAVEventListener != null) {
            mLanAVEventListener.onLanSetBirate(rate);
        }
    }

    private void onLanAVStartMic() {
        if (mLanAVEventListener != null) {
            mLanAVEventListener.onLanAVStartMic();
        }
    }

    private void onLanAVStopMic() {
        if (mLanAVEventListener != null) {
            mLanAVEventListener.onLanAVStopMic();
        }
    }

    private void onLanAVForceIFrame() {
        if (mLanAVEventListener != null) {
            mLanAVEventListener.onLanAVForceIFrame();
        }
    }

    /**
     * Holds one listener; setting another replaces it, and setting null stops the LAN callbacks.
     */
    private LanAVEventListener mLanAVEventListener;

    public void setLanAVEventListener(LanAVEventListener listener) {
        mLanAVEventListener = listener;
    }

    /**
     * Receives LAN audio/video commands, acknowledgements and camera, microphone, bitrate and
     * key-frame requests passed through by the private callbacks above.
     */
    public interface LanAVEventListener {

        public void onReceiveCMD(int cmdId, int seq, byte[] msg);

        public void onReceiveAckCMD(int cmdId, int seq, byte[] msg);

        public void onLanAVStartCamera();

        public void onLanAVStopCamera();

        public void onLanSetBirate(int rate);

        public void onLanAVStartMic();

        public void onLanAVStopMic();

        public void onLanAVForceIFrame();
    }

    private void onWlanUploadRegInfoSuccess() {
        TXDeviceBaseManager.onUploadRegInfoSuccess();
    }

    private void onGetSDKLog(int level, String tag, int lineNumber, String msg) {
        TXPenguinTVManager.onGetSDKLog(level, tag, lineNumber, msg);
    }

    /**
     * Replaces the whole permission name, where updateBroadcastPermissionName derives it from a
     * package; null or empty input is ignored.
     */
    public static void setBroadcastPermissionDeviceSdkEvent(String eventName) {
        if (!TextUtils.isEmpty(eventName)) {
            BROADCAST_PERMISSION_DEVICE_SDK_EVENT = eventName;
        }
    }

    native static void initOTA(int inittype, String OTApath);

    native static void ackOtaResult(int err_code, String ota_path);

    native static int queryOtaUpdate();

    public static native void drAddItem(long uin, long tse, String itemID, int type, int Operate);
}
