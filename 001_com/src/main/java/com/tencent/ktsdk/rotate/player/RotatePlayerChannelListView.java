/*
 * Shows channel titles in a ListView that never takes focus, so this container receives the keys
 * and drives the selection itself. It keeps its own index, mSelection, in step with the list's
 * checked and scrolled-to row. setChannelListView replaces the titles from channel infos and
 * reselects. The optional key listener can consume any key before navigation runs. Choosing a
 * channel is reported through the item click listener, with the selected index as both position
 * and id.
 */
package com.tencent.ktsdk.rotate.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.ktsdk.rotate.util.ResHelper;

import java.util.ArrayList;

/**
 * The carousel's channel list: the channel titles with one selected. The key listener sees each
 * key first; up/down then move the selection (wrapping) and OK chooses the selected channel.
 */
public class RotatePlayerChannelListView extends LinearLayout {
    private final ListView mListView;
    private final ArrayList<String> mTitles = new ArrayList<String>();
    private final ArrayAdapter<String> mAdapter;
    /**
     * Index of the current channel in mTitles. It changes only through setChannelSelectionPos, so
     * an out-of-range position passed after the list shrinks leaves the old index in place.
     */
    private int mSelection;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private OnMyKeyListener mOnMyKeyListener;
    private RotatePlayerChannelListViewCallBack mCallBack;

    public interface RotatePlayerChannelListViewCallBack {
        void makeDisappear();

        void autoDisappear();
    }

    public interface OnMyKeyListener {
        boolean onChannelListKey(int keyCode, KeyEvent event);
    }

    public RotatePlayerChannelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setFocusable(true);
        setFocusableInTouchMode(true);
        mListView = new ListView(context);
        // Keeping the list unfocusable makes arrow keys reach this container's dispatchKeyEvent
        // instead of the ListView's own navigation.
        mListView.setFocusable(false);
        // Single choice lets setItemChecked mark exactly one row as the current channel.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mAdapter = new ArrayAdapter<String>(context,
                ResHelper.getLayoutResIDByName(context, "kttv_rotate_layout_channel_item"), mTitles);
        mListView.setAdapter(mAdapter);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setChannelListView(int selection, ArrayList<RotatePlayerChannelInfo> channels) {
        // mTitles is the adapter's backing list, so it is refilled in place and
        // notifyDataSetChanged makes the list redraw from it.
        mTitles.clear();
        for (RotatePlayerChannelInfo channel : channels) {
            mTitles.add(channel.getChannelTitle());
        }
        mAdapter.notifyDataSetChanged();
        setChannelSelectionPos(selection);
    }

    public void setChannelSelectionPos(int pos) {
        // Positions outside the titles, which is every position when the list is empty, are
        // ignored and leave the selection unchanged.
        if (pos < 0 || pos >= mTitles.size()) {
            return;
        }
        mSelection = pos;
        mListView.setItemChecked(pos, true);
        mListView.setSelection(pos);
    }

    public int getSelectedItem() {
        return mSelection;
    }

    public void setChannelOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setChannelOnKeyListener(OnMyKeyListener listener) {
        mOnMyKeyListener = listener;
    }

    public void setCallBack(RotatePlayerChannelListViewCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // The external listener sees every key, on both press and release, and returning true ends
        // all handling here.
        if (mOnMyKeyListener != null && mOnMyKeyListener.onChannelListKey(keyCode, event)) {
            return true;
        }
        // When there are no titles, navigation is skipped, so the wrap arithmetic below never runs
        // with a size of 0.
        if (mTitles.isEmpty()) {
            return super.dispatchKeyEvent(event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Acts on press, so key repeat keeps moving; the release is consumed. Up wraps
                    // from the first row to the last: with 5 titles, up from 0 selects 4.
                    setChannelSelectionPos(mSelection > 0 ? mSelection - 1 : mTitles.size() - 1);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Down wraps from the last row to the first: with 5 titles, down from 4
                    // selects 0.
                    setChannelSelectionPos(mSelection < mTitles.size() - 1 ? mSelection + 1 : 0);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Fires on release, so each press chooses the channel once. It passes a null view
                // and the selection as both position and id.
                if (event.getAction() == KeyEvent.ACTION_UP && mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mListView, null, mSelection, mSelection);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }
}
