package com.tencent.ktsdk.mediaplayer;

import com.tencent.ktsdk.main.sdk_interface.player.KTTV_SDKMgr;

/**
 * The player object TvTencentSdk.getPlayerObj creates by name.
 */
public class KTTV_SDKMgrInstance implements KTTV_SDKMgr {
}
