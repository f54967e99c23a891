/*
 * Applies the difference between an old and a new list of binders, device friends or cameras to
 * the old list in place, one entry at a time. The listener is called after each removal, update or
 * range insert, with indices that are valid at that moment. Entries are matched by uin, or by din
 * for cameras, and the old list keeps its order. Entries that are gone are removed, changed ones
 * are replaced where they stand, and entries found only in the new list are appended at the end in
 * their new-list order. All three methods are static synchronized on the class, so they never run
 * at the same time; the old list must be mutable, and the new list itself is never changed.
 */
package com.tencent.qqconnect.tv.notifydatahelper;

import com.tencent.device.QLog;
import com.tencent.device.info.TXBinderInfo;
import com.tencent.device.info.TXContactInfo;
import com.tencent.device.info.TXDeviceFriendInfo;
import com.tencent.qqconnect.tv.callback.OnNotifyIPCListChangeListener;
import com.tencent.qqconnect.tv.callback.OnNotifyListChangeListener;
import com.tencent.qqconnect.tv.info.IPCCameraInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来计算列表数据更改前后的比较，帮助update列表item
 */

public class NotifyDataChangeHelper {
     public synchronized static void notifyAfterBinderListChange(List<TXBinderInfo> lastBinderDatas, List<TXBinderInfo> curBinderDatas, OnNotifyListChangeListener listChangeListener) {
        // Any null argument makes the call a no-op with no callbacks.
        if (lastBinderDatas == null || curBinderDatas == null || listChangeListener == null) {
            return;
        }

        int removeCount = 0;
        // Snapshots are needed because lastBinderDatas shrinks during the loop and matched entries
        // are taken out of the insert set, so iterating a snapshot keeps i stable. The copies
        // share their element objects with the original lists.
        List<TXBinderInfo> copyLastBinderDatas = new ArrayList<>(lastBinderDatas);
        List<TXBinderInfo> copyCurBinderDatas = new ArrayList<>(curBinderDatas);

        //  之前的绑定者集合与最新的绑定者集合进行对比处理移除操作
        int length = copyLastBinderDatas.size();
        int curLength = curBinderDatas.size();
        // i indexes the snapshot, and the same entry's live index is i - removeCount, since each
        // earlier removal shifted it one place left. Example: old [A,B,C], new [B,D]: A is removed
        // at 0 (removeCount becomes 1), B is checked at live index 0, and C is removed at live
        // index 1, which leaves [B]; D is then appended at 1.
        for (int i = 0; i < length; i++) {
            // update之前绑定者列表每一项保存的数据
            long lastDin = copyLastBinderDatas.get(i).uin;
            String lastHeadUrl = copyLastBinderDatas.get(i).headUrl;
            String lastRemark = copyLastBinderDatas.get(i).remark;
            int lastOnLine = copyLastBinderDatas.get(i).onLine;

            // 现在数据为空，则移除全部旧数据
            if (curLength == 0) {
                // Reached only when the old list is non-empty; everything goes in one range
                // removal and the method returns, so nothing is inserted. If both lists are empty,
                // no callback happens at all.
                int deleteLength = lastBinderDatas.size();
                lastBinderDatas.clear();
                listChangeListener.onNotifyBinderListRangeRemove(lastBinderDatas, 0, deleteLength);
                return;
            } else {
                // 当前数据
                for (int j = 0; j < curLength; j++) {
                    long curDin = curBinderDatas.get(j).uin;
                    String curHeadUrl = curBinderDatas.get(j).headUrl;
                    String curRemark = curBinderDatas.get(j).remark;
                    int curOnLine = curBinderDatas.get(j).onLine;

                    // If the new list holds duplicate uins, only the first copy leaves the insert
                    // set, and the later copies get appended as new entries.
                    if (lastDin == curDin) {
                        // 已存在的数据不属于新增数据，从待新增集合中移除
                        for (TXContactInfo data : copyCurBinderDatas) {
                            if (data.uin == curDin) {
                                copyCurBinderDatas.remove(data);
                                break;
                            }
                        }
                        // 直接比较头像、备注和在线状态判断是否需要更新
                        if (!(lastRemark == null && lastHeadUrl == null && curRemark == null && curHeadUrl == null)
                                && (lastRemark == null || !lastRemark.equals(curRemark) || lastHeadUrl == null || !lastHeadUrl.equals(curHeadUrl) || lastOnLine != curOnLine)) {

                            // Reached when at least one of the four strings is non-null and the
                            // old remark or headUrl is null, either string differs, or onLine
                            // differs. When all four strings are null, no update is reported even
                            // if onLine changed. Example: old remark "a" with new remark null
                            // reports an update.
                            QLog.w("solochange", 4, "绑定者数据更新啦");

                            if ((i - removeCount) >= 0) {

                                // The new object replaces the old one, so from here on the list
                                // holds the instance from curBinderDatas.
                                lastBinderDatas.set(i - removeCount, curBinderDatas.get(j));
                                listChangeListener.onNotifyBinderListChange(lastBinderDatas, i - removeCount);
                            } else {
                                QLog.w("solochange", 4, "绑定者更新时removeCount算错了");
                            }
                        }
                        break;
                    } else if (j == curLength - 1) {
                        // 需要删除数据
                        QLog.w("solochange", 4, "绑定者数据减少啦");

                        // Reached only after the last new entry also failed to match, meaning the
                        // uin is gone; removeCount rises afterwards so that later snapshot indices
                        // stay mapped.
                        lastBinderDatas.remove(i - removeCount);
                        listChangeListener.onNotifyBinderListRemove(lastBinderDatas, i - removeCount);

                        removeCount ++;
                    }


                }
            }
        }

        //  之前的绑定者集合与最新的绑定者集合进行对比处理新增加操作,新增都是加在集合的末尾
        if (copyCurBinderDatas.size() > 0) {
            // 绑定者所有状态变为在线
            for (TXContactInfo data : copyCurBinderDatas) {
                // Added entries are the same objects held by curBinderDatas, so their onLine
                // becomes 1 there too, whatever value they arrived with.
                data.onLine = 1;
            }

            QLog.w("solochange", 4, "绑定者数据增加啦");
            int startInsertPosition = lastBinderDatas.size();
            // Despite its name, this is a count: the listener gets the start position and the
            // number of items. Example: a live list of 1 plus 2 new entries gives (1, 2).
            int endInsertPositon = copyCurBinderDatas.size();
            lastBinderDatas.addAll(startInsertPosition, copyCurBinderDatas);
            listChangeListener.onNotifyBinderListRangeInsert(lastBinderDatas, startInsertPosition, endInsertPositon);
        }
    }

    /**
     * Runs the same diff as notifyAfterBinderListChange on friend entries and reports through the
     * friend callbacks; unlike the binder version, it leaves onLine on added entries as received.
     */
    public synchronized static void notifyAfterFriendListChange(List<TXDeviceFriendInfo> lastFriendDatas, List<TXDeviceFriendInfo> curFriendDatas, OnNotifyListChangeListener listChangeListener) {
        if (lastFriendDatas == null || curFriendDatas == null || listChangeListener == null) {
            return;
        }

        int removeCount = 0;
        List<TXDeviceFriendInfo> copyLastFriendDatas = new ArrayList<>(lastFriendDatas);
        List<TXDeviceFriendInfo> copyCurFriendDatas = new ArrayList<>(curFriendDatas);

        //  之前的好友集合与最新的好友集合进行对比处理移除操作
        int length = copyLastFriendDatas.size();
        int curLength = curFriendDatas.size();
        for (int i = 0; i < length; i++) {
            // update之前好友列表每一项保存的数据
            long lastDin = copyLastFriendDatas.get(i).uin;
            String lastHeadUrl = copyLastFriendDatas.get(i).headUrl;
            String lastRemark = copyLastFriendDatas.get(i).remark;
            int lastOnLine = copyLastFriendDatas.get(i).onLine;

            // The check sits inside the loop, so an empty old list never triggers the range
            // removal, even when the new list is empty too.
            if (curLength == 0) {
                // 现在数据为空，则移除全部旧数据
                int deleteLength = lastFriendDatas.size();
                lastFriendDatas.clear();
                listChangeListener.onNotifyFriendListRangeRemove(lastFriendDatas, 0, deleteLength);
                return;
            } else {
                // 当前数据
                for (int j = 0; j < curLength; j++) {
                    long curDin = curFriendDatas.get(j).uin;
                    String curHeadUrl = curFriendDatas.get(j).headUrl;
                    String curRemark = curFriendDatas.get(j).remark;
                    int curOnLine = curFriendDatas.get(j).onLine;

                    if (lastDin == curDin) {
                        // 已存在的数据不属于新增数据，从待新增集合中移除
                        for (TXDeviceFriendInfo data : copyCurFriendDatas) {
                            if (data.uin == curDin) {
                                copyCurFriendDatas.remove(data);
                                break;
                            }
                        }
                        // 直接比较头像、备注和在线状态判断是否需要更新
                        if (!(lastRemark == null && lastHeadUrl == null && curRemark == null && curHeadUrl == null)
                                && (lastRemark == null || !lastRemark.equals(curRemark) || lastHeadUrl == null || !lastHeadUrl.equals(curHeadUrl) || lastOnLine != curOnLine)) {

                            QLog.w("solochange", 4, "好友数据更新啦");

                            if ((i - removeCount) >= 0) {

                                lastFriendDatas.set(i - removeCount, curFriendDatas.get(j));
                                listChangeListener.onNotifyFriendListChange(lastFriendDatas, i - removeCount);
                            } else {
                                QLog.w("solochange", 4, "好友更新时removeCount算错了");
                            }
                        }
                        break;
                    } else if (j == curLength - 1) {
                        // 需要删除数据
                        QLog.w("solochange", 4, "好友数据减少啦");

                        lastFriendDatas.remove(i - removeCount);
                        listChangeListener.onNotifyFriendListRemove(lastFriendDatas, i - removeCount);

                        removeCount ++;
                    }


                }
            }
        }

        //  之前的好友集合与最新的好友集合进行对比处理新增加操作,新增都是加在集合的末尾
        if (copyCurFriendDatas.size() > 0) {
            QLog.w("solochange", 4, "好友数据增加啦");

            // Both branches yield the current size, so new friends always land after all kept
            // entries; the third callback argument is the number inserted.
            int startInsertPosition = lastFriendDatas.size() > 0 ? lastFriendDatas.size() : 0;
            int endInsertPositon = copyCurFriendDatas.size();
            lastFriendDatas.addAll(startInsertPosition, copyCurFriendDatas);
            listChangeListener.onNotifyFriendListRangeInsert(lastFriendDatas, startInsertPosition, endInsertPositon);
        }
    }

    /**
     * Runs the same diff on cameras, keyed by din. Only remark and headUrl are compared, as
     * IPCCameraInfo has no online field, and added entries are inserted without changes.
     */
    public synchronized static void notifyAfterIPCListChange(List<IPCCameraInfo> lastIPCDatas, List<IPCCameraInfo> curIPCDatas, OnNotifyIPCListChangeListener listChangeListener) {
        if (lastIPCDatas == null || curIPCDatas == null || listChangeListener == null) {
            return;
        }

        int removeCount = 0;
        List<IPCCameraInfo> copyLastIPCDatas = new ArrayList<>(lastIPCDatas);
        List<IPCCameraInfo> copyCurIPCDatas = new ArrayList<>(curIPCDatas);

        //  之前的IPC集合与最新的IPC集合进行对比处理移除操作
        int length = copyLastIPCDatas.size();
        int curLength = curIPCDatas.size();
        for (int i = 0; i < length; i++) {
            // update之前IPC列表每一项保存的数据
            long lastDin = copyLastIPCDatas.get(i).din;
            String lastHeadUrl = copyLastIPCDatas.get(i).headUrl;
            String lastRemark = copyLastIPCDatas.get(i).remark;

            if (curLength == 0) {
                // 现在数据为空，则移除全部旧数据
                int deleteLength = lastIPCDatas.size();
                lastIPCDatas.clear();
                listChangeListener.onNotifyIPCListRangeRemove(lastIPCDatas, 0, deleteLength);
                return;
            } else {
                // 当前数据
                for (int j = 0; j < curLength; j++) {
                    long curDin = curIPCDatas.get(j).din;
                    String curHeadUrl = curIPCDatas.get(j).headUrl;
                    String curRemark = curIPCDatas.get(j).remark;

                    if (lastDin == curDin) {
                        // 已存在的数据不属于新增数据，从待新增集合中移除
                        for (IPCCameraInfo data : copyCurIPCDatas) {
                            if (data.din == curDin) {
                                copyCurIPCDatas.remove(data);
                                break;
                            }
                        }
                        // 直接比较头像和备注判断是否需要更新
                        if (!(lastRemark == null && lastHeadUrl == null && curRemark == null && curHeadUrl == null)
                                && (lastRemark == null || !lastRemark.equals(curRemark) || lastHeadUrl == null || !lastHeadUrl.equals(curHeadUrl))) {

                            // The same null rule as for binders holds: when remark and headUrl are
                            // null on both sides, no update is reported.
                            QLog.w("monitorIPC", 4, "IPC数据更新啦");

                            if ((i - removeCount) >= 0) {

                                lastIPCDatas.set(i - removeCount, curIPCDatas.get(j));
                                listChangeListener.onNotifyIPCListChange(lastIPCDatas, i - removeCount);
                            } else {
                                QLog.w("monitorIPC", 4, "IPC更新时removeCount算错了");
                            }
                        }
                        break;
                    } else if (j == curLength - 1) {
                        // 需要删除数据

                        QLog.w("monitorIPC", 4, "IPC数据减少,din: " + lastIPCDatas.get(i - removeCount).din);

                        // The din logged above is read from the live list before the removal, at
                        // the same shifted index.
                        lastIPCDatas.remove(i - removeCount);
                        listChangeListener.onNotifyIPCListRemove(lastIPCDatas, i - removeCount);

                        removeCount ++;
                    }
                }
            }
        }

        //  之前的IPC集合与最新的IPC集合进行对比处理新增加操作,新增都是加在集合的末尾
        if (copyCurIPCDatas.size() > 0) {
            int startInsertPosition = 0;
            // Each added din is logged once before the single range insert.
            for (int i = 0; i < copyCurIPCDatas.size(); ++i) {
                QLog.w("monitorIPC", 4, "IPC数据增加, 新增din, " + copyCurIPCDatas.get(i).din);
            }

            // This is the size itself in both branches, so added cameras go at the end, and the
            // callback gets the start position and the count.
            startInsertPosition = lastIPCDatas.size() > 0 ? lastIPCDatas.size() : 0;
            int endInsertPositon = copyCurIPCDatas.size();
            lastIPCDatas.addAll(startInsertPosition, copyCurIPCDatas);
            listChangeListener.onNotifyIPCListRangeInsert(lastIPCDatas, startInsertPosition, endInsertPositon);
        }
    }
}
