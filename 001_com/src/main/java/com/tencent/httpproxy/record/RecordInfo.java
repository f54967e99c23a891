package com.tencent.httpproxy.record;

import org.json.JSONException;
import org.json.JSONObject;

/** Record info the native side sends as JSON with offline events. */
public class RecordInfo {

    private JSONObject json;

    public RecordInfo(String info) {
        try {
            json = new JSONObject(info == null || info.length() == 0 ? "{}" : info);
        } catch (JSONException e) {
            json = new JSONObject();
        }
    }

    public String getRecordId() {
        return json.optString("recordId");
    }
}
