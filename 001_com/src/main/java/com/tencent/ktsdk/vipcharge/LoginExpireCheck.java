/*
 * Runs the check on its own handler thread. Start creates the thread once and posts the check at
 * once, and each run posts the next one after CHECK_SPAN_MS. Stop removes the pending run, quits
 * the looper and drops the handler, so a later Start builds a new thread. Start, Stop and the
 * rescheduling step all hold the class lock.
 */
package com.tencent.ktsdk.vipcharge;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

/**
 * While a login is kept, checks its token with the server now and every CHECK_SPAN_MS. A token the
 * server calls expired marks the login expired and is told to VipchargeInstance's login-expire
 * listener.
 */
public class LoginExpireCheck {
    private static final String TAG = "LoginExpireCheck";
    /**
     * Six hours: 6 × 60 × 60 × 1000 = 21,600,000 ms.
     */
    public static final long CHECK_SPAN_MS = 6L * 60 * 60 * 1000;
    private static Handler sHandler;

    private static final Runnable CHECK = new Runnable() {
        @Override
        public void run() {
            // The handler is read before the slow server call. A Stop, or a Stop then Start,
            // during that call ends this chain instead of adding a second one to the new handler.
            Handler running = sHandler;
            check();
            synchronized (LoginExpireCheck.class) {
                if (sHandler != null && sHandler == running) {
                    sHandler.postDelayed(this, CHECK_SPAN_MS);
                }
            }
        }
    };

    public static synchronized void StartLoginExpireCheck() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("LoginExpireCheck");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        // Removing first keeps a repeated Start from running two chains on one handler.
        sHandler.removeCallbacks(CHECK);
        sHandler.post(CHECK);
    }

    public static synchronized void StopLoginExpireCheck() {
        if (sHandler != null) {
            sHandler.removeCallbacks(CHECK);
            sHandler.getLooper().quit();
            sHandler = null;
        }
    }

    private static void check() {
        Context context = TvTencentSdk.getmInstance().getContext();
        if (context == null) {
            return;
        }
        AccountDBHelper db = AccountDBHelper.getInstance(context);
        VipchargeInterface.AccountInfo info = db.getAccountInfo();
        if (info == null || "1".equals(info.is_expired) || TextUtils.isEmpty(info.access_token)) {
            return;
        }
        // A failed or unreadable server reply counts as not expired, so the login is kept until
        // the next check.
        if (TokenUtils.isTokenExpired(context, info.access_token)) {
            synchronized (db) {
                // a login made during the server call is not the one checked: it stays as it is
                VipchargeInterface.AccountInfo now = db.getAccountInfo();
                if (!info.access_token.equals(now.access_token)) {
                    return;
                }
                TVCommonLog.i(TAG, "login expired");
                now.is_expired = "1";
                db.saveAccountInfo(now);
            }
            VipchargeInterface.OnLoginExpireListener lsn = VipchargeInstance.mOnLoginExpireListener;
            if (lsn != null) {
                lsn.OnLoginExpire(VipchargeInstance.ERROR_TOKEN_EXPIRED, "login expired");
            }
        }
    }
}
