/*
 * Declares what a player calls on the download proxy: starting and stopping on-demand, ad and live
 * plays, getting local URLs to play from, reading progress and error codes, and passing session
 * settings such as the cookie, user data, VIP state and server config. Many calls take an int that
 * names one play. Events flow back through the listeners set here.
 */
package com.tencent.httpproxy.apiinner;

import android.content.Context;

import java.util.Map;

/** The player's interface to the download proxy (FactoryManager.getPlayManager()). */
public interface IPlayManager {
    void setPlayCapacity(int level);

    /**
     * Declared to throw Throwable, so callers have to catch Throwable and not only Exception.
     */
    int startOnlineOrOfflinePlay(Context context, int dataId, String url, String vid, String definition,
                                 boolean isOnlineOrOfflineFlag, boolean isOriginUrl, int useOfflineCache,
                                 Map<String, String> extraParam) throws Throwable;

    /**
     * Unlike the other start methods, this one returns a String and throws checked Exceptions.
     */
    String startAdvPlay(String userData) throws Exception;

    void stopPlay(int dataId);

    void prepareMP4(int dataId);

    String buildPlayURLMP4(int dataId, boolean getRealUrl);

    /**
     * Returns several URLs for the play where buildPlayURLMP4 returns one.
     */
    String[] buildPlayURLMP4Back(int dataId);

    String buildCaptureImageURLMP4(int dataId, boolean getRealUrl);

    int getErrorCode(int dataId);

    boolean isLocalVideo(int dataId);

    boolean isPermitForceOnline(int dataId);

    long getCurrentOffset(int dataId);

    long getTotalOffset(int dataId);

    /**
     * Each of these setters takes a single listener for the proxy's callbacks of that kind.
     */
    void setAdvDownloadListener(AdvDownloadListener listener);

    void setPlayListener(PlayListener listener);

    void setPrepareListener(PrepareListener listener);

    TimecostReport getTimecostReport(int dataId);

    void setCookie(String cookie);

    void setOpenApi(String appId, String appKey, String userId, String sign);

    int getDWType();

    /**
     * Takes the play id, URL, vid, format and guid, plus a map of further parameters.
     */
    int getDlnaUrl(int dataId, String url, String vid, String format, boolean mode, boolean isVipFormat,
                   String guid, Map<String, String> extraParam);

    int setErrorCode(int dataId, int errorCode);

    int startLivePlay(String url, String key, String liveFormat, int nodeValue, String userData);

    void stopLivePlay(int dataId);

    int setLiveLibraryPath(String path);

    void setMaxUseMemory(int memorySize);

    int StartPlayByUrl(int dataId, int trdId, int isLongVideoOrReporting, String tracksUrl, String dtVideoId,
                       int dtFormat, boolean isCharge, String guid, int startTime, int endTime, String ext);

    int GetDownloadSpeed(int allocationId, int mediaType);

    void deinit();

    void setUserData(Map<String, Object> dataMap);

    void setIsVip(boolean bVip);

    void setServerConfig(String config);

    int getCkeyVer();

    String getCurrentVersion();

    void pushEvent(int event);

    /**
     * Paired with appToFront to tell the proxy that the app moves to the background and back.
     */
    void appToBack();

    void appToFront();

    boolean isExistP2P();

    /**
     * Offline records are looked up by vid together with definition, so each definition of a video
     * is a separate record.
     */
    boolean isOfflineRecord(String vid, String definition);

    int getRecordDuration(String vid, String definition);

    void setModuleUpdateP2PVersion(String core);

    void setUpc(String upc);

    void setConfig(String set);

    long getCurrentDuration(int dataId);

    int setNextVidByUrl(int dataId, int trdId, String tracksUrl, String dtVideoId, int dtFormat,
                        boolean isCharge, String guid, String ext);

    String getCurrentPlayURL();

    /**
     * Paired with resumeDownloadOn3G to stop and restart downloading on a 3G connection.
     */
    void pauseDownloadOn3G();

    void resumeDownloadOn3G();

    int setNextVid(Context context, String videoUrl, String videoId, boolean format, boolean guid,
                   long totalDuration, long startDownloadOffset, int expireTime);

    void clearChargeVideoInfo();

    void setRemainTime(int dataId, int remainTime);

    void setPlayingState(int dataId, int playingState);

    /**
     * Ends the proxy's separate process.
     */
    void exitSubProcess();
}
