/*
 * Single callback reporting a button click together with a boolean status.
 */
package com.tencent.qqconnect.tv.callback;

public interface OnNotifyKeyCenterListener {

    void onNotifyBtnClick(boolean status);
}
