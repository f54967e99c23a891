package com.tencent.ktsdk.main.sdk_interface;

/**
 * Projection module, created by name by TvTencentSdk.getProjectionObj.
 */
public interface ProjectionInterface {
    IotMsgProcessor getIotMsgPorcessor();

    interface IotMsgProcessor {
        void onReceiveDataPoint(long propertyId, String propertyVal, long from);
    }
}
