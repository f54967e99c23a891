/*
 * Routes key events from a view to preconfigured neighbour views, so focus moves to the target set
 * for each D-pad direction. Key-downs that arrive faster than the system key-repeat delay are
 * dropped. setFocusView must be called before keys arrive, because the D-pad branches cast the
 * stored context to Activity when logging. Up, down, left and right are consumed even when no
 * target can take focus. Back on a MainActivity view goes to onBackPressed, and four menu presses
 * within one second open a confirmation to erase all binders. The timestamps are static and shared
 * by every instance, while the menu press count belongs to each instance.
 */
package com.tencent.qqconnect.tv.focushelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.device.QLog;
import com.tencent.device.TXDeviceBaseManager;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.activity.BaseActivity;
import com.tencent.qqconnect.tv.activity.MainActivity;
import com.tencent.qqconnect.tv.callback.OnTabKeyDownListener;
import com.tencent.qqconnect.tv.view.util.ActionSheetUtil;

public class MyKeyDpadFocusChangeListener implements View.OnKeyListener, KeyEvent.Callback, View.OnLongClickListener {

    /**
     * Target view for each direction; null means no explicit target, and the key is still
     * consumed.
     */
    private View mKeyDownFocusView = null;
    private View mKeyUpFocusView = null;
    private View mKeyLeftFocusView = null;
    private View mKeyRightFocusView = null;
    /**
     * Static, so the throttle interval is measured across all instances: an event on one listener
     * can cause the next key-down on another listener to be dropped.
     */
    private static long mLastTime = 0;
    private static long mCurTime = 0;
    private Context mContext;
    /**
     * Start of the current one-second menu window, measured from its first press rather than
     * sliding; static and shared, unlike the count below.
     */
    private static long mMenuFirstTime = 0;
    private int mMenuContinueCount; // menu键快速连按计数

    /**
     * Sets the context and all four targets at once. The context must be an Activity for the
     * logging casts in the D-pad branches, and a BaseActivity to get the action sheet instead of a
     * plain AlertDialog.
     */
    public void setFocusView(Context aContext, View aKeyUpFocusView, View aKeyDownFocusView, View aKeyLeftFocusView, View aKeyRightFocusView) {
        mContext = aContext;
        this.mKeyUpFocusView = aKeyUpFocusView;
        this.mKeyDownFocusView = aKeyDownFocusView;
        this.mKeyLeftFocusView = aKeyLeftFocusView;
        this.mKeyRightFocusView = aKeyRightFocusView;
    }

    public void setKeyUpFocusView(View aKeyUpFocusView) {
        this.mKeyUpFocusView = aKeyUpFocusView;
    }

    public void setKeyDownFocusView(View aKeyDownFocusView) {
        this.mKeyDownFocusView = aKeyDownFocusView;
    }

    public void setKeyLeftFocusView(View aKeyLeftFocusView) {
        this.mKeyLeftFocusView = aKeyLeftFocusView;
    }

    public void setKeyRightFocusView(View aKeyRightFocusView) {
        this.mKeyRightFocusView = aKeyRightFocusView;
    }

    /**
     * Used only as a fallback, when the down target is null, hidden or not focusable.
     */
    private OnTabKeyDownListener monTabKeyDownListener;

    public void setonTabKeyDownListener(OnTabKeyDownListener aonTabKeyDownListener) {
        this.monTabKeyDownListener = aonTabKeyDownListener;
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // mCurTime is overwritten on every event, including key-ups, before the throttle check
        // runs.
        mCurTime = System.currentTimeMillis();
        long delTime = (mCurTime - mLastTime);//键按的快慢带来的间隔，如果越小，按的越快
        QLog.e("soul", 4, "mCurTime---" + mCurTime + ", mLastTime----" + mLastTime + ", delta = " + delTime);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            //如果小于两次按键事件之间的延时，说明太快了，不响应操作
            if (delTime < ViewConfiguration.getKeyRepeatDelay()) {
                return true;
            }
            mLastTime = mCurTime;
        }
        // Each D-pad branch returns true even when it has no target, so the default focus search
        // never runs for these keys. A key-down that passed the throttle has already updated mLastTime.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                QLog.w("solo", 4, "----按上键----");
                // Up checks only null and focusable, whereas down also requires isShown, so a
                // focusable but hidden up target still gets the request.
                if ((mKeyUpFocusView != null) && (mKeyUpFocusView.isFocusable())) {
                    boolean isSuccess = mKeyUpFocusView.requestFocus();
                    QLog.w("solo", 4, "request后焦点在" + ((Activity) mContext).getWindow().getCurrentFocus() + "成功与否：" + isSuccess + " isfocused: " + mKeyUpFocusView.isFocused());
                } else {
                    QLog.w("solo", 4, "该View为null或无焦点能力");
                }
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                QLog.w("solo", 4, "----按下键----");
                QLog.w("solo", 4, "request前焦点在" + ((Activity) mContext).getWindow().getCurrentFocus());
                // Down is the only direction with a fallback: if the target is null, hidden or not
                // focusable, the tab listener is notified.
                if ((mKeyDownFocusView != null) && (mKeyDownFocusView.isShown()) && (mKeyDownFocusView.isFocusable())) {
                    boolean isSuccess = mKeyDownFocusView.requestFocus();
                    QLog.w("solo", 4, "按下键是他是他：" + mKeyDownFocusView + "---id:" + mKeyDownFocusView.getId());
                    QLog.w("solo", 4, "request后焦点在" + ((Activity) mContext).getWindow().getCurrentFocus() + "成功与否：" + isSuccess + " isfocused: " + mKeyDownFocusView.isFocused());

                } else {
                    QLog.w("solo", 4, "该View为null或无焦点能力，此时做容错处理，将焦点移动到第0个");
                    // 容错处理：通知tab按下了下键，再尝试让下方View获取焦点
                    if (null != monTabKeyDownListener) {
                        monTabKeyDownListener.onTabKeyDown(true);
                        // After the callback, focus is requested again on the same target, whose
                        // state the callback may have changed. Without a tab listener, the key is
                        // consumed and focus does not move.
                        if (null != mKeyDownFocusView) {
                            mKeyDownFocusView.requestFocus();
                        }
                    }
                }
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                QLog.w("solo", 4, "----按左键----");
                QLog.w("solo", 4, "request前焦点在" + ((Activity) mContext).getWindow().getCurrentFocus());
                if ((mKeyLeftFocusView != null) && (mKeyLeftFocusView.isFocusable())) {
                    boolean isSuccess = mKeyLeftFocusView.requestFocus();
                    QLog.w("solo", 4, "mKeyLeftFocusView : " + mKeyLeftFocusView);
                    QLog.w("solo", 4, "request后焦点在" + ((Activity) mContext).getWindow().getCurrentFocus() + "成功与否：" + isSuccess + " isfocused: " + mKeyLeftFocusView.isFocused());
                } else {
                    QLog.w("solo", 4, "该View为null或无焦点能力");
                }
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                QLog.w("solo", 4, "----按右键----");
                QLog.w("solo", 4, "request前焦点在" + ((Activity) mContext).getWindow().getCurrentFocus());
                if ((mKeyRightFocusView != null) && (mKeyRightFocusView.isFocusable())) {
                    boolean isSuccess = mKeyRightFocusView.requestFocus();
                    QLog.w("solo", 4, "request后焦点在" + ((Activity) mContext).getWindow().getCurrentFocus() + "成功与否：" + isSuccess + " isfocused: " + mKeyRightFocusView.isFocused());
                } else {
                    QLog.w("solo", 4, "该View为null或无焦点能力");
                }
                return true;
            }
            // 在MainActivity的tab上按返回键时，交给MainActivity处理
            else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Back is consumed only when the view's context is a MainActivity. Otherwise it
                // falls through to return false, and the event is dispatched normally.
                if (v.getContext() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) v.getContext();
                    mainActivity.onBackPressed();
                    QLog.w("solo", 4, "在tab上按了返回键");
                    return true;
                }
            }
            // 1秒内连续按4次menu键会弹出解绑所有人的确认框
            else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                // Example: presses at 0, 300, 600 and 900 ms give counts 1 to 4 and open the
                // dialog on the fourth, while a press at 1200 ms starts a new window with count 1.
                // Further presses inside the same window do not reopen it, and menu events are
                // never consumed.
                if (mCurTime - mMenuFirstTime < 1000) {
                    mMenuContinueCount++;
                    if (mMenuContinueCount == 4) {
                        showEraseAllBindersDialog();
                    }
                } else {
                    mMenuFirstTime = mCurTime;
                    mMenuContinueCount = 1;
                }
            }
        }
        // Key-ups, unhandled keys, back outside MainActivity and menu presses all reach this line.
        // Because it refreshes mLastTime, a key release also restarts the throttle interval.
        mLastTime = mCurTime;
        return false;
    }

    /**
     * Asks for confirmation before erasing all binders. A BaseActivity shows its action sheet, or
     * nothing while it is finishing, and any other context gets an AlertDialog. On confirm, both
     * paths call eraseAllBinders and show a toast only for a nonzero result code.
     */
    private void showEraseAllBindersDialog() {
        if (mContext instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) mContext;
            if (!activity.isFinishing()) {
                String message = "确定解绑所有人吗？";
                activity.showActionSheet(new ActionSheetUtil.MenuListener() {
                    @Override
                    public void onEnter() {
                        TXDeviceBaseManager.eraseAllBinders(new TXDeviceBaseManager.OnEraseAllBinderListener() {
                            @Override
                            public void onResult(int ret) {
                                // Zero counts as success, and no message is shown for it.
                                if (ret != 0) {
                                    String reason = "解绑失败，错误码：" + ret;
                                    CommonApplication.showToastMessage(reason);
                                }
                            }
                        });
                    }

                    // Cancelling the sheet takes no further action here.
                    @Override
                    public void onCancel() {

                    }
                }, message);
            }
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setTitle("解绑所有人");
            dialog.setMessage("确定解绑所有人吗？");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    TXDeviceBaseManager.eraseAllBinders(new TXDeviceBaseManager.OnEraseAllBinderListener() {
                        @Override
                        public void onResult(int ret) {
                            if (ret != 0) {
                                String reason = "解绑失败，错误码：" + ret;
                                CommonApplication.showToastMessage(reason);
                            }
                        }
                    });
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            }).show();
        }
    }

    /**
     * The KeyEvent.Callback methods all return false and leave their events unhandled; key
     * handling lives in onKey.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent keyEvent) {
        QLog.e("soul", 4, "进入长按了onKeyLongPress");
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    /**
     * Only logs, and returns false so the long click is not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        QLog.e("soul", 4, "进入长按了onLongClick");
        return false;
    }
}
