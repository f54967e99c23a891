/*
 * Pill-shaped image view. The drawable is center-cropped into a circle at the left end, optional
 * text is drawn to its right and cut to the characters that fit, and an optional stroked (and
 * optionally filled) outline plus a small dot on the upper right curve can be added. Every onDraw
 * calls setUp, which rebuilds the border paint, the text measurements and the bitmap shader from
 * the current size, so setters only need to invalidate. A height greater than the width raises an
 * exception, and nothing is drawn without a drawable.
 */
package com.tencent.qqconnect.tv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.tencent.qqconnect.tv.R;

public class ExpandRoundImageView extends ImageView {

    private static final String TAG = "ExpandRoundImageView";

    private static final int BORDER_WIDTH_DEFAULT = 0; // dp
    private static final int BORDER_COLOR_DEFAULT = Color.BLACK;
    public static final int FILL_COLOR_DEFAULT = Color.WHITE;

    private static final int TEXT_COLOR_DEFAULT = Color.BLACK;
    private static final int TEXT_SIZE_DEFAULT = 16; // sp
    private static final int INTERVAL_TEXT_IMAGE_DEFAULT = 6; // dp

    /**
     * With the factor at 1.0, the extra inset computed in setUp is zero and the image fills the
     * whole border-inset square.
     */
    private static final float SCALE_FACTOR_IMAGE_DEFAULT = 1.0f; // 图片宽度缩放因子

    private float mBorderWidth;
    private int mBorderColor;

    private String mText;
    private int mTextColor;
    private int mTextSize; // sp

    private BitmapShader mBitmapShader;

    private Paint mTextPaint;
    private Paint mBitmapPaint;
    private Paint mBorderPaint;

    private Paint mFillPaint;
    private boolean enableBorderFill = false; // 是否启用填充

    private int mWidth, mHeight;

    private Rect mBitmapRect;
    private Rect mTextBound;

    private boolean mRedPoint = false;
    
    private int mBitmapRadius;
    
    /**
     * Average glyph width of mText; getTextBoundWidth sets it and onDraw uses it to estimate how
     * many characters fit.
     */
    private float mPerTextWidth;


    public ExpandRoundImageView(Context context) {
        this(context, null);
    }

    public ExpandRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
        invalidate();
    }

    /**
     * Takes effect at the next draw but does not call invalidate itself; the fill is drawn only
     * when the border width is non-zero.
     */
    public void enableBorderFill(boolean enable) {
        enableBorderFill = enable;
    }

    public float getBorderWidth() {
        return mBorderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        mBorderWidth = borderWidth;
        invalidate();
    }

    private void setBorderPaint() {
        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(mBorderColor);
    }

    public ExpandRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ExpandRoundImageView, defStyleAttr, 0);
        // Only attributes set in XML are visited, so an absent one leaves its field at 0 (for
        // example a transparent text colour and a zero text size) rather than taking the default
        // constants.
        int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 1:
                    mBorderWidth = a.getDimensionPixelSize(1,
                            dp2px(BORDER_WIDTH_DEFAULT));
                    break;
                case 0:
                    mBorderColor = a.getColor(0,
                            BORDER_COLOR_DEFAULT);
                    break;
                case 2:
                    mText = a.getString(2);
                    break;
                case 3:
                    mTextColor = a.getColor(3,
                            TEXT_COLOR_DEFAULT);
                    break;
                case 4:
                    mTextSize = a.getDimensionPixelSize(4,
                            sp2px(TEXT_SIZE_DEFAULT));
                    break;
            }
        }
        a.recycle();
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        // 2. bitmap paint
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        // 3. border paint
        setBorderPaint();
        // 4. fill paint
        mFillPaint = new Paint();
        mFillPaint.setAntiAlias(true);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(FILL_COLOR_DEFAULT);
        mBitmapRect = new Rect();
        mTextBound = new Rect();
    }

    public void setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mText = text;
            invalidate();
        }
    }

    public String getText() {
        return TextUtils.isEmpty(mText) ? null : mText;
    }

    /**
     * When passed the view height, this returns the width needed to show all of mText, matching
     * the text space onDraw computes: height 40, 6dp = 12px and text width 100 give 60 + 12 + 100
     * = 172.
     */
    public int getMiniWidthShowText(int rightSpace) {
        return TextUtils.isEmpty(mText) ? rightSpace : (int) (1.5 * rightSpace + dp2px(6) + getTextBoundWidth());
    }


    public void needRedPoint(boolean isNeedRedPoint) {
        if (mRedPoint != isNeedRedPoint) {
            mRedPoint = isNeedRedPoint;
            invalidate();
        }
    }

    /**
     * Also refreshes mTextBound and mPerTextWidth as side effects, which onDraw relies on; with
     * empty text both keep their previous values.
     */
    private double getTextBoundWidth() {
        double textWidth = 0;
        if (!TextUtils.isEmpty(mText)) {
            mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
            mPerTextWidth = 1.0f * mTextBound.width() / mText.length();
            textWidth = mTextBound.width();
        }
        return textWidth;
    }

    private int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics());
    }

    private int sp2px(int spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal, getResources().getDisplayMetrics());
    }

    /**
     * Drawables that are not bitmaps are rendered at their intrinsic size; Bitmap.createBitmap
     * throws if that size is zero or negative, as it is for drawables that have none.
     */
    private Bitmap drawableToBitamp(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bitmap = bd.getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    private void setUp() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            Log.e("TAG", "drawable is null");
        } else {
            setBorderPaint();
            getTextBoundWidth();
            mWidth = getWidth();
            mHeight = getHeight();
            // Because setUp runs from onDraw, a layout that makes the view taller than wide fails
            // at draw time.
            if (mHeight <= mWidth) {
                Bitmap bmp = drawableToBitamp(drawable);
                int bmpWidth = bmp.getWidth();
                int bmpHeight = bmp.getHeight();
                mBitmapShader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                // The image area is a square the size of the view height at the left edge, inset
                // by the border: height 100 and border 4 give (4,4,96,96) and a radius of 46.
                mBitmapRect.set(0, 0, mHeight, mHeight);
                int borderWidthHalfWidth = (int) ((mBitmapRect.width() - 2 * mBorderWidth) * (1 - SCALE_FACTOR_IMAGE_DEFAULT) / 2);
                mBitmapRect.set((int) (mBorderWidth + borderWidthHalfWidth),
                        (int) (mBorderWidth + borderWidthHalfWidth),
                        (int) (mBitmapRect.width() - mBorderWidth - borderWidthHalfWidth),
                        (int) (mBitmapRect.height() - mBorderWidth - borderWidthHalfWidth));

                mBitmapRadius = (mBitmapRect.width() / 2);
                // init shader
                Matrix matrix = new Matrix();
                float scaleX = (float) mBitmapRect.width() / bmpWidth;
                float scaleY = (float) mBitmapRect.height() / bmpHeight;
                float dx = 0, dy = 0;
                float s;
                // Center-crop: the larger scale makes the bitmap cover the square, and the
                // overflow on the other axis is split evenly. For example, a 200x100 bitmap into
                // 92x92 uses s = 0.92 and dx = -46, then everything shifts by the border inset.
                if (scaleX < scaleY) {
                    s = scaleY;
                    dx = (mBitmapRect.width() - bmpWidth * s) * 0.5f;
                } else {
                    s = scaleX;
                    dy = (mBitmapRect.height() - bmpHeight * s) * 0.5f;
                }
                matrix.postScale(s, s);
                matrix.postTranslate(dx, dy);
                matrix.postTranslate(mBorderWidth + borderWidthHalfWidth, mBorderWidth + borderWidthHalfWidth);
                mBitmapShader.setLocalMatrix(matrix);
                mBitmapPaint.setShader(mBitmapShader);
            } else {
                throw new IllegalArgumentException("不支持高度大于宽度");
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            Log.e("TAG", "drawable is null onDraw ");
        } else {
            setUp();

            // The outline runs along the top edge, the right half-circle, the bottom edge and the
            // left half-circle, all inset by half the stroke so the stroke stays inside the view.
            if (mBorderWidth != 0) {
                Path path = new Path();
                path.moveTo(mHeight / 2, mBorderWidth / 2);
                path.lineTo(mWidth - mHeight / 2, mBorderWidth / 2);
                RectF borderRightRect = new RectF(mWidth - mHeight + mBorderWidth / 2, mBorderWidth / 2, mWidth - mBorderWidth / 2, mHeight - mBorderWidth / 2);
                path.arcTo(borderRightRect, 270, 180);
                path.lineTo(mHeight / 2, mHeight - mBorderWidth / 2);
                RectF borderLeftRect = new RectF(mBorderWidth / 2, mBorderWidth / 2, mHeight - mBorderWidth / 2, mHeight - mBorderWidth / 2);
                path.arcTo(borderLeftRect, 90, 180);
                // The fill is painted first so the stroke lies on top of it.
                if (enableBorderFill) {
                    canvas.drawPath(path, mFillPaint);
                }
                canvas.drawPath(path, mBorderPaint);
            }

            if (mRedPoint) {
                // Places the dot on the right arc, 45 degrees up from its centre: the offset
                // sqrt(2)/4 times h equals the arc radius h/2 times cos 45. With h = 80, the
                // centre is about (w - 11.7, 11.7) and the radius is 10. The dot uses the fill
                // paint, whose colour stays the fill default.
                float x = (float) (mWidth - mHeight / 2.0 + Math.sqrt(2) / 4 * mHeight);
                float y = (float) (mHeight / 2 - Math.sqrt(2) / 4 * mHeight);
                float r = mHeight / 8.0f;
                canvas.drawCircle(x, y, r, mFillPaint);
            }

            // The circle is centred on the image square, which starts at the top-left corner, so
            // the shader drawn here lines up with the cropped bitmap.
            canvas.drawCircle(mHeight / 2, mHeight / 2, mBitmapRadius, mBitmapPaint);
            if (!TextUtils.isEmpty(mText)) {
                // The text gets the width left over after the image square, half a height for the
                // right-hand curve and a 6dp gap: width 300, height 100 and a 12px gap leave
                // 138px, so at 15px per character 9 characters are shown.
                int textContainWidth = (int) (mWidth - 1.5 * mHeight - dp2px(INTERVAL_TEXT_IMAGE_DEFAULT));
                if (textContainWidth > 0 && mPerTextWidth != 0) {
                    int showCharacterCount = (int) (textContainWidth / mPerTextWidth);
                    showCharacterCount = Math.min(showCharacterCount, mText.length());
                    if (showCharacterCount > 0) {
                        // Truncation uses the average glyph width, so wide characters may still
                        // run past the space; a baseline at h/2 plus half the text bound height
                        // roughly centres the glyphs.
                        canvas.drawText(mText.substring(0, showCharacterCount),
                                mHeight + dp2px(INTERVAL_TEXT_IMAGE_DEFAULT),
                                mHeight / 2 + mTextBound.height() / 2, mTextPaint);
                    }
                }
            }
        }
    }
}
