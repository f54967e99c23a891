/*
 * Callbacks that hand over a camera-info list with the changed position, or with a start position
 * and count for range insertions and removals.
 */
package com.tencent.qqconnect.tv.callback;

import com.tencent.qqconnect.tv.info.IPCCameraInfo;

import java.util.List;

public interface OnNotifyIPCListChangeListener {

    void onNotifyIPCListChange(List<IPCCameraInfo> data, int location);

    void onNotifyIPCListRangeInsert(List<IPCCameraInfo> data, int location, int count);

    void onNotifyIPCListRemove(List<IPCCameraInfo> data, int location);

    void onNotifyIPCListRangeRemove(List<IPCCameraInfo> friendList, int positionStart, int itemCount);
}
