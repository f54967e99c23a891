/*
 * Builds a message dialog with a confirm button and an optional cancel button, sized from
 * dimension resources scaled by a zoom ratio. Constructors only store the listener, message, flag
 * and ratio; onCreate inflates the layout, applies them and wires the buttons, so every value must
 * be set before the dialog is first shown. Cancel closes the dialog and then notifies the
 * listener, while confirm only notifies it and leaves closing to the caller.
 */
package com.tencent.qqconnect.tv.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqconnect.tv.R;

public class ConfirmDialog extends Dialog {
    private DialogListener dialogListener;
    private String msg;
    private Context mContext;

    /**
     * When true, onCreate hides the cancel button and attaches no click handler to it.
     */
    private boolean onlyConfirm;//只要确认
    /**
     * Multiplier for the dialog's width and height; stays 1 unless the six-argument constructor
     * sets it.
     */
    private float mZoomRatio = 1;

    protected ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    public ConfirmDialog(Context context, int theme, DialogListener dialogListener, String msg){
        super(context, theme);
        mContext = context;
        this.dialogListener = dialogListener;
        this.msg = msg;
        // A null or empty message is replaced by "!" so the dialog shows some text.
        if(TextUtils.isEmpty(this.msg)){
            this.msg = "!";
        }
    }

    public ConfirmDialog(Context context, int theme, DialogListener dialogListener, String msg,boolean onlyConfirm){
        super(context, theme);
        mContext = context;
        this.dialogListener = dialogListener;
        this.msg = msg;
        if(TextUtils.isEmpty(this.msg)){
            this.msg = "!";
        }
        this.onlyConfirm = onlyConfirm;

    }

    public ConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    /**
     * Theme id 0 lets the platform pick the default dialog theme for the context.
     */
    protected ConfirmDialog(Context context) {
        this(context,0);
        mContext = context;
    }

    public ConfirmDialog(Context context, int theme, DialogListener dialogListener, String msg,boolean onlyConfirm,float zoomRatio){
        this(context, theme, dialogListener, msg, onlyConfirm);
        mZoomRatio = zoomRatio;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        RelativeLayout rl = findViewById(R.id.id_dialog_confirm_rl);

        // Sizes come from dimension resources and are cast to whole pixels before scaling.
        int width = (int)mContext.getResources().getDimension(R.dimen.dialog_confirm_width);
        int height = (int)mContext.getResources().getDimension(R.dimen.dialog_confirm_height);

        // The scaled size truncates toward zero: a 401 px width with ratio 1.5 gives 601.5, stored
        // as 601.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(((int)(width * mZoomRatio)),((int)(height * mZoomRatio)));
        rl.setLayoutParams(lp);

        TextView tvTips = findViewById(R.id.tv_msg);
        tvTips.setText(msg);
        Button cancelBtn = findViewById(R.id.btn_cancel);
        if(onlyConfirm){
            cancelBtn.setVisibility(View.GONE);
        }else{
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is cancelled before the listener runs, so the listener is called
                    // with it already closing.
                    cancel();
                    if(dialogListener != null){
                        dialogListener.cancel();
                    }
                }
            });
        }

        Button enterBtn = findViewById(R.id.btn_update);
        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm does not close the dialog; the listener must dismiss it if that is
                // wanted.
                if(dialogListener != null){
                    dialogListener.enter();
                }
            }
        });
    }

    public interface DialogListener{
        void cancel();
        void enter();
    }
}
