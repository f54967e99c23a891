package com.tencent.lan;

/**
 * Description: Device connector event listener
 */
public interface DeviceLanEventListener extends AudioTrackImpl.AudioTrackListener {

    /**
     * Device disconnect
     */
    void onDeviceConnectClosed(long re, int DevIndex);

    /**
     * Device response
     */
    void onRecvDeviceRespond(long re, byte[] bRsp, byte[] data);

    /**
     * Device connect timeout
     */
    void onDeviceConnectTimeOut(long l, int DevIndex);

    /**
     * Device connect success
     */
    void onDeviceConnectSuccess(long l, int DevIndex);

    /**
     * Device scan timeout
     */
    void onDeviceScanTimeOut();

    /**
     * Receive device send message
     */
    void onReceiveCMD(int sig, int seq, byte[] body);

    /**
     * Receive ack message
     */
    void onReceiveAckCMD(int sig, int seq, byte[] body);
}
