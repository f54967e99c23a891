package com.tencent.qqlive.mediaplayer.api;

/**
 * Stands in for the video player SDK's user info: keeps the account the host opens a video with.
 */
public class TVK_UserInfo {
    private String openId;
    private String accessToken;
    private String appId;
    private String pf;
    private boolean vip;

    public void setOpenApi(String openId, String accessToken, String appId, String pf) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.appId = appId;
        this.pf = pf;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAppId() {
        return appId;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isVip() {
        return vip;
    }
}
