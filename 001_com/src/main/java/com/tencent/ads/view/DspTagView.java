package com.tencent.ads.view;

import android.content.Context;
import android.widget.TextView;

/**
 * The tag in the corner of an ad naming who placed it.
 */
public class DspTagView extends TextView {
    public DspTagView(Context context) {
        super(context);
        setTextColor(0xccffffff);
        setBackgroundColor(0x66000000);
    }

    public DspTagView setTagText(String text) {
        setText(text);
        return this;
    }

    public void setTagTextSize(int unit, float size) {
        setTextSize(unit, size);
    }
}
