package com.tencent.tads.utility;

import com.tencent.tads.data.TadOrder;
import com.tencent.tads.lview.TadLoaderCallback;
import com.tencent.tads.main.IAdUtil;
import com.tencent.tads.main.ITadOrder;

/**
 * Keeps the sponsor order loaded for the app (so its pings find it by id) and tells the app's listener.
 */
public class SponsoredAdCallback implements TadLoaderCallback {
    private final IAdUtil adUtil;
    private final IAdUtil.OnAdRefreshListener listener;

    SponsoredAdCallback(IAdUtil adUtil, IAdUtil.OnAdRefreshListener listener) {
        this.adUtil = adUtil;
        this.listener = listener;
    }

    @Override
    public void onOrderLoaded(ITadOrder order) {
        if (order instanceof TadOrder) {
            TadUtilImpl.sponsoredOrders.put(order.getId(), (TadOrder) order);
        }
        if (listener != null) {
            listener.onAdRefresh(order);
        }
    }
}
