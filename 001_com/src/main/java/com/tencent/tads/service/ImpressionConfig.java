package com.tencent.tads.service;

/**
 * Ad configuration of this install: the ad server address and the play rules the SDK checks.
 * The values start at their defaults below; the ad URL is the setting a run points at its ad
 * server.
 */
public class ImpressionConfig {
    private static final ImpressionConfig instance = new ImpressionConfig();

    private String adXmlUrl = "";
    private String monitorUrl = "";
    private String firstUrlPrefix = "";
    private String secondUrlPrefix = "";
    private String thirdUrlPrefix = "";

    private boolean adServiceEnabled = true;
    private boolean mobileNetworkAllowed = true;
    private int adRequestTimeout = 5;
    private int playMode = 1;

    private long lastVideoAdTime;
    private long lastLoopPreAdTime;
    private int videoAdFrequencyInterval;
    private int loopPreAdFrequencyInterval;
    private int freeVideoInterval;
    private int liveFreeVideoInterval;
    private int freeInterval = 600;
    private int minFreeInterval = 60;

    private boolean silverMode;

    private ImpressionConfig() {
    }

    public static ImpressionConfig getInstance() {
        return instance;
    }

    /** Reads nothing yet: the values kept here are the configuration in force. */
    public void loadConfig() {
    }

    public String getAdXmlUrl() {
        return adXmlUrl;
    }

    public void setAdXmlUrl(String url) {
        adXmlUrl = url;
    }

    /** Where the SDK's own reports go (errors, stats, log files). */
    public String getMonitorUrl() {
        return monitorUrl;
    }

    public void setMonitorUrl(String url) {
        monitorUrl = url;
    }

    public String getFirstUrlPrefix() {
        return firstUrlPrefix;
    }

    public String getSecondUrlPrefix() {
        return secondUrlPrefix;
    }

    public String getThirdUrlPrefix() {
        return thirdUrlPrefix;
    }

    public int getStartOffset(String adType) {
        return 0;
    }

    public int getEndOffset(String adType) {
        return 0;
    }

    public boolean isCacheEnabled() {
        return false;
    }

    public boolean isRichMediaEnabled() {
        return true;
    }

    public boolean isBypassAdCheck() {
        return false;
    }

    public boolean isMobileNetworkAllowed() {
        return mobileNetworkAllowed;
    }

    public boolean isAdServiceEnabled() {
        return adServiceEnabled;
    }

    public boolean isWhymeVideoAdAllowed() {
        return false;
    }

    public boolean isLoopPreAdAllowed() {
        return true;
    }

    public boolean isLoopAdAllowed() {
        return true;
    }

    public boolean isAutoPlay() {
        return true;
    }

    public boolean isTestUser() {
        return false;
    }

    public boolean isFullScreenOpen() {
        return true;
    }

    public boolean isOpenSkip() {
        return true;
    }

    public boolean isOpenCache() {
        return false;
    }

    public boolean isShowDetailButton() {
        return true;
    }

    public boolean isTrueViewAllowed() {
        return true;
    }

    public boolean isNeedCheckVip(String adType) {
        return false;
    }

    public boolean isHollywoodVipCheckOpen() {
        return false;
    }

    public boolean isShowPauseTip() {
        return true;
    }

    public long getLastVideoAdTime() {
        return lastVideoAdTime;
    }

    public long getLastLoopPreAdTime() {
        return lastLoopPreAdTime;
    }

    public int getVideoAdFrequencyInterval() {
        return videoAdFrequencyInterval;
    }

    public int getLoopPreAdFrequencyInterval() {
        return loopPreAdFrequencyInterval;
    }

    public int getFreeVideoInterval() {
        return freeVideoInterval;
    }

    public int getLiveFreeVideoInterval() {
        return liveFreeVideoInterval;
    }

    public int getFreeInterval() {
        return freeInterval;
    }

    public int getMinFreeInterval() {
        return minFreeInterval;
    }

    /** Seconds the SDK waits for the ad server. */
    public int getAdRequestTimeoutConfig() {
        return adRequestTimeout;
    }

    public int getNetType() {
        return 0;
    }

    /** 1 MP4, 3 HLS. */
    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getDtype() {
        return 1;
    }

    /** Seconds into an ad before its detail button shows. */
    public int getDetailShowTime() {
        return 0;
    }

    /** Seconds into a TrueView ad before it may be skipped. */
    public int getTrueViewSkipPos() {
        return 5;
    }

    public int getSkipAdThreshold() {
        return 0;
    }

    public String getWarnerTip() {
        return "";
    }

    public String getAdaptor() {
        return "";
    }

    public String getConfigVersion() {
        return "";
    }

    public int[] getPauseAdUiSpec() {
        return null;
    }

    /** Stream items between two ads. */
    public int getImpressionCount() {
        return 5;
    }

    /** Share of a stream item that must be on screen to count as seen, in percent. */
    public int getImpressionRatio() {
        return 50;
    }

    /** Seconds a stream item must stay on screen to count as seen. */
    public int getImpressionUnit() {
        return 1;
    }

    public void refreshDownloadConfig() {
    }

    public void markShown() {
    }

    public void markAdPlayed() {
        lastVideoAdTime = System.currentTimeMillis();
    }

    public void markPlayMode8AdPlayed() {
        lastLoopPreAdTime = System.currentTimeMillis();
    }

    public void setSilverMode(boolean silver, boolean persist, String code) {
        silverMode = silver;
    }

    public boolean isSilverMode() {
        return silverMode;
    }
}
