/*
 * Base class for JSON requests built on the volley package's Request. Subclasses supply the URL
 * and a parser, and this class turns the raw response into a typed result and records the server's
 * return code and message. It hands each non-null result to UICacheManager before Volley delivers
 * it to the listener. Every request gets immediate priority and a retry policy of 3000 ms, 3
 * retries and a backoff multiplier of 1. A decoding or JSON failure sets the return code to 65537,
 * and running out of memory sets it to 65538.
 */
package com.tencent.ktsdk.common.core;

import android.text.TextUtils;

import com.tencent.ktsdk.common.log.APPCacheType;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.uicache.UICacheManager;
import com.tencent.ktsdk.common.utils.QQLiveUtils;
import com.tencent.ktsdk.common.volley.DefaultRetryPolicy;
import com.tencent.ktsdk.common.volley.NetworkResponse;
import com.tencent.ktsdk.common.volley.ParseError;
import com.tencent.ktsdk.common.volley.Request;
import com.tencent.ktsdk.common.volley.Response;
import com.tencent.ktsdk.common.volley.VolleyError;
import com.tencent.ktsdk.common.volley.VolleyLog;
import com.tencent.ktsdk.common.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestHandler<T> extends Request<T>
{
    private static final int REQUEST_TIMEOUT_MS = 3000;
    private static final int REQUEST_MAX_RETRIES = 3;
    private static final float REQUEST_BACKOFF_MULT = 1f;
    /**
     * Platform 10 is the default until a subclass calls setPlatform.
     */
    private int mPlatform = 10;
    private int mCgiId; // 请求的CGI id
    /**
     * Overwritten from the response's returncode field, or set to 65537 or 65538 when parsing
     * fails; it stays 0 when the field is absent.
     */
    protected int mReturnCode = 0; // 返回码
    protected String mReturnMsg = "";
    /**
     * A value of 0 makes getQAS report IS_AUTO=1, and any other value reports 2.
     */
    protected int mOptype = 0;

    private Response.Listener<T> mListener;

    public RequestHandler(Response.Listener<T> listener, Response.ErrorListener errorListener)
    {
        // Only the error listener goes to the base class; the success listener is kept here
        // because deliverResponse calls it directly.
        super(0, null, 1, errorListener);

        mListener = listener;
        setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, REQUEST_MAX_RETRIES, REQUEST_BACKOFF_MULT));
    }

    public RequestHandler()
    {
        // Listeners can be attached later through setListener and setErrorListener.
        this(null, null);
    }

    /**
     * 设置回调
     */
    public void setListener(Response.Listener<T> listener)
    {
        mListener = listener;
    }

    @Override
    public void setErrorListener(Response.ErrorListener listener)
    {
        super.setErrorListener(listener);
    }

    @Override
    public com.tencent.ktsdk.common.volley.Request.Priority getPriority()
    {
        return Priority.IMMEDIATE;
    }

    /**
     * 设置平台类型
     */
    protected void setPlatform(int platform)
    {
        mPlatform = platform;
    }

    protected int getPlatform()
    {
        return mPlatform;
    }

    protected String getQAS()
    {
        // The "=" inside the value is percent-encoded as %3D, giving "Q-AS=IS_AUTO%3D1" when
        // mOptype is 0.
        return "Q-AS=IS_AUTO%3D" + ((mOptype == 0) ? "1" : "2");
    }

    protected void setCgiId(int autoId)
    {
        mCgiId = autoId;

    }

    protected int getCgiId()
    {
        return mCgiId;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        Response<T> ret = null;
        try
        {
            // The body is decoded with the charset named in the response headers and then
            // unescaped before any JSON is read.
            String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            responseString = QQLiveUtils.escapeQZOutputJson(responseString);
            // Runs before parse, so mReturnCode and mReturnMsg are already set when the subclass
            // parser runs. A malformed body is only logged here, and parse still gets its turn.
            parseReturnCode(responseString);
            // 解析
            T result = parse(responseString);

            // A null result from parse becomes a ParseError, while a non-null one is cached and
            // wrapped with the response's cache headers.
            if (result != null)
            {
                // 处理结果
                handleParseResult(result);
                ret = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            }
            else
            {
                VolleyLog.e("parseNetworkResponse responseString==null, the url=%s", getUrl());
                ret = Response.error(new ParseError(response));
            }
        }
        catch (UnsupportedEncodingException e)
        {
            VolleyLog.e(e, "parseNetworkResponse UnsupportedEncodingException, the url=%s", getUrl());
            mReturnCode = 65537;
            ret = Response.error(new ParseError(e));
        }
        catch (JSONException je)
        {
            VolleyLog.e(je, "parseNetworkResponse JSONException, the url=%s", getUrl());
            mReturnCode = 65537;
            ret = Response.error(new ParseError(je));
        }
        catch (OutOfMemoryError e)
        {
            VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
            mReturnCode = 65538;
            ret = Response.error(new ParseError(e));
        }

        return ret;
    }

    @Override
    protected void deliverResponse(T response, boolean fromCache)
    {
        // The fromCache flag from the base class is passed straight through to the listener.
        mListener.onResponse(response, fromCache);
    }

    @Override
    public void deliverError(VolleyError error)
    {
        super.deliverError(error);
    }

    /**
     * 将数据保存到CACHE中
     */
    public void handleParseResult(T result)
    {
        // 使用UICacheManager缓存机制来缓存CGI
        UICacheManager.getInstance().onHandleRequstResult(this, result);
    }

    /**
     * Subclass hooks: makeRequestUrl builds the address, parse turns the body into T, and
     * getRequstName names the request. A null from parse counts as a parse failure.
     */
    protected abstract String makeRequestUrl();

    public abstract T parse(String response) throws JSONException;

    public abstract String getRequstName();

    protected void parseReturnCode(String responseString)
    {
        // An empty body, or JSON without these keys, leaves both fields as they were. A body that
        // is not a JSON object sets the return code to 65537.
        if (!TextUtils.isEmpty(responseString))
        {
            try
            {
                JSONObject jsonRoot = new JSONObject(responseString);
                if (jsonRoot != null && jsonRoot.has("returncode"))
                    mReturnCode = jsonRoot.optInt("returncode");

                if (jsonRoot != null && jsonRoot.has("returnmsg"))
                    mReturnMsg = jsonRoot.optString("returnmsg");
            }
            catch (JSONException e)
            {
                TVCommonLog.e("RequestHandler", "parse return code error: " + e);
                e.printStackTrace();
                mReturnCode = 65537;
            }
        }
    }

    /**
     * Marks these requests as CGI entries for the cache layer.
     */
    @Override
    public APPCacheType getCacheType()
    {
        return APPCacheType.CGI;
    }
}
