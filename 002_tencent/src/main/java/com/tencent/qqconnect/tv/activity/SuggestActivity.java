/*
 * Shows the activity_suggest layout and keeps a reference to its iv_ercode image view; it sets up
 * nothing else.
 */
package com.tencent.qqconnect.tv.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.tencent.qqconnect.tv.R;

public class SuggestActivity extends BaseActivity {
    private ImageView mIvErCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        mIvErCode = (ImageView) findViewById(R.id.iv_ercode);

    }
}
