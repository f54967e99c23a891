package com.tencent.tads.report;

/**
 * One event of the ad SDK's own report (902 debug screen opened, 905 silver mode opened).
 */
public class ReportEvent {
    public final int type;
    public final String deviceId;
    public final String oid;
    public final String cid;
    public final String uuid;
    public final String vid;
    public final int eventCode;

    public ReportEvent(int type, String deviceId, String oid, String cid, String uuid, String vid, int eventCode) {
        this.type = type;
        this.deviceId = deviceId;
        this.oid = oid;
        this.cid = cid;
        this.uuid = uuid;
        this.vid = vid;
        this.eventCode = eventCode;
    }
}
