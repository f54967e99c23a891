/*
 * Handles broadcasts with the action ACTION_ON_RECEIVE_PROJ_TV and ignores any other action. It
 * reads a TXDataPoint parcelable from the extras under "ProjTVDataPoint". It then passes that
 * point's property id and value, together with the long extra "from", to the IoT message processor
 * of the TV SDK's projection object. A null intent, missing extras or missing parcelable is logged
 * and dropped without calling the processor.
 */
package com.tencent.qqconnect.tv.projection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.tencent.device.info.TXDataPoint;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.ProjectionInterface;

public class IotDataPointReceiver extends BroadcastReceiver {

    private static final String TAG = "IotDataPointReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.e(TAG, "intent is null");
            return;
        }
        if ("ACTION_ON_RECEIVE_PROJ_TV".equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                Log.e(TAG, "onReceiveDataPoint: bundle is null ");
                return;
            } else {
                Parcelable parcel = bundle.getParcelable("ProjTVDataPoint");
                if (parcel == null) {
                    Log.e(TAG, "onReceiveDataPoint: parcels is null ");
                    return;
                }
                Log.i(TAG, "onReceiveDataPoint: parcels length:");
                // The cast assumes the sender put a TXDataPoint under this key; any other
                // Parcelable type fails here with ClassCastException.
                TXDataPoint arrayDataPoint = (TXDataPoint) parcel;
                if (arrayDataPoint == null) {
                    Log.i(TAG, "onReceiveDataPoint: arrayDataPoint is null");
                    return;
                }
                Log.i(TAG, "onReceiveDataPoint: " + arrayDataPoint.property_id + " "
                        + arrayDataPoint.property_val + " " + arrayDataPoint.sequence
                        + " " + arrayDataPoint.ret_code);
                ProjectionInterface proj = TvTencentSdk.getmInstance().getProjectionObj();
                ProjectionInterface.IotMsgProcessor pProcessor = proj.getIotMsgPorcessor();
                // Bundle.getLong yields 0 when "from" is absent, so the processor then receives 0
                // as the sender.
                pProcessor.onReceiveDataPoint(arrayDataPoint.property_id,
                        arrayDataPoint.property_val, bundle.getLong("from"));
            }

        }

    }
}
