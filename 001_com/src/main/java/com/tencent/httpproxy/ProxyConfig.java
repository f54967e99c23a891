/*
 * Holds process-wide proxy settings in one lazily created instance. Most getters read from the
 * configuration provider exposed by Logger when one is set, and use local defaults otherwise.
 * Provider answers go through pickValue, so blank or sentinel values are replaced by the default.
 * It also keeps a free-form key/value map that ProxyParams reads, the server config string written
 * by PlayManagerImpl.setCookie, and a static SDK switch.
 */
package com.tencent.httpproxy;

import android.text.TextUtils;

import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.httpproxy.utils.DeviceInfo;
import com.tencent.httpproxy.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class ProxyConfig {

    private static ProxyConfig instance;
    private final String defaultGuid = "";

    private static boolean sdkEnabled = true;

    /**
     * Local default app id, used when no provider exists or the provider's value is rejected by
     * pickValue.
     */
    private int appId = 20739;
    private boolean autoReport = true;
    private int maxRetry = 3;
    /**
     * The same map object is returned by getValues, so changes made through it are seen by
     * getValue.
     */
    private Map<String, Object> values = new HashMap<String, Object>();
    private boolean p2pEnabled = true;
    private String serverConfig = "";

    private ProxyConfig() {
    }

    public static synchronized ProxyConfig getInstance() {
        if (instance == null) {
            instance = new ProxyConfig();
        }

        return instance;
    }

    /**
     * The provider value must be an Integer; for example a provider answer of 0 or -1 yields the
     * local default.
     */
    public int getAppId() {
        return null == Logger.getConfigProvider() ? appId : (Integer) pickValue(
                Logger.getConfigProvider().getAppId(), appId);
    }

    /**
     * Without a provider, the guid comes from device info, and an empty result is replaced by
     * defaultGuid.
     */
    public String getGuid() {
        String retGuid = null;
        if(null == Logger.getConfigProvider())
        {
            retGuid = DeviceInfo.getGuid(TencentDownloadProxy.getApplicationContext());
            if(TextUtils.isEmpty(retGuid))
            	retGuid = defaultGuid;
        }
        else
            retGuid = (String) pickValue(Logger.getConfigProvider().getGuid(), defaultGuid);
        return retGuid;
    }

    /**
     * The provider value is converted with Logger.toInt first; since -1 is both the fallback and a
     * rejected value, both 0 and -1 end up as -1.
     */
    public int getUserType() {
        return null == Logger.getConfigProvider() ? -1 : (Integer) pickValue(
                Logger.toInt(Logger.getConfigProvider().getUserType(), -1), -1);
    }

    public String getAccessToken() {
        return null == Logger.getConfigProvider() ? "" : (String) pickValue(Logger
                .getConfigProvider().getAccessToken(), "");
    }

    public String getLanguage() {
        return null == Logger.getConfigProvider() ? "" : (String) pickValue(Logger
                .getConfigProvider().getLanguage(), "");
    }

    public String getChannelId() {
        return null == Logger.getConfigProvider() ? "" : (String) pickValue(Logger
                .getConfigProvider().getChannelId(), "");
    }

    /**
     * The provider's answer is used as is, without pickValue.
     */
    public boolean isP2pEnabled() {
        return null == Logger.getConfigProvider() ? p2pEnabled : Logger
                .getConfigProvider().isP2pEnabled();
    }

    public int getThreadCount() {
        int defaultValue = 2;

        return null == Logger.getConfigProvider() ? defaultValue
                : (Integer) pickValue(Logger.getConfigProvider().getThreadCount(), defaultValue);
    }

    // Falls back to the default for null, mismatched types, empty strings and -1 or 0.
    private Object pickValue(Object value, Object defaultValue) {
        // Classes must match exactly, so an Integer value against a String default, or a Long
        // against an Integer default, is rejected. Any type other than String or Integer always
        // gives the default.
        if (value == null || value.getClass() != defaultValue.getClass()) {
            return defaultValue;
        }

        if (value.getClass() == String.class) {
            return TextUtils.isEmpty((String) value) ? defaultValue : value;
        }

        if (value.getClass() == Integer.class) {
            return -1 == (Integer) value || 0 == (Integer) value ? defaultValue
                    : value;
        }

        return defaultValue;
    }

    public void putValue(String key, Object value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public void setServerConfig(String config) {
        serverConfig = config;
    }

    public String getServerConfig() {
        return serverConfig;
    }

    public boolean isSdkEnabled() {
        return sdkEnabled;
    }

    public void setSdkEnabled(boolean isEnable) {
        sdkEnabled = isEnable;
    }
}
