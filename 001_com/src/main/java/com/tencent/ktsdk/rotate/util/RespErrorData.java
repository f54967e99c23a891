package com.tencent.ktsdk.rotate.util;

/**
 * Why a carousel request failed: the HTTP status or the server's ret code, and its message.
 */
public class RespErrorData {
    public int errCode;
    public String errMsg;

    public RespErrorData(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
