/*
 * Callback interface whose one method receives a Future once it completes.
 */
package com.tencent.av.thread;

public interface FutureListener<T>
{
  public abstract void onFutureDone(Future<T> future);
}
