/*
 * Covers how the device receives and sends messages through the shadowed SDK once a phone is
 * bound: a text, a burst of texts, a picture, a shared song, and an app-sent text with its result.
 * bindAlice() starts the service, binds ALICE and only then listens for ACTION_ON_RECEIVE_MSG, so
 * received holds just the messages that arrive after binding. messagesOf reads what DBUtil stored
 * for one sender. Checks run after settle(), because both delivery and database reads complete on
 * callbacks.
 */
package com.tencent.device;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.device.aio.AESUtil;
import com.tencent.device.aio.JsonUtil;
import com.tencent.device.aio.db.DBUtil;
import com.tencent.device.info.TXMessageInfo;
import com.tencent.device.info.TXQQMusicInfo;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.service.TXDeviceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageJobTest {
    private static final long ALICE = 10001L;
    /**
     * Broadcasts captured since bindAlice, one for each message the device received.
     */
    private List<Intent> received;

    @Before
    public void bindAlice() {
        DeviceTestSupport.startDevice();
        ShadowTXDeviceSDK.phoneBinds(ALICE, "Alice", null, TXDeviceService.strQRCode);
        ShadowTXDeviceSDK.settle();
        received = DeviceTestSupport.listen("ACTION_ON_RECEIVE_MSG");
    }

    /**
     * Turns the callback-based DBUtil read into a list; the settle inside is what fills the list
     * before it is returned.
     */
    private static ArrayList<TXMessageInfo> messagesOf(String uin) {
        final ArrayList<TXMessageInfo> out = new ArrayList<TXMessageInfo>();
        DBUtil.getInstance().getMessagesByUin(uin, new DBUtil.OnGetMessagesByUinListener() {
            @Override
            public void onResult(ArrayList<TXMessageInfo> list, int resultCode) {
                out.addAll(list);
            }
        });
        ShadowTXDeviceSDK.settle();
        return out;
    }

    @Test
    public void aTextIsStoredEncryptedCountedAndBroadcast() throws Exception {
        ShadowTXDeviceSDK.phoneSendsText(ALICE, "晚上好");
        ShadowTXDeviceSDK.settle();

        TXMessageInfo msg = (TXMessageInfo) received.get(0).getSerializableExtra("msg");
        assertEquals(1, received.size());
        assertEquals(TXMessageInfo.TYPE_TEXT, msg.type);
        assertEquals("晚上好", messagesOf("" + ALICE).get(0).content);
        // The single received text is expected to be counted as one unread message.
        assertEquals(1, DBUtil.getInstance().getUnRedMsgNum(null));

        String self = "" + TXDeviceSDK.nativeGetSelfDin();
        // Opens the sender's database file directly, named "msg" plus the sender number
        // (msg10001.data for ALICE), to read the stored column without DBUtil's decryption.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                new File(CommonApplication.mApplication.getFilesDir(), "msg" + ALICE + ".data").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select content from message", null);
        c.moveToFirst();
        String stored = c.getString(0);
        c.close();
        db.close();
        // The stored content differs from the plain text but decrypts with the device's own DIN as
        // the key, so the row holds it encrypted with that key.
        assertNotEquals("晚上好", stored);
        assertEquals("晚上好", new AESUtil().decrypt(stored, self));
    }

    @Test
    public void aBurstOfMessagesIsAllStored() {
        // Forty texts are queued before a single settle, so the test shows that none is dropped:
        // each gets a broadcast and a stored row.
        for (int i = 0; i < 40; i++) {
            ShadowTXDeviceSDK.phoneSendsText(ALICE, "m" + i);
        }
        ShadowTXDeviceSDK.settle();

        assertEquals(40, received.size());
        assertEquals(40, messagesOf("" + ALICE).size());
    }

    @Test
    public void aPictureLandsInTheReceiveFolder() {
        // Five payload bytes; the stored fileSize of 5 later shows that all of them were kept.
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        ShadowTXDeviceSDK.phoneSendsPicture(ALICE, "p1.jpg", jpeg);
        ShadowTXDeviceSDK.settle();

        TXMessageInfo msg = (TXMessageInfo) received.get(0).getSerializableExtra("msg");
        assertEquals(TXMessageInfo.TYPE_PICTURE, msg.type);
        assertEquals(TXMessageInfo.TYPE_STATUS_SUCCESS, msg.status);
        assertEquals(CommonApplication.mReceiveFileMenuPath + "p1.jpg", msg.filePath);
        assertTrue(new File(msg.filePath).isFile());
        TXMessageInfo stored = messagesOf("" + ALICE).get(0);
        assertEquals(5, stored.fileSize);
        assertEquals(TXMessageInfo.TYPE_STATUS_SUCCESS, stored.status);
    }

    @Test
    public void aSharedSongBecomesAMusicMessage() {
        // The song arrives as an audio element whose attributes become TXQQMusicInfo fields,
        // stored as JSON in the message content; the lyric URL is expected to end in a path that
        // holds the songid 12345 from the url attribute.
        String music = "<audio title=\"Song\" summary=\"Singer\" src=\"http://stream/s.m4a\" "
                + "cover=\"http://img/c.jpg\" url=\"http://y/play?songid=12345&amp;x=1\"/>";
        ShadowTXDeviceSDK.phoneSendsMusic(ALICE, music);
        ShadowTXDeviceSDK.settle();

        TXMessageInfo msg = (TXMessageInfo) received.get(0).getSerializableExtra("msg");
        assertEquals(TXMessageInfo.TYPE_QQ_MUSIC, msg.type);
        TXQQMusicInfo info = JsonUtil.getObject(messagesOf("" + ALICE).get(0).content, TXQQMusicInfo.class);
        assertEquals("Song", info.title);
        assertEquals("Singer", info.summary);
        assertEquals("http://stream/s.m4a", info.src);
        assertTrue(info.lyricUrl.endsWith("/45/12345.xml"));
    }

    @Test
    public void theAppSendsTextAndGetsTheResult() {
        final List<TXMessageInfo> done = new ArrayList<TXMessageInfo>();
        TXMessageManager.OnSendMessageListener listener = new TXMessageManager.OnSendMessageListener() {
            @Override
            public void onComplete(int errCode, TXMessageInfo msg) {
                // Copies the error code into the message, so each completion can be checked from
                // the message alone.
                msg.errorCode = errCode;
                done.add(msg);
            }

            @Override
            public void onProgress(long progress, long maxProgress) {
            }
        };
        TXMessageManager.sendMessage(text("在吗", ALICE), listener);
        // 99999 is not bound, so this send is expected to end with TYPE_STATUS_FAIL, second in
        // done, while the one to ALICE succeeds.
        TXMessageManager.sendMessage(text("hi", 99999L), listener);
        ShadowTXDeviceSDK.settle();

        assertEquals(TXMessageInfo.TYPE_STATUS_SUCCESS, done.get(0).status);
        assertEquals(0, done.get(0).errorCode);
        assertEquals(TXMessageInfo.TYPE_STATUS_FAIL, done.get(1).status);
        // sentMessages shows what reached the SDK: the text and ALICE as its only target.
        assertEquals("在吗", ShadowTXDeviceSDK.sentMessages().get(0).text);
        assertArrayEquals(new long[] {ALICE}, ShadowTXDeviceSDK.sentMessages().get(0).targets);
        TXMessageInfo stored = messagesOf("" + ALICE).get(0);
        assertEquals("在吗", stored.content);
        assertEquals(TXMessageInfo.TYPE_STATUS_SUCCESS, stored.status);
    }

    /**
     * Builds a text message with one receiver, given as the decimal string of its number.
     */
    private static TXMessageInfo text(String content, long to) {
        TXMessageInfo msg = new TXMessageInfo();
        msg.type = TXMessageInfo.TYPE_TEXT;
        msg.content = content;
        msg.receiver = new ArrayList<String>();
        msg.receiver.add("" + to);
        return msg;
    }
}
