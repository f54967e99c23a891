package com.tencent.httpproxy.api;

/** A video the proxy holds a record of; record type 3 is an offline (downloaded) video. */
public class PlayRecord {

    public static final int RECORD_TYPE_OFFLINE = 3;

    protected int recordType;
    protected int duration;

    public int getRecordType() {
        return recordType;
    }

    public int getDuration() {
        return duration;
    }
}
