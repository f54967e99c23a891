package com.tencent.device.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone user bound to this device. The owner bound it first; sharers were let in by the owner.
 */
public class TXBinderInfo extends TXContactInfo {
    public static final int BINDER_TYPE_OWNER = 1;
    public static final int BINDER_TYPE_SHARER = 2;

    public TXBinderInfo() {
        contactType = 1;
    }

    protected TXBinderInfo(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TXBinderInfo> CREATOR = new Parcelable.Creator<TXBinderInfo>() {
        @Override
        public TXBinderInfo createFromParcel(Parcel in) {
            return new TXBinderInfo(in);
        }

        @Override
        public TXBinderInfo[] newArray(int size) {
            return new TXBinderInfo[size];
        }
    };
}
