package com.tencent.qqlive.mediaplayer.config;

/**
 * Stands in for the video player SDK's config; only the members read outside the SDK: whether the
 * player lets the P2P proxy library load (DownloadFacade), and whether a render view deletes its
 * old display view on reset (the VR render views).
 */
public class MediaPlayerConfig {

    public static class PlayerConfig {
        public static boolean is_allow_load_proxy = true;
        public static boolean reset_del_view = false;
    }
}
