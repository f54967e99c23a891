/*
 * Builds the URL the web page loads from the launching intent, and gives the page an object whose
 * finishPage closes the activity. The two listener setters only store into static fields, which
 * every instance shares.
 */
package com.tencent.ktsdk.vipcharge;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

/**
 * The vip-charge page. enterFlag 100 opens the given activity_web_url; otherwise the charge page
 * with the extras the caller set (month, from, vipbid, cid; enterFlag 2: ridtype, rid, vid;
 * enterFlag 3: vid, pid, mid).
 */
public class ChargeForMultiVIPActivity extends WebBaseActivity {
    private static VipchargeInterface.OnChargeStatusListener sChargeListener;
    private static VipchargeInterface.OnVipChargeListener sVipChargeListener;

    public static void setChargeStatusListener(VipchargeInterface.OnChargeStatusListener listener) {
        sChargeListener = listener;
    }

    public static void setVipChargeListener(VipchargeInterface.OnVipChargeListener listener) {
        sVipChargeListener = listener;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected String makeUrl() {
        Intent it = getIntent();
        // A missing enterFlag reads as 0, which takes the charge-page path with only the common
        // parameters.
        int enterFlag = it.getIntExtra("enterFlag", 0);
        if (enterFlag == 100) {
            return it.getStringExtra("activity_web_url");
        }
        // getPageURL already carries a query string, so every value here is appended with '&'.
        StringBuilder url = new StringBuilder(UrlConstants.getPageURL("charge"));
        url.append("&guid=").append(mGuid);
        url.append("&enter_flag=").append(enterFlag);
        // Missing int extras take defaults: month becomes 1, and from and vipbid become 0.
        url.append("&month=").append(it.getIntExtra("month", 1));
        url.append("&from=").append(it.getIntExtra("from", 0));
        url.append("&vipbid=").append(it.getIntExtra("vipbid", 0));
        appendString(url, it, "cid");
        // Only flags 2 and 3 add parameters. For example, enterFlag 3 with vid "v1" and no pid or
        // mid ends in "&vid=v1&pid=&mid=".
        if (enterFlag == 2) {
            url.append("&ridtype=").append(it.getIntExtra("ridtype", 0));
            appendString(url, it, "rid");
            appendString(url, it, "vid");
        } else if (enterFlag == 3) {
            appendString(url, it, "vid");
            appendString(url, it, "pid");
            appendString(url, it, "mid");
        }
        return url.toString();
    }

    private static void appendString(StringBuilder url, Intent it, String key) {
        String value = it.getStringExtra(key);
        // A missing extra still adds its key, with an empty value.
        url.append('&').append(key).append('=').append(value == null ? "" : value);
    }

    @Override
    protected Object getJSInterfaceObj() {
        return new Object() {
            // Only methods marked @JavascriptInterface can be called from the page; finishPage
            // lets the page close this activity.
            @JavascriptInterface
            public void finishPage() {
                finish();
            }
        };
    }
}
