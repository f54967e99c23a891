package com.tencent.ktsdk.main.sdk_interface;

import android.view.View;

/**
 * Rotate (carousel) player module, created by name by TvTencentSdk.getRotateObj.
 */
public interface RotateInterface {
    interface OnErrorListener {
        void onErrorListener(int errType, int errCode, View.OnClickListener retry, View.OnClickListener feedback);
    }

    interface OnToastInfoListener {
        void onShowToastInfo(int resIdOrCode, int duration);
    }
}
