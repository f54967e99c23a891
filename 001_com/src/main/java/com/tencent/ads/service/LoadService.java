package com.tencent.ads.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background loads of the SDK (ad images and videos); stop() ends the ones still running when an
 * ad view is destroyed.
 */
public class LoadService {
    private static final LoadService instance = new LoadService();
    private ExecutorService executor;

    public static LoadService getInstance() {
        return instance;
    }

    public synchronized void load(Runnable task) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
