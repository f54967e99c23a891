/*
 * Contact record exchanged between processes and the base of TXBinderInfo; it travels as six
 * fields in a fixed order, and equality and hashing use only uin.
 */
package com.tencent.device.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact of this device: a binder (contactType 1) or a device friend (contactType 2).
 */
public class TXContactInfo implements Parcelable {
    public long uin;
    public int type;
    public String headUrl;
    public String remark;
    public int contactType;
    public int onLine;

    public TXContactInfo() {
    }

    public TXContactInfo(long uin) {
        this.uin = uin;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; subclasses such as
     * TXBinderInfo reuse this, so adding a field means changing both methods together.
     */
    protected TXContactInfo(Parcel in) {
        uin = in.readLong();
        type = in.readInt();
        headUrl = in.readString();
        remark = in.readString();
        contactType = in.readInt();
        onLine = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uin);
        dest.writeInt(type);
        dest.writeString(headUrl);
        dest.writeString(remark);
        dest.writeInt(contactType);
        dest.writeInt(onLine);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TXContactInfo> CREATOR = new Creator<TXContactInfo>() {
        @Override
        public TXContactInfo createFromParcel(Parcel in) {
            return new TXContactInfo(in);
        }

        @Override
        public TXContactInfo[] newArray(int size) {
            return new TXContactInfo[size];
        }
    };

    /**
     * Because of instanceof, a TXBinderInfo and a TXContactInfo with the same uin are equal; type,
     * remark and the other fields are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof TXContactInfo && ((TXContactInfo) obj).uin == uin;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit uin into an int: uin 0x100000002 gives 0x100000002 ^ 1 = 0x100000003,
        // which truncates to 3.
        return (int) (uin ^ (uin >>> 32));
    }

    @Override
    public String toString() {
        return "TXContactInfo{uin=" + uin + ", type=" + type + ", headUrl='" + headUrl
                + "', remark='" + remark + "', contactType=" + contactType + ", onLine=" + onLine + '}';
    }
}
