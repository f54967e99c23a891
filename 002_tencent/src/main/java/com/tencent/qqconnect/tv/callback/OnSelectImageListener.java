/*
 * Callback that delivers the current list of selected image strings.
 */
package com.tencent.qqconnect.tv.callback;

import java.util.List;

public interface OnSelectImageListener {
    void onSelectImage(List<String> tempList);
}
