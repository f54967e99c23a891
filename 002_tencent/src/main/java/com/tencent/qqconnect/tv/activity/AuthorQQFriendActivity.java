package com.tencent.qqconnect.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Lets another phone user bind this TV: opens the login screen in its bind-code-only mode
 * (extra onlyShowBindErcode), which shows the bind QR code, and closes itself.
 */
public class AuthorQQFriendActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent();
        intent.setClassName(this, "com.tencent.qqconnect.tv.activity.LoginActivity");
        intent.putExtra("onlyShowBindErcode", true);
        startActivity(intent);
        finish();
    }
}
