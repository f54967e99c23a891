package com.tencent.tads.data;

import com.tencent.tads.main.ITadOrder;

/**
 * An ad place the server left empty; its ping still counts the place as shown.
 */
public class TadEmptyItem implements ITadOrder {
    public final String oid;
    public final String loc;
    public final String channel;
    public final String exposureUrl;

    public TadEmptyItem(String oid, String loc, String channel, String exposureUrl) {
        this.oid = oid;
        this.loc = loc;
        this.channel = channel;
        this.exposureUrl = exposureUrl;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public String getId() {
        return oid;
    }
}
