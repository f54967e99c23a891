/*
 * Draws the page dots straight onto the canvas from fields that the setters and the pager
 * callbacks change, and each change calls invalidate so onDraw repaints from the current values.
 * Radius and spacing start at 3 and 8 density-independent pixels, converted to pixels. Among the
 * navigator callbacks, only page selection and the data-set change have any effect. Scroll offsets
 * are ignored, so the highlight jumps from dot to dot rather than sliding.
 */
package com.tencent.qqconnect.tv.view.magicindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A row of circles, one per page, centred in the view; the circle of the selected page has
 * the selected colour.
 */
public class CircleNavigator extends View implements IPagerNavigator {

    private int mRadius;
    private int mNormalCircleColor = Color.LTGRAY;
    private int mSelectedCircleColor = Color.DKGRAY;
    private int mCircleSpacing;
    private int mCircleCount;
    private int mCurrentIndex;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // On a screen with density 2.0 the radius is 6 px and the spacing 16 px; the int cast
        // drops any fraction.
        mRadius = (int) (3 * density);
        mCircleSpacing = (int) (8 * density);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero or negative count draws nothing, which also keeps the width sum below from going
        // negative.
        if (mCircleCount <= 0) {
            return;
        }
        // For 3 circles of radius 6 with spacing 16, the row is 3*12 + 2*16 = 68 px wide; in a 100
        // px view the first centre lands at (100-68)/2 + 6 = 22.
        int total = mCircleCount * 2 * mRadius + (mCircleCount - 1) * mCircleSpacing;
        float x = (getWidth() - total) / 2f + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCircleCount; i++) {
            // An index outside 0..count-1 leaves every circle in the normal colour.
            mPaint.setColor(i == mCurrentIndex ? mSelectedCircleColor : mNormalCircleColor);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mCircleSpacing;
        }
    }

    public void setCircleCount(int count) {
        mCircleCount = count;
        invalidate();
    }

    public void setNormalCircleColor(int color) {
        mNormalCircleColor = color;
        invalidate();
    }

    public void setSelectedCircleColor(int color) {
        mSelectedCircleColor = color;
        invalidate();
    }

    public void setRadius(int radius) {
        mRadius = radius;
        invalidate();
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentIndex = position;
        invalidate();
    }
}
