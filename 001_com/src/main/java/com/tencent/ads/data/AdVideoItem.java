/*
 * Describes one ad video for the player in one of two forms: an id plus definition, or a ready
 * list of play URLs with a duration. The save path, cache flag, file size, codec values and
 * streaming flag can be filled in through setters after construction.
 */
package com.tencent.ads.data;

import java.util.ArrayList;

/**
 * One ad video as the player gets it: where to play it from and for how long.
 */
public class AdVideoItem {
    private String vid;
    private String definition;
    private int duration;
    private String savePath;
    private ArrayList<String> urlList;
    private boolean isCache;
    private long fileSize;
    private int codeFormat;
    private int codeRate;
    private boolean isStreaming;

    /**
     * Id-based form: the URL list stays null, the duration 0, the file size 0 and isStreaming
     * false until setters fill them.
     */
    public AdVideoItem(String vid, String definition) {
        this.vid = vid;
        this.definition = definition;
    }

    /**
     * URL-based form: vid and definition stay null. The caller's list is stored by reference, so
     * later changes the caller makes to it show here.
     */
    public AdVideoItem(boolean isStreaming, ArrayList<String> urlList, int duration) {
        this.isStreaming = isStreaming;
        this.urlList = urlList;
        this.duration = duration;
    }

    public String getVid() {
        return vid;
    }

    public String getDefinition() {
        return definition;
    }

    /** In ms. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public ArrayList<String> getUrlList() {
        return urlList;
    }

    public void setUrlList(ArrayList<String> urlList) {
        this.urlList = urlList;
    }

    /**
     * False unless setIsCache is called; neither constructor sets it.
     */
    public boolean isCache() {
        return isCache;
    }

    public void setIsCache(boolean isCache) {
        this.isCache = isCache;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setCodeFormat(int codeFormat) {
        this.codeFormat = codeFormat;
    }

    public void setCodeRate(int codeRate) {
        this.codeRate = codeRate;
    }

    public boolean isStreaming() {
        return isStreaming;
    }

    public void setIsStreaming(boolean isStreaming) {
        this.isStreaming = isStreaming;
    }
}
