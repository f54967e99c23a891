package com.tencent.httpproxy.record;

/** A download record of the native proxy (made by the native side). */
public class DownloadRecord extends PlayRecord {

    public DownloadRecord(int recordType, int duration) {
        this.recordType = recordType;
        this.duration = duration;
    }
}
