package com.tencent.ktsdk.vipcharge;

import android.webkit.WebView;

import com.tencent.ktsdk.main.sdk_interface.SDKWebSocketFactory;

/**
 * WebSocket bridge of a vip-charge page on WebViews older than API 19, which lack WebSocket.
 * It belongs to one WebView and lets go of it when the page closes its sockets.
 */
public class WebSocketFactory implements SDKWebSocketFactory {
    private WebView mWebView;

    public WebSocketFactory(WebView webView) {
        mWebView = webView;
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void closeSocket() {
        mWebView = null;
    }
}
