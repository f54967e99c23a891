/*
 * Starts and stops the player module. init stores the context, runs the start hooks of MusicPlayer
 * and the service bind helper, then binds to the service through a wrapper connection. On connect,
 * the wrapper turns the binder into the service interface, stores it if none is stored yet,
 * initialises the music player and then passes the event to the caller's connection. Disconnects
 * go straight through to the caller. exit runs the exit hook, unbinds and clears the context and
 * log listener, so binding again needs a new init. getLogListener falls back to Android Log
 * output.
 */
package com.tencent.qqmusicsdk.protocol;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.tencent.qqmusicsdk.service.IQQMusicServiceInterface;
import com.tencent.qqmusicsdk.service.QQMusicServiceBindHelper;

/**
 * 模块的管理类,调用{@link QQMusicManager#init(Context, ServiceConnection)}启动服务(通过onServiceConnected回调)
 */
public class QQMusicManager {

    private static Context mContext;

    private static LogListener mLogListener;
    /**
     * 初始化
     */
    public static void init(Context context, final ServiceConnection conn) {

        mContext = context;

        MusicPlayer.programStart(mContext);

        QQMusicServiceBindHelper.programStart(mContext);

        startService(new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                conn.onServiceDisconnected(name);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                IQQMusicServiceInterface mService = IQQMusicServiceInterface.Stub
                        .asInterface(service);
                // An interface already stored is kept, so a later connect does not replace it.
                if (QQMusicServiceBindHelper.sService == null) {
                    QQMusicServiceBindHelper.sService = mService;
                }
                // Runs before the caller's onServiceConnected, so the service interface is already
                // stored when that callback runs.
                getMusicPlayer().init();
                conn.onServiceConnected(name, service);
            }
        });

    }

    /**
     * 退出
     */
    public static void exit() {

        MusicPlayer.programExit();

        // Needs mContext, so it must come before the context is cleared below.
        QQMusicServiceBindHelper.unbindFromService(mContext);

        mLogListener = null;

        mContext = null;
    }

    private static void startService(ServiceConnection con) {
        QQMusicServiceBindHelper.bindToService(mContext, con);
    }

    public static MusicPlayer getMusicPlayer() {
        return MusicPlayer.getInstance();
    }

    /**
     * 注册一个Log拦截器
     */
    public static void registerLogListener(LogListener iface) {
        mLogListener = iface;
    }

    public static LogListener getLogListener() {
        // Created lazily and kept afterwards, so after registerLogListener(null) or exit the next
        // call falls back to Android Log output again.
        if (mLogListener == null) {
            mLogListener = new LogListener() {

                @Override
                public void i(String tag, String log) {
                    Log.i(tag, log);
                }

                @Override
                public void d(String tag, String log) {
                    Log.d(tag, log);
                }

                @Override
                public void v(String tag, String log) {
                    Log.v(tag, log);
                }

                @Override
                public void w(String tag, String log) {
                    Log.w(tag, log);
                }

                @Override
                public void e(String tag, String log) {
                    Log.e(tag, log);
                }
            };
        }
        return mLogListener;
    }

    /**
     * 日志拦截者
     */
    public interface LogListener {

        void d(String tag, String log);

        void e(String tag, String log);

        void i(String tag, String log);

        void v(String tag, String log);

        void w(String tag, String log);

    }
}
