/*
 * Keeps one update-prompt dialog in a static field and lets callers show and change it through
 * static methods. showDialog cancels any dialog still showing, builds a new UpdateDialog as a
 * system alert window and shows it; every other static method forwards to the current dialog and
 * does nothing if none was ever created. The dialog's views are created in onCreate, so button and
 * text changes only take effect after the first show.
 */
package com.tencent.qqconnect.tv.view.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.device.QLog;
import com.tencent.qqconnect.tv.R;

/**
 * Dialog工具类，管理更新提示Dialog
 */
public class DialogUtil {
    private final static String TAG = "QueryOTAAboutActivity";
    /**
     * The only dialog the static methods act on; replaced on each showDialog and kept after it is
     * cancelled.
     */
    private static UpdateDialog dialog;

    public static void showDialog(Context context, DialogListener dialogListener, String updateMessage) {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        dialog = new UpdateDialog(context, R.style.transparent_dialog, dialogListener, updateMessage);
        // A system alert window type lets the dialog appear without an activity window; Android
        // requires the system-alert-window permission for it.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Enables or disables the cancel button itself, unlike setCancelable, which controls
     * cancelling with the back key.
     */
    public static void setCanceablity(boolean isAble) {
        if (dialog != null) {
            dialog.setCanceablity(isAble);
        }
    }

    public static void setCancelable(boolean isAble) {
        if (dialog != null) {
            dialog.setCancelable(isAble);
        }
    }

    public static void setEnterablity(boolean isAble) {
        if (dialog != null) {
            dialog.setEnterablity(isAble);
        }
    }

    public static void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * Calls through without checking the text view, so it requires the dialog to have been shown
     * once.
     */
    public static void setUpdateMessage(String updateMessage) {
        if (dialog != null) {
            dialog.setUpdateMessage(updateMessage);
        }

    }

    /**
     * Update prompt whose message, cancel button and enter button are filled in onCreate from
     * values stored by the constructor.
     */
    static class UpdateDialog extends Dialog {
        private DialogListener dialogListener;
        private String updateMessage;
        private TextView tvTips;
        private Button cancelBtn;
        private Button enterBtn;

        public void setCanceablity(boolean isAble) {
            if (cancelBtn != null) {
                // Clickable, enabled and focusable are switched together so the button can neither
                // be pressed nor reached by focus navigation.
                cancelBtn.setClickable(isAble);
                cancelBtn.setEnabled(isAble);
                cancelBtn.setFocusable(isAble);
            }
        }

        public void setEnterablity(boolean isAble) {
            if (enterBtn != null) {
                enterBtn.setClickable(isAble);
                enterBtn.setEnabled(isAble);
                enterBtn.setFocusable(isAble);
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

        protected UpdateDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        protected UpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);

        }

        protected UpdateDialog(Context context, int theme, DialogListener dialogListener, String updateMessage) {
            super(context, theme);
            this.dialogListener = dialogListener;
            this.updateMessage = updateMessage;
            // A null or empty message is replaced by "!" so the prompt shows some text.
            if (TextUtils.isEmpty(this.updateMessage)) {
                this.updateMessage = "!";
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_update);
            tvTips = (TextView) findViewById(R.id.tv_tips);
            tvTips.setText(updateMessage);
            cancelBtn = (Button) findViewById(R.id.btn_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the dialog first and then notifies the listener.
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
                    // Enter only notifies the listener and leaves the dialog open;
                    // DialogUtil.cancel closes it.
                    if (dialogListener != null) {
                        QLog.w(TAG, 2, "on click enter Btn");
                        dialogListener.enter();
                    }
                }
            });
        }
    }


    public interface DialogListener {
        public void cancel();

        public void enter();
    }
}
