package com.tencent.ads.service;

import android.text.TextUtils;

import com.tencent.ads.data.AdRequestRecord;
import com.tencent.ads.view.AdRequest;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user session of the ad SDK (login values, device, guid), the landing URL intercept list and
 * the preloaded requests, by video and ad type.
 */
public class AdSessionManager {
    private static final AdSessionManager instance = new AdSessionManager();

    private String device = "";
    private String uin = "";
    private String skey = "";
    private String openId = "";
    private String oauthConsumerKey = "";
    private String appId = "";
    private String loginCookie = "";
    private String mid = "";
    private String guid = "";
    private List<String> interceptList;
    private boolean isWhiteList;
    private boolean appConfigChecked;
    private final ConcurrentHashMap<String, AdRequestRecord> preloadRecords = new ConcurrentHashMap<String, AdRequestRecord>();

    private AdSessionManager() {
    }

    public static AdSessionManager getInstance() {
        return instance;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDevice() {
        return device;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getUin() {
        return uin;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOauthConsumerKey(String oauthConsumerKey) {
        this.oauthConsumerKey = oauthConsumerKey;
    }

    /** The app that signed the user in (its oauth consumer key). */
    public String getConsumerId() {
        return oauthConsumerKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setLoginCookie(String loginCookie) {
        this.loginCookie = loginCookie;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return guid;
    }

    /** The session as a cookie header value, "k=v;k=v", leaving out empty values. */
    public String getCookieString() {
        StringBuilder sb = new StringBuilder();
        append(sb, "uin", uin);
        append(sb, "skey", skey);
        append(sb, "openid", openId);
        append(sb, "oauth_consumer_key", oauthConsumerKey);
        append(sb, "appid", appId);
        append(sb, "mid", mid);
        append(sb, "guid", guid);
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(key).append('=').append(value);
        }
    }

    public void setInterceptList(List<String> list, boolean isWhiteList) {
        this.interceptList = list;
        this.isWhiteList = isWhiteList;
    }

    /**
     * Whether a landing page of this host must open inside the app: with a black list, the hosts
     * on it; with a white list, the hosts not on it. No list intercepts nothing.
     */
    public boolean isIntercepted(String host) {
        if (interceptList == null || interceptList.isEmpty()) {
            return false;
        }
        boolean listed = false;
        if (host != null) {
            for (String entry : interceptList) {
                if (entry != null && (host.equals(entry)
                        || host.endsWith(entry.startsWith(".") ? entry : "." + entry))) {
                    listed = true;
                    break;
                }
            }
        }
        return isWhiteList ? !listed : listed;
    }

    /** The app's own ad limits are checked once per session: the first call says false. */
    public synchronized boolean isAppConfigChecked() {
        boolean checked = appConfigChecked;
        appConfigChecked = true;
        return checked;
    }

    private static String key(AdRequest request) {
        return request.getAdType() + "|" + request.getVid();
    }

    public void recordRequest(AdRequestRecord record) {
        if (record != null && record.getAdRequest() != null) {
            preloadRecords.put(key(record.getAdRequest()), record);
        }
    }

    public boolean hasPreloadRecord(AdRequest request) {
        return request != null && preloadRecords.containsKey(key(request));
    }

    public AdRequestRecord getPreloadRecord(AdRequest request) {
        return request == null ? null : preloadRecords.get(key(request));
    }
}
