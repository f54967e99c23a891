package com.tencent.qqmusicsdk.player.playermanager;

import android.os.Looper;

/**
 * The looper an online player's state machine runs on.
 */
public interface OnlinePlayerLooper {

    Looper getLooper();

    void quit();
}
