/*
 * Checks that focusing a received picture in the message list shows the blurred background layer.
 * The blurred bitmap must be cut to the screen's aspect ratio and kept as one file on disk. The
 * test starts MainActivity as after login and has the phone send a JPEG that is black on the left
 * half and white on the right. It then moves focus to the message tab and the first list item, and
 * idles and polls until the layer is visible.
 */
package com.tencent.qqconnect.tv.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tencent.device.ShadowTXDeviceSDK;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.activity.MainActivity;
import com.tencent.qqconnect.tv.activity.MainActivityTest;
import com.tencent.qqconnect.tv.fragment.MessageFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BlurredBackgroundTest {

    @Before
    public void setUp() {
        // The SDK shadow's static state is reset, so messages or bindings from other tests do not
        // reach this list.
        ShadowTXDeviceSDK.reset();
    }

    @Test
    public void aFocusedPictureBlursIntoTheBackground() throws Exception {
        MainActivity main = MainActivityTest.startMain(MainActivityTest.mainIntentFromLogin());
        // a picture, black on the left half and white on the right
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLACK);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        canvas.drawRect(32, 0, 64, 64, white);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        ShadowTXDeviceSDK.phoneSendsPicture(MainActivityTest.ALICE, "half.jpg", jpeg.toByteArray());
        // settle lets the picture message be delivered before the message tab is opened.
        ShadowTXDeviceSDK.settle();

        main.findViewById(R.id.tv_title_message).requestFocus();
        ShadowTXDeviceSDK.settle();
        RecyclerView list = MessageFragmentTest.laidOut(main, R.id.hlv);
        list.getChildAt(0).requestFocus();
        // 600 ms of main-looper time runs the posts delayed after the focus change. The layer may
        // still appear later, so the loop polls up to 100 times at 20 ms each, about 2 s, idling
        // the looper every time.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        View layer = main.findViewById(R.id.v_layer);
        for (int i = 0; i < 100 && layer.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, layer.getVisibility());
        View root = main.findViewById(R.id.id_fragment).getRootView().findViewById(R.id.v_layer);
        // The background is read from the layer's parent; its TransitionDrawable holds the blurred
        // bitmap as layer 1.
        TransitionDrawable background = (TransitionDrawable) ((View) root.getParent()).getBackground();
        Bitmap blurred = ((BitmapDrawable) background.getDrawable(1)).getBitmap();
        // cut to the screen's shape
        float screen = (float) main.getResources().getDisplayMetrics().widthPixels / main.getResources().getDisplayMetrics().heightPixels;
        // The ratio must match the display's width over height within 0.05. For example, the
        // square 64x64 picture must come out near 1.78 on a 16:9 screen, not near 1.
        assertEquals(screen, (float) blurred.getWidth() / blurred.getHeight(), 0.05f);
        // kept blurred on disk for the next time
        File[] cached = new File(CommonApplication.mReceiveFileMenuPath, "blur").listFiles();
        // Exactly one file must be in the blur folder under mReceiveFileMenuPath, for the one
        // picture blurred.
        assertEquals(1, cached.length);
    }
}
