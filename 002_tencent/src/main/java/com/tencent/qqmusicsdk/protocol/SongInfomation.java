package com.tencent.qqmusicsdk.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qqmusicsdk.utils.Util4File;

/**
 * 歌曲信息
 *
 */
public class SongInfomation implements Parcelable {

	/**
	 * Given name of the music
	 */
	private String songName;

	/**
	 * 歌曲id，如果是新增的歌曲，请置为0
	 * The id for local music, if is the song added by user, set to 0
	 */
	private long id = 0;

	/**
	 * download to local music file path, 
	 * 
	 */
	private String filePath;

	/**
	 * 歌曲时长
	 * 
	 */
	private long duration;

	/**
	 * 歌曲链接
	 * 
	 */
	private String url;

	/**
	 * Whether it can be played.
	 * 
	 */
	private boolean canPlay = true;

	/**
	 * Download bit rate
	 * 
	 */
	private int downloadBitRate = 0;
	
	private long timeStamp = 0;
	
	private boolean isNextSong = false;
	
	public boolean isNextSong() {
		return isNextSong;
	}

	public void setNextSong(boolean isNextSong) {
		this.isNextSong = isNextSong;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public SongInfomation(long songid) {
		this.id = songid;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Changing the order on one side
	 * only shifts every later field. canPlay and isNextSong are not read here, so they keep their
	 * defaults.
	 */
	protected SongInfomation(Parcel in) {
		songName = in.readString();
		id = in.readLong();
		filePath = in.readString();
		duration = in.readLong();
		url = in.readString();
		downloadBitRate = in.readInt();
		timeStamp = in.readLong();
	}

	public static final Creator<SongInfomation> CREATOR = new Creator<SongInfomation>() {
		@Override
		public SongInfomation createFromParcel(Parcel in) {
			return new SongInfomation(in);
		}

		@Override
		public SongInfomation[] newArray(int size) {
			return new SongInfomation[size];
		}
	};

	/**
	 * Get name of song
	 * 
	 */
	public String getName() {
		return songName;
	}

	/**
	 * Set name of song
	 * 
	 */
	public void setName(String name) {
		this.songName = name;
	}

	/**
	 * 获取歌曲ID
	 * 
	 */
	public long getId() {
		return id;
	}

	/**
	 * 设置歌曲ID
	 * 
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Get music path in local
	 * 
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * Set music path in local
	 * 
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Get music duration
	 * 
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * Set music duration
	 * 
	 */
	public void setDuration(long newDuration) {
		this.duration = newDuration;
	}

	/**
	 * Get music url
	 * 
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Set music url
	 * 
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public void setCanPlay(boolean canPlay) {
		this.canPlay = canPlay;
	}

	public boolean canPlay() {
		return canPlay;
	}

	/**
	 * Get music download bit rate
	 *
	 */
	public int getDownloadBitRate() {
		return downloadBitRate;
	}

	/**
	 * Set music download bit rate
	 */
	public void setDownloadBitRate(int downloadBitRate) {
		this.downloadBitRate = downloadBitRate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor field for field.
		dest.writeString(songName);
		dest.writeLong(id);
		dest.writeString(filePath);
		dest.writeLong(duration);
		dest.writeString(url);
		dest.writeInt(downloadBitRate);
		dest.writeLong(timeStamp);
	}

	/**
	 * Identity depends on the id. A positive id compares by id. Otherwise filePath is compared, or
	 * url when filePath is null. In every case timeStamp must also match, so the same song queued
	 * at two timestamps is unequal. With id <= 0 and both paths null, nothing is equal, not even
	 * the object itself.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof SongInfomation))
			return false;

		SongInfomation si = (SongInfomation) o;
		if (id > 0) {
			if (id == si.id && timeStamp == si.timeStamp) {
				return true;
			}
		} else {
			if (filePath != null) {
				if (filePath.equals(si.filePath) && timeStamp == si.timeStamp) {
					return true;
				}
			} else if(url != null) {
				if (url.equals(si.url) && timeStamp == si.timeStamp) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only timeStamp takes part, as it is the one field every equal pair always shares.
	 */
	@Override
	public int hashCode() {
		return (int) (timeStamp ^ (timeStamp >>> 32));
	}
	
	/**
	 * Copies identity and timing fields. canPlay, downloadBitRate and isNextSong keep this
	 * object's values. A null argument leaves everything unchanged.
	 */
	public boolean copyFrom(SongInfomation si) {
		if (si != null) {
		    this.songName = si.songName;
		    this.id = si.id;
		    this.filePath = si.filePath;
		    this.duration = si.duration;
		    this.url = si.url;
		    this.timeStamp = si.timeStamp;
		}
		return false;
	}
	
	/**
	 * True only when the file exists on disk now, not merely when filePath is set.
	 */
	public boolean isLocalMusic() {
		return Util4File.isExists(filePath);
	}
	
	public String getFileNameInDisk() {
		// songName must be non-null here. The name is the sum of two string hashes.
		int res = (id + "_").hashCode() + songName.hashCode();
		String result = "";
		// A negative sum drops its sign and gains a leading "0": -123 gives "0123" and 123 gives
		// "123", so the two never collide.
		if ( res < 0 ) {
			result = "0" + res * -1;
		} else {
			result = "" + res;
		}
		return result;
	}
}
