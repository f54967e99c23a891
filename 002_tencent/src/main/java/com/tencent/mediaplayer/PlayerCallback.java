package com.tencent.mediaplayer;

/**
 * Events a CircleBufferPlayer reports from its decode and play threads.
 */
public interface PlayerCallback {

    void playThreadStart();

    void playerStarted();

    void playerPrepared();

    void playerPaused();

    void playerStopped();

    void playerEnded();

    void playerSeeked();

    void playerException(int type, int subType);
}
