package com.tencent.ktsdk.vipcharge;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

/**
 * The login QR-code view a host embeds: a WebView on the login page's QR code, with the login
 * page's object, so a login on the phone stores the account.
 */
public class LoginViewUtils {
    private static LoginViewUtils mInstance = null;
    private WebView mWebView;
    private VipchargeInterface.OnLoginViewEventListener mListener;

    public static synchronized LoginViewUtils getInstance() {
        if (mInstance == null) {
            mInstance = new LoginViewUtils();
        }
        return mInstance;
    }

    public View getLoginQrcodeView(Context context, VipchargeInterface.OnLoginViewEventListener listener) {
        destroyLoginQrcodeView();
        mListener = listener;
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new LoginActivity.AccountJs(context), "OpenTV");
        mWebView.loadUrl(UrlConstants.getPageURL("login_qrcode") + "&guid=" + VipChargeUtils.getLocalGuid(context));
        return mWebView;
    }

    public void destroyLoginQrcodeView() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        mListener = null;
    }
}
