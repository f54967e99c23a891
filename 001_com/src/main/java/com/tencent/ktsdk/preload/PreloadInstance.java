package com.tencent.ktsdk.preload;

import com.tencent.ktsdk.main.sdk_interface.PreloadInterface;

/**
 * The preload object TvTencentSdk.getPreloadObj creates by name.
 */
public class PreloadInstance implements PreloadInterface {
}
