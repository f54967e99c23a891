/*
 * Tests the main screen's tab bar, device number, unread counter and jump actions. The static
 * helpers reach the main screen the way the app does: start the device, bind Alice, run the login
 * screen with all permissions granted, and take the intent it starts. Other tests reuse
 * mainIntentFromLogin, loginOpensMain, startMain and visible. startMain turns touch mode off
 * before building the activity, so that focus moves between tabs as it would with a remote. It
 * then settles the SDK and idles the main looper for 500 ms.
 */
package com.tencent.qqconnect.tv.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.device.DeviceTestSupport;
import com.tencent.device.ShadowTXDeviceSDK;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.fragment.AlbumFragment;
import com.tencent.qqconnect.tv.fragment.ContactFragment;
import com.tencent.qqconnect.tv.fragment.MessageFragment;
import com.tencent.qqconnect.tv.service.TXDeviceService;
import com.tencent.qqconnect.tv.view.ExpandRoundImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Alice's uin; she binds and sends the message that the unread counter counts.
     */
    public static final long ALICE = 10001L;

    @Before
    public void setUp() {
        // Clears SDK shadow state left by earlier tests.
        ShadowTXDeviceSDK.reset();
    }

    /** The app's start up to the main screen: device logs in, Alice binds, the login screen opens main. */
    public static Intent mainIntentFromLogin() {
        DeviceTestSupport.startDevice();
        ShadowTXDeviceSDK.phoneBinds(ALICE, "Alice", null, TXDeviceService.strQRCode);
        ShadowTXDeviceSDK.settle();
        return loginOpensMain();
    }

    /** The login screen of a device that is logged in with a binder opens the main screen. */
    public static Intent loginOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivityTest.launchIntent()).setup().get();
        LoginActivityTest.answerPermissions(login, true);
        // The first intent the login screen starts must be MainActivity, or loginOpensMain fails.
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    public static MainActivity startMain(Intent intent) {
        // a TV is worked with the remote's keys, never by touch
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowTXDeviceSDK.settle();
        // 500 ms of looper time lets delayed start-up work run before the test reads the screen.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return main;
    }

    @Test
    public void topBarSwitchesTabsOpensSettingAndDeviceNumberAndCountsUnread() {
        MainActivity main = startMain(mainIntentFromLogin());
        // The contact tab is the page shown first.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.id_fragment) instanceof ContactFragment);

        // device number from the cloud
        ExpandRoundImageView sn = main.findViewById(R.id.id_device_qq);
        // The label is 设备号, a space, and a number with no leading zero.
        assertTrue(sn.getText(), sn.getText().matches("设备号 [1-9][0-9]*"));

        // moving along the tabs shows their pages
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Tabs switch on focus rather than click, so requestFocus followed by an idle shows the
        // page.
        main.findViewById(R.id.tv_title_message).requestFocus();
        ShadowLooper.idleMainLooper();
        assertTrue(visible(main) instanceof MessageFragment);
        main.findViewById(R.id.tv_title_album).requestFocus();
        ShadowLooper.idleMainLooper();
        assertTrue(visible(main) instanceof AlbumFragment);
        // The focused tab's text takes the highlight color.
        assertEquals(main.getResources().getColor(R.color.tab_text_highlight),
                ((TextView) main.findViewById(R.id.tv_title_album)).getCurrentTextColor());

        // unread counter
        TextView unread = main.findViewById(R.id.tv_unread_count);
        // Hidden while the count is zero; one text from Alice makes it show 1.
        assertEquals(View.GONE, unread.getVisibility());
        ShadowTXDeviceSDK.phoneSendsText(ALICE, "hi");
        ShadowTXDeviceSDK.settle();
        assertEquals("1", unread.getText().toString());
        assertEquals(View.VISIBLE, unread.getVisibility());

        // the device number and the setting items
        sn.performClick();
        Intent know = shadowOf(main).getNextStartedActivity();
        assertEquals(KnowSNActivity.class.getName(), know.getComponent().getClassName());
        // substring(4) drops "设备号 ", three characters and a space, leaving the number passed as
        // deviceQQ.
        assertEquals(sn.getText().substring(4), know.getStringExtra("deviceQQ"));
        main.findViewById(R.id.id_indicator_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void jumpActionsOpenTheMessageTabOrTheFriendRequests() {
        // JUMP_ACTION "MessageFragment" at start opens the message tab.
        // "RESPONCE_FRIEND_ADD_ACTIVITY" sent through onNewIntent starts the friend request
        // screen.
        Intent intent = mainIntentFromLogin().putExtra("JUMP_ACTION", "MessageFragment");
        MainActivity main = startMain(intent);
        assertTrue(visible(main) instanceof MessageFragment);

        main.onNewIntent(new Intent().putExtra("JUMP_ACTION", "RESPONCE_FRIEND_ADD_ACTIVITY"));
        assertEquals(RspAddFreindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The page shown in the fragment container. */
    public static android.app.Fragment visible(MainActivity main) {
        // Returns the first visible fragment, or null if none is visible.
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
