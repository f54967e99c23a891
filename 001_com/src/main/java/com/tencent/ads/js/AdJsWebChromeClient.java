package com.tencent.ads.js;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tencent.tads.main.SLog;

/**
 * Chrome client of an ad page with a bridge: logs the page's load progress.
 */
public class AdJsWebChromeClient extends WebChromeClient {
    private final AdJsBridge jsBridge;

    public AdJsWebChromeClient(AdJsBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        SLog.v("AdJsWebChromeClient", "progress " + newProgress + " " + view.getUrl());
    }
}
