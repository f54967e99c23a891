/*
 * Single callback reporting that all images were deleted, with an upload flag.
 */
package com.tencent.qqconnect.tv.callback;

public interface OnDelAllImageListener {
    void onDelAllImage(boolean isUpload);
}
