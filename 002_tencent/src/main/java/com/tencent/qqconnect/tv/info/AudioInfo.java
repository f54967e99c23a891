/*
 * Serializable record of one playable audio item: its stream, cover and lyric URLs, display text
 * and an integer source type, whose two defined values are the TYPE_ constants. toString prints
 * every field for logging.
 */
package com.tencent.qqconnect.tv.info;

import java.io.Serializable;

public class AudioInfo implements Serializable{
    /**
     * 音频来源
     */
    public static final int TYPE_FM = 0;
    public static final int TYPE_QQ_MUSIC = 1;


    public String play_url;

    public String cover_url;

    public String title;

    public String subtitle;

    public String author;

    public String lyricUrl;

    public int type;
    @Override
    public String toString() {
        return "AudioInfo{" +
                "play_url='" + play_url + '\'' +
                ", cover_url='" + cover_url + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", author='" + author + '\'' +
                ", lyricUrl='" + lyricUrl + '\'' +
                ", type=" + type +
                '}';
    }
}
