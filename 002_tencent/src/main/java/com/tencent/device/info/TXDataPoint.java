/*
 * A parcelable data point made of a property id, its value text, a sequence number and a return
 * code, written and read as four fields in a fixed order.
 */
package com.tencent.device.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One data point: a property id with its value (JSON text).
 */
public class TXDataPoint implements Parcelable {
    public int property_id;
    public String property_val;
    public int sequence;
    public int ret_code;

    public TXDataPoint() {
    }

    /**
     * The read order int, string, int, int must mirror writeToParcel; the two methods have to
     * change together.
     */
    protected TXDataPoint(Parcel in) {
        property_id = in.readInt();
        property_val = in.readString();
        sequence = in.readInt();
        ret_code = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(property_id);
        dest.writeString(property_val);
        dest.writeInt(sequence);
        dest.writeInt(ret_code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Binder code rebuilds data points through this CREATOR, for example when reading typed lists.
     */
    public static final Creator<TXDataPoint> CREATOR = new Creator<TXDataPoint>() {
        @Override
        public TXDataPoint createFromParcel(Parcel in) {
            return new TXDataPoint(in);
        }

        @Override
        public TXDataPoint[] newArray(int size) {
            return new TXDataPoint[size];
        }
    };

    @Override
    public String toString() {
        return "TXDataPoint{property_id=" + property_id + ", property_val='" + property_val
                + "', sequence=" + sequence + ", ret_code=" + ret_code + '}';
    }
}
