/*
 * Loads the login page and gives it an AccountJs whose finishPage closes the activity. AccountJs
 * turns the JSON the page passes into an AccountInfo marked logged in and not expired, then stores
 * it through AccountDBHelper. LoginViewUtils uses the same class, so both login routes save the
 * account the same way.
 */
package com.tencent.ktsdk.vipcharge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

import org.json.JSONObject;

/**
 * The vip-charge login page. The page hands the signed-in account to "OpenTV.setAccountInfo".
 */
public class LoginActivity extends WebBaseActivity {
    private static final String TAG = "LoginActivity";
    private static VipchargeInterface.OnLoginStatusListener sListener;

    public static void setLoginStatusListener(VipchargeInterface.OnLoginStatusListener listener) {
        sListener = listener;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected String makeUrl() {
        // is_new is 1 when the intent's isNew extra is true and 0 otherwise; a missing extra
        // counts as false.
        return UrlConstants.getPageURL("login") + "&guid=" + mGuid + "&is_new="
                + (getIntent().getBooleanExtra("isNew", false) ? 1 : 0);
    }

    @Override
    protected Object getJSInterfaceObj() {
        // The application context is passed, so the page object holds no reference to this
        // activity.
        return new AccountJs(getApplicationContext()) {
            @JavascriptInterface
            public void finishPage() {
                finish();
            }
        };
    }

    /** The page object of the login page and of the login QR view (LoginViewUtils). */
    static class AccountJs {
        private final Context mContext;

        AccountJs(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public boolean setAccountInfo(String json) {
            try {
                JSONObject js = new JSONObject(json);
                VipchargeInterface.AccountInfo info = new VipchargeInterface.AccountInfo();
                // A missing kt_login falls back to AccountDBHelper.LOGIN_QQ, and every other
                // missing field becomes an empty string.
                info.kt_login = js.optString("kt_login", AccountDBHelper.LOGIN_QQ);
                info.open_id = js.optString("openid");
                info.access_token = js.optString("access_token");
                info.nick = js.optString("nick");
                info.logo = js.optString("face");
                info.vuserid = js.optString("vuserid");
                info.vusession = js.optString("vusession");
                // Each save marks the account logged in and not expired. LoginExpireCheck requires
                // this, plus a non-empty token, before it asks the server.
                info.is_login = "1";
                info.is_expired = "0";
                return AccountDBHelper.getInstance(mContext).saveAccountInfo(info);
            } catch (Exception e) {
                TVCommonLog.e(TAG, "setAccountInfo, ex: " + e.toString());
                return false;
            }
        }
    }
}
