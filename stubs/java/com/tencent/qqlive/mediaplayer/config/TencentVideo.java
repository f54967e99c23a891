package com.tencent.qqlive.mediaplayer.config;

/**
 * Stand-in for the player SDK's TencentVideo config: keeps the OTT flag and the extra info the
 * host hands the player.
 */
public class TencentVideo {
    private static int sOttFlag;
    private static String sExtraInfo;

    public static void setOttFlag(int ottFlag) {
        sOttFlag = ottFlag;
    }

    public static int getOttFlag() {
        return sOttFlag;
    }

    public static void setExtraInfo(String extraInfo) {
        sExtraInfo = extraInfo;
    }

    public static String getExtraInfo() {
        return sExtraInfo;
    }
}
