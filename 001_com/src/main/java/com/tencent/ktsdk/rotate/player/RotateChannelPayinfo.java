package com.tencent.ktsdk.rotate.player;

/**
 * What a carousel channel needs to be played: the vip bid, its kind (1..3) and its description.
 */
public class RotateChannelPayinfo {
    private final int bid;
    private final int bidType;
    private final String bidDesc;

    public RotateChannelPayinfo(int bid, int bidType, String bidDesc) {
        this.bid = bid;
        this.bidType = bidType;
        this.bidDesc = bidDesc;
    }

    public int getBid() {
        return bid;
    }

    public int getBidType() {
        return bidType;
    }

    public String getBidDesc() {
        return bidDesc;
    }
}
