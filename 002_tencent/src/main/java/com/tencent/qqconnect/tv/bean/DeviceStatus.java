/*
 * Groups integer codes for device messages: two operation codes, property values 1, 2, 4 and 8
 * that each occupy a separate bit, and action values 1 to 3.
 */
package com.tencent.qqconnect.tv.bean;

public class DeviceStatus {

    public static final int OP_DEVICE_ACTION = 5;
    public static final int OP_DEVICE_PROPERTY = 6;

    public interface DeviceProValue {
        int device_support_lock = 1;
        int device_support_camera = 2;
        int device_qavpanel_exist = 4;
        int device_unsupport_beauty = 8;
    }

    public interface DeviceActValue {
        int device_action_unlock = 1;
        int device_unlock_success = 2;
        int device_unlock_fail = 3;
    }
}
