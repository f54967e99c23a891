package com.tencent.ads.view;

/**
 * 落地页开关状态监听器
 *
 */
public interface LandingListener {
	// 专属页将要关闭
    default void onLandingViewWillClose() {
    }
    // 已经呈现专属页
    default void onLandingViewPresented() {
    }
    // 专属页已经关闭
    void onLandingViewClosed();
    // 触发右上角关闭按钮
    default void onCloseButtonClicked() {
    }
}
