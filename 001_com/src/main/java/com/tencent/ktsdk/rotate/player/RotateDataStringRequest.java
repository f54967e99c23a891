package com.tencent.ktsdk.rotate.player;

/**
 * A GET of the carousel server whose answer is taken as text.
 */
public class RotateDataStringRequest {
    private final String mUrl;
    private int mRequestMode;
    private Object mTag;

    public RotateDataStringRequest(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setRequestMode(int mode) {
        mRequestMode = mode;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }
}
