package com.tencent.httpproxy.utils;

/**
 * Settings the host (the player SDK) gives the download proxy; ProxyConfig reads them and falls
 * back to its own defaults where a value is missing.
 */
public interface ConfigProvider {
    Object getAppId();

    Object getGuid();

    Object getUserType();

    Object getAccessToken();

    Object getLanguage();

    /** The channel's server config, a JSON text with an "httpproxy_config" member. */
    String getChannelId();

    boolean isP2pEnabled();

    Object getThreadCount();
}
