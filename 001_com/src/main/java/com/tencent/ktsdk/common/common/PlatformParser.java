package com.tencent.ktsdk.common.common;

import android.text.TextUtils;

/**
 * Reads the platform id out of the app key the host was issued. A key is
 * "&lt;platform&gt;_&lt;key&gt;" with a numeric platform; any other key carries no platform and
 * gives "".
 */
public class PlatformParser {
    public static String verifyAppKey(String appkey) {
        if (TextUtils.isEmpty(appkey)) {
            return "";
        }
        int idx = appkey.indexOf('_');
        if (idx <= 0 || idx == appkey.length() - 1) {
            return "";
        }
        String platform = appkey.substring(0, idx);
        return TextUtils.isDigitsOnly(platform) ? platform : "";
    }
}
