package com.tencent.ktsdk.main.sdk_interface;

/**
 * HttpDNS module, created by name by TvTencentSdk.initHttpDNS.
 */
public interface HttpDNSInterface {
    void initHttpDNS();
}
