package com.tencent.tads.data;

import com.tencent.tads.main.IAdUtil;
import com.tencent.tads.main.IChannelAdLoader;
import com.tencent.tads.main.ITadOrder;

import java.util.List;

/**
 * The stream ads of one channel: the orders loaded for it are handed to the app's listener.
 */
public class ChannelAdLoader implements IChannelAdLoader {
    private final String channel;
    private final IAdUtil.OnAdRefreshListener listener;

    public ChannelAdLoader(String channel, IAdUtil.OnAdRefreshListener listener) {
        this.channel = channel;
        this.listener = listener;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    /** Tells the listener of each of the channel's orders. */
    public void setOrders(List<ITadOrder> newOrders) {
        if (listener != null) {
            for (ITadOrder order : newOrders) {
                listener.onAdRefresh(order);
            }
        }
    }
}
