/*
 * Lazily creates one ThreadPool built with the value 2; getDefault is synchronized so concurrent
 * first calls still share one instance.
 */
package com.tencent.qqmusicsdk.network.utils.thread;

/**
 * The SDK's shared job pool.
 */
public class PriorityThreadPool extends ThreadPool {

    private static PriorityThreadPool sDefault;

    private PriorityThreadPool(int threads) {
        super(threads);
    }

    public static synchronized PriorityThreadPool getDefault() {
        if (sDefault == null) {
            sDefault = new PriorityThreadPool(2);
        }
        return sDefault;
    }
}
