/*
 * Loads the poster order of one channel and cover. load queues a task on TadOrderManager's single
 * ad thread, which requests "poster" orders and hands the first, or null for an empty list, to the
 * callback on that thread. The callback field is read only when the task runs, so setCallback must
 * come before then.
 */
package com.tencent.tads.lview;

import com.tencent.tads.main.ITadOrder;
import com.tencent.tads.manager.TadOrderManager;
import com.tencent.tads.utility.PosterAdCallback;

import java.util.List;

/**
 * Loads the poster of a cover ("poster") on the ad thread and gives the first order to its callback.
 */
public class PosterAdLoader {
    private final String channelId;
    private final String coverId;
    private TadLoaderCallback callback;

    public PosterAdLoader(String channelId, String coverId) {
        this.channelId = channelId;
        this.coverId = coverId;
    }

    public void setCallback(PosterAdCallback callback) {
        this.callback = callback;
    }

    public void load() {
        TadOrderManager.run(new Runnable() {
            @Override
            public void run() {
                List<ITadOrder> orders = TadOrderManager.requestOrders("poster", channelId, coverId);
                if (callback != null) {
                    callback.onOrderLoaded(orders.isEmpty() ? null : orders.get(0));
                }
            }
        });
    }
}
