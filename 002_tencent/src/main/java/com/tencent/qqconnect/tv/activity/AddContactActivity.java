/*
 * A menu screen with two focusable tiles that grow when they gain focus and shrink when they lose
 * it, using XML scale animations. Clicking a tile opens the matching next activity. setAnimator
 * can also resize a view's real layout size: a ValueAnimator steps a width/height holder through
 * ParamsEvaluator and writes each frame back into the view's layout parameters.
 */
package com.tencent.qqconnect.tv.activity;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.tencent.device.QLog;
import com.tencent.qqconnect.tv.R;

public class AddContactActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mAuthorQQFriend;

    private RelativeLayout mAddTVFriend;

    /**
     * Height factor used by setAnimator: 2% growth.
     */
    private float heightScaleRatio = 1.02f;

    /**
     * Width factor used by setAnimator: 8% growth.
     */
    private float widthScaleRatio = 1.08f;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_contact);

        initViews();
        initEvents();
    }

    private void initEvents() {
        View.OnFocusChangeListener scaleListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setAnimator(v, widthScaleRatio, heightScaleRatio, true);
                } else {
                    setAnimator(v, widthScaleRatio, heightScaleRatio, false);
                }
            }
        };

        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // These view animations change only how the tile is drawn; its layout size and
                    // its neighbours stay put.
                    v.startAnimation(AnimationUtils.loadAnimation(AddContactActivity.this, R.anim.add_contact_scale_enlarge));
                } else {
                    v.startAnimation(AnimationUtils.loadAnimation(AddContactActivity.this, R.anim.add_contact_scale_decrease));
                }
            }
        };

        mAuthorQQFriend.setOnFocusChangeListener(listener);
        mAddTVFriend.setOnFocusChangeListener(listener);
        mAuthorQQFriend.setOnClickListener(this);
        mAddTVFriend.setOnClickListener(this);
    }

    /**
     * Animates the layout size over 200 ms from the current size: enlarging multiplies and
     * shrinking divides, so 300x100 grows to 324x102. Because each result is truncated to int,
     * shrinking back may not restore the exact start size.
     */
    private void setAnimator(final View view, float widthScaleRatio, float heightScaleRatio, boolean isEnlarger) {
        // The same params object is changed on every frame and applied again with setLayoutParams,
        // which triggers a new layout pass.
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        RelativeLayoutParams startP = new RelativeLayoutParams(params.width, params.height);
        view.getX();
        RelativeLayoutParams endP;
        if (isEnlarger) {
            endP = new RelativeLayoutParams((int) (params.width * widthScaleRatio), (int) (params.height * heightScaleRatio));
        } else {
            endP = new RelativeLayoutParams((int) (params.width / widthScaleRatio), (int) (params.height / heightScaleRatio));
        }

        // ofObject needs the custom evaluator because the animated value is a width/height holder,
        // not a number.
        ValueAnimator animator = ValueAnimator.ofObject(new ParamsEvaluator(), startP, endP).setDuration(200);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayoutParams curP = (RelativeLayoutParams) animation.getAnimatedValue();
                params.width = curP.getWidth();
                params.height = curP.getHeight();
                view.setLayoutParams(params);
                QLog.e("scroll", 4, "view.getX() = " + view.getX());
            }
        });
        animator.start();
    }

    private void initViews() {
        mAuthorQQFriend = (RelativeLayout) findViewById(R.id.id_author_qq_friend);
        mAddTVFriend = (RelativeLayout) findViewById(R.id.id_add_tv_friend);
    }

    @Override
    public void onClick(View v) {
        // Each tile's id selects the activity it opens; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.id_author_qq_friend:
                Intent intent = new Intent(AddContactActivity.this, AuthorQQFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.id_add_tv_friend:
                Intent intent2 = new Intent(AddContactActivity.this, AddTVFriendActivity.class);
                startActivity(intent2);
                break;
        }
    }

    //自定义辅助类，用于表示一个拥有属性width和height的对象
    class RelativeLayoutParams {
        /**
         * Plain holder, so the animator can interpolate both dimensions as a single value.
         */
        int width;
        int height;

        public RelativeLayoutParams(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    //实现ParamsEvaluator，继承TypeEvaluator，并重写evaluate方法
    class ParamsEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            // Interpolates each dimension linearly and truncates to int; for example, fraction 0.5
            // between widths 300 and 324 gives 312.
            RelativeLayoutParams startParmas = (RelativeLayoutParams) startValue;
            RelativeLayoutParams endParmas = (RelativeLayoutParams) endValue;

            int w = (int) (((RelativeLayoutParams) startValue).getWidth() + ((endParmas.getWidth() - startParmas.getWidth()) * fraction));
            int h = (int) (((RelativeLayoutParams) startValue).getHeight() + ((endParmas.getHeight() - startParmas.getHeight()) * fraction));

            RelativeLayoutParams p = new RelativeLayoutParams(w, h);
            return p;

        }
    }
}
