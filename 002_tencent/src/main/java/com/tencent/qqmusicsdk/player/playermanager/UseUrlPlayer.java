package com.tencent.qqmusicsdk.player.playermanager;

/**
 * Whether the URL player is to be used on this device: not decided yet, yes or no.
 */
public enum UseUrlPlayer {
    UNDEFINED, YES, NO
}
