package com.tencent.qqconnect.tv.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;

import com.tencent.qqconnect.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ExpandRoundImageViewTest {

    private static Object field(Object o, String name) throws Exception {
        Field f = ExpandRoundImageView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void rawStyleableIndicesReadTheMatchingAttributes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.eriv_borderColor, "#FF112233")
                .addAttribute(R.attr.eriv_borderWidth, "3px")
                .addAttribute(R.attr.eriv_text, "设备号")
                .addAttribute(R.attr.eriv_textColor, "#FF445566")
                .addAttribute(R.attr.eriv_textSize, "17px")
                .build();
        ExpandRoundImageView view = new ExpandRoundImageView(activity, attrs);
        assertEquals(0xFF112233, view.getBorderColor());
        assertEquals(3f, view.getBorderWidth(), 0f);
        assertEquals("设备号", view.getText());
        assertEquals(0xFF445566, field(view, "mTextColor"));
        assertEquals(17, field(view, "mTextSize"));
    }
}
