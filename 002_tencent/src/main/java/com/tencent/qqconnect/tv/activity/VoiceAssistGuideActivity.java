/*
 * Builds a vertical list of focusable rows, one per contact passed in, each showing the contact's
 * remark. Picking a row starts a video chat with that contact's uin and closes the screen. A
 * receiver registered for the screen's lifetime lets other code close it by broadcast.
 */
package com.tencent.qqconnect.tv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.device.TXDeviceAVManager;
import com.tencent.device.info.TXContactInfo;

import java.util.ArrayList;

/**
 * Voice "video call <name>" with no single match: lists the contacts that AudioCallHelper found
 * (extra "VoiceAssistContact") and calls the one picked. A broadcast of ACTION_FINISH closes it.
 */
public class VoiceAssistGuideActivity extends BaseActivity {
    public static final String ACTION_FINISH = "com.tencent.qqconnect.tv.VoiceAssistGuideActivity.FINISH";

    private BroadcastReceiver mFinishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // A missing extra leaves the list empty rather than failing.
        ArrayList<TXContactInfo> contacts = getIntent().getParcelableArrayListExtra("VoiceAssistContact");
        if (contacts != null) {
            for (final TXContactInfo contact : contacts) {
                TextView item = new TextView(this);
                item.setText(contact.remark);
                item.setFocusable(true);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each listener captures its own contact, so the row picked decides whom
                        // to call.
                        TXDeviceAVManager.startVideoChatActivity(contact.uin);
                        finish();
                    }
                });
                list.addView(item);
            }
        }
        setContentView(list);

        mFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired
        // in these methods.
        registerReceiver(mFinishReceiver, new IntentFilter(ACTION_FINISH));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mFinishReceiver);
        super.onDestroy();
    }
}
