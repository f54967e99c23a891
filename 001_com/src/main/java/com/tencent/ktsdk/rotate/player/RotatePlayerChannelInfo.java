package com.tencent.ktsdk.rotate.player;

import java.util.List;

/**
 * A carousel channel: its id, title, the player it asks for (0 auto, 1 system, 2 own), what it
 * needs to be played and its tags.
 */
public class RotatePlayerChannelInfo {
    private final String channelId;
    private final String channelTitle;
    private final int player;
    private final List<RotateChannelPayinfo> payList;
    private final List<RotateChannelTag> tagList;

    public RotatePlayerChannelInfo(String channelId, String channelTitle, int player,
                                   List<RotateChannelPayinfo> payList, List<RotateChannelTag> tagList) {
        this.channelId = channelId;
        this.channelTitle = channelTitle;
        this.player = player;
        this.payList = payList;
        this.tagList = tagList;
    }

    public int getPlayer() {
        return player;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public List<RotateChannelPayinfo> getPayList() {
        return payList;
    }

    public List<RotateChannelTag> getTagList() {
        return tagList;
    }
}
