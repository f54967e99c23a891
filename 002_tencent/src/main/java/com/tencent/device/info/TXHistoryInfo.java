/*
 * Holds one conversation row: the contact, its last message and an unread count. Two rows are
 * equal when their contacts are equal.
 */
package com.tencent.device.info;

import java.io.Serializable;

public class TXHistoryInfo implements Serializable{

    public TXContactInfo friend;
    public TXMessageInfo lastMsg;
    public int unRedNum;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TXHistoryInfo) {
            TXHistoryInfo historyInfo = (TXHistoryInfo) obj;
            // Only the contact is compared, so lastMsg and unRedNum never affect equality.
            return historyInfo.friend.equals(friend);
        }
        return false;
    }
}
