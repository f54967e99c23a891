/*
 * Tests the contact tab's two lists, bound phones and friend devices, as the shadow SDK reports a
 * new binder, a friend request and its confirmation. It also checks the new-friend badge and the
 * screens the three buttons open. The rows helper lays a list out in a fixed box and reads what
 * each row shows.
 */
package com.tencent.qqconnect.tv.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tencent.device.ShadowTXDeviceSDK;
import com.tencent.device.TXDeviceFriendManager;
import com.tencent.device.info.TXContactInfo;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.activity.AddContactActivity;
import com.tencent.qqconnect.tv.activity.EditContactActivity;
import com.tencent.qqconnect.tv.activity.MainActivity;
import com.tencent.qqconnect.tv.activity.MainActivityTest;
import com.tencent.qqconnect.tv.activity.RspAddFreindActivity;
import com.tencent.qqconnect.tv.service.TXDeviceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

    @Before
    public void setUp() {
        // Starts each test from the shadow SDK's initial binders, with no friends.
        ShadowTXDeviceSDK.reset();
    }

    /** Name and offline mark of each row of a contact list. */
    static List<String> rows(MainActivity main, int listId) {
        // Idles first so pending adapter updates land, then lays out at 1920x400, because rows
        // exist only after layout. Only rows that fit in that box are read. Each entry is the
        // nickname, plus " offline" when the offline mark is visible, so "[Alice, Bob]" means both
        // are online.
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1920, 400);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            boolean offline = row.findViewById(R.id.id_offline).getVisibility() == View.VISIBLE;
            rows.add(((TextView) row.findViewById(R.id.id_nick_name)).getText() + (offline ? " offline" : ""));
        }
        return rows;
    }

    @Test
    public void bindersAndFriendsListedAndRefreshedWithBadgeAndButtons() {
        MainActivity main = MainActivityTest.startMain(MainActivityTest.mainIntentFromLogin());
        assertEquals("[Alice]", rows(main, R.id.id_binder_list).toString());
        assertEquals("[]", rows(main, R.id.id_friend_list).toString());
        // no friend request waits: only the new-friend button is hidden
        assertFalse(main.findViewById(R.id.id_btn_new_friend_rsp).isShown());
        assertTrue(main.findViewById(R.id.id_btn_edit_contact).isShown());
        assertTrue(main.findViewById(R.id.id_btn_add_contact).isShown());

        // a second phone binds; a TV asks to be a friend (badge), is accepted and listed
        ShadowTXDeviceSDK.phoneBinds(10002L, "Bob", null, TXDeviceService.strQRCode);
        // The friend request below uses the first id. The confirmation and the listed contact use
        // the second.
        ShadowTXDeviceSDK.otherDevice(5001L, 9001L, "Kitchen TV", null);
        ShadowTXDeviceSDK.deviceAsksFriend(5001L, "hi");
        ShadowTXDeviceSDK.settle();
        assertEquals("[Alice, Bob]", rows(main, R.id.id_binder_list).toString());
        TextView badge = main.findViewById(R.id.id_new_friend_indicator);
        assertTrue(badge.isShown());
        // The badge counts the pending requests: one.
        assertEquals("1", badge.getText().toString());
        // drawn above the (elevated) button it sits on
        assertTrue(badge.getZ() > main.findViewById(R.id.id_btn_new_friend_rsp).getZ());
        // Confirming the request adds the device to the friend list after the SDK settles.
        TXDeviceFriendManager.confirmAddFriend(9001L, "Kitchen TV", true, null);
        ShadowTXDeviceSDK.settle();
        assertEquals("[Kitchen TV]", rows(main, R.id.id_friend_list).toString());

        main.findViewById(R.id.id_btn_new_friend_rsp).performClick();
        assertEquals(RspAddFreindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.id_btn_edit_contact).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditContactActivity.class.getName(), edit.getComponent().getClassName());
        ArrayList<TXContactInfo> contacts = edit.getParcelableArrayListExtra("contact");
        // The edit screen gets every contact: the two binders first, then the friend at index 2.
        assertEquals(3, contacts.size());
        assertEquals(9001L, contacts.get(2).uin);
        main.findViewById(R.id.id_btn_add_contact).performClick();
        assertEquals(AddContactActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
