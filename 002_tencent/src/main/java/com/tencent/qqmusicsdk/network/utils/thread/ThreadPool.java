/*
 * Runs each submitted Job on a fixed set of threads. submit wraps the job in a Callable that calls
 * run with one shared, stateless JobContext, and it returns the executor's Future for the job's
 * result. Jobs beyond the thread count wait in the executor's queue.
 */
package com.tencent.qqmusicsdk.network.utils.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs jobs on a pool of threads.
 */
public class ThreadPool {

    public interface Job<T> {
        T run(JobContext jc);
    }

    public interface JobContext {
    }

    private static final JobContext JOB_CONTEXT = new JobContext() {
    };

    private final ExecutorService mExecutor;

    public ThreadPool(int threads) {
        mExecutor = Executors.newFixedThreadPool(threads);
    }

    public <T> Future<T> submit(final Job<T> job) {
        return mExecutor.submit(new Callable<T>() {
            @Override
            public T call() {
                return job.run(JOB_CONTEXT);
            }
        });
    }
}
