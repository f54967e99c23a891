package com.tencent.ktsdk.main.sdk_interface;

/**
 * Preload module, created by name by TvTencentSdk.getPreloadObj.
 */
public interface PreloadInterface {
}
