/*
 * Music card built from a message's content. The string constructor takes title, summary, src and
 * cover from the "audio" element via XmlUtil. It derives lyricUrl from the songid query parameter.
 * The five fields cross process or component boundaries as a Parcelable in one fixed order.
 */
package com.tencent.device.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tencent.device.aio.XmlUtil;

public class TXQQMusicInfo implements Parcelable {
    /**
     * Where the lyric files are served; a run points it at a local server.
     */
    public static String LYRIC_BASE_URL = "http://music.qq.com/miniportal/static/lyric/";

    public String title;
    public String summary;
    public String src;
    public String cover;
    public String lyricUrl;

    public TXQQMusicInfo() {

    }

    public TXQQMusicInfo(String content) {
        TXQQMusicInfo qqMusicInfo = XmlUtil.getInstance().getObject(TXQQMusicInfo.class,
                content, "audio");
        try {
            // The id must be followed by "&": when it ends the content, indexOf gives -1, the next
            // substring throws, and lyricUrl stays null.
            String songId = content.substring(content.indexOf("songid=") + 7);
            songId = songId.substring(0, songId.indexOf("&"));
            int id = Integer.valueOf(songId);
            // Example: "songid=12345&" gives id 12345, bucket 12345 % 100 = 45, so lyricUrl ends
            // in "45/12345.xml".
            this.lyricUrl = LYRIC_BASE_URL+id%100+"/"+id+".xml";
        } catch (Exception e) {
            // A non-numeric id also lands here; parsing of the other fields is unaffected.
            Log.e("TXQQMusicInfo", "找不到歌词 " + qqMusicInfo);
        }
        // When XmlUtil yields null, title, summary, src and cover stay null and only lyricUrl may
        // be set.
        if (qqMusicInfo != null) {
            this.title = qqMusicInfo.title;
            this.summary = qqMusicInfo.summary;
            this.src = qqMusicInfo.src;
            this.cover = qqMusicInfo.cover;
        }
    }

    /**
     * Reads in the same order writeToParcel writes; changing one order without the other swaps
     * fields.
     */
    protected TXQQMusicInfo(Parcel in) {
        title = in.readString();
        summary = in.readString();
        src = in.readString();
        cover = in.readString();
        lyricUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(src);
        dest.writeString(cover);
        dest.writeString(lyricUrl);
    }

    public static final Creator<TXQQMusicInfo> CREATOR = new Creator<TXQQMusicInfo>() {
        @Override
        public TXQQMusicInfo createFromParcel(Parcel in) {
            return new TXQQMusicInfo(in);
        }

        @Override
        public TXQQMusicInfo[] newArray(int size) {
            return new TXQQMusicInfo[size];
        }
    };

    @Override
    public String toString() {
        return "TXQQMusicInfo{" +
                "title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", src='" + src + '\'' +
                ", cover='" + cover + '\'' +
                ", lyricUrl='" + lyricUrl + '\'' +
                '}';
    }
}
