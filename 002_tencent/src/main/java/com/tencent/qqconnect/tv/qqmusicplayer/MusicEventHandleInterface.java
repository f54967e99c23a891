/*
 * Receives player events as int codes, either MusicPlayerHelper's EVENT_ constants or the SDK's
 * PlayEvent codes.
 */
package com.tencent.qqconnect.tv.qqmusicplayer;

public interface MusicEventHandleInterface {
    void updateMusicPlayEvent(int evt);
}
