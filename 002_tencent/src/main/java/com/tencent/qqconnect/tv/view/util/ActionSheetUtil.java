/*
 * Shows a bottom-anchored, full-width dialog with a message and two buttons, animating the content
 * in on show and out on dismiss. The constructor inflates the views, then loads the animations,
 * then wires the buttons, which report to an optional MenuListener and then dismiss. Dismissal
 * takes two steps: dismiss only starts the slide-out animation, and when it ends a delayed task
 * calls dismissMe, which really closes the window; the isDismissing flag shared by the two keeps
 * repeated calls from restarting the animation.
 */
package com.tencent.qqconnect.tv.view.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.device.QLog;
import com.tencent.qqconnect.tv.R;

/**
 * 类似IOS的底部ActionSheet
 */
public class ActionSheetUtil extends Dialog {
    private static String TAG = ActionSheetUtil.class.getSimpleName();
    private View mRootView;
    private TextView mTextView;
    private Button mCancel;
    private Button mOk;
    private ListView mMenuItems;
    private Animation mShowAnim;
    private Animation mDismissAnim;

    /**
     * True from the start of the dismiss animation until dismissMe has closed the window.
     */
    private boolean isDismissing;
    private ArrayAdapter<String> mAdapter;

    private MenuListener mMenuListener;

    public ActionSheetUtil(@NonNull Context context) {
        super(context, R.style.ActionSheetDialog);
        // Gravity and full width are set on the window so the sheet sits along the bottom edge
        // across the screen.
        getWindow().setGravity(Gravity.BOTTOM);
        // Views must exist before initEvent attaches click handlers and before any of the text or
        // visibility setters run.
        initView(context);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        initAnim(context);
        initEvent();
    }

    public void setTextViewMsg(String Msg){
        mTextView.setText(Msg);
    }

    public void setPositiveBtnMsg(String Msg){
        mOk.setText(Msg);
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setPositiveVisibility(int visibility){
        mOk.setVisibility(visibility);
    }

    public void setNegativeBtnMsg(String Msg){
        mCancel.setText(Msg);
    }

    public void setNegativeVisibility(int visibility){
        mCancel.setVisibility(visibility);
    }

    private void initEvent() {
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the dismiss animation starts, so it runs while the
                // sheet is still visible.
                if (mMenuListener != null) {
                    mMenuListener.onCancel();
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMenuListener != null){
                    mMenuListener.onEnter();
                }
                if(isShowing()){
                    dismiss();
                }
            }
        });

        // With cancel enabled, back presses cancel the dialog, and Dialog.cancel goes through
        // dismiss, so that path also animates.
        setCancelable(true);
    }

    private void initAnim(Context context) {
        mShowAnim = AnimationUtils.loadAnimation(context, R.anim.translate_up);
        mShowAnim.setInterpolator(new LinearInterpolator());
        mDismissAnim = AnimationUtils.loadAnimation(context, R.anim.translate_down);
        mDismissAnim.setInterpolator(new LinearInterpolator());
        mDismissAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Handler handler = new Handler();
                // The real close is posted 10 ms later instead of running inside the animation
                // callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissMe();
                    }
                }, 10);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void initView(final Context context) {
        mRootView = View.inflate(context, R.layout.dialog_action_sheet, null);
        mTextView = (TextView) mRootView.findViewById(R.id.id_action_sheet_tv);
        mCancel = (Button) mRootView.findViewById(R.id.id_action_sheet_cancel);
        mOk = (Button)mRootView.findViewById(R.id.id_action_sheet_ok);
        setContentView(mRootView);
    }

    @Override
    public void show() {
        // The animation is started on the root view before super.show, so it plays as the window
        // appears.
        mRootView.startAnimation(mShowAnim);
        super.show();
    }

    @Override
    public void dismiss() {
        QLog.w(TAG, 2, "dismiss");
        // A second call while the slide-out runs is ignored, so the animation and its end callback
        // fire only once.
        if (!isDismissing) {
            isDismissing = true;
            mRootView.startAnimation(mDismissAnim);
        }

    }

    private void dismissMe() {
        QLog.w(TAG, 2, "dismissMe");
        // Calls Dialog's own dismiss, bypassing the animated override; clearing the flag
        // afterwards lets the next dismiss animate again.
        super.dismiss();
        isDismissing = false;
    }

    public static interface MenuListener {
        void onEnter();

        void onCancel();
    }

    public MenuListener getMenuListener() {
        return mMenuListener;
    }

    public void setMenuListener(MenuListener menuListener) {
        this.mMenuListener = menuListener;
    }
}
