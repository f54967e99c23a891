/*
 * Shows the know-device-SN layout and puts the non-empty "deviceQQ" intent extra into
 * tv_device_qq; when the extra is missing or empty, the layout's own text stays.
 */
package com.tencent.qqconnect.tv.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.tencent.qqconnect.tv.R;

public class KnowSNActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_know_device_sn);

        String deviceQQ = getIntent().getStringExtra("deviceQQ");
        if(!TextUtils.isEmpty(deviceQQ)){
            ((TextView)findViewById(R.id.tv_device_qq)).setText(deviceQQ);
        }
    }
}
