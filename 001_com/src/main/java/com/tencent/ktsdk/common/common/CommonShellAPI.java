/*
 * Gathers shell-level services behind one lazily created singleton. It works out the licence
 * server domain from a run setting, the server environment and the licence name. It keeps the
 * platform id in memory and in the key-value store, and it sets up the player SDK once and then a
 * charging module by reflection. It also reads account fields from AccountDBHelper according to
 * the stored login type. Most methods take their context, app key and licence from the
 * TvTencentSdk singleton, so that singleton must be filled before initPlayerSdk or the account
 * getters run.
 */
package com.tencent.ktsdk.common.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.LanmeVan.LanmeVan;
import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.ktsdk.common.activity.NetworkSpeedActivity;
import com.tencent.ktsdk.common.log.DailyLogUpload;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.log.TVK_SDKMgrOnLogImpl;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.report.HostHideConfig;
import com.tencent.ktsdk.report.KtcpMtaSdk;
import com.tencent.ktsdk.report.MtaSdkUtils;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.stat.StatService;
import com.tencent.tads.main.SLog;

import java.lang.reflect.Method;
import java.util.Properties;

public class CommonShellAPI
{
    private static final String TAG = "CommonShellAPI";

    public static String LICENSE_TAG_CIBN = "cibntv";
    public static String LICENSE_TAG_ICN = "icntv";
    public static String LICENSE_TAG_CNR = "cnr";
    public static String LICENSE_TAG_SNM = "snm";

    /**
     * Declared volatile so the double-checked locking in getmInstance hands other threads a fully
     * built instance.
     */
    private static volatile CommonShellAPI mInstance = null;

    /**
     * An empty value means not yet known, and getPlatformId then falls back to the value stored
     * under box_platform_id.
     */
    private String mPlatformId = "";
    public static final String LICENSE_DOMAIN_PROPERTY = "ktsdk.license.domain";
    /**
     * Cache for getLicenseDomain; while it is empty the domain is rebuilt from the licence and the
     * server environment.
     */
    private String mLicenseDomain = "";
    /**
     * Set only at the end of a first initPlayerSdk setup that got past the parameter check, so
     * later calls skip the setup.
     */
    private boolean mIsInitPlayer = false;

    private CommonShellAPI()
    {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static CommonShellAPI getmInstance()
    {
        if (mInstance == null)
        {
            synchronized (CommonShellAPI.class)
            {
                if (mInstance == null)
                    mInstance = new CommonShellAPI();

            }
        }
        return mInstance;
    }

    /**
     * Resolves the domain in three steps: a non-empty system property wins outright, then the
     * cached domain, then a fresh pick from the licence name. Outside the test environment any
     * cached value is reused. In the test environment only a cached value starting with "1." is
     * reused, so one cached under another environment is rebuilt.
     */
    public String getLicenseDomain()
    {
        TVCommonLog.i(TAG, "getLicenseDomain, mSverEnv: " + UniSDKShell.mSverEnv);
        // A run setting points the licence domain at a server of its own.
        if (!TextUtils.isEmpty(System.getProperty(LICENSE_DOMAIN_PROPERTY)))
            return System.getProperty(LICENSE_DOMAIN_PROPERTY);
        if (!TextUtils.isEmpty(mLicenseDomain))
        {
            if(UniSDKShell.mSverEnv != UniSDKShell.SERVER_ENV.SERVER_ENV_TEST)
                return mLicenseDomain;
            else
            {
                if (mLicenseDomain.startsWith("1."))
                    return mLicenseDomain;
            }

        }

        String license = TvTencentSdk.getmInstance().getLicense();
        // Prefix per environment: test gives "1.", prerelease gives "2.", and any other
        // environment gives none. For example, the licence "cibn" under prerelease yields
        // "2.license-a.example".
        String server = UniSDKShell.mSverEnv == UniSDKShell.SERVER_ENV.SERVER_ENV_TEST ? "1." : UniSDKShell.mSverEnv == UniSDKShell.SERVER_ENV.SERVER_ENV_PRERELEASE ? "2." : "";
        // Names are compared ignoring case, and an unknown or null licence falls through to
        // license-e.example.
        if ("CIBNTV".equalsIgnoreCase(license) || "CIBN".equalsIgnoreCase(license))
            mLicenseDomain = server + "license-a.example";
        else if ("ICNTV".equalsIgnoreCase(license) || "CNTV".equalsIgnoreCase(license))
            mLicenseDomain = server + "license-b.example";
        else if("SNM".equalsIgnoreCase(license))
            mLicenseDomain = server + "license-c.example";
        else if("SARFT".equalsIgnoreCase(license))
            mLicenseDomain = server + "license-d.example";
        else
            mLicenseDomain = server + "license-e.example";

        return mLicenseDomain;
    }

    public void setPlatform(String platform)
    {
        TVCommonLog.i(TAG, "setPlatform, platform: " + platform);
        // Null or empty input is ignored, so an existing platform id is kept rather than cleared.
        if(!TextUtils.isEmpty(platform))
        {
            mPlatformId = platform;
            // Stored so that getPlatformId can read the id back whenever the in-memory field is
            // empty.
            MtaSdkUtils.setStringForKey(null, "box_platform_id", platform);
        }
    }

    public String getPlatformId()
    {
        return TextUtils.isEmpty(mPlatformId)? MtaSdkUtils.getStringForKey(null, "box_platform_id", ""): mPlatformId;
    }

    public void uploadUniSdkLog(final TvTencentSdk.OnLogUploadListener uploadlistener)
    {
        // Starts a manual upload of the daily log; the outcome is reported to the given listener
        // through DailyLogUpload.
        DailyLogUpload load = new DailyLogUpload(uploadlistener);
        load.reportLogByManual();
    }

    public void enableAdLog(boolean isOpen)
    {
        // Switches ad logging by reflection, so when the AdSetting class or method cannot be
        // reached the exception is only logged and the method carries on.
        try
        {
            Class<?> classType = Class.forName("com.tencent.ads.utility.AdSetting");
            Method getMethod = classType.getDeclaredMethod("enableAdLog", boolean.class);
            getMethod.invoke(classType, isOpen);
        }
        catch(Exception e)
        {
            TVCommonLog.e(TAG, "enableAdLog Exception, e: " + e.toString());
        }

        // The SLog listener is installed whatever isOpen is and whether or not the reflection
        // worked. Each level is forwarded to the matching TVCommonLog call, with the first
        // argument used as the tag.
        SLog.setOnLogListener(new SLog.OnLogListener()
        {
            @Override
            public void v(String url, String str)
            {
                TVCommonLog.v(url, str);
            }

            @Override
            public void d(String url, String str)
            {
                TVCommonLog.d(url, str);
            }

            @Override
            public void i(String url, String str)
            {
                TVCommonLog.i(url, str);
            }

            @Override
            public void w(String url, String str)
            {
                TVCommonLog.w(url, str);
            }

            @Override
            public void e(String url, String str)
            {
                TVCommonLog.e(url, str);
            }

            @Override
            public void e(String url, String str, Throwable tr)
            {
                TVCommonLog.e(url, str, tr);
            }
        });
    }

    public boolean initPlayerSdk()
    {
        boolean ret = true;
        TvTencentSdk tvSdk = TvTencentSdk.getmInstance();
        // Returns false only when the SDK singleton, its app key or its context is missing. A
        // repeat call after a successful setup returns true without doing anything.
        if (tvSdk == null || TextUtils.isEmpty(tvSdk.getAppkey()) || tvSdk.getContext() == null)
        {
            TVCommonLog.e(TAG, "### initPlayerSdk param err.");
            ret = false;
        }
        else
        {
            if(mIsInitPlayer)
                TVCommonLog.d(TAG, "### initPlayerSdk already init return");
            else
            {
                // The debug flag, download proxy mode, ad logging, licence-based host config and
                // log listener are all set ahead of the initSdk call below.
                TVK_SDKMgr.setDebugEnable(UniSDKShell.getmInstance().isDebug());
                TencentDownloadProxy.setUseService(false);
                enableAdLog(true);
                TVK_SDKMgr.setHostConfigBeforeInitSDK(HostHideConfig.getHostConfig(tvSdk.getLicense()));
                TVK_SDKMgr.setOnLogListener(new TVK_SDKMgrOnLogImpl());
                // A known guid is handed to the player SDK; otherwise the plain init is used.
                if (!TextUtils.isEmpty(tvSdk.getGuid()))
                    TVK_SDKMgr.initSdkWithGuid(tvSdk.getContext(), tvSdk.getAppkey(), "", tvSdk.getGuid());
                else
                    TVK_SDKMgr.initSdk(tvSdk.getContext(), tvSdk.getAppkey(), "");
                TencentVideo.setOttFlag(KtcpMtaSdk.getOttFlag(tvSdk.getContext()));
                // The platform id now comes from the player SDK, replacing any value set earlier
                // through setPlatform, and is passed on to the charging module below.
                mPlatformId = TVK_SDKMgr.getPlatform();
                KtcpMtaSdk.setP2PMemorySize();
                // The flag is set before the charging setup, so a failure there does not make
                // later calls repeat the whole init.
                mIsInitPlayer = true;
                TVCommonLog.v(TAG, "### initPlayerSdk mPlatformId: " + mPlatformId);

                // The charging module is reached by reflection; if it is absent or throws, the
                // error is logged and initPlayerSdk still returns true.
                try
                {
                    Class<?> classType = Class.forName("com.tencent.ktsdk.vipcharge.VipchargeInstance");
                    Method getMethod = classType.getDeclaredMethod("initVipcharge", String.class, String.class, String.class);
                    getMethod.invoke(classType, tvSdk.getAppid(), mPlatformId, "1");
                }
                catch (Exception e)
                {
                    TVCommonLog.e(TAG, "initVipcharge Exception, e: " + e.toString());
                }

                TVCommonLog.d(TAG, "### initVipCharge");
            }
        }

        return ret;
    }

    public void getSKeyAsync(Context context, TvTencentSdk.OnTVSKeyListener lsn)
    {
        // LanmeVan.reset is called before every key request, here and in getVirtualTVSKey, and the
        // key arrives through the listener.
        LanmeVan.reset();
        LanmeVan.getTVSKey(context, lsn);
    }

    public void getVirtualTVSKey(Context context, long vuid, String vtokenKey, String accessToken, TvTencentSdk.OnTVSKeyListener tvsKeyListener)
    {
        LanmeVan.reset();
        LanmeVan.getVirtualTVSKey(context, vuid, vtokenKey, accessToken, tvsKeyListener);
    }

    public void startCheckSpeed(Context context)
    {
        // A null context falls back to the SDK's stored context; if that is null too, nothing is
        // started.
        if (context == null)
        {
            context = TvTencentSdk.getmInstance().getContext();
            if (context == null)
            {
                TVCommonLog.d(TAG, "context is null.");
                return;
            }
        }
        try
        {
            Intent intent = new Intent();
            // NEW_TASK is required when starting an activity from a context that is not an
            // Activity, such as the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, NetworkSpeedActivity.class);
            context.startActivity(intent);
        }
        catch (Exception ex)
        {
            TVCommonLog.d(TAG, "startCheckSpeed, ex: " + ex.toString());
        }
    }

    /**
     * Returns the open id only while the stored login type is "qq" in any case, and otherwise an
     * empty string. getAccessToken follows the same rule, and getVuserId and getVuSession do the
     * same for "vu". All four getters synchronize on this instance.
     */
    public synchronized String getOpenId()
    {
        String openKey = "";

        Context context = TvTencentSdk.getmInstance().getContext();
        String auth_type = AccountDBHelper.getInstance(context).getKtLogin();
        if("qq".equalsIgnoreCase(auth_type))
            openKey = AccountDBHelper.getInstance(context).getOpenId();

        return openKey;
    }

    public synchronized String getAccessToken()
    {
        String openKey = "";

        Context context = TvTencentSdk.getmInstance().getContext();
        String auth_type = AccountDBHelper.getInstance(context).getKtLogin();
        if("qq".equalsIgnoreCase(auth_type))
            openKey = AccountDBHelper.getInstance(context).getAccessToken();

        return openKey;
    }

    public synchronized String getVuserId()
    {
        String openKey = "";

        Context context = TvTencentSdk.getmInstance().getContext();
        String auth_type = AccountDBHelper.getInstance(context).getKtLogin();
        if("vu".equalsIgnoreCase(auth_type))
            openKey = AccountDBHelper.getInstance(context).getVuserId();

        return openKey;
    }

    public synchronized String getVuSession()
    {
        String openKey = "";

        Context context = TvTencentSdk.getmInstance().getContext();
        String auth_type = AccountDBHelper.getInstance(context).getKtLogin();
        if("vu".equalsIgnoreCase(auth_type))
            openKey = AccountDBHelper.getInstance(context).getVuSession();

        return openKey;
    }

    /**
     * Unlike the other account getters, this one returns the stored third-party id whatever the
     * login type is.
     */
    public synchronized String getThirdAccountId()
    {
        Context context = TvTencentSdk.getmInstance().getContext();
        return AccountDBHelper.getInstance(context).getThdAccountId();
    }

    /**
     * Adds the common report fields to the caller's Properties in place and sends them as one
     * custom event; a null context sends nothing. It uses the raw field, so the platform id is
     * empty until setPlatform or initPlayerSdk has set it.
     */
    public void reportPluginUpgrade(Context context, String pluginName, String fromVersion, Properties param)
    {
        if (context != null)
        {
            param.putAll(MtaSdkUtils.getCommon(context, pluginName, fromVersion, mPlatformId));
            StatService.trackCustomKVEvent(context, "tv_unisdk_uastream", param);
        }
    }

    /**
     * Static shortcuts over MtaSdkUtils with a null first argument, the same store that
     * setPlatform writes box_platform_id to.
     */
    public static String getStringForKey(String key, String defValue)
    {
        return MtaSdkUtils.getStringForKey(null, key, defValue);
    }

    public static void setStringForKey(String key, String value)
    {
        MtaSdkUtils.setStringForKey(null, key, value);
    }
}
