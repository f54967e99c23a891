/*
 * Hosts a web page inside the WebBaseActivity framework and gives that page a JavaScript bridge.
 * Through the bridge the page can read app, user and device details and trigger a few native
 * actions. initData points mUrl at the configured host's autodata page, and makeUrl appends any
 * missing identity parameters to it. getJSInterfaceObj hands the base class a UniSDKImpl, whose
 * string-returning methods answer with JSON. getReturnValue builds the common ret/msg/data reply,
 * while getDeviceInfo assembles its reply by hand from generateValue fragments.
 */
package com.tencent.ktsdk.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.common.log.DailyLogUpload;
import com.tencent.ktsdk.common.log.IpUtils;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.ktsdk.report.KtcpMtaSdk;
import com.tencent.ktsdk.report.MtaSdkUtils;
import com.tencent.p2pproxy.DownloadFacade;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSpeedActivity extends WebBaseActivity
{
    private static final String TAG = "NetworkSpeedActivity";
    public final static String INTENT_KEY_URL = "h5page_url";
    /**
     * Set to this activity in onCreate and read by makeUrl, the version and device helpers, and
     * the info-returning bridge methods.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the name is already in place while the base class runs
        // its creation steps.
        mClassName = TAG;
        TVCommonLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected String getQuaInfo() {
        return super.getQuaInfo();
    }

    @Override
    protected void onPageLoadFinished(String url) {
        TVCommonLog.i(TAG, "onPageLoadFinished");
        super.onPageLoadFinished(url);
    }

    @Override
    protected void onPageLoadStarted(String url)
    {
        TVCommonLog.i(TAG, "onPageLoadStarted");
        super.onPageLoadStarted(url);
    }

    @Override
    protected String getPT() {
        TVCommonLog.i(TAG, "getPT");
        return TvTencentSdk.getmInstance().getPT();
    }

    @Override
    protected int getChannelID() {
        TVCommonLog.i(TAG, "getChannelID");
        // Integer.parseInt throws NumberFormatException when the channel string is null or is not
        // a decimal integer; for example, "12" gives 12. getAppInfo only catches JSONException, so
        // such a failure also escapes that method.
        return Integer.parseInt(TvTencentSdk.getmInstance().getChannel());
    }

    @Override
    protected void initData() {
        // This URL already has a query part ("?proj=pay"), so makeUrl keeps the leading "&" of its
        // extra parameters instead of starting a new query.
        mUrl = "https://" + ConfigDataMng.getInstance().getHost() + "/i-tvbin/pay/tpl?proj=pay&page=autodata";
        TVCommonLog.i(TAG, "initData, mUrl: " + mUrl);
    }

    @Override
    protected String makeUrl() {
        // An empty URL is returned unchanged and only logged.
        if (TextUtils.isEmpty(mUrl)) {
            TVCommonLog.i(TAG, "no url from server,use the default url");
        } else {
            StringBuilder urlStr = new StringBuilder();
            String qua = MtaSdkUtils.genSelfMtaQUA(context, true, "");
            String openId = TvTencentSdk.getmInstance().getOpenId();
            String accessToken = TvTencentSdk.getmInstance().getAccessToken();
            // Missing credentials are sent as empty parameter values instead of being left out.
            if (TextUtils.isEmpty(openId)) {
                openId = "";
            }
            if (TextUtils.isEmpty(accessToken)) {
                accessToken = "";
            }
            // Each parameter is added only if its name plus "=" does not already occur anywhere in
            // mUrl. Because mUrl is overwritten at the end, a second call finds every name present
            // and appends nothing.
            if (!mUrl.contains("guid=")) {
                urlStr.append("&guid=");
                urlStr.append(mGuid);
            }
            if (!mUrl.contains("Q-UA=")) {
                urlStr.append("&Q-UA=");
                urlStr.append(qua);
            }
            if (!mUrl.contains("skey=")) {
                urlStr.append("&skey=");
                urlStr.append(TvTencentSdk.getmInstance().getGuidToken());
            }
            if (!mUrl.contains("openid=")) {
                urlStr.append("&openid=");
                urlStr.append(openId);
            }
            if (!mUrl.contains("accesstoken=")) {
                urlStr.append("&accesstoken=");
                urlStr.append(accessToken);
            }
            if (urlStr.length() > 0 && !mUrl.contains("?")) {
                urlStr.replace(0, 1, "?");
            }
            mUrl = mUrl + urlStr.toString();
        }
        TVCommonLog.d(TAG, "makeUrl: " + mUrl);
        return mUrl;
    }

    @Override
    protected int getLayoutResId() {
        return ResHelper.getLayoutResIDByName(this, "kttv_vipcharge_layout_charge_activity");
    }

    @Override
    protected Object getJSInterfaceObj()
    {
        // A new bridge object is created on each call; as an inner class it reaches this
        // activity's fields and helper methods.
        return new UniSDKImpl();
    }

    /**
     * Builds the shared reply shape for bridge calls: ret and msg as given, plus a data array. A
     * null or empty map yields an empty array and null values are skipped, so getReturnValue(0,
     * "", null) returns {"ret":0,"msg":"","data":[]}. Entries follow the map's own iteration
     * order.
     */
    public static String getReturnValue(int ret, String msg, Map<String, String> data)
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put("ret", ret);
            jsonObject.put("msg", msg);

            // each entry of data is added as a "key:value" string
            JSONArray dataArray = new JSONArray();
            if (data != null && data.size() > 0)
            {
                Set<String> item = data.keySet();
                Iterator<String> iter = item.iterator();
                while (iter.hasNext())
                {
                    String key = iter.next();
                    String value = data.get(key);
                    if (value != null)
                    {
                        {
                            JSONObject jsonItem = new JSONObject();
                            jsonItem.put(key, value);
                            String dataItem = key + ":" + value;
                            dataArray.put(dataItem);
                        }
                    }
                }
            }
            jsonObject.put("data", dataArray);
        }
        catch (Exception ex)
        {
            // A failure is only logged; the returned text still holds whatever fields were put
            // before it.
            TVCommonLog.d(TAG, "getReturnValue, ex: " + ex.toString());
        }
        TVCommonLog.d(TAG, "getReturnValue, json: " + jsonObject.toString());
        return jsonObject.toString();
    }

    private String getUniSdkVr()
    {
        // Fixed string reported as the unified SDK version entry in getDeviceInfo.
        return "2.3.0.8(308, SDK_VC: 308)";
    }

    private String getVersionInfo()
    {
        String versionName = MtaSdkUtils.getVersionName(context);
        String versionCode = "" + MtaSdkUtils.getVersionCode(context);
        // Formats as name(code, pt, channel); for example, "1.0(10, X, 123)".
        String info = versionName + "(" + versionCode + ", " + TvTencentSdk.getmInstance().getPT() + ", " + TvTencentSdk.getmInstance().getChannel() + ")";
        return info;
    }

    private String getP2PVs()
    {
        String p2pVersion = DownloadFacade.instance().getVersion();
        // Null or empty versions fall back to a placeholder, so this method never returns an empty
        // string.
        if (TextUtils.isEmpty(p2pVersion))
        {
            p2pVersion = "V0.0.0.0";
        }
        return p2pVersion;
    }

    /**
     * Returns the same placeholder as getP2PVs when the native call returns nothing or throws an
     * Exception.
     */
    private String getPlayerCoreVs()
    {
        try
        {
            String coreVs = null;
            coreVs = PlayerNative.getPlayerVersion();
            if (!TextUtils.isEmpty(coreVs))
            {
                return coreVs;
            }
        }
        catch (Exception ex)
        {
            TVCommonLog.e(TAG, "getPlayerCoreVs, ex: " + ex.toString());
        }
        return "V0.0.0.0";
    }

    private String getAppStartTime()
    {
        // The pattern prints year, month and day with Chinese date characters, then the time on a
        // 24-hour clock.
        String patten = "yyyy年MM月dd日    HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(patten);
        // KtcpMtaSdk.startTime is read as epoch milliseconds; this SimpleDateFormat uses the
        // device's default time zone and locale.
        Date curDate = new Date(KtcpMtaSdk.startTime);
        String time = formatter.format(curDate);
        return time;
    }

    private String getDevice()
    {
        // Joins board, model and device names with underscores, for example "B_M_D".
        String device = MtaSdkUtils.getBoard(context) + "_" + MtaSdkUtils.getModel(context) + "_" + MtaSdkUtils.getDevice();
        return device;
    }

    /**
     * Produces a JSON member, not a whole object: generateValue("guid", "GUID", "abc") gives
     * "guid":{"tit":"GUID","val":"abc"}. Arguments are inserted as they are, and the caller must
     * wrap the joined members in braces.
     */
    private String generateValue(String key, String title, String value)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("\"").append(key).append("\"").append(":");
        builder.append("{");
        builder.append("\"tit\"").append(":").append("\"").append(title).append("\"").append(",");
        builder.append("\"val\"").append(":").append("\"").append(value).append("\"");
        builder.append("}");
        return builder.toString();
    }

    public class UniSDKImpl
    {
        @JavascriptInterface
        public void log(String msg)
        {
            TVCommonLog.i(TAG, "[JS msg]: " + msg);
        }

        @JavascriptInterface
        public void showLoading()
        {
            TVCommonLog.i(TAG, "showLoading");
            showProgressbarAndBackground();
        }

        @JavascriptInterface
        public void hideLoading()
        {
            TVCommonLog.i(TAG, "hideLoading");
            hideProgressbarAndBackground();
        }

        @JavascriptInterface
        public String getAppInfo()
        {
            // Keys are fixed names the page reads; a JSONException is only logged, and the partly
            // filled object is still returned.
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("appversion", PluginUtils.getShellVersName());
                jsonObject.put("macaddress", MtaSdkUtils.getEthMac(context));
                jsonObject.put("channelid", getChannelID());
                jsonObject.put("androidid", getAndroidID());
                jsonObject.put("qua", MtaSdkUtils.genMTAQUA(context, false, "", true));
                jsonObject.put("appid", TvTencentSdk.getmInstance().getAppid());
            }
            catch (JSONException e)
            {
                TVCommonLog.e(TAG, "json exception: " + e.toString());
            }

            String reString = jsonObject.toString();
            TVCommonLog.d(TAG, "getAppInfo: " + reString);
            return reString;
        }

        @JavascriptInterface
        public String getUserInfo()
        {
            JSONObject jsonObject = new JSONObject();
            // Uses genMTAQUA with the same arguments as getAppInfo, not the genSelfMtaQUA form
            // used in makeUrl.
            String qua = MtaSdkUtils.genMTAQUA(context, false, "", true);
            String openId = TvTencentSdk.getmInstance().getOpenId();
            String accessToken = TvTencentSdk.getmInstance().getAccessToken();
            // As in makeUrl, absent credentials become empty strings rather than missing keys.
            if (TextUtils.isEmpty(openId))
            {
                openId = "";
            }
            if (TextUtils.isEmpty(accessToken))
            {
                accessToken = "";
            }

            try
            {
                jsonObject.put("openid", openId);
                jsonObject.put("access_token", accessToken);
                jsonObject.put("guid", TvTencentSdk.getmInstance().getGuid());
                jsonObject.put("qua", qua);
                jsonObject.put("appver", PluginUtils.getShellVersName());
            }
            catch (JSONException e)
            {
                TVCommonLog.e(TAG, "json exception: " + e.toString());
            }

            String reString = jsonObject.toString();
            TVCommonLog.d(TAG, "getUserInfo: " + reString);
            return reString;
        }

        @JavascriptInterface
        public void showToast(final String text) {
            showToastTipsTop(text);
        }

        // returns all device info entries; the keys passed in are not used
        @JavascriptInterface
        public String getDeviceInfo(String key1, String key2) {
            TVCommonLog.d(TAG, "JSAPI:getDeviceInfo");
            ArrayList dataArray = new ArrayList();
            try {
                dataArray.add(generateValue("devInfo", "设备信息", getDevice()));
                dataArray.add(generateValue("ethMac", "有线MAC地址", MtaSdkUtils.getEthMac(context)));
                dataArray.add(generateValue("IpAddr", "IP地址", IpUtils.getIP(context, false)));
                dataArray.add(generateValue("wifiMac", "无线MAC地址", MtaSdkUtils.getWifiMacAddr(context)));
                dataArray.add(generateValue("guid", "GUID", KtcpMtaSdk.getBoxGuid(context)));
                dataArray.add(generateValue("appInfo", "版本信息", getVersionInfo()));
                dataArray.add(generateValue("resolution", "分辨率", MtaSdkUtils.getScreenResolution(context)));
                dataArray.add(generateValue("appStartTm", "启动时间", getAppStartTime()));
                dataArray.add(generateValue("platform", "平台号", TvTencentSdk.getmInstance().getPlatformId()));
                dataArray.add(generateValue("playerSdkVr", "播放器SDK", TVK_SDKMgr.getSdkVersion()));
                dataArray.add(generateValue("p2pSdkVr", "下载组件SDK", getP2PVs()));
                dataArray.add(generateValue("uniSdkVr", "统一SDK版本", getUniSdkVr()));
                dataArray.add(generateValue("playerCoreVr", "PlayerCore版本", getPlayerCoreVs()));
                dataArray.add(generateValue("cpuInfo", "CPU核数", MtaSdkUtils.getCPUNumCores() + ""));
                // Integer division by 1024 drops any remainder before the value is turned into
                // text.
                dataArray.add(generateValue("memoryInfo", "内存大小(M)", MtaSdkUtils.getTotalMemory() / 1024 + ""));
            } catch (Exception ex) {
                TVCommonLog.d(TAG, "getDeviceInfo, ex: " + ex.toString());
            }

            // ArrayList.toString gives "[a, b]" with ", " between elements. Swapping the brackets
            // for braces turns the list of generateValue members into one JSON object keyed by
            // devInfo, ethMac and so on. The reply is then, for example,
            // {"ret":0,"msg":"","data":{"devInfo":{"tit":...,"val":...}, ...}}. If a getter
            // throws, entries added before it are kept.
            String data = dataArray.toString();
            data = data.replace("[", "{");
            data = data.replace("]", "}");

            String resultJson = "{\"ret\":0,\"msg\":\"\",\"data\":" + data + "}";
            return resultJson;
        }

        @JavascriptInterface
        public String uploadLog(String key1, String key2) {
            TVCommonLog.d(TAG, "JSAPI:uploadLog");
            // The upload object is built with a null argument. The reply is ret 0 whenever
            // reportLogByManual returns without throwing.
            DailyLogUpload load = new DailyLogUpload(null);
            load.reportLogByManual();

            return getReturnValue(0, "", null);
        }

        @JavascriptInterface
        public String screenCap() {
            TVCommonLog.d(TAG, "JSAPI:screenCap");
            // Passes the outer activity explicitly, since a plain this here would be the bridge
            // object.
            ScreenCapUtils.startScreenCap(NetworkSpeedActivity.this);
            return getReturnValue(0, "", null);
        }

        @JavascriptInterface
        public String openTarget(int type, String value, String params) {
            TVCommonLog.d(TAG, "JSAPI:openTarget");
            return getReturnValue(0, "", null);
        }
    }
}
