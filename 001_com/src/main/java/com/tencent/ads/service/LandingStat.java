package com.tencent.ads.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One visit of a landing page: where the ad was when it opened and how long it stayed open.
 */
public class LandingStat {
    private final long startTime;
    private long endTime;
    private int playPosition;

    public LandingStat() {
        startTime = System.currentTimeMillis();
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    /** Marks the page closed. */
    public void finish() {
        if (endTime == 0) {
            endTime = System.currentTimeMillis();
        }
    }

    /** Time the page was open, in ms (up to now while it still is). */
    public long getCost() {
        return (endTime == 0 ? System.currentTimeMillis() : endTime) - startTime;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("playPosition", playPosition);
        json.put("cost", getCost());
        return json;
    }
}
