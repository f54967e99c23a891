package com.tencent.ktsdk.rotate.util;

import android.content.Context;
import android.view.View;

import com.tencent.ktsdk.rotate.widget.PlayerErrorView;

/**
 * Decides how a player error is shown. A buffer timeout (255/255) while a lower definition exists
 * is only a toast (the user may pick a lower one); every other error fills the error view with the
 * error's codes and shows it. Returns whether the error view is shown.
 */
public class PlayerUtil {
    private static final int ERROR_BUFFER = 255;

    public interface ToastCallback {
        void showToast(String strToast);
    }

    public static boolean doErrorTip(Context context, int model, int what, int extra, String detail,
                                     PlayerErrorView errorView, ToastCallback toastCallback, int scene,
                                     boolean isWorstDef) {
        if (model == ERROR_BUFFER && what == ERROR_BUFFER && !isWorstDef) {
            if (toastCallback != null) {
                toastCallback.showToast(detail);
            }
            return false;
        }
        if (errorView == null) {
            return false;
        }
        errorView.setErrorText(model + "," + what + (extra != 0 ? "," + extra : "")
                + (detail != null && detail.length() > 0 ? " " + detail : ""));
        errorView.setVisibility(View.VISIBLE);
        return true;
    }
}
