package com.tencent.ads.data;

import java.io.Serializable;

public class ReportClickItem implements Serializable {

    private static final long serialVersionUID = 6687233265038780146L;

    private int type;
    private int source = 1; // 1：API点击上报 2：SDK点击上报
    private String url;

    /**
     * @param type the type to set
     */
    public void setClickType(int type) {
        this.type = type;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param source the source to set
     */
    public void setReportType(int source) {
        this.source = source;
    }

    /**
     * @return the source
     */
    public int getSource() {
        return source;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ReportClickItem[");

        if (source == 1) {
            sb.append("API");
        } else if (source == 2) {
            sb.append("SDK");
        } else {
            sb.append("");
        }

        sb.append("-");

        if (type == 1) {
            sb.append("");
        } else if (type == 2) {
            sb.append("");
        } else {
            sb.append("");
        }

        sb.append("->").append(url);

        return sb.toString();
    }

}
