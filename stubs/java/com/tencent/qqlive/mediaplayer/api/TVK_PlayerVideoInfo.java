package com.tencent.qqlive.mediaplayer.api;

/**
 * Stands in for the video player SDK's video info; only the member the download proxy calls
 * (PlayManagerImpl.setNextVid).
 */
public class TVK_PlayerVideoInfo {

    private String playMode;

    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }

    public String getPlayMode() {
        return playMode;
    }
}
