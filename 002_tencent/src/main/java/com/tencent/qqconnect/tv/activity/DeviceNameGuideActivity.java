/*
 * Lets a TV device send a friend request to another device after confirming the name it introduces
 * itself with. The name starts as the remark of the first entry in TXDeviceSDK.mBinderList. It can
 * be replaced through DeviceNameEditActivity. It is then joined with a fixed sentence naming the
 * target contact to form the request message. The target's number and contact info arrive in the
 * launching intent, and onCreate loads them before the views are filled, since the view text reads
 * the contact's remark.
 */
package com.tencent.qqconnect.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.device.TXDeviceFriendManager;
import com.tencent.device.TXDeviceSDK;
import com.tencent.device.info.TXDeviceFriendInfo;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.view.emoji.EmojiconEditText;

public class DeviceNameGuideActivity extends BaseActivity {
    /**
     * Request code for the name editor; onActivityResult accepts it only together with result code
     * 4369.
     */
    public static final int DEVICE_REMARK_EDIT_REQ=0x1110;
    public static final String DEVICE_REMARK = "device_remark";
    private String TAG = DeviceNameGuideActivity.class.getSimpleName();
    Button mButtonNext;
    EmojiconEditText mEditText;
    private TXDeviceFriendInfo mFriendInfo;
    private String mSocailNum;
    private TextView mTvValidateContent;
    /**
     * Current self-introduction name, used by the editor launch, the edit box and the request
     * message; it is non-empty once onCreate has run.
     */
    private String mDeviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_name_guide);
        // Requires mBinderList to hold at least one entry, since index 0 is read directly.
        mDeviceName=TXDeviceSDK.mBinderList.get(0).remark;
        Log.i(TAG, "onCreate remark: " + mDeviceName);

        // An empty or null remark falls back to a fixed default name, so the message never starts
        // with a blank name.
        if(TextUtils.isEmpty(mDeviceName)){
            mDeviceName="物联电视用户";
        }
        // initData must run first because initView reads mFriendInfo.remark; initEvents attaches
        // listeners to the views that initView looks up.
        initData();
        initView();
        initEvents();
    }

    private void initEvents() {
        // Places the cursor after the last character of the prefilled name.
        mEditText.setSelection(mEditText.getText().length());

        // Clicking the box opens a separate editor seeded with the current name instead of editing
        // in place; the box only shows the result.
        mEditText.setOnClickListener(new View.OnClickListener(){


            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceNameGuideActivity.this,DeviceNameEditActivity.class);
                intent.putExtra(DEVICE_REMARK,mDeviceName);
                startActivityForResult(intent,DEVICE_REMARK_EDIT_REQ);
            }
        });
        mEditText.setOnFocusChangeListener(getFocusChangeListener());
        mButtonNext.setOnFocusChangeListener(getFocusChangeListener());
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is a fixed prefix, then mDeviceName, then the text shown in
                // mTvValidateContent, so the sentence on screen is the one that gets sent.
                // The request goes to the device number typed on the previous screen.
                TXDeviceFriendManager.reqAddFriend(
                        Long.parseLong(mSocailNum),
                        mFriendInfo.remark,
                        "我是" + mDeviceName + mTvValidateContent.getText().toString(),
                        new TXDeviceFriendManager.OnReqAddFriendListener() {
                            @Override
                            public void onResult(int result) {
                                // Result 0 means the request was sent, so a toast is shown and the
                                // screen closes. Other codes show the text found in
                                // ReqAddFriendActivity.errorMap, or an unknown-error text with the
                                // raw code, and the screen stays open.
                                switch (result) {
                                    case 0:
                                        showToastMessage("请求已发送，等待对方确认。", true);
                                        finish();
                                        break;
                                    default:
                                        if (ReqAddFriendActivity.errorMap.containsKey(result)) {
                                            showActionSheet(null, ReqAddFriendActivity.errorMap.get(result), "确定");
                                        } else {
                                            showActionSheet(null, "未知错误：" + result, "确定");
                                        }
                                        break;
                                }
                            }
                        });
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // mSocailNum must parse as a long when the button is clicked, and mFriendInfo must be
        // present for initView and the request.
        mSocailNum = intent.getStringExtra("socail_num");
        mFriendInfo = intent.getParcelableExtra("contact");
    }

    private void initView() {
        mButtonNext = (Button) this.findViewById(R.id.id_btn_next);
        mEditText = (EmojiconEditText) this.findViewById(R.id.id_device_remark);
        mEditText.setText(mDeviceName);
        mTvValidateContent = (TextView)findViewById(R.id.tv_validate_content);
        // This text is also the tail of the request message, so it is set once here and read back
        // on each click.
        mTvValidateContent.setText("，我的电视希望与您的" + mFriendInfo.remark + "成为设备好友");
        mButtonNext.requestFocus();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 4369 for this request is accepted, so cancelling keeps the current
        // name. An empty returned name also keeps it.
        if(requestCode==DEVICE_REMARK_EDIT_REQ&&resultCode==4369){
            String devRemark=data.getStringExtra("device_remarked");
            Log.i(TAG, "onActivityResult: "+devRemark);
            if(!TextUtils.isEmpty(devRemark)){
                mDeviceName=devRemark;
            }
            mEditText.setText(mDeviceName);
            mButtonNext.requestFocus();
        }

    }

    /**
     * Builds a new listener on each call; a view scales up on gaining focus and back down on
     * losing it.
     */
    private View.OnFocusChangeListener getFocusChangeListener() {
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.startAnimation(AnimationUtils.loadAnimation(DeviceNameGuideActivity.this, R.anim.edit_contact_scale_enlarge));
                } else {
                    v.startAnimation(AnimationUtils.loadAnimation(DeviceNameGuideActivity.this, R.anim.edit_contact_scale_decrease));
                }
            }
        };
        return listener;
    }

}
