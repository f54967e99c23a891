/*
 * Keeps its own copy of the items and one text child per item, built in the same order, so one
 * position indexes both the list and the children. setItems rebuilds both and then applies the
 * selection again. setSelection only recolours the children. performItemClick is how a click
 * reaches the listener, and it passes the position as the id too.
 */
package com.tencent.ktsdk.rotate.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of items (shown by their text) with one selected, driven by the remote: the menu rows of
 * the carousel. The selected item is highlighted; a click reports the item's position.
 */
public class AdapterView<T> extends LinearLayout {
    private final List<T> mItems = new ArrayList<T>();
    /**
     * -1 means nothing is selected; it stays -1 only while the item list is empty.
     */
    private int mSelection = -1;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public AdapterView(Context context) {
        this(context, null);
    }

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setItems(List<T> items, int selection) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        // The children are removed and rebuilt so that child i always shows item i.
        removeAllViews();
        for (T item : mItems) {
            TextView tv = new TextView(getContext());
            tv.setText(String.valueOf(item));
            tv.setTextColor(Color.WHITE);
            tv.setPadding(20, 10, 20, 10);
            addView(tv);
        }
        setSelection(selection);
    }

    public int getCount() {
        return mItems.size();
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    public int getSelectedItemPosition() {
        return mSelection;
    }

    public void setSelection(int position) {
        // An out-of-range position falls back to the first item, or to -1 when the list is empty.
        // With three items, setSelection(5) selects 0 and setSelection(-2) selects 0 too.
        mSelection = position >= 0 && position < mItems.size() ? position : (mItems.isEmpty() ? -1 : 0);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i == mSelection ? Color.DKGRAY : Color.TRANSPARENT);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public boolean performItemClick(int position) {
        // With no listener or a bad position, nothing is reported and false tells the caller the
        // click was not handled.
        if (mOnItemClickListener == null || position < 0 || position >= mItems.size()) {
            return false;
        }
        mOnItemClickListener.onItemClick(this, getChildAt(position), position, position);
        return true;
    }
}
