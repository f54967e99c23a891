/*
 * Callbacks a navigator gets from its indicator: attach, detach, data changes, and page scroll,
 * scroll-state and selection events.
 */
package com.tencent.qqconnect.tv.view.magicindicator;

/**
 * 导航接口
 */

public interface IPagerNavigator {
    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void notifyDataSetChanged();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageScrollStateChanged(int state);

    void onPageSelected(int position);
}
