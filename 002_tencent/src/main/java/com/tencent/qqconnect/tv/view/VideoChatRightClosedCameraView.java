/*
 * Shows a placeholder panel for the local video when there is no camera or the camera is closed,
 * and lets the caller rescale it and steer D-pad focus. Construction inflates the layout, switches
 * to the no-camera mode, and records each child's original text size, margin or size. zoomSize
 * later scales from those recorded values, and setMode swaps the text, color, icons and
 * background. The text view gets a focus animation at construction, and its down-key listener is
 * set only when updateKeyListener is called.
 */
package com.tencent.qqconnect.tv.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.device.QLog;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.activity.VideoChatBaseActivity;
import com.tencent.qqconnect.tv.utils.FocusLogUtil;

public class VideoChatRightClosedCameraView extends FrameLayout{
    private static final String TAG = "VideoChatRightClosedCameraView";
    private Context mContext;
    protected TextView mTvNoCamera;
    protected ImageView mIvNoCamera;
    protected ImageView mIvClosedCamera;
    protected TextView mTvNoCameraTips;
    /**
     * Baseline values captured once in init; zoomSize multiplies these, never the current sizes,
     * so repeated zooms do not compound.
     */
    private int tvnoCameraTopMargin=0;
    private int tvnoCameraTipsTopMargin=0;
    private int noCameraWidth=0,noCameraHeight=0;
    private int closeCameraWidth=0,closeCameraHeight=0;

    private boolean isFirstIn=true;
    private float textSize=0f;
    private float textSizeTips = 0f;

    /**
     * These placeholder params are replaced in init by the children's own params objects, so
     * zoomSize edits and reapplies the real ones.
     */
    private RelativeLayout.LayoutParams tvnoCameralp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    private RelativeLayout.LayoutParams tvnoCameraTipslp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    private RelativeLayout.LayoutParams noCameralp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    private RelativeLayout.LayoutParams closeCameralp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    /**
     * Static, so every instance shares it and the last setMode call from any instance decides its
     * value.
     */
    public static VideoChatBaseActivity.CameraStatus curStatus;

    public VideoChatRightClosedCameraView(@NonNull Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public VideoChatRightClosedCameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    public VideoChatRightClosedCameraView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context);
    }

    private void init(Context context){
        // With a null root the layout's own root layout attributes are dropped, and addView gives
        // it FrameLayout's default match-parent params.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_self_closed_camera, null);
        addView(view);
        mTvNoCamera = (TextView) findViewById(R.id.tv_no_camera);
        mIvNoCamera = (ImageView) findViewById(R.id.iv_no_camera);
        mIvClosedCamera = (ImageView) findViewById(R.id.iv_closed_camera);
        mTvNoCameraTips = (TextView) findViewById(R.id.tv_no_camera_tips);
        // Must run after the four findViewById calls, because setMode dereferences each child
        // view.
        setMode(VideoChatBaseActivity.CameraStatus.NOCAMERA);

        mTvNoCamera.setOnFocusChangeListener(getFocusChangeListener());

        // remember the original sizes so zoomSize can scale from them
        if(isFirstIn){
            isFirstIn = false;
            textSize = mTvNoCamera.getTextSize();
            // These casts require each child's parent in the layout to be a RelativeLayout, or
            // they throw ClassCastException.
            tvnoCameralp = (RelativeLayout.LayoutParams) mTvNoCamera.getLayoutParams();
            tvnoCameraTopMargin = tvnoCameralp.topMargin;

            textSizeTips = mTvNoCameraTips.getTextSize();
            tvnoCameraTipslp = (RelativeLayout.LayoutParams) mTvNoCameraTips.getLayoutParams();
            tvnoCameraTipsTopMargin = tvnoCameraTipslp.topMargin;

            noCameralp = (RelativeLayout.LayoutParams) mIvNoCamera.getLayoutParams();
            noCameraWidth = noCameralp.width;
            noCameraHeight = noCameralp.height;

            closeCameralp = (RelativeLayout.LayoutParams) mIvClosedCamera.getLayoutParams();
            closeCameraWidth = closeCameralp.width;
            closeCameraHeight = closeCameralp.height;

            QLog.e(TAG,2,"isFirstIn , textSize: " + textSize + ", tvnoCameraTopMargin " + tvnoCameraTopMargin
                    + ", textSizeTips: "+ textSizeTips + ", tvnoCameraTipsTopMargin: " +tvnoCameraTipsTopMargin
                    + ", noCameraWidth: " + noCameraWidth + ", closeCameraWidth: " + closeCameraWidth);
        }
    }

    /**
     * Only NOCAMERA and CLOSE change anything; each sets the tips text and color, shows one icon
     * and hides the other, and swaps the background.
     */
    public void setMode(VideoChatBaseActivity.CameraStatus status){
        switch (status){
            case NOCAMERA:
                mTvNoCameraTips.setText("未检测到摄像头");
                mTvNoCameraTips.setTextColor(getResources().getColor(R.color.purchase_text_content));
                mTvNoCamera.setVisibility(VISIBLE);
                mIvNoCamera.setVisibility(VISIBLE);
                mIvClosedCamera.setVisibility(GONE);
                curStatus = VideoChatBaseActivity.CameraStatus.NOCAMERA;
                setBackgroundResource(R.drawable.background);
                break;
            case CLOSE:
                mTvNoCameraTips.setText("摄像头已关闭");
                mTvNoCameraTips.setTextColor(Color.WHITE);
                mTvNoCamera.setVisibility(GONE);
                mIvClosedCamera.setVisibility(VISIBLE);
                mIvNoCamera.setVisibility(GONE);
                setBackgroundResource(R.drawable.bg_self_closed_camera);
                curStatus = VideoChatBaseActivity.CameraStatus.CLOSE;
                break;
            // Any other status leaves the views, background and curStatus unchanged.
            default:
                break;
        }
    }

    /**
     * For example, with a recorded text size of 30px, a ratio of 1.5 gives 45px, and a later call
     * with 1.0 restores 30px, because every value comes from the baseline.
     */
    public void zoomSize(float zoomRatio){
        mTvNoCamera.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * zoomRatio);
        // The int cast truncates, so a 25px margin at ratio 1.5 becomes 37, not 38.
        tvnoCameralp.topMargin =(int)(tvnoCameraTopMargin * zoomRatio);
        mTvNoCamera.setLayoutParams(tvnoCameralp);

        mTvNoCameraTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTips * zoomRatio);
        tvnoCameraTipslp.topMargin = (int)(tvnoCameraTipsTopMargin * zoomRatio);
        mTvNoCameraTips.setLayoutParams(tvnoCameraTipslp);

        noCameralp.width = (int) (noCameraWidth *zoomRatio);
        noCameralp.height = (int) (noCameraHeight *zoomRatio);
        mIvNoCamera.setLayoutParams(noCameralp);

        closeCameralp.width = (int)(closeCameraWidth*zoomRatio);
        closeCameralp.height = (int)(closeCameraHeight*zoomRatio);
        mIvClosedCamera.setLayoutParams(closeCameralp);
    }

    /**
     * Replaces any earlier key listener on the text view, so only the latest lastView is used.
     */
    public void updateKeyListener(final View lastView){
        mTvNoCamera.setOnKeyListener(getKeyListener(lastView));
    }

    private View.OnKeyListener getKeyListener(final View lastView){
        View.OnKeyListener listener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                QLog.w(TAG,2,"onKey keyCode: " + keyCode);
                // Key-up events are skipped, so a single press moves focus only once, on key-down.
                if(event.getAction() ==KeyEvent.ACTION_UP){
                    return false;
                }
                // Without a lastView, D-pad down falls through to the default focus search.
                if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN && lastView != null){
                    lastView.requestFocus();
                    FocusLogUtil.logFocusState(lastView);
                }
                // The event is never consumed, so the system still handles the key after the focus
                // change.
                return false;
            }
        };
        return listener;
    }


    /**
     * Plays the enlarge animation when the view gains focus and the shrink animation when it loses
     * focus; the listener is attached only to the no-camera text view.
     */
    private View.OnFocusChangeListener getFocusChangeListener(){
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.edit_contact_scale_enlarge));
                }else{
                    v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.edit_contact_scale_decrease));
                }
            }
        };
        return listener;
    }
}
