/*
 * Debug helpers that write focus details through QLog at level 2 under one tag. getCurFocusView
 * logs and returns the activity's focused view, or null for a null activity. logFocusState logs
 * one view's focusable flag, focused flag and visibility.
 */
package com.tencent.qqconnect.tv.utils;

import android.app.Activity;
import android.view.View;

import com.tencent.device.QLog;

/**
 * Logs where the D-pad focus is.
 */
public class FocusLogUtil {

    private static final String TAG = "FocusLogUtil";

    public static View getCurFocusView(Activity activity) {
        // A null activity is logged as a null focus rather than failing.
        View view = activity == null ? null : activity.getCurrentFocus();
        QLog.d(TAG, 2, "current focus: " + view);
        return view;
    }

    public static void logFocusState(View view) {
        if (view == null) {
            QLog.d(TAG, 2, "view is null");
            return;
        }
        QLog.d(TAG, 2, view + " focusable: " + view.isFocusable() + ", focused: " + view.isFocused()
                + ", visibility: " + view.getVisibility());
    }
}
