/*
 * Immutable holder of an ad landing page's share card: logo, title, description and link, each
 * fixed at construction.
 */
package com.tencent.tads.data;

/**
 * Share card of an ad's landing page.
 */
public class AdShareInfo {
    private final String logo;
    private final String title;
    private final String description;
    private final String url;

    public AdShareInfo(String logo, String title, String description, String url) {
        this.logo = logo;
        this.title = title;
        this.description = description;
        this.url = url;
    }
}
