/*
 * Exercises TXDeviceFriendManager's friend flows between this device and another device that the
 * shadowed SDK knows by SN and DIN: lookup, requesting, being asked, confirming, renaming and
 * deleting. start() brings up the device service, binds a phone and registers the other device
 * before each test. Every listener appends its outcome to the shared results list, so assertions
 * index it in the order the calls were made. Each batch of calls is followed by settle() before
 * anything is read. Friend state is checked in TXDeviceSDK.mDeviceFriendList, in the database
 * through DBUtil, and in broadcasts captured by DeviceTestSupport.listen.
 */
package com.tencent.device;

import android.content.Intent;

import com.tencent.device.aio.db.DBUtil;
import com.tencent.device.info.TXDeviceFriendInfo;
import com.tencent.device.info.TXMessageInfo;
import com.tencent.qqconnect.tv.service.TXDeviceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FriendJobTest {
    private static final long SN = 1234567L;
    private static final long DIN = 555001L;
    /**
     * Outcomes from all listeners of one test, in call order; it mixes Long and Integer values,
     * which is why expected values are typed, as with 0L or DIN.
     */
    private final List<Object> results = new ArrayList<Object>();

    @Before
    public void start() {
        DeviceTestSupport.startDevice();
        ShadowTXDeviceSDK.phoneBinds(10001L, "Alice", null, TXDeviceService.strQRCode);
        ShadowTXDeviceSDK.otherDevice(SN, DIN, "Living room TV", "http://head/tv.png");
        ShadowTXDeviceSDK.settle();
    }

    /**
     * Request listener that records only the error code; it is reused for the first request and
     * for the repeated one.
     */
    private TXDeviceFriendManager.OnReqAddFriendListener errors() {
        return new TXDeviceFriendManager.OnReqAddFriendListener() {
            @Override
            public void onResult(int errCode) {
                results.add(errCode);
            }
        };
    }

    @Test
    public void askingAnotherDeviceToBeAFriend() {
        // The receiver is registered before acting, so the OnFriendListChange broadcast sent on
        // acceptance is captured.
        List<Intent> changes = DeviceTestSupport.listen("OnFriendListChange");
        TXDeviceFriendManager.getSociallyNumber(new TXDeviceFriendManager.OnGetSNListener() {
            @Override
            public void onResult(int errCode, long sn) {
                results.add(sn);
            }
        });
        TXDeviceFriendManager.fetchDeviceFriendInfo(SN, new TXDeviceFriendManager.OnFetchDeviceFriendInfoListener() {
            @Override
            public void onResult(int errCode, TXDeviceFriendInfo contact) {
                results.add(contact.uin);
            }
        });
        // 999L was never registered with the shadowed SDK, so this lookup is expected to end with
        // ERR_NOT_FOUND at index 2.
        TXDeviceFriendManager.fetchDeviceFriendInfo(999L, new TXDeviceFriendManager.OnFetchDeviceFriendInfoListener() {
            @Override
            public void onResult(int errCode, TXDeviceFriendInfo contact) {
                results.add(errCode);
            }
        });
        TXDeviceFriendManager.reqAddFriend(SN, "My TV", "I am Alice's TV", errors());
        ShadowTXDeviceSDK.settle();

        // Index 0 is the device's own SN, index 1 the looked-up contact's uin, index 2 the failed
        // lookup and index 3 the request's result.
        assertNotEquals(0L, results.get(0));
        assertEquals(DIN, results.get(1));
        assertEquals(ShadowTXDeviceSDK.ERR_NOT_FOUND, results.get(2));
        assertEquals(0, results.get(3));
        // the validation text and the remark reach the cloud in their own places
        assertArrayEquals(new String[] {"I am Alice's TV", "My TV"}, ShadowTXDeviceSDK.friendRequestSentTo(DIN));

        // Only the other device's acceptance adds it to the friend list, with the remark given in
        // the request; sending the request alone leaves the list empty.
        ShadowTXDeviceSDK.deviceAnswersFriendRequest(DIN, true);
        ShadowTXDeviceSDK.settle();
        assertEquals(1, TXDeviceSDK.mDeviceFriendList.size());
        assertEquals("My TV", TXDeviceSDK.mDeviceFriendList.get(0).remark);
        assertEquals(1, changes.size());
        assertTrue(TXDeviceSDK.isBinderOrDeviceFriend("" + DIN));

        // Once the devices are friends, a repeated request is expected to give ERR_ALREADY_FRIEND
        // at index 4, while the rename at index 5 succeeds and updates both the in-memory list and
        // the stored contact.
        TXDeviceFriendManager.reqAddFriend(SN, "again", "again", errors());
        TXDeviceFriendManager.modifyFriendRemark(DIN, "Grandma's TV", new TXDeviceFriendManager.OnModifyFriendRemarkListener() {
            @Override
            public void onResult(int errCode) {
                results.add(errCode);
            }
        });
        ShadowTXDeviceSDK.settle();
        assertEquals(ShadowTXDeviceSDK.ERR_ALREADY_FRIEND, results.get(4));
        assertEquals(0, results.get(5));
        assertEquals("Grandma's TV", TXDeviceSDK.mDeviceFriendList.get(0).remark);
        assertEquals("Grandma's TV", DBUtil.getInstance().getTXContactInfo("" + DIN).remark);

        // Deleting the only friend must succeed (index 6) and empty mDeviceFriendList.
        TXDeviceFriendManager.delFriend(DIN, new TXDeviceFriendManager.OnDeleteFriendListener() {
            @Override
            public void onResult(int errCode) {
                results.add(errCode);
            }
        });
        ShadowTXDeviceSDK.settle();
        assertEquals(0, results.get(6));
        assertTrue(TXDeviceSDK.mDeviceFriendList.isEmpty());
    }

    @Test
    public void aFriendRequestIsStoredAndConfirmed() {
        // A request from the other device must be broadcast with its contact, kept in
        // mFriendRequestList and stored as an add-friend message before it can be confirmed.
        List<Intent> requests = DeviceTestSupport.listen("ACTION_ON_RECEIVE_REQUEST_ADD_FRIEND");
        ShadowTXDeviceSDK.deviceAsksFriend(SN, "hello");
        ShadowTXDeviceSDK.settle();

        TXDeviceFriendInfo contact = requests.get(0).getParcelableExtra("contact");
        assertEquals(DIN, contact.uin);
        assertEquals(1, TXDeviceService.mFriendRequestList.size());
        final List<TXMessageInfo> stored = new ArrayList<TXMessageInfo>();
        // The stored requests are also delivered through a callback, so settle runs before the
        // list is checked.
        DBUtil.getInstance().getFriendReqMessagesByUin(new DBUtil.OnGetMessagesByUinListener() {
            @Override
            public void onResult(ArrayList<TXMessageInfo> list, int resultCode) {
                stored.addAll(list);
            }
        });
        ShadowTXDeviceSDK.settle();
        assertEquals(TXMessageInfo.TYPE_ADD_FRIEND, stored.get(0).type);
        // The stored display text is a fixed prefix followed by the validation text "hello".
        assertEquals("请求添加好友：hello", stored.get(0).displayContent);
        assertEquals("" + DIN, stored.get(0).sender);

        TXDeviceFriendManager.OnConfirmAddFriendListener confirm = new TXDeviceFriendManager.OnConfirmAddFriendListener() {
            @Override
            public void onResult(int errCode) {
                results.add(errCode);
            }
        };
        // The request is confirmed twice: the first call consumes the pending request and gets 0,
        // and the second finds it gone and gets ERR_REQUEST_EXPIRED. The friend then carries the
        // given remark.
        TXDeviceFriendManager.confirmAddFriend(DIN, "Bob's TV", true, confirm);
        TXDeviceFriendManager.confirmAddFriend(DIN, "Bob's TV", true, confirm);
        ShadowTXDeviceSDK.settle();
        assertEquals(0, results.get(0));
        assertEquals(ShadowTXDeviceSDK.ERR_REQUEST_EXPIRED, results.get(1));
        assertEquals(DIN, TXDeviceSDK.mDeviceFriendList.get(0).uin);
        assertEquals("Bob's TV", TXDeviceSDK.mDeviceFriendList.get(0).remark);
    }
}
