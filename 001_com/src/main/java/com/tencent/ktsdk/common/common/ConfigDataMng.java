package com.tencent.ktsdk.common.common;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Common config of the SDK. The host of its servers comes from the run setting
 * "ktsdk.config.host" when that is set, else from the loaded common config ("host"), else it is
 * the licence domain.
 */
public class ConfigDataMng {
    public static final String HOST_PROPERTY = "ktsdk.config.host";
    private static ConfigDataMng mInstance = null;
    private JSONObject mConfig = new JSONObject();

    public static synchronized ConfigDataMng getInstance() {
        if (mInstance == null) {
            mInstance = new ConfigDataMng();
        }
        return mInstance;
    }

    public synchronized void setConfig(JSONObject config) {
        mConfig = config == null ? new JSONObject() : config;
    }

    public synchronized String getHost() {
        String host = System.getProperty(HOST_PROPERTY);
        if (!TextUtils.isEmpty(host)) {
            return host;
        }
        host = mConfig.optString("host", "");
        return TextUtils.isEmpty(host) ? CommonShellAPI.getmInstance().getLicenseDomain() : host;
    }
}
