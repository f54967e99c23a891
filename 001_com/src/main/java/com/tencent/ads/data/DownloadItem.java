/*
 * Plain mutable holder for an ad's download: URL, an int status, a local file path, and
 * auto-download and auto-install flags. AdItem keeps one and its toString prints every field;
 * nothing here checks or links the values, so the flags default to false and the strings to null
 * until set.
 */
package com.tencent.ads.data;

public class DownloadItem {

    private String url;
    private int status;
    private String filePath;
    private boolean autoDownload;
    private boolean autoInstall;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

}
