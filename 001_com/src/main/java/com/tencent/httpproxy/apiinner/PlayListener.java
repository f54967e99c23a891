package com.tencent.httpproxy.apiinner;

/** The player's side of a proxy play: events from the proxy, and the player state it asks for. */
public interface PlayListener {
    void onPlayError(int playId, int module, int errorCode);

    void onPlayInfoError(int playId, int errorCode, String reason);

    void onPlayInfoData(int playId, String videoInfo);

    void onPlayDataConnected(int playId);

    void onPlayDownloadFinished(int playId, int clipNo);

    void onPlayUrlRequestFailed(int playId);

    void onAllVideoDownloadFinished(int playId);

    void onLoopPlayVideoStartPlay(String playId);

    void onLoopPlayAdvStartPlay(String playId);

    void onAdvHlsUrlError(String playId, String url);

    void onLoopPlayRequestError(String playId, int errorType);

    void onPlayVideoNotFound(int type, Object playId, Object arg2, Object arg3);

    long getBufferLength();

    int getPlayClipNo();

    long getPlayPosition();

    long getAdvRemainTime();
}
