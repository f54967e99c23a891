/*
 * Shows the settings screen with three rows: new-message alerts, about, and a feedback row that is
 * hidden. The alert row toggles the shared CommonDef.newMsgTipsTime between 0, shown as on, and
 * -1, shown as off, either on a left/right key release or on a click. Any other value is shown in
 * seconds and left unchanged by the toggle. initData takes a snapshot of the value at creation,
 * and onDestroy writes the value to the "settings" preferences only if it has changed.
 * getMediaFileSize adds up the sizes of image and video files in the receive folder.
 */
package com.tencent.qqconnect.tv.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.CommonDef;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.utils.OtherUtil;
import com.tencent.qqconnect.tv.utils.UIUtils;
import com.tencent.qqconnect.tv.view.SettingItemView;

import java.io.File;
import java.io.FilenameFilter;

public class SettingActivity extends BaseActivity {
    private static String TAG = "SettingActivity";

    private SettingItemView mAbout;
    private SettingItemView mSuggest;
    private SettingItemView mMsgTips;
    private int mLastMsgTipsTime;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // A build check in CommonApplication switches the logo to an alternate drawable.
        if(CommonApplication.isHisenseVersion()){
            ImageView ivLogo = (ImageView)findViewById(R.id.iv_logo);
            ivLogo.setImageResource(R.drawable.big_logo_hx);
        }
        // The snapshot is taken before any listener is attached, so onDestroy compares against the
        // value the screen opened with.
        initData();

        mMsgTips = (SettingItemView) findViewById(R.id.siv_msg_tips);
        mMsgTips.setTitle("新消息提醒");
        if(CommonDef.newMsgTipsTime == 0){
            mMsgTips.setContent("开启");
        }else if(CommonDef.newMsgTipsTime==-1){
            mMsgTips.setContent("关闭");
        }else {
            // Positive values are shown as whole seconds through integer division, so 5000 is
            // shown as 5 and 1500 as 1.
            mMsgTips.setContent(CommonDef.newMsgTipsTime/1000+"秒");
        }
        mMsgTips.setIvLeftVisible(View.VISIBLE);
        mMsgTips.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Left and right are reported as handled on both press and release, so focus does
                // not move off the row. Every other key returns false and keeps its default
                // handling.
                boolean bHandle = true;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Toggling only on ACTION_UP makes one key press flip the value once
                        // rather than twice.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (CommonDef.newMsgTipsTime == 0) {
                                CommonDef.newMsgTipsTime = -1;
                            }else if(CommonDef.newMsgTipsTime == -1){
                                CommonDef.newMsgTipsTime = 0;
                            }
                            if(CommonDef.newMsgTipsTime == 0){
                                mMsgTips.setContent("开启");
                            }else if(CommonDef.newMsgTipsTime == -1){
                                mMsgTips.setContent("关闭");
                            }else {
                                mMsgTips.setContent(CommonDef.newMsgTipsTime / 1000+"秒");
                            }
                        }
                        break;
                    default:
                        bHandle = false;
                        break;
                }
                return bHandle;
            }
        });
        mMsgTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Performs the same toggle and label update as the key listener, triggered by a
                // click instead of a key.
                if (CommonDef.newMsgTipsTime == 0) {
                    CommonDef.newMsgTipsTime = -1;
                }else if(CommonDef.newMsgTipsTime == -1){
                    CommonDef.newMsgTipsTime = 0;
                }
                if(CommonDef.newMsgTipsTime == 0){
                    mMsgTips.setContent("开启");
                }else if(CommonDef.newMsgTipsTime == -1){
                    mMsgTips.setContent("关闭");
                }else {
                    mMsgTips.setContent(CommonDef.newMsgTipsTime / 1000+"秒");
                }
            }
        });

        mAbout = (SettingItemView) findViewById(R.id.siv_about);
        mAbout.setTitle("关于我们");
        // The red dot appears only when CommonDef.newVersionCode is greater than the installed
        // version code reported by UIUtils.
        if(CommonDef.newVersionCode>UIUtils.getVersionCode(SettingActivity.this)){
            mAbout.setRedPointVisible(View.VISIBLE);
        }
        mAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingActivity.this,AboutActivity.class);
                i.putExtra("version",1.1f);
                startActivity(i);

            }
        });
        mSuggest = (SettingItemView) findViewById(R.id.siv_suggest);
        mSuggest.setTitle("反馈");
        mSuggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingActivity.this,SuggestActivity.class);
                startActivity(i);
            }
        });

        // The feedback row is set up and then removed from the layout, so its click handler cannot
        // be reached from this screen.
        mSuggest.setVisibility(View.GONE);



    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initData() {
        mLastMsgTipsTime = CommonDef.newMsgTipsTime;
    }

    @Override
    protected void onDestroy() {
        // Writes only on change: turning alerts off and then on again leaves the value equal to
        // the snapshot, so nothing is written. commit() saves synchronously before destruction
        // continues.
        if(mLastMsgTipsTime!=CommonDef.newMsgTipsTime){
            SharedPreferences sp = getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("new_msg_tips_time",CommonDef.newMsgTipsTime);
            editor.commit();
        }
        super.onDestroy();
    }

    private String getMediaFileSize(){
        File menuFile = new File(CommonApplication.mReceiveFileMenuPath);
        long sizeTotal = 0;
        // A missing path, or a path that is not a directory, gives a total of 0.
        if(menuFile.exists()&&menuFile.isDirectory()){

            File [ ] files= menuFile.listFiles(new FilenameFilter(){
                @Override
                public boolean accept(File dir, String filename) {
                    // The suffix match is case-sensitive, so a file named PHOTO.JPG is not
                    // counted.
                    return filename.endsWith(".jpg")||filename.endsWith(".png")||filename.endsWith(".jpeg")||filename.endsWith(".mp4");
                }
            });
            for (File file : files) {
                sizeTotal+=file.length();
            }
        }

        // The raw byte total is passed to OtherUtil.getFileLength to produce the returned string.
        return OtherUtil.getFileLength(sizeTotal);
    }

}
