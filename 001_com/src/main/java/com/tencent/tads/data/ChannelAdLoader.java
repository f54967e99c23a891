package com.tencent.tads.data;

import com.tencent.tads.main.IAdUtil;
import com.tencent.tads.main.IChannelAdLoader;
import com.tencent.tads.main.ITadOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * The stream ads of one channel: the orders loaded for it, handed to the app's listener.
 */
public class ChannelAdLoader implements IChannelAdLoader {
    private final String channel;
    private final IAdUtil.OnAdRefreshListener listener;
    private final List<ITadOrder> orders = new ArrayList<ITadOrder>();

    public ChannelAdLoader(String channel, IAdUtil.OnAdRefreshListener listener) {
        this.channel = channel;
        this.listener = listener;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    public synchronized List<ITadOrder> getOrders() {
        return new ArrayList<ITadOrder>(orders);
    }

    /** Takes the channel's orders and tells the listener of each. */
    public void setOrders(List<ITadOrder> newOrders) {
        synchronized (this) {
            orders.clear();
            orders.addAll(newOrders);
        }
        if (listener != null) {
            for (ITadOrder order : newOrders) {
                listener.onAdRefresh(order);
            }
        }
    }
}
