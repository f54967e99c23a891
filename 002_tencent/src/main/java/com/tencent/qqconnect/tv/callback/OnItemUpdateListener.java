/*
 * Single no-argument callback notifying listeners that an item was updated.
 */
package com.tencent.qqconnect.tv.callback;

public interface OnItemUpdateListener {
    void onItemUpdate();

}
