/*
 * Checks remote-control keys on the main screen's tabs. Pressing right from the contact tab moves
 * focus to the message tab and shows MessageFragment. Four menu presses inside a second open a
 * sheet offering to unbind everyone, and its OK button leaves the SDK's binder list empty. setUp
 * resets the shadow SDK so binders from other tests are gone.
 */
package com.tencent.qqconnect.tv.focushelper;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.device.ShadowTXDeviceSDK;
import com.tencent.device.TXDeviceSDK;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.activity.MainActivity;
import com.tencent.qqconnect.tv.activity.MainActivityTest;
import com.tencent.qqconnect.tv.fragment.MessageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TabKeysTest {

    @Before
    public void setUp() {
        // Puts the shadow SDK back to its starting binders and queues before each test.
        ShadowTXDeviceSDK.reset();
    }

    private static void press(View v, int keyCode) throws InterruptedException {
        // the listener drops key-downs that come faster than the key repeat delay (wall clock)
        Thread.sleep(100);
        // Also advances the looper clock by the same 100 ms, so both wall-clock and looper-timed
        // checks see the gap between presses.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Only a key-down is sent, and the focused tab's key listener handles it.
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void dpadMovesAlongTheTabsAndFourQuickMenuPressesOfferToUnbindEveryone() throws Exception {
        MainActivity main = MainActivityTest.startMain(MainActivityTest.mainIntentFromLogin());
        // Three seconds of looper time let the main screen's delayed startup work run before focus
        // is set.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        View contactTab = main.findViewById(R.id.tv_title_contact);
        contactTab.requestFocus();
        press(contactTab, KeyEvent.KEYCODE_DPAD_RIGHT);
        ShadowLooper.idleMainLooper();
        View messageTab = main.findViewById(R.id.tv_title_message);
        // One right press moves focus by exactly one tab and swaps the visible fragment.
        assertTrue(messageTab.isFocused());
        assertTrue(MainActivityTest.visible(main) instanceof MessageFragment);

        // after a pause, four presses within a second
        Thread.sleep(1100);
        for (int i = 0; i < 4; i++) {
            press(messageTab, KeyEvent.KEYCODE_MENU);
        }
        // The fourth press is the one that opens this sheet, so the latest dialog is the sheet.
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("确定解绑所有人吗？", ((TextView) sheet.findViewById(R.id.id_action_sheet_tv)).getText().toString());
        sheet.findViewById(R.id.id_action_sheet_ok).performClick();
        ShadowTXDeviceSDK.settle();
        // Confirming unbinds every phone once the SDK's callbacks are settled.
        assertEquals(0, TXDeviceSDK.mBinderList.size());
    }
}
