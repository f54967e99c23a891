/*
 * Holds two rows of the custom AdapterView, the default set and the definition. This container
 * keeps focus and tracks the focused row and a position within it, separately from each row's own
 * selected item. Keys move that focus, click the focused row at the focused position, and ask the
 * callback to close the menu or restart its auto-hide. prepare is meant to run on each showing so
 * focus starts at a row's selected item.
 */
package com.tencent.ktsdk.rotate.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.tencent.ktsdk.rotate.widget.AdapterView;

import java.util.ArrayList;

/**
 * The carousel's menu: a row for the default set and a row for the definition. Up/down moves
 * between rows, left/right moves the focused item, OK chooses it; BACK or MENU closes the menu,
 * any other key restarts its auto-hide.
 */
public class RotatePlayerMenuView extends LinearLayout {
    private final AdapterView<String> mDefaultRow;
    private final AdapterView<String> mDefinitionRow;
    private AdapterView<String> mFocusedRow;
    /**
     * Position within mFocusedRow. It is reset by focus and changed only by left and right.
     */
    private int mFocusedPos;
    private RotatePlayerMenuViewCallBack mCallBack;

    public interface RotatePlayerMenuViewCallBack {
        void makeDisappear();

        void autoDisappear();
    }

    public RotatePlayerMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setFocusable(true);
        setFocusableInTouchMode(true);
        mDefaultRow = new AdapterView<String>(context);
        mDefinitionRow = new AdapterView<String>(context);
        addView(mDefaultRow);
        addView(mDefinitionRow);
        mFocusedRow = mDefaultRow;
    }

    /** Starts a showing of the menu on the default-set row, at its selected item. */
    public void prepare() {
        // Falls back to the definition row only when the default row is empty and the definition
        // row has items; if both are empty, the default row is used.
        focus(mDefaultRow.getCount() > 0 || mDefinitionRow.getCount() == 0 ? mDefaultRow : mDefinitionRow);
    }

    public void setCallBack(RotatePlayerMenuViewCallBack callBack) {
        mCallBack = callBack;
    }

    public void setDefaultMenuView(int selection, ArrayList<String> items) {
        mDefaultRow.setItems(items, selection);
    }

    public void setDefaultOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mDefaultRow.setOnItemClickListener(listener);
    }

    public void setDefaultSelectionPos(int pos) {
        mDefaultRow.setSelection(pos);
    }

    public void setDefinitionMenuView(int selection, ArrayList<String> items) {
        mDefinitionRow.setItems(items, selection);
    }

    public void setDefinitionOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mDefinitionRow.setOnItemClickListener(listener);
    }

    public void setDefinitionSelectionPos(int pos) {
        mDefinitionRow.setSelection(pos);
    }

    private void focus(AdapterView<String> row) {
        mFocusedRow = row;
        // A negative selected position is raised to 0, so left, right and click start from the
        // first item.
        mFocusedPos = Math.max(row.getSelectedItemPosition(), 0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Back and the menu keys, including two vendor menu codes defined on
        // RotatePlayerVideoView, close the menu on release. They are consumed on press too, so
        // neither event reaches the views behind.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == RotatePlayerVideoView.PHILIPS_KEYCODE_MENU
                || keyCode == RotatePlayerVideoView.TIANWEI_KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_UP && mCallBack != null) {
                mCallBack.makeDisappear();
            }
            return true;
        }
        // Every other release is consumed without action, so each move or click happens once, on
        // press.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Up always returns to the default row, even when it is empty, and resets the
                // position to that row's selected item.
                focus(mDefaultRow);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Down moves to the definition row only when it has items, so focus never lands on
                // an empty second row.
                if (mDefinitionRow.getCount() > 0) {
                    focus(mDefinitionRow);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and right clamp instead of wrapping: in a row of 3 items, right from 2
                // stays at 2.
                if (mFocusedPos > 0) {
                    mFocusedPos--;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mFocusedPos < mFocusedRow.getCount() - 1) {
                    mFocusedPos++;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // A click returns straight away and does not restart the auto-hide.
                mFocusedRow.performItemClick(mFocusedPos);
                return true;
            default:
                // Unhandled keys go through the normal dispatch and also skip the auto-hide
                // restart.
                return super.dispatchKeyEvent(event);
        }
        // Reached only after up, down, left or right, each of which restarts the auto-hide.
        if (mCallBack != null) {
            mCallBack.autoDisappear();
        }
        return true;
    }
}
