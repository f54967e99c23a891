/*
 * Holds one ad's data as plain fields: id, title, content and type, image URL, bitmap and size,
 * click target, click text and open type, report and ping URLs, plus download, video, share and
 * rich-media settings. Callers fill it with setters and read it with getters; apart from isClicked
 * and toString, every method just stores or returns a field. A few getters carry names that differ
 * from the field they read, so pair getters with setters by field rather than by name.
 */
package com.tencent.ads.data;

import android.graphics.Bitmap;

import com.tencent.tads.data.AdShareInfo;

import java.util.ArrayList;

/**
 * 广告项
 */
public class AdItem {

    private String id;
    private int duration;
    private String title;
    private String type;
    private String content;
    private String imageUrl;
    private int width;
    private int height;
    private int loopCount;
    private long timestamp;
    /**
     * Stays null until setImage is called; the image URL and the bitmap are held separately, so
     * setting one does not fill the other.
     */
    private Bitmap image = null;
    private String clickText;
    private String clickUrl;
    private String openUrlType;
    private String extraUrl;
    /**
     * Single report entry, kept apart from the reportItems array and from pingReports; each has
     * its own setter and none is derived from another.
     */
    private ReportItem reportItem;
    private ReportItem[] reportItems;
    /**
     * Read only through isClicked, which treats any value other than Y (in any case) as clickable.
     */
    private String noClick;
    private ReportClickItem[] clickReports;
    private ReportItem[] pingReports;
    private boolean downloadEnabled;
    private boolean trueView;

    /**
     * The only transient field, so serializers that honour that modifier leave it out.
     */
    private transient AdShareInfo shareInfo = null;
    private DownloadItem downloadItem; 
    private AdVideoItem videoItem;
    private ArrayList<String> urlList;
    private boolean richMedia;
    private boolean skippable;
    private boolean richMediaAd;
    private String richMediaData;
    /**
     * Starts false and changes only through setRichMediaReady; nothing in this class sets it when
     * richMediaData is stored.
     */
    private boolean richMediaReady = false;

    public AdItem() {
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getDuration() {
        return duration;
    }

    public ReportItem getReportItem() {
        return reportItem;
    }

    public ReportItem[] getReportItems() {
        return reportItems;
    }

    /**
     * Returns true when noClick is null or anything but Y compared ignoring case: null gives true,
     * "N" gives true, "y" gives false.
     */
    public boolean isClicked() {
        return (null == noClick || !noClick.equalsIgnoreCase("Y")) ? true : false;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setReportItem(ReportItem reportItem) {
        this.reportItem = reportItem;
    }

    public ReportClickItem[] getClickReports() {
        return clickReports;
    }

    public void setClickReports(ReportClickItem[] clickReports) {
        this.clickReports = clickReports;
    }

    public void setReportItems(ReportItem[] reportItems) {
        this.reportItems = reportItems;
    }

    public void setNoClick(String noClick) {
        this.noClick = noClick;
    }

    /**
     * @return the extraUrl
     */
    public String getExtraUrl() {
        return extraUrl;
    }

    public void setExtraUrl(String extraUrl) {
        this.extraUrl = extraUrl;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int count) {
        this.loopCount = count;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public ReportItem[] getPingReports() {
        return pingReports;
    }

    public void setPingReports(ReportItem[] pingReports) {
        this.pingReports = pingReports;
    }

    public String getOpenUrlType() {
        return openUrlType;
    }

    public void setOpenUrlType(String openUrlType) {
        this.openUrlType = openUrlType;
    }

    /**
     * Returns clickText as stored by setClickText; the getter name differs from the field.
     */
    public String getClickTextDesc() {
        return clickText;
    }

    public void setClickText(String clickText) {
        this.clickText = clickText;
    }

    public boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    public void setDownloadEnabled(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;
    }

    public void setShareInfo(AdShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public AdShareInfo getShareInfo() {
        return shareInfo;
    }

    public DownloadItem getDownloadItem() {
        return downloadItem;
    }

    public void setDownloadItem(DownloadItem downloadItem) {
        this.downloadItem = downloadItem;
    }

    public AdVideoItem getVideoItem() {
        return videoItem;
    }

    public void setVideoItem(AdVideoItem videoItem) {
        this.videoItem = videoItem;
    }

    /**
     * @return the clickUrl
     */
    public String getClickUrl() {
        return clickUrl;
    }

    /**
     * @param clickUrl the clickUrl to set
     */
    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /**
     * @return the urlList
     */
    public ArrayList<String> getUrlList() {
        // Returns the stored list itself, not a copy, so a caller's changes show in this item and
        // in toString.
        return urlList;
    }

    /**
     * @param urlList the urlList to set
     */
    public void setUrlList(ArrayList<String> urlList) {
        this.urlList = urlList;
    }

    /**
     * @return the richMedia
     */
    public boolean isRichMedia() {
        return richMedia;
    }

    /**
     * @param richMedia the richMedia to set
     */
    public void setRichMedia(boolean richMedia) {
        this.richMedia = richMedia;
    }

    /**
     * @return the skippable
     */
    public boolean isFullScreenClickable() {
        // Reads skippable, the field written by setSkippable; no other getter exposes it.
        return skippable;
    }

    /**
     * @param skippable the skippable to set
     */
    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    /**
     * @return the richMediaAd
     */
    public boolean isBlurPause() {
        // Reads richMediaAd, written by setRichMediaAd, which is separate from richMedia and its
        // isRichMedia getter.
        return richMediaAd;
    }

    /**
     * @param richMediaAd the richMediaAd to set
     */
    public void setRichMediaAd(boolean richMediaAd) {
        this.richMediaAd = richMediaAd;
    }
    
    /**
     * @return the richMediaData
     */
    public String getRichMediaData() {
        return richMediaData;
    }
    
    /**
     * @param richMediaData the richMediaData to set
     */
    public void setRichMediaData(String richMediaData) {
        this.richMediaData = richMediaData;
    }
    
    /**
     * @param richMediaReady the richMediaReady to set
     */
    public void setRichMediaReady(boolean richMediaReady) {
        this.richMediaReady = richMediaReady;
    }
    
    /**
     * @return the richMediaReady
     */
    public boolean isRichMediaReady(){
        return richMediaReady;
    }
    
    public boolean isTrueView() {
        return trueView;
    }

    public void setTrueView(boolean trueView) {
        this.trueView = trueView;
    }

    @Override
    public String toString() {
        // Builds a one-line summary for logs: fixed fields first, then size and URL list, download
        // details and rich-media data only when their conditions hold.
        StringBuilder sb = new StringBuilder("AdItem{");

        sb.append("").append("=").append(this.timestamp);
        sb.append("").append("=").append(this.content);
        sb.append(",dura").append("=").append(this.duration);
        sb.append(",type").append("=").append(this.type);
        sb.append(",noClick").append("=").append(this.noClick);
        sb.append(",lcount").append("=").append(this.loopCount);
        sb.append(",openUrlType").append("=").append(this.openUrlType);
        sb.append(",clickText").append("=").append(this.clickText);

        // Width, height and urlList appear only for one type value, matched ignoring case; a null
        // type never matches, since equalsIgnoreCase returns false for null.
        if ("".equalsIgnoreCase(this.type)) {
            sb.append(",width").append("=").append(this.width);
            sb.append(",height").append("=").append(this.height);
            sb.append(",urlList").append("=").append(this.urlList);
        }

        // Download details depend on downloadEnabled alone; with the flag on but no DownloadItem
        // attached, the text reads downloadItem=null.
        if (downloadEnabled) {
            if (downloadItem != null) {
                sb.append(",downloadItem").append("=[");
                sb.append(downloadItem.getUrl()).append(" ");
                sb.append(downloadItem.getStatus()).append(" ");
                sb.append(downloadItem.getFilePath()).append(" ");
                // The two flags are printed only when true, so an item with neither shows just
                // URL, status and path.
                if (downloadItem.isAutoDownload()) {
                    sb.append("AutoDownload ");
                }
                if (downloadItem.isAutoInstall()) {
                    sb.append("AutoInstall");
                }
                sb.append("]");
            } else {
                sb.append(",downloadItem").append("=").append("null");
            }
        }

        // Keyed on richMedia, not on richMediaAd, so an item flagged only through setRichMediaAd
        // prints no data here.
        if (richMedia) {
            sb.append(",RichMediaAd").append("=").append(this.richMediaData);
        }
        if(trueView){
            sb.append(",isTrueView");
        }
        sb.append("}");

        return sb.toString();
    }

}
