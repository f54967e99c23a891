/*
 * When run, loads a string that already carries the "javascript:" prefix into an AdWebView. It
 * logs the script on success, or logs any Throwable, so no exception leaves run.
 */
package com.tencent.ads.view;

import com.tencent.tads.main.SLog;

class InjectScriptTask implements Runnable {
    private final String script;

    final AdWebView webView;

    InjectScriptTask(AdWebView adWebView, String str) {
        webView = adWebView;
        script = str;
    }

    @Override
    public void run() {
        try {
            webView.loadUrl(script);
            SLog.i("AdJs.AdWebView", new StringBuilder("injectScript:").append(script).toString());
        } catch (Throwable th) {
            SLog.i("AdJs.AdWebView", new StringBuilder("injectScript with error:").append(th).toString());
        }
    }
}
