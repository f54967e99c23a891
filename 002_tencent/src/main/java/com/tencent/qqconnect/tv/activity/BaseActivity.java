/*
 * Base activity that gives subclasses shared lifecycle bookkeeping, a blurred background, screen
 * capture with upload, and reusable confirm dialogs and action sheets. onCreate registers a
 * receiver for binder-list and storage broadcasts and routes them to overridable hooks; onDestroy
 * unregisters it. onResume and onPause keep the static foreground-activity fields current, and the
 * static uploadScreen relies on them to find a screen to capture. captureScreen stores a shrunken,
 * blurred snapshot in CommonApplication. initRootView, which every setContentView path runs,
 * paints that snapshot at partial opacity behind the next screen's content.
 */
package com.tencent.qqconnect.tv.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.av.VideoController;
import com.tencent.device.QLog;
import com.tencent.device.TXDeviceSDK;
import com.tencent.device.TXFileTransferManager;
import com.tencent.device.info.TXFileTransferInfo;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.CommonDef;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.service.TXDeviceService;
import com.tencent.qqconnect.tv.utils.BlurUtil;
import com.tencent.qqconnect.tv.utils.StorageUtil;
import com.tencent.qqconnect.tv.utils.UIUtils;
import com.tencent.qqconnect.tv.view.dialog.ConfirmDialog;
import com.tencent.qqconnect.tv.view.util.ActionSheetUtil;

public class BaseActivity extends Activity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Static state shared by every instance, set in onResume and cleared in onPause. The outgoing
     * activity's onPause runs before the incoming one's onResume, so after a screen switch these
     * point at the new screen rather than null.
     */
    public static boolean mIsVisible = false;
    public static BaseActivity mCurrentShowActivity = null;

    private ConfirmDialog mConfirmDialog;
    private BroadcastHandler mBroadcastHandler;
    /**
     * Main-thread handler that subclasses post work to; onDestroy drops every pending callback and
     * message on it.
     */
    protected Handler mHandler;
    /**
     * The content view last passed through any setContentView overload. initRootView paints its
     * background and saveScreen captures it, so one of those overloads must have run before either
     * is used.
     */
    protected View mRootView;
    private ActionSheetUtil mActionSheet;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        mBroadcastHandler = new BroadcastHandler();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BinderListChange");
        filter.addAction("ACTION_STORAGE_MOUNTED");
        filter.addAction("ACTION_STORAGE_UNMOUNTED");
        // Only broadcasts sent by holders of CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT are
        // delivered; the receiver stays registered until onDestroy.
        registerReceiver(mBroadcastHandler, filter, CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT, null);
        mActionSheet = new ActionSheetUtil(this);
    }

    public void showToastMessage(String text) {
        CommonApplication.showToastMessage(text);
    }

    public void showToastMessage(String text, boolean showLong) {
        CommonApplication.showToastMessage(text, showLong);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflates with no parent, then routes through setContentView(View) so that mRootView is
        // recorded and initRootView runs on every path.
        mRootView = getLayoutInflater().inflate(layoutResID, null);
        setContentView(mRootView);
    }

    @Override
    public void setContentView(View view) {
        mRootView = view;
        super.setContentView(view);
        initRootView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mRootView = view;
        super.setContentView(view, params);
        initRootView();
    }

    /**
     * Uses the blurred snapshot from the last captureScreen when one exists, otherwise the stock
     * background drawable. Alpha 102 out of 255 is about 40% opacity, so the blurred previous
     * screen shows only faintly.
     */
    protected void initRootView() {
        if (CommonApplication.mLastBlurBitmap != null) {
            BitmapDrawable bd = new BitmapDrawable(CommonApplication.mLastBlurBitmap);
            bd.setAlpha(102);
            mRootView.setBackgroundDrawable(bd);
        } else {
            mRootView.setBackgroundResource(R.drawable.background);
        }
    }

    /**
     * Runs once no binder remains; by default it closes this screen, and subclasses can override
     * it.
     */
    protected void onUnbind() {
        finish();
    }

    /**
     * Empty hooks that run when the matching storage broadcast arrives; subclasses override them
     * to react.
     */
    protected void onStorageMounted() {

    }

    protected void onStorageUnmounted() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mCurrentShowActivity = this;
        mIsVisible = true;
        QLog.e(TAG, 2, "onResume, mIsVisible is true");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCurrentShowActivity = null;
        mIsVisible = false;
        QLog.e(TAG, 2, "onResume, mIsVisible is false");
    }

    /**
     * 将图片缩放绘制到指定尺寸的新图片上
     *
     * @param originBitmap
     * @param dstWidth
     * @param dstHeight
     * @return
     */
    public static Bitmap getSmallBitmap(Bitmap originBitmap, int dstWidth, int dstHeight) {
        // A null source comes back as null; otherwise the result is always a new ARGB_8888 bitmap
        // of exactly dstWidth by dstHeight.
        Bitmap dstBitmap = originBitmap;
        if (originBitmap != null) {
            float sample = 1;
            float scaleWidth = originBitmap.getWidth() * 1.0f / dstWidth;
            float scaleHeight = originBitmap.getHeight() * 1.0f / dstHeight;
            // The larger ratio wins, so the whole source fits inside the target and keeps its
            // aspect ratio. Example: 1920x1080 into 480x270 gives 4 and 4 and fills the target
            // exactly; 1920x1200 gives 4 and about 4.44, so the image is drawn 432x270 and the
            // right 48 columns stay transparent.
            sample = Math.max(scaleWidth, scaleHeight);
            dstBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dstBitmap);
            canvas.scale(1 / sample, 1 / sample);
            Paint paint = new Paint();
            // Filtering smooths the downscaled pixels instead of sampling the nearest one.
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(originBitmap, 0, 0, paint);
        }
        return dstBitmap;
    }

    /**
     * Passes the three registered actions to the overridable hooks; any other action is ignored.
     */
    class BroadcastHandler extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            QLog.w(TAG, 2, "onreceive broadcast action: " + action);
            switch (action) {
                case "BinderListChange":
                    // Unbinds only when both the device SDK and the video controller report no
                    // binders, so a binder known to either one keeps the screen open.
                    if (TXDeviceSDK.mBinderList.size() == 0 && VideoController.getInstance().getBinderList().size() == 0) {
                        onUnbind();
                    }
                    break;
                case "ACTION_STORAGE_MOUNTED":
                    onStorageMounted();
                    break;
                case "ACTION_STORAGE_UNMOUNTED":
                    onStorageUnmounted();
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops all pending posts so none run against a destroyed activity, and dismisses a
        // showing action sheet so its window does not outlive the activity.
        mHandler.removeCallbacksAndMessages(null);
        if (mActionSheet != null && mActionSheet.isShowing()) {
            mActionSheet.dismiss();
        }
        try {
            // Exceptions are swallowed, so an already-unregistered receiver cannot stop
            // super.onDestroy from running.
            unregisterReceiver(mBroadcastHandler);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * These call the Activity implementations directly and bypass any override of startActivity or
     * startActivityForResult in this class or a subclass.
     */
    public void startActivityForResultSuper(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    public void startActivitySuper(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * 截屏操作
     */
    public void captureScreen() {
        // Does nothing unless blur is enabled in CommonApplication.
        if (CommonApplication.mOpenBlur) {
            Log.d(TAG, "start captureScreen");
            try {
                //首先保存图片
                CommonApplication.mLastBlurBitmap = null;
                // Because the old snapshot is cleared first, a failure anywhere below leaves no
                // stale blur, and initRootView falls back to the stock background.
                ViewGroup view = (ViewGroup) getWindow().getDecorView();
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                Bitmap b = view.getDrawingCache();
                // Copies the cache bitmap, because disabling the drawing cache on the next line
                // releases it.
                Bitmap capturedBitmap = Bitmap.createBitmap(b);
                view.setDrawingCacheEnabled(false);
                // Shrinks the whole window to 480x270 before blurring, so the blur works on
                // 129,600 pixels instead of the full window; a 1920x1080 window is scaled by
                // exactly 4.
                capturedBitmap = getSmallBitmap(capturedBitmap, 480, 270);

                BlurUtil.blurBitmap(capturedBitmap, 20);

                CommonApplication.mLastBlurBitmap = capturedBitmap;
                Log.d(TAG, "captureScreen and blur success.");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "captureScreen and blur failed.");
            }

        }
    }

    public static void captureCurrentScreen() {
        if (mCurrentShowActivity != null) {
        }
    }

    /**
     * 保存当前界面截屏并上传
     */
    public static String uploadScreen(UploadFileListener listener) {
        // Returns the path the capture was saved to, or null when no screen is in the foreground.
        // The upload outcome arrives later through the listener, which gets -1 when there is no
        // foreground screen.
        String fileName = null;
        if (mCurrentShowActivity != null) {
            // The current time in milliseconds becomes the file id, so two captures in the same
            // millisecond share a name.
            fileName = mCurrentShowActivity.saveScreen(System.currentTimeMillis(), listener);
        } else if (listener != null) {
            listener.onResult(-1, null);
            CommonApplication.showToastMessage("当前界面不支持截屏", true);
        }
        return fileName;
    }

    /**
     * Captures only mRootView, not the window decor, writes it to mReceiveFileMenuPath +
     * "cap/<id>.png" and starts an upload. The path is returned even when capturing or saving
     * throws.
     */
    public String saveScreen(long id, final UploadFileListener listener) {
        final String fileName = CommonApplication.mReceiveFileMenuPath + "cap/" + id + ".png";
        try {
            mRootView.setDrawingCacheEnabled(true);
            mRootView.buildDrawingCache();
            Bitmap b = mRootView.getDrawingCache();
            Bitmap capturedBitmap = Bitmap.createBitmap(b);
            mRootView.setDrawingCacheEnabled(false);
            StorageUtil.saveBitmap(fileName, capturedBitmap);
            // The upload completes asynchronously. The listener receives 0 and a short download
            // URL built from the returned file key and type, or the transfer's nonzero code and
            // null.
            TXFileTransferManager.uploadFile(fileName, 2, 1, new TXFileTransferManager.OnFileTransferListener() {
                @Override
                public void onProgress(long value, long total) {

                }

                @Override
                public void onComplete(TXFileTransferInfo info, int code) {
                    if (code == 0) {
                        showToastMessage("uploadFile完成" + info);
                        String file_key = new String(info.file_key);
                        String url = TXFileTransferManager.getMiniDownloadURL(new String(info.file_key), info.file_type);
                        showToastMessage(url);
                        if (listener != null) {
                            listener.onResult(0, url);
                        }
                    } else {
                        showToastMessage("截屏上传失败 " + code, true);
                        if (listener != null) {
                            listener.onResult(code, null);
                        }
                    }
                }
            });
            showToastMessage("截屏完成");
            Log.d(TAG, "captureScreen success.");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "captureScreen failed.");
            // A capture or save failure reports -2, and the toast appears only when a listener is
            // present.
            if (listener != null) {
                listener.onResult(-2, null);
                CommonApplication.showToastMessage("截屏失败", true);
            }
        }
        return fileName;
    }

    public void h5InputComplete() {

    }

    /**
     * The network is checked first, so the offline prompt appears only when the network is up but
     * TXDeviceService reports not online. Each prompt has a single button, and it closes this
     * screen.
     */
    public void checkNetAndOnline() {
        if (!UIUtils.isNetworkAvailable(this)) {
            showActionSheet(new ActionSheetUtil.MenuListener() {
                @Override
                public void onEnter() {
                    BaseActivity.this.finish();
                }

                @Override
                public void onCancel() {

                }
            }, "网络未连接", "确定");
        } else if (!TXDeviceService.isOnline) {
            showActionSheet(new ActionSheetUtil.MenuListener() {
                @Override
                public void onEnter() {
                    BaseActivity.this.finish();
                }

                @Override
                public void onCancel() {

                }
            }, "已经离线了", "确定");
        }
    }

    /**
     * retCode is 0 on success with the download URL in fileId; any other value means failure, and
     * fileId is then null.
     */
    public interface UploadFileListener {
        public void onResult(int retCode, String fileId);
    }

    /**
     * Defaults to a confirm label and a cancel label.
     */
    public void showActionSheet(ActionSheetUtil.MenuListener listener, String msg) {
        showActionSheet(listener, msg, "确定", "取消");
    }

    /**
     * A null negative label hides that button.
     */
    public void showActionSheet(ActionSheetUtil.MenuListener listener, String msg, String positive) {
        showActionSheet(listener, msg, positive, null);
    }

    /**
     * Reuses one sheet and recreates it after cancelActionSheet has cleared it. An empty message
     * is replaced by a fixed text, an empty label hides its button, and a null listener keeps
     * whichever listener was set before.
     */
    public void showActionSheet(ActionSheetUtil.MenuListener listener, String msg, String positive, String negtive) {
        if (mActionSheet == null) {
            mActionSheet = new ActionSheetUtil(this);
        }
        if (TextUtils.isEmpty(msg)) {
            msg = "internet of things! ";
        }
        mActionSheet.setTextViewMsg(msg);
        if (TextUtils.isEmpty(positive)) {
            mActionSheet.setPositiveVisibility(View.GONE);
        } else {
            mActionSheet.setPositiveBtnMsg(positive);
        }
        if (TextUtils.isEmpty(negtive)) {
            mActionSheet.setNegativeVisibility(View.GONE);
        } else {
            mActionSheet.setNegativeBtnMsg(negtive);
        }
        if (listener != null) {
            mActionSheet.setMenuListener(listener);
        }
        // If the sheet is already on screen, only its text and listener change in place.
        if (!mActionSheet.isShowing()) {
            mActionSheet.show();
        }
    }

    public void showDialog(ConfirmDialog.DialogListener dialogListener, String msg) {
        showDialog(dialogListener, msg, false);
    }

    public void showDialog(ConfirmDialog.DialogListener dialogListener, String msg, boolean enterOnly) {
        // At most one confirm dialog is kept: a showing one is cancelled before its replacement is
        // built, and setCancelable lets the back key dismiss the new one.
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.cancel();
        }
        mConfirmDialog = new ConfirmDialog(this, R.style.transparent_dialog,
                dialogListener, msg, enterOnly);
        mConfirmDialog.setCancelable(true);
        mConfirmDialog.show();
    }

    /**
     * Same as the overload above, with factor passed through to ConfirmDialog.
     */
    public void showDialog(ConfirmDialog.DialogListener dialogListener, String msg, boolean enterOnly, float factor) {
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.cancel();
        }
        mConfirmDialog = new ConfirmDialog(this, R.style.transparent_dialog,
                dialogListener, msg, enterOnly, factor);
        mConfirmDialog.setCancelable(true);
        mConfirmDialog.show();
    }

    /**
     * Nulling these fields lets showDialog and showActionSheet build fresh instances on their next
     * call.
     */
    public void cancelDialog() {
        if (mConfirmDialog != null) {
            mConfirmDialog.cancel();
            mConfirmDialog = null;
        }
    }

    public void cancelActionSheet() {
        if (mActionSheet != null) {
            mActionSheet.cancel();
            mActionSheet = null;
        }
    }
}
