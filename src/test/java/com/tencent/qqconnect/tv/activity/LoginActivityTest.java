/*
 * Tests the login screen's start-up: the permission request, the bind QR code, the move to the
 * main screen, refusals and the offline notice. The main screen opens once a phone is bound and
 * the permissions are granted. Permission dialogs are answered by hand: answerPermissions takes
 * the request intent the screen started and hands a result back. startedMain scans the intents the
 * screen started for the main screen. These helpers and launchIntent are package-level so that
 * other tests can use them to reach the main screen. setUp resets the SDK shadow so that no state
 * carries from one test to the next.
 */
package com.tencent.qqconnect.tv.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.device.DeviceTestSupport;
import com.tencent.device.ShadowTXDeviceSDK;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.service.TXDeviceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The four permissions the screen must ask for; the request may contain more.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        ShadowTXDeviceSDK.reset();
    }

    static Intent launchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent a launcher would use, so the screen starts as it would on a real launch.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The user answers the permission dialog the screen opened (all granted, or the last one refused). */
    static void answerPermissions(android.app.Activity activity, boolean grant) {
        // Several request intents may be queued. The loop drains them and answers only the latest,
        // and at least one must be queued.
        Intent request = null;
        Intent next;
        while ((next = shadowOf(activity).peekNextStartedActivity()) != null
                && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            request = shadowOf(activity).getNextStartedActivity();
        }
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Granting also records the grants in the application shadow, so later permission checks
        // pass. A refusal sets only the last result to denied, so four names give {0, 0, 0, -1},
        // and 0 is PERMISSION_GRANTED.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            results[names.length - 1] = PackageManager.PERMISSION_DENIED;
        }
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Delivers the answer as the result of the request intent, as the system dialog would.
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, data);
    }

    static boolean startedMain(android.app.Activity activity) {
        Intent next;
        // Consumes started intents until one names MainActivity. Intents before it are discarded,
        // and false means the queue ran dry.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void asksPermissionsShowsBindQrAndOpensMainWhenAPhoneBinds() {
        DeviceTestSupport.startDevice();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launchIntent()).setup().get();

        // Checked right after creation, before the looper runs any posted work.
        assertTrue(Arrays.asList(shadowOf(login).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(PERMISSIONS)));
        // The guide with the QR code shows only after posted work runs, and by then the splash
        // view is hidden.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_guild).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.splash_view).getVisibility());
        ImageView qr = login.findViewById(R.id.iv_ercode);
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        // The QR bitmap is drawn at the pixel size of the dimension resource.
        int size = (int) login.getResources().getDimension(R.dimen.activity_login_ercode_size);
        assertEquals(size, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());

        answerPermissions(login, true);
        // The phone binds with TXDeviceService.strQRCode, the code the screen shows.
        assertTrue(ShadowTXDeviceSDK.phoneBinds(10001L, "Alice", null, TXDeviceService.strQRCode));
        ShadowTXDeviceSDK.settle();

        assertTrue(startedMain(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void aBoundDeviceGoesStraightToMainOnceThePermissionsAreGranted() {
        DeviceTestSupport.startDevice();
        ShadowTXDeviceSDK.phoneBinds(10001L, "Alice", null, TXDeviceService.strQRCode);
        ShadowTXDeviceSDK.settle();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launchIntent()).setup().get();
        // without the grant the jump waits; a refusal that may be asked again asks again
        shadowOf(login.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        answerPermissions(login, false);
        // After that refusal the screen stays and queues a new request, which the second call
        // answers.
        assertFalse(login.isFinishing());
        answerPermissions(login, true);
        assertTrue(startedMain(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void aRefusalForGoodClosesTheScreenInsteadOfAskingForever() {
        // No device is started and no rationale flag is set, so the refusal is final. The screen
        // finishes without starting anything.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launchIntent()).setup().get();
        answerPermissions(login, false);
        assertTrue(login.isFinishing());
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void offlineShowsItsNoticeAndEnds() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline before the screen is created.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launchIntent()).setup().get();

        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet);
        assertEquals("网络未连接", ((TextView) sheet.findViewById(R.id.id_action_sheet_tv)).getText().toString());
        // Confirming the notice finishes the screen.
        sheet.findViewById(R.id.id_action_sheet_ok).performClick();
        assertTrue(login.isFinishing());
    }
}
