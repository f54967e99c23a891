/*
 * Base class for H5 pages. onCreate first sets up the views and the cookie, then asks the subclass
 * for its data and URL, adds the Q-UA value, registers the subclass's JS object and loads the URL.
 * Navigation stays on the first URL's host. A load error swaps the WebView for the error texts
 * through mHandler, and reLoad swaps them back.
 */
package com.tencent.ktsdk.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.vipcharge.CommonCookie;
import com.tencent.ktsdk.vipcharge.UrlConstants;

/**
 * Base of the SDK's H5 pages: a WebView in the layout the page names, with the SDK's cookie, the
 * page's JS object, a loading view and an error view.
 */
public abstract class WebBaseActivity extends Activity {
    private static final String TAG = "WebBaseActivity";
    /**
     * onReceivedError sends this with errorCode in arg1; the handler reads only what.
     */
    private static final int MSG_SHOW_NETWORK_ERR = 0;

    /**
     * Log tag. onCreate already logs with it, so a subclass that wants its own name in that line
     * must set it before onCreate, for example in a field initializer.
     */
    protected String mClassName = TAG;
    protected String mUrl;
    protected String mGuid;
    protected WebView mWebView;
    protected View mLoadingProgressBar;
    protected TextView mTextView;
    protected TextView mExtraTextView;
    private FrameLayout mWebViewContainer;

    /**
     * Called after mGuid is set and before makeUrl, so the URL can use the guid and whatever this
     * method prepares.
     */
    protected abstract void initData();

    /**
     * A null or empty URL loads nothing and leaves the loading view showing.
     */
    protected abstract String makeUrl();

    /**
     * The layout must have a FrameLayout with id webview_container, and both error text views,
     * which reLoad and the error handler use without null checks.
     */
    protected abstract int getLayoutResId();

    /**
     * Called twice while loading: once for the object to register and once, through getJSName, for
     * its name, so both calls should return objects of the same class.
     */
    protected abstract Object getJSInterfaceObj();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TVCommonLog.i(mClassName, "onCreate");
        initUI();
        loadWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initUI() {
        setContentView(getLayoutResId());
        mWebViewContainer = (FrameLayout) findViewById(ResHelper.getIdResIDByName(this, "webview_container"));
        mWebView = new WebView(this);
        mWebView.setBackgroundColor(0);
        mWebViewContainer.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mLoadingProgressBar = findViewById(ResHelper.getIdResIDByName(this, "kttv_vipcharge_base_preparing_progress_bar"));
        mTextView = (TextView) findViewById(ResHelper.getIdResIDByName(this, "kttv_vipcharge_base_error_text"));
        mExtraTextView = (TextView) findViewById(ResHelper.getIdResIDByName(this, "kttv_vipcharge_base_error_extra_text"));
        // The cookie is set before loadWebView, so the first request already carries it.
        setCookie(CommonCookie.getCommonCookie());
    }

    private void loadWebView() {
        mGuid = TvTencentSdk.getmInstance().getGuid();
        initData();
        mUrl = makeUrl();
        // getQuaInfo starts with '&', so the URL is expected to have a query already; for example,
        // one ending in "?a=1" becomes "?a=1&Q-UA=...".
        if (mUrl != null && !mUrl.contains("Q-UA")) {
            mUrl += getQuaInfo();
        }
        mWebView.addJavascriptInterface(getJSInterfaceObj(), getJSName());
        mWebView.setWebViewClient(new WebViewClient() {
            // Returning true cancels the navigation. Hosts are compared ignoring case, and a URL
            // with no host is cancelled too.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A page of another host would get the page's JS object, so it is not loaded.
                String host = Uri.parse(url).getHost();
                return host == null || !host.equalsIgnoreCase(Uri.parse(mUrl).getHost());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onPageLoadStarted(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoadingProgress();
                onPageLoadFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                TVCommonLog.e(mClassName, "errorCode = " + errorCode + ", description = " + description);
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_NETWORK_ERR, errorCode, 0));
            }
        });
        showLoadingProgress();
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    /** Name of the page's JS object: UniSDKImpl for the SDK's pages, QQLiveTVImpl for projection. */
    protected String getJSName() {
        // An anonymous class has an empty simple name, so the JS object should be of a named
        // class.
        return getJSInterfaceObj().getClass().getSimpleName();
    }

    protected String getQuaInfo() {
        return "&Q-UA=" + TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR());
    }

    protected String getPT() {
        return TvTencentSdk.getmInstance().getPT();
    }

    protected int getChannelID() {
        return 0;
    }

    protected void onPageLoadFinished(String url) {
    }

    protected void onPageLoadStarted(String url) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is taken out of its container before destroy, and the field is set to null
        // so that reLoad, onBackPressed and the error handler skip it.
        if (mWebView != null) {
            mWebViewContainer.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reloads mUrl, including its Q-UA value, after hiding the error texts; does nothing once the
     * activity is destroyed.
     */
    public void reLoad() {
        if (mWebView != null) {
            mTextView.setVisibility(View.GONE);
            mExtraTextView.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            showLoadingProgress();
            mWebView.loadUrl(mUrl);
        }
    }

    public String getAndroidID() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Posted to mHandler, so it may be called from any thread, such as the thread that WebView
     * runs JS object methods on.
     */
    public void showToastTipsTop(final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(WebBaseActivity.this, text, Toast.LENGTH_SHORT);
                toast.setGravity(android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        });
    }

    public void webPageLog(String msg) {
        TVCommonLog.i(mClassName, "webPage: " + msg);
    }

    protected void showProgressbarAndBackground() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showLoadingProgress();
            }
        });
    }

    protected void hideProgressbarAndBackground() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                hideLoadingProgress();
            }
        });
    }

    private void showLoadingProgress() {
        if (mLoadingProgressBar != null) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingProgress() {
        if (mLoadingProgressBar != null) {
            mLoadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Each ';'-separated piece is set as its own cookie for UrlConstants.getDomain(); for example,
     * "a=1; b=2" gives "a=1" and " b=2", with the leading space kept.
     */
    private void setCookie(String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (!TextUtils.isEmpty(cookie)) {
            for (String keyValue : cookie.split(";")) {
                cookieManager.setCookie(UrlConstants.getDomain(), keyValue);
            }
        }
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper. The error
     * view hides the WebView with INVISIBLE, so the WebView keeps its space in the layout.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_NETWORK_ERR) {
                hideLoadingProgress();
                mTextView.setVisibility(View.VISIBLE);
                mExtraTextView.setVisibility(View.VISIBLE);
                if (mWebView != null) {
                    mWebView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };
}
