/*
 * Listener type without methods, passed to IPlayManager.setPrepareListener.
 */
package com.tencent.httpproxy.apiinner;

public interface PrepareListener {
}
