package com.tencent.qqconnect.tv;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.qqconnect.tv.qqmusicplayer.MusicPlayerHelper;
import com.tencent.qqconnect.tv.service.TXDeviceService;

import java.io.File;
import java.util.List;

/**
 * The app: keeps the paths and flags the screens share, and starts the device service.
 */
public class CommonApplication extends ProjApplication {
    public static Application mApplication;
    public static boolean DEBUG = false;

    /** Folder of received files, ending with "/". */
    public static String mReceiveFileMenuPath;
    /** Storage of the app's media, null when there is none. */
    public static String mStoragePath;

    public static Bitmap mLastBlurBitmap;
    public static boolean mOpenBlur = true;

    public static boolean mIsDownloadingOTA = false;
    public static boolean mIsNeedAutoDownloadOTA = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        File storage = getExternalFilesDir(null);
        mStoragePath = storage == null ? null : storage.getAbsolutePath();
        File receive = new File(storage == null ? getFilesDir() : storage, "receive");
        receive.mkdirs();
        mReceiveFileMenuPath = receive.getAbsolutePath() + "/";
        CommonDef.newMsgTipsTime = getSharedPreferences("settings", MODE_PRIVATE).getInt("new_msg_tips_time", 0);
        MusicPlayerHelper.programStart(this);
        startService(new Intent(this, TXDeviceService.class));
    }

    public static void showToastMessage(String msg) {
        showToastMessage(msg, false);
    }

    public static void showToastMessage(final String msg, final boolean showLong) {
        if (mApplication == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mApplication, msg, showLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Builds for a TV maker or a broadcaster; this build is neither. */
    public static boolean isHisenseVersion() {
        return false;
    }

    public static boolean isGuangdianVersion() {
        return false;
    }

    public static boolean isTestServerVersion() {
        return false;
    }

    /**
     * The name of the process with this pid, or "" when the system does not list it.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info != null && info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return "";
    }
}
