/*
 * Runs as a sticky service that registers listeners on each device SDK manager, fills a
 * TXLoginInfo and starts the SDK core, then relays the SDK's login, binder, friend, message, data
 * point and OTA events as app broadcasts. Login state, the QR code URL and friend requests sit in
 * static fields that screens read directly and that each onCreate resets. A binder stub answers
 * another process with the camera in use, the blurred background as PNG bytes, and the pid of the
 * showing process. Two receivers start the video process on demand and report storage changes.
 */
package com.tencent.qqconnect.tv.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.EditText;

import com.tencent.device.QLog;
import com.tencent.device.TXDataPointManager;
import com.tencent.device.TXDeviceBaseManager;
import com.tencent.device.TXDeviceCoreService;
import com.tencent.device.TXDeviceFriendManager;
import com.tencent.device.TXDeviceSDK;
import com.tencent.device.TXMessageManager;
import com.tencent.device.TXOTAManager;
import com.tencent.device.aio.db.DBUtil;
import com.tencent.device.info.TXBinderInfo;
import com.tencent.device.info.TXDataPoint;
import com.tencent.device.info.TXDeviceFriendInfo;
import com.tencent.device.info.TXLoginInfo;
import com.tencent.device.info.TXMessageInfo;
import com.tencent.device.tvdemo.ITXDeviceService;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.CommonDef;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.av.VideoService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's device hub: logs the device in through the device SDK, opens the message database,
 * and turns the SDK's events into the broadcasts the screens listen to (permission
 * CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT): ACTION_LOGIN_SUCCESS, BinderListChange,
 * OnFriendListChange, ACTION_ON_RECEIVE_MSG{msg}, ACTION_ON_RECEIVE_REQUEST_ADD_FRIEND{contact,
 * ValidationMsg}, ACTION_ON_QUERY_OTA{resultCode, upgradeType, pkgSize, title, desc, targetVer},
 * ACTION_STORAGE_MOUNTED, ACTION_STORAGE_UNMOUNTED and ACTION_ON_RECEIVE_PROJ_TV{ProjTVDataPoint,
 * from}.
 */
public class TXDeviceService extends Service {
    private static final String TAG = "TXDeviceService";

    /** This device's credentials with the device cloud, issued by the maker for each device. */
    public static final String DEVICE_SERIAL_NUMBER = "YOUR_DEVICE_SERIAL_NUMBER";
    public static final String DEVICE_LICENSE = "YOUR_DEVICE_LICENSE";
    public static final String SERVER_PUBLIC_KEY = "YOUR_SERVER_PUBLIC_KEY";
    public static final long PRODUCT_ID = 0;

    /**
     * Set only by the login listener: isLogined after a successful login, isOnline as the SDK
     * reports going online or offline.
     */
    public static boolean isOnline = false;
    public static boolean isLogined = false;
    /** The bind URL shown as the login QR code. */
    public static String strQRCode = "";
    /** Friend requests (type-101 messages) received while the service runs. */
    public static ArrayList<TXMessageInfo> mFriendRequestList = new ArrayList<TXMessageInfo>();

    private static EditText mCurrentFocusEditText;
    /** Pid of the process whose video chat screen is showing, 0 when none. */
    private static int mShowingProcess = 0;

    public static void setCurrentFocusEditText(EditText editText) {
        mCurrentFocusEditText = editText;
    }

    /**
     * Asks the SDK, not the process list, whether the video process runs.
     */
    public static boolean videoProcessIsRun() {
        return TXDeviceSDK.videoProcessIsRun();
    }

    /**
     * Matches the full class name against every running service the system reports; a null list
     * counts as not running.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service != null && className.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Served to clients bound from other processes, so every return value crosses a Binder; the
     * bitmap therefore goes as encoded bytes.
     */
    private final ITXDeviceService.Stub mBinder = new ITXDeviceService.Stub() {
        @Override
        public long getCurrentConnectCameraDin() throws RemoteException {
            return IPCMonitiorService.currentConnectDin;
        }

        @Override
        public byte[] getBlurBackgroundBitmap() throws RemoteException {
            Bitmap bitmap = CommonApplication.mLastBlurBitmap;
            // Null when no blurred background has been kept yet.
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        }

        @Override
        public void setShowingProcess(int pid) throws RemoteException {
            mShowingProcess = pid;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        QLog.i(TAG, 2, "onCreate");
        // Static fields outlive a destroyed service in the same process, so a recreated service
        // starts with clean login state and an empty request list.
        isLogined = false;
        isOnline = false;
        mFriendRequestList.clear();
        TXDeviceBaseManager.setOnDeviceSDKEventListener(mLoginListener);
        TXDeviceBaseManager.setOnBinderEventListener(mBinderListener);
        TXDeviceFriendManager.setOnDeviceFriendEventListener(mFriendListener);
        TXMessageManager.setOnReceiveMessageListener(mMessageListener);
        TXDataPointManager.setOnReceiveDataPointListener(mDataPointListener);
        TXOTAManager.setOnDeviceOTAEventListener(mOTAListener);

        TXLoginInfo login = new TXLoginInfo();
        login.deviceName = getString(R.string.app_name);
        login.license = DEVICE_LICENSE;
        login.serialNumber = DEVICE_SERIAL_NUMBER;
        login.srvPubKey = SERVER_PUBLIC_KEY;
        login.productId = PRODUCT_ID;
        login.productVersion = 1;
        login.networkType = 1;
        login.runMode = 0;
        // System, app and temp storage go to the app's private files and cache folders, each given
        // 1024 * 1024 as its capacity.
        login.sysPath = getFilesDir().getAbsolutePath();
        login.sysCapacity = 1024 * 1024;
        login.appPath = getFilesDir().getAbsolutePath();
        login.appCapacity = 1024 * 1024;
        login.tmpPath = getCacheDir().getAbsolutePath();
        login.tmpCapacity = 1024 * 1024;
        // The last argument picks the test server (1) or the normal one (0); isTestServerVersion
        // returns false in this build, so 0 is passed.
        TXDeviceCoreService.init(this, login, CommonApplication.isTestServerVersion() ? 1 : 0);
        // Received files land in the folder CommonApplication sets up in its onCreate, which
        // Android runs before any service of the app is created.
        TXDeviceSDK.setFileRecvPath(CommonApplication.mReceiveFileMenuPath);
        // Guarded by the SDK's permission, so only senders holding it can start the video process
        // through this receiver.
        registerReceiver(mVideoProcessStarter, new IntentFilter(TXDeviceSDK.ACTION_START_AUDIO_VIDEO_PROCESS),
                TXDeviceSDK.BROADCAST_PERMISSION_DEVICE_SDK_EVENT, null);
        IntentFilter storage = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        storage.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount broadcasts carry a file: URI, and a filter with actions but no data scheme
        // does not match intents that have data, so without this line neither action would arrive.
        storage.addDataScheme("file");
        registerReceiver(mStorageWatcher, storage);
    }

    /**
     * The platform mounted or unmounted the storage that holds the received files: the screens
     * rescan or clear.
     */
    private final BroadcastReceiver mStorageWatcher = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the mount point plus "/" as a prefix, so a mount at /mnt/sd does not match
            // a path under /mnt/sdcard/. Only storage that holds the received-files folder
            // triggers a broadcast.
            if (CommonApplication.mReceiveFileMenuPath.startsWith(intent.getData().getPath() + "/")) {
                send(new Intent(Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())
                        ? "ACTION_STORAGE_MOUNTED" : "ACTION_STORAGE_UNMOUNTED"));
            }
        }
    };

    /**
     * Starts the video process for the SDK's video broadcasts (a call to place, a peer's
     * signalling) while it is not running: the SDK keeps them until VideoService has bound
     * TXDeviceCoreService and calls notifyVideoServiceStarted.
     */
    private final BroadcastReceiver mVideoProcessStarter = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TXDeviceSDK.videoProcessIsRun()) {
                startService(new Intent(TXDeviceService.this, VideoService.class));
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Asks the system to recreate the service after killing it; onCreate then runs and logs in
        // again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        QLog.i(TAG, 2, "onDestroy");
        // The receivers registered in onCreate are removed before the SDK core is released.
        unregisterReceiver(mVideoProcessStarter);
        unregisterReceiver(mStorageWatcher);
        TXDeviceCoreService.unInit(this);
        super.onDestroy();
    }

    private void send(Intent intent) {
        // Only receivers that hold the device permission get these broadcasts.
        sendBroadcast(intent, CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT);
    }

    private final TXDeviceBaseManager.OnDeviceLoginEventListener mLoginListener = new TXDeviceBaseManager.OnDeviceLoginEventListener() {
        @Override
        public void onUploadRegInfoSuccess() {
            QLog.i(TAG, 2, "onUploadRegInfoSuccess");
        }

        @Override
        public void onLoginComplete(int errCode) {
            QLog.i(TAG, 2, "onLoginComplete " + errCode);
            // A failed login leaves isLogined false and sends nothing; the error code only goes to
            // the log.
            if (errCode != 0) {
                return;
            }
            isLogined = true;
            // The QR code URL is stored and the message database opened before
            // ACTION_LOGIN_SUCCESS goes out, so receivers can read strQRCode and use the database
            // at once.
            strQRCode = TXDeviceBaseManager.getQRCodeUrl();
            DBUtil.getInstance().init(TXDeviceService.this, getFilesDir().getAbsolutePath());
            send(new Intent("ACTION_LOGIN_SUCCESS"));
        }

        @Override
        public void onOnlineSuccess() {
            isOnline = true;
        }

        @Override
        public void onOfflineSuccess() {
            isOnline = false;
        }
    };

    private final TXDeviceBaseManager.OnBinderEventListener mBinderListener = new TXDeviceBaseManager.OnBinderEventListener() {
        @Override
        public void onBinderListChange(int error, ArrayList<TXBinderInfo> binderList) {
            // The list itself is not attached, so receivers must fetch it again; the error code is
            // ignored.
            send(new Intent("BinderListChange"));
        }

        @Override
        public void onEraseAllBinders(int error) {
            QLog.i(TAG, 2, "onEraseAllBinders " + error);
        }

        @Override
        public void onBindCallback(long din, int error) {
            QLog.i(TAG, 2, "onBindCallback " + din + " " + error);
        }
    };

    private final TXDeviceFriendManager.OnDeviceFriendEventListener mFriendListener = new TXDeviceFriendManager.OnDeviceFriendEventListener() {
        @Override
        public void onReceiveAddFriendReq(long socialNumber, TXDeviceFriendInfo contact, String validationMsg) {
            Intent intent = new Intent("ACTION_ON_RECEIVE_REQUEST_ADD_FRIEND");
            intent.putExtra("contact", contact);
            intent.putExtra("ValidationMsg", validationMsg);
            send(intent);
        }

        @Override
        public void onFriendListChange(int errCode, ArrayList<TXDeviceFriendInfo> friendList) {
            send(new Intent("OnFriendListChange"));
        }
    };

    private final TXMessageManager.OnReceiveMessageListener mMessageListener = new TXMessageManager.OnReceiveMessageListener() {
        @Override
        public void onReceiveMsg(TXMessageInfo msg) {
            // Only friend requests are kept; the list grows until the next onCreate clears it.
            if (msg.type == TXMessageInfo.TYPE_ADD_FRIEND) {
                mFriendRequestList.add(msg);
            }
        }

        @Override
        public void onReceiveMsgComplete(TXMessageInfo msg, int errorCode) {
            // Screens hear of a message only when it completes, and the message is attached
            // whatever errorCode says.
            Intent intent = new Intent("ACTION_ON_RECEIVE_MSG");
            intent.putExtra("msg", msg);
            send(intent);
        }
    };

    private final TXDataPointManager.OnReceiveDataPointListener mDataPointListener = new TXDataPointManager.OnReceiveDataPointListener() {
        @Override
        public void onReceiveDataPoint(long din, TXDataPoint[] arrayDataPoint) {
            // Each remaining point goes out as its own broadcast, tagged with the sender's din.
            for (TXDataPoint point : arrayDataPoint) {
                // text and music points have already become chat messages
                if (point == null || point.property_id == TXDeviceSDK.MSG_TEXT
                        || point.property_id == TXDeviceSDK.MSG_QQ_MUSIC) {
                    continue;
                }
                Intent intent = new Intent("ACTION_ON_RECEIVE_PROJ_TV");
                // Limited to this app's package instead of using the permission that send applies.
                intent.setPackage(getPackageName());
                intent.putExtra("ProjTVDataPoint", point);
                intent.putExtra("from", din);
                sendBroadcast(intent);
            }
        }
    };

    private final TXOTAManager.OnDeviceOTAEventListener mOTAListener = new TXOTAManager.OnDeviceOTAEventListener() {
        @Override
        public int onQueryOtaUpdate(int whatNew, int isMandatory, long gerenalSize, String general, String details, int targetVer) {
            // The offered version is remembered only when whatNew is 0 and targetVer is positive;
            // the broadcast goes out in every case.
            if (whatNew == 0 && targetVer > 0) {
                CommonDef.newVersionCode = targetVer;
                CommonDef.newVersionName = general;
            }
            Intent intent = new Intent("ACTION_ON_QUERY_OTA");
            intent.putExtra("resultCode", whatNew);
            intent.putExtra("upgradeType", isMandatory);
            intent.putExtra("pkgSize", gerenalSize);
            intent.putExtra("title", general);
            intent.putExtra("desc", details);
            intent.putExtra("targetVer", targetVer);
            send(intent);
            // 1 lets the SDK download the package now
            return CommonApplication.mIsNeedAutoDownloadOTA ? 1 : 0;
        }

        @Override
        public int onNewPkgCome(long from, long pkgSize, String things, String config, int targetVer) {
            // Pushed packages get the same answer as queried ones: 1 only while auto-download is
            // requested.
            return CommonApplication.mIsNeedAutoDownloadOTA ? 1 : 0;
        }

        @Override
        public void onDownloadProgress(long hasDown, long totalSize) {
            QLog.i(TAG, 2, "OTA download " + hasDown + "/" + totalSize);
        }

        @Override
        public void onDownloadComplete(int result) {
            QLog.i(TAG, 2, "OTA download complete " + result);
            // Both flags clear on any result, success or failure.
            CommonApplication.mIsDownloadingOTA = false;
            CommonApplication.mIsNeedAutoDownloadOTA = false;
        }

        @Override
        public void onUpdateConfirm() {
            QLog.i(TAG, 2, "OTA onUpdateConfirm");
        }
    };
}
