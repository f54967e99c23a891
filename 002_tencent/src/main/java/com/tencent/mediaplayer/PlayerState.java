package com.tencent.mediaplayer;

/**
 * Marker for the players' state codes (the players use the numbers as literals).
 */
public interface PlayerState {
}
