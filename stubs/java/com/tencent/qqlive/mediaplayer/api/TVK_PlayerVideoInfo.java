package com.tencent.qqlive.mediaplayer.api;

/**
 * Stands in for the video player SDK's video info; the members the download proxy calls
 * (PlayManagerImpl.setNextVid) and those the carousel player sets. It keeps what it is given.
 */
public class TVK_PlayerVideoInfo {

    private String playMode;

    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }

    public String getPlayMode() {
        return playMode;
    }

    private String vid;
    private String cid;
    private int playType;
    private int playerForceType;
    private boolean needCharge;
    private String reportExtraInfo;
    private int playWindowType;

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getVid() {
        return vid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCid() {
        return cid;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayerForceType(int playerForceType) {
        this.playerForceType = playerForceType;
    }

    public int getPlayerForceType() {
        return playerForceType;
    }

    public void setNeedCharge(boolean needCharge) {
        this.needCharge = needCharge;
    }

    public boolean isNeedCharge() {
        return needCharge;
    }

    public void setReportExtraInfo(String reportExtraInfo) {
        this.reportExtraInfo = reportExtraInfo;
    }

    public void setPlayWindowType(int playWindowType) {
        this.playWindowType = playWindowType;
    }
}
