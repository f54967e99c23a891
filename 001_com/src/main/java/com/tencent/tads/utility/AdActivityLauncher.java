/*
 * Sends an ACTION_VIEW intent for the order's url. It does nothing without an order or a URL, and
 * logs instead of throwing when no activity handles the intent.
 */
package com.tencent.tads.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.tads.data.TadOrder;
import com.tencent.tads.main.SLog;

/**
 * Opens the page of an ad order in the browser.
 */
public class AdActivityLauncher {
    public static void startAdActivity(Context context, TadOrder order) {
        if (order == null || TextUtils.isEmpty(order.url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(order.url));
        // Needed because the context may not be an activity, and starting an activity from such a
        // context without this flag fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SLog.e("AdActivityLauncher", "no browser for " + order.url);
        }
    }
}
