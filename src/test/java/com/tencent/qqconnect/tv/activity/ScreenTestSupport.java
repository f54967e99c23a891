package com.tencent.qqconnect.tv.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tencent.device.ShadowTXDeviceSDK;
import com.tencent.qqconnect.tv.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Opening screens as the app does, and pressing what the user presses on them. */
class ScreenTestSupport {

    /** The screen that {@code from} has just started, built with the intent it was started with. */
    static <T extends Activity> T opened(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, next).setup().get();
        ShadowTXDeviceSDK.settle();
        return screen;
    }

    /** Confirms the action sheet the screen shows. */
    static void confirmSheet() {
        ShadowDialog.getLatestDialog().findViewById(R.id.id_action_sheet_ok).performClick();
        ShadowTXDeviceSDK.settle();
    }

    /** A view of the row at a position of a list on screen. */
    static View row(RecyclerView list, int position, int viewId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1920, 1080);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }
}
