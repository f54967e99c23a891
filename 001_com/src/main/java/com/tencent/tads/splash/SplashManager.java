/*
 * Runs the splash order request off the caller's thread through TadOrderManager.run, then posts
 * the outcome to the main looper. The listener is therefore called on the main thread, with either
 * the first order or a no-ad call.
 */
package com.tencent.tads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tads.main.IAdUtil;
import com.tencent.tads.main.ITadOrder;
import com.tencent.tads.manager.TadOrderManager;

import java.util.List;

/**
 * Asks for the splash ad ("splash") and tells the app on its main thread whether one is shown.
 */
public class SplashManager {
    public static void requestSplashAd(final IAdUtil.OnSplashAdShowListener listener, Context context) {
        final Handler main = new Handler(Looper.getMainLooper());
        TadOrderManager.run(new Runnable() {
            @Override
            public void run() {
                List<ITadOrder> orders = TadOrderManager.requestOrders("splash", null, null);
                // Only the first order counts; an empty list and a first order reporting isEmpty
                // both end as no ad.
                final ITadOrder order = orders.isEmpty() || orders.get(0).isEmpty() ? null : orders.get(0);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is checked here, after the request, so the request still
                        // runs without one.
                        if (listener == null) {
                            return;
                        }
                        if (order != null) {
                            listener.onSplashAd(order);
                        } else {
                            listener.onNoSplashAd();
                        }
                    }
                });
            }
        });
    }
}
