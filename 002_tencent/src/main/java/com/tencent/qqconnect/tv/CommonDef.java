package com.tencent.qqconnect.tv;

/**
 * Values shared by the app's screens and services.
 */
public class CommonDef {
    /**
     * Permission of the app's device broadcasts; the same name as the device SDK's
     * (TXDeviceSDK.BROADCAST_PERMISSION_DEVICE_SDK_EVENT), so that receivers registered with either
     * get both.
     */
    public static final String BROADCAST_PERMISSION_DEVICE_EVENT = "com.tencent.device.broadcast.permission";

    /** New-message tip: 0 shows it, -1 turns it off (prefs "settings"/"new_msg_tips_time"). */
    public static int newMsgTipsTime = 0;

    /** The newest version the OTA query has offered (prefs "settings"/"new_version_code"). */
    public static int newVersionCode = 0;
    public static String newVersionName = "";
}
