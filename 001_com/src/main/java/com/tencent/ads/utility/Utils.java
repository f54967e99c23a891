package com.tencent.ads.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.ads.service.AdSessionManager;
import com.tencent.ads.service.AppAdConfig;
import com.tencent.tads.main.SLog;

import java.io.InputStream;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Shared helpers of the ad SDK: the host context and screen, assets, ad type names, URL values.
 */
public class Utils {
    public static Context CONTEXT;
    public static float sDensity = 1.0f;
    public static int sWidth;
    public static int sHeight;

    public static void initParams(Context context) {
        if (context == null) {
            return;
        }
        CONTEXT = context.getApplicationContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        sDensity = metrics.density;
        // Width and height are kept as portrait: width is the shorter side.
        sWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        sHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Value of a query parameter in a URL or a bare "a=1&b=2" string, or null. */
    public static String getValueFromLink(String url, String key) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return null;
        }
        String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && key.equals(pair.substring(0, eq))) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    /** Name of an ad type in requests and reports. */
    public static String getAdType(int adType) {
        switch (adType) {
        case 1:
            return "WL";
        case 2:
            return "ZT";
        case 3:
            return "WT";
        case 4:
            return "ZC";
        case 5:
            return "IVB";
        case 6:
            return "CB";
        case 8:
            return "WB";
        default:
            return "";
        }
    }

    public static String getAdType(int adType, boolean isVip) {
        String type = getAdType(adType);
        return isVip && !TextUtils.isEmpty(type) ? type + "_VIP" : type;
    }

    /** The user and device data sent with reports, as JSON text. */
    public static String getUserData(String extra) {
        JSONObject json = new JSONObject();
        try {
            json.put("guid", AdSessionManager.getInstance().getGuid());
            json.put("uin", AdSessionManager.getInstance().getUin());
            json.put("openid", AdSessionManager.getInstance().getOpenId());
            json.put("devid", NetUtils.getDeviceId());
            if (!TextUtils.isEmpty(extra)) {
                json.put("extra", extra);
            }
        } catch (Exception e) {
            SLog.e(e.getMessage());
        }
        return json.toString();
    }

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static void unignoreableException(String msg, Throwable e) {
        SLog.e("AdSDK", msg + (e == null ? "" : ": " + e));
    }

    private static String assetName(String name) {
        String prefix = AppAdConfig.getInstance().getAssetsPath();
        return TextUtils.isEmpty(prefix) ? name : prefix + "/" + name;
    }

    public static Bitmap bitmapFromAssets(String name) {
        if (CONTEXT == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = CONTEXT.getAssets().open(assetName(name));
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            SLog.e("Utils", "asset " + name + ": " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /** The asset scaled by the given factor (the images are drawn for density 2). */
    public static Drawable drawableFromAssets(String name, float scale) {
        Bitmap bitmap = bitmapFromAssets(name);
        if (bitmap == null) {
            return null;
        }
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return new BitmapDrawable(CONTEXT.getResources(), Bitmap.createScaledBitmap(bitmap, w, h, true));
    }

    /** A size drawn for a 1080 px high screen, scaled to the given height. */
    public static int getValueRelativeTo1080P(int height, int px) {
        return Math.round(height * px / 1080f);
    }

    public static int getHorizontalSafeMargin(int height) {
        return getValueRelativeTo1080P(height, 90);
    }

    public static int getVerticalSafeMargin(int height) {
        return getValueRelativeTo1080P(height, 50);
    }

    /** Whether a view of this size fills the screen (AdView passes the sides in both orders). */
    public static boolean isFullScreenView(int height, int width) {
        return Math.max(height, width) >= sHeight && Math.min(height, width) >= sWidth;
    }

    public static boolean isH5Supported() {
        return AppAdConfig.getInstance().isEnableH5();
    }

    /** Whether a landing URL must open in the app's own page: its host is on the intercept list. */
    public static boolean isIntercepted(String url) {
        return AdSessionManager.getInstance().isIntercepted(url == null ? null : Uri.parse(url).getHost());
    }

    public static void shortToast(String text) {
        if (CONTEXT != null) {
            Toast.makeText(CONTEXT, text, Toast.LENGTH_SHORT).show();
        }
    }

    /** A blurred copy: shrunk by 8 and scaled back up. */
    public static Bitmap blurImage(Bitmap source) {
        int w = Math.max(1, source.getWidth() / 8);
        int h = Math.max(1, source.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }
}
