/*
 * Robolectric tests for the settings area: the new-message tip switch, the about screen's update
 * check, and the suggestion and device-number screens. The tip switch flips on a click or on a
 * D-pad key up. Its value ends up under "new_msg_tips_time" in the "settings" preferences: 0 for
 * on and -1 for off. The update check goes through the shadow device SDK, whose replies arrive
 * only on ShadowTXDeviceSDK.settle(). So each action that asks the cloud is followed by a settle
 * before the dialog is read.
 */
package com.tencent.qqconnect.tv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.device.DeviceTestSupport;
import com.tencent.device.ShadowTXDeviceSDK;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.CommonDef;
import com.tencent.qqconnect.tv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.tencent.qqconnect.tv.activity.ScreenTestSupport.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Before
    public void fresh() {
        // The screens read and write these static fields, so they go back to zero before each
        // test, whatever an earlier test left; with 0 the tip switch starts on.
        CommonDef.newMsgTipsTime = 0;
        CommonDef.newVersionCode = 0;
        CommonApplication.mIsDownloadingOTA = false;
        CommonApplication.mIsNeedAutoDownloadOTA = false;
    }

    /**
     * Reads the state label inside the tip item, which is "开启" when the switch is on and "关闭" when
     * it is off.
     */
    private static String content(SettingActivity screen) {
        return ((TextView) screen.findViewById(R.id.siv_msg_tips).findViewById(R.id.tv_content)).getText().toString();
    }

    /** The part of a setting item that takes focus, keys and clicks. */
    private static View item(Activity screen, int id) {
        // The search starts from the item, so it finds the rl_content within that one setting.
        return screen.findViewById(id).findViewById(R.id.rl_content);
    }

    @Test
    public void theNewMessageTipToggleIsSaved() {
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity screen = c.get();
        assertEquals("开启", content(screen));
        item(screen, R.id.siv_msg_tips).performClick();
        assertEquals("关闭", content(screen));
        // The preference is read only after pause, stop and destroy, so the toggled value need not
        // be written before the screen goes away.
        c.pause().stop().destroy();
        SharedPreferences sp = screen.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The fallback here is 0, so the check passes only on a stored -1; the check at the end
        // uses -1 as its fallback for the same reason.
        assertEquals(-1, sp.getInt("new_msg_tips_time", 0));

        // after a restart (a new process starts with the field's default) the screen shows it off
        CommonDef.newMsgTipsTime = 0;
        // With the field back at 0, only the stored -1 can make the next screen show "关闭", so
        // rerunning the application's onCreate must load it.
        RuntimeEnvironment.getApplication().onCreate();
        c = Robolectric.buildActivity(SettingActivity.class).setup();
        screen = c.get();
        assertEquals("关闭", content(screen));

        // left/right on the item flips it once per press (on key up)
        item(screen, R.id.siv_msg_tips).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // A key down alone leaves the label unchanged.
        assertEquals("关闭", content(screen));
        item(screen, R.id.siv_msg_tips).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("开启", content(screen));
        c.pause().stop().destroy();
        // Flipping from off to on stores 0.
        assertEquals(0, sp.getInt("new_msg_tips_time", -1));
    }

    @Test
    public void aboutQueriesTheUpdateThroughOta() {
        // Starts the device so the about screen's update query has the shadow SDK to answer it.
        DeviceTestSupport.startDevice();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        item(settings, R.id.siv_about).performClick();
        AboutActivity about = opened(settings, AboutActivity.class);
        TextView version = about.findViewById(R.id.tv_version);
        assertEquals(" 当前版本：V1.1", version.getText().toString());

        // nothing newer on the cloud
        about.findViewById(R.id.btn_update).performClick();
        ShadowTXDeviceSDK.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("已是最新版本", ((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString());
        dialog.findViewById(R.id.btn_cancel).performClick();

        // The 7 and "1.7" come back below as the saved new_version_code and new_version_name, and
        // "Faster video calls" as the dialog's tip.
        ShadowTXDeviceSDK.otaPackageAppears(7, 2048, "1.7", "Faster video calls", 1);
        about.findViewById(R.id.btn_update).performClick();
        ShadowTXDeviceSDK.settle();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Faster video calls", ((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString());
        assertEquals("最新版本：V1.7.7 当前版本：V1.1.1", version.getText().toString());
        SharedPreferences sp = about.getSharedPreferences("settings", Context.MODE_PRIVATE);
        assertEquals(7, sp.getInt("new_version_code", 0));
        assertEquals("1.7", sp.getString("new_version_name", null));

        // accepting downloads the package
        dialog.findViewById(R.id.btn_update).performClick();
        ShadowTXDeviceSDK.settle();
        assertEquals("正在下载请稍后...", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertFalse(CommonApplication.mIsDownloadingOTA);
    }

    @Test
    public void suggestAndDeviceNumberScreens() {
        SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        assertNotNull(((ImageView) suggest.findViewById(R.id.iv_ercode)).getDrawable());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnowSNActivity.class);
        // The number passed as "deviceQQ" is shown unchanged.
        intent.putExtra("deviceQQ", "1800000001");
        KnowSNActivity sn = Robolectric.buildActivity(KnowSNActivity.class, intent).setup().get();
        assertEquals("1800000001", ((TextView) sn.findViewById(R.id.tv_device_qq)).getText().toString());
    }
}
