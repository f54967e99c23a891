package com.tencent.ads.js;

import android.webkit.JavascriptInterface;

import com.tencent.ads.plugin.RichMediaListener;
import com.tencent.ads.view.AdWebView;

/**
 * The calls an ad page makes to the SDK (as window.adBridge), passed on to the ad view; and the
 * page's web view, for the SDK's answers.
 */
public class AdJsBridge {
    public static final String NAME = "adBridge";

    private final RichMediaListener listener;
    private AdWebView webView;

    public AdJsBridge(RichMediaListener listener) {
        this.listener = listener;
    }

    public void setWebView(AdWebView webView) {
        this.webView = webView;
        webView.addJavascriptInterface(this, NAME);
    }

    public AdWebView getWebView() {
        return webView;
    }

    @JavascriptInterface
    public void viewPing() {
        if (listener != null) {
            listener.richMediaViewPing();
        }
    }

    @JavascriptInterface
    public void clickPing() {
        if (listener != null) {
            listener.richMediaClickPing();
        }
    }

    @JavascriptInterface
    public void viewMore(String url) {
        if (listener != null) {
            listener.viewMore(url);
        }
    }

    @JavascriptInterface
    public void close() {
        if (listener != null) {
            listener.removeRichAd();
        }
    }

    @JavascriptInterface
    public void skipAd() {
        if (listener != null) {
            listener.onH5SkipAd();
        }
    }

    @JavascriptInterface
    public String getParams() {
        return listener == null ? "" : listener.getParams();
    }

    @JavascriptInterface
    public int getPlayedPosition() {
        return listener == null ? 0 : listener.getPlayedPosition();
    }
}
