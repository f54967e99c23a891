/*
 * A three-field contact record parceled as uin, head URL and remark in that order, with nothing
 * else carried.
 */
package com.tencent.device.tvdemo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact as the voice assistant sees it (IVoiceAssitService.getContactList).
 */
public class ContactInfo implements Parcelable {
    public long uin;
    public String headUrl;
    public String remark;

    public ContactInfo() {
    }

    /**
     * The read order long, string, string must mirror writeToParcel, or the remote side gets
     * shifted fields.
     */
    protected ContactInfo(Parcel in) {
        uin = in.readLong();
        headUrl = in.readString();
        remark = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uin);
        dest.writeString(headUrl);
        dest.writeString(remark);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The CREATOR is what rebuilds ContactInfo objects when they are read from a parcel.
     */
    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
}
