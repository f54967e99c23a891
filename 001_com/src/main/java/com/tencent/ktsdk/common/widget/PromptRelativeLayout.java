/*
 * Shows a text prompt with an arrow image and places both horizontally around a given x
 * coordinate. Construction with attributes reads an optional fixed left margin through
 * resource-name lookups, and onFinishInflate finds the two children by id name.
 * changeLocationAndText centres the arrow on x, keeps the text box inside the layout's width, then
 * shows both.
 */
package com.tencent.ktsdk.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.ktsdk.common.activity.ResHelper;

public class PromptRelativeLayout extends RelativeLayout {
	private MarqueeTextView mTextView;
	private ImageView  mImageView;
	/**
	 * Read only by the attribute constructors; the one-argument constructor leaves it 0.
	 */
	private float  mMarginLeftFixed;
	
	public PromptRelativeLayout(Context context) {
		super(context);
	}

	public PromptRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
	}

	public PromptRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
	}

	/**
	 * If the styleable array is not found by name, no attributes are read and the fixed margin
	 * stays 0.
	 */
	private void initAttrs(Context context, AttributeSet attrs) {
		Log.i("PromptRelativeLayout", "begin ");
		int [] iarray = ResHelper.getStyleableIntArrayByName2(context, "kttv_common_EpisoePrompt");
		Log.i("PromptRelativeLayout", "iarray = " + iarray);
		if (iarray == null) {
			Log.i("PromptRelativeLayout", "iarray = null");
		} else {
			TypedArray ta = getContext().obtainStyledAttributes(attrs, 
					ResHelper.getStyleableIntArrayByName(context, "kttv_common_EpisoePrompt")); 
			
			if(ta != null) {
				Log.i("PromptRelativeLayout", "initAttrs  1");
				mMarginLeftFixed = ta.getDimensionPixelSize(ResHelper.getSytleableResIDByName(
						context, "kttv_common_EpisoePrompt_margin_left_fixed"), 0);
				ta.recycle();
			}
			Log.i("PromptRelativeLayout", "initAttrs 2");
		}
	}
	
	@Override
	protected void onFinishInflate() {
		// Both fields are null until this runs, and the positioning methods use them directly, so
		// those methods need an inflated layout.
		mTextView = (MarqueeTextView) this.findViewById(ResHelper.getIdResIDByName(getContext(), "player_menu_episode_prompt_content"));
		mImageView = (ImageView)this.findViewById(ResHelper.getIdResIDByName(getContext(), "player_menu_episode_prompt_arrow"));
	}
	
	public void changeLocationAndText(int x, String text) {
		if (TextUtils.isEmpty(text)) {
			showPromptView(false);
		} else {
			showPromptView(false);
			int left = 0;

			RelativeLayout.LayoutParams iparams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
			int iwidth = iparams.width;
			// Example: x=300 and arrow width 40 give 280; any negative result is clamped to 0
			// before the fixed margin is added.
			int ileft = x - iwidth / 2 ;
			
			ileft = Math.max(ileft, 0);
			// 设置左边距
			iparams.leftMargin = ileft + (int)mMarginLeftFixed;
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTextView.getLayoutParams();
			int width = layoutParams.width;
			int textContentLeftWidth = x - width / 2 + (int)mMarginLeftFixed;
			int textContentRightWidth = this.getWidth() - x;
		
			// Layout width 1000, text width 200, margin 0: x=50 gives -50, so 0; x=950 leaves 50 <
			// 100 on the right, so 800; x=500 gives 400. The left check wins when both apply.
			if (textContentLeftWidth < 0) {
				left = 0;
			} else if (textContentRightWidth < width / 2) {
				left = this.getWidth() - width;
			} else {
				left = textContentLeftWidth;
			}			
			
			layoutParams.leftMargin = left;
		
			mTextView.setText(text) ;
			showPromptView(true);
			this.requestLayout();
		}
	}
	/**
	 * Only toggles between VISIBLE and INVISIBLE; a GONE child is left as it is, and an INVISIBLE
	 * one still takes its space in layout.
	 */
	public void showPromptView(boolean show) {
		if (show) {
			if (mTextView.getVisibility() == View.INVISIBLE) {
				mTextView.setVisibility(View.VISIBLE);
			}
			if (mImageView.getVisibility() == View.INVISIBLE) {
				mImageView.setVisibility(View.VISIBLE);
			}
		} else {
			if (mTextView.getVisibility() == View.VISIBLE) {
				mTextView.setVisibility(View.INVISIBLE);
			}
			if (mImageView.getVisibility() == View.VISIBLE) {
				mImageView.setVisibility(View.INVISIBLE);
			}
		}
	}

}
