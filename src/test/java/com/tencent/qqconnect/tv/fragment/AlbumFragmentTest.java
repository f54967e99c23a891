/*
 * Tests the album tab. Files the phone sends are saved in the received-files folder, scanned on a
 * worker thread and shown newest first as a grid in which only video tiles carry a mark. The tests
 * then follow each button: preview, edit, and export, which needs a removable mounted volume and
 * whose result drives a float view that copies files and reports done and failed counts. Unmount
 * and mount broadcasts empty the grid and refill it. Scanning, thumbnail loading and copying run
 * off the main thread, so the test polls every 20 ms for up to 250 rounds, about 5 s.
 */
package com.tencent.qqconnect.tv.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.tencent.device.ShadowTXDeviceSDK;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.activity.AlbumDelActivity;
import com.tencent.qqconnect.tv.activity.ExportFileActivity;
import com.tencent.qqconnect.tv.activity.MainActivity;
import com.tencent.qqconnect.tv.activity.MainActivityTest;
import com.tencent.qqconnect.tv.activity.PhotoPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumFragmentTest {
    /**
     * The same phone user that the main-screen helpers bind at login.
     */
    private static final long ALICE = MainActivityTest.ALICE;

    @Before
    public void setUp() {
        // Clears the shadow SDK's state from earlier tests.
        ShadowTXDeviceSDK.reset();
    }

    /** A real picture: 8x6 black pixels as JPEG. */
    static byte[] jpeg() throws IOException {
        // A new BufferedImage is all zero pixels, so the result is a black JPEG that Glide can
        // really decode into a thumbnail.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static int shapeColor(View button) {
        // getCurrent picks the drawable for the button's present state. The cast fails if that
        // drawable is not a shape.
        return ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void receivedFilesAsAGridNewestFirstWithEditAndExport() throws Exception {
        MainActivity main = MainActivityTest.startMain(MainActivityTest.mainIntentFromLogin());
        ShadowTXDeviceSDK.phoneSendsPicture(ALICE, "p1.jpg", jpeg());
        // The video file needs no decodable content, only a name ending in .mp4.
        ShadowTXDeviceSDK.phoneSendsVideo(ALICE, "v1.mp4", new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p'});
        ShadowTXDeviceSDK.settle();
        // Setting the video's time 60000 ms later makes it the newer file, so the newest-first
        // order puts v1.mp4 at 0 and p1.jpg at 1.
        new File(CommonApplication.mReceiveFileMenuPath, "p1.jpg").setLastModified(1000000000000L);
        new File(CommonApplication.mReceiveFileMenuPath, "v1.mp4").setLastModified(1000000060000L);

        main.findViewById(R.id.tv_title_album).requestFocus();
        ShadowTXDeviceSDK.settle();
        // the folder is scanned on a worker thread
        RecyclerView grid = MessageFragmentTest.laidOut(main, R.id.id_album_list);
        // Each round lays the grid out again, because tiles added by the worker's scan only appear
        // after layout.
        for (int i = 0; i < 250 && grid.getChildCount() < 2; i++) {
            Thread.sleep(20);
            grid = MessageFragmentTest.laidOut(main, R.id.id_album_list);
        }
        assertEquals(2, grid.getChildCount());
        View video = grid.getChildAt(0);
        View picture = grid.getChildAt(1);
        // Only the video tile shows the video mark.
        assertEquals(View.VISIBLE, video.findViewById(R.id.id_item_album_video).getVisibility());
        assertEquals(View.GONE, picture.findViewById(R.id.id_item_album_video).getVisibility());
        // the picture's tile shows the picture, not the placeholder
        ImageView thumb = picture.findViewById(R.id.id_item_album_image);
        // Glide replaces the placeholder asynchronously, so the test waits for its bitmap drawable
        // to appear.
        for (int i = 0; i < 250 && !(thumb.getDrawable() instanceof GlideBitmapDrawable); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(thumb.getDrawable() instanceof GlideBitmapDrawable);

        // 编辑 and 导出: white text on their shape, the focused one in another colour
        Button editButton = main.findViewById(R.id.id_album_edit);
        // Focus changes the edit button's shape colour, which is then compared with the unfocused
        // export button.
        editButton.requestFocus();
        assertEquals(Color.WHITE, editButton.getCurrentTextColor());
        assertNotEquals(shapeColor(editButton), shapeColor(main.findViewById(R.id.id_album_export)));

        // The picture is at index 1 of the newest-first list, and the whole list goes along as
        // "data".
        picture.performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("position", -1));
        assertEquals("[v1.mp4, p1.jpg]", preview.getSerializableExtra("data").toString());

        main.findViewById(R.id.id_album_edit).performClick();
        // Edit is started for a result, unlike the preview.
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AlbumDelActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("[v1.mp4, p1.jpg]", edit.getSerializableExtra("data").toString());

        // no USB stick: a notice; with one: the export screen
        main.findViewById(R.id.id_album_export).performClick();
        // Without a removable volume, export shows a notice in the action sheet instead of opening
        // a screen.
        assertEquals("未检查到存储设备，请插入U盘后重试",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_action_sheet_tv)).getText().toString());
        // A directory under the cache stands for the stick, registered with the shadow
        // StorageManager as a removable, mounted volume.
        File usb = new File(main.getCacheDir(), "usb0");
        usb.mkdirs();
        StorageManager sm = (StorageManager) main.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("usb", usb, "U盘",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        main.findViewById(R.id.id_album_export).performClick();
        Intent export = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ExportFileActivity.class.getName(), export.getComponent().getClassName());

        // the export screen returns the chosen files: the float view copies them to the stick
        // (the last one was deleted meanwhile: its copy fails, and the export still ends)
        ArrayList<String> chosen = new ArrayList<>();
        // gone.jpg does not exist, so exactly one of the two copies fails.
        chosen.add("p1.jpg");
        chosen.add("gone.jpg");
        // Delivers the export screen's result to the request the export click started, carrying
        // the chosen names under "selectFileNames".
        shadowOf(main).receiveResult(export, 4393, new Intent().putStringArrayListExtra("selectFileNames", chosen));
        ShadowTXDeviceSDK.settle();
        // The export progress is shown in a window added to the window manager, and the most
        // recently added view is taken as that window.
        List<View> floats = ((ShadowWindowManagerImpl) Shadow.extract(
                main.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))).getViews();
        TextView desc = floats.get(floats.size() - 1).findViewById(R.id.id_export_file_desc);
        for (int i = 0; i < 250 && !desc.getText().toString().startsWith("已完成"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(new File(usb, "p1.jpg").isFile());
        // The copy count and the failure count appear together once the export ends.
        assertEquals("已完成1/失败1", desc.getText().toString());
        // Two seconds of looper time let the summary dialog open after the export.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("成功导出1个文件，是否需要删除本地文件",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_action_sheet_tv)).getText().toString());

        // the platform unmounts the storage of the received files: the tab empties; mounted again, it rescans
        // (the volume of the app's external files, <volume>/Android/data/<package>)
        Uri storage = Uri.fromFile(main.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile());
        // The grid empties on the main thread, so it is checked without polling.
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, storage));
        assertEquals(0, MessageFragmentTest.laidOut(main, R.id.id_album_list).getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, storage));
        // Mounting starts a rescan on the worker, so the grid is polled again.
        for (int i = 0; i < 250 && grid.getChildCount() < 2; i++) {
            Thread.sleep(20);
            grid = MessageFragmentTest.laidOut(main, R.id.id_album_list);
        }
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void aPictureReceivedAfterTheAlbumOpenedWithoutAFolderShowsInTheGrid() throws Exception {
        // nothing received yet: the folder of received files is made by the first transfer
        new File(CommonApplication.mReceiveFileMenuPath).delete();
        MainActivity main = MainActivityTest.startMain(MainActivityTest.mainIntentFromLogin());
        main.findViewById(R.id.tv_title_album).requestFocus();
        ShadowTXDeviceSDK.settle();
        // With no folder, the album opens on its empty view.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());

        // The first transfer creates the folder. The grid shows the picture without polling, and
        // the edit button appears.
        ShadowTXDeviceSDK.phoneSendsPicture(ALICE, "p1.jpg", jpeg());
        ShadowTXDeviceSDK.settle();
        assertEquals(1, MessageFragmentTest.laidOut(main, R.id.id_album_list).getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_album_edit).getVisibility());
    }
}
