package com.tencent.ktsdk.main.sdk_interface;

/**
 * Query module, created by name by TvTencentSdk.getQueryInterface.
 */
public interface QueryInfoInterface {
}
