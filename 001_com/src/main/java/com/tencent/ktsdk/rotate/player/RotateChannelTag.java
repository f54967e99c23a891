package com.tencent.ktsdk.rotate.player;

/**
 * A tag of a carousel channel.
 */
public class RotateChannelTag {
    private final String tagDesc;

    public RotateChannelTag(String tagDesc) {
        this.tagDesc = tagDesc;
    }

    public String getTagDesc() {
        return tagDesc;
    }
}
