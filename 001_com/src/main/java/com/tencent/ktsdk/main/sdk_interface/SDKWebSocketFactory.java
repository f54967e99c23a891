package com.tencent.ktsdk.main.sdk_interface;

/**
 * WebSocket bridge handed to a WebView below API 19, created by name by
 * TvTencentSdk.getWebSocketFactory.
 */
public interface SDKWebSocketFactory {
    void closeSocket();
}
