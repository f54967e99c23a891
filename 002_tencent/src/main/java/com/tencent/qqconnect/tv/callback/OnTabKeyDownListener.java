/*
 * Callback that reports a tab key press together with a pressed flag.
 */
package com.tencent.qqconnect.tv.callback;

public interface OnTabKeyDownListener {

    public void onTabKeyDown(boolean keyPressed);
}
