package com.tencent.ktsdk.rotate.player;

/**
 * The host's account state as the carousel asks for it.
 */
public interface LoginStatusImpl {
    boolean isVip();

    String getOpenId();

    String getAccessToken();

    String getGUID();

    String getTvAppQUA();

    boolean isLoginNotExpired();
}
