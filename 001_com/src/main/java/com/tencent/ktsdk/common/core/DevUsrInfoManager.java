package com.tencent.ktsdk.common.core;

import com.tencent.ktsdk.main.TvTencentSdk;

/**
 * The signed-in user of the box, as the SDK hands it out.
 */
public class DevUsrInfoManager {
    public static String getOpenID() {
        return TvTencentSdk.getmInstance().getOpenId();
    }

    public static String getAccessToken() {
        return TvTencentSdk.getmInstance().getAccessToken();
    }
}
