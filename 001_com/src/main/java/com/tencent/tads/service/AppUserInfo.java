package com.tencent.tads.service;

import com.tencent.ads.service.AdSessionManager;

/**
 * The signed-in user of the app, for the ad requests.
 */
public class AppUserInfo {
    private static final AppUserInfo instance = new AppUserInfo();

    public static AppUserInfo getInstance() {
        return instance;
    }

    public void updateQQ(String qq) {
        AdSessionManager.getInstance().setUin(qq == null ? "" : qq);
    }
}
