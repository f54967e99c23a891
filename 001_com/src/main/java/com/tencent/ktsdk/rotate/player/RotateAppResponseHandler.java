package com.tencent.ktsdk.rotate.player;

import com.tencent.ktsdk.rotate.util.RespErrorData;

/**
 * Receives the answer of a carousel request, on the main thread.
 */
public abstract class RotateAppResponseHandler<T> {
    public abstract void onSuccess(T data, boolean isCache);

    public abstract void onFailure(RespErrorData errorData);
}
