package com.tencent.ads.service;

import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.view.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the ad server answered for one request: the ad items, the video's ids and duration, the
 * user's vip state and the ticker (mid-roll and overlay) times of the video.
 */
public class AdResponse {
    private final AdRequest adRequest;
    private final String vid;
    private final String cid;
    private final String aid;
    private final String oid;
    private final int adType;
    private AdItem[] adItems;
    private String vip;
    private String adFlag;
    private String tpid;
    private int duration;
    private ArrayList<AdTickerInfo> tickers;

    public AdResponse(AdRequest adRequest, String vid, String cid, String aid, String oid, int adType) {
        this.adRequest = adRequest;
        this.vid = vid;
        this.cid = cid;
        this.aid = aid;
        this.oid = oid;
        this.adType = adType;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public String getVid() {
        return vid;
    }

    public String getCid() {
        return cid;
    }

    public String getAid() {
        return aid;
    }

    public String getOid() {
        return oid;
    }

    public int getAdType() {
        return adType;
    }

    public AdItem[] getAdItemArray() {
        return adItems;
    }

    public void setAdItemArray(AdItem[] adItems) {
        this.adItems = adItems;
    }

    public AdItem[] getAdItems() {
        return adItems;
    }

    public void setAdItems(AdItem[] adItems) {
        this.adItems = adItems;
    }

    /** The video's ids, vip state and duration, handed to the player with the ad videos. */
    public Map<String, String> getExtraInfo() {
        Map<String, String> info = new HashMap<String, String>();
        info.put("vid", vid);
        info.put("cid", cid);
        info.put("aid", aid);
        info.put("oid", oid);
        info.put("tpid", tpid);
        info.put("vip", vip);
        info.put("duration", String.valueOf(duration));
        return info;
    }

    /** The server's ad flag of the video: "1" Warner, "2" HBO, else a normal video. */
    public String getSpecialVideoType() {
        return adFlag;
    }

    /** "1" vip, "10" sports vip. */
    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setAdFlag(String adFlag) {
        this.adFlag = adFlag;
    }

    public String getTpid() {
        return tpid;
    }

    public void setTpid(String tpid) {
        this.tpid = tpid;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Duration of the video (not the ads), in seconds as the server gives it. */
    public int getVideoDuration() {
        return duration;
    }

    public void setTickers(ArrayList<AdTickerInfo> tickers) {
        this.tickers = tickers;
    }

    public ArrayList<AdTickerInfo> getTickers() {
        return tickers;
    }

    /** The tickers as kept for a continued play of the video. */
    public ArrayList<AdTickerInfo> getTickerData() {
        return tickers;
    }

    public static ArrayList<AdTickerInfo> toTickerInfo(ArrayList<AdTickerInfo> tickers) {
        return convertTickerInfos(tickers);
    }

    public static ArrayList<AdTickerInfo> convertTickerInfos(List<AdTickerInfo> tickers) {
        return tickers == null ? new ArrayList<AdTickerInfo>() : new ArrayList<AdTickerInfo>(tickers);
    }

    public static ArrayList<AdTickerInfo> parseTickerInfoList(ArrayList<AdTickerInfo> tickerData) {
        return tickerData == null ? null : new ArrayList<AdTickerInfo>(tickerData);
    }
}
