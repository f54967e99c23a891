/*
 * Builds the in-call button bar (unlock, mute, camera off, cancel, fullscreen, select camera,
 * purchase), keeps the toggle state for mute and camera, and forwards each press to a single
 * OnClickListener. The unlock row's visibility and mLockStatus are driven by remote messages
 * through the handler registered with the VideoEventController instance in init. Remote-control
 * focus is handled by hand: updateCanFocusView rebuilds the ordered mCanFocusView from the buttons
 * whose parent rows are visible, and mCurFocusPosition indexes that list. changeCurFocusPos and
 * requestOnSpecView move focus, and updateCurFocusPos resyncs the index from the view that
 * actually holds focus.
 */
package com.tencent.qqconnect.tv.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.device.QLog;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.av.VideoEventController;

import java.util.ArrayList;
import java.util.Iterator;

public class VideoChatAlreadyBtnView extends FrameLayout {

    private static final String TAG = "VideoChatAlreadyBtnView";
    /**
     * 设备锁的状态
     */
    private enum DeviceLockStatus {
        LOCKED,
        OPENED
    }
    /**
     * Identifies a target button for requestOnSpecView.
     */
    public enum VideoChatBtnId {
        LOCK,
        MUTE,
        CLOSE,
        CANCEL,
        FULLSCREEN,
        SELECT,
        PURCHASE
    }

    /**
     * Callback for the button bar. The mute and camera toggles report their new state; the other
     * buttons report only the press.
     */
    public interface OnClickListener {
        void onMuteChange(boolean isCheck);
        void onCloseCamera(boolean isClosed);
        void onActionUnLock();
        void onSelectCamera();
        void onPurchaseCamera();
        void onFullScreenChange();
        void onCancel();

        void onDefinitionChange(int definition);
    }
    /**
     * Starts LOCKED. Only changeLockStatus changes it, and while it is OPENED a click on the lock
     * button does nothing.
     */
    private DeviceLockStatus mLockStatus = DeviceLockStatus.LOCKED;
    private ImageView mLockView;
    private LinearLayout mLockViewParent;

    private ImageView mMuteView;
    /**
     * Mute toggle state. It is flipped on each mute click before the icon is swapped and
     * onMuteChange is called.
     */
    private boolean localMute;
    private ImageView mCloseCameraView;
    private TextView mCloseCameraTextView;
    /**
     * True after an odd number of camera-button clicks; it picks the button's caption and icon.
     */
    private boolean mCameraIsClosed;
    private View mCloseCameraViewParent;
    private ImageView mDefinitionView;
    private int currentDefinition;
    private TextView mSwitchDefinition;
    private int flag;

    private ImageView mCancelView;
    private ImageView mFullScreenView;

    private ImageView mSelectCameraView;
    private View mSelectCameraViewParent;
    private ImageView mPurchaseCameraView;
    private View mPurchaseCameraViewParent;

    private OnClickListener mListener;

    // 遥控器焦点变化
    private int mCurFocusPosition = 0;
    // 可以获得焦点的View
    private ArrayList<View> mCanFocusView = new ArrayList<>();

    public VideoChatAlreadyBtnView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public VideoChatAlreadyBtnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoChatAlreadyBtnView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflated without a parent and then added as a child, so the findViewById lookups below
        // search this view's subtree.
        addView(LayoutInflater.from(context).inflate(R.layout.layout_btns_video_chat, null));

        // 解锁按钮
        mLockViewParent = (LinearLayout) findViewById(R.id.ll_btn_lock);
        mLockView = (ImageView) findViewById(R.id.iv_lock);

        // 远端回传的消息处理类
        VideoEventController.getInstance().setRecTransferMsgListener(new VideoEventController.RecTransferMsgListener() {
            @Override
            public void changeLockSupport(boolean isShowUnLock) {
                // True shows the lock row and false hides it. setLockViewVisibility then rebuilds
                // the focus list and, when the row becomes visible, moves focus to the lock
                // button.
                if (isShowUnLock) {
                    setLockViewVisibility(View.VISIBLE);
                } else {
                    setLockViewVisibility(View.GONE);
                }
            }

            @Override
            public void changeLockStatus(int action) {
                // Only actions 2 and 3 change mLockStatus and show a toast; 0, 1 and any other
                // value are ignored.
                switch (action) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        mLockStatus = DeviceLockStatus.OPENED;
                        CommonApplication.showToastMessage("开锁成功", true);
                        break;
                    case 3:
                        mLockStatus = DeviceLockStatus.LOCKED;
                        CommonApplication.showToastMessage("开锁失败", true);
                        break;
                    default:
                        break;
                }
            }
        });

        mLockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Otherwise the button is disabled for 2000 ms so repeated presses cannot fire
                // several unlock requests in a row. The disable happens even with no listener set,
                // in which case no toast or callback follows.
                if (mLockStatus != DeviceLockStatus.OPENED) {
                    mLockView.setEnabled(false);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mLockView.setEnabled(true);
                        }
                    },2000);
                    if (mListener != null) {
                        CommonApplication.showToastMessage("正在开锁", true);
                        mListener.onActionUnLock();
                    }
                }
            }
        });

        // 静音
        mMuteView = (ImageView) findViewById(R.id.iv_mute);
        mMuteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips before the icon is chosen, so the icon and the callback value
                // both show the new state. For example, from unmuted, one click sets true and
                // shows the muted drawable.
                localMute = !localMute;
                if(localMute) {
                    mMuteView.setImageResource(R.drawable.btn_video_chat_muted);
                } else {
                    mMuteView.setImageResource(R.drawable.btn_video_chat_mute);
                }
                if (mListener != null) {
                    mListener.onMuteChange(localMute);
                }
            }
        });

        // 关闭摄像头
        mCloseCameraViewParent = findViewById(R.id.ll_btn_close_camera);
        mCloseCameraView = (ImageView) findViewById(R.id.iv_close_camera);
        mCloseCameraTextView = (TextView) findViewById(R.id.tv_close_camera);
        mCloseCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips first, so the caption offers the opposite action. After the first
                // click the camera is marked closed, the text offers to turn it back on, and
                // onCloseCamera(true) is sent.
                mCameraIsClosed = !mCameraIsClosed;
                if (mCameraIsClosed) {
                    // 当前摄像头已关闭
                    mCloseCameraTextView.setText("开启摄像头");
                    mCloseCameraView.setImageResource(R.drawable.btn_video_chat_camera_closed);
                } else {
                    // 摄像头未关闭
                    mCloseCameraTextView.setText("关闭摄像头");
                    mCloseCameraView.setImageResource(R.drawable.btn_video_chat_camera_close);
                }
                if (mListener != null) {
                    mListener.onCloseCamera(mCameraIsClosed);
                }
            }
        });

        // 取消
        mCancelView = (ImageView) findViewById(R.id.iv_cancel);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });

        // 全屏
        mFullScreenView = (ImageView) findViewById(R.id.iv_fullscreen);
        mFullScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFullScreenChange();
                }
            }
        });

        // 选择摄像头
        mSelectCameraViewParent = findViewById(R.id.ll_btn_select_camera);
        mSelectCameraView = (ImageView) findViewById(R.id.iv_select_camera);
        mSelectCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSelectCamera();
                }
            }
        });

        // 购买
        mPurchaseCameraViewParent = findViewById(R.id.ll_btn_purchase);
        mPurchaseCameraView = (ImageView) findViewById(R.id.iv_purchase);
        mPurchaseCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPurchaseCamera();
                }
            }
        });

        // 更新可得到焦点的 View
        updateCanFocusView();
    }

    /**
     * Rebuilds the focus order from scratch as lock, mute, close camera, cancel, fullscreen,
     * select, purchase. Mute, cancel and fullscreen are always present; the other four appear only
     * when their parent row is VISIBLE. For example, if close camera is the only optional row
     * shown, the list is mute, close camera, cancel, fullscreen, and cancel is index 2.
     * mCurFocusPosition is not touched here.
     */
    private void updateCanFocusView() {
        mCanFocusView.clear();
        if (mLockViewParent.getVisibility() == View.VISIBLE) {
            mCanFocusView.add(mLockView);
        }
        // 静音按钮
        mCanFocusView.add(mMuteView);
        // 关闭摄像头按钮
        if (mCloseCameraViewParent.getVisibility() == View.VISIBLE) {
            mCanFocusView.add(mCloseCameraView);
        }
        // 取消按钮
        mCanFocusView.add(mCancelView);
        // 全屏按钮
        mCanFocusView.add(mFullScreenView);
        // 选择按钮
        if (mSelectCameraViewParent.getVisibility() == View.VISIBLE) {
            mCanFocusView.add(mSelectCameraView);
        }
        // 购买按钮
        if (mPurchaseCameraViewParent.getVisibility() == View.VISIBLE) {
            mCanFocusView.add(mPurchaseCameraView);
        }
    }

    /**
     * 获取集合的大小
     */
    private int getFocusViewSize(){
        return mCanFocusView != null ? mCanFocusView.size() : 0;
    }

    /**
     * 更新当前焦点的位置
     */
    private void updateCurFocusPos() {
        // Scans the list in order and stores the index of the first view that is focused or
        // contains focus. With lock, mute, close, cancel, fullscreen and cancel focused, the
        // result is 3. If no view holds focus, the old index is kept.
        View itemView;
        int focusPos = 0;
        for (final Iterator<View> iterator = mCanFocusView.iterator(); iterator.hasNext(); ) {
            itemView = iterator.next();
            if (itemView.hasFocus() || itemView.isFocused()) {
                mCurFocusPosition = focusPos;
                QLog.e(TAG, 2, "mCurFocus: " + mCurFocusPosition);
                break;
            }
            focusPos ++ ;
        }
    }

    public void setCloseCameraViewVisibility(int visibility) {
        // The list is rebuilt only on an actual change, and the focus index is resynced from the
        // real focus.
        if (mCloseCameraViewParent.getVisibility() != visibility) {
            mCloseCameraViewParent.setVisibility(visibility);
            updateCanFocusView();
            updateCurFocusPos();
        }
    }

    /**
     * Rebuilds the list on an actual change but leaves mCurFocusPosition as it was. The same index
     * may then name a different button or lie past the end, and the bounds checks in
     * getCurFocusView and requestOnCurFocusView cover the second case.
     */
    public void setPurchaseCameraViewVisibility(int visibility) {
        QLog.w(TAG, 2, "VideoChatActivity, set visible: "
                + mPurchaseCameraViewParent.getVisibility() + ", visible: " + visibility);
        if (mPurchaseCameraViewParent.getVisibility() != visibility) {
            mPurchaseCameraViewParent.setVisibility(visibility);
            updateCanFocusView();
        }
    }

    public void setSelectCameraViewVisibility(int visibility) {
        if (mSelectCameraViewParent.getVisibility() != visibility) {
            mSelectCameraViewParent.setVisibility(visibility);
            updateCanFocusView();
        }
    }

    /**
     * Called from the remote lock-support message. After the rebuild it asks for focus on the lock
     * button, which only happens if the row is now visible; requestOnSpecView then resyncs
     * mCurFocusPosition from whichever view holds focus.
     */
    private void setLockViewVisibility(int visibility) {
        if (mLockViewParent.getVisibility() != visibility) {
            mLockViewParent.setVisibility(visibility);
            updateCanFocusView();

            requestOnSpecView(VideoChatBtnId.LOCK);
        }
    }

    /**
     * 获取当前拥有焦点的按钮
     * @return 返回当前焦点
     */
    public View getCurFocusView (){
        // 可获得焦点的按钮减少后，位置可能已越界
        if (mCurFocusPosition < 0 || mCurFocusPosition >= mCanFocusView.size()) {
            return null;
        }
        View view = mCanFocusView.get(mCurFocusPosition);
        // Returns the indexed button only if it really holds focus, so an index left stale after
        // focus moved elsewhere yields null rather than the wrong button.
        if (view != null && view.hasFocus()) {
            return view;
        }
        return null;
    }

    public void requestOnCurFocusView() {
        if (mCanFocusView.size() > mCurFocusPosition && mCurFocusPosition >= 0 ) {
            mCanFocusView.get(mCurFocusPosition).requestFocus();//直接请求上次的焦点获取
        }
    }

    /**
     * 改变当前的焦点位置 并做越界处理
     * @param tag  1向右，-1向左移动
     */
    public void changeCurFocusPos(int tag) {
        // Ignored unless this view is VISIBLE. With five focusable buttons, right from 4 gives 5,
        // which wraps to 0, and left from 0 gives -1, which wraps to 4. A tag of 0 only
        // re-requests focus on the current index.
        if (getVisibility() == View.VISIBLE){
            if (tag > 0 ){
                mCurFocusPosition ++;
                if (mCurFocusPosition >= getFocusViewSize()) {
                    //当前焦点到了最后一个就请求第一个
                    mCurFocusPosition = 0;
                }
            }
            if (tag < 0 ){
                mCurFocusPosition --;
                if (mCurFocusPosition < 0) {
                    //当前焦点到了第一个就请求最后一个
                    mCurFocusPosition = getFocusViewSize() - 1;
                }
            }
            //直接请求焦点获取
            requestOnCurFocusView();
        }
    }

    /**
     * The optional buttons get focus only when their parent row is VISIBLE; otherwise focus stays
     * where it was. Afterwards the index is resynced from the actual focus, so later left/right
     * moves start from the button that really got it.
     */
    public void requestOnSpecView(VideoChatBtnId id) {
        switch (id) {
            case LOCK:
                if (mLockViewParent.getVisibility() == View.VISIBLE) {
                    mLockView.requestFocus();
                }
                break;
            case MUTE:
                mMuteView.requestFocus();
                break;
            case CLOSE:
                if (mCloseCameraViewParent.getVisibility() == View.VISIBLE) {
                    mCloseCameraView.requestFocus();
                }
                break;
            case CANCEL:
                mCancelView.requestFocus();
                break;
            case FULLSCREEN:
                mFullScreenView.requestFocus();
                break;
            case SELECT:
                if (mSelectCameraViewParent.getVisibility() == View.VISIBLE) {
                    mSelectCameraView.requestFocus();
                }
                break;
            case PURCHASE:
                if (mPurchaseCameraViewParent.getVisibility() == View.VISIBLE) {
                    mPurchaseCameraView.requestFocus();
                }
                break;
            default:
                mCancelView.requestFocus();
                break;
        }
        updateCurFocusPos();
    }

    /**
     * Overloads View.setOnClickListener with this view's own listener type; null stops forwarding
     * for every button.
     */
    public void setOnClickListener(@Nullable OnClickListener l) {
        mListener = l;
    }
}
