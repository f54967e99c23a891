/*
 * Shows the installed app version and lets the user query for an OTA update through
 * TXOTAManager.queryOtaUpdate. The answer comes back as an "ACTION_ON_QUERY_OTA" broadcast, which
 * is registered with a permission. The receiver copies the extras into fields, updates the
 * UpdateDialog that is currently showing, and, when a newer version is found, saves it to the
 * "settings" preferences and refreshes the version label. Static flags on CommonApplication
 * (mIsDownloadingOTA, mIsNeedAutoDownloadOTA) decide whether the button queries or shows an
 * in-progress dialog. The receiver is unregistered in onDestroy.
 */
package com.tencent.qqconnect.tv.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.device.QLog;
import com.tencent.device.TXOTAManager;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.CommonDef;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.utils.UIUtils;

public class AboutActivity extends BaseActivity {
    private static final String TAG = "QueryOTAAboutActivity";
    /**
     * These fields are filled from the broadcast extras each time a query result arrives.
     */
    private int mResultCode = 0;
    private int mUpgradeType = 0;
    private long mPkgSize = 0L;
    private int mTargetVer = 0;
    private String mTitle = "";
    private String mDesc = "";
    private TextView mTvVersion;
    private Button mBtnUpdate;
    private BroadcastReceiver mReceiver;
    private SharedPreferences mSp;

    /**
     * Holds only the latest dialog: showDialog cancels and replaces it, and the receiver touches
     * it only while it is showing.
     */
    private UpdateDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        mTvVersion = (TextView) findViewById(R.id.tv_version);
        mBtnUpdate = (Button) findViewById(R.id.btn_update);

        if (CommonApplication.isHisenseVersion()) {
            ImageView ivAbtLog = (ImageView) findViewById(R.id.iv_logo);
            ivAbtLog.setImageResource(R.drawable.big_logo_hx);
        }
        // Captured as final so the receiver and the click handlers compare results against the
        // installed version.
        final int currentVersionCode = UIUtils.getVersionCode(this);
        final String currentVersionName = UIUtils.getVersionName(this);
        // The label shows the newer version from CommonDef only when its code exceeds the
        // installed one; for example, 12 against 10 shows both versions, while 10 against 10 shows
        // only the current one.
        if (CommonDef.newVersionCode > currentVersionCode) {
            mTvVersion.setText("最新版本：V" + CommonDef.newVersionName + "." + CommonDef.newVersionCode + " 当前版本：V" + currentVersionName);
        }else {
            mTvVersion.setText(" 当前版本：V" + currentVersionName);
        }
        // The same preferences file receives the new version code and name when a query finds an
        // update.
        mSp = getSharedPreferences("settings", Context.MODE_PRIVATE);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String actionName = intent.getAction();
                if ("ACTION_ON_QUERY_OTA".equals(actionName)) {
                    QLog.w(TAG, 2, "ACTION_ON_QUERY_OTA");
                    // A missing extra defaults to 0, so a broadcast without "resultCode" is
                    // handled as a success.
                    mResultCode = intent.getIntExtra("resultCode", 0);
                    mUpgradeType = intent.getIntExtra("upgradeType", 0);
                    mPkgSize = intent.getLongExtra("pkgSize", 0L);
                    mTitle = intent.getStringExtra("title");
                    mDesc = intent.getStringExtra("desc");
                    mTargetVer = intent.getIntExtra("targetVer", 0);
                    QLog.w(TAG, 2, "onQueryOtaUpdate收到一个升级指令,开始下载文件:resultCode "
                            + mResultCode + ", upgradeType: " + mUpgradeType +",mTitle: "+ mTitle + "，desc: " + mDesc +
                            " 版本号为" + mTargetVer + "，大小为" + mPkgSize);
                    if (mResultCode == 0) {
                        // A result that arrives after the dialog has closed changes no UI and
                        // saves nothing.
                        if (dialog != null && dialog.isShowing()) {
                            // A target no higher than the installed code, for example 10 against
                            // 10, counts as no update: enter is disabled and the dialog collapses
                            // to a single confirm button.
                            if (mTargetVer <= currentVersionCode) {
                                dialog.setUpdateMessage("已是最新版本");
                                dialog.setEnterablity(false);
                                dialog.setCanceablity(true);
                                dialog.setCancelable(true);

                                dialog.showNoNewVersion();
                            }else {
                                dialog.setUpdateMessage(mDesc);
                                dialog.setEnterablity(true);
                                // For upgrade type 2 the cancel button is disabled and the back
                                // key cannot dismiss the dialog, so enter is the only way out.
                                if (mUpgradeType == 2) {
                                    dialog.setCanceablity(false);
                                    dialog.setCancelable(false);
                                }else {
                                    dialog.setCanceablity(true);
                                    dialog.setCancelable(true);
                                }
                                // commit writes synchronously, so the new code and title are
                                // stored before the label is refreshed.
                                SharedPreferences.Editor editor = mSp.edit();
                                editor.putInt("new_version_code", mTargetVer);
                                editor.putString("new_version_name", mTitle);
                                editor.commit();
                                // The broadcast title is used as the version name in the label.
                                mTvVersion.setText("最新版本：V" + mTitle + "." + mTargetVer + " 当前版本：V" + currentVersionName + "." + currentVersionCode);

                            }

                        }
                    }else {
                        // On a non-zero result code a failure message is shown and enter is
                        // disabled; the dialog stays dismissable because showDialog made it
                        // cancelable.
                        if (dialog != null && dialog.isShowing()){
                            dialog.setUpdateMessage("查询失败");
                            dialog.setEnterablity(false);
                            dialog.setCanceablity(true);
                        }
                    }
                }

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_ON_QUERY_OTA");
        // With a permission attached, only senders holding
        // CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT can deliver this action to the receiver.
        registerReceiver(mReceiver, filter, CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT, null);

        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a download is flagged as running, no query is made; a status dialog with
                // both buttons disabled is shown, and only the back key closes it.
                if (!CommonApplication.mIsDownloadingOTA){
                    // The result comes as a broadcast handled on the main thread after this
                    // handler returns, by which time the new dialog is showing.
                    TXOTAManager.queryOtaUpdate();

                    showDialog(new DialogListener() {
                        @Override
                        public void enter() {
                            // Enter sets both shared flags before querying again, so later presses
                            // of the button take the in-progress branch.
                            CommonApplication.mIsNeedAutoDownloadOTA = true;
                            CommonApplication.mIsDownloadingOTA = true;
                            TXOTAManager.queryOtaUpdate();
                            CommonApplication.showToastMessage("正在下载请稍后...", true);
                            dialog.cancel();
                        }

                        @Override
                        public void cancel() {
                            // Cancelling clears only the auto-download flag.
                            CommonApplication.mIsNeedAutoDownloadOTA = false;
                        }
                    }, "正在查询...");

                    // Enter stays disabled until the receiver reports a newer version.
                    dialog.setEnterablity(false);
                    dialog.setCanceablity(true);
                }else {
                    showDialog(new DialogListener() {
                        @Override
                        public void enter() {
                            dialog.cancel();
                        }

                        @Override
                        public void cancel() {
                        }
                    }, "正在更新固件中...");

                    dialog.setEnterablity(false);
                    dialog.setCanceablity(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any dialog that is showing is cancelled first, so only the newest one receives updates from
     * the receiver.
     */
    public void showDialog(DialogListener dialogListener, String updateMessage){
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }

        dialog = new UpdateDialog(AboutActivity.this, R.style.transparent_dialog, dialogListener, updateMessage);
        // Every new dialog starts cancelable; callers and the receiver tighten this afterwards.
        dialog.setCancelable(true);
        dialog.show();

    }

    public interface DialogListener{
        void enter();

        void cancel();
    }

    /**
     * The buttons and the tips view exist only after onCreate, which show() triggers, so the
     * button setters check for null; setUpdateMessage needs tvTips and therefore needs the dialog
     * to have been shown.
     */
    static class UpdateDialog extends Dialog {
        private Button enterBtn, cancelBtn;
        private TextView tvTips;
        private DialogListener dialogListener;

        private String updateMessage;

        /**
         * Clickability, enabled state and focusability are switched together, so a disabled button
         * is also skipped by D-pad focus movement.
         */
        public void setCanceablity(boolean isAble){
            if (cancelBtn != null){
                cancelBtn.setClickable(isAble);
                cancelBtn.setEnabled(isAble);
                cancelBtn.setFocusable(isAble);
            }
        }


        public void setEnterablity(boolean isAble){
            if (enterBtn != null){
                enterBtn.setClickable(isAble);
                enterBtn.setEnabled(isAble);
                enterBtn.setFocusable(isAble);
            }
        }

        /**
         * Hides enter and relabels cancel as the confirm button, shifting it right by half its
         * width; a fixed width of 200 px gives a left margin of 100.
         */
        public void showNoNewVersion(){
            if (enterBtn != null){
                enterBtn.setVisibility(View.GONE);
            }
            if (cancelBtn != null){
                cancelBtn.setText("确定");
                LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) cancelBtn.getLayoutParams();
                ll.leftMargin = ll.width/2;
                cancelBtn.setLayoutParams(ll);
            }
        }

        public String getUpdateMessage() {
            return updateMessage;
        }

        public void setUpdateMessage(String updateMessage) {
            this.updateMessage = updateMessage;
            tvTips.setText(updateMessage);
        }

        protected UpdateDialog(Context context) {
            this(context, 0);
        }

        protected UpdateDialog(Context context, int theme) {
            super(context, theme);
        }

        protected UpdateDialog(Context context, int theme, DialogListener dialogListener, String updateMessage) {
            super(context, theme);
            this.dialogListener = dialogListener;
            this.updateMessage = updateMessage;
            // A null or empty message is replaced by "!" so the tips view never starts blank.
            if (TextUtils.isEmpty(this.updateMessage)){
                this.updateMessage = "!";
            }
        }

        protected UpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_update);

            tvTips = (TextView) findViewById(R.id.tv_tips);

            // Shows the message given to the constructor, or the one from an earlier
            // setUpdateMessage.
            tvTips.setText(updateMessage);

            if (CommonApplication.isHisenseVersion()) {
                ImageView log = (ImageView) findViewById(R.id.logo);
                log.setImageResource(R.drawable.dialog_update_log_hx);
            }

            cancelBtn = (Button) findViewById(R.id.btn_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel button closes the dialog and then notifies the listener;
                    // dismissing with the back key closes it without calling the listener.
                    cancel();
                    if (dialogListener != null) {
                        QLog.w(TAG, 2, "on click cancel Btn");
                        dialogListener.cancel();
                    }
                }
            });

            enterBtn = (Button) findViewById(R.id.btn_update);
            enterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Enter does not close the dialog itself; the listener decides, and both
                    // listeners in this activity do so with dialog.cancel().
                    if (dialogListener != null) {
                        QLog.w(TAG, 2, "on click enter Btn");
                        dialogListener.enter();
                    }

                }
            });

        }
    }
}
