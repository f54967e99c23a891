/*
 * Finds a GUID and its secret for this device and then drives the periodic reports that depend on
 * it, with delayed work run on a private Looper thread. A lookup first reads the SDK's own
 * preferences, then other sources in a fixed order, and finally an HTTP request that is tried up
 * to three times. Any GUID found outside the SDK's own preferences goes through saveData, which
 * stores it in preferences, an external-storage file and system settings, and then through
 * processGuidResult, which passes it to the player and schedules the plugin check and statistic
 * reports. Message codes on GuidHandler run plugin checks, a last-use timer, statistic init,
 * foreground-app reports and OTT flag fetches. The static boxGuid is a cache shared by every
 * lookup path and by getBoxGuid, and a broadcast receiver runs the lookup again when the network
 * comes back.
 */
package com.tencent.ktsdk.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.plugupdate.PluginUpdate;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.stat.StatConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is created lazily by getInstance. guidHandler is only assigned once the
 * constructor's thread runs, so every scheduling call checks it for null and skips the work until
 * then.
 */
public class GuidDataMng {
    static private final String TAG = "GuidDataMngUniSDK";
    private final String MAP_KEY_GUID = "guid";
    private final String MAP_KEY_SECRET = "secret";
    private static final String ACTION_OPEN_MTA_LOG = "com.tencent.ktsdk.report.OPEN_MTA_LOG";
    /**
     * Static cache of the current GUID; empty means not known yet, and getBoxGuid refills it from
     * preferences on demand.
     */
    private static String boxGuid = "";
    private Context context;
    /**
     * genNewUrl replaces this with the configured host before each request, and the replacement
     * stays for later requests.
     */
    private String GUID_REQ_URL = "https://guid.example/pivos-tvbin/auth/get_guid";

    /**
     * Lets startCheckGUID run only one request thread at a time: it is set before that thread
     * starts and cleared by the thread when its attempts end.
     */
    private volatile boolean isFetchGuiding = false;
    /**
     * Set by boxStatisticReport once it ran with a known GUID, so a later
     * MSG_INIT_STATISTIC_REPORT does not report a second time.
     */
    private volatile boolean isBoxStatisticReported = false;

    /**
     * 600000 ms between writes of the last-use timestamp.
     */
    private final int SAVE_LAST_DV_TIME_SPAN = 10 * 60 * 1000; // 10分钟

    private static GuidDataMng instance = null;

    /**
     * Every source check rejects this value as if no GUID were stored.
     */
    private static final String INVALID_GUID = "00000000000000000000000000000000";

    /**
     * Message codes for the work that GuidHandler runs on the background thread.
     */
    private static final int DV_LAST_USE_TIMER = 104;
    private static final int MSG_START_PLUGIN_UPGRADE = 102;
    private static final int MSG_INIT_STATISTIC_REPORT = 103;
    private static final int MSG_REPORT_FORGROUND_APP = 105;
    private static final int MSG_FETCH_OTT_FLAG = 106;

    /**
     * Preferences file that holds the use-time start and end stamps read and written by
     * getSharedPrefValue and saveSharedPrefValue.
     */
    public static final String PREFS_NAME = "mta_sdk_pref";

    /**
     * Number of HTTP attempts made by one run of startCheckGUID.
     */
    private static final int GUID_REQUEST_MAX_COUNT = 3;
    /**
     * Updated from screen broadcasts; it stays true until the first SCREEN_OFF arrives.
     */
    private boolean isScreenOn = true;

    /**
     * Connectivity seen last time, so only a change from offline to online starts a new fetch.
     */
    private boolean bLastNetworkOk = false;
    private Handler guidHandler = null;
    /**
     * Records that the write-settings screen was opened, so saveGuidToSystemSettings opens it at
     * most once per instance; boxStatisticReport does not check this flag.
     */
    private boolean isShowWriteSetting = false;

    /**
     * Sent as the flag parameter together with the stored GUID when an existing GUID must be bound
     * to the configured pt instead of a new one being issued.
     */
    private static final int REQUEST_TYPE_CHANGE_PT = 4;
    /**
     * System settings key that holds the encrypted record "guid|secret|pr|pt|channel".
     */
    private static final String SETTINGS_GUID_KEY = "settings_guid_key";

    /**
     * Double-checked lazy creation under the class lock.
     */
    public static GuidDataMng getInstance() {
        if (instance == null) {
            synchronized (GuidDataMng.class) {
                if (instance == null) {
                    instance = new GuidDataMng();
                }
            }
        }

        return instance;
    }

    /**
     * Takes its context from the SDK main object, so that object must be set up before the first
     * getInstance. The thread builds the handler on its own Looper, so every handler message and
     * posted Runnable runs on that thread.
     */
    private GuidDataMng() {
        context = TvTencentSdk.getmInstance().getContext();

        new Thread(new Runnable() {
            public void run() {
                // Looper.prepare must come before the Handler is built on this thread; Looper.loop
                // then blocks and serves messages for the life of the thread.
                Looper.prepare();
                guidHandler = new GuidHandler(GuidDataMng.this);
                Looper.loop();
            }
        }).start();
    }

    /**
     * Keeps only a weak reference to the manager, and drops messages once it has been collected.
     */
    private static class GuidHandler extends Handler {
        private WeakReference<GuidDataMng> hndlerRef;

        public GuidHandler(GuidDataMng service) {
            hndlerRef = new WeakReference<GuidDataMng>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            GuidDataMng dataMng = hndlerRef.get();
            if (dataMng == null) {
                return;
            }

            switch (msg.what) {
                case MSG_START_PLUGIN_UPGRADE: {
                    dataMng.startCheckPlugin();
                    break;
                }

                // Removes any other queued timer message before writing, so the chain keeps a
                // single pending message; userLastUseTime queues the next one.
                case DV_LAST_USE_TIMER: {
                    if (dataMng.guidHandler != null) {
                        dataMng.guidHandler.removeMessages(DV_LAST_USE_TIMER);
                        dataMng.userLastUseTime();
                    }
                    break;
                }

                // Registers the broadcast receiver, then runs the statistic report only if no
                // earlier run had a GUID.
                case MSG_INIT_STATISTIC_REPORT: {
                    dataMng.initBroadcast();
                    if (!dataMng.isBoxStatisticReported) {
                        dataMng.boxStatisticReport();
                    }
                    break;
                }

                case MSG_REPORT_FORGROUND_APP: {
                    ReportAppMng.reportForgroundApp();
                    break;
                }

                // A new OttFlagMng is built for each message; fetchOttFlag queues this message
                // again with the span it receives.
                case MSG_FETCH_OTT_FLAG: {
                    OttFlagMng ottFlagMng = new OttFlagMng();
                    ottFlagMng.getOttFlag(TvTencentSdk.getmInstance().getContext());
                    break;
                }
            }
        }
    }

    /**
     * Returns true once a GUID is known, with boxGuid set. Sources are tried in order: the SDK's
     * own preferences, a pt-specific source, the upgrade service's preferences, the video apps'
     * preferences, the SDK file on external storage, the video GUID file, the shared settings key,
     * and finally the pt-named settings key. Each source method saves and processes the GUID it
     * finds itself.
     */
    private boolean isHasGUID() {
        String strGuid = MtaSdkUtils.getStringForKey(context, "box_guid", "");
        String strPt = MtaSdkUtils.getStringForKey(context, "box_pt", "");
        String strSdkPt = TvTencentSdk.getmInstance().getPT();
        TVCommonLog.i(TAG, "appGuid: " + strGuid + ", guidPt: " + strPt + ", configPt: " + strSdkPt);
        // A GUID in the SDK's own preferences is accepted even if it was stored under another pt;
        // it is copied to the file and to settings only when the pt matches. processGuidResult is
        // not called on this path, and fetchBoxGuid then asks the server to change the pt.
        if (!TextUtils.isEmpty(strGuid)
                && !INVALID_GUID.equalsIgnoreCase(strGuid)) {
            if (strSdkPt.equalsIgnoreCase(strPt)) {
                String strSecret = MtaSdkUtils.getStringForKey(context, "box_guid_secret", "");
                saveSDKGuidToSdcard(strGuid, strSecret);//保存sdk guid
                saveGuidToSystemSettings(strGuid, strSecret);
            }

            boxGuid = strGuid;
            return true;
        }

        // Two pt values first read a source of their own; if it fails they fall through to the
        // shared sources below.
        if ("WEIJING".equalsIgnoreCase(strSdkPt)) { // from wei jing mtajson file
            if (getGuidFromWeiJing()) {
                TVCommonLog.i(TAG, "guid from weijing file.");
                return true;
            }
        } else if ("TOGIC".equalsIgnoreCase(strSdkPt)) { // from togic system setting
            if (getGuidFromTogic()) {
                TVCommonLog.i(TAG, "guid from togic system setting.");
                return true;
            }
        }

        // Each of these methods saves and processes the GUID itself before returning true.
        if (getUpgradeServiceGuid(strSdkPt)) {      // upgrade service
            TVCommonLog.i(TAG, "guid from upgrade service");
            return true;
        } else if (getVideoSPGuid(strSdkPt)) {      // video sp
            TVCommonLog.i(TAG, "guid from video app");
            return true;
        } else {
            // Each later fallback runs only while the map still lacks a guid or a secret, and
            // every source goes through the same field and pt checks.
            HashMap<String, String> guidMap = getSDKGuidFromSdcard(context, strSdkPt);
            if (guidMap.size() < 0 || !guidMap.containsKey(MAP_KEY_GUID) || !guidMap.containsKey(MAP_KEY_SECRET)) {
                TVCommonLog.i(TAG, "guid from sdk sdcard failed.");
                // The first line of the video GUID file is parsed as the same five-field record
                // that is written to settings.
                strGuid = getVideoGuidFromSdcard();
                guidMap = getGuidFromSaveData(strGuid, strSdkPt);
            }

            if (guidMap.size() < 0 || !guidMap.containsKey(MAP_KEY_GUID) || !guidMap.containsKey(MAP_KEY_SECRET)) {
                TVCommonLog.i(TAG, "guid from video sdcard failed.");
                // Settings values are stored encrypted, so they are decrypted before
                // getGuidFromSaveData splits them.
                strGuid = Settings.System.getString(context.getContentResolver(), SETTINGS_GUID_KEY);
                strGuid = GUIDDESCoder.decryptData(strGuid);
                guidMap = getGuidFromSaveData(strGuid, strSdkPt);
            }

            if (guidMap.size() < 0 || !guidMap.containsKey(MAP_KEY_GUID) || !guidMap.containsKey(MAP_KEY_SECRET)) {
                TVCommonLog.i(TAG, "guid from system settings failed.");
                // The key is built from the pt in lower case; for example pt "ABC" reads
                // "abc_guid".
                strGuid = Settings.System.getString(context.getContentResolver(), strSdkPt.toLowerCase() + "_guid");
                strGuid = GUIDDESCoder.decryptData(strGuid);
                guidMap = getGuidFromSaveData(strGuid, strSdkPt);
            }

            // saveData rewrites every store, including the one just read, with the configured pt
            // and channel.
            if (guidMap.size() >= 0 && guidMap.containsKey(MAP_KEY_GUID) && guidMap.containsKey(MAP_KEY_SECRET)) {
                strGuid = guidMap.get(MAP_KEY_GUID);
                String strSecret = guidMap.get(MAP_KEY_SECRET);
                TVCommonLog.i(TAG, "guid: " + strGuid);
                saveData(strGuid, strSecret);
                processGuidResult(strGuid, strSecret, false);
                boxGuid = strGuid;
                return true;
            }

            TVCommonLog.i(TAG, "guid from system guid settings failed.");
        }

        return false;
    }

    /**
     * With a GUID, it passes the player parameters, moves the plugin check to 60 s from now and
     * runs the statistic report; a GUID newly issued by the server on the launcher product also
     * sends an event. An empty GUID, which startCheckGUID passes after its attempts fail,
     * schedules fetchBoxGuid(true) again 60 s later, so the lookup repeats every minute while
     * requests keep failing.
     */
    private void processGuidResult(String strGuid, String strGuidSecret, boolean bIsApplyNewGuid) {
        TVCommonLog.i(TAG, "processGuidResult, guid: " + strGuid + ", isNewGuid: " + bIsApplyNewGuid);

        // boxStatisticReport reads the boxGuid field and not this argument, so its report runs
        // only if the caller set boxGuid first.
        if (!TextUtils.isEmpty(strGuid)) {
            setPlayerSDKParam();
            if (guidHandler != null) {
                guidHandler.removeMessages(MSG_START_PLUGIN_UPGRADE);
                guidHandler.sendEmptyMessageDelayed(MSG_START_PLUGIN_UPGRADE, 60000);
            }

            boxStatisticReport();
            String strPr = TvTencentSdk.getmInstance().getPR();
            if ("LAUNCHER".equalsIgnoreCase(strPr) && bIsApplyNewGuid) {
                HashMap<String, String> map = new HashMap<String, String>();
                String strMta = MtaSdkUtils.getMTAJson(3, "unisdk_auto_tv_get_guid", map, strPr);
                MtaReportMng.reportMtaData(strMta);
            }
        } else {
            if (guidHandler != null) {
                guidHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchBoxGuid(true);
                    }
                }, 60000);
            }
        }
    }

    /**
     * Builds a JSON object of guid, qua, appid and account fields and hands it to the player as
     * one string. For one specific pt the qua carries the configured pr; for any other pt it
     * carries the fixed value "VIDEO".
     */
    private void setPlayerSDKParam() {
        if (context == null) {
            TVCommonLog.i(TAG, "context is null");
            return;
        }
        JSONObject thirdapponeJson = new JSONObject();
        try {
            thirdapponeJson.put("guid", getBoxGuid());
            String pt = TvTencentSdk.getmInstance().getPT();
            String pr = TvTencentSdk.getmInstance().getPR();
            if ("TCL".equalsIgnoreCase(pt)) {
                thirdapponeJson.put("qua", MtaSdkUtils.genMTAQUA(context, false, pr, true));
            } else {
                thirdapponeJson.put("qua", MtaSdkUtils.genMTAQUA(context, false, "VIDEO", true));
            }
            thirdapponeJson.put("appid", TvTencentSdk.getmInstance().getAppid());
            String tmpKtLogin = AccountDBHelper.getInstance(context).getKtLogin();
            thirdapponeJson.put("kt_login", tmpKtLogin);
            thirdapponeJson.put("main_login", AccountDBHelper.getInstance(context).getMainLogin());
            thirdapponeJson.put("kt_license_account", AccountDBHelper.getInstance(context).getThdAccountId());
            thirdapponeJson.put("kt_userid", AccountDBHelper.getInstance(context).getKtUserId());
            thirdapponeJson.put("openid", AccountDBHelper.getInstance(context).getOpenId());
            thirdapponeJson.put("access_token", AccountDBHelper.getInstance(context).getAccessToken());
            thirdapponeJson.put("vuserid", AccountDBHelper.getInstance(context).getVuserId());
            thirdapponeJson.put("vusession", AccountDBHelper.getInstance(context).getVuSession());
        } catch (NoClassDefFoundError ex) {
            TVCommonLog.e(TAG, "setPlayerSDKParam, ex: " + ex.toString());
        } catch (JSONException ex) {
            TVCommonLog.e(TAG, "setPlayerSDKParam JSONException, ex: " + ex.toString());
        }

        String extraInfo = thirdapponeJson.toString();
        TVCommonLog.d(TAG, "setPlayerSDKParam extraInfo length: " + extraInfo.length());
        // Caught on its own so that a missing player class is logged instead of thrown.
        try {
            TencentVideo.setExtraInfo(extraInfo);
        } catch (NoClassDefFoundError ex) {
            TVCommonLog.e(TAG, "setPlayerSDKParam, ex: " + ex.toString());
        }
    }

    /**
     * Public entry point; bIsInitReport is true at startup and false when the network comes back.
     * With no GUID it requests a new one. With a GUID and bIsInitReport, it schedules statistic
     * init after 3 s and the plugin check after 60 s, then checks the pt binding.
     */
    public void fetchBoxGuid(boolean bIsInitReport) {
        if (context == null) {
            TVCommonLog.i(TAG, "context is null");
            return;
        }

        if (!isHasGUID()) {
            startCheckGUID(true);
        } else {
            if (bIsInitReport) {
                setPlayerSDKParam();
                if (guidHandler != null) {
                    guidHandler.removeMessages(MSG_INIT_STATISTIC_REPORT);
                    guidHandler.sendEmptyMessageDelayed(MSG_INIT_STATISTIC_REPORT, 3000);

                    guidHandler.removeMessages(MSG_START_PLUGIN_UPGRADE);
                    guidHandler.sendEmptyMessageDelayed(MSG_START_PLUGIN_UPGRADE, 60000);
                }
            }

            // saveData always stores the configured pt, so a mismatch here only comes from a GUID
            // that isHasGUID accepted from the SDK's own preferences under an older pt.
            String strGuidPt = MtaSdkUtils.getStringForKey(context, "box_pt", "");
            String strSdkPt = TvTencentSdk.getmInstance().getPT();
            if (!strSdkPt.equalsIgnoreCase(strGuidPt)) {
                startCheckGUID(false);
            }
        }
    }

    /**
     * Splits a record written as "guid|secret|pr|pt|channel" and returns guid and secret, or an
     * empty map. For example "a1|s9|P|XYZ|7" with pt "xyz" gives guid a1 and secret s9. split
     * drops trailing empty fields, so a record with an empty channel has four parts and is
     * rejected.
     */
    private HashMap<String, String> getGuidFromSaveData(String strVideoGuid, String pt) {
        HashMap<String, String> guidMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(strVideoGuid) && strVideoGuid.contains("|")) {
            String lines[] = strVideoGuid.split("\\|");
            if (lines.length == 5) {
                String sdkGuid = lines[0];
                String guidSecret = lines[1];
                String guidPt = lines[3];
                if (!TextUtils.isEmpty(sdkGuid)
                        && !TextUtils.isEmpty(guidSecret)
                        && !TextUtils.isEmpty(guidPt)
                        && guidPt.equalsIgnoreCase(pt)
                        && !INVALID_GUID.equalsIgnoreCase(sdkGuid)) {
                    guidMap.put(MAP_KEY_GUID, sdkGuid);
                    guidMap.put(MAP_KEY_SECRET, guidSecret);
                }
            }
        }

        return guidMap;
    }

    /**
     * Encrypts the record and writes it to the shared key on every call. The pt-named key is
     * written only while it is empty, so the first value stored there is kept. From API 23 the
     * write-settings permission is needed; without it the permission screen is opened instead, at
     * most once per instance.
     */
    private void saveGuidToSystemSettings(String strGuid, String strSecret) {
        String pr = TvTencentSdk.getmInstance().getPR();
        String channelId = TvTencentSdk.getmInstance().getChannel();
        String pt = TvTencentSdk.getmInstance().getPT();
        // Field order must match what getGuidFromSaveData reads: guid first, secret second, pt
        // fourth.
        String settingGuid = strGuid + "|" + strSecret + "|" + pr + "|" + pt + "|" + channelId;
        boolean isCanWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isCanWrite = MtaSdkUtils.isWriteSetting(context);
        }
        TVCommonLog.i(TAG, "saveGuidToSystemSettings, isCanWrite: " + isCanWrite);
        if (isCanWrite) {
            try {
                String settingsGuid = GUIDDESCoder.encryptData(settingGuid);
                Settings.System.putString(context.getContentResolver(), SETTINGS_GUID_KEY, settingsGuid);

                String strTmp = Settings.System.getString(context.getContentResolver(), pt.toLowerCase() + "_guid");
                if (TextUtils.isEmpty(strTmp)) {
                    Settings.System.putString(context.getContentResolver(), pt.toLowerCase() + "_guid", settingsGuid);
                }
            } catch (IllegalStateException ex) {
                TVCommonLog.e(TAG, "saveGuidToSystemSettings, ex: " + ex.toString());
            } catch (IllegalArgumentException ex) {
                TVCommonLog.e(TAG, "saveGuidToSystemSettings, ex: " + ex.toString());
            }
        } else {
            if (!isShowWriteSetting) {
                isShowWriteSetting = MtaSdkUtils.startWriteSettings(context);
            }
        }
    }

    /**
     * Reads another package's preferences through a package context; any exception, such as a
     * missing package, returns false. A value is accepted only with a non-empty guid and secret, a
     * matching pt and a GUID that is not the invalid constant.
     */
    private boolean getUpgradeServiceGuid(String pt) {
        boolean bUpgradeGuid = false;
        String key = "autoupgrade_pref";
        Context conn = null;
        String strGuid = "", strUPT = "", strSecret = "";
        try {
            conn = context.createPackageContext("com.ktcp.autoupgrade", Context.CONTEXT_IGNORE_SECURITY);

            SharedPreferences sharedPre = conn.getSharedPreferences(key, Context.MODE_MULTI_PROCESS | Context.MODE_WORLD_READABLE);
            strGuid = sharedPre.getString("box_guid", "");
            strSecret = sharedPre.getString("box_guid_secret", "");
            strUPT = sharedPre.getString("box_pt", "");
        } catch (Exception ex) {
            TVCommonLog.e(TAG,"ex: " + ex.toString());
            return bUpgradeGuid;
        }

        TVCommonLog.i(TAG, "getUpgradeServiceGuid, usGuid: " + strGuid + ", usPT: " + strUPT + ", pt: " + pt);

        if (!TextUtils.isEmpty(strGuid) && !TextUtils.isEmpty(strSecret)
                    && pt.equalsIgnoreCase(strUPT)
                    && !INVALID_GUID.equalsIgnoreCase(strGuid)) {
            saveData(strGuid, strSecret);
            processGuidResult(strGuid, strSecret, false);
            boxGuid = strGuid;
            bUpgradeGuid = true;
        }

        return bUpgradeGuid;
    }

    /**
     * Tries the first video package, and reads the second only when the first one's values fail
     * the same checks as in getUpgradeServiceGuid. A read error leaves the strings empty, so it
     * falls through to the second package. Returns false only when both fail.
     */
    private boolean getVideoSPGuid(String pt) {
        boolean bVideoGuid = true;
        String key = "open_preferences";
        Context conn = null;
        String strGuid = "", strUPT = "", strSecret = "";

        try {
            conn = context.createPackageContext("com.ktcp.video", Context.CONTEXT_IGNORE_SECURITY);
            SharedPreferences sharedPre = conn.getSharedPreferences(key, Context.MODE_WORLD_READABLE);
            strGuid = sharedPre.getString("guid", "");
            strSecret = sharedPre.getString("guid_secret", "");
            strUPT = sharedPre.getString("guid_pt", "");
        } catch (Exception ex) {
            TVCommonLog.e(TAG,"ex: " + ex.toString());
        }

        TVCommonLog.i(TAG, "getVideoSPGuid[com.ktcp.video], usGuid: " + strGuid + ", usPT: " + strUPT + ", pt: " + pt);

        if (TextUtils.isEmpty(strGuid) || TextUtils.isEmpty(strSecret)
                || !pt.equalsIgnoreCase(strUPT)
                || INVALID_GUID.equalsIgnoreCase(strGuid)) {
            try {
                conn = context.createPackageContext("com.ktcp.tvvideo", Context.CONTEXT_IGNORE_SECURITY);
                SharedPreferences sharedPre = conn.getSharedPreferences(key, Context.MODE_WORLD_READABLE);
                strGuid = sharedPre.getString("guid", "");
                strSecret = sharedPre.getString("guid_secret", "");
                strUPT = sharedPre.getString("guid_pt", "");
            } catch (Exception ex) {
                TVCommonLog.e(TAG,"ex: " + ex.toString());
            }

            TVCommonLog.i(TAG, "getVideoSPGuid[com.ktcp.tvvideo], usGuid: " + strGuid + ", usPT: " + strUPT + ", pt: " + pt);

            if (TextUtils.isEmpty(strGuid) || TextUtils.isEmpty(strSecret)
                    || !pt.equalsIgnoreCase(strUPT)
                    || INVALID_GUID.equalsIgnoreCase(strGuid)) {
                bVideoGuid = false;
            } else {
                saveData(strGuid, strSecret);
                processGuidResult(strGuid, strSecret, false);
                boxGuid = strGuid;
            }
        } else {
            saveData(strGuid, strSecret);
            processGuidResult(strGuid, strSecret, false);
            boxGuid = strGuid;
        }

        return bVideoGuid;
    }

    /**
     * Preferences are written first because saveSDKGuidToSdcard reads box_pt back from them for
     * the file line.
     */
    private void saveData(String strGuid, String secret) {
        String strPT = TvTencentSdk.getmInstance().getPT();
        String strChannel = TvTencentSdk.getmInstance().getChannel();
        MtaSdkUtils.setStringForKey(context, "box_guid", strGuid);
        MtaSdkUtils.setStringForKey(context, "box_guid_secret", secret);
        MtaSdkUtils.setStringForKey(context, "box_pt", strPT);
        MtaSdkUtils.setStringForKey(context, "box_channel", strChannel);
        saveSDKGuidToSdcard(strGuid, secret);//保存sdk guid
        saveGuidToSystemSettings(strGuid, secret);
    }


    /**
     * An empty host or a missing config class leaves the current URL unchanged.
     */
    private void genNewUrl() {
        try {
            String strHost = ConfigDataMng.getInstance().getHost();
            if (!TextUtils.isEmpty(strHost)) {
                GUID_REQ_URL = "https://" + strHost + "/pivos-tvbin/auth/get_guid";
            }
        } catch (NoClassDefFoundError ex) {
            TVCommonLog.e(TAG, "init, ex: " + ex.toString());
        }
    }

    /**
     * Builds the GET URL with version 2, the device id, the Wi-Fi and wired MACs, format json and
     * Q-UA. For a pt change it adds the stored GUID and flag 4 instead of asking for a new GUID.
     * The sign parameter is the SHA-1 hex of the text built below.
     */
    private String makeRequestUrl(boolean isRequestNew) {
        genNewUrl();

        final int v = 2;
        String strWifiMac = MtaSdkUtils.getWifiMacAddr(context);
        String strEth0Mac = MtaSdkUtils.getEthMac(context);
        String qua = MtaSdkUtils.genSelfMtaQUA(context, true, "");
        StringBuilder tmpUrl = new StringBuilder(GUID_REQ_URL);
        tmpUrl.append("?version=" + v);
        tmpUrl.append("&device_id=" + MtaSdkUtils.getAndroidID(context));
        tmpUrl.append("&mac_address=" + strWifiMac);
        tmpUrl.append("&format=json");
        tmpUrl.append("&mac_wire=" + strEth0Mac);
        if (!isRequestNew) {
            String strGuid = MtaSdkUtils.getStringForKey(context, "box_guid", "");
            tmpUrl.append("&guid=" + strGuid);
            tmpUrl.append("&flag=" + REQUEST_TYPE_CHANGE_PT);
            TVCommonLog.i(TAG, "makeRequestUrl, don't request new GUID, bind new PT to GUID only");
        }

        tmpUrl.append("&Q-UA=" + qua);
        // 签名原文：mac地址、magic、qua、版本号
        String data = "mac_address=" + URLEncoder.encode(strWifiMac) + "&mac_wire=" + URLEncoder.encode(strEth0Mac) + "&magic=YOUR_SIGN_MAGIC" + "&qua=" + qua + "&version=" + v;
        // SHA1 returns lowercase hex, or an empty string when SHA-1 is not available.
        String sign = SHA1(data);
        tmpUrl.append("&sign=" + sign);
        return tmpUrl.toString();
    }

    /**
     * GET with 10 s connect and read timeouts. The body lines are joined without line breaks. A
     * non-200 status or any exception returns an empty string, which parseGuidResult cannot parse
     * as JSON, so the attempt counts as failed.
     */
    private String connentUrl(String strUrl) {
        StringBuffer sbResult = new StringBuffer();
        HttpURLConnection http = null;
        InputStream input = null;
        try {
            URL url = new URL(strUrl);
            http = (HttpURLConnection) url.openConnection();
            http.setDoInput(true);
            http.setConnectTimeout(10000);
            http.setReadTimeout(10000);
            http.setRequestMethod("GET");
            http.setRequestProperty("accept", "*/*");
            if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
                input = http.getInputStream();

                BufferedReader data = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                String strLine;
                while ((strLine = data.readLine()) != null) {
                    sbResult.append(strLine);
                }

                input.close();
                http.disconnect();
            }
        } catch (Exception ex) {
            TVCommonLog.e(TAG, "Exception: " + ex.getMessage());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    TVCommonLog.e(TAG, "Exception: " + e.getMessage());
                }
            }
            if (http != null) {
                http.disconnect();
            }
        }

        return sbResult.toString();
    }

    /**
     * Expects {"result":{"ret":0},"data":{"guid":...,"guid_secret":...}}. A non-zero ret, an
     * invalid GUID or any parse error returns false.
     */
    private boolean parseGuidResult(String strContent, boolean isRequestNew) {
        try {
            TVCommonLog.i(TAG, "parseResult, length: " + strContent.length());
            String guid;
            String secret;
            JSONObject jsonObject = new JSONObject(strContent);
            JSONObject jsonResult = jsonObject.getJSONObject("result");
            if (jsonResult.getInt("ret") == 0) {
                // For a pt change only ret is read. The stored GUID and secret are saved again so
                // box_pt and the other stores take the configured pt.
                if (!isRequestNew) {
                    String strGuid = MtaSdkUtils.getStringForKey(context, "box_guid", "");
                    String secret_temp = MtaSdkUtils.getStringForKey(context, "box_guid_secret", "");
                    saveData(strGuid, secret_temp);
                    TVCommonLog.i(TAG, "parseResult, change guid pt ok");
                    processGuidResult(strGuid, secret_temp, false);
                    return true;
                }

                JSONObject jsonRoot = jsonObject.getJSONObject("data");
                guid = jsonRoot.getString("guid");
                secret = jsonRoot.getString("guid_secret");

                TVCommonLog.i(TAG, "parse guid: " + guid);

                if (!TextUtils.isEmpty(guid) && !INVALID_GUID.equals(guid)) {
                    saveData(guid, secret);
                    // Set before processGuidResult because boxStatisticReport reads this field.
                    boxGuid = guid;

                    processGuidResult(guid, secret, true);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "Exception: " + e.getMessage());
        }

        return false;
    }

    /**
     * Synchronized so that the check and set of isFetchGuiding cannot interleave between callers.
     * The URL is built even when a run is already in progress, and such a call is dropped whatever
     * its isRequestNew. The thread pauses 200 ms after each attempt, the successful one included.
     */
    private synchronized void startCheckGUID(final boolean isRequestNew) {
        final String requestUrl = makeRequestUrl(isRequestNew);

        TVCommonLog.i(TAG, ", isFetchGuiding: " + isFetchGuiding + ", isRequestNew: " + isRequestNew);

        if (!isFetchGuiding) {
            isFetchGuiding = true;
            new Thread(new Runnable() {
                @Override
                public void run() {

                    int guidRequestCount = 0;
                    boolean ret = false;
                    do {
                        guidRequestCount++;
                        ret = parseGuidResult(connentUrl(requestUrl), isRequestNew);

                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            TVCommonLog.e(TAG, ", startCheckGUID, e: " + e.toString());
                        }
                    } while (!ret && guidRequestCount < GUID_REQUEST_MAX_COUNT);

                    // The loop only ends with ret false once all attempts are used; the empty
                    // result then schedules the next lookup 60 s later.
                    if (ret == false && guidRequestCount >= GUID_REQUEST_MAX_COUNT) {
                        processGuidResult("", "", false);
                    }

                    isFetchGuiding = false;
                }
            }).start();
        }
    }

    /**
     * Overwrites .report.dat in the .MtaSdkData directory with "guid;secret;pt". Nothing is
     * written when external storage is not mounted, and errors are only logged.
     */
    private void saveSDKGuidToSdcard(String strGuid, String secret) {
        String parentPath = getSdcardPath(context);
        if (!TextUtils.isEmpty(parentPath)) {
            String strPt = TvTencentSdk.getmInstance().getPT();
            // box_pt from preferences takes precedence; the configured pt is used only when none
            // is stored.
            strPt = MtaSdkUtils.getStringForKey(context, "box_pt", strPt);
            try {
                File fDir = new File(parentPath);
                if (!fDir.exists()) {
                    fDir.mkdirs();
                }

                String fileName = parentPath + File.separator + ".report.dat";
                File file = new File(fileName);

                if (!file.exists()) {
                    file.createNewFile();
                }

                FileWriter aWriter = new FileWriter(file, false);
                try {
                    String line = strGuid + ";" + secret + ";" + strPt;
                    aWriter.write(line);
                    aWriter.flush();
                } finally {
                    aWriter.close();
                }
                TVCommonLog.i(TAG, "saveSDKGuidToSdcard ok");
            } catch (Exception ex) {
                TVCommonLog.e(TAG, "Exception: " + ex);
            }
        }
    }

    /**
     * Reads only the first line of the file and needs exactly three fields, a matching pt, a
     * non-empty guid and secret, and a GUID that is not the invalid constant. For example
     * "g1;s1;ABC" with pt "abc" gives g1 and s1. A missing file throws, the exception is caught,
     * and the map comes back empty.
     */
    private HashMap<String, String> getSDKGuidFromSdcard(Context context, String pt) {
        HashMap<String, String> guidMap = new HashMap<String, String>();
        String path = getSdcardPath(context);
        if (!TextUtils.isEmpty(path)) {
            try {
                File fDir = new File(path);
                if (fDir.exists()) {
                    String fileName = path + File.separator + ".report.dat";
                    FileReader fr = new FileReader(fileName);
                    BufferedReader br = new BufferedReader(fr);
                    String line = br.readLine();
                    br.close();
                    fr.close();

                    if (!TextUtils.isEmpty(line)) {
                        String[] splits = line.split(";");
                        if (splits != null && splits.length == 3 && splits[2].equalsIgnoreCase(pt) && !TextUtils.isEmpty(splits[0]) && !TextUtils.isEmpty(splits[1]) && !INVALID_GUID.equalsIgnoreCase(splits[0])) {
                            guidMap.put(MAP_KEY_GUID, splits[0]);
                            guidMap.put(MAP_KEY_SECRET, splits[1]);
                            TVCommonLog.i(TAG, "getSDKGuidFromSdcard success, guid: " + splits[0]);
                        }
                    }
                }
            } catch (Exception ex) {
                TVCommonLog.e(TAG, "Exception: " + ex);
            }
        }

        return guidMap;
    }

    /**
     * Reads the first line of a fixed JSON file in the same layout as the server response and
     * requires ret 0. Unlike the other sources, it does not require a non-empty secret.
     */
    private boolean getGuidFromWeiJing() {
        String mtaPath = "/tvinfo/com.helios.vod/mta.json";

        try {
            File fDir = new File(mtaPath);
            if (!fDir.exists()) {
                return false;
            }

            FileReader fr = new FileReader(mtaPath);
            BufferedReader br = new BufferedReader(fr);
            String line = br.readLine();
            br.close();
            fr.close();
            if (TextUtils.isEmpty(line)) {
                return false;
            }
            TVCommonLog.i(TAG, "getGuidFromWeiJing success");
            String guid;
            String secret;
            JSONObject jsonObject = new JSONObject(line);
            JSONObject jsonResult = jsonObject.getJSONObject("result");
            if (jsonResult.getInt("ret") != 0) {
                return false;
            }

            JSONObject jsonRoot = jsonObject.getJSONObject("data");
            guid = jsonRoot.getString("guid");
            secret = jsonRoot.getString("guid_secret");
            TVCommonLog.i(TAG, "parse guid: " + guid);
            if (!TextUtils.isEmpty(guid) && !INVALID_GUID.equals(guid)) {
                saveData(guid, secret);
                boxGuid = guid;
                processGuidResult(guid, secret, false);
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            TVCommonLog.e(TAG, "Exception: " + ex);
        }

        return false;
    }

    /**
     * Takes the GUID and secret from two system settings keys and needs both to be non-empty.
     */
    private boolean getGuidFromTogic() {
        String secret = Settings.System.getString(context.getContentResolver(), "togic_guid_secret");
        String guid = Settings.System.getString(context.getContentResolver(), "togic_guid");
        TVCommonLog.i(TAG, "getGuidFromTogic guid: " + guid);
        if (!TextUtils.isEmpty(guid) && !INVALID_GUID.equals(guid) && !TextUtils.isEmpty(secret)) {
            saveData(guid, secret);
            boxGuid = guid;
            processGuidResult(guid, secret, false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first line of guid_VIDEO in the video cache directory, or an empty string when
     * the file is missing, empty or unreadable.
     */
    private String getVideoGuidFromSdcard() {
        String filePath = getVideoCacheRootDir(context) + File.separator + "guid_VIDEO";
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        try {
            File fDir = new File(filePath);
            if (!fDir.exists()) {
                return "";
            }

            FileReader fr = new FileReader(filePath);
            BufferedReader br = new BufferedReader(fr);
            String line = br.readLine();
            br.close();
            fr.close();
            if (TextUtils.isEmpty(line)) {
                return "";
            } else {
                TVCommonLog.i(TAG, "getVideoGuidFromSdcard, line read");
                return line;
            }
        } catch (Exception ex) {
            TVCommonLog.e(TAG, "Exception: " + ex);
        }

        return "";
    }

    /**
     * Returns the external-storage root plus .MtaSdkData, or an empty string when storage is not
     * mounted, which makes both callers skip the file.
     */
    private String getSdcardPath(Context context) {
        String sdcardPath = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        if (!TextUtils.isEmpty(sdcardPath)) {
            sdcardPath = sdcardPath + File.separator + ".MtaSdkData";
        }

        return sdcardPath;
    }

    /**
     * Uses the app's cache directory when external storage is not mounted, so this path is never
     * empty.
     */
    private String getVideoCacheRootDir(Context context) {
        String sdcardCacheRootPath = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sdcardCacheRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            sdcardCacheRootPath = context.getCacheDir().getAbsolutePath();
        }

        sdcardCacheRootPath = sdcardCacheRootPath + File.separator + "KTCP_GUID_DIR";
        return sdcardCacheRootPath;
    }

    /**
     * Runs on a new thread and measures in seconds. If less than an hour has passed since the last
     * finished update, it schedules itself for the rest of the hour; for example last 1000 and now
     * 2800 give a span of 1800 and a delay of 1800000 ms. A negative span, when the clock was set
     * back, is clamped to 0, which gives a full hour.
     */
    private void startCheckPlugin() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int nowTime = (int) (System.currentTimeMillis() / 1000);
                int lastTime = MtaSdkUtils.getIntForKey(context, "plugin_request_time", 0);

                int span = nowTime - lastTime;
                TVCommonLog.d(TAG, "startCheckPluginUpgrade, Span: " + span + ", lastTime: " + lastTime + ", nowTime: " + nowTime);
                if (span < 3600) {
                    if (guidHandler != null) {
                        guidHandler.removeMessages(MSG_START_PLUGIN_UPGRADE);
                        if (span < 0) {
                            span = 0;
                        }

                        guidHandler.sendEmptyMessageDelayed(MSG_START_PLUGIN_UPGRADE, (3600 - span) * 1000);
                    }
                } else {
                    // plugin_request_time is only written when the callback reports a finished
                    // update, so until then each check starts the update again.
                    PluginUpdate.getInstance().update(LibsUpgradeCallback);

                    PluginUpdate.getInstance().reportException();
                }
            }
        }).start();
    }

    /**
     * Static, so it needs the SDK main object's context. Returns the cached GUID or the one in
     * preferences, and an empty string when neither exists.
     */
    public static String getBoxGuid() {
        if (TextUtils.isEmpty(boxGuid)) {
            String strGuid = MtaSdkUtils.getStringForKey(TvTencentSdk.getmInstance().getContext(), "box_guid", "");
            if (TextUtils.isEmpty(strGuid)) {
                return "";
            } else {
                boxGuid = strGuid;
            }
        }

        return boxGuid;
    }

    private static String SHA1(String decript) {
        try {
            MessageDigest digest = MessageDigest
                    .getInstance("SHA-1");

            digest.update(decript.getBytes());

            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte into two hex digits, for example -1 into
                // "ff" instead of "ffffffff"; single digits get a leading 0, so 0x0A becomes "0a".
                String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                if (shaHex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(shaHex);
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            TVCommonLog.e(TAG, "SHA1 NoSuchAlgorithmException: " + e.toString());
        }
        return "";
    }

    /**
     * The GUID-dependent reports run only while boxGuid is set. The launcher product also reports
     * use time and boot, and the startup event is sent once per process because
     * ConstUtils.isInitReport is cleared afterwards. The write-settings check at the end runs even
     * without a GUID.
     */
    private void boxStatisticReport() {
        if (!TextUtils.isEmpty(boxGuid)) {
            String configPt = TvTencentSdk.getmInstance().getPT();
            String pr = TvTencentSdk.getmInstance().getPR();
            if ("LAUNCHER".equalsIgnoreCase(pr)) {
                // 事件上报：用户使用时间
                reportBoxUserTime();
                // 设备事件上报：开机
                reportRebootBoot(configPt);
            }

            ReportAppMng.reportAppList(context);
            if (guidHandler != null) {
                guidHandler.sendEmptyMessageDelayed(MSG_FETCH_OTT_FLAG, 60 * 1000); /* 发送索取OTT信息 */
            }

            HashMap<String, String> map = new HashMap<String, String>();
            TVCommonLog.d(TAG, "isInitReport: " + ConstUtils.isInitReport);
            if (ConstUtils.isInitReport) {
                String strMta = MtaSdkUtils.getMTAJson(3, "unisdk_auto_video_auto_startup", map, TvTencentSdk.getmInstance().getPR());
                MtaReportMng.reportMtaData(strMta);
            }

            ConstUtils.isInitReport = false;
            isBoxStatisticReported = true;
        }

        if (!MtaSdkUtils.isWriteSetting(context)) {
            isShowWriteSetting = MtaSdkUtils.startWriteSettings(context);
        }
    }

    /**
     * Stores the current time in seconds as box_end_time every 10 minutes, so the next
     * reportBoxUserTime knows roughly when the previous session ended.
     */
    private void userLastUseTime() {
        long current = System.currentTimeMillis() / 1000;
        saveSharedPrefValue("box_end_time", current);
        if (guidHandler != null) {
            guidHandler.sendEmptyMessageDelayed(DV_LAST_USE_TIMER, SAVE_LAST_DV_TIME_SPAN);
        }
    }

    /**
     * Reports the previous session's length in seconds, only when it is positive; for example
     * start 1000 and end 4600 give usetime "3600". Both stamps are then reset to now and the
     * 10-minute timer starts.
     */
    private void reportBoxUserTime() {
        long end_time = 0L;

        long start_time = getSharedPrefValue("box_start_time", 0L);
        end_time = getSharedPrefValue("box_end_time", 0L);

        if (end_time > start_time) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("usetime", "" + (end_time - start_time));
            String strMta = MtaSdkUtils.getMTAJson(3, "unisdk_auto_tv_use_time", map, TvTencentSdk.getmInstance().getPR());
            MtaReportMng.reportMtaData(strMta);
        }

        long current = System.currentTimeMillis() / 1000;
        saveSharedPrefValue("box_start_time", current);
        saveSharedPrefValue("box_end_time", current);
        if (guidHandler != null) {
            guidHandler.sendEmptyMessageDelayed(DV_LAST_USE_TIMER, SAVE_LAST_DV_TIME_SPAN);
        }
    }

    /**
     * Sends the boot event with the wired MAC, product and platform; the pt argument is not read.
     */
    private void reportRebootBoot(String pt) {
        if (context == null) {
            TVCommonLog.i(TAG, "context is null");
            return;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mac", MtaSdkUtils.getEthMac(context));
        map.put("product", MtaSdkUtils.getBoxProduct());
        map.put("platform", MtaSdkUtils.getBoxPlatform(context));
        String strMta = MtaSdkUtils.getMTAJson(3, "unisdk_auto_launcher_action_cool_start", map, TvTencentSdk.getmInstance().getPR());
        MtaReportMng.reportMtaData(strMta);
    }

    // 轮询上报的活跃数据
    public void reportForgroundApp() {
        // Replaces any pending report with one delayed by the span from ServerTimeHelper, taken as
        // minutes; for example 5 gives 300000 ms.
        if (guidHandler != null) {
            guidHandler.removeMessages(MSG_REPORT_FORGROUND_APP);
            int time = ServerTimeHelper.getInstance().getSpanTime();
            guidHandler.sendEmptyMessageDelayed(MSG_REPORT_FORGROUND_APP, time * 60 * 1000);
        }
    }

    /**
     * Stores the flag, passes it to the player and schedules the next fetch after span seconds; a
     * span of 0 queues it immediately.
     */
    public void fetchOttFlag(int otttFlag, int span) {
        MtaSdkUtils.setIntForKey(context, "box_ott_flag", otttFlag);
        try {
            TencentVideo.setOttFlag(otttFlag);  // 告诉qqlive这个标志位
        } catch (NoClassDefFoundError ex) {
            TVCommonLog.e(TAG, "fetchOttFlag, ex: " + ex.toString());
        }

        if (guidHandler != null) {
            guidHandler.removeMessages(MSG_FETCH_OTT_FLAG);
            guidHandler.sendEmptyMessageDelayed(MSG_FETCH_OTT_FLAG, span * 1000);
        }
    }

    /**
     * Mode 0 opens PREFS_NAME as a private file; with no context the default is returned.
     */
    private long getSharedPrefValue(String key, long defaultVal) {
        if (context == null) {
            TVCommonLog.i(TAG, "context is null");
            return defaultVal;
        }

        SharedPreferences settings;
        long lastPauseTime;

        settings = context.getSharedPreferences(PREFS_NAME, 0);
        lastPauseTime = settings.getLong(key, defaultVal);

        return lastPauseTime;
    }

    private void saveSharedPrefValue(String key, long value) {
        if (context == null) {
            TVCommonLog.i(TAG, "context is null");
            return;
        }

        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, 0);
        editor = settings.edit();

        editor.putLong(key, value);

        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Takes the current connectivity as the baseline, so registering while online does not itself
     * start a fetch.
     */
    private void initBroadcast() {
        bLastNetworkOk = MtaSdkUtils.isNetworkConnect(context);

        MtaSdkUtils.getEthMac(context);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(ACTION_OPEN_MTA_LOG);
        // From Android 14 a receiver of a custom action must say whether other apps may send it;
        // OPEN_MTA_LOG is sent from outside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(networkReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * Registered without a Handler, so onReceive runs on the app's main thread, and
     * fetchBoxGuid(false) runs there too.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent || intent.getAction() == null) {
                return;
            }

            String action = intent.getAction();
            TVCommonLog.i(TAG, "action: " + action);
            if (instance == null) {
                TVCommonLog.d(TAG, "onReceive, instance is null.");
                return;
            }

            if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
                boolean isNetworkAvalided = MtaSdkUtils.isNetworkConnect(context);
                // Runs only on a change from offline to online. The false argument skips the
                // startup scheduling; when the stored server time is below 10000 it also asks
                // ServerTimeHelper for fresh time info.
                if (!bLastNetworkOk && isNetworkAvalided) {
                    fetchBoxGuid(false);
                    long current = ServerTimeHelper.getInstance().getServerTime();
                    if (current < 10000) {
                        ServerTimeHelper.getInstance().getServerTimeInfo();
                    }
                }

                bLastNetworkOk = isNetworkAvalided;
            } else if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(action)) {
                isScreenOn = false;
            } else if(Intent.ACTION_SCREEN_ON.equalsIgnoreCase(action)) {
                isScreenOn = true;
            } else if (ACTION_OPEN_MTA_LOG.equalsIgnoreCase(action)) {
                // Turns on the stat library's debug output and logs the version info.
                StatConfig.setDebugEnable(true);
                TVCommonLog.i(TAG,"versionInfo: " + KtcpMtaSdk.getVersInfo());
            }
        }
    };

    /**
     * Reflects the last screen broadcast received and starts as true.
     */
    public boolean isScreenOn() {
        return isScreenOn;
    }

    /**
     * Records when the update finished and schedules the next check after 6 hours (21600000 ms);
     * by then the span in startCheckPlugin is at least 3600, so the update runs.
     */
    private PluginUpdate.DynamicLibsUpgradeCallBack LibsUpgradeCallback = new PluginUpdate.DynamicLibsUpgradeCallBack() {
        @Override
        public void libsUpgradeFinished() {
            TVCommonLog.i(TAG, "libsUpgradeFinished");

            int nowTime = (int) (System.currentTimeMillis() / 1000);
            MtaSdkUtils.setIntForKey(context, "plugin_request_time", nowTime);
            if (guidHandler != null) {
                guidHandler.removeMessages(MSG_START_PLUGIN_UPGRADE);
                guidHandler.sendEmptyMessageDelayed(MSG_START_PLUGIN_UPGRADE, 60 * 60 * 6 * 1000);
            }
        }
    };
}
