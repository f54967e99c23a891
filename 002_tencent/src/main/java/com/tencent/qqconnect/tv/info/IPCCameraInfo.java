/*
 * Holds one camera's din, avatar URL and remark; deepCopy returns a new instance with the same
 * three field values.
 */
package com.tencent.qqconnect.tv.info;

public class IPCCameraInfo {
    public long din;
    public String headUrl;
    public String remark;

    public IPCCameraInfo deepCopy() {
        IPCCameraInfo info = new IPCCameraInfo();
        info.din = din;
        info.headUrl = headUrl;
        info.remark = remark;

        return info;
    }
}
