package com.tencent.qqmusicsdk.network.utils.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs jobs on a pool of threads; a job can ask whether it was cancelled.
 */
public class ThreadPool {

    public interface Job<T> {
        T run(JobContext jc);
    }

    public interface JobContext {
        boolean isCancelled();
    }

    private final ExecutorService mExecutor;

    public ThreadPool(int threads) {
        mExecutor = Executors.newFixedThreadPool(threads);
    }

    public <T> Future<T> submit(final Job<T> job) {
        final Future<?>[] self = new Future<?>[1];
        final JobContext jc = new JobContext() {
            @Override
            public boolean isCancelled() {
                return self[0] != null && self[0].isCancelled();
            }
        };
        Future<T> future = mExecutor.submit(new Callable<T>() {
            @Override
            public T call() {
                return job.run(jc);
            }
        });
        self[0] = future;
        return future;
    }
}
