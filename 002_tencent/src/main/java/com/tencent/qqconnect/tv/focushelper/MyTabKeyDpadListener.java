/*
 * Keeps one lazily created MyKeyDpadFocusChangeListener for each of six screen areas in static
 * fields, so every caller asking for the same area shares one instance and its focus targets. Each
 * getter creates its listener under the class lock. The context passed on that first call stays in
 * the instance, and contexts passed later are ignored. destory drops all six references, so the
 * next getter call builds a fresh listener bound to the context it is given.
 */
package com.tencent.qqconnect.tv.focushelper;

import android.content.Context;

public class MyTabKeyDpadListener {


    private static MyKeyDpadFocusChangeListener mContactTabKeyListener = null;
    private static MyKeyDpadFocusChangeListener mMessageTabKeyListener = null;
    private static MyKeyDpadFocusChangeListener mAlbumTabKeyListener = null;
    private static MyKeyDpadFocusChangeListener mMonitorTabKeyListener = null;
    private static MyKeyDpadFocusChangeListener mSettingKeyListener = null;
    private static MyKeyDpadFocusChangeListener mDeviceQQKeyListener = null;

    /**
     * The outer null check avoids locking once the listener exists. The inner check stops two
     * threads that both saw null from creating two listeners.
     */
    public static MyKeyDpadFocusChangeListener getContactTabKeyListener(Context context) {
        if (mContactTabKeyListener == null) {
            synchronized (MyTabKeyDpadListener.class) {
                if (mContactTabKeyListener == null) {
                    mContactTabKeyListener = initKeyListener(context);
                }
            }
        }
        return mContactTabKeyListener;
    }

    public static MyKeyDpadFocusChangeListener getMessageTabKeyListener(Context context) {
        if (mMessageTabKeyListener == null) {
            synchronized (MyTabKeyDpadListener.class) {
                if (mMessageTabKeyListener == null) {
                    mMessageTabKeyListener = initKeyListener(context);
                }

            }
        }
        return mMessageTabKeyListener;
    }

    public static MyKeyDpadFocusChangeListener getAlbumTabKeyListener(Context context) {
        if (mAlbumTabKeyListener == null) {
            synchronized (MyTabKeyDpadListener.class) {
                if (mAlbumTabKeyListener == null) {
                    mAlbumTabKeyListener = initKeyListener(context);
                }
            }
        }
        return mAlbumTabKeyListener;
    }

    public static MyKeyDpadFocusChangeListener getMonitorTabKeyListener(Context context) {
        if (mMonitorTabKeyListener == null) {
            synchronized (MyTabKeyDpadListener.class) {
                if (mMonitorTabKeyListener == null) {
                    mMonitorTabKeyListener = initKeyListener(context);
                }
            }
        }
        return mMonitorTabKeyListener;
    }

    public static MyKeyDpadFocusChangeListener getSettingKeyListener(Context context) {
        if (mSettingKeyListener == null) {
            synchronized (MyTabKeyDpadListener.class) {
                if (mSettingKeyListener == null) {
                    mSettingKeyListener = initKeyListener(context);
                }
            }
        }
        return mSettingKeyListener;
    }

    public static MyKeyDpadFocusChangeListener getDeviceQQListener(Context context) {
        if (mDeviceQQKeyListener == null) {
            synchronized (MyTabKeyDpadListener.class) {
                if (mDeviceQQKeyListener == null) {
                    mDeviceQQKeyListener = initKeyListener(context);
                }
            }
        }
        return mDeviceQQKeyListener;
    }

    //每个Key监听的初始化相同，统一在此创建
    private static MyKeyDpadFocusChangeListener initKeyListener(Context context) {
        MyKeyDpadFocusChangeListener listener =  new MyKeyDpadFocusChangeListener();
        // All four targets start null, so until the caller sets them, each D-pad key is consumed
        // without moving focus.
        listener.setFocusView(context, null, null, null, null);
        return listener;
    }

    //释放所有缓存的Key监听实例
    public static void destory() {
        // Listeners already attached to views keep working; only the cached references are
        // cleared.
        mContactTabKeyListener = null;
        mMessageTabKeyListener = null;
        mAlbumTabKeyListener = null;
        mMonitorTabKeyListener = null;
        mSettingKeyListener = null;
        mDeviceQQKeyListener = null;
    }

}
