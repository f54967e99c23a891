/*
 * Gathers the device and app facts the SDK reports and formats them for reporting. It reads and
 * writes the SDK's SharedPreferences file, builds QUA strings of key=value pairs joined by '&',
 * wraps events into the JSON that MTA reporting takes, and sends module errors to MTA. Many
 * methods fall back through ctx to the SDK's own context when given null, and return a default
 * ("", 0 or the given default) when something is missing. The board and model in every QUA come
 * from preferences when a value is stored there, so values written earlier change later QUA
 * strings.
 */
package com.tencent.ktsdk.report;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.ktsdk.common.common.SDKVersionMng;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.plugupdate.ShellVersionMng;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report helpers: the SDK's preferences, the QUA strings, MTA json and device facts.
 */
public class MtaSdkUtils {
    private static final String TAG = "MtaSdkUtils";
    /**
     * Uses the same preference file as GuidDataMng, so keys written from either class live in one
     * store.
     */
    public static final String PREFS_NAME = GuidDataMng.PREFS_NAME;

    /**
     * The SDK's context can itself be null, for example before the SDK has one, so callers must
     * still handle a null result.
     */
    private static Context ctx(Context context) {
        return context != null ? context : TvTencentSdk.getmInstance().getContext();
    }

    /**
     * Returns null when no context can be found; each getter then gives its default and each
     * setter does nothing.
     */
    private static SharedPreferences prefs(Context context) {
        Context c = ctx(context);
        return c == null ? null : c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringForKey(Context context, String key, String defValue) {
        SharedPreferences sp = prefs(context);
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static void setStringForKey(Context context, String key, String value) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            // commit writes the file synchronously, so the value is on disk when this returns, at
            // the cost of blocking the calling thread.
            sp.edit().putString(key, value).commit();
        }
    }

    public static int getIntForKey(Context context, String key, int defValue) {
        SharedPreferences sp = prefs(context);
        return sp == null ? defValue : sp.getInt(key, defValue);
    }

    public static void setIntForKey(Context context, String key, int value) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            sp.edit().putInt(key, value).commit();
        }
    }

    /**
     * The app's QUA: QV, PR (the given pr, else the SDK's), PT, CHID, RL, VN, VN_CODE, SV, DV,
     * VN_BUILD, MD, BD and, with withSdkVer, the SDK version. URL-encoded when isEncode.
     */
    public static String genMTAQUA(Context context, boolean isEncode, String pr, boolean withSdkVer) {
        Context c = ctx(context);
        String verName = getVersionName(c);
        String build = "0";
        String[] seg = verName.split("\\.");
        if (seg.length > 3) {
            build = seg[3];
            verName = seg[0] + "." + seg[1] + "." + seg[2];
        }
        TvTencentSdk sdk = TvTencentSdk.getmInstance();
        StringBuilder sbd = new StringBuilder();
        // RL, VN and SV are URL-encoded here and DV inside getDevice; PR, PT, CHID and VN_BUILD
        // are appended as they are, and MD and BD as their getters return them.
        sbd.append("QV=1");
        sbd.append("&PR=").append(TextUtils.isEmpty(pr) ? sdk.getPR() : pr);
        sbd.append("&PT=").append(sdk.getPT());
        sbd.append("&CHID=").append(sdk.getChannel());
        sbd.append("&RL=").append(encode(getScreenResolution(c)));
        sbd.append("&VN=").append(encode(verName));
        sbd.append("&VN_CODE=").append(getVersionCode(c));
        sbd.append("&SV=").append(encode(Build.VERSION.RELEASE));
        sbd.append("&DV=").append(getDevice());
        sbd.append("&VN_BUILD=").append(build);
        sbd.append("&MD=").append(getModel(c));
        sbd.append("&BD=").append(getBoard(c));
        if (withSdkVer) {
            sbd.append("&SDK_VN=").append(ShellVersionMng.Shell_Version_name);
        }
        // With isEncode the whole string is encoded once more, so the '&' and '=' separators
        // become %26 and %3D, and a '%' left by an earlier encoding becomes %25.
        return isEncode ? encode(sbd.toString()) : sbd.toString();
    }

    /**
     * The SDK's own QUA: the app's, with the SDK version in it.
     */
    public static String genSelfMtaQUA(Context context, boolean isEncode, String pr) {
        return genMTAQUA(context, isEncode, pr, true);
    }

    /**
     * QUA of the plugin upgrade: the plugin's name and code before the SDK's own QUA.
     */
    public static String getPluginQUA(Context context) {
        // The embedded QUA is built unencoded, so the result is one plain '&'-separated list with
        // the plugin fields first.
        return "PLUGIN=" + SDKVersionMng.UniSdk_Plugin_Name + "&PLUGIN_CODE=" + SDKVersionMng.UniSdk_Plugin_Code
                + "&" + genSelfMtaQUA(context, false, "");
    }

    /**
     * Common fields of a report; qua is the unencoded QUA with SDK_VN, the same string
     * genSelfMtaQUA(context, false, "") builds.
     */
    public static Map<String, String> getCommon(Context context, String pt, String channel, String platformId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pt", pt);
        map.put("channel", channel);
        map.put("platform", platformId);
        map.put("guid", GuidDataMng.getBoxGuid());
        map.put("qua", genMTAQUA(context, false, "", true));
        map.put("apk_name", getPackageName());
        map.put("eth_mac", getEthMac(context));
        return map;
    }

    public static void initMtaParam() {
        // MTA's debug output follows the shell's debug flag.
        StatConfig.setDebugEnable(UniSDKShell.getmInstance().isDebug());
    }

    /**
     * On a JSONException the object keeps whatever fields were put before the failure and is still
     * returned; a null map gives an empty data object.
     */
    public static String getMTAJson(int type, String eventId, HashMap<String, String> map, String pr) {
        JSONObject json = new JSONObject();
        try {
            json.put("event_type", type);
            json.put("event_id", eventId);
            json.put("pr", pr);
            json.put("data", new JSONObject(map == null ? new HashMap<String, String>() : map));
        } catch (JSONException e) {
            TVCommonLog.e(TAG, "getMTAJson, ex: " + e.toString());
        }
        return json.toString();
    }

    /**
     * Sends a module error to MTA as event "unisdk_eagle_eye".
     */
    public static void reportEagleEye(Context context, int level, String module, int moduleId, int errCode,
                                      String msg, Object extra1, Object extra2) {
        // Properties rejects null values, so module must not be null; msg goes through
        // String.valueOf, so a null msg is sent as "null".
        Properties prop = new Properties();
        prop.setProperty("level", String.valueOf(level));
        prop.setProperty("module", module);
        prop.setProperty("module_id", String.valueOf(moduleId));
        prop.setProperty("err_code", String.valueOf(errCode));
        prop.setProperty("msg", String.valueOf(msg));
        prop.setProperty("guid", GuidDataMng.getBoxGuid());
        StatService.trackCustomKVEvent(ctx(context), "unisdk_eagle_eye", prop);
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "getVersionName, ex: " + e.toString());
        }
        return "0.0.0.0";
    }

    /**
     * A failure, a null context included, gives 0.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            TVCommonLog.e(TAG, "getVersionCode, ex: " + e.toString());
        }
        return 0;
    }

    /** MAC of the wired interface eth0, "" when there is none. */
    public static String getEthMac(Context context) {
        try {
            // Only the first line of the sysfs file is read; no eth0 or an unreadable file gives
            // "".
            BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"));
            String line = reader.readLine();
            reader.close();
            return line == null ? "" : line.trim().toUpperCase();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getWifiMacAddr(Context context) {
        try {
            // A null manager, no connection info or no address all give "".
            WifiManager wifi = (WifiManager) ctx(context).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "getWifiMacAddr, ex: " + e.toString());
        }
        return "";
    }

    public static String getAndroidID(Context context) {
        // Unlike most helpers here, this one throws when neither the given context nor the SDK's
        // is available.
        String id = Settings.Secure.getString(ctx(context).getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getScreenResolution(Context context) {
        Context c = ctx(context);
        if (c == null) {
            return "";
        }
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        // For a 1920 by 1080 display this gives "1920*1080", which genMTAQUA then URL-encodes.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static int getScreenWidth() {
        Context c = ctx(null);
        return c == null ? 0 : c.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        Context c = ctx(null);
        return c == null ? 0 : c.getResources().getDisplayMetrics().heightPixels;
    }

    /** The board: the one the host reported (box_board), else Build.BOARD, URL-encoded. */
    public static String getBoard(Context context) {
        // A stored value is returned exactly as stored; only the fallback from Build.BOARD is
        // URL-encoded.
        return getStringForKey(context, "box_board", encode(Build.BOARD));
    }

    /** The model: the one the host reported (box_model), else Build.MODEL, URL-encoded. */
    public static String getModel(Context context) {
        // As with the board, only the Build.MODEL fallback is encoded.
        return getStringForKey(context, "box_model", encode(Build.MODEL));
    }

    public static String getDevice() {
        return encode(Build.DEVICE);
    }

    public static int getCPUNumCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** Total memory in kB. */
    public static int getTotalMemory() {
        // The first /proc/meminfo line, such as "MemTotal:  2048000 kB", is reduced to its digits,
        // giving 2048000; if that fails, ActivityManager's totalMem, in bytes, is used instead.
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line = reader.readLine();
            reader.close();
            if (line != null && line.startsWith("MemTotal:")) {
                return Integer.parseInt(line.replaceAll("[^0-9]", ""));
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "getTotalMemory, ex: " + e.toString());
        }
        Context c = ctx(null);
        if (c != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
            // totalMem is in bytes, so dividing by 1024 gives kB like the /proc/meminfo value.
            return (int) (info.totalMem / 1024);
        }
        return 0;
    }

    public static String getPackageName() {
        Context c = ctx(null);
        return c == null ? "" : c.getPackageName();
    }

    public static String getBoxProduct() {
        return encode(Build.PRODUCT);
    }

    public static String getBoxPlatform(Context context) {
        return encode(Build.HARDWARE);
    }

    public static boolean isWriteSetting(Context context) {
        // Before API 23 there is no per-app grant for writing system settings, so true is returned
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(ctx(context));
        }
        return true;
    }

    /** Opens the system screen where the user lets this app write settings. */
    public static boolean startWriteSettings(Context context) {
        try {
            // The "package:" Uri opens the screen for this app only; FLAG_ACTIVITY_NEW_TASK is
            // needed because the context may not be an activity, and a failure to start it gives
            // false.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + ctx(context).getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx(context).startActivity(intent);
            return true;
        } catch (Exception e) {
            TVCommonLog.e(TAG, "startWriteSettings, ex: " + e.toString());
            return false;
        }
    }

    public static boolean isNetworkConnect(Context context) {
        // true only when there is an active network and it is connected.
        ConnectivityManager cm = (ConnectivityManager) ctx(context).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * null is encoded as ""; URLEncoder turns spaces into '+'.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
