/*
 * Tests the album tab's edit screen, which deletes chosen files, and its export screen, which
 * copies files to a removable volume. A helper opens the main screen after login, lets the device
 * SDK shadow deliver a picture and a video from a phone, gives the two files modification times 60
 * s apart and waits until the album grid shows both. Each test clicks a button on the tab, passes
 * the intent started for result through a Parcel to the screen it targets, acts there and checks
 * the result code and extras. It then hands the result back to the main screen and checks the
 * effect.
 */
package com.tencent.qqconnect.tv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.device.ShadowTXDeviceSDK;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.fragment.MessageFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album tab's edit and export screens, opened for result as the tab opens them. */
@RunWith(RobolectricTestRunner.class)
public class AlbumScreensJobTest {
    /**
     * The same phone user the main-screen tests use as the sender.
     */
    private static final long ALICE = MainActivityTest.ALICE;

    @Before
    public void setUp() {
        // Clears the device SDK shadow before each test so files and events of earlier tests are
        // not delivered again.
        ShadowTXDeviceSDK.reset();
    }

    /** Main screen on the album tab, with two received files shown. */
    private static MainActivity albumWithTwoFiles() throws Exception {
        MainActivity main = MainActivityTest.startMain(MainActivityTest.mainIntentFromLogin());
        ShadowTXDeviceSDK.phoneSendsPicture(ALICE, "p1.jpg", new byte[]{(byte) 0xff, (byte) 0xd8, 1});
        ShadowTXDeviceSDK.phoneSendsVideo(ALICE, "v1.mp4", new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p'});
        ShadowTXDeviceSDK.settle();
        // v1.mp4 is 60000 ms newer than p1.jpg; the newest-first order seen later as "[v1.mp4,
        // p1.jpg]" and child 1 being p1.jpg both rest on this.
        new File(CommonApplication.mReceiveFileMenuPath, "p1.jpg").setLastModified(1000000000000L);
        new File(CommonApplication.mReceiveFileMenuPath, "v1.mp4").setLastModified(1000000060000L);
        // Focusing the album title switches the main screen to the album tab.
        main.findViewById(R.id.tv_title_album).requestFocus();
        ShadowTXDeviceSDK.settle();
        RecyclerView grid = MessageFragmentTest.laidOut(main, R.id.id_album_list);
        // The grid fills asynchronously, so this retries up to 250 times 20 ms apart (about 5 s),
        // laying the grid out again each time until it has two children.
        for (int i = 0; i < 250 && grid.getChildCount() < 2; i++) {
            Thread.sleep(20);
            grid = MessageFragmentTest.laidOut(main, R.id.id_album_list);
        }
        assertEquals(2, grid.getChildCount());
        return main;
    }

    /** An intent as the system hands it over: through a Parcel (Robolectric passes the same objects). */
    private static Intent delivered(Intent sent) {
        // Writing and reading back through a Parcel gives the screen a copy, so it shares no
        // objects with the sender.
        Parcel p = Parcel.obtain();
        sent.writeToParcel(p, 0);
        // Rewinds the parcel so reading starts from the first written byte.
        p.setDataPosition(0);
        Intent got = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return got;
    }

    /**
     * Idles the main looper first so pending updates reach the adapter, then measures and lays out
     * the list at exactly 4000 by 600 so the RecyclerView creates child views for the items that
     * fit.
     */
    private static RecyclerView laidOut(Activity a, int id) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = a.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 600);
        return list;
    }

    @Test
    public void editScreenDeletesTheChosenFileAndTheTabDropsIt() throws Exception {
        MainActivity main = albumWithTwoFiles();
        main.findViewById(R.id.id_album_edit).performClick();
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;

        AlbumDelActivity del = Robolectric.buildActivity(AlbumDelActivity.class, delivered(edit)).setup().get();
        RecyclerView list = laidOut(del, R.id.id_album_list);
        assertEquals(2, list.getChildCount());
        // Child 1 is p1.jpg because the list shows the newer v1.mp4 first.
        list.getChildAt(1).performClick(); // p1.jpg, the older one
        View chosen = list.getChildAt(1).findViewById(R.id.id_item_album_select);
        assertTrue(chosen.isShown());
        assertEquals(R.drawable.icon_selected, shadowOf(((ImageView) chosen).getDrawable()).getCreatedFromResId());
        TextView button = del.findViewById(R.id.id_album_del);
        // The delete button's label carries the number of chosen files, here 1.
        assertEquals("删除文件(1)", button.getText().toString());
        button.performClick();
        // The confirmation dialog repeats the count; pressing its ok button deletes.
        assertEquals("删除1个文件？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_action_sheet_tv)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.id_action_sheet_ok).performClick();
        // Lets the deletion and the finish posted on the main thread run.
        ShadowLooper.idleMainLooper();

        assertTrue(del.isFinishing());
        assertFalse(new File(CommonApplication.mReceiveFileMenuPath, "p1.jpg").exists());
        assertTrue(new File(CommonApplication.mReceiveFileMenuPath, "v1.mp4").exists());
        Intent back = shadowOf(del).getResultIntent();
        assertEquals(AlbumDelActivity.ALBUM_DEL_RSP_CODE, shadowOf(del).getResultCode());
        // The result lists the deleted name and an empty selection.
        assertEquals("[p1.jpg]", back.getStringArrayListExtra("deleteFileNames").toString());
        assertEquals("[]", back.getStringArrayListExtra("selectFileNames").toString());

        // The result intent also goes through a Parcel; after it the tab holds one item.
        shadowOf(main).receiveResult(edit, shadowOf(del).getResultCode(), delivered(back));
        assertEquals(1, MessageFragmentTest.laidOut(main, R.id.id_album_list).getAdapter().getItemCount());
    }

    @Test
    public void exportAllCopiesEveryFileToTheUsbStick() throws Exception {
        MainActivity main = albumWithTwoFiles();
        // A directory in the cache is registered as a mounted removable volume so the export finds
        // a target.
        File usb = new File(main.getCacheDir(), "usb0");
        usb.mkdirs();
        StorageManager sm = (StorageManager) main.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("usb", usb, "U盘",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        main.findViewById(R.id.id_album_export).performClick();
        Intent export = shadowOf(main).getNextStartedActivityForResult().intent;

        ExportFileActivity ex = Robolectric.buildActivity(ExportFileActivity.class, delivered(export)).setup().get();
        TextView all = ex.findViewById(R.id.id_export_btn_all);
        // The export-all button's label carries the total file count, 2.
        assertEquals("全部导出(2)", all.getText().toString());
        all.performClick();
        assertTrue(ex.isFinishing());
        assertEquals(ExportFileActivity.EXPORT_FILE_RSP_CODE, shadowOf(ex).getResultCode());
        Intent back = shadowOf(ex).getResultIntent();
        // Export all selects every file in the list's newest-first order.
        assertEquals("[v1.mp4, p1.jpg]", back.getStringArrayListExtra("selectFileNames").toString());

        shadowOf(main).receiveResult(export, shadowOf(ex).getResultCode(), delivered(back));
        ShadowTXDeviceSDK.settle();
        // The export progress is shown in a view added through the window manager; the last added
        // view is the one for this export.
        List<View> floats = ((ShadowWindowManagerImpl) Shadow.extract(
                main.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))).getViews();
        TextView desc = floats.get(floats.size() - 1).findViewById(R.id.id_export_file_desc);
        // Copying runs off the main thread, so this polls up to about 5 s, idling the looper each
        // time, until the text starts with the completion prefix.
        for (int i = 0; i < 250 && !desc.getText().toString().startsWith("已完成"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("已完成下载", desc.getText().toString());
        assertTrue(new File(usb, "p1.jpg").isFile());
        assertTrue(new File(usb, "v1.mp4").isFile());
    }
}
