/*
 * Holds, in one lazily created instance, the retry count, request timeout and hosts that CGI
 * requests use. Each field has a setter, and most also have a getter for the request code to read.
 * Nothing validates the values here, so a host stays null until its setter runs.
 */
package com.tencent.httpproxy.cgi;

/**
 * Where and how the proxy reaches its CGI servers (vinfo, vkey, bkey, time): set from the
 * server config's "httpproxy_config". A host is the CGI's URL, with or without "http://".
 */
public class ReportManager {

    private static ReportManager instance;

    /**
     * CgiClient gives each host this many attempts, treating any value below 1 as 1.
     */
    private int cgiRetryTime = 1;
    /**
     * 10 seconds by default; CgiClient applies it to both connecting and reading, and
     * HttpURLConnection treats 0 as no timeout at all.
     */
    private int cgiRequestTimeout = 10000;
    private String timeCgiHost;
    /**
     * Each CGI has a host and a second host whose field name ends in Bk; only the open vinfo and
     * vkey CGIs have a single host.
     */
    private String timeCgiHostBk;
    private String vinfoCgiHost;
    private String vinfoCgiHostBk;
    private String vkeyCgiHost;
    private String vkeyCgiHostBk;
    private String bkeyCgiHost;
    private String bkeyCgiHostBk;
    private String openVinfoCgiHost;
    private String openVkeyCgiHost;

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public void setCgiRetryTime(int times) {
        cgiRetryTime = times;
    }

    public int getCgiRetryTime() {
        return cgiRetryTime;
    }

    /** Milliseconds for connecting and for reading. */
    public void setCgiRequestTimeout(int timeout) {
        cgiRequestTimeout = timeout;
    }

    public int getCgiRequestTimeout() {
        return cgiRequestTimeout;
    }

    public void setTimeCgiHost(String host) {
        timeCgiHost = host;
    }

    public void setTimeCgiHostBk(String host) {
        timeCgiHostBk = host;
    }

    public void setVinfoCgiHost(String host) {
        vinfoCgiHost = host;
    }

    public String getVinfoCgiHost() {
        return vinfoCgiHost;
    }

    public void setVinfoCgiHostBk(String host) {
        vinfoCgiHostBk = host;
    }

    public String getVinfoCgiHostBk() {
        return vinfoCgiHostBk;
    }

    public void setVkeyCgiHost(String host) {
        vkeyCgiHost = host;
    }

    public String getVkeyCgiHost() {
        return vkeyCgiHost;
    }

    public void setVkeyCgiHostBk(String host) {
        vkeyCgiHostBk = host;
    }

    public String getVkeyCgiHostBk() {
        return vkeyCgiHostBk;
    }

    public void setBkeyCgiHost(String host) {
        bkeyCgiHost = host;
    }

    public String getBkeyCgiHost() {
        return bkeyCgiHost;
    }

    public void setBkeyCgiHostBk(String host) {
        bkeyCgiHostBk = host;
    }

    public String getBkeyCgiHostBk() {
        return bkeyCgiHostBk;
    }

    public void setOpenVinfoCgiHost(String host) {
        openVinfoCgiHost = host;
    }

    public String getOpenVinfoCgiHost() {
        return openVinfoCgiHost;
    }

    public void setOpenVkeyCgiHost(String host) {
        openVkeyCgiHost = host;
    }

    public String getOpenVkeyCgiHost() {
        return openVkeyCgiHost;
    }
}
