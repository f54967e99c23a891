/*
 * Static entry point for the SDK's reporting setup and shared report values. init installs a crash
 * handler, configures the player and download proxy, sets the platform from the app key and starts
 * logging on the calling thread. A background thread then registers the update and player-log
 * listeners, loads account info, marks reporting as initialized, records startTime and fetches the
 * box GUID. The other methods work on static state: a cached OTT flag, a cached version string, a
 * map of SDK values with lowercase keys, and device parameters kept both in ConstUtils and in
 * MtaSdkUtils key storage. getPlayerReportString builds player report JSON, and setP2PMemorySize
 * chooses the P2P memory cap.
 */
package com.tencent.ktsdk.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.common.common.PlatformParser;
import com.tencent.ktsdk.common.log.DailyLogUtils;
import com.tencent.ktsdk.common.log.ExceptionHandler;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.plugupdate.ModuleUpdateListenerImpl;
import com.tencent.moduleupdate.UpdateLibHelper;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.stat.StatService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KtcpMtaSdk {
    private static final String TAG = "KtcpMtaSdk";
    /**
     * Created lazily by whichever accessor runs first. It is shared by getSDKInfo, getValueFromSdk
     * and setValue2Sdk.
     */
    private static HashMap<String,String> sdkInfoMap = null;
    private static String versInfo = "";
    /**
     * A value of 0 or less means not loaded yet; getOttFlag then reads the value from storage
     * again.
     */
    private static int ottFlagValue = 0;
    public static long startTime = 0;//记录sdk初始化完成时间


    /**
     * 初始化上报参数
     * @param context
     * @param channelId
     * @param grantTag
     */
    public static void init(final Context context, String pr, String pt, String channelId, String grantTag) {
        Log.i(TAG, "KtcpMtaSdk.init() call!");
        // This replaces the process-wide default handler, so an uncaught exception on any thread
        // goes to ExceptionHandler with the crash log path.
        Thread.setDefaultUncaughtExceptionHandler(
                new ExceptionHandler(context, DailyLogUtils.getCrashLogPath(context), "UniSDK"));

        String logoPath = DailyLogUtils.getDailyLogPath(context);
        boolean debug = UniSDKShell.getmInstance().isDebug();
        Log.i(TAG, "log debug: " + debug);
        // NoClassDefFoundError is caught so that init can go on, but the first missing class skips
        // the rest of this block; for example, a missing TVK_SDKMgr also leaves the platform
        // unset.
        try {
            TVK_SDKMgr.setDebugEnable(debug);
            TencentDownloadProxy.setUseService(false);

            ConfigDataMng.getInstance();

            String platform = PlatformParser.verifyAppKey(TvTencentSdk.getmInstance().getAppkey());
            CommonShellAPI.getmInstance().setPlatform(platform);
        } catch (NoClassDefFoundError ex) {
            Log.e(TAG, "init, ex: " + ex.toString());
        }
        // Earlier messages go through android.util.Log; TVCommonLog is usable only from this
        // point.
        TVCommonLog.initLog(logoPath, "KtcpMtaSdk", debug);
        TVCommonLog.i(TAG, "init, logoPath: " + logoPath);
        MtaSdkUtils.initMtaParam();

        StatService.trackCustomEvent(context, "onCreate", "");
        GuidDataMng.getInstance();

        // init returns before this thread finishes, so isInitReport and startTime may still be
        // unset, and the GUID may not be fetched yet, right after init returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //设置插件更新
                    UpdateLibHelper.setApplicationContext(context);
                    UpdateLibHelper.getInstance().setModuleUpdateListener(new ModuleUpdateListenerImpl());

                    //设置播放器日志上报监听
                    TVK_SDKMgr.setOnLogReportListener(new TVK_SDKMgrOnLogReportImpl());

                    TVCommonLog.i(TAG, "### load Accountinfo.");
                    AccountDBHelper  helper = AccountDBHelper.getInstance(context);
                    helper.getAccountInfo();
                } catch (NoClassDefFoundError e) {
                    TVCommonLog.e(TAG, "init, ex: " + e.toString());
                }
                // The flag is set even when the block above threw NoClassDefFoundError, because
                // the catch covers only that block.
                ConstUtils.isInitReport = true;
                startTime = System.currentTimeMillis();

                GuidDataMng.getInstance().fetchBoxGuid(true);

                AllLocalConfigMng.loadingCommonCfg(TvTencentSdk.getmInstance().getContext());
            }
        }).start();
    }

    /**
     * 设置SUBMODEL，当前不做处理
     */
    public static void setSubModel(String subModel) {
    }

    /**
     * 上报配置参数，运营查询用
     * @param deviceBD
     * @param deviceMD
     * @param mtaAppKey
     */
    public static void setReportParam(Context ctx, String deviceBD, String deviceMD, String mtaAppKey) {
        ConstUtils.deviceBD = deviceBD;
        ConstUtils.deviceMD = deviceMD;
        ConstUtils.mtaAppKey = mtaAppKey;

        // The ConstUtils fields are set even when ctx is null; only saving to storage needs ctx.
        // Empty values are not written, so a value saved earlier stays.
        if (ctx != null) {
            if (!TextUtils.isEmpty(deviceMD)) {
                MtaSdkUtils.setStringForKey(ctx, "box_model", deviceMD);
            }
            if (!TextUtils.isEmpty(deviceBD)) {
                MtaSdkUtils.setStringForKey(ctx, "box_board", deviceBD);
            }
            if (!TextUtils.isEmpty(mtaAppKey)) {
                MtaSdkUtils.setStringForKey(ctx, "box_mat_key", mtaAppKey);
            }
        }
    }

    /**
     * 返回机顶盒guid
     * @param context
     * @return
     */
    public static String getBoxGuid(Context context) {
        // The context argument is not used; the value comes from GuidDataMng.
        return GuidDataMng.getBoxGuid();
    }

    /**
     * 获取OTT标志
     */
    public static int getOttFlag(Context context) {
        // On the first call the flag is read from "box_ott_flag", with 1 as the default. A
        // positive result is cached, while a stored 0 or negative value is read again on every
        // call.
        if (ottFlagValue <= 0) {
            ottFlagValue = MtaSdkUtils.getIntForKey(TvTencentSdk.getmInstance().getContext(),
                    "box_ott_flag", 1);
        }

        TVCommonLog.i(TAG, "###getOttFlag ottFlagValue: " + ottFlagValue);
        return ottFlagValue;
    }

    public static void setOttFlag(int ottFlag) {
        // This overrides the cache; passing 0 or less makes the next getOttFlag read from storage.
        ottFlagValue = ottFlag;
    }

    /**
     * 获取版本号信息
     * @return
     */
    public static String getVersInfo() {
        // Once built, the string is reused. If TVK_SDKMgr was missing on the first build, the
        // string that ends after the plugin code is kept for good.
        if (!TextUtils.isEmpty(versInfo)) {
            return versInfo;
        }

        StringBuilder vers = new StringBuilder();

        vers.append("shell_versCode: ").append(308);
        vers.append(", shell_vers: ").append("2.3.0.8");

        try {
            vers.append(", plugin_sdk_versCode: ").append(308);
            vers.append(", player_sdk_vers: ").append(TVK_SDKMgr.getSdkVersion());
        } catch (NoClassDefFoundError ex) {
            Log.e(TAG, "getVersInfo, ex: " + ex.toString());
        }

        versInfo = vers.toString();
        return versInfo;
    }

    /**
     * pay_level, platform 设置上报到统计sdk
     * @return
     */
    public static Map<String, String> getSDKInfo() {
        // Every call rewrites both keys, so any value stored under them by setValue2Sdk is
        // replaced. The same map object is returned, not a copy.
        if (sdkInfoMap == null) {
            sdkInfoMap = new HashMap<>();
        }

        try {
            sdkInfoMap.put("pay_level", "2");
            sdkInfoMap.put("platform", CommonShellAPI.getmInstance().getPlatformId());

        } catch (NoClassDefFoundError ex) {
            Log.e(TAG, "getSDKInfo, ex: " + ex.toString());
        }

        return sdkInfoMap;
    }

    public static String getValueFromSdk(String key) {
        if (sdkInfoMap == null) {
            sdkInfoMap = new HashMap<>();
        }

        String value = "";
        if (TextUtils.isEmpty(key)) {
            TVCommonLog.e(TAG, "getValueFromSdk, key is empty.");
            return value;
        }

        // The lookup uses the lowercased key, so "PAY_LEVEL" finds "pay_level". A missing key
        // gives "", and a key stored with a null value gives null.
        String tmpKey = key.toLowerCase();
        if (sdkInfoMap.containsKey(tmpKey)) {
            value = sdkInfoMap.get(tmpKey);
        }

        return value;
    }

    public static void setValue2Sdk(String key, String value) {
        if (sdkInfoMap == null) {
            sdkInfoMap = new HashMap<>();
        }

        if (TextUtils.isEmpty(key)) {
            TVCommonLog.e(TAG, "setValue2Sdk, key is empty.");
            return;
        }

        String tmpKey = key.toLowerCase();
        if (!TextUtils.isEmpty(tmpKey)) {
            sdkInfoMap.put(tmpKey, value);
        }
    }

    /**
     * 生成播放器上报参数的JSON字符串
     */
    public static String getPlayerReportString(String channelId, String playerScene, String roundPlayId,
                                               String vodLoopFlag) {
        JSONObject reportJson = new JSONObject();

        try {
            Context ctx = TvTencentSdk.getmInstance().getContext();
            reportJson.put("guid", GuidDataMng.getBoxGuid());
            String pt = TvTencentSdk.getmInstance().getPT();
            String pr = TvTencentSdk.getmInstance().getPR();
            // The match ignores case, so "tcl" also uses the PR in the QUA; every other pt uses
            // "VIDEO".
            if ("TCL".equalsIgnoreCase(pt)) {
                reportJson.put("qua", MtaSdkUtils.genMTAQUA(ctx, false, pr, true));
            } else {
                reportJson.put("qua", MtaSdkUtils.genMTAQUA(ctx, false, "VIDEO", true));
            }

            reportJson.put("appid", TvTencentSdk.getmInstance().getAppid());

            //直播和回看的相关上报参数
            if (!TextUtils.isEmpty(channelId)) {
                reportJson.put("ChannelID", channelId);
            }
            if (!TextUtils.isEmpty(playerScene)) {
                reportJson.put("PlayScene", playerScene);
            }

            if (!TextUtils.isEmpty(roundPlayId)) {
                reportJson.put("round_play_id", roundPlayId);
            }

            if (!TextUtils.isEmpty(vodLoopFlag)) {
                reportJson.put("vod_loop_flag", vodLoopFlag);
            }

            //账号相关上报参数
            String ktLogin = AccountDBHelper.getInstance(ctx).getKtLogin();
            reportJson.put("kt_login", ktLogin);
            reportJson.put("main_login", AccountDBHelper.getInstance(ctx).getMainLogin());
            reportJson.put("kt_license_account", AccountDBHelper.getInstance(ctx).getThdAccountId());
            reportJson.put("kt_userid", AccountDBHelper.getInstance(ctx).getKtUserId());
            reportJson.put("openid", AccountDBHelper.getInstance(ctx).getOpenId());

            reportJson.put("vuserid", AccountDBHelper.getInstance(ctx).getVuserId());
        }catch (NoClassDefFoundError ex){
            TVCommonLog.e(TAG, "getPlayerReportString, ex: " + ex.toString());
        } catch (JSONException e) {
            TVCommonLog.e(TAG, e.getMessage());
        }
        return reportJson.toString();
    }


    /**
     * 根据配置或整机内存大小设置P2P最大使用内存
     */
    public static void setP2PMemorySize() {
        int totalMem = MtaSdkUtils.getTotalMemory();
        int setMemory = 0;
        final int confMem = MtaSdkUtils.getIntForKey(TvTencentSdk.getmInstance().getContext(), "p2p_max_memory", -1);
        // A positive configured value always wins; the default of -1 means the value is not
        // configured.
        if (confMem > 0) {
            setMemory = confMem;
            TVCommonLog.i(TAG, "use config Memory");
        } else if (totalMem < 512000) {
            setMemory = 30;
        } else if (totalMem < 716800) {
            setMemory = 80;
        } else if (totalMem < 1048576) {
            setMemory = 80;
        } else {
            setMemory = 100;
        }

        TVCommonLog.i(TAG, "setMemory: " + setMemory);

        FactoryManager.getPlayManager().setMaxUseMemory(setMemory);
    }
}
