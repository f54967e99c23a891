package com.tencent.ads.strategy;

/**
 * A remote-key sequence and what it opens: the key codes, released in this order, each within
 * maxDelay ms of the one before.
 */
public class ActionInfo {
    final AdStrategyManager.Action action;
    final int[] keyCodes;
    final int maxDelay;

    ActionInfo(AdStrategyManager.Action action, int[] keyCodes, int maxDelay) {
        this.action = action;
        this.keyCodes = keyCodes;
        this.maxDelay = maxDelay;
    }
}
