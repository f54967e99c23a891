package com.tencent.ktsdk.projection.activity;

import com.tencent.ktsdk.main.sdk_interface.ProjectionInterface;

/**
 * The projection object TvTencentSdk.getProjectionObj creates by name.
 */
public class ProjectionInstance implements ProjectionInterface {
    @Override
    public IotMsgProcessor getIotMsgPorcessor() {
        return ProjectionSDKImp.getInstance();
    }
}
