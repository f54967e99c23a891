/*
 * Lets the user edit a contact's name and hands it back to the caller. The launching intent
 * supplies the current name under "curname" and a position under "pos". The button returns
 * "rename" with the same "pos" under CONTACT_EDIT_RESULT_CODE, and empty text is refused with a
 * toast. While resumed, the edit field is registered with TXDeviceService as the current input
 * target, and h5InputComplete moves focus to the button. A global layout listener and
 * onConfigurationChanged only log or toast changes in keyboard state.
 */
package com.tencent.qqconnect.tv.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.device.QLog;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.service.TXDeviceService;
import com.tencent.qqconnect.tv.view.LineEditText;

public class ContactNameEditActivity extends BaseActivity {

    /**
     * Set as the result code on success, so callers must compare against this value rather than
     * RESULT_OK; the request code is not used inside this class.
     */
    public static final int CONTACT_EDIT_RESULT_CODE = 0x1121;
    public static final int CONTACT_EDIT_REQUEST_CODE = 0x1122;
    LineEditText mEdit;
    Button mBtn;
    private String mRename;
    private FrameLayout mRootLayout;
    private boolean keyboardListenersAttached = false;
    private int mPos;
    private String mCurName;
    private static final String TAG = "ContactNameEditActivity";
    /**
     * Infers keyboard state from the layout: when the root view is taller than this layout by more
     * than the content area's top offset, something such as a soft keyboard is taking space.
     * Example: root 1080, layout 1030 and top 50 give 50, logged as hiding; a 400-pixel keyboard
     * shrinks the layout to 630, giving 450, logged as showing.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            int heightDiff = mRootLayout.getRootView().getHeight() - mRootLayout.getHeight();
            int contentViewTop =
                    getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();

            QLog.w(TAG, 2, "getRootView getHeight: " + mRootLayout.getRootView().getHeight() + ", " +
                    "getHeight: " + mRootLayout.getHeight() + ", contentViewTop: " + contentViewTop);

            boolean hiding = heightDiff <= contentViewTop;
            if (hiding) {
                QLog.w(TAG, 2, "KeyboardWillHide");
            } else {
                QLog.w(TAG, 2, "KeyboardWillShow");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contact_name_edit);
        mEdit = (LineEditText) findViewById(R.id.id_edit_remark_name);
        mBtn = (Button) findViewById(R.id.id_btn_next);
        mRootLayout = (FrameLayout) findViewById(R.id.id_edit_contact_root);
        // initDatas needs mEdit and initEvents needs all three views, so both run after the
        // lookups.
        initDatas();
        initEvents();
    }

    private void initEvents() {
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRename = mEdit.getText().toString();
                // Empty text keeps the screen open with a toast and sets no result.
                if (!TextUtils.isEmpty(mRename)) {
                    Intent intent = new Intent();
                    intent.putExtra("rename", mRename);
                    // The position from the launching intent is echoed back, which lets the caller
                    // match the result to its entry.
                    intent.putExtra("pos", mPos);
                    setResult(CONTACT_EDIT_RESULT_CODE, intent);
                    finish();
                } else {
                    Toast.makeText(ContactNameEditActivity.this, "内容为空", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // Gaining focus plays an enlarge animation on the button; losing focus plays a shrink
        // animation.
        mBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation animation = AnimationUtils.loadAnimation(ContactNameEditActivity.this,
                            R.anim.edit_contact_scale_enlarge);
                    mBtn.startAnimation(animation);
                } else {
                    Animation animation = AnimationUtils.loadAnimation(ContactNameEditActivity.this,
                            R.anim.edit_contact_scale_decrease);
                    mBtn.startAnimation(animation);
                }
            }
        });
        mEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                QLog.w(TAG, 2, "afterTextChanged.");
            }
        });
        attachKeyboardListeners();
    }

    /**
     * Starts listening for layout changes on root layout.
     */
    protected void attachKeyboardListeners() {
        // The guard stops the listener from being added twice; onDestroy removes it only if it was
        // added.
        if (keyboardListenersAttached) {
            return;
        }
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardListenersAttached = true;
    }

    private void initDatas() {
        Intent intent = getIntent();
        mCurName = intent.getStringExtra("curname");
        // A missing position defaults to 0, and a non-empty name puts the cursor after its last
        // character.
        mPos = intent.getIntExtra("pos", 0);
        mEdit.setText(mCurName);
        QLog.w(TAG, 2, "mCurName: " + mCurName);
        if (!TextUtils.isEmpty(mCurName)) {
            mEdit.setSelection(mCurName.length());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        QLog.w(TAG, 2, "onConfigurationChanged");
        // Hardware keyboard changes only produce a toast; any other hardKeyboardHidden value does
        // nothing.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show();
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            Toast.makeText(this, "keyboard hidden", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the field with TXDeviceService while this screen is in front; onPause clears
        // it again.
        TXDeviceService.setCurrentFocusEditText(mEdit);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TXDeviceService.setCurrentFocusEditText(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (keyboardListenersAttached) {
            mRootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

    @Override
    public void h5InputComplete() {
        super.h5InputComplete();
        mBtn.requestFocus();
    }
}
