package com.tencent.device.info;

/**
 * What the device logs in to the device cloud with (see TXDeviceCoreService.init).
 */
public class TXLoginInfo {
    public String deviceName;
    public String license;
    public String serialNumber;
    public String srvPubKey;
    public long productId;
    public int productVersion;
    public int networkType;
    public int runMode;
    public String sysPath;
    public long sysCapacity;
    public String appPath;
    public long appCapacity;
    public String tmpPath;
    public long tmpCapacity;
}
