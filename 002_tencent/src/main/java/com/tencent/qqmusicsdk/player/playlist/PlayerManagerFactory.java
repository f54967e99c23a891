/*
 * Builds player managers: each call returns a new AudioPlayerManager made from the given context
 * and listener, typed only as PlayerManagerInterface.
 */
package com.tencent.qqmusicsdk.player.playlist;

import android.content.Context;

import com.tencent.qqmusicsdk.player.PlayerListener;
import com.tencent.qqmusicsdk.player.playermanager.AudioPlayerManager;
import com.tencent.qqmusicsdk.player.playermanager.PlayerManagerInterface;

public class PlayerManagerFactory {
    public static PlayerManagerInterface createPlayerManager(Context context,
                                                             PlayerListener playerListener) {
        return new AudioPlayerManager(context, playerListener);
    }
}
