/*
 * Tests the message tab. A text, a picture and a music message come from the shadow SDK, and a
 * call record arrives by broadcast; all are stored and listed newest first. The unread count falls
 * when a row gets focus, each row type opens its own screen, and the call record asks the video
 * process to call back. laidOut is shared with the album test.
 */
package com.tencent.qqconnect.tv.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tencent.device.ShadowTXDeviceSDK;
import com.tencent.device.info.TXMessageInfo;
import com.tencent.qqconnect.tv.CommonDef;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.activity.AudioPlayerActivity;
import com.tencent.qqconnect.tv.activity.MainActivity;
import com.tencent.qqconnect.tv.activity.MainActivityTest;
import com.tencent.qqconnect.tv.activity.MusicPlayerActivity;
import com.tencent.qqconnect.tv.activity.PhotoPreviewActivity;
import com.tencent.qqconnect.tv.activity.TextMessageDetail;
import com.tencent.qqconnect.tv.utils.OtherUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    private static final long ALICE = MainActivityTest.ALICE;

    @Before
    public void setUp() {
        ShadowTXDeviceSDK.reset();
    }

    /**
     * Idles so pending list updates apply, then lays out in a 4000x600 box wide enough to create
     * every row these tests need, because a RecyclerView has no children before layout.
     */
    public static RecyclerView laidOut(MainActivity main, int id) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 600);
        return list;
    }

    private static String text(View row, int id) {
        View v = row.findViewById(id);
        // Hidden or non-text views give "", so a row compares by what it actually shows.
        return v instanceof TextView && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    private static Intent click(MainActivity main, int position) {
        // Lays the list out again before clicking, since earlier steps may have changed it. The
        // result is the next started intent, or null if nothing started.
        laidOut(main, R.id.hlv).getChildAt(position).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void storedMessagesNewestFirstWithReadMarksAndTheScreensTheyOpen() throws Exception {
        MainActivity main = MainActivityTest.startMain(MainActivityTest.mainIntentFromLogin());
        // the host's clock starts near 0 and the store keeps times as text: all four times get 4 digits
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowTXDeviceSDK.phoneSendsText(ALICE, "hello");
        // One second of looper time between sends spaces the four stored times apart.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowTXDeviceSDK.phoneSendsPicture(ALICE, "p1.jpg", new byte[]{(byte) 0xff, (byte) 0xd8, 1});
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowTXDeviceSDK.phoneSendsMusic(ALICE, "<audio title=\"Song\" summary=\"Singer\" src=\"http://127.0.0.1/s.m4a\" "
                + "cover=\"\" url=\"http://127.0.0.1/play?songid=1\"/>");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the call screen's record of a finished call (75 s)
        TXMessageInfo record = new TXMessageInfo();
        record.type = TXMessageInfo.TYPE_VIDEO_CHAT_CHANNELED;
        record.sender = String.valueOf(ALICE);
        // This is the looper's clock, the same one the stored messages were timed with.
        record.time = org.robolectric.shadows.ShadowSystem.currentTimeMillis();
        record.status = 1;
        record.readed = true;
        record.receiver = new ArrayList<>();
        record.receiver.add(String.valueOf(com.tencent.device.TXDeviceSDK.nativeGetSelfDin()));
        // 75 s shows as 01:15, since 75 = 1 * 60 + 15.
        record.duration = 75;
        // The record arrives the way the call screen sends it, under the device-event broadcast
        // permission.
        main.sendBroadcast(new Intent("ACTION_ON_RECEIVE_MSG").putExtra("msg", record), CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT);
        ShadowTXDeviceSDK.settle();
        TextView unread = main.findViewById(R.id.tv_unread_count);
        // The record is marked read, so only the text, the picture and the music count as unread.
        assertEquals("3", unread.getText().toString());

        main.findViewById(R.id.tv_title_message).requestFocus();
        ShadowTXDeviceSDK.settle();
        RecyclerView list = laidOut(main, R.id.hlv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.tv_nick) + ":" + text(row, R.id.tv_content));
        }
        // Newest first: the call record with its duration, the song title, the picture with no
        // text, then the text.
        assertEquals("[Alice:通话时长 01:15, Alice:Song, Alice:, Alice:hello]", rows.toString());
        // the text and the picture came within a minute by the app's clock, and show the same time
        assertEquals(text(list.getChildAt(2), R.id.tv_time), text(list.getChildAt(3), R.id.tv_time));

        // focusing an unread message marks it read
        list.getChildAt(3).requestFocus();
        // Focusing the text row drops the count from 3 to 2.
        assertEquals("2", unread.getText().toString());

        Intent detail = click(main, 3);
        assertEquals(TextMessageDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("hello", detail.getStringExtra("content"));
        // Building the detail screen from the intent checks that it shows the content it was
        // given.
        TextMessageDetail screen = Robolectric.buildActivity(TextMessageDetail.class, detail).setup().get();
        assertEquals("hello", ((TextView) screen.findViewById(R.id.tv_content)).getText().toString());

        Intent photo = click(main, 2);
        assertEquals(PhotoPreviewActivity.class.getName(), photo.getComponent().getClassName());
        assertTrue(photo.getBooleanExtra("inMsgFrag", false));
        assertTrue(((TXMessageInfo) photo.getSerializableExtra("msg")).filePath.endsWith("p1.jpg"));

        Intent music = click(main, 1);
        // Which player opens depends on OtherUtil.needUseQQMusicSDK, so the test asks it rather
        // than fixing one class.
        assertEquals((OtherUtil.needUseQQMusicSDK() ? MusicPlayerActivity.class : AudioPlayerActivity.class).getName(),
                music.getComponent().getClassName());
        assertEquals(TXMessageInfo.TYPE_QQ_MUSIC, ((TXMessageInfo) music.getSerializableExtra("AudioPlayerMsg")).type);

        // the call record calls back: the video process is asked to start the call screen
        List<Intent> calls = com.tencent.device.DeviceTestSupport.listen("tdas_ACTION_START_AUDIO_VIDEO_PROCESS");
        // Row 0 is the call record. Clicking it broadcasts the start request, which the listener
        // above collects.
        laidOut(main, R.id.hlv).getChildAt(0).performClick();
        ShadowTXDeviceSDK.settle();
        assertEquals(1, calls.size());
        // The start request carries Alice's id as "peerid".
        assertEquals(ALICE, calls.get(0).getLongExtra("peerid", 0));
    }
}
