package com.tencent.tads.data;

import com.tencent.tads.main.ITadOrder;

/**
 * An ad order of an app ad place: its id, place, channel, the page a click opens and the URLs of
 * its exposure, click and "mind" (user feedback) pings.
 */
public class TadOrder implements ITadOrder {
    public final String oid;
    public final String loc;
    public final String channel;
    public final String url;
    public final String exposureUrl;
    public final String clickUrl;
    public final String mindUrl;

    public TadOrder(String oid, String loc, String channel, String url, String exposureUrl, String clickUrl,
            String mindUrl) {
        this.oid = oid;
        this.loc = loc;
        this.channel = channel;
        this.url = url;
        this.exposureUrl = exposureUrl;
        this.clickUrl = clickUrl;
        this.mindUrl = mindUrl;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getId() {
        return oid;
    }
}
