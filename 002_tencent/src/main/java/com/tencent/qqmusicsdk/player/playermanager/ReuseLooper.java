/*
 * Hands out one HandlerThread looper, started when the class loads and shared by every instance;
 * quit does nothing, so nothing in this class ever stops that thread.
 */
package com.tencent.qqmusicsdk.player.playermanager;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * 复用的Looper线程
 * 线程进、出都不会释放
 *
 */
public class ReuseLooper implements OnlinePlayerLooper
{
	private static final String TAG = "ReuseLooper";

    private static HandlerThread mHandlerThread = null;
    private static Looper mLooper = null;

    static
    {
        mHandlerThread = new HandlerThread("ReuseLooper");
        mHandlerThread.start();
        mLooper = mHandlerThread.getLooper();
    }

    @Override
    public Looper getLooper()
    {
        return mLooper;
    }

    @Override
    public void quit()
    {

    }
}
