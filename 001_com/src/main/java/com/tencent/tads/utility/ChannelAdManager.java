/*
 * Keeps one ChannelAdLoader per channel name in a static concurrent map. Items reported as shown
 * become once-only exposures queued in TadReporter, which sends them on its flush.
 */
package com.tencent.tads.utility;

import android.view.View;

import com.tencent.tads.data.ChannelAdLoader;
import com.tencent.tads.data.TadEmptyItem;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.report.TadReporter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The channels with stream ads: their loaders, and the stream items shown
 * (an ad item shown counts as its exposure).
 */
public class ChannelAdManager {
    private static final ChannelAdManager instance = new ChannelAdManager();
    private static final Map<String, ChannelAdLoader> loaders = new ConcurrentHashMap<String, ChannelAdLoader>();

    public static ChannelAdManager getInstance() {
        return instance;
    }

    public static void addChannelAd(ChannelAdLoader loader) {
        // A second loader for the same channel replaces the first.
        loaders.put(loader.getChannel(), loader);
    }

    public static ChannelAdLoader getLoader(String channel) {
        // The null check matters because ConcurrentHashMap throws on a null key.
        return channel == null ? null : loaders.get(channel);
    }

    public static void setCurChannelId(String channelId) {
    }

    public void addImpressionItem(View container, View item, Object data, int position) {
        // Only TadOrder and TadEmptyItem data are counted, and any other item is ignored; once is
        // true, so a repeat of the same oid is dropped.
        if (data instanceof TadOrder) {
            TadReporter.pingExposure((TadOrder) data, true);
        } else if (data instanceof TadEmptyItem) {
            TadReporter.pingEmptyExposure((TadEmptyItem) data, true);
        }
    }
}
