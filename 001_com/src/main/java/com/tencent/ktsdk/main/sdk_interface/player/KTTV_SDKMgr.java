package com.tencent.ktsdk.main.sdk_interface.player;

/**
 * Player module, created by name by TvTencentSdk.getPlayerObj.
 */
public interface KTTV_SDKMgr {
}
