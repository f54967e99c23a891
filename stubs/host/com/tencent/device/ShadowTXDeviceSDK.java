/*
 * Imitates the native side of TXDeviceSDK for Robolectric tests by keeping an in-memory cloud in
 * static fields: provisioned serial numbers and licences, login state, binders, friends, friend
 * requests both ways, sent messages, uploads, reported data points, video signals and an OTA
 * package. Each shadowed native method first calls fresh(), which clears all of that through
 * reset() whenever the test's application object has changed, and then updates the state and
 * queues TXDeviceSDK callbacks by name through reflection. Queued callbacks run in the order they
 * were queued, one per message posted to the main looper, and where a method returns a cookie its
 * callback carries the same number. The public static methods act for the maker, phone users and
 * other devices. settle() idles the main looper and then waits, up to ten seconds, for a marker
 * task to run on DBUtil's thread pool; it does this three times and idles the looper once more so
 * tests see the results.
 */
package com.tencent.device;

import android.os.Handler;
import android.os.Looper;

import com.tencent.device.aio.db.DBUtil;
import com.tencent.device.aio.db.ThreadPool;
import com.tencent.device.info.TXBinderInfo;
import com.tencent.device.info.TXDataPoint;
import com.tencent.device.info.TXDeviceFriendInfo;
import com.tencent.device.info.TXFileTransferInfo;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the device SDK's native library (libtxdevicesdk) and the device cloud behind it.
 *
 * It keeps the cloud's state: the devices the maker has provisioned (serial number and licence),
 * this device's din and social number after login, the bind QR URL, binders, device friends,
 * friend requests both ways, messages and files sent, uploaded files, data points, video
 * signalling and the OTA package. Calls that return a cookie answer later through the matching
 * TXDeviceSDK.on... callback with the same cookie; every callback is delivered in order on the
 * main looper, one per message, as the native thread would hand them over.
 *
 * The public static methods below play the other parties: the maker provisioning a device, a
 * phone user binding or sending something, another device asking to be a friend or answering,
 * a peer's video signalling, and an OTA package appearing. After one of them (or after starting
 * the device service) call {@link #settle()} to run the callbacks and the database writes.
 */
@Implements(TXDeviceSDK.class)
public class ShadowTXDeviceSDK {
    /** Error codes of the cloud (the same as ReqAddFriendActivity.errorMap and login). */
    public static final int ERR_LOGIN_REFUSED = 0x1f41;
    public static final int ERR_OFFLINE = 0x1f42;
    public static final int ERR_NOT_FOUND = 0x81;
    public static final int ERR_ALREADY_FRIEND = 0x33;
    public static final int ERR_REQUEST_EXPIRED = 0x34;
    public static final int ERR_NOT_CONTACT = 0x25;
    public static final int ERR_NO_FILE = 2;

    /** One message this device sent through the cloud. */
    public static class SentMessage {
        public int type;
        public int clientMsgId;
        public String text;
        public String filePath;
        public long[] targets;
        public int result;
    }

    /** A device known to the cloud other than this one. */
    private static class Peer {
        long sn;
        long din;
        String name;
        String headUrl;
    }

    private static final Map<String, String> sProvisioned = new HashMap<String, String>();
    private static final Map<String, Integer> sDeviceIndex = new HashMap<String, Integer>();
    private static long sSelfDin;
    private static long sSelfSn;
    private static boolean sLoggedIn;
    private static boolean sListsSent;
    private static boolean sPendingSn;
    private static String sBindToken;
    private static byte[] sVideoSig;
    private static String sRecvPath;
    private static boolean sAutoDownloadControl;
    private static final Set<String> sFileFilters = new HashSet<String>();
    private static final LinkedHashMap<Long, TXBinderInfo> sBinders = new LinkedHashMap<Long, TXBinderInfo>();
    private static final LinkedHashMap<Long, TXDeviceFriendInfo> sFriends = new LinkedHashMap<Long, TXDeviceFriendInfo>();
    private static final Map<Long, Peer> sPeersBySn = new HashMap<Long, Peer>();
    private static final Map<Long, Peer> sIncomingRequests = new LinkedHashMap<Long, Peer>();
    private static final Map<Long, String[]> sOutgoingRequests = new LinkedHashMap<Long, String[]>();
    private static final List<SentMessage> sSentMessages = new ArrayList<SentMessage>();
    private static final Map<String, String> sUploaded = new HashMap<String, String>();
    private static final List<TXDataPoint> sReportedPoints = new ArrayList<TXDataPoint>();
    private static final List<byte[]> sVideoSignals = new ArrayList<byte[]>();
    private static int[] sOta;
    private static String[] sOtaText;
    private static boolean sOtaDownloaded;
    private static int sNextCookie = 1;
    private static final ArrayDeque<Runnable> sQueue = new ArrayDeque<Runnable>();
    private static boolean sPumping;

    private static Object sApplication;

    /** A new application (a new test) starts with a new cloud. */
    private static void fresh() {
        Object app = RuntimeEnvironment.getApplication();
        if (app != sApplication) {
            reset();
            sApplication = app;
        }
    }

    /**
     * A new cloud, and the device side of a newly started process: TXDeviceSDK's instance, lists
     * and contact cache, and the message database's singleton. Runs by itself when a test first
     * touches the stand-in; a test that reads TXDeviceSDK's lists without touching it calls it in
     * its @Before.
     */
    @Resetter
    public static void reset() {
        TXDeviceSDK.mBinderList.clear();
        TXDeviceSDK.mDeviceFriendList.clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(TXDeviceSDK.class, "mAllFriendListCache").clear();
        ReflectionHelpers.setStaticField(TXDeviceSDK.class, "sdk", null);
        ReflectionHelpers.setStaticField(DBUtil.class, "util", null);
        sProvisioned.clear();
        sDeviceIndex.clear();
        sSelfDin = 0;
        sSelfSn = 0;
        sLoggedIn = false;
        sListsSent = false;
        sPendingSn = false;
        sBindToken = null;
        sVideoSig = null;
        sRecvPath = null;
        sAutoDownloadControl = false;
        sFileFilters.clear();
        sBinders.clear();
        sFriends.clear();
        sPeersBySn.clear();
        sIncomingRequests.clear();
        sOutgoingRequests.clear();
        sSentMessages.clear();
        sUploaded.clear();
        sReportedPoints.clear();
        sVideoSignals.clear();
        sOta = null;
        sOtaText = null;
        sOtaDownloaded = false;
        sNextCookie = 1;
        sQueue.clear();
        sPumping = false;
    }

    // ---------------------------------------------------------------- delivery of callbacks

    /** Queues a callback on TXDeviceSDK's instance; callbacks run one per main-looper message. */
    private static void callback(final String name, final ClassParameter<?>... params) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                ReflectionHelpers.callInstanceMethod(TXDeviceSDK.getInstance(), name, params);
            }
        });
    }

    private static Object callNow(String name, ClassParameter<?>... params) {
        return ReflectionHelpers.callInstanceMethod(TXDeviceSDK.getInstance(), name, params);
    }

    private static void enqueue(Runnable r) {
        sQueue.add(r);
        if (!sPumping) {
            sPumping = true;
            post();
        }
    }

    private static void post() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Runnable next = sQueue.poll();
                if (next != null) {
                    next.run();
                }
                if (sQueue.isEmpty()) {
                    sPumping = false;
                } else {
                    post();
                }
            }
        });
    }

    private static ClassParameter<?> p(Class<?> type, Object value) {
        return ClassParameter.from(type, value);
    }

    private static int cookie() {
        return sNextCookie++;
    }

    /**
     * Runs what is pending: the queued callbacks and what they post on the main looper, and the
     * message database's writes and reads (DBUtil's worker), until both are idle.
     */
    public static void settle() {
        for (int round = 0; round < 3; round++) {
            ShadowLooper.idleMainLooper();
            final CountDownLatch done = new CountDownLatch(1);
            ThreadPool pool = ReflectionHelpers.getField(DBUtil.getInstance(), "mThreadPool");
            pool.execute(new ThreadPool.Work() {
                @Override
                public void start() {
                    done.countDown();
                }

                @Override
                public void error() {
                    done.countDown();
                }
            });
            try {
                done.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    // ---------------------------------------------------------------- lists as the SDK gets them

    private static TXBinderInfo[] binderArray() {
        TXBinderInfo[] out = new TXBinderInfo[sBinders.size()];
        int i = 0;
        for (TXBinderInfo b : sBinders.values()) {
            TXBinderInfo c = new TXBinderInfo();
            c.uin = b.uin;
            c.type = b.type;
            c.remark = b.remark;
            c.headUrl = b.headUrl;
            c.onLine = b.onLine;
            out[i++] = c;
        }
        return out;
    }

    private static TXDeviceFriendInfo[] friendArray() {
        TXDeviceFriendInfo[] out = new TXDeviceFriendInfo[sFriends.size()];
        int i = 0;
        for (TXDeviceFriendInfo f : sFriends.values()) {
            out[i++] = new TXDeviceFriendInfo(f);
        }
        return out;
    }

    private static void binderListChange() {
        callback("onBinderListChange", p(int.class, 0), p(TXBinderInfo[].class, binderArray()));
    }

    private static void friendListChange() {
        callback("onFriendListChange", p(int.class, 0), p(TXDeviceFriendInfo[].class, friendArray()));
    }

    private static boolean isContact(long uin) {
        return sBinders.containsKey(uin) || sFriends.containsKey(uin);
    }

    private static String currentQRCodeUrl() {
        return "https://bind.device.invalid/?din=" + sSelfDin + "&token=" + sBindToken;
    }

    // ---------------------------------------------------------------- natives: login

    @Implementation
    protected void initJNI() {
        fresh();
    }

    @Implementation
    protected void init(String deviceName, byte[] license, String serialNumber, String srvPubKey,
                        long productId, int productVersion, int networkType, int runMode,
                        String sysPath, long sysCapacity, String appPath, long appCapacity,
                        String tmpPath, long tmpCapacity, int testMode) {
        fresh();
        sLoggedIn = false;
        sListsSent = false;
        String granted = serialNumber == null ? null : sProvisioned.get(serialNumber);
        if (granted == null || license == null || !granted.equals(new String(license))) {
            callback("onLoginComplete", p(int.class, ERR_LOGIN_REFUSED));
            return;
        }
        int index = sDeviceIndex.get(serialNumber);
        sSelfDin = 144115188075855872L + index;
        sSelfSn = 1800000000L + index;
        sBindToken = Long.toHexString((serialNumber.hashCode() & 0xffffffffL) ^ System.nanoTime());
        sVideoSig = ("sig:" + sSelfDin + ":" + sBindToken).getBytes();
        sLoggedIn = true;
        callback("onLoginComplete", p(int.class, 0));
        callback("onOnlineSuccess");
        if (sPendingSn) {
            sPendingSn = false;
            callback("onGetSociallyNumber", p(int.class, 0), p(long.class, sSelfSn));
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                sListsSent = true;
            }
        });
        binderListChange();
        friendListChange();
    }

    @Implementation
    protected static long nativeGetSelfDin() {
        fresh();
        return sLoggedIn ? sSelfDin : 0;
    }

    @Implementation
    protected static String getQRCodeUrl() {
        fresh();
        return sLoggedIn ? currentQRCodeUrl() : null;
    }

    @Implementation
    protected static long getSociallyNumber() {
        fresh();
        if (sLoggedIn) {
            return sSelfSn;
        }
        sPendingSn = true;
        return 0;
    }

    // ---------------------------------------------------------------- natives: binders

    @Implementation
    protected static TXBinderInfo[] getBinderList() {
        fresh();
        return sListsSent ? binderArray() : null;
    }

    @Implementation
    protected static int eraseBinder(long uin, short cookie) {
        fresh();
        boolean had = sBinders.remove(uin) != null;
        callback("onEraseBinder", p(short.class, cookie), p(int.class, had ? 0 : ERR_NOT_FOUND));
        if (had) {
            binderListChange();
        }
        return 0;
    }

    @Implementation
    protected static int eraseAllBinders() {
        fresh();
        sBinders.clear();
        callback("onEraseAllBinders", p(int.class, 0));
        binderListChange();
        return 0;
    }

    @Implementation
    protected static void updateBinderOnlineStatus() {
        fresh();
        if (sListsSent) {
            binderListChange();
        }
    }

    // ---------------------------------------------------------------- natives: friends

    @Implementation
    protected static TXDeviceFriendInfo[] getFriendList() {
        fresh();
        return sListsSent ? friendArray() : null;
    }

    @Implementation
    protected static String getFriendInitialName(long uin) {
        fresh();
        for (Peer peer : sPeersBySn.values()) {
            if (peer.din == uin) {
                return peer.name;
            }
        }
        return null;
    }

    @Implementation
    protected static void updateFriendOnlineStatus() {
        fresh();
        if (sListsSent) {
            friendListChange();
        }
    }

    @Implementation
    protected static long fetchFriendInfo(long sn) {
        fresh();
        int c = cookie();
        Peer peer = sPeersBySn.get(sn);
        TXDeviceFriendInfo info = null;
        if (peer != null) {
            info = new TXDeviceFriendInfo();
            info.uin = peer.din;
            info.remark = peer.name;
            info.headUrl = peer.headUrl;
        }
        callback("onFetchFriendInfo", p(int.class, c), p(int.class, peer == null ? ERR_NOT_FOUND : 0),
                p(TXDeviceFriendInfo.class, info));
        return c;
    }

    @Implementation
    protected static long reqAddFriend(long socialNumber, String validationMsg, String remark) {
        fresh();
        int c = cookie();
        Peer peer = sPeersBySn.get(socialNumber);
        int err = 0;
        if (peer == null) {
            err = ERR_NOT_FOUND;
        } else if (sFriends.containsKey(peer.din)) {
            err = ERR_ALREADY_FRIEND;
        } else {
            sOutgoingRequests.put(peer.din, new String[] {validationMsg, remark});
        }
        callback("onReqAddFriend", p(int.class, c), p(int.class, err));
        return c;
    }

    @Implementation
    protected static long confirmAddFriend(long uin, String remark, boolean accept) {
        fresh();
        int c = cookie();
        Peer peer = sIncomingRequests.remove(uin);
        if (peer == null) {
            callback("onConfirmAddFriend", p(int.class, c), p(int.class, ERR_REQUEST_EXPIRED));
            return c;
        }
        callback("onConfirmAddFriend", p(int.class, c), p(int.class, 0));
        if (accept) {
            addFriend(peer, remark);
            friendListChange();
        }
        return c;
    }

    private static void addFriend(Peer peer, String remark) {
        TXDeviceFriendInfo f = new TXDeviceFriendInfo();
        f.uin = peer.din;
        f.remark = remark != null ? remark : peer.name;
        f.headUrl = peer.headUrl;
        f.onLine = 1;
        sFriends.put(f.uin, f);
    }

    @Implementation
    protected static long delFriend(long uin) {
        fresh();
        int c = cookie();
        boolean had = sFriends.remove(uin) != null;
        callback("onDelFriend", p(int.class, c), p(int.class, had ? 0 : ERR_NOT_FOUND));
        if (had) {
            friendListChange();
        }
        return c;
    }

    @Implementation
    protected static long modifyFriendRemark(long uin, String remark) {
        fresh();
        int c = cookie();
        TXDeviceFriendInfo f = sFriends.get(uin);
        if (f != null) {
            f.remark = remark;
        }
        callback("onModifyFriendRemark", p(int.class, c), p(int.class, f == null ? ERR_NOT_FOUND : 0));
        if (f != null) {
            friendListChange();
        }
        return c;
    }

    // ---------------------------------------------------------------- natives: messages

    private static SentMessage sent(int type, int clientMsgId, String text, String filePath, long[] targets) {
        SentMessage m = new SentMessage();
        m.type = type;
        m.clientMsgId = clientMsgId;
        m.text = text;
        m.filePath = filePath;
        m.targets = targets;
        m.result = ERR_NOT_CONTACT;
        if (targets != null && targets.length > 0) {
            m.result = 0;
            for (long t : targets) {
                if (!isContact(t)) {
                    m.result = ERR_NOT_CONTACT;
                }
            }
        }
        sSentMessages.add(m);
        return m;
    }

    @Implementation
    protected static long sendTextMsg(int clientMsgId, String text, long[] targetIds) {
        fresh();
        if (!sLoggedIn) {
            return -1;
        }
        int c = cookie();
        SentMessage m = sent(0, clientMsgId, text, null, targetIds);
        callback("OnTextMsgSendRet", p(int.class, c), p(int.class, m.result));
        return c;
    }

    private static long sendRich(int type, int clientMsgId, String file, String text, long[] targets) {
        if (!sLoggedIn) {
            return -1;
        }
        int c = cookie();
        SentMessage m = sent(type, clientMsgId, text, file, targets);
        File f = file == null ? null : new File(file);
        if (m.result == 0 && (f == null || !f.isFile())) {
            m.result = ERR_NO_FILE;
        }
        if (m.result == 0) {
            callback("OnRichMsgSendProgress", p(int.class, c), p(long.class, f.length()), p(long.class, f.length()));
        }
        callback("OnRichMsgSendRet", p(int.class, c), p(int.class, m.result));
        return c;
    }

    @Implementation
    protected static long sendAudioMsg(int clientMsgId, String filePath, int duration, long[] targetIds) {
        fresh();
        return sendRich(1, clientMsgId, filePath, null, targetIds);
    }

    @Implementation
    protected static long sendVideoMsg(int clientMsgId, String videoFile, String firstFrameFile, String title,
                                       String digest, String guideWords, long[] targetIds) {
                                           fresh();
        return sendRich(2, clientMsgId, videoFile, title, targetIds);
    }

    @Implementation
    protected static long sendPictureMsg(int clientMsgId, String imgFile, String smallImgFile, String title,
                                         String digest, String guideWords, long[] targetIds) {
                                             fresh();
        return sendRich(3, clientMsgId, imgFile, title, targetIds);
    }

    @Implementation
    protected static long sendPictureURLMsg(int clientMsgId, String imgFile, String smallImgFile, String title,
                                            String digest, String guideWords, String jumpUrl, long[] targetIds) {
                                                fresh();
        return sendRich(4, clientMsgId, imgFile, jumpUrl, targetIds);
    }

    @Implementation
    protected static void sendNotifyMsg(int clientMsgId, String guideWords, long[] targetIds) {
        fresh();
        if (sLoggedIn) {
            sent(5, clientMsgId, guideWords, null, targetIds);
        }
    }

    // ---------------------------------------------------------------- natives: files

    @Implementation
    protected static void regFileTransferFilter(String businessName) {
        fresh();
        sFileFilters.add(businessName);
    }

    @Implementation
    protected static void setFileRecvPath(String path) {
        fresh();
        sRecvPath = path;
    }

    @Implementation
    protected static void enableAutoDownloadControll(boolean enable) {
        fresh();
        sAutoDownloadControl = enable;
    }

    @Implementation
    protected static long uploadFile(String filePath, int channelType, int fileType) {
        fresh();
        int id = cookie();
        File f = filePath == null ? null : new File(filePath);
        TXFileTransferInfo info = new TXFileTransferInfo();
        info.file_path = filePath;
        info.file_type = fileType;
        if (!sLoggedIn || f == null || !f.isFile()) {
            callback("onTransferComplete", p(long.class, (long) id), p(int.class, ERR_NO_FILE),
                    p(TXFileTransferInfo.class, info));
            return id;
        }
        String key = "ftn" + sSelfDin + "_" + id;
        sUploaded.put(key, filePath);
        info.file_size = f.length();
        info.file_key = key.getBytes();
        callback("onTransferProgress", p(long.class, (long) id), p(long.class, f.length()), p(long.class, f.length()));
        callback("onTransferComplete", p(long.class, (long) id), p(int.class, 0), p(TXFileTransferInfo.class, info));
        return id;
    }

    @Implementation
    protected static String getMiniDownloadURL(String fileKey, int type) {
        fresh();
        if (fileKey == null || !sUploaded.containsKey(fileKey)) {
            return null;
        }
        return "https://files.device.invalid/" + fileKey + "?type=" + type;
    }

    @Implementation
    protected static long sendFileTo(long uin, String filePath, byte[] context, String businessType) {
        fresh();
        int id = cookie();
        File f = filePath == null ? null : new File(filePath);
        TXFileTransferInfo info = new TXFileTransferInfo();
        info.business_name = businessType;
        info.file_path = filePath;
        int err = !isContact(uin) ? ERR_NOT_CONTACT : (f == null || !f.isFile()) ? ERR_NO_FILE : 0;
        SentMessage m = sent(-1, 0, businessType, filePath, new long[] {uin});
        m.result = err;
        if (err == 0) {
            info.file_size = f.length();
            callback("onTransferProgress", p(long.class, (long) id), p(long.class, f.length()), p(long.class, f.length()));
        }
        callback("onTransferComplete", p(long.class, (long) id), p(int.class, err), p(TXFileTransferInfo.class, info));
        return id;
    }

    // ---------------------------------------------------------------- natives: data points, OTA

    @Implementation
    protected static int reportDataPoint(TXDataPoint[] points) {
        fresh();
        int c = cookie();
        for (TXDataPoint point : points) {
            sReportedPoints.add(point);
        }
        callback("onReportDataPointResult", p(int.class, c), p(int.class, sLoggedIn ? 0 : ERR_OFFLINE));
        return c;
    }

    @Implementation
    protected static int ackDataPoint(long uin, TXDataPoint[] points) {
        fresh();
        int c = cookie();
        callback("onAckDataPointResult", p(int.class, c), p(long.class, uin),
                p(int.class, isContact(uin) ? 0 : ERR_NOT_CONTACT));
        return c;
    }

    @Implementation
    protected static int queryOtaUpdate() {
        fresh();
        enqueue(new Runnable() {
            @Override
            public void run() {
                int[] ota = sLoggedIn ? sOta : null;
                String[] text = ota == null ? null : sOtaText;
                int decision = (Integer) callNow("onQueryOtaUpdate", p(int.class, sLoggedIn ? 0 : ERR_OFFLINE),
                        p(int.class, ota == null ? 0 : ota[1]), p(long.class, ota == null ? 0L : (long) ota[2]),
                        p(String.class, text == null ? null : text[0]), p(String.class, text == null ? null : text[1]),
                        p(int.class, ota == null ? 0 : ota[0]));
                if (ota != null && decision == 1 && !sOtaDownloaded) {
                    sOtaDownloaded = true;
                    callback("onDownloadProgress", p(long.class, (long) ota[2]), p(long.class, (long) ota[2]));
                    callback("onDownloadComplete", p(int.class, 0));
                }
            }
        });
        return 0;
    }

    // ---------------------------------------------------------------- natives: video signalling

    @Implementation
    protected static byte[] nativeGetVideoChatSignature() {
        fresh();
        return sVideoSig;
    }

    @Implementation
    protected static void nativeSendVideoCall(long tinyID, int appid, byte[] msg) {
        fresh();
        sVideoSignals.add(msg);
    }

    @Implementation
    protected static void nativeSendVideoCallM2M(long tinyID, int appid, byte[] msg) {
        fresh();
        sVideoSignals.add(msg);
    }

    @Implementation
    protected static void nativeSendVideoCMD(long tinyID, int uinType, byte[] msg) {
        fresh();
        sVideoSignals.add(msg);
    }

    @Implementation
    protected static boolean reportCommunicationTime(long peer, long seconds, int type) {
        fresh();
        return sLoggedIn;
    }

    // ================================================================ the other parties

    /** The maker provisions a device: the cloud will let it log in with this serial number and licence. */
    public static void provisionDevice(String serialNumber, String license) {
        fresh();
        sProvisioned.put(serialNumber, license);
        if (!sDeviceIndex.containsKey(serialNumber)) {
            sDeviceIndex.put(serialNumber, sDeviceIndex.size() + 1);
        }
    }

    /**
     * A phone user scans the QR code (its text is the URL) and binds: the first binder becomes the
     * owner, later ones sharers. Returns false when the URL is not this device's current bind URL.
     */
    public static boolean phoneBinds(long uin, String nick, String headUrl, String scannedUrl) {
        fresh();
        if (!sLoggedIn || scannedUrl == null || !scannedUrl.equals(currentQRCodeUrl())) {
            return false;
        }
        TXBinderInfo b = new TXBinderInfo();
        b.uin = uin;
        b.remark = nick;
        b.headUrl = headUrl;
        b.type = sBinders.isEmpty() ? TXBinderInfo.BINDER_TYPE_OWNER : TXBinderInfo.BINDER_TYPE_SHARER;
        b.onLine = 1;
        sBinders.put(uin, b);
        callback("onBindCallback", p(long.class, uin), p(int.class, 0));
        binderListChange();
        return true;
    }

    /** A phone user unbinds this device from the phone. */
    public static void phoneUnbinds(long uin) {
        fresh();
        if (sBinders.remove(uin) != null) {
            binderListChange();
        }
    }

    /** A binder or friend sends a text; it arrives as data point 10000. Returns false for a stranger. */
    public static boolean phoneSendsText(long fromUin, String text) {
        fresh();
        try {
            JSONObject json = new JSONObject();
            json.put("text", text);
            json.put("msg_time", ShadowSystem.currentTimeMillis() / 1000);
            return sendDataPoint(fromUin, TXDeviceSDK.MSG_TEXT, json.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A binder or friend shares a song (the structured-message XML); it arrives as data point 11003. */
    public static boolean phoneSendsMusic(long fromUin, String musicXml) {
        fresh();
        try {
            JSONObject json = new JSONObject();
            json.put("content", musicXml);
            return sendDataPoint(fromUin, TXDeviceSDK.MSG_QQ_MUSIC, json.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A binder, friend or app sends a data point to this device. */
    public static boolean sendDataPoint(long fromUin, int propertyId, String value) {
        fresh();
        if (!sLoggedIn || !isContact(fromUin)) {
            return false;
        }
        TXDataPoint point = new TXDataPoint();
        point.property_id = propertyId;
        point.property_val = value;
        point.sequence = cookie();
        callback("onReceiveDataPoint", p(long.class, fromUin), p(TXDataPoint[].class, new TXDataPoint[] {point}));
        return true;
    }

    public static boolean phoneSendsPicture(long fromUin, String fileName, byte[] data) {
        fresh();
        return phoneSendsFile(fromUin, "ImgMsg", fileName, data);
    }

    public static boolean phoneSendsAudio(long fromUin, String fileName, byte[] data) {
        fresh();
        return phoneSendsFile(fromUin, "AudioMsg", fileName, data);
    }

    public static boolean phoneSendsVideo(long fromUin, String fileName, byte[] data) {
        fresh();
        return phoneSendsFile(fromUin, "VideoMsg", fileName, data);
    }

    /**
     * A binder or friend sends a file of a business ("ImgMsg", "AudioMsg", "VideoMsg", or one the
     * device registered with regFileTransferFilter such as "FileMsg"). It is written to the
     * receive path set by setFileRecvPath when the transfer completes. Returns false when the cloud
     * does not deliver it (a stranger, an unregistered business, no receive path, or refused by the
     * device's auto-download control).
     */
    public static boolean phoneSendsFile(final long fromUin, String businessName, String fileName, final byte[] data) {
        fresh();
        boolean media = "ImgMsg".equals(businessName) || "AudioMsg".equals(businessName)
                || "VideoMsg".equals(businessName);
        if (!sLoggedIn || !isContact(fromUin) || sRecvPath == null
                || !(media || sFileFilters.contains(businessName))) {
            return false;
        }
        if (sAutoDownloadControl && !(Boolean) callNow("onAutoDownload", p(long.class, (long) data.length),
                p(byte.class, (byte) 0))) {
            return false;
        }
        final long ctx = cookie();
        final File target = new File(sRecvPath, fileName);
        final TXFileTransferInfo info = new TXFileTransferInfo();
        info.business_name = businessName;
        info.file_path = target.getAbsolutePath();
        info.file_size = data.length;
        callback("onReceiveFile", p(long.class, ctx), p(long.class, fromUin), p(TXFileTransferInfo.class, info));
        callback("onTransferProgress", p(long.class, ctx), p(long.class, (long) data.length / 2),
                p(long.class, (long) data.length));
        enqueue(new Runnable() {
            @Override
            public void run() {
                int err = 0;
                try {
                    target.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(target);
                    out.write(data);
                    out.close();
                } catch (Exception e) {
                    err = ERR_NO_FILE;
                }
                TXFileTransferInfo done = new TXFileTransferInfo();
                done.business_name = info.business_name;
                done.file_path = info.file_path;
                done.file_size = info.file_size;
                callNow("onTransferComplete", p(long.class, ctx), p(int.class, err), p(TXFileTransferInfo.class, done));
            }
        });
        return true;
    }

    /** The cloud knows another device by its social number (for fetchFriendInfo / reqAddFriend). */
    public static void otherDevice(long socialNumber, long din, String name, String headUrl) {
        fresh();
        Peer peer = new Peer();
        peer.sn = socialNumber;
        peer.din = din;
        peer.name = name;
        peer.headUrl = headUrl;
        sPeersBySn.put(socialNumber, peer);
    }

    /** Another device (known through otherDevice) asks this one to be its friend. */
    public static void deviceAsksFriend(long socialNumber, String validationMsg) {
        fresh();
        Peer peer = sPeersBySn.get(socialNumber);
        sIncomingRequests.put(peer.din, peer);
        TXDeviceFriendInfo info = new TXDeviceFriendInfo();
        info.uin = peer.din;
        info.remark = peer.name;
        info.headUrl = peer.headUrl;
        callback("onReceiveAddFriendReq", p(long.class, socialNumber), p(TXDeviceFriendInfo.class, info),
                p(String.class, validationMsg));
    }

    /** The device asked with reqAddFriend answers; accepted, it becomes a friend under the remark asked for. */
    public static boolean deviceAnswersFriendRequest(long din, boolean accept) {
        fresh();
        String[] req = sOutgoingRequests.remove(din);
        if (req == null) {
            return false;
        }
        if (accept) {
            for (Peer peer : sPeersBySn.values()) {
                if (peer.din == din) {
                    addFriend(peer, req[1]);
                }
            }
            friendListChange();
        }
        return true;
    }

    /** What this device asked of a device with reqAddFriend: {validation message, remark}, or null. */
    public static String[] friendRequestSentTo(long din) {
        fresh();
        return sOutgoingRequests.get(din);
    }

    /** A peer's video signalling (a call, an answer) reaches this device. */
    public static void peerSendsVideoBuffer(byte[] buffer, long fromUin, int uinType) {
        fresh();
        callback("onReceiveVideoBuffer", p(byte[].class, buffer), p(long.class, fromUin), p(int.class, uinType));
    }

    /** Video signalling this device has sent (sendVideoCall / M2M / CMD), in order. */
    public static List<byte[]> videoSignalsSent() {
        fresh();
        return sVideoSignals;
    }

    /** An OTA package for this product appears on the cloud. */
    public static void otaPackageAppears(int targetVersion, long size, String versionName, String description,
                                         int upgradeType) {
                                             fresh();
        sOta = new int[] {targetVersion, upgradeType, (int) size};
        sOtaText = new String[] {versionName, description};
        sOtaDownloaded = false;
    }

    /** Messages (and files, type -1) this device has sent, in order. */
    public static List<SentMessage> sentMessages() {
        fresh();
        return sSentMessages;
    }

    /** Data points this device has reported. */
    public static List<TXDataPoint> reportedDataPoints() {
        fresh();
        return sReportedPoints;
    }
}
