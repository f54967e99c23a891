package com.tencent.tads.lview;

import com.tencent.tads.main.ITadOrder;
import com.tencent.tads.manager.TadOrderManager;
import com.tencent.tads.utility.DetailBannerAdCallback;

import java.util.List;

/**
 * Loads the banner of a cover's detail page ("detailbanner") on the ad thread and gives the first order to its callback.
 */
public class DetailBannerAdLoader {
    private final String channelId;
    private final String coverId;
    private TadLoaderCallback callback;

    public DetailBannerAdLoader(String channelId, String coverId) {
        this.channelId = channelId;
        this.coverId = coverId;
    }

    public void setCallback(DetailBannerAdCallback callback) {
        this.callback = callback;
    }

    public void load() {
        TadOrderManager.run(new Runnable() {
            @Override
            public void run() {
                List<ITadOrder> orders = TadOrderManager.requestOrders("detailbanner", channelId, coverId);
                if (callback != null) {
                    callback.onOrderLoaded(orders.isEmpty() ? null : orders.get(0));
                }
            }
        });
    }
}
