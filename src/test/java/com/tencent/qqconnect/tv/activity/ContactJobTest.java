/*
 * Covers the contact screens: the edit list of binders and friends, renaming, unbinding and
 * deleting, and the add-contact menu. Setup binds two phones, an owner and a sharer. It also makes
 * another TV a friend by sending it a request that it accepts, so the edit list holds three rows:
 * owner, sharer, friend. Each action goes through the screen's views and the confirm sheet. After
 * each action the tests check both the SDK's static binder and friend lists and the rows the
 * adapter shows, so that the two stay in step as rows are removed.
 */
package com.tencent.qqconnect.tv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.device.DeviceTestSupport;
import com.tencent.device.ShadowTXDeviceSDK;
import com.tencent.device.TXDeviceFriendManager;
import com.tencent.device.TXDeviceSDK;
import com.tencent.device.info.TXContactInfo;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.service.TXDeviceService;
import com.tencent.qqconnect.tv.view.LineEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static com.tencent.qqconnect.tv.activity.ScreenTestSupport.confirmSheet;
import static com.tencent.qqconnect.tv.activity.ScreenTestSupport.opened;
import static com.tencent.qqconnect.tv.activity.ScreenTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactJobTest {
    /**
     * OWNER and SHARER are the phones' uins.
     */
    private static final long OWNER = 10001L;
    private static final long SHARER = 10002L;
    /**
     * The other TV is requested by SN and answers by DIN; the rename is also stored under DIN.
     */
    private static final long SN = 1234567L;
    private static final long DIN = 555001L;

    @Before
    public void contacts() {
        DeviceTestSupport.startDevice();
        ShadowTXDeviceSDK.phoneBinds(OWNER, "Alice", null, TXDeviceService.strQRCode);
        ShadowTXDeviceSDK.phoneBinds(SHARER, "Bob", null, TXDeviceService.strQRCode);
        ShadowTXDeviceSDK.otherDevice(SN, DIN, "Living room TV", null);
        // The request goes out by SN, and settle delivers it before the TV answers.
        TXDeviceFriendManager.reqAddFriend(SN, "Grandpa's TV", "hi", null);
        ShadowTXDeviceSDK.settle();
        // Accepting the request puts the TV in the friend list, so it becomes the third row.
        ShadowTXDeviceSDK.deviceAnswersFriendRequest(DIN, true);
        ShadowTXDeviceSDK.settle();
    }

    /** As the contact tab opens the edit screen: binders first, then friends. */
    private EditContactActivity openEditScreen() {
        // The order matters: rows 0 and 1 are the binders and row 2 is the friend, and the tests
        // pick rows by these positions.
        ArrayList<TXContactInfo> infoList = new ArrayList<>();
        infoList.addAll(TXDeviceSDK.mBinderList);
        infoList.addAll(TXDeviceSDK.mDeviceFriendList);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditContactActivity.class);
        intent.putParcelableArrayListExtra("contact", infoList);
        EditContactActivity screen = Robolectric.buildActivity(EditContactActivity.class, intent).setup().get();
        // Lets the SDK work that the screen started on creation finish before the test reads the
        // list.
        ShadowTXDeviceSDK.settle();
        return screen;
    }

    @Test
    public void renameUnbindAndDeleteFromTheEditScreen() {
        EditContactActivity edit = openEditScreen();
        RecyclerView list = edit.findViewById(R.id.id_edit_contact_recycler_view);
        assertEquals("Grandpa's TV", ((TextView) row(list, 2, R.id.id_contact_name)).getText().toString());

        // rename the friend
        row(list, 2, R.id.id_contact_rename).performClick();
        ContactNameEditActivity rename = opened(edit, ContactNameEditActivity.class);
        LineEditText name = rename.findViewById(R.id.id_edit_remark_name);
        assertEquals("Grandpa's TV", name.getText().toString());
        name.setText("Grandma's TV");
        rename.findViewById(R.id.id_btn_next).performClick();
        // The edit screen started the rename screen for a result. Robolectric does not pass
        // results between activities, so the test hands the rename screen's result code and intent
        // back by hand.
        ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(asked.intent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        ShadowTXDeviceSDK.settle();
        // The new remark shows in three places: the "rename" preferences, keyed by the DIN as
        // text, the SDK friend list, and the row.
        assertEquals("Grandma's TV", edit.getSharedPreferences("rename", Context.MODE_PRIVATE).getString("" + DIN, null));
        assertEquals("Grandma's TV", TXDeviceSDK.mDeviceFriendList.get(0).remark);
        assertEquals("Grandma's TV", ((TextView) row(list, 2, R.id.id_contact_name)).getText().toString());

        // unbind the sharer: its row goes
        row(list, 1, R.id.id_contact_jibang).performClick();
        confirmSheet();
        // Only the owner remains a binder, and the list drops from 3 rows to 2.
        assertEquals(1, TXDeviceSDK.mBinderList.size());
        assertEquals(2, list.getAdapter().getItemCount());

        // the friend's row moved up; deleting it deletes the friend, not a stale row
        row(list, 1, R.id.id_contact_jibang).performClick();
        confirmSheet();
        assertTrue(TXDeviceSDK.mDeviceFriendList.isEmpty());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Alice", ((TextView) row(list, 0, R.id.id_contact_name)).getText().toString());
    }

    @Test
    public void twoRowsErasedBeforeTheFirstAnswerLeaveTheRightRows() {
        EditContactActivity edit = openEditScreen();
        RecyclerView list = edit.findViewById(R.id.id_edit_contact_recycler_view);
        // The first unbind is confirmed by clicking OK directly, without waiting for the SDK's
        // answer. The friend is therefore still at row 2 when it is chosen, before row 1 goes.
        row(list, 1, R.id.id_contact_jibang).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_action_sheet_ok).performClick();
        row(list, 2, R.id.id_contact_jibang).performClick();
        confirmSheet();
        // Both removals hit the intended entries: the list goes from 3 rows to 1, and the owner is
        // left.
        assertEquals(1, TXDeviceSDK.mBinderList.size());
        assertTrue(TXDeviceSDK.mDeviceFriendList.isEmpty());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Alice", ((TextView) row(list, 0, R.id.id_contact_name)).getText().toString());
    }

    @Test
    public void unbindingTheOwnerUnbindsEveryoneAndLeaves() {
        EditContactActivity edit = openEditScreen();
        RecyclerView list = edit.findViewById(R.id.id_edit_contact_recycler_view);
        // Row 0 is the owner.
        row(list, 0, R.id.id_contact_jibang).performClick();
        confirmSheet();
        // Unbinding the owner empties the binder list, the sharer included, and the edit screen
        // finishes.
        assertTrue(TXDeviceSDK.mBinderList.isEmpty());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void addContactOpensTheBindCodeAndTheTvFriendScreens() {
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        add.findViewById(R.id.id_author_qq_friend).performClick();
        AuthorQQFriendActivity author = opened(add, AuthorQQFriendActivity.class);
        // The QQ friend screen forwards to the login screen in its bind-code-only mode, then
        // finishes.
        Intent login = shadowOf(author).getNextStartedActivity();
        assertEquals("com.tencent.qqconnect.tv.activity.LoginActivity", login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("onlyShowBindErcode", false));
        assertTrue(author.isFinishing());

        // The second entry on the same add screen opens the TV friend screen.
        add.findViewById(R.id.id_add_tv_friend).performClick();
        opened(add, AddTVFriendActivity.class);
    }
}
