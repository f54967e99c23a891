/*
 * Single no-argument callback for an image-deletion notification.
 */
package com.tencent.qqconnect.tv.callback;

public interface OnDelImageListener {
    void onDeleteImage();
}
