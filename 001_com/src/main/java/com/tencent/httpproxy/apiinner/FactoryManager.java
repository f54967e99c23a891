package com.tencent.httpproxy.apiinner;

import com.tencent.httpproxy.PlayManagerImpl;

/** Hands out the process's one play manager of the download proxy. */
public class FactoryManager {

    private static IPlayManager playManager = null;

    public static synchronized IPlayManager getPlayManager() {
        if (playManager == null) {
            playManager = new PlayManagerImpl();
        }
        return playManager;
    }
}
