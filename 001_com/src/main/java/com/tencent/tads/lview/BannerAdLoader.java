package com.tencent.tads.lview;

import com.tencent.tads.main.ITadOrder;
import com.tencent.tads.manager.TadOrderManager;
import com.tencent.tads.utility.BannerAdCallback;

import java.util.List;

/**
 * Loads the banner of a channel ("banner") on the ad thread and gives the first order to its callback.
 */
public class BannerAdLoader {
    private final String channelId;
    private TadLoaderCallback callback;

    public BannerAdLoader(String channelId) {
        this.channelId = channelId;
    }

    public void setCallback(BannerAdCallback callback) {
        this.callback = callback;
    }

    public void load() {
        TadOrderManager.run(new Runnable() {
            @Override
            public void run() {
                List<ITadOrder> orders = TadOrderManager.requestOrders("banner", channelId, null);
                if (callback != null) {
                    callback.onOrderLoaded(orders.isEmpty() ? null : orders.get(0));
                }
            }
        });
    }
}
