/*
 * Runs Work tasks on a ThreadPoolExecutor whose task queue has no size limit. Work.run skips
 * canceled tasks and turns an exception thrown by start() into a call to error(). A task that the
 * executor rejects is not run, and the rejection handler calls its error() instead.
 */
package com.tencent.device.aio.db;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool
{
    private ThreadPoolExecutor executor;

    public ThreadPool(int corePoolSize, int maximumPoolSize)
    {
        // Tasks wait in order for the threads (up to maximumPoolSize); none is dropped, so a burst
        // of saves keeps every message. Idle non-core threads end after 5 seconds.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 5,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadPoolExecutor.DiscardPolicy() {
            // 被拒绝的任务不执行，只回调其error()
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e)
            {
                // The cast holds because execute only accepts Work.
                Work work = (Work) r;
                work.error();
                Log.e("ThreadPool", "rejectedExecution");
            }
        });
    }

    public void execute(Work work)
    {
        executor.execute(work);
    }

    public static abstract class Work implements Runnable
    {
        /**
         * Set by cancel() and checked once when run begins, so cancelling does not stop a start()
         * that is already running.
         */
        private boolean isCanceled;

        public void run()
        {
            if (!isCanceled) {
                try {
                    start();
                } catch (Exception e) {
                    e.printStackTrace();
                    // error() is wrapped in its own try, so an exception it throws is printed and
                    // does not escape to the worker thread.
                    try {
                        error();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        public void cancel()
        {
            isCanceled = true;
        }
        abstract public void start();
        abstract public void error();
       };
    }
