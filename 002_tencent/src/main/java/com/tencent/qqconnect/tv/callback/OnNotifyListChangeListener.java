/*
 * Callbacks for changes to two lists, binders and device friends. Each list gets a single-position
 * change, a single-position removal, a range insertion and a range removal. Every method receives
 * the whole list together with the affected position or range, so an implementation can refresh
 * its view from the list it is given.
 */
package com.tencent.qqconnect.tv.callback;

import com.tencent.device.info.TXBinderInfo;
import com.tencent.device.info.TXDeviceFriendInfo;

import java.util.List;

public interface OnNotifyListChangeListener {
    void onNotifyBinderListChange(List<TXBinderInfo> data, int location);

    void onNotifyFriendListChange(List<TXDeviceFriendInfo> data, int location);

    void onNotifyBinderListRemove(List<TXBinderInfo> data, int location);

    void onNotifyFriendListRemove(List<TXDeviceFriendInfo> data, int location);

    void onNotifyFriendListRangeInsert(List<TXDeviceFriendInfo> friendList, int start,
            int end);

    void onNotifyBinderListRangeInsert(List<TXBinderInfo> binderList, int start, int itemCount);

    void onNotifyFriendListRangeRemove(List<TXDeviceFriendInfo> friendList, int positionStart,
            int itemCount);

    void onNotifyBinderListRangeRemove(List<TXBinderInfo> binderList, int positionStart,
            int itemCount);
}
