package com.tencent.ads.js;

import com.tencent.ads.view.AdWebView;

/**
 * The SDK's object on an ad page (as window.adBridge), bound to the page's web view.
 */
public class AdJsBridge {
    public static final String NAME = "adBridge";

    public void setWebView(AdWebView webView) {
        webView.addJavascriptInterface(this, NAME);
    }
}
