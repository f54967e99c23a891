/*
 * Base for activities that show a web page in a WebView and let a subclass supply the URL, the
 * page data and the JavaScript object. onCreate reads the screen size and calls initUI, which
 * builds the WebView inside the layout container, shows the loading view, installs the shared
 * cookie and, unless mIsLoadWebViewBySelf is set, calls loadWebView. loadWebView calls initData
 * and then makeUrl, appends a Q-UA parameter when it is missing, loads the page and registers the
 * subclass object as OpenTV. Page callbacks drive the loading view and error texts, partly through
 * mHandler. The WebView is destroyed when the window detaches, and onDestroy closes any socket
 * factory and clears every cookie.
 */
package com.tencent.ktsdk.vipcharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.SDKWebSocketFactory;

public abstract class WebBaseActivity extends Activity {
    protected abstract Object getJSInterfaceObj();

    private static final String TAG = "WebBaseActivity";

    /**
     * Static, so it holds the base context of the most recently created instance of any subclass.
     */
    protected static Context mContext;
    protected View mLoadingProgressBar;
    protected WebView mWebView;
    private FrameLayout mWebViewContainer;
    protected TextView mTextView;
    protected TextView mExtraTextView;
    protected String mCurrentUrl;
    protected SDKWebSocketFactory mSocketFactory = null;

    protected static final String KEY_WORD_ACCESS_TOKEN = "access_token";
    protected String mAccessTokenString = null;
    /**
     * A subclass sets this false to keep the loading view after the page loads and hide it itself,
     * for example with hideProgressbarAndBackground.
     */
    protected boolean mHideProgressBarWhenLoadCompleted = true;
    protected String disconnectNetworkStr;

    protected String mUrl;

    /**
     * These defaults hold only until getScreenParam replaces them with display pixels during
     * onCreate.
     */
    protected int mScreenWidth = 1080;
    protected int mScreenHeight = 1920;
    /**
     * Read in initUI during onCreate, so a subclass must set it before then (for example in a
     * field initializer) to take over the loadWebView call.
     */
    protected boolean mIsLoadWebViewBySelf = false;
    public static final String INTENT_PARAM_KEY_GUID = "guid";
    protected String mGuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TVCommonLog.i(TAG, "### onCreate: " + System.currentTimeMillis());
        mContext = getBaseContext();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE);
        getScreenParam();

        initUI();
    }

    protected void getScreenParam() {
        mScreenWidth = getScreenWidth(this);
        mScreenHeight = getScreenHeight(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initUI() {
        // Layout and view ids are looked up by name at run time; if webview_container is not
        // found, findViewById returns null and addView throws.
        setContentView(ResourceUtil.getLayoutId(mContext, "kttv_vipcharge_layout_charge_activity"));

        mWebViewContainer = (FrameLayout) findViewById(ResourceUtil.getId(this, "webview_container"));
        mWebView = new WebView(this);
        // Color 0 is fully transparent, so the layout behind shows through while the page loads.
        mWebView.setBackgroundColor(0); // 设置背景色
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebViewContainer.addView(mWebView, lParams);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Each load goes to the network instead of a cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        ///// loading
        mLoadingProgressBar = findViewById(ResourceUtil.getId(this, "kttv_vipcharge_base_preparing_progress_bar"));
        mTextView = (TextView) findViewById(ResourceUtil.getId(this, "kttv_vipcharge_base_error_text"));
        mExtraTextView = (TextView) findViewById(ResourceUtil.getId(this, "kttv_vipcharge_base_error_extra_text"));
        showLoadingProgress();

        String cookie = CommonCookie.getCommonCookie();
        TVCommonLog.i(TAG, "### initUI cookie present: " + !TextUtils.isEmpty(cookie));
        // Cookies are installed before loadWebView so the first request carries them.
        setCookie(cookie);
        if (!mIsLoadWebViewBySelf) {
            loadWebView();
        }
    }

    public void loadWebView() {
        if (mWebView == null) {
            TVCommonLog.e(TAG, "### loadWebView mWebView == null return.");
            return;
        }

        // mGuid is set before initData and makeUrl so that both can use it.
        mGuid = VipChargeUtils.getLocalGuid(mContext);

        initData();

        mUrl = makeUrl();

        // For example, a URL like ".../pay?a=1" becomes ".../pay?a=1&Q-UA=<encoded qua>", and a
        // URL that already contains Q-UA is left as it is.
        if (mUrl != null && -1 == mUrl.indexOf("Q-UA")) {
            mUrl += getQuaInfo();
        }

        mWebView.loadUrl(mUrl);
        mWebView.addJavascriptInterface(getJSInterfaceObj(), "OpenTV");
        TVCommonLog.i(TAG, "### onCreate sdkapi " + UrlConstants.API_SDK_VERSION);
        TVCommonLog.i(TAG, "### onCreate targetSdkVersion " + UrlConstants.TARGET_SDK_VERSION);
        // When UrlConstants.API_SDK_VERSION is below KITKAT (19), the SDK's WebSocket bridge is
        // exposed to page scripts as WebSocketFactory and kept in mSocketFactory so onDestroy can
        // close it.
        if (UrlConstants.API_SDK_VERSION < Build.VERSION_CODES.KITKAT) {
            // support websocket
            TVCommonLog.i(TAG, "### use websocket ");
            mSocketFactory = TvTencentSdk.getmInstance().getWebSocketFactory(mWebView);
            mWebView.addJavascriptInterface(mSocketFactory,
                    "WebSocketFactory");
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isSameHost(url)) {
                    view.loadUrl(url);
                }
                TVCommonLog.i(TAG, "### shouldOverrideUrlLoading, url: " + url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                TVCommonLog.i(TAG, "### onLoadResource, url: " + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                TVCommonLog.i(TAG, "### onPageStarted, url: " + url);
                onPageLoadStarted(url);
                // Set after the subclass hook, so onPageLoadStarted still sees the previous page
                // in mCurrentUrl.
                mCurrentUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                TVCommonLog.i(TAG, "### onPageFinished, url: " + url);
                super.onPageFinished(view, url);
                if (mHideProgressBarWhenLoadCompleted) {
                    hideLoadingProgress();
                }
                onPageLoadFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                TVCommonLog.e(TAG, "errorCode = " + errorCode
                        + ", description = " + description
                        + ", failingUrl = " + failingUrl);

                // The UI change goes through mHandler; the error code travels in arg1 and is only
                // logged.
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_SHOW_NETWORK_ERR;
                msg.arg1 = errorCode;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                TVCommonLog.e(TAG, "onReceivedSslError");
                // Cancelling ends the load on any certificate error, and unlike onReceivedError it
                // shows no error text.
                handler.cancel();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                TVCommonLog.i(TAG, "### onProgressChanged, newProgress: " + newProgress);
                // Focus is requested on every progress update so that key events keep reaching the
                // page.
                view.requestFocus();
                // Both this and onPageFinished can hide the loading view; hiding it twice has no
                // further effect.
                if (newProgress >= 100 && mHideProgressBarWhenLoadCompleted) {
                    hideLoadingProgress();
                }
            }
        });
    }

    private boolean isSameHost(String url) {
        if (url == null || mUrl == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(mUrl).getHost());
    }

    protected String getQuaInfo() {
        String urlPara = "&Q-UA=" + TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR());
        return urlPara;

    }

    /**
     * 构造页面地址
     *
     * @return 地址
     */
    protected abstract String makeUrl();

    /**
     * 初始化数据，在构造地址之前调用
     */
    protected abstract void initData();


    private static final int MSG_SHOW_NETWORK_ERR = 0;
    /**
     * The no-argument constructor binds the handler to the looper of the thread that creates the
     * activity.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_SHOW_NETWORK_ERR:
                        int errorCode = msg.arg1;
                        TVCommonLog.e(TAG, "handleMessage errorCode = " + errorCode);
                        hideLoadingProgress();
                        showNetWorkErrorTips(true);
                        // The page is hidden so that the error texts show in its place.
                        mWebView.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * With true, both the main and the extra error text appear; with false, only the main text
     * appears.
     */
    private void showNetWorkErrorTips(boolean isNetworkAvailable) {
        if (null != mTextView) {
            mTextView.setVisibility(View.VISIBLE);
        }
        if (isNetworkAvailable) {
            if (null != mExtraTextView) {
                mExtraTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void onPageLoadFinished(String url) {

    }

    protected void onPageLoadStarted(String url) {

    }

    @Override
    public void onDetachedFromWindow() {
        TVCommonLog.d(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebViewContainer.removeView(mWebView);
            mWebView = null;
        }
    }


    @Override
    protected void onDestroy() {
        TVCommonLog.d(TAG, "onDestroy");
        if (mSocketFactory != null) {
            mSocketFactory.closeSocket();
        }
        // removeAllCookie clears every cookie in the shared CookieManager, not only those added by
        // setCookie.
        removeCookie();
        super.onDestroy();
    }

    /**
     * A subclass returns true to handle Back itself; the key still counts as consumed either way.
     */
    protected boolean onBackPressedEvent() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back first steps through WebView history; only with no history, or no WebView, does the
        // Activity get the key, which by default finishes it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && mWebView != null
                && mWebView.canGoBack()) {
            if (onBackPressedEvent()) {
                // ignore
            } else {
                mWebView.goBack();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    protected void hideProgressbarAndBackground() {
        // The work is posted through mHandler so callers on other threads, such as JavaScript
        // interface calls, change the view on the handler's thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                hideLoadingProgress();
            }
        });
    }

    protected void showProgressbarAndBackground() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                showLoadingProgress();
            }
        });
    }

    protected void showLoadingProgress() {
        if (null != mLoadingProgressBar) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoadingProgress() {
        if (null != mLoadingProgressBar) {
            mLoadingProgressBar.setVisibility(View.GONE);
        }
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    @SuppressLint("NewApi")
    public void setCookie(String cookie) {
        // webview会缓存cookie，若cookie发生改变，应用在页面销毁/退出之时清除cookie
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);// 设置接受cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }

        String cookieUrl = UrlConstants.getDomain();
        TVCommonLog.i(TAG, "setCookie: cookieUrl = " + cookieUrl);

        // 添加cookie操作，一般写在同步之前
        if (!TextUtils.isEmpty(cookie)) {
            // For example, "a=1; b=2" gives "a=1" and " b=2", each set for the domain from
            // UrlConstants.getDomain, with the leading space kept.
            String[] cookieArray = cookie.split(";");
            for (int i = 0; i < cookieArray.length; i++) {
                String keyValue = cookieArray[i]; // key=value
                cookieManager.setCookie(cookieUrl, keyValue);
            }
        }

        // Syncing stores the cookies before the read-back check; only whether any cookie exists is
        // logged, never its value.
        CookieSyncManager.getInstance().sync(); // 同步
        String cookieSetted = CookieManager.getInstance().getCookie(cookieUrl); // 获取cookie
        TVCommonLog.i(TAG, "cookieSetted: " + !TextUtils.isEmpty(cookieSetted));
    }


    @SuppressLint("NewApi")
    private void removeCookie() {
        // Repeated here so the cookie managers exist even if setCookie never ran.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);// 设置接受cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync(); // 同步
    }

}
