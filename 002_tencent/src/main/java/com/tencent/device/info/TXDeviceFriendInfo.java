/*
 * Marks a contact as a device friend by fixing contactType at 2. It parcels exactly as its
 * TXContactInfo base does.
 */
package com.tencent.device.info;

import android.os.Parcel;
import android.os.Parcelable;

public class TXDeviceFriendInfo extends TXContactInfo{

    public TXDeviceFriendInfo() {
        contactType = 2;
    }

    /**
     * Copies only uin, headUrl, type, remark and onLine from the given contact; contactType is
     * forced to 2 whatever the source held.
     */
    public TXDeviceFriendInfo(TXContactInfo friend) {
        contactType = 2;
        uin = friend.uin;
        headUrl = friend.headUrl;
        type = friend.type;
        remark = friend.remark;
        onLine = friend.onLine;
    }

    /**
     * Leaves every field to the base constructor, matching writeToParcel, which only delegates, so
     * the read and write orders stay paired.
     */
    protected TXDeviceFriendInfo(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<TXDeviceFriendInfo> CREATOR = new Parcelable.Creator<TXDeviceFriendInfo>() {
        @Override
        public TXDeviceFriendInfo createFromParcel(Parcel in) {
            return new TXDeviceFriendInfo(in);
        }

        @Override
        public TXDeviceFriendInfo[] newArray(int size) {
            return new TXDeviceFriendInfo[size];
        }
    };
}
