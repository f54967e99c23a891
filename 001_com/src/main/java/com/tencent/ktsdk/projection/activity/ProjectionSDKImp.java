/*
 * Takes data points from a phone, reads each value as JSON and acts on its cmd, and opens the
 * unbind H5 page on request. Both paths start H5PageActivity through openH5Page and need the SDK's
 * context; without it, nothing happens. One shared instance comes from getInstance.
 */
package com.tencent.ktsdk.projection.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.ProjectionInterface;
import com.tencent.ktsdk.vipcharge.UrlConstants;

import org.json.JSONObject;

/**
 * The projection module. A phone sends data points whose value is JSON with a "cmd":
 * "open_h5" opens H5PageActivity on its "url"; "delete_member" tells an open H5 page (through
 * ACTION_DELETE_MULTISCREEN_MEMBER, inside the app) to reload. The H5 pages ask it to show the
 * unbind page.
 */
public class ProjectionSDKImp implements ProjectionInterface.IotMsgProcessor {
    private static final String TAG = "ProjectionSDKImp";
    public static final String ACTION_DELETE_MULTISCREEN_MEMBER = "ACTION_DELETE_MULTISCREEN_MEMBER";
    private static ProjectionSDKImp mInstance = null;

    public static synchronized ProjectionSDKImp getInstance() {
        if (mInstance == null) {
            mInstance = new ProjectionSDKImp();
        }
        return mInstance;
    }

    @Override
    public void onReceiveDataPoint(long propertyId, String propertyVal, long from) {
        TVCommonLog.i(TAG, "onReceiveDataPoint, id: " + propertyId + ", from: " + from);
        Context context = TvTencentSdk.getmInstance().getContext();
        // An empty value or a missing context ends the call quietly; a value that is not JSON
        // throws and is only logged.
        if (context == null || TextUtils.isEmpty(propertyVal)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(propertyVal);
            // optString gives "" when cmd is missing, so neither branch runs; an open_h5 cmd
            // without a url makes getString throw into the catch.
            String cmd = json.optString("cmd");
            if ("open_h5".equals(cmd)) {
                openH5Page(context, json.getString("url"));
            } else if ("delete_member".equals(cmd)) {
                Intent intent = new Intent(ACTION_DELETE_MULTISCREEN_MEMBER);
                // setPackage keeps the broadcast to receivers inside this app.
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "onReceiveDataPoint, ex: " + e.toString());
        }
    }

    public void showUnBindWindow(int type) {
        Context context = TvTencentSdk.getmInstance().getContext();
        if (context != null) {
            // For type 2 the page opened is the domain followed by
            // /i-tvbin/pay/tpl?proj=projection&page=unbind&type=2.
            openH5Page(context, UrlConstants.getDomain() + "/i-tvbin/pay/tpl?proj=projection&page=unbind&type=" + type);
        }
    }

    private static void openH5Page(Context context, String url) {
        Intent intent = new Intent(context, H5PageActivity.class);
        // The context may not be an Activity, and starting an activity from any other kind of
        // context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(H5PageActivity.INTENT_KEY_URL, url);
        context.startActivity(intent);
    }
}
