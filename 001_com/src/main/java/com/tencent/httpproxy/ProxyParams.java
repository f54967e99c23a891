/*
 * Gives typed, read-only views of ProxyConfig's key/value map and guid through one lazily created
 * instance. A missing, blank, wrongly typed or -1 value is replaced by the getter's default. It
 * also reports whether the native proxy is ready by combining DownloadProxyManager's load and
 * initialization flags.
 */
package com.tencent.httpproxy;

import android.text.TextUtils;

public class ProxyParams {

    private static ProxyParams instance;

    public static synchronized ProxyParams getInstance() {
        if (instance == null) {
            instance = new ProxyParams();
        }

        return instance;
    }

    private ProxyParams() {
    }

    /**
     * A value stored under platform that is not an Integer, such as the String "10303", is ignored
     * and the default is returned.
     */
    public int getPlatform() {
        ProxyConfig cfg = ProxyConfig.getInstance();
        return (Integer) pickValue(
                cfg.getValue("platform"),
                10303);
    }

    /**
     * The value must be stored as an Integer; anything else, or -1, gives 11.
     */
    public int getPlayCapacityLevel() {
        ProxyConfig cfg = ProxyConfig.getInstance();
        return (Integer) pickValue(
            cfg.getValue("play_capacity_level"),
            11);
    }

    public String getAccountId() {
        ProxyConfig cfg = ProxyConfig.getInstance();
        return (String) pickValue(cfg.getValue(""),
                "");
    }

    public String getAppVersionName() {
        ProxyConfig cfg = ProxyConfig.getInstance();
        return (String) pickValue(
                cfg.getValue("app_version_name"),
                "");
    }

    public String getDeviceModel() {
        ProxyConfig cfg = ProxyConfig.getInstance();
        return (String) pickValue(cfg.getValue("device_model"),
                "");
    }

    public String getOsVersion() {
        ProxyConfig cfg = ProxyConfig.getInstance();
        return (String) pickValue(cfg.getValue("os_version"),
                "");
    }

    public String getNetworkType() {
        ProxyConfig cfg = ProxyConfig.getInstance();
        return (String) pickValue(cfg.getValue("network_type"),
                "");
    }

    public String getChannel() {
        ProxyConfig cfg = ProxyConfig.getInstance();
        return (String) pickValue(cfg.getValue(""),
                "");
    }

    public String getProjection() {
        ProxyConfig cfg = ProxyConfig.getInstance();
        return (String) pickValue(cfg.getValue("projection"),
                "");
    }

    public String getWxOpenId() {
        ProxyConfig cfg = ProxyConfig.getInstance();
        return (String) pickValue(cfg.getValue("wx_open_id"),
                "");
    }

    /**
     * Runs ProxyConfig.getGuid's result through this class's filter, mapping a null or empty guid
     * to "".
     */
    public String getProxyGuid() {
        ProxyConfig cfg = ProxyConfig.getInstance();
        return (String) pickValue(cfg.getGuid(), "");
    }

    /**
     * Both flags must hold; a library that loaded but was not initialized counts as not ready.
     */
    public boolean isP2pReady() {
        return DownloadProxyManager.isLoadSuccess() && DownloadProxyManager.isInitialized();
    }

    // Falls back to the default for null, mismatched types, empty strings and -1.
    private Object pickValue(Object value, Object defaultValue) {
        // Unlike ProxyConfig's version, 0 is accepted here; for example play_capacity_level 0 is
        // returned as 0, while -1 gives 11.
        if (value == null || value.getClass() != defaultValue.getClass()) {
            return defaultValue;
        }

        if (value.getClass() == String.class) {
            return TextUtils.isEmpty((String) value) ? defaultValue : value;
        }

        if (value.getClass() == Integer.class) {
            return -1 == (Integer) value ? defaultValue : value;
        }

        return defaultValue;
    }

}
