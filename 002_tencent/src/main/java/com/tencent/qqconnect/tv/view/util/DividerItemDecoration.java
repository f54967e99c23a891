package com.tencent.qqconnect.tv.view.util;

import android.content.Context;

/**
 * Divider between list rows; orientation 1 = vertical list, 0 = horizontal. The divider is the
 * theme's android:listDivider.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
