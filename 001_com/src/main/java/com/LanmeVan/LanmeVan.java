/*
 * Requests a TV session key from an authentication server and hands it to an OnTVSKeyListener, in
 * one of two ways: from the device guid and guid token, or from a virtual user id, token key and
 * access token. Each public entry point validates its inputs on the calling thread, then starts a
 * worker thread that builds a client ticket with a native method, sends it in an HTTPS GET, and
 * decodes the server ticket natively with the same random string. The static fields IsGetingSkey,
 * mSkeyCount and mSysTime are shared by both flows, so only one request of either kind runs at a
 * time. A failed reply makes the worker call the entry point again until the retry limit is
 * reached.
 */
package com.LanmeVan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LanmeVan {

  private final static String TAG = "LanmeVan_TVSKey";
  /**
   * Retry ceiling: the first call raises mSkeyCount to 1 and retries raise it to 2 and 3, so the
   * fourth entry sees 3 and reports code 101 instead of sending a fourth request.
   */
  public static final int MAX_REPEAT_COUNT = 3;
  /**
   * Server time taken from a failed reply's data.sys_time and passed to the native ticket builders
   * on every later attempt, in both flows; it starts at 0 and is never reset.
   */
  private static int mSysTime = 0;
  /**
   * Attempts made in the current cycle; reset to 0 on success, on any precondition failure and
   * when the limit is hit.
   */
  public static int mSkeyCount = 0;
  /**
   * Set while a request is in flight so a second call to either entry point returns at once
   * without calling its listener.
   */
  public static boolean IsGetingSkey = false;
  static {
    // If the library fails to load, the error is only logged and any later call to the native
    // methods throws UnsatisfiedLinkError.
    try {
      System.loadLibrary("tv-ticket-tool");
    }catch (UnsatisfiedLinkError e){
      TVCommonLog.i(TAG, "[getTVSKey] load tv-ticket-tool failed.");
    }
  }

  /**
   * Cached Q-UA value; once set, getQua returns it for every later call whatever pt and channel
   * are passed.
   */
  private static String strQua = "";

  /**
   * The random string passed to a decode method must be the same one given to the ticket builder
   * for that request, since both calls in a worker use one strRandom.
   */
  public static native String decGuidSkey(String strServerTicket, String strRandom, String guid);

  public static native String decServerTicket(String strServerTicket, String strRandom, long vuid);
  public static native String getBigTicket(long vuid, String vtoken, String strRandom, int sysTime);
  public static native String getSecureRandString();
  public static native String getGuidBigTicket(String guid, String token, String strRandom, int sysTime);

  /**
   * Clears the in-flight flag and attempt count so the next call starts a fresh cycle of up to
   * three attempts.
   */
  public static void reset() {
    IsGetingSkey = false;
    mSkeyCount = 0;
  }

  /**
   * Guid-based flow; failures before the thread starts report codes 102 to 106 synchronously on
   * the caller's thread, while success and code 101 may be reported from the worker thread.
   */
  public static void getTVSKey(final Context context, final TvTencentSdk.OnTVSKeyListener tvsKeyListener) {

    // Only this guard stops overlapping requests, so a retry must clear the flag before calling
    // back in.
    if (IsGetingSkey) {
      TVCommonLog.i(TAG, "[getTVSKey] mIsReporting is true");
      return;
    }
    // Ends a retry cycle: resets the shared state so the next call from outside starts counting
    // from zero again.
    if (mSkeyCount >= MAX_REPEAT_COUNT) {
      TVCommonLog.i(TAG, "[getTVSKey] mSkeyCount >= MAX_REPEAT_COUNT, mSkeyCount: " + mSkeyCount);
      IsGetingSkey = false;
      mSkeyCount = 0;
      if (tvsKeyListener != null) {
        tvsKeyListener.OnTVSKeyFaile(101,"retry extend max count " + MAX_REPEAT_COUNT);
      }
      return;
    }
    // Counted before any checks, but every early return below sets it back to 0, so only attempts
    // that reach the server use up the limit.
    IsGetingSkey = true;
    mSkeyCount++;

    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
    if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
      mSkeyCount = 0;
      IsGetingSkey = false;
      if (tvsKeyListener != null) {
        tvsKeyListener.OnTVSKeyFaile(102,"network isn't available.");
      }
      return;
    }

    final String guid = TvTencentSdk.getmInstance().getGuid ();
    if (TextUtils.isEmpty(guid)) {
      TVCommonLog.e(TAG, "[getTVSKey] guid is null");
      mSkeyCount = 0;
      IsGetingSkey = false;
      if (tvsKeyListener != null) {
        tvsKeyListener.OnTVSKeyFaile(103,"guid is empty, guid: " + guid);
      }
      return;
    }

    final String guidToken = TvTencentSdk.getmInstance().getGuidToken();
    if (TextUtils.isEmpty(guidToken)) {
      TVCommonLog.e(TAG, "[getTVSKey] guid token is null");
      mSkeyCount = 0;
      IsGetingSkey = false;
      if (tvsKeyListener != null) {
        tvsKeyListener.OnTVSKeyFaile(104,"guid secret is empty, token: " + guidToken);
      }
      return;
    }

    final String pt = TvTencentSdk.getmInstance().getPT();
    final String channelId = TvTencentSdk.getmInstance().getChannel();
    if(TextUtils.isEmpty(pt) || TextUtils.isEmpty(channelId)) {
      TVCommonLog.e(TAG, "[getTVSKey] pt or channelId is empty.");
      mSkeyCount = 0;
      IsGetingSkey = false;
      if (tvsKeyListener != null) {
        tvsKeyListener.OnTVSKeyFaile(105,"pt or channelId is empty, pt: " + pt + ", channelId: " + channelId);
      }
      return;
    }
    // Generated once per attempt and captured by the worker for both the ticket build and the
    // decode.
    final String strRandom = getSecureRandString();
    if(TextUtils.isEmpty(strRandom)) {
      TVCommonLog.e(TAG, "[getTVSKey] strRandom is null");
      mSkeyCount = 0;
      IsGetingSkey = false;
      if (tvsKeyListener != null) {
        tvsKeyListener.OnTVSKeyFaile(106,"generate random number failed.");
      }
      return;
    }
    final String license = TvTencentSdk.getmInstance().getLicense();
    new Thread() {
      public void run() {
        // mSysTime is read here on the worker, so a value stored by a previous failed attempt
        // shapes this ticket.
        String strBigTicket = getGuidBigTicket(guid, guidToken, strRandom, mSysTime);
        String authHost = "https://" + getHost(license);
        String authUrl = authHost + "/pivos-tvbin/auth/get_tvskey";
        StringBuilder authURL = new StringBuilder(authUrl);
        authURL.append("?version=1&format=json");
        authURL.append("&guid=" + guid);
        authURL.append("&ticket_client=" + strBigTicket);
        authURL.append("&Q-UA=" + getQua(context, pt, channelId));

        // An empty result from a failed or non-200 request makes new JSONObject("") throw, which
        // lands in the catch and retries.
        String ret = connentUrl(authURL.toString());
        TVCommonLog.i(TAG, "[getTVSKey] requestUrl: " + authURL.toString());
        TVCommonLog.i(TAG, "[getTVSKey] auth ret: " + ret);

        try {
          JSONObject json = new JSONObject(ret);
          // A reply without a "ret" field counts as success because optInt defaults to 0; a reply
          // without "result" throws and retries.
          int code = json.getJSONObject("result").optInt("ret", 0);
          if (code == 0) { //auth success
            JSONObject data = json.getJSONObject("data");
            String strTicketSerter = data.optString("ticket_server");
            TVCommonLog.i(TAG, "[getTVSKey] strTicketSerter: " + strTicketSerter);
            // Empty output from the decode is treated as a failure and triggers a retry instead of
            // a success callback.
            String strTvSeky = decGuidSkey(strTicketSerter, strRandom, guid);
            TVCommonLog.i(TAG, "[getTVSKey] strTvSeky empty: " + TextUtils.isEmpty(strTvSeky));
            // optInt gives 0 when "expires" is absent, and that 0 is passed to the listener as is.
            int expiredTime = data.optInt("expires");
            TVCommonLog.i(TAG, "[getTVSKey] expires: " + expiredTime);
            if (!TextUtils.isEmpty(strTvSeky)) {
              if (tvsKeyListener != null) {
                mSkeyCount = 0;
                IsGetingSkey = false;
                tvsKeyListener.OnTVSKeySuccess(strTvSeky, expiredTime);
              }
            } else {
              // The flag is cleared first because getTVSKey returns immediately while it is true;
              // the attempt count is kept, so this retry counts toward the limit.
              IsGetingSkey = false;
              getTVSKey(context, tvsKeyListener);
              return;
            }
          } else {
            // getJSONObject throws when "data" is missing, so that case retries through the catch
            // without updating mSysTime.
            JSONObject data = json.getJSONObject("data");
            if (data != null) {
              mSysTime = data.optInt("sys_time");
            }
            IsGetingSkey = false;
            getTVSKey(context, tvsKeyListener);
            return;
          }
        } catch (JSONException e) {
          // Retries from within the catch; once three attempts have failed this call reports code
          // 101 instead.
          IsGetingSkey = false;
          getTVSKey(context, tvsKeyListener);
          TVCommonLog.e(TAG, "[getTVSKey] Exception: " + e.getMessage());
          return;
        }
        // Reached after a success, including one where the listener is null, in which case
        // mSkeyCount keeps its value.
        IsGetingSkey = false;
      }
    }.start();
  }

  /**
   * Virtual-user flow with the same guard, counter and retry rules as getTVSKey; it reuses codes
   * 103 to 105 for the vuid, accessToken and vtokenKey checks.
   */
  public static void getVirtualTVSKey(final Context context,final long vuid, final String vtokenKey, final String accessToken, final TvTencentSdk.OnTVSKeyListener tvsKeyListener) {

    if (IsGetingSkey) {
      TVCommonLog.i(TAG, "[getVirtualTVSKey] mIsReporting is true");
      return;
    }
    if (mSkeyCount >= MAX_REPEAT_COUNT) {
      TVCommonLog.i(TAG, "[getVirtualTVSKey] mSkeyCount >= MAX_REPEAT_COUNT, mSkeyCount: " + mSkeyCount);
      mSkeyCount = 0;
      IsGetingSkey = false;
      if (tvsKeyListener != null) {
        tvsKeyListener.OnTVSKeyFaile(101,"retry extend max count " + MAX_REPEAT_COUNT);
      }
      return;
    }
    IsGetingSkey = true;
    mSkeyCount++;

    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
    if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
      mSkeyCount = 0;
      IsGetingSkey = false;
      if (tvsKeyListener != null) {
        tvsKeyListener.OnTVSKeyFaile(102,"network isn't available.");
      }
      return;
    }

    // Only negative ids are rejected; a vuid of 0 passes this check.
    if (vuid < 0) {
      TVCommonLog.e(TAG, "[getVirtualTVSKey] vuid isn't available.");
      mSkeyCount = 0;
      IsGetingSkey = false;
      if (tvsKeyListener != null) {
        tvsKeyListener.OnTVSKeyFaile(103,"vuid is empty, vuid: " + vuid);
      }
      return;
    }

    if (TextUtils.isEmpty(accessToken)) {
      TVCommonLog.e(TAG, "[getVirtualTVSKey] accessToken is null");
      mSkeyCount = 0;
      IsGetingSkey = false;
      if (tvsKeyListener != null) {
        tvsKeyListener.OnTVSKeyFaile(104,"accessToken is empty, accessToken: " + accessToken);
      }
      return;
    }

    if (TextUtils.isEmpty(vtokenKey)) {
      TVCommonLog.e(TAG, "[getTVSKey] vtokenKey is empty.");
      mSkeyCount = 0;
      IsGetingSkey = false;
      if (tvsKeyListener != null) {
        tvsKeyListener.OnTVSKeyFaile(105,"vtokenKey is empty, vtokenKey: " + vtokenKey);
      }
      return;
    }

    final String strRandom = getSecureRandString();
    if(TextUtils.isEmpty(strRandom)) {
      TVCommonLog.e(TAG, "[getVirtualTVSKey] strRandom is null");
      mSkeyCount = 0;
      IsGetingSkey = false;
      if (tvsKeyListener != null) {
        tvsKeyListener.OnTVSKeyFaile(106,"generate random number failed.");
      }
      return;
    }
    final String license = TvTencentSdk.getmInstance().getLicense();
    new Thread() {
      public void run() {
        // Same ticket step as the guid flow, keyed by vuid and vtokenKey instead of guid and guid
        // token.
        String strBigTicket = getBigTicket(vuid, vtokenKey, strRandom, mSysTime);
        TVCommonLog.i(TAG, "[getVirtualTVSKey] strBigTicket: " + strBigTicket);
        String authHost = "https://" + getHost(license);
        String authUrl = authHost + "/i-tvbin/open/get_sesskey";
        StringBuilder authURL = new StringBuilder(authUrl);
        authURL.append("?version=1&format=json");
        authURL.append("&ticket_client=" + strBigTicket);
        authURL.append("&vuid=" + vuid);
        authURL.append("&access_token=" + accessToken);

        String ret = connentUrl(authURL.toString());
        // Logs only the base URL, without the query string holding the ticket and access token.
        TVCommonLog.i(TAG, "[getVirtualTVSKey] requestUrl: " + authUrl);
        TVCommonLog.i(TAG, "[getVirtualTVSKey] auth ret: " + ret);

        try {
          JSONObject json = new JSONObject(ret);
          int code = json.getJSONObject("result").optInt("ret", 0);
          if (code == 0) { //auth success
            JSONObject data = json.getJSONObject("data");
            String strTicketSerter = data.optString("ticket_server");
            TVCommonLog.i(TAG, "[getVirtualTVSKey] strTicketSerter: " + strTicketSerter);
            // Decodes with the vuid rather than the guid, matching the inputs used to build the
            // ticket.
            String strTvSeky = decServerTicket(strTicketSerter, strRandom, vuid);
            TVCommonLog.i(TAG, "[getVirtualTVSKey] strTvSeky empty: " + TextUtils.isEmpty(strTvSeky));
            // This endpoint's lifetime field is "expire_in", not "expires" as in the guid flow.
            int expiredTime = data.optInt("expire_in");
            TVCommonLog.i(TAG, "[getVirtualTVSKey] expire_in: " + expiredTime);
            if (!TextUtils.isEmpty(strTvSeky)) {
              if (tvsKeyListener != null) {
                mSkeyCount = 0;
                IsGetingSkey = false;
                tvsKeyListener.OnTVSKeySuccess(strTvSeky, expiredTime);
              }
            } else {
              IsGetingSkey = false;
              getVirtualTVSKey(context, vuid, vtokenKey, accessToken, tvsKeyListener);
              return;
            }
          } else {
            JSONObject data = json.getJSONObject("data");
            if (data != null) {
              mSysTime = data.optInt("sys_time");
            }
            IsGetingSkey = false;
            getVirtualTVSKey(context, vuid, vtokenKey, accessToken, tvsKeyListener);
            return;
          }
        } catch (JSONException e) {
          IsGetingSkey = false;
          getVirtualTVSKey(context, vuid, vtokenKey, accessToken, tvsKeyListener);
          TVCommonLog.e(TAG, "[getVirtualTVSKey] Exception: " + e.getMessage());
          return;
        }
        IsGetingSkey = false;
      }
    }.start();
  }

  /**
   * A host from ConfigDataMng takes precedence; only when it is empty is the host picked from the
   * license.
   */
  private static String getHost(String license) {
    String host = ConfigDataMng.getInstance().getHost();
    if (!TextUtils.isEmpty(host)) {
      return host;
    }
    // License names are compared case-insensitively, so "cibn" and "CIBN" choose the same host; a
    // null or unlisted license falls through to the default branch.
    if ("CIBNTV".equalsIgnoreCase(license) || "CIBN".equalsIgnoreCase(license)) {
      host = "tv.cp81.ott.cibntv.net";
    } else if ("ICNTV".equalsIgnoreCase(license) || "CNTV".equalsIgnoreCase(license)) {
      host = "tv.t002.ottcn.com";
    } else if ("SNM".equalsIgnoreCase(license)) {
      host = "tv.aiseet.atianqi.com";
    } else if ("SARFT".equalsIgnoreCase(license)) {
      host = "tv.ott.video.qq.com";
    } else if ("GITV".equalsIgnoreCase(license) || "CNR".equalsIgnoreCase(license)) {
      host = "tv.ptyg.gitv.tv";
    } else {
      host = "tv.ott.video.qq.com";
    }
    return host;
  }

  /**
   * Builds the Q-UA query value; the first successful build is stored in strQua and returned
   * unchanged afterwards.
   */
  private static String getQua(Context ctx, String pt, String channelId) {
    if (!TextUtils.isEmpty(strQua)) {
      return strQua;
    }

    StringBuilder sbd = new StringBuilder();
    String verName = getVersionName(ctx);
    String build = "0";
    int verCode = getVersionCode(ctx);

    String[] verNameSegment = verName.split("\\.");
    if (verNameSegment.length > 3) {
      build = verNameSegment[3];
      verName = verNameSegment[0] + "." + verNameSegment[1] + "." + verNameSegment[2];
    }

    String resolution = getScreenResolution(ctx);

    sbd.append("QV=1");
    sbd.append("&PR=").append("VIDEO");
    sbd.append("&PT=").append(pt);
    sbd.append("&CHID=").append(channelId);
    // Snapshot of the first four fields, returned unencoded if encoding below throws.
    String qua = sbd.toString();
    try {
      resolution = URLEncoder.encode(resolution, "UTF-8");
      sbd.append("&RL=").append(resolution);
      verName = URLEncoder.encode(verName, "UTF-8");
      sbd.append("&VN=").append(verName);
      sbd.append("&VN_CODE=").append(verCode);
      String sysver = URLEncoder.encode(android.os.Build.VERSION.RELEASE, "UTF-8");
      sbd.append("&SV=").append(sysver);
      sbd.append("&DV=").append(getDevice());
      sbd.append("&VN_BUILD=").append(build);
      sbd.append("&MD=").append(getModel());
      sbd.append("&BD=").append(getBoard());
      // The whole assembled string is URL-encoded again so that it can be passed as a single query
      // parameter value; the single-argument encode uses the platform default charset.
      strQua = URLEncoder.encode(sbd.toString());
      TVCommonLog.i(TAG, "encode qua: " + strQua);
      qua = strQua;
    } catch (UnsupportedEncodingException e) {
      TVCommonLog.e(TAG, "getTvAppQUA UnsupportedEncodingException, ex: " + e.toString());
      TVCommonLog.i(TAG, "qua: " + qua + ".");
    }
    return qua;
  }

  /**
   * Performs a GET and returns the body lines joined without their line breaks; on a non-200
   * status or any exception it returns an empty string, which the callers treat as a failed
   * attempt.
   */
  private static String connentUrl(String strUrl) {
    StringBuffer sbResult = new StringBuffer();
    HttpURLConnection http = null;
    try {
      URL url = new URL(strUrl);
      if (url.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
        HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
        http = https;
      } else {
        http = (HttpURLConnection) url.openConnection();
      }
      http.setDoInput(true);
      // Connect and read each time out after ten seconds, so a single attempt blocks the worker
      // for at most about twenty seconds.
      http.setConnectTimeout(10000);
      http.setReadTimeout(10000);
      http.setRequestMethod("GET");
      http.setRequestProperty("accept", "*/*");

      // getResponseCode sends the request and waits for the status line, so the request has
      // already gone out when this line returns.
      int resCode = http.getResponseCode();
      http.connect();
      if (resCode == HttpURLConnection.HTTP_OK) {
        InputStream input = http.getInputStream();
        BufferedReader data = new BufferedReader(new InputStreamReader(input, "UTF-8"));
        String strLine;
        while ((strLine = data.readLine()) != null) {
          sbResult.append(strLine);
        }
        input.close();
        http.disconnect();
      }
    } catch (Exception ex) {
      TVCommonLog.e(TAG, "Exception: " + ex.getMessage());
    } finally {
      if (http != null) {
        http.disconnect();
      }
    }
    return sbResult.toString();
  }

  private static String getVersionName(Context context) {
    String appver = "0.0.0.0";
    try {
      PackageManager packageManager = context.getPackageManager();
      String packageName = context.getPackageName();
      PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
      appver = packInfo.versionName;
    } catch (Exception e) {
      TVCommonLog.e(TAG, "Exception: " + e);
    }
    return appver;
  }

  /**
   * Returns 0 when the package lookup throws.
   */
  private static int getVersionCode(Context context) {
    int code = 0;
    try {
      PackageManager pm = context.getPackageManager();
      String packageName = context.getPackageName();
      PackageInfo packInfo = pm.getPackageInfo(packageName, 0);
      code = packInfo.versionCode;
    } catch (Exception e) {
      TVCommonLog.e(TAG, "Exception: " + e);
    }
    return code;
  }

  /**
   * Formats width and height in pixels as "width*height", e.g. "1920*1080"; a null context gives
   * an empty string.
   */
  private static String getScreenResolution(Context context) {
    String resolution = "";
    if (context == null) {
      return resolution;
    }

    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    int viewWidth = dm.widthPixels;
    int viewHeight = dm.heightPixels;
    resolution = viewWidth + "*" + viewHeight;
    return resolution;
  }

  /**
   * Each Build field is URL-encoded on its own here and encoded again as part of the whole Q-UA
   * string in getQua.
   */
  private static String getDevice() {
    String device = "";
    try {
      device = URLEncoder.encode(Build.DEVICE, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      TVCommonLog.e(TAG, "getDevice UnsupportedEncodingException, ex: " + e.toString());
    }
    return device;
  }

  private static String getModel() {
    String model = "";
    try {
      model = URLEncoder.encode(Build.MODEL, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      TVCommonLog.e(TAG, "getModel UnsupportedEncodingException, ex: " + e.toString());
    }
    return model;
  }

  private static String getBoard() {
    String board = "";
    try {
      board = URLEncoder.encode(Build.BOARD, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      TVCommonLog.e(TAG, "getBoard UnsupportedEncodingException, ex: " + e.toString());
    }
    return board;
  }
}
