package com.tencent.av.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs jobs on a pool of worker threads, in the order given; a job's listener (if any) is called
 * on the worker thread once the job has run.
 */
public class ThreadPool {

    private static final long KEEP_ALIVE_SECONDS = 10;

    private final ThreadPoolExecutor mExecutor;

    public interface Job<T> {
        T run(JobContext jc);
    }

    public interface JobContext {
    }

    public ThreadPool(int coreSize, int maxSize) {
        mExecutor = new ThreadPoolExecutor(coreSize, maxSize, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public <T> Future<T> submit(Job<T> job) {
        return submit(job, null);
    }

    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
        Worker<T> worker = new Worker<>(job, listener);
        mExecutor.execute(worker);
        return worker;
    }

    private static class Worker<T> implements Runnable, Future<T>, JobContext {
        private final Job<T> mJob;
        private final FutureListener<T> mListener;

        Worker(Job<T> job, FutureListener<T> listener) {
            mJob = job;
            mListener = listener;
        }

        @Override
        public void run() {
            mJob.run(this);
            if (mListener != null) {
                mListener.onFutureDone(this);
            }
        }
    }
}
