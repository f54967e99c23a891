/*
 * Sets up a WebView for ad pages. The constructor sets the viewport, autoplay and geolocation
 * options. setJsWebChromeClient turns on JavaScript and storage and binds a chrome client and a
 * bridge. injectJavaScript runs a script as a "javascript:" URL on the UI thread.
 */
package com.tencent.ads.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tencent.ads.js.AdJsBridge;
import com.tencent.ads.js.AdJsWebChromeClient;
import com.tencent.ads.utility.Utils;
import com.tencent.tads.main.SLog;

public class AdWebView extends WebView {
    private final String TAG = "AdJs.AdWebView";

    public AdWebView(Context context, boolean loadWithOverviewMode) {
        super(context);
        getSettings().setUseWideViewPort(true);
        if (loadWithOverviewMode) {
            getSettings().setLoadWithOverviewMode(true);
        }
        // This setter exists only from API 17, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 17) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        //set geo location
        getSettings().setGeolocationEnabled(true);
        if (Utils.isH5Supported()) {
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    public void setJsWebChromeClient(AdJsBridge jsBridge, WebChromeClient webClient) {
        try {
            getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            SLog.e(TAG, e.getMessage());
        }
        getSettings().setDomStorageEnabled(true);
        getSettings().setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT < 19) {
            String dbPath = "/data/data/" + getContext().getPackageName() + "/databases/";
            getSettings().setDatabasePath(dbPath);
        }
        if (null != webClient) {
            setWebChromeClient(webClient);
        }

        // A caller's webClient wins, and the bridge's own chrome client is used only when none is
        // given. The bridge is bound to this view either way.
        if (null != jsBridge) {
            if (null == webClient) {
                setWebChromeClient(new AdJsWebChromeClient(jsBridge));
            }
            jsBridge.setWebView(this);
        }


    }

    public void injectJavaScript(final String script) {
        String jsStr = "javascript:" + script;
        Context context = getContext();
        // Without an Activity context there is no runOnUiThread here, so the script is dropped.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new InjectScriptTask(this, jsStr));
        }
    }

}
