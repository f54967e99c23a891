/*
 * Builds one cookie string of semicolon-separated name=value pairs from the SDK's guid and the
 * account fields stored in AccountDBHelper; clearKtExtend does nothing.
 */
package com.tencent.ktsdk.vipcharge;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.main.TvTencentSdk;

/**
 * Cookie the vip-charge pages get: the login of the box.
 */
public class CommonCookie {

    public static synchronized void clearKtExtend() {
    }

    public static synchronized String getCommonCookie() {
        AccountDBHelper db = AccountDBHelper.getInstance(TvTencentSdk.getmInstance().getContext());
        // The fields are read again on each call, so a new login shows up in the next cookie. A
        // field that returns null appears as the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append("guid=").append(TvTencentSdk.getmInstance().getGuid());
        sb.append(";kt_login=").append(db.getKtLogin());
        sb.append(";openid=").append(db.getOpenId());
        sb.append(";access_token=").append(db.getAccessToken());
        sb.append(";vuserid=").append(db.getVuserId());
        sb.append(";vusession=").append(db.getVuSession());
        return sb.toString();
    }
}
