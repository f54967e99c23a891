/*
 * Hosts a web page inside WebBaseActivity and gives its scripts a bridge into the app. The page
 * URL comes from the launch intent, and makeUrl appends whichever device and account parameters
 * the URL does not already carry. QQLiveTVImpl is handed to the base class as the JavaScript
 * object, so page scripts can read app and user info, show toasts and loading overlays, start
 * binding, upload logs and capture the screen. A receiver registered in onCreate and removed in
 * onDestroy sets refresh when a multiscreen member is deleted, and the next onResume reloads the
 * page and clears the flag.
 */
package com.tencent.ktsdk.projection.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.ktsdk.common.activity.NetworkSpeedActivity;
import com.tencent.ktsdk.common.activity.ResHelper;
import com.tencent.ktsdk.common.activity.ScreenCapUtils;
import com.tencent.ktsdk.common.activity.WebBaseActivity;
import com.tencent.ktsdk.common.core.DevUsrInfoManager;
import com.tencent.ktsdk.common.log.DailyLogUpload;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.ktsdk.report.MtaSdkUtils;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class H5PageActivity extends WebBaseActivity {
    private static final String TAG = "H5PageActivity";
    public static final String INTENT_KEY_URL = "h5page_url";
    public static final String IS_NEW_START_ACTIVITY = "IS_NEW_START_ACTIVITY";

    /**
     * Set by the receiver and reset in onResume, so several broadcasts that arrive while the page
     * is hidden still cause only one reload.
     */
    private boolean refresh = false;
    private long lastLoadTime = 0;
    private boolean isHasStart = false;
    private static final String ACTION_DELETE_MULTISCREEN_MEMBER = "ACTION_DELETE_MULTISCREEN_MEMBER";
    /**
     * 接收删除多屏成员的广播，标记页面需要刷新
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 收到本进程内的广播，做处理
            if (!TextUtils.isEmpty(intent.getPackage()) && intent.getPackage().equals(context.getPackageName())) {
                String action = intent.getAction();
                if (ACTION_DELETE_MULTISCREEN_MEMBER.equals(action)) {
                    // Only a flag is set here; the reload runs in onResume, so a deletion made on
                    // another screen takes effect when this page comes back.
                    refresh = true;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        mClassName = H5PageActivity.class.getSimpleName();
        TVCommonLog.d(TAG, "H5PageActivity onCreate ");
        super.onCreate(savedInstanceState);

        //接收删除多屏成员广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DELETE_MULTISCREEN_MEMBER);
        // From Android 14 a receiver of a custom action must say whether other apps may send it;
        // this one only takes the app's own broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 there is no export flag, and the package check in onReceive decides
            // which broadcasts count.
            registerReceiver(mReceiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isHasStart = false;
        // 收到删除成员广播后，刷新页面
        if (refresh) {
            reLoad();
            // Cleared after the reload, so the next resume does not reload again unless a new
            // broadcast arrives.
            refresh = false;
        }
    }


    @Override
    protected void initData() {
        Intent intent = getIntent();
        // This is null when the extra is absent, and makeUrl then leaves it null.
        mUrl = intent.getStringExtra(INTENT_KEY_URL);
    }

    @Override
    protected String makeUrl() {
        // Each parameter is appended with a leading '&' only when its name does not already appear
        // anywhere in the URL; a null or empty URL gets nothing appended.
        String url = mUrl;
        if (TextUtils.isEmpty(url)) {
            TVCommonLog.i(TAG, "no url from server,use the default url");
        } else {
            StringBuilder urlStr = new StringBuilder();
            //url已经包含url参数，则直接用
            if (!url.contains("guid=")) {
                urlStr.append("&guid=");
                urlStr.append(mGuid);
            }
            if (!url.contains("Q-UA=")) {
                urlStr.append("&Q-UA=");
                urlStr.append(TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
            }
            if (!url.contains("skey=")) {
                urlStr.append("&skey=");
                urlStr.append(TvTencentSdk.getmInstance().getGuidToken());
            }
            if (!url.contains("openid=")) {
                urlStr.append("&openid=" + DevUsrInfoManager.getOpenID());
            }
            if (!url.contains("accesstoken=")) {
                urlStr.append("&accesstoken=" + DevUsrInfoManager.getAccessToken());
            }

            if (urlStr.length() > 0) {
                if (!url.contains("?")) {
                    urlStr.replace(0, 1, "?");
                }
            }
            url = url + urlStr.toString();
        }

        // The result is stored back, so a second call finds every name already present and appends
        // nothing.
        mUrl = url;

        // url中含有登录凭证，日志中只记录长度
        TVCommonLog.d(TAG, "makeUrl, length: " + (mUrl == null ? 0 : mUrl.length()));
        return mUrl;
    }

    @Override
    protected int getLayoutResId() {
        return ResHelper.getLayoutResIDByName(this, "kttv_projection_layout_h5_activity");
    }


    @Override
    protected Object getJSInterfaceObj() {
        return new QQLiveTVImpl();
    }


    @Override
    protected void onPageLoadFinished(String url) {

        Properties lmProperties = new Properties();
        // Properties is a Hashtable and throws NullPointerException on a null value, so null is
        // turned into "".
        if (null == url) {
            url = "";
        }
        lmProperties.put("url", url);
    }


    @Override
    protected String getPT() {
        return TvTencentSdk.getmInstance().getPT();
    }

    @Override
    protected int getChannelID() {
        // parseInt throws NumberFormatException if the channel is null or not a decimal integer;
        // getAppInfo calls this method and does not catch that exception.
        return Integer.parseInt(TvTencentSdk.getmInstance().getChannel());
    }

    @Override
    protected void onDestroy() {
        TVCommonLog.d(TAG, "H5PageActivity onDestroy");
        isHasStart = false;
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; the exception is caught so onDestroy still completes.
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            //ignore
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_OK.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    /**
     * 将URL的域名替换为license域名并使用http，
     * 保留原URL里域名之后的部分
     */
    private void replaceUrl() {
        if (!TextUtils.isEmpty(mUrl)) {
            mUrl = mUrl.trim();
            if (mUrl.contains("//")) {
                mUrl = mUrl.substring(mUrl.indexOf("//") + 2);
            }

            //判断域名后是否有其它，如：域名/path?params=xxx
            int start = mUrl.indexOf("/");
            if (start == -1) {
                mUrl = "http://" + TvTencentSdk.getmInstance().getLicenseDomain();
            } else {
                mUrl = "http://" + TvTencentSdk.getmInstance().getLicenseDomain() + mUrl.substring(start);
            }
        }
    }


    public class QQLiveTVImpl {
        @JavascriptInterface
        public void startBind(int type) {
            TVCommonLog.d(TAG, "startBind type=" + type);
            ProjectionSDKImp.getInstance().showUnBindWindow(type);
        }

        @JavascriptInterface
        public void log(String msg) {
            webPageLog(msg);
        }

        /**
         * 显示等待框
         */
        @JavascriptInterface
        public void showLoading() {
            TVCommonLog.i(TAG, "showLoading");
            showProgressbarAndBackground();
        }

        /**
         * 隐藏等待框
         */
        @JavascriptInterface
        public void hideLoading() {
            TVCommonLog.i(TAG, "hideLoading");
            hideProgressbarAndBackground();
        }


        /**
         * 获取应用相关信息
         *
         * @return 应用版本，mac地址，渠道号，android id, qua，appid
         */
        @JavascriptInterface
        public String getAppInfo() {
            JSONObject jsonObject = new JSONObject();
            // If a put throws JSONException, filling stops at that key and the fields already
            // added are still returned.
            try {
                jsonObject.put("appversion", PluginUtils.getShellVersName());
                jsonObject.put("macaddress", MtaSdkUtils.getEthMac(H5PageActivity.this));
                jsonObject.put("channelid", getChannelID());
                jsonObject.put("androidid", getAndroidID());
                jsonObject.put("qua", TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
                jsonObject.put("appid", "<APP_ID>");
            } catch (JSONException e) {
                TVCommonLog.e(TAG, "json exception: " + e.toString());
            }
            String reString = jsonObject.toString();
            TVCommonLog.d(TAG, "getAppInfo: " + reString);
            return reString;
        }

        @JavascriptInterface
        public String getUserInfo() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("openid", DevUsrInfoManager.getOpenID());
                jsonObject.put("access_token", DevUsrInfoManager.getAccessToken());
                jsonObject.put("guid", TvTencentSdk.getmInstance().getGuid());
                jsonObject.put("qua", TvTencentSdk.getmInstance().getEncodeQua(""));
                jsonObject.put("appver", MtaSdkUtils.getVersionName(getApplicationContext()));
            } catch (JSONException e) {
                TVCommonLog.e(TAG, "json exception: " + e.toString());
            }
            String reString = jsonObject.toString();
            // 返回内容含有登录凭证，不写入日志
            TVCommonLog.d(TAG, "getUserInfo, length: " + reString.length());
            return reString;
        }

        @JavascriptInterface
        public void showToast(String text) {
            showToastTipsTop(text);
        }

        @JavascriptInterface
        public String uploadLog(String qua, String clientInfo) {
            TVCommonLog.d(TAG, "JSAPI:uploadLog");
            // A new DailyLogUpload is made on each call. The reply is built with code 0, an empty
            // message and null data, and does not depend on the upload's result.
            DailyLogUpload dailyLogUpload = new DailyLogUpload(null);
            dailyLogUpload.reportLogByManual();

            return NetworkSpeedActivity.getReturnValue(0, "", null);
        }

        @JavascriptInterface
        public String screenCap() {
            TVCommonLog.d(TAG, "JSAPI:screenCap");
            // The activity itself is passed, so the capture is tied to this page's context.
            ScreenCapUtils.startScreenCap(H5PageActivity.this);
            return NetworkSpeedActivity.getReturnValue(0, "", null);
        }
    }
}
