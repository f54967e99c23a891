/*
 * Sets up the native HTTP DNS component once an SDK context is available. It initializes the
 * library with that context and enables its connect hook, adding a strcmp hook on API levels below
 * 21. It routes the library's log and report callbacks into the app's logger and event reporting,
 * gives it a fixed list of host suffixes and sets its BGP IP request URL. The whole sequence runs
 * only when the context is non-null. An UnsatisfiedLinkError from any step skips every step after
 * it and is only logged.
 */
package com.tencent.httpdns;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.HttpDNSInterface;
import com.tencent.ktsdk.report.MtaSdkUtils;

import java.util.Properties;


public class HttpDNSInstance implements HttpDNSInterface {
    private static final String TAG = "HttpDNSInstance";

    public void initHttpDNS() {
        final Context context = TvTencentSdk.getmInstance().getContext();
        // Without a context nothing is initialized and nothing is logged.
        if(context != null){
            TVCommonLog.i(TAG, "initHttpDNS started !!");
            try {
                HttpDNS.init(context);
                HttpDNS.enableConnectHook();
                // API level 21 is Android 5.0, so the strcmp hook is enabled only on older
                // releases.
                if (Build.VERSION.SDK_INT < 21) {
                    HttpDNS.enableStrcmpHook();
                }
                HttpDNS.setLogger(new HttpDNS.Logger() {
                    @Override
                    public void log(int level, String tag, String msg) {
                        // Levels are matched against the android.util.Log constants; any other
                        // level value falls through and the message is dropped.
                        switch (level) {
                            case Log.VERBOSE:
                                TVCommonLog.v(tag, msg);
                                break;
                            case Log.DEBUG:
                                TVCommonLog.d(tag, msg);
                                break;
                            case Log.INFO:
                                TVCommonLog.i(tag, msg);
                                break;
                            case Log.WARN:
                                TVCommonLog.w(tag, msg);
                                break;
                            case Log.ERROR:
                                TVCommonLog.e(tag, msg);
                                break;
                        }
                    }
                });
                HttpDNS.setReporter(new HttpDNS.Reporter() {
                    @Override
                    public void report(int level, String tag, int errCode, String msg, String description, Properties properties) {
                        // The level and tag arguments are not forwarded. Only the error code and
                        // the description, with the properties appended as text after
                        // "&properties=", go into the event.
                        MtaSdkUtils.reportEagleEye(context, 4, "httpdns", 1008, errCode, description + "&properties=" + properties.toString(), null, null);
                    }
                });
                HttpDNS.setSupportedHost(new String[]{
                        ".portal.example",
                        ".avatar-cdn.example",
                        ".static-cdn.example",
                        ".image-cdn.example",
                        ".static-web.example",
                        ".partner-one.example",
                        ".partner-two.example",
                        ".partner-three.example",
                        ".partner-four.example"
                });
                HttpDNS.setBGPIPUrl(HttpDNS.makeBGPIPRequestUrl());
            } catch (UnsatisfiedLinkError e){
                TVCommonLog.e(TAG, "initHttpDNS failed !! errormsg : " + e.getMessage());
            }
        }
    }
}
