package com.tencent.ktsdk.rotate.player;

/**
 * A programme of a carousel channel: the video, its length (s), when it starts on the channel
 * (epoch s), how far into it the channel is now (s) and whether it is charged (drm).
 */
public class RotateVideo {
    private final String svid;
    private final String cid;
    private final String title;
    private final long duration;
    private final long playTime;
    private final int drm;
    private long timeOffset;

    public RotateVideo(String svid, String cid, String title, long duration, long playTime, int drm) {
        this.svid = svid;
        this.cid = cid;
        this.title = title;
        this.duration = duration;
        this.playTime = playTime;
        this.drm = drm;
    }

    public long getDuration() {
        return duration;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    public long getPlayTime() {
        return playTime;
    }

    public String getSvid() {
        return svid;
    }

    public String getCid() {
        return cid;
    }

    public int getDrm() {
        return drm;
    }

    public String getTitle() {
        return title;
    }
}
