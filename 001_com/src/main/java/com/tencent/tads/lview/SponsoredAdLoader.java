/*
 * Loads the sponsor order of one channel and cover through TadOrderManager's single ad thread. The
 * callback set by setCallback is read when the queued task runs and is called on the ad thread
 * with the first order, or with null.
 */
package com.tencent.tads.lview;

import com.tencent.tads.main.ITadOrder;
import com.tencent.tads.manager.TadOrderManager;
import com.tencent.tads.utility.SponsoredAdCallback;

import java.util.List;

/**
 * Loads the sponsor of a cover ("sponsor") on the ad thread and gives the first order to its callback.
 */
public class SponsoredAdLoader {
    private final String channelId;
    private final String coverId;
    private TadLoaderCallback callback;

    public SponsoredAdLoader(String channelId, String coverId) {
        this.channelId = channelId;
        this.coverId = coverId;
    }

    public void setCallback(SponsoredAdCallback callback) {
        this.callback = callback;
    }

    public void load() {
        TadOrderManager.run(new Runnable() {
            @Override
            public void run() {
                // requestOrders returns an empty list, never null, when the server cannot be
                // reached, so the isEmpty check below covers that case too.
                List<ITadOrder> orders = TadOrderManager.requestOrders("sponsor", channelId, coverId);
                if (callback != null) {
                    callback.onOrderLoaded(orders.isEmpty() ? null : orders.get(0));
                }
            }
        });
    }
}
