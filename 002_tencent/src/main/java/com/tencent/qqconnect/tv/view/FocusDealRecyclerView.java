/*
 * A RecyclerView whose smoothToCenter smooth-scrolls so that a child's centre meets the padded
 * centre of the list. The offset is computed only on the axes the layout manager can scroll;
 * nothing happens without a layout manager or when the offset is zero.
 */
package com.tencent.qqconnect.tv.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that scrolls the focused item to its centre.
 */
public class FocusDealRecyclerView extends RecyclerView {

    public FocusDealRecyclerView(Context context) {
        super(context);
    }

    public FocusDealRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusDealRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Smooth-scrolls so that the child's centre meets the list's centre, along the axis the
     * layout scrolls.
     */
    public void smoothToCenter(View child) {
        if (child == null || getLayoutManager() == null) {
            return;
        }
        int dx = 0;
        int dy = 0;
        if (getLayoutManager().canScrollHorizontally()) {
            // Uses the child's left and right edges in this view's coordinates, so the child is
            // expected to be a direct child of the list.
            int childCenter = (child.getLeft() + child.getRight()) / 2;
            int center = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2;
            // Width 1000, no padding, child 100–300: the child's centre is 200 and the list's is
            // 500, so dx is -300 and the content moves right until the child is centred.
            dx = childCenter - center;
        }
        if (getLayoutManager().canScrollVertically()) {
            int childCenter = (child.getTop() + child.getBottom()) / 2;
            int center = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2;
            dy = childCenter - center;
        }
        // A child that is already centred starts no scroll.
        if (dx != 0 || dy != 0) {
            smoothScrollBy(dx, dy);
        }
    }
}
