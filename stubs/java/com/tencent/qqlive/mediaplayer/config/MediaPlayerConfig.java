package com.tencent.qqlive.mediaplayer.config;

/**
 * Stands in for the video player SDK's config; only the member the download proxy reads
 * (DownloadFacade: whether the player lets the P2P proxy library load).
 */
public class MediaPlayerConfig {

    public static class PlayerConfig {
        public static boolean is_allow_load_proxy = true;
    }
}
