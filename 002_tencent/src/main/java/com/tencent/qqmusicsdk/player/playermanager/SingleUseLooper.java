/*
 * Owns a private HandlerThread per instance: the constructor starts it, getLooper hands out its
 * looper, and quit ends the thread.
 */
package com.tencent.qqmusicsdk.player.playermanager;

import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.qqmusicsdk.sdklog.SDKLog;

/**
 * 单线程使用的Looper
 *
 */
public class SingleUseLooper implements OnlinePlayerLooper
{
    private static final String TAG = "SingleUseLooper";

    private HandlerThread mHandlerThread = null;
    private Looper mLooper = null;

    public SingleUseLooper()
    {
        // getLooper on a started HandlerThread blocks until the thread has created its looper, so
        // mLooper is non-null once the constructor returns.
        mHandlerThread = new HandlerThread("SingleUseLooper");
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
        try
        {
            // quitSafely first runs messages that are already due. Below API 18, quit()
            // drops every pending message.
            if (Build.VERSION.SDK_INT >= 18)
            {
                mHandlerThread.quitSafely();
            }
            else
            {
                mHandlerThread.quit();
            }
        }
        catch (Throwable throwable)
        {
            // Failures while quitting are only logged, so quit never throws to its caller.
            SDKLog.e(TAG, throwable);
        }
    }
}
