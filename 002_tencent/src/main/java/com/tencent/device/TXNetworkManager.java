package com.tencent.device;

/**
 * Wi-Fi settings a phone hands to the device (TXDeviceSDK.onReceiveWifiInfo).
 */
public class TXNetworkManager {
    private static final String TAG = "TXNetworkManager";

    static void onReceiveWifiInfo(String ssid, String pwd, int ip, int port) {
        QLog.i(TAG, 2, "onReceiveWifiInfo ssid:" + ssid + " ip:" + ip + " port:" + port);
    }
}
