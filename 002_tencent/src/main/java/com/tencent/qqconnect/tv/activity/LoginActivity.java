/*
 * Shows a splash screen, then either a QR code for binding a device or a jump to MainActivity,
 * depending on login state and whether TXDeviceSDK.mBinderList holds any binders. Four sources
 * feed checkAndJumpImpl, gotoMain or showErcode: the startup checks in onCreate, a ten-second
 * timer, broadcasts for login success and binder-list changes, and fresh getBinderList callbacks.
 * Navigation is gated by canStartActivity and splashIsOver. An intent requested too early is held
 * in mPendingIntent and started later by startPendingActivity, either after the minimum splash
 * time or after runtime permissions are granted. onDestroy unregisters the receiver and cancels
 * the timer.
 */
package com.tencent.qqconnect.tv.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.tencent.device.TXDeviceBaseManager;
import com.tencent.device.TXDeviceSDK;
import com.tencent.device.info.TXBinderInfo;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.CommonDef;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.service.TXDeviceService;
import com.tencent.qqconnect.tv.utils.UIUtils;
import com.tencent.qqconnect.tv.view.magicindicator.CircleNavigator;
import com.tencent.qqconnect.tv.view.magicindicator.MagicIndicator;
import com.tencent.qqconnect.tv.view.util.ActionSheetUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    private View splashView;
    private View guildView;
    /**
     * Set once the minimum splash time has passed, the QR code is shown, or a binder already
     * exists at startup. While it is false, gotoMain holds its intent pending instead of starting
     * it.
     */
    private boolean splashIsOver;
    private BroadcastReceiver mBroadcastReceiver;
    private ImageView ivErcode;//二维码图片

    /**
     * In milliseconds; used as the postDelayed delay before the splash is marked over and any
     * pending intent starts.
     */
    private static final int MIN_SHOW_TIME = 100;//闪屏最少显示时间
    /**
     * True when all four permissions were already granted or have just been granted; gotoMain also
     * clears it while the splash is still running. When false, startActivity(Intent, boolean)
     * stores the intent instead of launching it.
     */
    private boolean canStartActivity;
    /**
     * Holds at most one deferred intent: a later request overwrites it, and startPendingActivity
     * clears it after launch.
     */
    private Intent mPendingIntent;
    private boolean mPendingNeedFinish;
    private MagicIndicator magicIndicator;

    /**
     * Runs its task on its own thread and is set to null once cancelled, so later calls in
     * gotoMain and onDestroy skip it.
     */
    private Timer jumpCheckTimer = new Timer();
    /**
     * Makes showErcode render the QR code only once per activity instance, however many times the
     * timer, broadcasts or callbacks ask.
     */
    private boolean isShowErrorFlag = false;
    /**
     * Tick counter read and written only on the timer thread; logging on every tenth tick gives
     * one log line per 100 seconds.
     */
    private int timelogSpan = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher start whose task root is another activity means the app is already open;
        // finishing here keeps a second copy of the login flow from running.
        if (!isTaskRoot()) {
            final String action = getIntent().getAction();
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                Log.e(TAG, "重复打开LoginActivity");
                finish();
                return;
            }
        }
        Log.e(TAG, "onCreate");
        // The permission request is asynchronous. Its result arrives in
        // onRequestPermissionsResult, and until then canStartActivity stays false.
        checkPermission();
        setContentView(R.layout.activity_login);

        splashView = findViewById(R.id.splash_view);
        guildView = findViewById(R.id.rl_guild);

        ivErcode = findViewById(R.id.iv_ercode);

        // The else branch skips the guide pager and its indicator and points ivErcode and
        // guildView at other views, so showErcode draws into whichever pair was chosen here.
        if (!CommonApplication.isHisenseVersion()) {
            initIndicator();
        } else {
            ImageView ivTips = findViewById(R.id.iv_login_tips);
            ivTips.setImageResource(R.drawable.splash_hx);
            ivErcode = findViewById(R.id.hx_qrcode_img);
            guildView = findViewById(R.id.hx_qrcode);
        }

        // Without a network, no receiver or timer is registered and confirming the sheet closes
        // the activity, so mBroadcastReceiver stays null for onDestroy.
        if (!UIUtils.isNetworkAvailable(this)) {
            showActionSheet(new ActionSheetUtil.MenuListener() {
                @Override
                public void onEnter() {
                    finish();
                }

                @Override
                public void onCancel() {
                }
            }, "网络未连接", "确定");
        } else {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_LOGIN_SUCCESS");
            intentFilter.addAction("BinderListChange");
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals("BinderListChange")) {
                        Log.d(TAG, "onReceive binder list change, size: " + TXDeviceSDK.mBinderList.size());
                        checkAndJump();
                    } else if (action.equals("ACTION_LOGIN_SUCCESS")) {
                        Log.d(TAG, "login success..");
                        // Login alone does not say whether a binder exists, so the list is fetched
                        // again and its size decides between the main screen and the QR code.
                        TXDeviceBaseManager.getBinderList(new TXDeviceBaseManager.OnGetBinderListListener() {
                            @Override
                            public void onResult(int i, ArrayList<TXBinderInfo> arrayList) {
                                if (arrayList.size() > 0) {
                                    gotoMain();
                                } else {
                                    showErcode();
                                }
                            }
                        });
                    }
                }
            };
            // Only senders holding CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT can deliver these
            // two actions.
            registerReceiver(mBroadcastReceiver, intentFilter, CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT, null);

            Log.d(TAG, "set timer");
            //每隔10秒检查一次设备列表里面是否有设备,有设备但未进入时跳入主页面
            jumpCheckTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (timelogSpan % 10 == 0) {
                        Log.d(TAG, "check timer");
                    }
                    timelogSpan += 1;
                    // The first run has zero delay, so a check happens right away; checkAndJump
                    // moves the actual work onto the UI thread.
                    checkAndJump();
                }
            }, 0, 10 * 1000);

            //屏蔽界面直接返回二维码界面
            Intent in = getIntent();
            // The receiver and timer are already registered before this early return, so a later
            // binder change can still move on to the main screen.
            if (in != null){
               boolean onlyShowBindErcode =  in.getBooleanExtra("onlyShowBindErcode",false);
               if (onlyShowBindErcode){
                   showErcode();
                   return;
               }
            }

            // There are three startup cases. A known binder goes straight to MainActivity with the
            // splash treated as over, and a logged-in device with no binder shows the QR code.
            // Otherwise the splash runs, and the timer, broadcasts and delayed tasks decide later.
            if (TXDeviceSDK.mBinderList.size() > 0) {
                splashIsOver = true;
                gotoMain();
            } else if (TXDeviceService.isLogined) {
                if (TXDeviceSDK.mBinderList.size() == 0) {
                    showErcode();
                }
            } else {
                //闪屏显示最短时间后执行挂起的跳转
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        splashIsOver = true;
                        // startPendingActivity launches the stored intent directly, without
                        // rechecking canStartActivity.
                        startPendingActivity();
                    }
                }, MIN_SHOW_TIME);

                //30分钟后仍未绑定设备则停止服务并退出进程
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The process ends only if there is still no binder at this moment. The
                        // exit happens on a separate thread after a 500 ms sleep rather than
                        // directly in this runnable.
                        if (TXDeviceSDK.mBinderList.size() == 0) {
                            stopService(new Intent(LoginActivity.this, TXDeviceService.class));
                            new Thread() {
                                public void run() {
                                    try {
                                        sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    System.exit(0);
                                }
                            }.start();
                        }
                    }
                }, 30 * 60 * 1000);
            }
        }
    }

    /**
     * Does nothing until TXDeviceService.isLogined is true, so timer ticks before login are
     * no-ops. With no cached binder it shows the QR code first and then refetches, so the callback
     * can still reach the main screen if the cache was stale.
     */
    private void checkAndJumpImpl() {
        //检查下是否已经绑定过设备，绑定了就跳过二维码
        if (TXDeviceService.isLogined) {
            if (TXDeviceSDK.mBinderList.size() > 0) {
                gotoMain();
            } else {
                showErcode();
                //重新拉取绑定的设备列表
                TXDeviceBaseManager.getBinderList(new TXDeviceBaseManager.OnGetBinderListListener() {
                    @Override
                    public void onResult(int i, ArrayList<TXBinderInfo> arrayList) {
                        if (arrayList.size() > 0) {
                            gotoMain();
                        } else {
                            showErcode();
                        }
                    }
                });
            }
        }
    }

    /**
     * The circle count here and the wrap value in onAnimationEnd are both 3 and must change
     * together.
     */
    private void initIndicator() {
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator1);
        CircleNavigator circleNavigator = new CircleNavigator(this);
        circleNavigator.setCircleCount(3);
        circleNavigator.setNormalCircleColor(Color.LTGRAY);
        circleNavigator.setSelectedCircleColor(Color.DKGRAY);
        circleNavigator.setRadius((int) getResources().getDimension(R.dimen.circle_navigator_radius));
        magicIndicator.setNavigator(circleNavigator);

        final ViewFlipper mViewFlipper = (ViewFlipper) findViewById(R.id.vf_guild);
        mViewFlipper.startFlipping();

        mViewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            int pos;

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each finished in-animation counts as one flip, starting from pos 0. After the
                // third flip pos goes from 2 to 3 and wraps to 0, selecting the first dot again.
                pos++;
                if (pos == 3)
                    pos = 0;
                magicIndicator.onPageSelected(pos);
                Log.d(TAG, "onAnimationEnd " + pos);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Called from the timer thread and from broadcasts. Posting to the UI thread keeps view
     * changes and navigation there, and a finishing activity is skipped.
     */
    private void checkAndJump() {
        if(!isFinishing()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkAndJumpImpl();
                }
            });
        }
    }

    @Override
    protected void onUnbind() {

    }

    @Override
    protected void initRootView() {
        //do nothing
    }

    private void checkPermission() {
        // Each of the four permissions is added only when it is not yet granted; an empty list
        // means nothing to ask, so navigation is allowed at once. Request code 100 is matched in
        // onRequestPermissionsResult.
        ArrayList<String> arrayList = new ArrayList<>(4);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            arrayList.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            arrayList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            arrayList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            arrayList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (arrayList.size() == 0) {
            canStartActivity = true;
        } else {
            String[] permissionsArr = new String[arrayList.size()];
            for (int i = 0; i < arrayList.size(); ++i) {
                permissionsArr[i] = arrayList.get(i);
            }
            ActivityCompat.requestPermissions(this, permissionsArr, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // An empty grantResults array counts as denial; otherwise every entry must be
                // granted for the flag to stay true.
                canStartActivity = grantResults.length > 0;
                for (int i : grantResults) {
                    canStartActivity &= i == PackageManager.PERMISSION_GRANTED;
                }
                if (!canStartActivity) {
                    Log.e(TAG, "授权权限失败");
                    // On denial the request repeats until granted, except on the brand matched
                    // here or once a permission can no longer be requested, where the activity
                    // closes instead.
                    if (!Build.BRAND.equalsIgnoreCase("Xiaomi") && canAskAgain(permissions, grantResults)) {
                        Toast toast = Toast.makeText(this, "应用程序需要这些权限才能正常运行", Toast.LENGTH_LONG);
                        toast.show();
                        checkPermission();
                    } else {
                        Toast toast = Toast.makeText(this, "应用程序需要权限才能正常运行，请去授权管理打开后再运行", Toast.LENGTH_LONG);
                        toast.show();
                        finish();
                    }
                } else {
                    // Launches any intent deferred while the permission dialog was open.
                    startPendingActivity();
                }
                break;
        }
    }

    /**
     * Returns false as soon as one denied permission reports no rationale, which typically means
     * the system will not show the dialog for it again. Results are paired by index up to the
     * shorter array.
     */
    private boolean canAskAgain(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Null when the activity closed as a duplicate or had no network, since registration
        // happens only on the networked path.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (jumpCheckTimer != null) {
            jumpCheckTimer.cancel();
            jumpCheckTimer = null;
        }
        super.onDestroy();
    }

    //展示二维码界面
    private void showErcode() {
        // An empty strQRCode leaves the flag unset, so a later call can still show the code once
        // the service has one.
        if (TextUtils.isEmpty(TXDeviceService.strQRCode)) {
            Log.d(TAG, "qrcode is empty");
        } else if (!isShowErrorFlag) {
            isShowErrorFlag = true;
            splashIsOver = true; //标记闪屏结束
            Log.d(TAG, "showErcode");
            splashView.setVisibility(View.GONE);
            guildView.setVisibility(View.VISIBLE);
            // 生成二维码图片
            try {
                MultiFormatWriter mf = new MultiFormatWriter();
                Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                hints.put(EncodeHintType.MARGIN, 1);
                // Width and height come from the same dimension resource, giving a square image;
                // low error correction keeps the module count down for a given payload.
                BitMatrix bm = mf.encode(TXDeviceService.strQRCode, BarcodeFormat.QR_CODE, (int) getResources().getDimension(R.dimen.activity_login_ercode_size),
                        (int) getResources().getDimension(R.dimen.activity_login_ercode_size), hints);
                BarcodeEncoder encoder = new BarcodeEncoder();
                Bitmap bm1 = encoder.createBitmap(bm);

                ivErcode.setImageBitmap(bm1);
            } catch (WriterException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {

            }
        }
    }

    /**
     * Returns null for a null or zero-sized source, and the source itself when the logo is null or
     * zero-sized; otherwise returns a new ARGB_8888 bitmap.
     */
    private static Bitmap addLogo(Bitmap source, Bitmap logo) {
        if (source == null) {
            return null;
        }
        if (logo == null) {
            return source;
        }

        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }

        if (logoWidth == 0 || logoHeight == 0) {
            return source;
        }

        // Scales the logo to one fifth of the source width. For a 500 px source and 50 px logo,
        // 500 / 5 / 50 = 2, so the logo is drawn 100 px wide; the scale pivots on the centre, so
        // the centred rectangle and logo stay centred.
        float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(source, 0, 0, null);
            canvas.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(10);
            // White backing of exactly the logo's size, drawn under it in the same scaled space.
            canvas.drawRect((srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, (srcWidth + logoWidth) / 2, (srcHeight + logoHeight) / 2, paint);
            canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            // Any drawing failure makes the method return null instead of a partial bitmap.
            bitmap = null;
            e.getStackTrace();
        }

        return bitmap;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResultSuper(intent, requestCode);
        // Removes every pending post on mHandler, including the delayed splash end and the
        // 30-minute exit, once an activity is launched through this path.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void startActivity(Intent intent, boolean needFinish) {
        // When launching is not yet allowed, the intent and its finish choice are stored, and only
        // the most recent request is kept.
        if (canStartActivity) {
            super.startActivity(intent);
            if (needFinish) {
                finish();
            }
        } else {
            mPendingIntent = intent;
            mPendingNeedFinish = needFinish;
        }
    }

    private void startPendingActivity() {
        if (mPendingIntent != null) {
            // Uses the single-argument startActivity, so canStartActivity is not checked here; the
            // stored needFinish choice is replayed from mPendingNeedFinish.
            startActivity(mPendingIntent);
            mPendingIntent = null;
            if (mPendingNeedFinish) {
                finish();
            }
        }
    }

    private void gotoMain() {
        // Before the splash has ended this forces the intent into mPendingIntent, so MainActivity
        // opens only when the splash runnable or a permission grant calls startPendingActivity.
        // The periodic check is stopped either way.
        if (!splashIsOver) {
            canStartActivity = false;
        }
        if (jumpCheckTimer != null) {
            jumpCheckTimer.cancel();
            jumpCheckTimer = null;
        }
        Log.d(TAG, "gotoMain");
        Intent in = new Intent(this, MainActivity.class);
        startActivity(in, true);
    }
}
