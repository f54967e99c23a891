/*
 * Declares the account and VIP charge module: login, logout, charge and the login QR view, plus
 * queries whose answers come back asynchronously through pairs of success and failure listeners,
 * each failure carrying an int error code. It carries two shapes of an account, AccountInfo as the
 * database row keeps it and AccountBaseInfo as a host passes it in, plus small types for VIP info
 * and charge choices.
 */
package com.tencent.ktsdk.main.sdk_interface;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * Vip charge and login module, created by name by TvTencentSdk.getVipchargeObj.
 */
public interface VipchargeInterface {
    boolean setAccountInfo(AccountBaseInfo userInfo);

    void startLogin(Context context, boolean isNew, OnLoginStatusListener onStatusListener);

    void Logout();

    void startCharge(Context context, CHARGE_MONTH payMonth, CHARGE_SCENES from, int vipId, String cid,
                     OnChargeStatusListener onStatusListener);

    AccountBaseInfo getLoginUserBaseInfo();

    void getOttVipInfo(OnOttVipInfoListener listener);

    void getOttIdByCid(String cid, OnVideoOttIdListener listener);

    void authRefreshToken(String openid, String accessToken, OnAuthRefreshTokenListener listener);

    void isTokenExpired(String accessToken, OnTokenExpiredListener listener);

    View createLoginQrcodeView(OnLoginViewEventListener listener);

    void destroyLoginQrcodeView();

    void startPlayerVipCharge(Context context, int ridType, String rid, String vid, OnChargeStatusListener lsn);

    void setLoginExpireListener(OnLoginExpireListener lsn);

    /** The account as the database row keeps it. */
    class AccountInfo {
        /**
         * All string fields start as "", including the flags kt_login, main_login, is_login and
         * is_expired, so a fresh row reads as empty strings rather than null.
         */
        public String open_id = "";
        public String access_token = "";
        public String nick_encode = "";
        public String nick = "";
        public String logo = "";
        public String thd_account_name = "";
        public String thd_account_id = "";
        public String md5 = "";
        public String kt_login = "";
        public String vuserid = "";
        public String vusession = "";
        public String kt_userid = "";
        public String main_login = "";
        public String is_login = "";
        public String is_expired = "";
        public long timestamp = 0;
    }

    /** The account as a host passes it in. */
    class AccountBaseInfo {
        /**
         * isExpired is a string, like the flags of AccountInfo; the fields start as "" and
         * timestamp starts as 0.
         */
        public String isExpired = "";
        public String openId = "";
        public String accessToken = "";
        public String nick = "";
        public String face = "";
        public String thirdAccountId = "";
        public String thirdAccountName = "";
        public long timestamp = 0;
    }

    class OttVipInfo {
        public int vipBid;
        public int isVip;
        public long startTime;
        public long endTime;
    }

    enum CHARGE_MONTH {
        CHARGE_MONTH_ONE, CHARGE_MONTH_THREE, CHARGE_MONTH_TWELVE
    }

    enum CHARGE_SCENES {
        CHARGE_FROM_CH, CHARGE_FROM_BTN
    }

    interface OnOttVipInfoListener {
        /**
         * Success hands over the whole list of OttVipInfo at once; failure gives only an int code.
         */
        void OnOttVipInfoGetSuccess(ArrayList<OttVipInfo> list);

        void OnOttVipInfoGetFail(int errCode);
    }

    interface OnVideoOttIdListener {
        /**
         * Success hands over the bids as an int array.
         */
        void OnVideoOttIdGetSuccess(int[] bids);

        void OnVideoOttIdGetFail(int errCode);
    }

    interface OnAuthRefreshTokenListener {
        void OnAuthRefreshTokenSuc(String token);

        void OnAuthRefreshTokenFail(int errCode);
    }

    interface OnTokenExpiredListener {
        /**
         * OnTokenExpiredSuc means the check itself worked, and its boolean says whether the token
         * has expired; OnTokenExpiredFail means no answer was obtained.
         */
        void OnTokenExpiredSuc(boolean expired);

        void OnTokenExpiredFail(int errCode);
    }

    interface OnLoginExpireListener {
        void OnLoginExpire(int retCode, String msg);
    }

    interface OnLoginStatusListener {
    }

    interface OnChargeStatusListener {
    }

    interface OnLoginViewEventListener {
    }

    interface OnVipChargeListener {
    }
}
