package com.tencent.ktsdk.vipcharge;

import android.content.Context;

import com.tencent.ktsdk.common.log.TVCommonLog;

import org.json.JSONObject;

/**
 * Token refresh and token check against the vip-charge server.
 */
public class TokenUtils {
    private static final String TAG = "TokenUtils";

    /** The server's token for this login (a new one when it refreshed it); "" on failure. */
    public static String getTokenByHttpReqeust(Context context, String openid, String token) {
        String url = UrlConstants.getTokenRefreshURL() + "&openid=" + openid + "&access_token=" + token
                + "&oauth_consumer_key=" + UrlConstants.getAppId();
        try {
            JSONObject json = new JSONObject(VipChargeUtils.connentUrl(url, null));
            if (json.getInt("ret") == 0) {
                return json.getString("access_token");
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "getTokenByHttpReqeust, ex: " + e.toString());
        }
        return "";
    }

    /** True only when the server says the token has expired. */
    public static boolean isTokenExpired(Context context, String token) {
        String url = UrlConstants.getTokenCheckURL() + "&access_token=" + token
                + "&oauth_consumer_key=" + UrlConstants.getAppId();
        try {
            JSONObject json = new JSONObject(VipChargeUtils.connentUrl(url, null));
            return json.getInt("ret") == 0 && json.getInt("expired") == 1;
        } catch (Exception e) {
            TVCommonLog.e(TAG, "isTokenExpired, ex: " + e.toString());
        }
        return false;
    }
}
