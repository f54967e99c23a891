/*
 * Keeps one process-wide instance that holds the host app's identity values (pt, license, pr,
 * channel, appkey, appid) and fronts the SDK's optional modules. init stores those values, starts
 * reporting through KtcpMtaSdk and reaches the vipcharge module by reflection. Each identity
 * getter falls back to the matching UniSDKShell value while its own field is empty, so callers get
 * usable values before this class's init has run. Module objects such as projection, report,
 * player and preload are loaded by class name on first request and cached, staying null when
 * loading throws an exception. Calls into CommonShellAPI catch NoClassDefFoundError and log it,
 * returning an empty or default value instead.
 */
package com.tencent.ktsdk.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.sdk_interface.HttpDNSInterface;
import com.tencent.ktsdk.main.sdk_interface.PreloadInterface;
import com.tencent.ktsdk.main.sdk_interface.ProjectionInterface;
import com.tencent.ktsdk.main.sdk_interface.QueryInfoInterface;
import com.tencent.ktsdk.main.sdk_interface.ReportInterface;
import com.tencent.ktsdk.main.sdk_interface.RotateInterface;
import com.tencent.ktsdk.main.sdk_interface.SDKWebSocketFactory;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_SDKMgr;
import com.tencent.ktsdk.report.KtcpMtaSdk;
import com.tencent.ktsdk.report.MtaSdkUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;

/**
 *  各种单例集中管理
 */
public class TvTencentSdk {
    private static final String TAG="TvTencentSdk";
    /**
     * Created lazily by getmInstance; the class-level lock plus the second null check keep two
     * racing first callers from each constructing an instance.
     */
    private static TvTencentSdk mInstance = null;
    private Context mCtx;

    /**
     * Module handles filled on first use by the matching getter; null means either not yet
     * requested or the last load attempt failed, in which case the next call tries again.
     */
    private ProjectionInterface mProjectionInterface = null;
    private ReportInterface mReportInterface = null;
    private RotateInterface mRoateInterface = null;
    private VipchargeInterface mVipchargeInterface = null;
    private KTTV_SDKMgr mKTTV_SDKMgr = null;
    private QueryInfoInterface mQueryInfoInterface = null;
    private PreloadInterface mPreloadInterface = null;

    private HttpDNSInterface mHttpDnsInterface = null;

    /**
     * Identity values written by init; until then they stay empty, which makes each getter below
     * return the UniSDKShell value instead.
     */
    private String mPT = "";
    private String mLicense = "";
    private String mPR = "";
    private String mChannel = "";
    private String mAppkey = "";
    private String mAppid = "";

    private TvTencentSdk() {

    }

    public static TvTencentSdk getmInstance() {
        if (mInstance == null) {
            synchronized (TvTencentSdk.class) {
                if (mInstance == null) {
                    mInstance = new TvTencentSdk();
                }
            }
        }

        return mInstance;
    }

    /**
     * Stores every value before anything else so the getters see them from here on, then starts
     * reporting with pr, pt, channel and license. Returns true even when the vipcharge step fails.
     * UniSDKShell calls this from more than one path, and each call overwrites the stored values.
     */
    public boolean init(Context ctx, String pt, String license, String channel,String pr, String appkey, String appid) {
        this.mCtx = ctx;
        mPT = pt;
        mPR = pr;
        mChannel = channel;
        mLicense = license;
        mAppkey = appkey;
        mAppid = appid;

        Log.i(TAG, "init call!");

        KtcpMtaSdk.init(ctx, pr, pt, channel, license);

        try {
            // The vipcharge module is reached by name so this class still runs when it is absent;
            // the Class object is passed as the receiver, so the call only succeeds if
            // initVipcharge is static. It receives the appid, the platform id and the fixed value
            // "1".
            Class<?> classType = Class.forName("com.tencent.ktsdk.vipcharge.VipchargeInstance");
            Method getMethod = classType.getDeclaredMethod("initVipcharge", String.class, String.class, String.class);
            getMethod.invoke(classType,mAppid, CommonShellAPI.getmInstance().getPlatformId(), "1");
        }catch (NoClassDefFoundError ex) {
            Log.e(TAG, "init, ex: " + ex.toString());
        }catch(Exception e) {
            TVCommonLog.e(TAG,"initVipcharge Exception, e: " + e.toString());
        }

        return true;
    }

    public String getGuid() {
        // Uses getContext, so this works before init as long as UniSDKShell already holds a
        // context.
        return KtcpMtaSdk.getBoxGuid(getContext());
    }

    public void triggerUploadLog(OnLogUploadListener uploadlistener) {
        try {
            CommonShellAPI.getmInstance().uploadUniSdkLog(uploadlistener);
        }
        catch(NoClassDefFoundError ex) {
            Log.e(TAG, "triggerUploadLog, ex: " + ex.toString());
        }
    }

    public String getGuidToken() {
        // Returns the stored value under key box_guid_secret, with an empty string as the default
        // passed when nothing is stored.
        return MtaSdkUtils.getStringForKey(getContext(), "box_guid_secret", "");
    }

    public String getQua(String qua1){
        // Both QUA getters pass qua1 through MtaSdkUtils; they differ only in which builder is
        // called and in the boolean flags handed to it.
        return  MtaSdkUtils.genMTAQUA(getContext(),false,qua1,true);
    }

    public String getEncodeQua(String qua1){
        return  MtaSdkUtils.genSelfMtaQUA(getContext(),true,qua1);
    }

    public String getPluginUpgradeQua(){
        return  MtaSdkUtils.getPluginQUA(getContext());
    }

    /**
     * Prefers the context passed to init; before that it borrows UniSDKShell's, which is itself
     * null if neither class has been initialised.
     */
    public Context getContext() {
        if (mCtx == null) {
            return UniSDKShell.getmInstance().getContext();
        } else {
            return mCtx;
        }
    }

    /**
     * Receives the outcome of triggerUploadLog; the listener is handed unchanged to
     * CommonShellAPI.uploadUniSdkLog, and if that class is missing it is never called.
     */
    public interface  OnLogUploadListener {
        void onLogUpload(boolean success);
    }

    public String getLicense(){
        // TextUtils.isEmpty treats null and empty alike, so a null passed to init also leads to
        // the UniSDKShell value; the same rule applies to the pt, pr, channel, appkey and appid
        // getters.
        if (TextUtils.isEmpty(mLicense)) {
            return UniSDKShell.getmInstance().getLicense();
        } else {
            return mLicense;
        }
    }

    public String getPT() {
        if (TextUtils.isEmpty(mPT)) {
            return UniSDKShell.getmInstance().getPT();
        } else {
            return mPT;
        }
    }

    public String getPR() {
        if (TextUtils.isEmpty(mPR)) {
            return UniSDKShell.getmInstance().getPR();
        } else {
            return mPR;
        }
    }

    public String getChannel() {
        if (TextUtils.isEmpty(mChannel)) {
            return UniSDKShell.getmInstance().getChannel();
        } else {
            return mChannel;
        }
    }

    public String getAppkey() {
        if (TextUtils.isEmpty(mAppkey)) {
            return UniSDKShell.getmInstance().getAppkey();
        }
        else {
            return mAppkey;
        }
    }

    public String getAppid() {
        if (TextUtils.isEmpty(mAppid)) {
            return UniSDKShell.getmInstance().getAppid();
        }
        else {
            return mAppid;
        }
    }

    public void reportPluginUpgrade(Properties properties) {
        try {
            // Uses the resolved pt and channel, so the UniSDKShell fallbacks apply to this report
            // as well.
            CommonShellAPI.getmInstance().reportPluginUpgrade(getContext(), getPT(), getChannel(), properties);
        }
        catch(NoClassDefFoundError ex) {
            Log.e(TAG, "reportPluginUpgrade, ex: " + ex.toString());
        }
    }

    public String getPlatformId() {
        // Stays empty when CommonShellAPI can't be loaded.
        String platform = "";
        try {
            platform = CommonShellAPI.getmInstance().getPlatformId();
        }
        catch(NoClassDefFoundError ex) {
            Log.e(TAG, "getPlatformId, ex: " + ex.toString());
        }

        return platform;
    }

    /**
     * getOpenId, getAccessToken and getWebSocketFactory are synchronized on the singleton, so none
     * of the three runs alongside another; each returns an empty or null result when its
     * dependency is missing.
     */
    public synchronized String getOpenId() {
        String openId = "";
        try {
            openId = CommonShellAPI.getmInstance().getOpenId();
        }
        catch(NoClassDefFoundError ex) {
            Log.e(TAG, "getOpenId, ex: " + ex.toString());
        }

        return openId;
    }

    public synchronized String getAccessToken() {
        String at = "";
        try {
            at = CommonShellAPI.getmInstance().getAccessToken();
        }
        catch(NoClassDefFoundError ex) {
            Log.e(TAG, "getAccessToken, ex: " + ex.toString());
        }
        return at;
    }

    public synchronized SDKWebSocketFactory getWebSocketFactory(WebView webview) {
        SDKWebSocketFactory webSocketFactory = null;
        try {
            // Builds a new factory on every call through the constructor taking a WebView; any
            // Exception, including a ClassCastException when the class does not implement
            // SDKWebSocketFactory, is logged and null is returned.
            Class<?> clazz = Class.forName("com.tencent.ktsdk.vipcharge.WebSocketFactory");
            Class<?>[] parTypes = new Class<?>[] {WebView.class};
            Constructor<?> con = clazz.getConstructor(parTypes);
            Object[] pars = new Object[] {webview};
            webSocketFactory = (SDKWebSocketFactory)con.newInstance(pars);
        } catch (Exception ex) {
            TVCommonLog.e(TAG, "getWebSocketFactory, ex: " + ex.toString());
        }

        return webSocketFactory;
    }

    public String getLicenseDomain() {
        // The built-in default domain is returned only when CommonShellAPI can't be loaded;
        // otherwise its result replaces the default.
        String licenseDomain = "tv.ott.video.qq.com";
        try {
            licenseDomain = CommonShellAPI.getmInstance().getLicenseDomain();
        }
        catch(NoClassDefFoundError ex) {
            Log.e(TAG, "getLicenseDomain, ex: " + ex.toString());
        }

        return licenseDomain;
    }

    public ProjectionInterface getProjectionObj() {
        // Cached after the first successful load; on failure the field stays null and the next
        // call retries. The report, vipcharge, rotate, query, player and preload getters follow
        // the same pattern with their own class names.
        if (mProjectionInterface == null) {
            try {
                Class<?> clazz = Class.forName("com.tencent.ktsdk.projection.activity.ProjectionInstance");
                // Class.newInstance needs an accessible no-argument constructor; whatever it
                // throws as an Exception is caught below, and a failed cast to the interface is
                // caught the same way.
                mProjectionInterface = (ProjectionInterface)clazz.newInstance();
            }catch(Exception ex) {
                TVCommonLog.e(TAG, "getProjectionObj, ex: " + ex.toString());
            }
        }

        return mProjectionInterface;
    }

    public ReportInterface getReportObj() {
        if (mReportInterface == null) {
            try {
                Class<?> clazz = Class.forName("com.tencent.ktsdk.report.MtaReportMng");
                mReportInterface= (ReportInterface)clazz.newInstance();
            }catch(Exception ex) {
                TVCommonLog.e(TAG, "getReportObj, ex: " + ex.toString());
            }
        }

        return mReportInterface;
    }

    public VipchargeInterface getVipchargeObj() {
        if (mVipchargeInterface == null) {
            try {
                Class<?> clazz = Class.forName("com.tencent.ktsdk.vipcharge.VipchargeInstance");
                // This is a separate object from the class that init reaches through
                // initVipcharge; the two are set up independently.
                mVipchargeInterface= (VipchargeInterface)clazz.newInstance();
            }catch(Exception ex) {
                TVCommonLog.e(TAG, "getVipchargeObj, ex: " + ex.toString());
            }
        }

        return mVipchargeInterface;
    }

    public RotateInterface getRotateObj() {
        if (mRoateInterface == null) {
            try {
                Class<?> clazz = Class.forName("com.tencent.ktsdk.rotate.player.RotateInstance");
                mRoateInterface= (RotateInterface)clazz.newInstance();
            }catch(Exception ex) {
                TVCommonLog.e(TAG, "getRotateObj, ex: " + ex.toString());
            }
        }

        return mRoateInterface;
    }

    public QueryInfoInterface getQueryInterface() {
        if (mQueryInfoInterface == null) {
            try {
                Class<?> clazz = Class.forName("com.tencent.ktsdk.query.QueryInfoMng");
                mQueryInfoInterface= (QueryInfoInterface)clazz.newInstance();
            }catch(Exception ex) {
                TVCommonLog.e(TAG, "getQueryInterface, ex: " + ex.toString());
            }
        }

        return mQueryInfoInterface;
    }

    public KTTV_SDKMgr getPlayerObj() {
        if (mKTTV_SDKMgr == null) {
            try {
                Class<?> clazz = Class.forName("com.tencent.ktsdk.mediaplayer.KTTV_SDKMgrInstance");
                mKTTV_SDKMgr = (KTTV_SDKMgr)clazz.newInstance();
            }catch(Exception ex) {
                TVCommonLog.e(TAG, "getPlayerObj, ex: " + ex.toString());
            }
        }

        return mKTTV_SDKMgr;
    }

    public PreloadInterface getPreloadObj() {
        if (mPreloadInterface == null) {
            try {
                Class<?> clazz = Class.forName("com.tencent.ktsdk.preload.PreloadInstance");
                mPreloadInterface = (PreloadInterface) clazz.newInstance();
            } catch (Exception ex) {
                TVCommonLog.e(TAG, "getPreloadObj, ex: " + ex.toString());
            }
        }

        return mPreloadInterface;
    }

    /**
     * 异步方式获取SKey
     */
    public void getSKeyAsync(Context context, final OnTVSKeyListener lsn) {
        try {
            // If CommonShellAPI is missing the error is only logged, so the listener is never
            // called and the caller gets no failure callback.
            CommonShellAPI.getmInstance().getSKeyAsync(context, lsn);
        }
        catch(NoClassDefFoundError ex) {
            Log.e(TAG, "getSKeyAsync, ex: " + ex.toString());
        }
    }

    /**
     * 异步方式获取SKey（vuid方式）
     */
    public void getVirtualTVSKey(Context context, final long vuid, final String vtokenKey, final String accessToken, final OnTVSKeyListener tvsKeyListener) {
        try {
            // Same contract as getSKeyAsync, but the request carries a vuid, a token key and an
            // access token instead.
            CommonShellAPI.getmInstance().getVirtualTVSKey(context, vuid, vtokenKey, accessToken, tvsKeyListener);
        }
        catch(NoClassDefFoundError ex) {
            Log.e(TAG, "getVirtualTVSKey, ex: " + ex.toString());
        }
    }

    /**
     * Result callback shared by both SKey requests: success carries the key and an interval,
     * failure a code and a message.
     */
    public interface OnTVSKeyListener {
        void OnTVSKeySuccess(String tvsKey, int interval);
        void OnTVSKeyFaile(int code, String msg);
    }

    /**
     * 是否关闭日志
     * @param isClose true：关闭日志
     */
    public void setLogClose(boolean isClose) {
        TVCommonLog.setLogClose(isClose);
    }

    /**
     * 获取上报需要的相关信息
     */
    public Map<String, String> getSDKInfo() {
        return KtcpMtaSdk.getSDKInfo();
    }

    /**
     * 设置扩展信息
     */
    public void setValue2Sdk(String key, String value) {
        // Extension values are kept inside KtcpMtaSdk, not in this class, so setValue2Sdk and
        // getValueFromSdk work on that shared store.
        KtcpMtaSdk.setValue2Sdk(key, value);
    }

    /**
     * 获取扩展信息
     */
    public String getValueFromSdk(String key) {
        return KtcpMtaSdk.getValueFromSdk(key);
    }

    /**
     * 上报子模块信息
     */
    public void setSubModel(String subModel) {
        KtcpMtaSdk.setSubModel(subModel);
    }

    /**
     * 是否打开ad日志
     * @param isOpen true：打开广告日志
     *               false：关闭广告日志
     */
    public void enableAdLog(boolean isOpen) {
        try {
            CommonShellAPI.getmInstance().enableAdLog(isOpen);
        }
        catch(NoClassDefFoundError ex) {
            Log.e(TAG, "enableAdLog, ex: " + ex.toString());
        }
    }

    /**
     * 初始化播放器
     */
    public boolean initPlayerSdk() {
        // Returns false when CommonShellAPI can't be loaded, otherwise whatever its initPlayerSdk
        // reports.
        boolean init = false;
        try {
             init = CommonShellAPI.getmInstance().initPlayerSdk();
        }
        catch(NoClassDefFoundError ex) {
            Log.e(TAG, "initPlayerSdk, ex: " + ex.toString());
        }

       return init;
    }

    /**
     * H5启动测速设置
     */
    public void startH5CheckSpeed(Context c) {
        try {
            CommonShellAPI.getmInstance().startCheckSpeed(c);
        }
        catch(NoClassDefFoundError ex) {
            Log.e(TAG, "startH5CheckSpeed, ex: " + ex.toString());
        }
    }

    /**
     * 初始化HttpDNS
     */
    public void initHttpDNS() {
        // Loads the HttpDNS module once and caches it, then calls its initHttpDNS on every
        // invocation while it is loaded; the outer catch handles a NoClassDefFoundError, which the
        // inner Exception catch does not cover.
        try {
            if (mHttpDnsInterface == null) {
                try {
                    Class<?> clazz = Class.forName("com.tencent.httpdns.HttpDNSInstance");
                    mHttpDnsInterface = (HttpDNSInterface)clazz.newInstance();
                }catch(Exception ex) {
                    Log.e(TAG, "initHttpDNS, ex: " + ex.toString());
                }
            }
            if (mHttpDnsInterface != null) {
                mHttpDnsInterface.initHttpDNS();
            }
        }
        catch(NoClassDefFoundError ex) {
            Log.e(TAG, "initHttpDNS, ex: " + ex.toString());
        }
    }
}
