/*
 * Runs the AMR duration calculation on a new background thread and delivers the result through a
 * Handler to the thread that called getAmrDuration.
 */
package com.tencent.qqconnect.tv.view.record;

import android.os.Handler;

import java.io.File;

public class AsynCalAmrDuration {
    public interface Callback{
        void onResponse(int amrDuration);
    }

    public static void getAmrDuration(File file, Callback callback){
        // Must be created on a thread with a Looper, and that thread then receives the callback.
        Handler handler = new Handler();
        new Thread(){
            @Override
            public void run() {
                int duration = CalAmrDuration .getAmrDuration(file);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(duration);
                    }
                });

            }
        }.start();
    }
}
