/*
 * Top bar inflated with its children. onFinishInflate finds the four tabs, the unread badge, the
 * device-number item and the setting item, and hides the album tab on the Guangdian build before
 * linking the key listeners. Left and right links run through the visible tabs in order, then to
 * the device-number item and then to the setting item. Focusing a tab highlights it and asks
 * MainActivity to show that page by its fixed index. The unread count is kept here and shown
 * capped at "99+".
 */
package com.tencent.qqconnect.tv.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.activity.KnowSNActivity;
import com.tencent.qqconnect.tv.activity.MainActivity;
import com.tencent.qqconnect.tv.activity.SettingActivity;
import com.tencent.qqconnect.tv.focushelper.MyKeyDpadFocusChangeListener;
import com.tencent.qqconnect.tv.focushelper.MyTabKeyDpadListener;

/**
 * 顶部栏: logo, the tabs (contacts, messages, album, monitor), the unread counter, the device number and
 * the setting item, all declared as its children in activity_main. A tab that takes focus shows
 * its page (MainActivity.replaceFragment); left/right move along the bar through the tabs' key
 * listeners, and down goes into the page (the fragments set that). The device number opens
 * KnowSNActivity, the setting item SettingActivity.
 */
public class ViewPagerIndicator extends LinearLayout {

    /**
     * Border colours of the device-number and setting items, unfocused and focused.
     */
    private static final int BORDER_NORMAL = Color.WHITE;
    private static final int BORDER_FOCUSED = 0xFFFE7000;

    /**
     * Fixed order: the index here is the page index passed to replaceFragment and
     * highlightTextView, even when a tab is hidden.
     */
    private TextView[] mTabs;
    private TextView mUnReadView;
    private ExpandRoundImageView mDeviceQQ;
    private ExpandRoundImageView mSetting;
    /**
     * Always 0 or more; the badge shows it capped at 99+.
     */
    private int mUnReadCount;
    /**
     * Passed to KnowSNActivity when the device-number item is clicked.
     */
    private long mDeviceSN;

    public ViewPagerIndicator(Context context) {
        super(context);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation, which is why the lookups happen here and not in the
        // constructors.
        super.onFinishInflate();
        mTabs = new TextView[]{
                (TextView) findViewById(R.id.tv_title_contact),
                (TextView) findViewById(R.id.tv_title_message),
                (TextView) findViewById(R.id.tv_title_album),
                (TextView) findViewById(R.id.tv_title_monitor)};
        mUnReadView = (TextView) findViewById(R.id.tv_unread_count);
        mDeviceQQ = (ExpandRoundImageView) findViewById(R.id.id_device_qq);
        mSetting = (ExpandRoundImageView) findViewById(R.id.id_indicator_setting);
        // MainActivity leaves the album page out on this version.
        if (CommonApplication.isGuangdianVersion()) {
            // Hiding the album tab before initListeners means it is skipped when the left/right
            // chain is built.
            mTabs[2].setVisibility(View.GONE);
        }
        initListeners();
    }

    private void initListeners() {
        Context context = getContext();
        // Parallel to mTabs: entry i handles the keys of tab i.
        MyKeyDpadFocusChangeListener[] tabListeners = {
                MyTabKeyDpadListener.getContactTabKeyListener(context),
                MyTabKeyDpadListener.getMessageTabKeyListener(context),
                MyTabKeyDpadListener.getAlbumTabKeyListener(context),
                MyTabKeyDpadListener.getMonitorTabKeyListener(context)};
        // The last visible tab so far, which becomes the left neighbour of the next visible one.
        View lastTab = null;
        for (int i = 0; i < mTabs.length; i++) {
            final int index = i;
            TextView tab = mTabs[i];
            if (tab.getVisibility() != View.VISIBLE) {
                continue;
            }
            MyKeyDpadFocusChangeListener listener = tabListeners[i];
            // The first visible tab gets a null left view.
            listener.setKeyLeftFocusView(lastTab);
            if (lastTab != null) {
                // Replaces the earlier right link to mDeviceQQ with this tab. Only the last
                // visible tab keeps mDeviceQQ on its right. With the album tab hidden, messages
                // links right to monitor.
                tabListeners[indexOf(lastTab)].setKeyRightFocusView(tab);
            }
            listener.setKeyRightFocusView(mDeviceQQ);
            tab.setOnKeyListener(listener);
            tab.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        highlightTextView(index, false);
                        // The page switch happens only when the bar's context is a MainActivity.
                        // Elsewhere only the highlight changes.
                        if (getContext() instanceof MainActivity) {
                            ((MainActivity) getContext()).replaceFragment(index);
                        }
                    }
                }
            });
            lastTab = tab;
        }

        MyKeyDpadFocusChangeListener deviceQQListener = MyTabKeyDpadListener.getDeviceQQListener(context);
        // Left from the device-number item goes back to the last visible tab.
        deviceQQListener.setKeyLeftFocusView(lastTab);
        deviceQQListener.setKeyRightFocusView(mSetting);
        mDeviceQQ.setOnKeyListener(deviceQQListener);
        mDeviceQQ.setOnFocusChangeListener(mBorderFocusListener);
        mDeviceQQ.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), KnowSNActivity.class);
                // The serial number is passed as text under the "deviceQQ" extra. It is 0 until
                // setDeviceSN is called.
                intent.putExtra("deviceQQ", String.valueOf(mDeviceSN));
                getContext().startActivity(intent);
            }
        });

        MyKeyDpadFocusChangeListener settingListener = MyTabKeyDpadListener.getSettingKeyListener(context);
        // No right view is set, so the setting item ends the chain.
        settingListener.setKeyLeftFocusView(mDeviceQQ);
        mSetting.setOnKeyListener(settingListener);
        mSetting.setOnFocusChangeListener(mBorderFocusListener);
        mSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), SettingActivity.class));
            }
        });
    }

    /**
     * Returns -1 for a view that is not a tab. initListeners passes only tabs from mTabs.
     */
    private int indexOf(View tab) {
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == tab) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A field initializer runs during construction, so the listener exists before onFinishInflate
     * uses it.
     */
    private final OnFocusChangeListener mBorderFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ((ExpandRoundImageView) v).setBorderColor(hasFocus ? BORDER_FOCUSED : BORDER_NORMAL);
        }
    };

    /**
     * Shows tab index (0 contacts, 1 messages, 2 album, 3 monitor) as the current one; with requestFocus it
     * also takes the focus.
     */
    public void highlightTextView(int index, boolean requestFocus) {
        int normal = getResources().getColor(R.color.tab_text_default);
        int highlight = getResources().getColor(R.color.tab_text_highlight);
        for (int i = 0; i < mTabs.length; i++) {
            // An index outside 0–3, such as -1, leaves every tab in the normal colour.
            mTabs[i].setTextColor(i == index ? highlight : normal);
        }
        // Focus is requested only for a valid index. A hidden tab cannot take focus.
        if (requestFocus && index >= 0 && index < mTabs.length) {
            mTabs[index].requestFocus();
        }
    }

    public void setDeviceSN(long sn) {
        mDeviceSN = sn;
        // The label shows the number after "设备号 ".
        mDeviceQQ.setText("设备号 " + sn);
    }

    public void setUnReadMsgCount(int count) {
        // Negative counts are clamped to 0, which hides the badge.
        mUnReadCount = Math.max(0, count);
        if (mUnReadCount == 0) {
            mUnReadView.setVisibility(View.GONE);
        } else {
            // 150 shows "99+" while the exact count is kept.
            mUnReadView.setText(mUnReadCount > 99 ? "99+" : String.valueOf(mUnReadCount));
            mUnReadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds delta (negative when messages are read) to the unread count.
     */
    public void setAddUnReadMsgCount(int delta) {
        // Works from the clamped count: 2 with delta -5 gives 0, not -3.
        setUnReadMsgCount(mUnReadCount + delta);
    }
}
