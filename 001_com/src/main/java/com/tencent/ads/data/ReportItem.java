/*
 * Pairs a report URL and an int type, fixed at construction, with a reported flag that starts
 * false and changes only through setReported. It is Serializable with a fixed serialVersionUID;
 * toString prints type then URL, so type 2 with url u gives ReportItem[2-->u].
 */
package com.tencent.ads.data;

import java.io.Serializable;

public class ReportItem implements Serializable {

    private static final long serialVersionUID = 5592076173502819895L;

    private String url;
    private int type;
    private boolean reported;

    public ReportItem(String url, int type) {
        this.url = url;
        this.type = type;
        this.reported = false;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @return the reported
     */
    public boolean isReported() {
        return reported;
    }

    /**
     * @param reported the reported to set
     */
    public void setReported(boolean reported) {
        this.reported = reported;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ReportItem[");

        sb.append(type).append("-->").append(url).append("]");

        return sb.toString();
    }

}
