/*
 * Shows the mid-roll countdown badge in the top right of an anchor layout. It comes as a TV
 * variant (black strip, tip bitmap, orange text sized from the video height) or a phone variant
 * (rounded translucent box, tip drawable, white text). The constructor, attachTo, close and
 * setCountDown change no views themselves; they send message codes to mHandler, so the view work
 * runs later on the UI thread in sending order. mViewState records the requested state when each
 * message is sent.
 */
package com.tencent.ads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ads.utility.AdSetting;
import com.tencent.ads.utility.Utils;
import com.tencent.tads.main.SLog;

/**
 * 插播广告倒计时view
 * 
 */
public class AdCountView extends FrameLayout{

	private static final String TAG = "AdCountView";

	private static final int MESSAGE_INIT_COUNTVIEW = 1000;
	private static final int MESSAGE_SHOW = 1001;
	private static final int MESSAGE_CLOSE = 1004;
	private static final int MESSAGE_COUNTDOWN = 1005;

	private Context mContext;

	private Bitmap tipImage;
	private ViewGroup mAnchor;
	TextView mCountTextView;
	private static final String COUNTSUFFIXTEXT = "s 后进入广告";

	private LinearLayout container;
	private ImageView tipImageView;
	private static final String COUNTSUFFIXTEXT_TV = " 秒后进入广告";
	/**
	 * Set after initView has queued the init message; when the constructor runs on the main
	 * thread, that message is handled only after construction, so the flag is set by then.
	 */
	boolean mIsTVApp = false;

	private enum ViewState {
		DEFAULT, RESIZED, HIDDEN, OPENED, REMOVED, CLOSED, DESTROYED
	}

	/** view 状态 */
	private ViewState mViewState;

	/**
	 * Bound to the main looper, so queued work runs on the UI thread even when calls come from
	 * another thread.
	 */
	private Handler mHandler = new CountViewHandler(this, Looper.getMainLooper());

	public AdCountView(Context context) {
		super(context);
		this.mContext = context;
		initView();
		mIsTVApp = AdSetting.getApp() == AdSetting.APP.TV;
	}

	/**
	 * 设置view的基本样式和状态，局部变量的初始化
	 */
	private void initView() {
		// View building is handed to the handler, and the state starts as HIDDEN until attachTo.
		mHandler.sendEmptyMessage(MESSAGE_INIT_COUNTVIEW);
		mViewState = ViewState.HIDDEN;
	}
	
	/**
	 * 创建电视版广告倒计时UI
	 */
	protected void creatUIForTV() {
		// Sizes are left to wrap content here; updateUIForTV later sets the strip height, margins,
		// image size and font from the video height.
		container=new LinearLayout(mContext);
		container.setGravity(Gravity.RIGHT);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setBackgroundColor(Color.BLACK);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity=Gravity.CENTER;

		// Kept in a field so updateUIForTV can scale from its pixel size and destroy can recycle
		// it.
		tipImage= Utils.bitmapFromAssets("images/ad_midroll_tip_tv.png");
		tipImageView = new ImageView(mContext);
		tipImageView.setImageBitmap(tipImage);
		container.addView(tipImageView,params);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity=Gravity.CENTER;

		mCountTextView = new TextView(mContext);
		mCountTextView.setTextColor(0xfffe7000);
		container.addView(mCountTextView,params);

		FrameLayout.LayoutParams params2 = new LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params2.gravity = Gravity.RIGHT | Gravity.TOP;
		
		addView(container, params2);
		
	}

	/**
	 * 创建广告倒计时UI
	 */
	final void creatUI() {

		// Converts dp to px: at density 2 the padding is 16 px and the margin is 8 px, while the
		// vertical padding is always 0.
		final int padding = ((int)(8f * Utils.sDensity));
		final int margin = ((int)(4f * Utils.sDensity));
		int verticalPadding = ((int)(0f * Utils.sDensity));
		final LinearLayout linearLayout = new LinearLayout(this.mContext);
		linearLayout.setPadding(padding / 2, verticalPadding, padding, verticalPadding);
		linearLayout.setGravity(Gravity.RIGHT);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		// The corner radii are 5 px and are not scaled by density; the fill is black at alpha
		// 0x88.
		float[] cutCorner = new float []{5,5,5,5,5,5,5,5};
		RoundRectShape r = new RoundRectShape(cutCorner, null, null);
		ShapeDrawable d = new ShapeDrawable(r);
		d.getPaint().setColor(0x88000000);
		d.getPaint().setStyle(Paint.Style.FILL);
		linearLayout.setBackgroundDrawable(d);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin=margin;
		params.bottomMargin = margin;
		linearLayout.addView(this.createImageView("images/ad_midroll_tip.png"),params);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin=margin;
		params.bottomMargin = margin;
		params.leftMargin = padding / 2;

		this.mCountTextView = new TextView(this.mContext);
		this.mCountTextView.setTextColor(0xffffffff);
		linearLayout.addView(this.mCountTextView,params);


		FrameLayout.LayoutParams params2 = new LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params2.gravity = Gravity.RIGHT | Gravity.TOP;
		params2.topMargin = Math.round(4 * Utils.sDensity);
		params2.rightMargin = Math.round(4 * Utils.sDensity);
		addView(linearLayout,params2);
	}


	public void attachTo(ViewGroup absLayout) {
		SLog.v(TAG, "attachTo");
		// A null layout is ignored and the state stays as it was; the anchor is only stored here
		// for showView, which does the addView.
		if (absLayout == null)
			return;
		mAnchor = absLayout;
		mHandler.sendEmptyMessage(MESSAGE_SHOW);
		mViewState = ViewState.OPENED;
	}

	final void showView() {
		SLog.v(TAG, "showView");
		if (mAnchor != null) {
			// ViewGroup.addView throws if this view already has a parent, so this must run once
			// per attachment.
			mAnchor.addView(this);
		}
	}

	public void close() {
		SLog.v(TAG, "close");
		// After the first call the state is CLOSED, so repeated calls send no further close
		// message.
		if (mViewState != ViewState.CLOSED) {
			mHandler.sendEmptyMessage(MESSAGE_CLOSE);
			mViewState = ViewState.CLOSED;
		}
	}

	/** 释放所有资源 */
	final void destroy() {
		SLog.v(TAG, "destroy");
		// Unlike close, this changes views directly instead of going through mHandler, so it
		// belongs on the UI thread.
		if (mViewState != ViewState.DESTROYED) {
			if (getParent() != null) {
				removeAllViews();
				((ViewGroup) getParent()).removeView(this);
			}
			// The image view drops the bitmap before it is recycled, since drawing a recycled
			// bitmap throws.
			if(tipImageView != null){
				tipImageView.setImageBitmap(null);
			}
			if (tipImage != null && !tipImage.isRecycled()) {
				tipImage.recycle();
				tipImage = null;
			}
			mAnchor = null;
			mViewState = ViewState.DESTROYED;
		}
	}

	public void setCountDown(int second) {
		// The value is divided by 1000, so it is taken as milliseconds: 4999 shows 4 and 999 shows
		// 0, and a negative value sends nothing.
		if (second >= 0) {
			final int secs = second/1000;
			Message msg = mHandler.obtainMessage(MESSAGE_COUNTDOWN);
			msg.arg1 = secs;
			mHandler.sendMessage(msg);
		}
	}

	private ImageView createImageView(String name) {
		final ImageView v = new ImageView(this.mContext);
		// The asset is scaled by half the density, so 1.5 at density 3.
		v.setBackgroundDrawable(Utils.drawableFromAssets(name, Utils.sDensity / 2f));
		return v;
	}
	
	int lastCountDown = 0;
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only the TV layout reacts to size changes; the task carries this view's new height h.
		if(mIsTVApp){
			mHandler.post(new CountUpdateTask(this,h));
		}
	}
	
	final void updateUIForTV(int videoViewHeight) {
		// These checks skip parts the phone layout never creates (container, tipImageView) and
		// views that have no layout params yet.
		if(container!=null && container.getLayoutParams()!=null && container.getLayoutParams() instanceof FrameLayout.LayoutParams){
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)container.getLayoutParams();
			layoutParams.height = Utils.getValueRelativeTo1080P(videoViewHeight,80);
			layoutParams.rightMargin=Utils.getHorizontalSafeMargin(videoViewHeight);
			layoutParams.topMargin=Utils.getVerticalSafeMargin(videoViewHeight);
		}
		if(tipImageView!=null && tipImageView.getLayoutParams()!=null && tipImageView.getLayoutParams() instanceof LinearLayout.LayoutParams){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tipImageView.getLayoutParams();
			layoutParams.leftMargin=Utils.getValueRelativeTo1080P(videoViewHeight,12);
			layoutParams.rightMargin=Utils.getValueRelativeTo1080P(videoViewHeight,12);
			if(tipImage!=null){
				// The 1f keeps the division in floating point: a height of 720 gives a scale of
				// about 0.667, so a 90 px-wide tip becomes 60 px, where integer division would
				// give 0.
				float scale = videoViewHeight * 1f /1080;
				layoutParams.width = (int)(tipImage.getWidth() * scale);
				layoutParams.height = (int)(tipImage.getHeight() * scale);
			}
		}
		if(mCountTextView!=null){
			float fontSize=Utils.getValueRelativeTo1080P(videoViewHeight,36);
			mCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			ViewGroup.LayoutParams layoutParams = mCountTextView.getLayoutParams();
			if(layoutParams!=null && layoutParams instanceof LinearLayout.LayoutParams){
				((LinearLayout.LayoutParams)layoutParams).rightMargin=Utils.getValueRelativeTo1080P(videoViewHeight,24);
			}
		}
	}
}
