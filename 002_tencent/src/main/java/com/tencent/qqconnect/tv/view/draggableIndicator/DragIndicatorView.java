package com.tencent.qqconnect.tv.view.draggableIndicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A small count badge (a TextView); OnIndicatorDismiss is told when the badge is dismissed.
 */
public class DragIndicatorView extends TextView {

    public interface OnIndicatorDismiss {
        void OnDismiss(DragIndicatorView view, String ID);
    }

    public DragIndicatorView(Context context) {
        super(context);
    }

    public DragIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
