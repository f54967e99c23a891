/*
 * Describes one storage volume: its ids, path, primary, removable and emulated flags, and mount
 * state. An instance can be built by parsing a platform volume's toString text, from explicit
 * values, by copying, or from a Parcel. writeToParcel and readFromParcel use the same field order,
 * so they must change together. Constructors, parsing and parcel reading all assign the path
 * through setPath.
 */
package com.tencent.qqmusicsdk.utils.storage;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qqmusicsdk.utils.Util4File;

/**
 * 由于mPath不再代表SD卡的根目录，故路径后会加一个"/"，使用到根目录路径的需注意使用delPathEndSeparator()，使用到子路径的EXAMPLE: /mnt/sdcard/qqmusic/
 * @ClassName: StorageVolume
 */
public class StorageVolume implements Parcelable
{

    private int mStorageId;
    private String mPath;
    private int mDescriptionId;
    private boolean mPrimary;
    private boolean mRemovable;
    private boolean mEmulated;
    private String mState;
    
    /**
     * Parses "name=value" tokens; fields that are missing or fail to parse keep their defaults of
     * 0, false or null.
     */
    public StorageVolume(String DEFInfomation){
        paserText(DEFInfomation);
    }
    
    public StorageVolume(String path, boolean isPrimary, boolean isRemovable, String state){
        setPath(path);
        mPrimary = isPrimary;
        mRemovable = isRemovable;
        mState = state;
    }
    
    public StorageVolume(){
    
    }
    
    /**
     * Copies only the path, the primary and removable flags and the state; storage id, description
     * id and emulated stay at their defaults.
     */
    public StorageVolume(StorageVolume sv){
        setPath(sv.getPath());
        mPrimary = sv.isPrimary();
        mRemovable = sv.isRemovable();
        mState = sv.getState();
    }
    
    
    public StorageVolume(Parcel in){
        readFromParcel(in);
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Booleans are written as 1 or 0, in the exact order that readFromParcel reads them back.
        dest.writeInt(mStorageId);
        dest.writeString(mPath);
        dest.writeInt(mDescriptionId);
        dest.writeInt(mPrimary ? 1 : 0);
        dest.writeInt(mRemovable ? 1 : 0);
        dest.writeInt(mEmulated ? 1 : 0);
        dest.writeString(mState);
    }
    
    public void readFromParcel(Parcel in){
        mStorageId = in.readInt();
        // Goes through setPath, so a null string leaves mPath null.
        setPath(in.readString());
        mDescriptionId = in.readInt();
        mPrimary = in.readInt() == 1 ? true : false;
        mRemovable = in.readInt() == 1 ? true : false;
        mEmulated = in.readInt() == 1 ? true : false;
        mState = in.readString();
    }
    
    public static final Parcelable.Creator<StorageVolume> CREATOR = new Creator<StorageVolume>() {

        @Override
        public StorageVolume createFromParcel(Parcel source)
        {
            return new StorageVolume(source);
        }

        @Override
        public StorageVolume[] newArray(int size)
        {
            return new StorageVolume[size];
        }
    };

    /**
     * Bracket and comma characters become spaces, the text is split on single spaces, and each
     * token is matched by field-name prefix. For example, "StorageVolume [mPath=/mnt/sdcard,
     * mRemovable=true]" yields tokens "mPath=/mnt/sdcard" and "mRemovable=true". A value
     * containing a space keeps only its first word.
     */
    private void paserText(String DEFInfomation){


        String DEFText = new String(DEFInfomation);

        DEFText = removeSymbols(DEFText);
        // Consecutive spaces produce empty tokens, which match no prefix and are ignored.
        String att[] = DEFText.split(" ");
        for (int j = 0; j < att.length; j++) {
            if (att[j].startsWith("mStorageId")) {
                try{
                    mStorageId = Integer.parseInt(att[j].substring(att[j].indexOf("=") + 1).trim());
                }
                catch(NumberFormatException e){
                }
            } else if (att[j].startsWith("mPath")) {
                setPath(att[j].substring(att[j].indexOf("=") + 1).trim());
            } else if (att[j].startsWith("mDescriptionId")) {
                try{
                    mDescriptionId = Integer.parseInt(att[j].substring(att[j].indexOf("=") + 1).trim());
                }
                catch (Exception e){
                }
            } else if (att[j].startsWith("mPrimary")) {
                try{
                    mPrimary = Boolean.parseBoolean(att[j].substring(att[j].indexOf("=") + 1).trim());
                }
                catch (Exception e){
                }
            } else if (att[j].startsWith("mRemovable")) {
                try{
                    mRemovable = Boolean.parseBoolean(att[j].substring(att[j].indexOf("=") + 1).trim());
                }
                catch (Exception e){
                }
            } else if (att[j].startsWith("mEmulated")) {
                try{
                    mEmulated = Boolean.parseBoolean(att[j].substring(att[j].indexOf("=") + 1).trim());
                }
                catch (Exception e){
                }
            } else if (att[j].startsWith("mState")) {
                try{
                    mState = att[j].substring(att[j].indexOf("=") + 1).trim();
                }
                catch (Exception e){
                }
            }
        }
    
    }

    public String getPath()
    {
        return mPath;
    }

    public boolean isRemovable()
    {
        return mRemovable;
    }

    public void setRemovable(boolean removable)
    {
        this.mRemovable = removable;
    }

    public boolean isEmulated()
    {
        return mEmulated;
    }

    public boolean isPrimary()
    {
        return mPrimary;
    }

    public int getStorageId()
    {
        return mStorageId;
    }

    public int getDescriptionId()
    {
        return mDescriptionId;
    }
    
    public String getState(){
        return mState;
    }
    
    /**
     * A null state is ignored and the previous value is kept.
     */
    protected void setState(String state){
        if (state != null){
            this.mState = state;
        }
    }
    
    /**
     * A null path is ignored; otherwise the value passes through addPathEndSeparator before being
     * stored.
     */
    protected void setPath(String path)
    {
        if (path != null){
            mPath = path;
            mPath.replaceAll("/$", "");
            mPath = Util4File.addPathEndSeparator(mPath);
        }
    }
    
    /**
     * Replaces each of the seven characters [ , ] { } ( ) with a space, keeping the string's
     * length unchanged.
     */
    public static String removeSymbols(String DefTextLine) {
        char[] info = DefTextLine.toCharArray();

        for (int i = 0; i < info.length; i++) {
            if ((info[i] == '[') || (info[i] == ',') || (info[i] == ']')
                    || (info[i] == '{') || (info[i] == '}') || (info[i] == '(')
                    || (info[i] == ')'))
                info[i] = ' ';
        }
        return new String(info);
    }

    @Override
    public String toString()
    {
        return "StorageVolume [mStorageId=" + mStorageId + ", mPath=" + mPath
                + ", mDescriptionId=" + mDescriptionId + ", mPrimary="
                + mPrimary + ", mRemovable=" + mRemovable + ", mEmulated="
                + mEmulated + ", mState=" + mState + "]";
    }
    
    
}
