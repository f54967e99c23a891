/*
 * Picks the looper holder for online players: on API 18 exactly, every call returns a wrapper
 * around one shared thread; on all other levels each call starts a new dedicated thread.
 */
package com.tencent.qqmusicsdk.player.playermanager;

import android.os.Build;

import com.tencent.qqmusicsdk.sdklog.SDKLog;

/**
 * 创建OnlinePlayerLooper实例
 *
 */
public class OnlinePlayerLooperFactory
{
    private static final String TAG = "OnlinePlayerLooperFactory";
    static{
        SDKLog.e(TAG,"static initializer sdk = " + android.os.Build.VERSION.SDK_INT);
     }

    public static OnlinePlayerLooper createLooper()
    {
        if (android.os.Build.VERSION.SDK_INT == 18)
        {
            //API 18上所有播放器共用同一个Looper线程
            return new ReuseLooper();
        }
        else
        {
            return new SingleUseLooper();
        }
    }
}
