/*
 * Implements the VIP-charge SDK interface on top of static state. initVipcharge captures the SDK
 * context, guid, platform id and URL settings once, and the account and network methods read them
 * afterwards. Account data lives in the AccountDBHelper store, and login, logout, token refresh
 * and expiry checks read or rewrite that single record. Charge, login and web flows park the
 * caller's listener in a static slot on LoginActivity or ChargeForMultiVIPActivity, then start
 * that activity with an Intent. VIP-status and video-bid lookups run on new threads: each builds a
 * query URL, fetches it through VipChargeUtils.connentUrl, parses the JSON reply and reports
 * through listener callbacks on that thread.
 */
package com.tencent.ktsdk.vipcharge;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are static, so every instance shares one context, one account store handle and one
 * VIP-info listener. initVipcharge must succeed first, because the account and network methods
 * return early while mContext is null.
 */
public class VipchargeInstance implements VipchargeInterface {
    private static final String TAG = "VipchargeInstance";
    /**
     * Set only by initVipcharge, from the SDK main instance. The background threads below read it
     * directly rather than capturing a copy.
     */
    private static Context mContext = null;
    public static String VIPCHARGE_VER = "V2.0.4";
    private static String guid = null;
    private static boolean mIsInit = false; //是否已初始化
    private static String mPlatformId = null;
    /**
     * Single shared slot that getOttVipInfo overwrites before each request. If two requests
     * overlap, both replies go to whichever listener was set last.
     */
    private static VipchargeInterface.OnOttVipInfoListener mOnHBOVipInfoListener = null;//OnOttVipInfoListener回调监听
    /**
     * Cached by initVipcharge; mPT is later appended as the source parameter of both request URLs.
     */
    private static String mPT = "";
    private static String mPR = "";
    private static String mDomain = "";//域名信息
    // 登录受信时间（秒）
    private static long LOGIN_EXPIRED_INTERVAL = 86400L * 100 * 85 / 100; // 100天的85%

    // 错误码
    public static final int ERROR_INTERFACE = 127;
    /**
     * Codes passed to the listeners' fail callbacks. The methods below choose among NETWORK_ERROR,
     * ERROR_TOKEN_NULL, ERROR_NOTLOGIN, CID_ERROR, ERROR_NOPRIVILEGE and ERROR_INTERFACE.
     */
    public static final int ERROR_NOPRIVILEGE = 128;
    public static final int ERROR_TOKEN_NULL = 129;
    public static final int ERROR_TOKEN_EXPIRED = 130;
    public static final int ERROR_NOTLOGIN = 125;
    public static final int NETWORK_ERROR = 124;
    public static final int CID_ERROR = 123;

    public static final int LOGIN_FAIL_USERINFO_ERORR = 131;
    public static final int LOGIN_FAIL_ACTIVITY_FINISH = 132;
    public static final int LOGIN_CANCLE = 133;

    public static final int CHARGE_FAIL_CANCLE = 114;
    public static final int ERROR_UNKOWN = 126; // 其他错误

    /**
     * Values that getChargeSence writes into the "from" Intent extra.
     */
    public static final int CHARGE_FROM_CH = 200;
    public static final int CHARGE_FROM_BTN = 201;

    /**
     * Values that getChargeMonth writes into the "month" Intent extra.
     */
    public static final int CHARGE_MONTH_ONE = 1;
    public static final int CHARGE_MONTH_THREE = 3;
    public static final int CHARGE_MONTH_TWELVE = 12;

    /**
     * 获取全局上下文
     * @return
     */
    protected static Context getContext() {
        return mContext;
    }

    /**
     * 获取版本号
     *
     * @return vipcharge version
     */
    public static String getVersion() {
        return VIPCHARGE_VER;
    }

    /**
     * vipcharge是否初始化
     * @return 是否初始化
     */
    public static boolean isVipchargeInit() {
        return mIsInit;
    }

    /**
     * 初始化vipcharge
     * @param appid
     * @param platformId
     * @param notTxTV
     * @return
     */
    public static boolean initVipcharge(String appid, String platformId, String notTxTV) {
        // Returns false before touching any state when appid is empty or the SDK has no context
        // yet. In both cases mIsInit stays false and any earlier configuration is kept.
        boolean result = false;
        if (TextUtils.isEmpty(appid)) {
            Log.e(TAG, "initVipcharge appid null.");
            return result;
        }
        mContext = TvTencentSdk.getmInstance().getContext();
        if (mContext == null) {
            Log.e(TAG, "initVipcharge mContext null.");
            return result;
        }
        // 保存guid
        guid = TvTencentSdk.getmInstance().getGuid();
        mPlatformId = platformId;
        // setGuid either returns true or throws, and mContext is non-null at this point, so any
        // call that passes the two checks above returns true.
        result = setGuid(mContext, guid);

        // UrlConstants keeps the app id, pt, pr and license domain for URL building;
        // makeOttVipDetailUrl later reads the app id back from it.
        UrlConstants.setAppId(appid);
        mPT = TvTencentSdk.getmInstance().getPT();
        UrlConstants.setPt(mPT);
        mPR = TvTencentSdk.getmInstance().getPR();
        UrlConstants.setPr(mPR);
        mDomain = TvTencentSdk.getmInstance().getLicenseDomain();
        UrlConstants.setVideoDomain(mDomain);
        UrlConstants.setIsTxTV(notTxTV);
        UrlConstants.API_SDK_VERSION = Build.VERSION.SDK_INT;
        UrlConstants.TARGET_SDK_VERSION = mContext.getApplicationInfo().targetSdkVersion;
        Log.i(TAG, "### initVipcharge appid:" + appid + ", platformId:" + platformId + ", notTxTV:" + notTxTV);
        Log.i(TAG, "### initVipcharge pt:" + mPT + ", pr:" + mPR + ", domain:" + mDomain);
        Log.i(TAG, "### initVipcharge sdkapi:" + UrlConstants.API_SDK_VERSION + ", targetSdkVersion:" + UrlConstants.TARGET_SDK_VERSION);
        // Set last, so isVipchargeInit reports true only after every setting above has been
        // stored.
        mIsInit = true;
        return result;
    }

    /**
     *
     * 设置GUID
     */
    public static boolean setGuid(Context context, String mGuid) {
        // Throws instead of returning false. The guid itself may be null and is handed to
        // VipChargeUtils.saveGuidByPref as it is.
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        VipChargeUtils.saveGuidByPref(context, mGuid);
        return true;
    }

    public static void setVideoDomain(Context context, String domain) {
        UrlConstants.setVideoDomain(domain);
    }

    public static void setPt(Context context, String pt) {
        UrlConstants.setPt(pt);
    }

    /**
     * 后台启动线程，如果超过登录受信时间，自动将登录状态设为过期
     *
     * @param context
     */
    private static void setExpired(Context context) {
        new Thread(new Runnable() {
            public void run() {
                VipchargeInterface.AccountBaseInfo userinfo = AccountDBHelper.getInstance(mContext).getAccountInfoByDB();
                if (userinfo != null) {
                    if (userinfo.isExpired.equals("0")) {
                        long cur = System.currentTimeMillis();
                        if ((cur / 1000 - userinfo.timestamp / 1000) > LOGIN_EXPIRED_INTERVAL) {
                            userinfo.isExpired = "1";
                            AccountDBHelper.getInstance(mContext).saveAccountInfo(userinfo);
                        }
                    }
                }
            }
        }).start();
    }


    @Override
    public boolean setAccountInfo(VipchargeInterface.AccountBaseInfo userInfo) {
        TVCommonLog.i(TAG, "### setAccountInfo for qq baseinfo.");
        boolean isSuc = false;
        if (mContext == null) {
            TVCommonLog.e(TAG, "setAccountInfo context null.");
            return isSuc;
        }
        if (userInfo == null) {
            TVCommonLog.e(TAG, "setAccountInfo accountInfo null.");
            return isSuc;
        }
        Boolean result = false;
        // A record is saved only when both accessToken and openId are non-empty; otherwise the
        // method returns false without touching the store. The caller's own object is marked as
        // not expired and stamped with the current time in milliseconds, the same two fields that
        // saveNewToken refreshes.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.accessToken) && !TextUtils.isEmpty(userInfo.openId)) {
            userInfo.isExpired = "0";
            userInfo.timestamp = System.currentTimeMillis(); // 保存时间戳，用于失效判断
            if (AccountDBHelper.getInstance(mContext).saveAccountInfo(userInfo)) {
                result = true;
            }
        }
        isSuc = result;
        TVCommonLog.i(TAG, "setAccountInfo result: " + isSuc);
        return isSuc;
    }

    @Override
    public void startLogin(Context context, boolean isNew, VipchargeInterface.OnLoginStatusListener onStatusListener) {
        if (context == null) {
            TVCommonLog.e(TAG, "startLogin context null.");
            return;
        }

        // The listener is handed to LoginActivity through a static setter before the activity
        // starts.
        LoginActivity.setLoginStatusListener(onStatusListener);

        Intent loginIt = new Intent(context, LoginActivity.class);
        loginIt.putExtra("isNew", isNew);
        // Android requires NEW_TASK when startActivity is called from a context that is not an
        // Activity.
        loginIt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(loginIt);
    }

    @Override
    public void Logout() {
        if (mContext == null) {
            TVCommonLog.e(TAG, "Logout context null.");
            return;
        }
        // Logout only removes the stored account record; it has no network step.
        AccountDBHelper.getInstance(mContext).deleteAccount();
        TVCommonLog.i(TAG, " logout success !");
    }

    @Override
    public void startCharge(Context context, VipchargeInterface.CHARGE_MONTH payMonth,
                            VipchargeInterface.CHARGE_SCENES from, int vipId, String cid,
                            VipchargeInterface.OnChargeStatusListener onStatusListener) {
        if (context == null) {
            TVCommonLog.e(TAG, "startCharge context null.");
            return;
        }

        // As in startLogin, the listener is parked before the Intent is sent. startChargeActivity
        // then converts the two enums into int extras.
        ChargeForMultiVIPActivity.setChargeStatusListener(onStatusListener);
        startChargeActivity(context, payMonth, from, vipId, cid);
    }

    @Override
    public AccountBaseInfo getLoginUserBaseInfo() {
        VipchargeInterface.AccountBaseInfo userinfo = null;
        if (mContext == null) {
            TVCommonLog.e(TAG, "getLoginUserBaseInfo context null.");
            return userinfo;
        }
        userinfo = AccountDBHelper.getInstance(mContext).getAccountInfoByDB();
        if (userinfo != null) {
            // Logs every account field except the access token, which is masked.
            TVCommonLog.d(TAG, "getLoginUserBaseInfo: isExpired = " + userinfo.isExpired +
                    ", openId = " + userinfo.openId + ", accessToken = ***" +
                    ", nick = " + userinfo.nick + ", face = " + userinfo.face +
                    ", thirdAccountId = " + userinfo.thirdAccountId +
                    ", thirdAccountName = " + userinfo.thirdAccountName +
                    ", timestamp = " + userinfo.timestamp
            );
        } else {
            TVCommonLog.d(TAG, "getLoginUserBaseInfo: userinfo = null ");
        }
        return userinfo;
    }

    @Override
    public void getOttVipInfo(VipchargeInterface.OnOttVipInfoListener listener) {
        if (mContext == null) {
            TVCommonLog.e(TAG, "getOttVipInfo context null.");
            return;
        }
        String pt = mPT;
        String platformid = mPlatformId;
        // The checks run in order: no stored account gives ERROR_NOTLOGIN, then no network gives
        // NETWORK_ERROR. Both are reported synchronously on the caller's thread, while success and
        // later failures arrive from the request thread.
        VipchargeInterface.AccountBaseInfo mAccountBaseInfo = AccountDBHelper.getInstance(mContext).getAccountInfoByDB();
        if (mAccountBaseInfo == null) {
            if (listener != null) {
                listener.OnOttVipInfoGetFail(ERROR_NOTLOGIN);
            }
        } else if (VipChargeUtils.isNetworkAvailable(mContext) == false) {
            if (listener != null) {
                listener.OnOttVipInfoGetFail(NETWORK_ERROR);
            }
        } else {
            // The listener must be stored before the thread starts, because parseOttVipInfo reads
            // the static slot rather than a parameter.
            setOnOttVipInfoListener(listener);
            sendOttVipDetailRequset(pt, platformid, mAccountBaseInfo);
        }
    }

    @Override
    public void getOttIdByCid(String cid, VipchargeInterface.OnVideoOttIdListener listener) {
        if (mContext == null) {
            TVCommonLog.e(TAG, "getOttIdByCid context null.");
            return;
        }
        String pt = mPT;
        String platformid = mPlatformId;
        // Unlike getOttVipInfo, this needs no stored account, and the listener travels to the
        // worker thread as a parameter instead of through a static slot. The cid is not checked
        // and goes into the URL as given.
        if (VipChargeUtils.isNetworkAvailable(mContext) == false) {
            if (listener != null) {
                listener.OnVideoOttIdGetFail(NETWORK_ERROR);
            }
            TVCommonLog.i(TAG, "getVideoPayStatus fail: network error");
        } else {
            sendOttVideoDetailRequset(pt, platformid, cid, listener);
        }
    }

    @Override
    public void authRefreshToken(String openid, String access_token, VipchargeInterface.OnAuthRefreshTokenListener listenner) {
        if (mContext == null) {
            TVCommonLog.e(TAG, "authRefreshToken context null.");
            return;
        }
        // Network availability is checked before the token arguments. An offline call with empty
        // arguments therefore reports NETWORK_ERROR, not ERROR_TOKEN_NULL.
        if (VipChargeUtils.isNetworkAvailable(mContext) == false) {
            if (listenner != null) {
                listenner.OnAuthRefreshTokenFail(NETWORK_ERROR);
            }
            TVCommonLog.i(TAG, "isTokenExpired: TOKEN NULL");
            return;
        }
        if (access_token == null || openid == null || access_token.isEmpty() || openid.isEmpty()) {
            if (listenner != null) {
                listenner.OnAuthRefreshTokenFail(ERROR_TOKEN_NULL);
            }
            TVCommonLog.i(TAG, "authRefreshToken: Fail NOTLOGIN");
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                // Runs on a new thread, so both callbacks below arrive off the caller's thread. A
                // null or empty reply from TokenUtils counts as failure and is reported as
                // ERROR_INTERFACE.
                String s_token = TokenUtils.getTokenByHttpReqeust(mContext, openid, access_token);
                if (!TextUtils.isEmpty(s_token)) {
                    // The store is rewritten only when the server returns a different token. For
                    // example, sending "abc" and getting "abc" back calls OnAuthRefreshTokenSuc
                    // without saving anything.
                    if (!access_token.equals(s_token)) {
                        saveNewToken(mContext, s_token);
                    }
                    if (listenner != null) {
                        listenner.OnAuthRefreshTokenSuc(s_token);
                    }
                    TVCommonLog.i(TAG, "authRefreshToken: Suc");
                } else {
                    if (listenner != null) {
                        listenner.OnAuthRefreshTokenFail(ERROR_INTERFACE);
                    }
                    TVCommonLog.i(TAG, "authRefreshToken: Fail " + "NETWORK_ERROR");
                }
            }
        }).start();
    }

    public static boolean isLoginExpired() {
        // Starts as true, so having no stored account counts as expired, while an uninitialized
        // SDK returns false instead. Otherwise only an isExpired value of exactly "1" means
        // expired.
        boolean mIsLoginExpired = true;
        if (mContext == null) {
            TVCommonLog.e(TAG, "isLoginExpired context null.");
            return false;
        }
        VipchargeInterface.AccountBaseInfo userinfo = AccountDBHelper.getInstance(mContext).getAccountInfoByDB();
        if (userinfo == null) {
            TVCommonLog.i(TAG, "isLoginExpired: userinfo = null ");
        } else {
            TVCommonLog.i(TAG, "isLoginExpired: " + userinfo.isExpired);
            mIsLoginExpired = userinfo.isExpired.equals("1") ? true : false;
        }
        return mIsLoginExpired;
    }

    @Override
    public void isTokenExpired(String access_token, VipchargeInterface.OnTokenExpiredListener listenner) {
        if (mContext == null) {
            TVCommonLog.e(TAG, "isTokenExpired context null.");
            return;
        }
        // Same order as authRefreshToken: first the network check, then the empty-token check.
        // Once the thread starts, the only callback is OnTokenExpiredSuc, which carries
        // TokenUtils' verdict.
        if (VipChargeUtils.isNetworkAvailable(mContext) == false) {
            if (listenner != null) {
                listenner.OnTokenExpiredFail(NETWORK_ERROR);
            }
            TVCommonLog.i(TAG, "isTokenExpired fail: network error");
            return;
        }
        if (access_token == null || access_token.isEmpty()) {
            if (listenner != null) {
                listenner.OnTokenExpiredFail(ERROR_TOKEN_NULL);
            }
            TVCommonLog.i(TAG, "isTokenExpired: TOKEN NULL");
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                boolean tf = TokenUtils.isTokenExpired(mContext, access_token);
                Log.i(TAG, "isTokenExpired: " + tf);
                if (listenner != null) {
                    listenner.OnTokenExpiredSuc(tf);
                }
            }
        }).start();
    }

    /**
     * 启动充值页面
     *
     */
    public static void startChargeActivity(Context context, VipchargeInterface.CHARGE_MONTH payMonth, VipchargeInterface.CHARGE_SCENES payFrom, int vippid, String cid) {
        // Throws rather than logging, whereas startCharge has already filtered out a null context.
        // vippid goes under the key "vipbid", and cid may be null and is put in as is.
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }

        Intent i = new Intent(context, ChargeForMultiVIPActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("month", getChargeMonth(payMonth));
        i.putExtra("from", getChargeSence(payFrom));
        i.putExtra("vipbid", vippid);
        i.putExtra("cid", cid);
        context.startActivity(i);
    }

    /**
     * 更新保存新的token
     * @param s_token
     */
    private static void saveNewToken(Context context, String s_token) {
        TVCommonLog.i(TAG, "### token is ***");
        // Reloads the stored account instead of using a caller's copy. It replaces only the token,
        // resets the expired flag to "0" and restamps the time; if nothing is stored, the new
        // token is dropped.
        VipchargeInterface.AccountBaseInfo userinfo = AccountDBHelper.getInstance(mContext).getAccountInfoByDB();
        if (userinfo != null) {
            userinfo.accessToken = s_token;
            userinfo.isExpired = "0";
            userinfo.timestamp = System.currentTimeMillis();
            AccountDBHelper.getInstance(mContext).saveAccountInfo(userinfo);
        }
    }

    private static int getChargeMonth(VipchargeInterface.CHARGE_MONTH payMonth) {
        // Matches by ordinal against the interface enum. CHARGE_MONTH_ONE gives 1,
        // CHARGE_MONTH_THREE gives 3, and any other value gives 12. A null argument throws
        // NullPointerException from ordinal().
        if (payMonth.ordinal() == CHARGE_MONTH.CHARGE_MONTH_ONE.ordinal()) {
            return CHARGE_MONTH_ONE;
        } else if (payMonth.ordinal() == CHARGE_MONTH.CHARGE_MONTH_THREE.ordinal()) {
            return CHARGE_MONTH_THREE;
        } else {
            return CHARGE_MONTH_TWELVE;
        }
    }

    private static int getChargeSence(VipchargeInterface.CHARGE_SCENES payFrom) {
        // CHARGE_FROM_CH yields 200; every other scene yields 201, and a null scene throws.
        if (payFrom.ordinal() == CHARGE_SCENES.CHARGE_FROM_CH.ordinal()) {
            return CHARGE_FROM_CH;
        } else {
            return CHARGE_FROM_BTN;
        }
    }

    public static boolean isDebug() {
        Boolean isDebug = true;
        TVCommonLog.i(TAG, "isDebug: " + isDebug);
        return isDebug;
    }

    //--------------------------------------Http请求获取 VIP信息 start--------------------------------------
    private static void sendOttVipDetailRequset(final String pt, final String platformid,
                                                final VipchargeInterface.AccountBaseInfo accountBaseInfo) {
        new Thread(new Runnable() {
            public void run() {
                // The URL is built inside the thread. Only the base URL is logged, so the token
                // and openId in the full URL stay out of the log.
                String viptUrl = makeOttVipDetailUrl(pt, platformid, accountBaseInfo);
                TVCommonLog.d(TAG, "viptUrl :" + UrlConstants.getOttVipInfoDetailURL());
                parseOttVipInfo(VipChargeUtils.connentUrl(viptUrl, null), mContext);
            }
        }).start();
    }

    private static void sendOttVideoDetailRequset(final String pt, final String platformid,
                                                  final String cid, final VipchargeInterface.OnVideoOttIdListener listener) {
        new Thread(new Runnable() {
            public void run() {
                String videotUrl = makeOttVideoDetailUrl(pt, platformid, cid);
                TVCommonLog.d(TAG, "videotUrl :" + videotUrl);
                parseOttVideoInfo(VipChargeUtils.connentUrl(videotUrl, null), mContext, listener);
            }
        }).start();
    }

    private static String makeOttVideoDetailUrl(String pt, String platformid, String cid) {
        // The base URL must already contain a query, because every parameter added here starts
        // with "&"; the values are appended as given.
        StringBuilder url = new StringBuilder(UrlConstants.getOttVideoDetailURL());
        url.append("&source=" + pt);
        url.append("&vendor_platform=" + platformid);
        url.append("&cid=" + cid);
        return url.toString();
    }

    private static String makeOttVipDetailUrl(String pt, String platformid, VipchargeInterface.AccountBaseInfo accountBaseInfo) {
        StringBuilder url = new StringBuilder(UrlConstants.getOttVipInfoDetailURL());
        // The first parameter has no leading "&", so the base URL is expected to end with "?" or
        // "&". The token and openId come from the account record that getOttVipInfo read from the
        // store.
        url.append("tv_cgi_ver=2.0");
        url.append("&access_token=" + accountBaseInfo.accessToken);
        url.append("&openid=" + accountBaseInfo.openId);
        url.append("&oauth_consumer_key=" + UrlConstants.getAppId());
        url.append("&pf=qzone");
        url.append("&source=" + pt);
        url.append("&vendor_platform=" + platformid);
        return url.toString();
    }

    //解析视频所需的vip bid
    private static boolean parseOttVideoInfo(String response, Context context, VipchargeInterface.OnVideoOttIdListener listener) {
        boolean result = false;
        try {
            TVCommonLog.i(TAG, "parseOttVideoInfo: " + response);
            // A ret of 0 means success, and need_bids such as [2, 5] becomes int[]{2, 5} for
            // OnVideoOttIdGetSuccess. A non-zero ret gives CID_ERROR, and malformed JSON gives
            // ERROR_INTERFACE.
            JSONObject json = new JSONObject(response);
            int ret = json.getInt("ret");
            //0时为成功
            if (ret == 0) {
                //获取 need_bids
                JSONArray HBOIds = json.getJSONArray("need_bids");
                int len = HBOIds.length();
                int[] mBidInt = new int[len];
                for (int i = 0; i < len; i++) {
                    // The cast expects each element to be a JSON integer. Any other value raises
                    // ClassCastException, which falls to the generic catch, where the listener
                    // gets no callback.
                    int id = (Integer) HBOIds.get(i);
                    mBidInt[i] = id;
                }
                if (listener != null) {
                    listener.OnVideoOttIdGetSuccess(mBidInt);
                }
                result = true;
            } else {
                TVCommonLog.i(TAG, "parseHBOVideoInfo url fail");
                if (listener != null) {
                    listener.OnVideoOttIdGetFail(CID_ERROR);
                }
            }
        } catch (JSONException e) {
            TVCommonLog.e(TAG, "JSONException: " + e.getMessage());
            if (listener != null) {
                listener.OnVideoOttIdGetFail(ERROR_INTERFACE);
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "Exception: " + e.getMessage());
        }
        return result;
    }

    //解析vip信息
    private static boolean parseOttVipInfo(String response, Context context) {
        boolean result = false;
        try {
            TVCommonLog.i(TAG, "parseOttVipInfo: " + response);
            // Each vipInfos entry becomes an OttVipInfo holding the bid, the vip flag and the
            // start and end times. One missing key aborts the whole list through JSONException,
            // which is reported as ERROR_INTERFACE.
            JSONObject json = new JSONObject(response);
            int ret = json.getInt("ret");
            //0时为成功
            if (ret == 0) {
                JSONArray HBOVipInfo = json.getJSONArray("vipInfos");
                int len = HBOVipInfo.length();
                ArrayList<OttVipInfo> list = new ArrayList<OttVipInfo>(len);
                //多个vip信息
                for (int i = 0; i < len; i++) {
                    JSONObject js = HBOVipInfo.getJSONObject(i);
                    OttVipInfo mHBOVipInfo = new OttVipInfo();
                    mHBOVipInfo.vipBid = js.getInt("vip_bid");
                    mHBOVipInfo.isVip = js.getInt("vip");
                    mHBOVipInfo.startTime = js.getLong("start");
                    mHBOVipInfo.endTime = js.getLong("end");
                    list.add(mHBOVipInfo);
                }
                if (mOnHBOVipInfoListener != null) {
                    mOnHBOVipInfoListener.OnOttVipInfoGetSuccess(list);
                }
                result = true;
            } else {
                // A ret of 100031 maps to ERROR_NOPRIVILEGE; every other non-zero ret maps to
                // ERROR_INTERFACE.
                if (100031 == json.getInt("ret")) {
                    TVCommonLog.e(TAG, "parseHBOVipInfo url fail");
                    if (mOnHBOVipInfoListener != null) {
                        mOnHBOVipInfoListener.OnOttVipInfoGetFail(ERROR_NOPRIVILEGE);
                    }
                } else {
                    if (mOnHBOVipInfoListener != null) {
                        mOnHBOVipInfoListener.OnOttVipInfoGetFail(ERROR_INTERFACE);
                    }
                }
            }
        } catch (JSONException e) {
            TVCommonLog.e(TAG, "JSONException: " + e.getMessage());
            if (mOnHBOVipInfoListener != null) {
                mOnHBOVipInfoListener.OnOttVipInfoGetFail(ERROR_INTERFACE);
            }
        } catch (Exception e) {
            // Exceptions other than JSONException are only logged, and no callback fires.
            TVCommonLog.e(TAG, "Exception: " + e.getMessage());
        }
        return result;
    }
    //--------------------------------------Http请求获取 VIP信息 end--------------------------------------

    private static void setOnOttVipInfoListener(VipchargeInterface.OnOttVipInfoListener listner) {
        mOnHBOVipInfoListener = listner;
    }

    @Override
    public View createLoginQrcodeView(final VipchargeInterface.OnLoginViewEventListener listener) {
        WebView mWebView = null;
        // Returns null when the SDK is not initialized. Otherwise LoginViewUtils builds the view
        // with the stored SDK context rather than one supplied by the caller.
        if (mContext == null) {
            TVCommonLog.e(TAG, "createLoginQrcodeView context null.");
            return mWebView;
        }
        TVCommonLog.i(TAG, "### getLoginQrcodeView context is null[" + (mContext == null) + "], listener is null["
                + (listener != null ? false : true) + "]");
        return LoginViewUtils.getInstance().getLoginQrcodeView(mContext, listener);
    }

    @Override
    public void destroyLoginQrcodeView() {
        TVCommonLog.i(TAG, "### destroyLoginQrcodeView ");
        // Has no context check, so it can run before or without initialization.
        LoginViewUtils.getInstance().destroyLoginQrcodeView();
    }

    @Override
    public void startPlayerVipCharge(Context context, int rid_type, String rid, String vid,
                                     OnChargeStatusListener lsn) {
        if (context == null) {
            TVCommonLog.e(TAG, "### startPlayerVipCharge context null.");
            return;
        }
        // Both rid and vid must be non-empty. When any input is rejected, the call returns
        // silently and the listener is neither stored nor called.
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(vid)) {
            TVCommonLog.e(TAG, "### startPlayerVipCharge rid or vid null.");
            return;
        }
        ChargeForMultiVIPActivity.setChargeStatusListener(lsn);
        TVCommonLog.i(TAG, "### startPlayerVipCharge ridtype:" + rid_type + ",rid:" + rid + ",vid:" + vid);

        Intent i = new Intent(context, ChargeForMultiVIPActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // enterFlag separates the entry points into ChargeForMultiVIPActivity: 2 here, 3 in
        // startVipCharge and 100 in startWebActivity, while startChargeActivity sets none.
        i.putExtra("enterFlag", 2);
        i.putExtra("ridtype", rid_type);
        i.putExtra("rid", rid);
        i.putExtra("vid", vid);
        context.startActivity(i);
    }

    /**
     * Public and static, so the listener set through any instance is visible to other classes
     * without an instance.
     */
    public static OnLoginExpireListener mOnLoginExpireListener = null;
    public void setLoginExpireListener(OnLoginExpireListener lsn) {
        mOnLoginExpireListener = lsn;
    }

    /**
     * Unlike the AccountBaseInfo overload, this one applies no token check and no expiry stamp.
     * The record is saved as given, and the store's result is returned.
     */
    public boolean setAccountInfo(AccountInfo userInfo) {
        boolean isSuc = false;
        TVCommonLog.i(TAG, "### setAccountInfo for baseinfo.");
        if (mContext == null) {
            TVCommonLog.e(TAG, "### setAccountInfo context null.");
            return isSuc;
        }
        boolean result = false;

        result = AccountDBHelper.getInstance(mContext).saveAccountInfo(userInfo);
        isSuc = result;
        if (result) {
            TVCommonLog.i(TAG, "### setAccountInfo AccountInfo success.");
        } else {
            TVCommonLog.e(TAG, "### setAccountInfo AccountInfo fail.");
        }
        return isSuc;
    }

    public AccountInfo getAccountInfo() {
        AccountInfo userinfo = null;
        if (mContext == null) {
            TVCommonLog.e(TAG, "### getAccountInfo context null.");
            return userinfo;
        }
        // kt_userid is blanked on the returned object before it is logged and handed back.
        userinfo = AccountDBHelper.getInstance(mContext).getAccountInfo();
        userinfo.kt_userid = "";
        AccountDBHelper.printAccountInfo(userinfo);
        return userinfo;
    }

    public void startWebActivity(Context context, String url) {
        if (context == null) {
            TVCommonLog.e(TAG, "startWebActivity context null.");
            return;
        }
        // Both context and url must be present; the url reaches the activity under the
        // "activity_web_url" extra.
        if(TextUtils.isEmpty(url)) {
            TVCommonLog.e(TAG, "startWebActivity url empty.");
            return;
        }
        Intent i = new Intent(context, ChargeForMultiVIPActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("enterFlag", 100);
        i.putExtra("activity_web_url", url);
        context.startActivity(i);
    }

    public void startVipCharge(Context context, int from, int vipBid,
                               String cid, String vid, String pid, String mid,  Map<String, String> extraParam,
                               OnVipChargeListener lsn) {
        if (context == null) {
            TVCommonLog.e(TAG, "### startVipCharge context null.");
            return;
        }
        // Uses setVipChargeListener, a different slot from the one that startCharge and
        // startPlayerVipCharge fill.
        ChargeForMultiVIPActivity.setVipChargeListener(lsn);
        Intent i = new Intent(context, ChargeForMultiVIPActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("enterFlag", 3);
        i.putExtra("month", 1);//月份直接置为1，参数后续不参考
        i.putExtra("from", from);
        i.putExtra("vipbid", vipBid);
        // Null strings become empty ones, so the activity always receives a string for cid, vid,
        // pid and mid.
        i.putExtra("cid", cid == null ? "" : cid);
        i.putExtra("vid", vid == null ? "" : vid);
        i.putExtra("pid", pid == null ? "" : pid);
        i.putExtra("mid", mid == null ? "" : mid);
        context.startActivity(i);
    }
}
