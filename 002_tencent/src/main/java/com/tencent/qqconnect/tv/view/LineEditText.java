/*
 * Edit text that draws a full-width gray underline below its content on every draw.
 */
package com.tencent.qqconnect.tv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.view.emoji.EmojiconEditText;

public class LineEditText extends EmojiconEditText {
    private Paint paint;
    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff979797);
        paint.setAntiAlias(true);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int startX = 0;
        // The line sits half a line height below the vertical middle, plus a margin from
        // resources, so it follows the text line rather than the bottom of the view.
        int startY = (int) ((getHeight()/2) + (getLineHeight()/2) + getResources().getDimension(R.dimen.line_edit_text_margin_height));
        int stopX = getWidth();
        int stopY = startY;
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }
}
