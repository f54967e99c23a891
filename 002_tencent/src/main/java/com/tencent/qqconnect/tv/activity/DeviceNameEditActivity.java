/*
 * Lets the user edit a device remark and returns it. initView fills the field from the
 * "device_remark" extra. initEvents must run after it, because it moves the cursor to the end of
 * that text and wires the button. The button accepts any text, including empty text, and returns
 * it under DEVICE_REMARKED with result code DEVICE_REMARK_EDIT_RSP.
 */
package com.tencent.qqconnect.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.service.TXDeviceService;
import com.tencent.qqconnect.tv.view.LineEditText;

//设备名称备注编辑
public class DeviceNameEditActivity extends BaseActivity {

    public static final String DEVICE_REMARKED = "device_remarked";
    /**
     * Used as the result code instead of RESULT_OK, so callers compare against this value.
     */
    public static final int DEVICE_REMARK_EDIT_RSP = 0x1111;
    LineEditText mLineEditText;
    private Button mButtonNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since window features cannot be added after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_name_edit);
        initView();
        initEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume; onPause clears it before super.onPause.
        TXDeviceService.setCurrentFocusEditText(mLineEditText);
    }

    @Override
    protected void onPause() {
        TXDeviceService.setCurrentFocusEditText(null);
        super.onPause();
    }

    private void initEvents() {
        // Puts the cursor after the prefilled remark. With no extra, setText(null) leaves the
        // field empty and the position is 0.
        mLineEditText.setSelection(mLineEditText.getText().length());
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no empty check, so a blank remark is returned as it is.
                String remark = mLineEditText.getText().toString();
                Intent i = getIntent();
                // Adds to the launching intent rather than a new one, so its existing extras,
                // including device_remark, travel back with the result.
                i.putExtra(DEVICE_REMARKED, remark);
                setResult(DEVICE_REMARK_EDIT_RSP, i);
                finish();
            }
        });
        // Same enlarge and shrink focus animations as the contact name editor.
        mButtonNext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation animation = AnimationUtils.loadAnimation(DeviceNameEditActivity.this,
                            R.anim.edit_contact_scale_enlarge);
                    mButtonNext.startAnimation(animation);
                } else {
                    Animation animation = AnimationUtils.loadAnimation(DeviceNameEditActivity.this,
                            R.anim.edit_contact_scale_decrease);
                    mButtonNext.startAnimation(animation);
                }
            }
        });
    }

    private void initView() {
        mLineEditText = (LineEditText) findViewById(R.id.id_edit_remark_name);
        Intent intent = getIntent();
        String deviceRemark = intent.getStringExtra("device_remark");
        mLineEditText.setText(deviceRemark);
        mButtonNext = (Button) findViewById(R.id.id_btn_next);
    }

    @Override
    public void h5InputComplete() {
        super.h5InputComplete();
        // Moves focus from the edit field to the confirm button.
        mButtonNext.requestFocus();
    }
}
