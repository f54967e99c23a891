package com.tencent.ads.data;

import java.util.Map;

public class AdParams {

    private String adId;
    private String title;
    private boolean clickable;
    private boolean visible;
    private Map<String, String> extras;
    private int count;
    private String url;

    public AdParams(String adId) {
        this.adId = adId;
    }

    /**
     * @return the adId
     */
    public String getAdId() {
        return adId;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the clickable
     */
    public boolean getClickable() {
        return clickable;
    }

    /**
     * @param clickable the clickable to set
     */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * @return the visible
     */
    public boolean getVisible() {
        return visible;
    }

    /**
     * @param visible the visible to set
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * @return the extras
     */
    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * @param extras the extras to set
     */
    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    public String getUrl() {
        return url;
    }

}
