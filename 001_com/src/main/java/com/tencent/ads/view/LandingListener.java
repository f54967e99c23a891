package com.tencent.ads.view;

public interface LandingListener {
    default void onLandingViewWillClose() {
    }

    default void onLandingViewPresented() {
    }

    void onLandingViewClosed();

    default void onCloseButtonClicked() {
    }
}
