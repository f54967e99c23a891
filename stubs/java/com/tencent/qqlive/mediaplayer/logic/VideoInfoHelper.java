package com.tencent.qqlive.mediaplayer.logic;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;

/**
 * Stands in for the video player SDK's video info helper; only the members the download proxy
 * (PlayManagerImpl.setNextVid) and the player call: the proxy data id (play type: 8 for a loop
 * play mode, else 2, online) and the proxy format of the definition asked for (setNextVid's
 * videoId, which it hands the proxy as the format).
 */
public class VideoInfoHelper {

    public static int getDataId(Context context, TVK_PlayerVideoInfo videoInfo, String vid) {
        String mode = videoInfo == null ? null : videoInfo.getPlayMode();
        return "LOOP".equals(mode) || "LOOP_PRE".equals(mode) ? 8 : 2;
    }

    public static String getFormat(Context context, TVK_PlayerVideoInfo videoInfo, String definition) {
        return definition;
    }
}
