package com.tencent.qqmusicsdk.player;

/**
 * What a player manager reports to the play list: events (ex is a boxed int), play state and
 * buffer state.
 */
public interface PlayerListener {

    void notifyEvent(int what, int subWhat, Object ex);

    void stateChange(int newState);

    void bufferStateChange(int newState);
}
