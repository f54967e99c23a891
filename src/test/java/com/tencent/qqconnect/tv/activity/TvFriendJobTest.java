/*
 * Robolectric tests for making device friends between TVs. Setup starts the device, binds the
 * phone user Alice and registers two other devices. Each device has a number a user can type (SN)
 * and an id that requests and the friend list use (DIN). One test walks from the guide screen
 * through entering a number and naming this TV to sending the request. The other lists incoming
 * requests, accepts one and ignores the other. After each action that reaches the SDK, settle()
 * delivers its callbacks before anything is checked.
 */
package com.tencent.qqconnect.tv.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tencent.device.DeviceTestSupport;
import com.tencent.device.ShadowTXDeviceSDK;
import com.tencent.device.TXDeviceSDK;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.service.TXDeviceService;
import com.tencent.qqconnect.tv.view.LineEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.tencent.qqconnect.tv.activity.ScreenTestSupport.opened;
import static com.tencent.qqconnect.tv.activity.ScreenTestSupport.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TvFriendJobTest {
    private static final long SN = 1234567L;
    private static final long DIN = 555001L;
    private static final long SN2 = 7654321L;
    private static final long DIN2 = 555002L;

    @Before
    public void boundDevice() {
        DeviceTestSupport.startDevice();
        // Alice's name becomes the default name this TV gives itself in the request.
        ShadowTXDeviceSDK.phoneBinds(10001L, "Alice", null, TXDeviceService.strQRCode);
        ShadowTXDeviceSDK.otherDevice(SN, DIN, "Living room TV", null);
        ShadowTXDeviceSDK.otherDevice(SN2, DIN2, "Kitchen TV", null);
        ShadowTXDeviceSDK.settle();
    }

    @Test
    public void askingATvByItsNumberUnderOwnName() {
        AddTVFriendActivity guide = Robolectric.buildActivity(AddTVFriendActivity.class).setup().get();
        guide.findViewById(R.id.id_btn_next).performClick();
        ReqAddFriendActivity req = opened(guide, ReqAddFriendActivity.class);
        LineEditText number = req.findViewById(R.id.id_edit_socail_num);
        // A text with a letter is rejected whole: "12a" leaves the field empty, not "12".
        number.setText("12a");
        assertEquals("", number.getText().toString());

        // 999 belongs to no registered device, so the search ends in the not-found sheet.
        number.setText("999");
        req.findViewById(R.id.id_btn_next).performClick();
        ShadowTXDeviceSDK.settle();
        assertEquals("未找到对应设备！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_action_sheet_tv)).getText().toString());

        number.setText("" + SN);
        req.findViewById(R.id.id_btn_next).performClick();
        ShadowTXDeviceSDK.settle();
        DeviceNameGuideActivity naming = opened(req, DeviceNameGuideActivity.class);
        TextView ownName = naming.findViewById(R.id.id_device_remark);
        assertEquals("Alice", ownName.getText().toString());

        ownName.performClick();
        DeviceNameEditActivity edit = opened(naming, DeviceNameEditActivity.class);
        ((LineEditText) edit.findViewById(R.id.id_edit_remark_name)).setText("Alice's TV");
        edit.findViewById(R.id.id_btn_next).performClick();
        // Robolectric does not pass a result from one started screen back to another. The edit
        // screen's result code and intent are therefore handed to the naming screen here.
        ShadowActivity.IntentForResult asked = shadowOf(naming).getNextStartedActivityForResult();
        shadowOf(naming).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Alice's TV", ownName.getText().toString());

        naming.findViewById(R.id.id_btn_next).performClick();
        ShadowTXDeviceSDK.settle();
        // The request carries a greeting built from the chosen own name and the other TV's name.
        // It is sent together with that name to the other TV's DIN.
        assertArrayEquals(new String[] {"我是Alice's TV，我的电视希望与您的Living room TV成为设备好友", "Living room TV"},
                ShadowTXDeviceSDK.friendRequestSentTo(DIN));
        assertTrue(naming.isFinishing());
    }

    @Test
    public void pendingRequestsAreListedAcceptedAndIgnored() {
        ShadowTXDeviceSDK.deviceAsksFriend(SN, "我是Bob，我的电视希望与您的电视成为设备好友");
        ShadowTXDeviceSDK.settle();
        RspAddFreindActivity screen = Robolectric.buildActivity(RspAddFreindActivity.class).setup().get();
        ShadowTXDeviceSDK.settle();
        RecyclerView list = screen.findViewById(R.id.id_friend_req);
        // The list shows "Bob", the name between "我是" and the comma in the request message.
        assertEquals("Bob", ((TextView) row(list, 0, R.id.id_device_name)).getText().toString());

        // a request that comes while the screen is open shows too
        ShadowTXDeviceSDK.deviceAsksFriend(SN2, "我是Carol，我的电视希望与您的电视成为设备好友");
        ShadowTXDeviceSDK.settle();
        assertEquals("Carol", ((TextView) row(list, 1, R.id.id_device_name)).getText().toString());

        row(list, 0, R.id.id_btn_friend_add).performClick();
        ShadowTXDeviceSDK.settle();
        // Accepting adds the sender's DIN as a friend with the remark "Bob的电视", which is the name
        // followed by 的电视. It also takes that row off the list.
        assertEquals(DIN, TXDeviceSDK.mDeviceFriendList.get(0).uin);
        assertEquals("Bob的电视", TXDeviceSDK.mDeviceFriendList.get(0).remark);
        assertEquals(1, list.getAdapter().getItemCount());

        // Ignoring Carol's remaining row adds no friend and empties the request list. The screen
        // then finishes, since no request is left.
        row(list, 0, R.id.id_btn_friend_reject).performClick();
        ShadowTXDeviceSDK.settle();
        assertEquals(1, TXDeviceSDK.mDeviceFriendList.size());
        assertTrue(TXDeviceService.mFriendRequestList.isEmpty());
        assertTrue(screen.isFinishing());
    }
}
