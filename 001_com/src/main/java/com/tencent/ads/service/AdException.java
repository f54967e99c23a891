/*
 * Unchecked exception carrying an ErrorCode, which AdService.requestAd unwraps from a failed
 * request task and passes to onFailed.
 */
package com.tencent.ads.service;

import com.tencent.ads.view.ErrorCode;

/**
 * 广告异常类
 */
public class AdException extends RuntimeException
{
    private static final long serialVersionUID = 0x1L;
    private ErrorCode errorCode;
    
    public AdException(ErrorCode errorCode)
    {
        this.errorCode = errorCode;
    }
    
    public ErrorCode getErrorCode()
    {
        return errorCode;
    }
}
