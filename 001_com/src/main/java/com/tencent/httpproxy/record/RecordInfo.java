package com.tencent.httpproxy.record;

/** Record info the native side sends as JSON with offline events. */
public class RecordInfo {

    public RecordInfo(String info) {
    }
}
