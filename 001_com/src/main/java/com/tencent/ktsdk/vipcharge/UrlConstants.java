package com.tencent.ktsdk.vipcharge;

import android.text.TextUtils;

import com.tencent.ktsdk.common.common.ConfigDataMng;

/**
 * Addresses of the vip-charge server and the values its requests carry. The server is the config
 * host when one is set, else the license domain.
 */
public class UrlConstants {
    public static int API_SDK_VERSION = 0;
    public static int TARGET_SDK_VERSION = 0;

    private static String sAppId = "";
    private static String sPt = "";
    private static String sPr = "";
    private static String sVideoDomain = "";
    private static String sIsTxTV = "";

    public static void setAppId(String appId) {
        sAppId = appId;
    }

    public static String getAppId() {
        return sAppId;
    }

    public static void setPt(String pt) {
        sPt = pt;
    }

    public static void setPr(String pr) {
        sPr = pr;
    }

    public static void setVideoDomain(String domain) {
        sVideoDomain = domain;
    }

    public static void setIsTxTV(String isTxTV) {
        sIsTxTV = isTxTV;
    }

    public static String getHost() {
        String host = ConfigDataMng.getInstance().getHost();
        return TextUtils.isEmpty(host) ? sVideoDomain : host;
    }

    /** Cookie URL of the vip-charge pages. */
    public static String getDomain() {
        return "https://" + getHost();
    }

    /** Ends in '?': the caller appends the parameters. */
    public static String getOttVipInfoDetailURL() {
        return getDomain() + "/i-tvbin/open/get_vip_info?";
    }

    /** Already has a query: the caller appends "&..." parameters. */
    public static String getOttVideoDetailURL() {
        return getDomain() + "/i-tvbin/open/get_video_bids?format=json";
    }

    public static String getTokenRefreshURL() {
        return getDomain() + "/i-tvbin/open/refresh_token?format=json";
    }

    public static String getTokenCheckURL() {
        return getDomain() + "/i-tvbin/open/check_token?format=json";
    }

    /** A page of the vip-charge H5 pages, e.g. "login" or "charge". */
    public static String getPageURL(String page) {
        return getDomain() + "/i-tvbin/pay/tpl?proj=pay&page=" + page + "&pt=" + sPt + "&pr=" + sPr
                + "&appid=" + sAppId + "&is_tx_tv=" + sIsTxTV;
    }
}
