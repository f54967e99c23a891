package com.tencent.qqconnect.tv.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SemiCircleButtonTest {

    @Test
    public void focusLoadsTheScaleAnimationFromTheAppResources() {
        SemiCircleButton button = new SemiCircleButton(RuntimeEnvironment.getApplication());
        button.getOnFocusChangeListener().onFocusChange(button, true);
        Animation anim = button.getAnimation();
        assertNotNull(anim);
        assertTrue(anim instanceof ScaleAnimation);
    }
}
