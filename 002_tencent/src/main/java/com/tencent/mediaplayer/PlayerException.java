package com.tencent.mediaplayer;

/**
 * Marker for the players' error codes (the players use the numbers as literals).
 */
public interface PlayerException {
}
