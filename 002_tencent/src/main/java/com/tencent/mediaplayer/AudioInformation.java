/*
 * Holds the stream information of one audio file and carries it across Parcels. writeToParcel and
 * the Parcel constructor handle the five fields in one shared order and with matching types (int,
 * long, int, long, String), and CREATOR rebuilds an instance through that constructor.
 */
package com.tencent.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stream information of an audio file: channels, sample rate, bytes per sample, duration (ms) and
 * format name.
 */
public class AudioInformation implements Parcelable {

    private int mChannels;
    private long mSampleRate;
    /**
     * Bytes per sample, e.g. 2 for 16-bit PCM; a value of 0 or less means unknown, and
     * AudioRecognition.getAudioBitDept then measures it by decoding.
     */
    private int mBitDept;
    private long mDuration;
    private String mFormat;

    public AudioInformation() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts and corrupts every field after the change.
     */
    protected AudioInformation(Parcel in) {
        mChannels = in.readInt();
        mSampleRate = in.readLong();
        mBitDept = in.readInt();
        mDuration = in.readLong();
        mFormat = in.readString();
    }

    public static final Creator<AudioInformation> CREATOR = new Creator<AudioInformation>() {
        @Override
        public AudioInformation createFromParcel(Parcel in) {
            return new AudioInformation(in);
        }

        @Override
        public AudioInformation[] newArray(int size) {
            return new AudioInformation[size];
        }
    };

    public int getChannels() {
        return mChannels;
    }

    public void setChannels(int channels) {
        mChannels = channels;
    }

    public long getSampleRate() {
        return mSampleRate;
    }

    public void setSampleRate(long sampleRate) {
        mSampleRate = sampleRate;
    }

    public int getBitDept() {
        return mBitDept;
    }

    public void setBitDept(int bitDept) {
        mBitDept = bitDept;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public String getFormat() {
        return mFormat;
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mChannels);
        dest.writeLong(mSampleRate);
        dest.writeInt(mBitDept);
        dest.writeLong(mDuration);
        dest.writeString(mFormat);
    }

    @Override
    public String toString() {
        return "AudioInformation{format=" + mFormat + ", channels=" + mChannels + ", sampleRate="
                + mSampleRate + ", bitDept=" + mBitDept + ", duration=" + mDuration + "}";
    }
}
