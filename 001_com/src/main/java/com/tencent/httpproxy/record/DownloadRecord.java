package com.tencent.httpproxy.record;

/** A download record of the native proxy (made by the native side). */
public class DownloadRecord extends PlayRecord {

    private String recordId;

    public DownloadRecord(String recordId, int recordType, int duration) {
        this.recordId = recordId;
        this.recordType = recordType;
        this.duration = duration;
    }

    public String getRecordId() {
        return recordId;
    }
}
