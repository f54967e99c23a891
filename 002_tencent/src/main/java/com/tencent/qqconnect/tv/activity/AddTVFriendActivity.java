/*
 * Shows a guide image for adding a TV contact, using a variant image when CommonApplication's
 * version check is true. Its next button opens ReqAddFriendActivity and finishes this screen, so
 * going back from there skips the guide.
 */
package com.tencent.qqconnect.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.R;

public class AddTVFriendActivity extends BaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_tv_friend);

        if (CommonApplication.isHisenseVersion()) {
            ImageView iv = (ImageView) findViewById(R.id.id_add_tv_guide);

            iv.setImageResource(R.drawable.add_tv_guide_hx);
        }
        findViewById(R.id.id_btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddTVFriendActivity.this,ReqAddFriendActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
