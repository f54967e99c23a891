/*
 * Records one cache lookup, a key, a definition and whether it hit, and converts it to a
 * JSONObject that CacheInfo collects into its cacheHits array. The hit flag is turned into a
 * string once, in the constructor.
 */
package com.tencent.ads.data;

import com.tencent.tads.main.SLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheHit {

    private String key;
    private String definition;
    private String hit;


    public CacheHit(String key, String definition, boolean hit) {
        this.key = key;
        this.definition = definition;
        if (hit) {
            this.hit = "";
        } else {
            this.hit = "";
        }
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();

        try {
            jo.put("", key);
            jo.put("definition", definition);
            jo.put("hit", hit);
        } catch (JSONException e) {
            SLog.e(e.getMessage());
        }

        return jo;
    }

}
