package com.tencent.qqconnect.tv.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.tencent.qqconnect.tv.R;

/**
 * Shows the whole text of a text message (extra "content"), which the message list cuts short.
 */
public class TextMessageDetail extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_message_detail);
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("content"));
    }
}
