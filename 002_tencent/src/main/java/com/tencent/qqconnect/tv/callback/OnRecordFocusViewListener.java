/*
 * Callback that receives a view together with an integer folder value.
 */
package com.tencent.qqconnect.tv.callback;

import android.view.View;

public interface OnRecordFocusViewListener {
    void onRecordFocusView(View v, int folder);
}
