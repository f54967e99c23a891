/*
 * Starts a TV app's SDK shell when the application is created, but only in the process whose name
 * equals the package name, with debug logging switched on in every process. Once the shell reports
 * that its dynamic libraries have loaded, the callback registers a login-expiry listener,
 * initialises reporting with URL-encoded board and model strings, and starts HTTP DNS. The process
 * name is read from /proc/<pid>/cmdline, with a fallback to the ActivityManager's list of running
 * processes, and is cached in sProcessName.
 */
package com.tencent.qqconnect.tv;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

public class ProjApplication extends Application{
    /**
     * Passed along with the fixed identifiers to the shell's init call in commonInit.
     */
    String appkey="YOUR_APP_KEY";
    String appid="YOUR_APP_ID";

    /**
     * Cached process name; while it is empty, isInMainProcess resolves it again on each call.
     */
    String sProcessName = "";
    @Override
    public void onCreate() {
        super.onCreate();
        // In this class useUniSDK returns true, so every process reaches commonInit, and the
        // main-process check inside it decides whether init happens.
        if(useUniSDK()){
            commonInit();
            Log.i("TestApplication","onCreate");
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public boolean useUniSDK() {
        return true;
    }

    private void commonInit(){
        String pt="QQIOT";//用户标识类型
        String license="CNTV";
        String channel="501";//产品客户来源
        String pr="VIDEO";//产品策划id
        // Debug is enabled before the process check, so it applies in secondary processes too;
        // only init is limited to the main process.
        UniSDKShell.getmInstance().setDebugEnable(true);
        // Every process of the app runs onCreate, so init is skipped unless the process name
        // equals the package name.
        if(isInMainProcess()){
            UniSDKShell.getmInstance().init(getApplicationContext(),pt,license,channel,pr
                    ,appkey, appid,libLoadCallback);
        }

    }

    /**
     * The SDK objects used here are fetched only after the shell reports that its libraries have
     * loaded, which follows the init call in commonInit.
     */
    private UniSDKShell.DynamicLibsLoadCallBack libLoadCallback = new UniSDKShell.DynamicLibsLoadCallBack() {
        @Override
        public void libsLoadFinished() {
            Log.i("TestApplication","libsLoadFinished");
            final VipchargeInterface vipchargeInterface = TvTencentSdk.getmInstance().getVipchargeObj();
            vipchargeInterface.setLoginExpireListener(new LoginExpireLsn());

            // Device strings are URL-encoded first, so spaces and reserved characters are escaped;
            // for example, a model "A B" is sent as "A+B".
            TvTencentSdk.getmInstance().getReportObj().init(getBoard(), getModel(),"YOUR_REPORT_APP_KEY");
            TvTencentSdk.getmInstance().initHttpDNS();
        }
    };

    /**
     * On an authentication failure this only logs the return code and message.
     */
    private class LoginExpireLsn implements VipchargeInterface.OnLoginExpireListener{
        //鉴权失败回调接口
        @Override
        public void OnLoginExpire(int retCode,String msg) {
            Log.i("TestApplication","### OnLoginExpire retCode:" + retCode + ", msg:" + msg);
        }
    }
    /**
     * Returns an empty string if encoding throws.
     */
    private static String getModel(){
        String modelName="";
        try {
            modelName = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return modelName;
    }

    private static String getBoard(){
        String modelName="";
        try {
            modelName = URLEncoder.encode(android.os.Build.BOARD, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return modelName;
    }


    public boolean isInMainProcess() {
        // The lookup runs on the first call, and again on any later call while the last lookup
        // gave an empty name.
        if (TextUtils.isEmpty(sProcessName)) {
            sProcessName = getProcessName(ProjApplication.this, android.os.Process.myPid());
        }
        String pkgName = getPackageName();

        Log.i("TestApplication","isInMainProcess sProcessName: "+sProcessName
                +", pkgName: "+pkgName);
        // A secondary process named, for example, "pkg:remote" does not equal "pkg", so it gets
        // false.
        return TextUtils.equals(sProcessName, pkgName);
    }

    private static String getProcessName(Context context, int pid) {
        // /proc is tried first; the ActivityManager list is scanned for a matching pid only when
        // that gives an empty string, and the result stays empty if no entry matches.
        String str = getProcessName(pid);
        if (TextUtils.isEmpty(str)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
                if (list != null && list.size() > 0) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        ActivityManager.RunningAppProcessInfo info = list.get(i);
                        if (info != null) {
                            if (info.pid == pid) {
                                str = info.processName;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return str;
    }

    public static String getProcessName(int pid) {
        String processName = "";
        // cmdline holds the launch arguments separated by NUL bytes, so the process name is the
        // bytes before the first 0.
        String cmdPath = "/proc/" + pid + "/cmdline";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(cmdPath);
            // The buffer is sized by available(), and only the bytes actually read are scanned.
            int len = fis.available();
            byte[] buffer = new byte[len];
            int read = fis.read(buffer);
            int end = 0;
            // The scan stops at the first NUL or at the end of the read bytes; "com.app\0" gives
            // "com.app". If read returns -1, the loop does not run and the name is empty.
            while (end < read && buffer[end] != 0) {
                end++;
            }
            processName = new String(buffer, 0, end, Charset.forName("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return processName;
    }

}
