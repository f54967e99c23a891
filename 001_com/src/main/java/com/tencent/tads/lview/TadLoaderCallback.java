package com.tencent.tads.lview;

import com.tencent.tads.main.ITadOrder;

/**
 * Gets the order an ad place loaded, or null when the server has none for it.
 */
public interface TadLoaderCallback {
    void onOrderLoaded(ITadOrder order);
}
