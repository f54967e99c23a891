package com.tencent.qqlive.mediaplayer.playernative;

/**
 * Stand-in for PlayerNative of the player SDK's native core: there is no player core here, so it
 * reports no version.
 */
public class PlayerNative {
    public static String getPlayerVersion() {
        return "";
    }
}
