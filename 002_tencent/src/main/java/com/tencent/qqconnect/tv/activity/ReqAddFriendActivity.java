/*
 * Lets the user type a numeric device number and looks that device up through
 * TXDeviceFriendManager.fetchDeviceFriendInfo. On success it hands the number and the returned
 * friend info to DeviceNameGuideActivity, then closes itself. A text watcher clears any input that
 * Long.valueOf rejects, so the click handler only parses text that passed that check. Non-zero
 * lookup results are shown in an action sheet using the shared errorMap, which
 * RspAddFreindActivity also reads. While the screen is resumed, the edit box is registered with
 * TXDeviceService as the current focus target, and it is unregistered on pause.
 */
package com.tencent.qqconnect.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.device.TXDeviceFriendManager;
import com.tencent.device.info.TXDeviceFriendInfo;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.service.TXDeviceService;
import com.tencent.qqconnect.tv.view.LineEditText;

import java.util.HashMap;

public class ReqAddFriendActivity extends BaseActivity {

    /**
     * Intent extra key under which the typed number is passed to DeviceNameGuideActivity; the
     * receiving screen must read exactly this key string.
     */
    public static final String SOCIAL_NUM = "socail_num";

    Button mButtonNext;
    LineEditText mEditText;
    LinearLayout mLinearLayout;

    /**
     * Maps result codes from the friend SDK callbacks to the text shown in the action sheet. A
     * code missing from it is shown as an unknown-error prefix followed by the number. It is
     * public and static so that RspAddFreindActivity reuses the same table.
     */
    public static HashMap<Integer,String> errorMap = new HashMap<>();
    /**
     * Holds a float for each of the same 17 codes as errorMap: 1.1 for three of them and 1.0 for
     * the rest.
     */
    public static HashMap<Integer,Float> zoomMap = new HashMap<>();
    static {
        errorMap.put(0x25, "对方设备未被绑定，被绑定后才能与其他设备成为设备好友。");
        errorMap.put(0x26, "对方设备好友总数已超过上限，设备好友总数不能超过5000个。");
        errorMap.put(0x30, "访问设备pid信息失败");
        errorMap.put(0x33, "两设备已经是设备好友了");
        errorMap.put(0x34, "好友请求已过期");
        errorMap.put(0x35, "你的设备好友总数已超过上限，设备好友总数不能超过5000个。");
        errorMap.put(0x81, "未找到对应设备！");
        errorMap.put(0x82, "双方设备类型不支持成为好友");
        errorMap.put(0x1f41, "用户注册失败");
        errorMap.put(0x1f42, "连接服务器失败");
        errorMap.put(0x1f43, "登录失败");
        errorMap.put(0x1f44, "未找到对应设备！");
        errorMap.put(0x1f45, "设备好友请求发送超时，请重试！");
        errorMap.put(0x1f46, "未找到对应设备！");
        errorMap.put(0x10, "未找到对应设备！");
        errorMap.put(0x1F47, "好友备注非法");
        errorMap.put(0x1F48, "不能添加自己");

        zoomMap.put(0x25, 1.1f);
        zoomMap.put(0x26, 1.1f);
        zoomMap.put(0x30, 1.0f);
        zoomMap.put(0x33, 1.0f);
        zoomMap.put(0x34, 1.0f);
        zoomMap.put(0x35, 1.1f);
        zoomMap.put(0x81, 1.0f);
        zoomMap.put(0x82, 1.0f);
        zoomMap.put(0x1f41, 1.0f);
        zoomMap.put(0x1f42, 1.0f);
        zoomMap.put(0x1f43, 1.0f);
        zoomMap.put(0x1f44, 1.0f);
        zoomMap.put(0x1f45, 1.0f);
        zoomMap.put(0x1f46, 1.0f);
        zoomMap.put(0x10, 1.0f);
        zoomMap.put(0x1F47, 1.0f);
        zoomMap.put(0x1F48, 1.0f);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title request must come before setContentView, or the framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_req_add_friend);
        initEvents();
        checkNetAndOnline();
    }


    private void initEvents() {

        mLinearLayout = (LinearLayout) findViewById(R.id.id_ll);

        mEditText=(LineEditText) findViewById(R.id.id_edit_socail_num);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole text, so typing "12a" empties the box rather than removing only
                // the last character. The setText("") call re-enters this watcher with empty text,
                // which the isEmpty check passes over without a second toast.
                String uinStr = mEditText.getText().toString();
                if(!TextUtils.isEmpty(uinStr)){
                    try {
                        Long.valueOf(uinStr);
                    }catch (Exception e){
                        showToastMessage("只能输入数字",true);
                        mEditText.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mButtonNext = (Button)findViewById(R.id.id_btn_next);
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // num is final so that the asynchronous result callback can forward it as the
                // SOCIAL_NUM extra.
                final String num =  mEditText.getText().toString();
                if(!TextUtils.isEmpty(num)){
                    // Long.parseLong depends on the watcher having already cleared any text that
                    // Long.valueOf would reject; the lookup result arrives later through onResult.
                    TXDeviceFriendManager.fetchDeviceFriendInfo(Long.parseLong(num),new TXDeviceFriendManager.OnFetchDeviceFriendInfoListener(){

                        @Override
                        public void onResult(int result, TXDeviceFriendInfo txDeviceFriendInfo) {
                            switch (result) {
                                // Result 0 is success: the friend info is passed as the "contact"
                                // extra, and finish() removes this screen from the back stack.
                                case 0: {
                                    Intent iDeviceName = new Intent(ReqAddFriendActivity.this, DeviceNameGuideActivity.class);
                                    iDeviceName.putExtra(SOCIAL_NUM, num);
                                    iDeviceName.putExtra("contact", txDeviceFriendInfo);
                                    startActivity(iDeviceName);
                                    finish();
                                    break;
                                }
                                default:{
                                    // Example: result 0x34 shows its mapped text, while an
                                    // unmapped code such as 7 shows the unknown-error prefix
                                    // followed by 7.
                                    if (errorMap.containsKey(result)) {
                                        showActionSheet(null, errorMap.get(result),"确定");
                                    } else {
                                        showActionSheet(null, "未知错误：" + result,"确定");
                                    }
                                    break;
                                }
                            }

                        }
                    });

                }else{
                    showToastMessage("请先输入设备号", true);
                }

            }
        });



    }

    @Override
    protected void onResume() {
        super.onResume();
        // The edit box is registered with the service only while this screen is in the foreground;
        // onPause clears the registration by passing null.
        TXDeviceService.setCurrentFocusEditText(mEditText);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TXDeviceService.setCurrentFocusEditText(null);
    }
    @Override
    public void h5InputComplete() {
        super.h5InputComplete();
        // When input is completed through this hook, focus moves to the next button so the remote
        // can confirm straight away.
        mButtonNext.requestFocus();
    }

}
