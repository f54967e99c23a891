/*
 * One shared instance keeps a map from request URL to that request's last result; a later result
 * for the same URL replaces the earlier one, and both methods are synchronized.
 */
package com.tencent.ktsdk.common.uicache;

import com.tencent.ktsdk.common.volley.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last result of each CGI request, by its URL.
 */
public class UICacheManager {
    private static UICacheManager mInstance = null;
    private final Map<String, Object> mResults = new HashMap<String, Object>();

    public static synchronized UICacheManager getInstance() {
        if (mInstance == null) {
            mInstance = new UICacheManager();
        }
        return mInstance;
    }

    public synchronized void onHandleRequstResult(Request<?> request, Object result) {
        mResults.put(request.getUrl(), result);
    }
}
