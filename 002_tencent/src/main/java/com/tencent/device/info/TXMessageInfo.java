/*
 * Serializable chat message record with integer codes for message kind, chat kind and send status.
 * Each new instance gets an id built from the current time in milliseconds times 100 plus a static
 * counter that cycles through 0–99. Equality and hashing rest on that id alone. getContent prefers
 * displayContent over the raw content.
 */
package com.tencent.device.info;

import java.io.Serializable;
import java.util.ArrayList;

public class TXMessageInfo implements Serializable {
    //消息类型
    public static final int TYPE_TEXT               = 0;  //文本类型
    public static final int TYPE_AUDIO              = 1;  //音频类型
    public static final int TYPE_VIDEO              = 2;  //视频类型
    public static final int TYPE_PICTURE            = 3;  //图片类型
    public static final int TYPE_PICTURE_URL        = 4;  //图片类型
    public static final int TYPE_NOTIFY             = 5;  //通知类型
    public static final int TYPE_VIDEO_CHAT_CHANNELED  = 6;  //频道视频聊天记录消息类型
    public static final int TYPE_VIDEO_CHAT_NOT_CHANNEL = 7;  //非频道视频聊天记录消息类型
    public static final int TYPE_STRUCT             = 8;  //结构化消息类型
    public static final int TYPE_QQ_MUSIC           = 9;

    public static final int TYPE_ADD_FRIEND         = 101;
    public static final int TYPE_SYSTEM             = 100;  //系统消息类型

    //聊天类型
    public static final int TYPE_CHAT_DEVICE        = 0;
    public static final int TYPE_CHAT_QQ            = 1;

    //发送消息状态类型
    public static final int TYPE_STATUS_RECEIVING   = 0;
    public static final int TYPE_STATUS_SUCCESS     = 1;
    public static final int TYPE_STATUS_FAIL        = 2;

    /**
     * The -1 is only the initializer; every constructor run overwrites it with the time-based id.
     */
    public long id = -1;
    public int msgId;
    public String content;
    public String displayContent;//显示内容
    public String thumbPath;
    public String filePath;
    /**
     * Defaults to TYPE_TEXT; the kind codes run 0–9 plus 100 and 101.
     */
    public int type = 0;
    /**
     * Defaults to TYPE_CHAT_DEVICE.
     */
    public int chatType = 0;
    public String sender;
    public ArrayList<String> receiver;
    public long time;
    public int status;
    public int errorCode;
    public long fileSize;
    public int duration;
    public String title;
    public String digest;
    public String guideWords;
    public String jumpUrl;
    public boolean readed;
    public boolean played;
    /**
     * Shared by all instances; it supplies the low two decimal digits of each new id.
     */
    private static int flag = 0;

    /**
     * 获取显示的消息内容，若有displayContent，优先显示
     */
    public String getContent() {
        if (displayContent != null) {
            return displayContent;
        }
        return content;
    }

    public TXMessageInfo() {
        // Example: at 1234 ms with flag 7 the id is 123407, so up to 100 messages made in the same
        // millisecond get distinct ids.
        id = System.currentTimeMillis() * 100 + flag;
        flag++;
        // Wrapping at 100 keeps flag below the multiplier, so it never spills into the time
        // digits.
        if (flag == 100) {
            flag = 0;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TXMessageInfo) {
            TXMessageInfo messageInfo = (TXMessageInfo) obj;
            // Two messages with identical content but different ids are not equal.
            return messageInfo.id == id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does, so equal ids always give
        // equal hashes.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "TXMessageInfo{" +
                "id=" + id +
                ", msgId=" + msgId +
                ", content='" + content + '\'' +
                ", displayContent='" + displayContent + '\'' +
                ", thumbPath='" + thumbPath + '\'' +
                ", filePath='" + filePath + '\'' +
                ", type=" + type +
                ", chatType=" + chatType +
                ", sender='" + sender + '\'' +
                ", receiver=" + receiver +
                ", time=" + time +
                ", status=" + status +
                ", errorCode=" + errorCode +
                ", fileSize=" + fileSize +
                ", duration=" + duration +
                ", title='" + title + '\'' +
                ", digest='" + digest + '\'' +
                ", guideWords='" + guideWords + '\'' +
                ", jumpUrl='" + jumpUrl + '\'' +
                '}';
    }
}
