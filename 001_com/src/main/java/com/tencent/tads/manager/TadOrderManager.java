/*
 * Fetches and caches the orders of the app's ad places. requestOrders builds the query, fetches
 * the ad XML synchronously, and turns order nodes into TadOrder and empty nodes into TadEmptyItem,
 * recording each with an id in allOrders. Loaders and the channel methods queue their work on one
 * lazily made single-thread executor, so loads run one at a time in submission order. That is how
 * loadChannelAd sees stream orders stored by an earlier refresh or update. stopService shuts the
 * executor down, and the next run makes a new one.
 */
package com.tencent.tads.manager;

import com.tencent.ads.data.AdParams;
import com.tencent.ads.network.AdNetworkClient;
import com.tencent.ads.utility.XmlUtils;
import com.tencent.tads.data.ChannelAdLoader;
import com.tencent.tads.data.TadEmptyItem;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.main.ITadOrder;
import com.tencent.tads.service.ImpressionConfig;
import com.tencent.tads.utility.ChannelAdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The orders of the app's ad places, asked from the ad server ("otype=tad" with the place "loc",
 * the channel and the cover); the answer is
 * {@code <root><order><oid/><url/><exposure/><click/><mind/></order><empty><oid/><exposure/></empty></root>}.
 * Every order loaded is kept by id; the stream (channel) orders also by channel.
 */
public class TadOrderManager {
    /**
     * Every order with an id, from any place; a later load with the same id replaces the entry,
     * and nothing here clears it.
     */
    private static final Map<String, ITadOrder> allOrders = new ConcurrentHashMap<String, ITadOrder>();
    /**
     * Stream orders only, by id; cleared by stopService(true).
     */
    private static final Map<String, ITadOrder> streamOrders = new ConcurrentHashMap<String, ITadOrder>();
    /**
     * Each channel's latest stream list, replaced whole on every load.
     */
    private static final Map<String, List<ITadOrder>> channelOrders = new ConcurrentHashMap<String, List<ITadOrder>>();
    private static ExecutorService executor;

    /**
     * Synchronized, as stopService is, so both see the same executor field.
     */
    private static synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /** Runs a load on the ad thread. */
    public static void run(Runnable task) {
        executor().execute(task);
    }

    /** Asks the server for the orders of a place; an unreachable server gives none. */
    public static List<ITadOrder> requestOrders(String loc, String channel, String coverId) {
        List<ITadOrder> orders = new ArrayList<ITadOrder>();
        Map<String, String> query = new HashMap<String, String>();
        query.put("otype", "tad");
        query.put("loc", loc);
        // A null channel or cover is sent as an empty value rather than left out.
        query.put("chid", channel == null ? "" : channel);
        query.put("coverid", coverId == null ? "" : coverId);
        AdParams params = new AdParams(ImpressionConfig.getInstance().getAdXmlUrl());
        params.setExtras(query);
        Document doc = AdNetworkClient.fetchDocument(params);
        // A failed fetch gives an empty list, never null.
        if (doc == null) {
            return orders;
        }
        // Real orders are added before empty places, so the loaders' get(0) picks a real order
        // whenever the answer has one.
        for (Node node : XmlUtils.getNodeList(doc, "/root/order[*]")) {
            orders.add(new TadOrder(XmlUtils.getValue(node, "order/oid"), loc, channel,
                    XmlUtils.getValue(node, "order/url"), XmlUtils.getValue(node, "order/exposure"),
                    XmlUtils.getValue(node, "order/click"), XmlUtils.getValue(node, "order/mind")));
        }
        for (Node node : XmlUtils.getNodeList(doc, "/root/empty[*]")) {
            orders.add(new TadEmptyItem(XmlUtils.getValue(node, "empty/oid"), loc, channel,
                    XmlUtils.getValue(node, "empty/exposure")));
        }
        // Orders without an oid are still returned but cannot be found later by findOrder.
        for (ITadOrder order : orders) {
            if (order.getId() != null) {
                allOrders.put(order.getId(), order);
            }
        }
        return orders;
    }

    public static ITadOrder findOrder(String oid) {
        return oid == null ? null : allOrders.get(oid);
    }

    public static ITadOrder getStreamOrder(String oid) {
        return oid == null ? null : streamOrders.get(oid);
    }

    private static void loadStream(String channel) {
        List<ITadOrder> orders = requestOrders("stream", channel, null);
        for (ITadOrder order : orders) {
            if (order.getId() != null) {
                streamOrders.put(order.getId(), order);
            }
        }
        // Stored even when empty, so a later loadChannelAd after a failed fetch hands the loader
        // an empty list.
        channelOrders.put(channel, orders);
    }

    /** Loads the stream orders of these channels and hands them to their registered loaders. */
    public static void updateChannelAd(final ArrayList<String> channels) {
        run(new Runnable() {
            @Override
            public void run() {
                for (String channel : channels) {
                    loadStream(channel);
                    // A channel with no registered loader still has its orders cached for a later
                    // loadChannelAd.
                    ChannelAdLoader loader = ChannelAdManager.getLoader(channel);
                    if (loader != null) {
                        loader.setOrders(channelOrders.get(channel));
                    }
                }
            }
        });
    }

    public static void refreshChannelAd(final ChannelAdLoader loader) {
        run(new Runnable() {
            @Override
            public void run() {
                loadStream(loader.getChannel());
            }
        });
    }

    /** Hands the loader its channel's orders (after any refresh asked before). */
    public static void loadChannelAd(final ChannelAdLoader loader, Object unused) {
        run(new Runnable() {
            @Override
            public void run() {
                List<ITadOrder> orders = channelOrders.get(loader.getChannel());
                // A channel never loaded gives the loader an empty list rather than null.
                loader.setOrders(orders == null ? new ArrayList<ITadOrder>() : orders);
            }
        });
    }

    /** Stops the loads still pending; with clear, also forgets the stream orders. */
    public static synchronized void stopService(boolean clear) {
        if (executor != null) {
            // shutdownNow interrupts the running load and drops the queued ones, so their
            // callbacks may never fire.
            executor.shutdownNow();
            // Nulled so the next run creates a fresh executor.
            executor = null;
        }
        // allOrders is kept either way, so findOrder still answers for orders loaded before the
        // stop.
        if (clear) {
            streamOrders.clear();
            channelOrders.clear();
        }
    }
}
