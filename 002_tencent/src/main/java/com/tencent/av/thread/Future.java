package com.tencent.av.thread;

/**
 * A job handed to ThreadPool; its listener is given it when the job has run.
 */
public interface Future<T> {
}
