/*
 * Keeps an ordered list of cached song file paths in the directory from
 * StorageHelper.getFilePath(26), saves that list in SharedPreferences, and trims the list and the
 * files on disk to a song count and a megabyte budget chosen from free space. The constructor
 * reads the stored list, joined by "@;", and then matches it against the files in the directory.
 * save moves a finished buffer file to a path built from the song and bit rate, broadcasts
 * ACTION_CACHE_ADD, and passes the path to replace, which appends it as newest and evicts from the
 * oldest end. Code that touches the list holds the lock object, and each change that calls
 * writeDatas persists it again.
 */
package com.tencent.qqmusicsdk.player.playermanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.StatFs;

import com.tencent.qqmusicsdk.protocol.SongInfomation;
import com.tencent.qqmusicsdk.sdklog.SDKLog;
import com.tencent.qqmusicsdk.service.QQMusicServiceBindHelper;
import com.tencent.qqmusicsdk.utils.Util4File;
import com.tencent.qqmusicsdk.utils.storage.QFile;
import com.tencent.qqmusicsdk.utils.storage.StorageHelper;

import java.io.File;
import java.util.ArrayList;

public class CacheSongManager {

    private static final String TAG = "CacheSongManager";

    public static final String ACTION_CACHE_ADD = "com.tencent.qqmusicplayerprocess.audio.playermanager.CacheSongManager.ACTION_CACHE_ADD";
    public static final String ACTION_CACHE_DELETE = "com.tencent.qqmusicplayerprocess.audio.playermanager.CacheSongManager.ACTION_CACHE_DELETE";

    private static CacheSongManager mInstance;

    /**
     * 缓存歌曲数量，普通空间条件下
     */
    public static final int NORMAL_MAX_CACHE = 20;

    /**
     * 缓存歌曲数量，较小空间条件下
     */
    public static final int SMALL_MAX_CACHE = 2;

    /**
     * 缓存歌曲数量，较大空间条件下
     */
    public static final int LARGE_MAX_CACHE = 60;

    /**
     * 普通空间的最大缓存空间
     */
    public static final int BIG_MAX_CACHE_SPACE = 100;
    /**
     * 小空间的最大缓存空间
     */
    public static final int SMALL_MAX_CACHE_SPACE = 30;

    /**
     * Ordered oldest first: replace appends new or re-used paths at the end and evicts from index
     * 0, and each entry is a full path in the form built by getCacheSongPath.
     */
    private ArrayList<String> caches = new ArrayList<String>();

    private static final String PreferencesName = "lastplaysong";
    private static final String DATAS = "lastplaysongdatas";
    /**
     * writeDatas puts this after every entry, so the stored string ends with it, and readDatas
     * skips the empty pieces this leaves.
     */
    private static final String SEPARATOR = "@;";

    private SharedPreferences mPreferences;

    /**
     * Ordered from highest to lowest, so getCachesongBitrate and getHasLocalCacheBitRate report
     * the best quality when a song is cached at several rates.
     */
    private static final int[] allBitRate = {800, 700, 192, 128, 96, 48, 24};

    private final Object lock = new Object();

    /* 约定的最大缓存歌曲数量，默认值为20 */
    private int mCacheSongNum;
    /* 默认的最大占用空间是100m */
    private long mCacheSongOccupySpace;

    /**
     * 按剩余空间分档的缓存歌曲数量
     */
    private int[] mCacheSongNumForAvailableSize;

    /**
     * programStart also sets mInstance to null, which is harmless because getInstance assigns
     * mInstance only after this returns. readDatas must run before adjustCacheFiles: with an empty
     * list, adjustCacheFiles would delete every file in the cache directory. Without a context the
     * preferences stay null, so reads give an empty list and writes are dropped.
     */
    private CacheSongManager() {
        programStart(QQMusicServiceBindHelper.getContext());
        if (mContext != null) {
            mCacheSongNum = NORMAL_MAX_CACHE;
            mCacheSongOccupySpace = BIG_MAX_CACHE_SPACE;
            mPreferences = mContext.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
            readDatas();
            adjustCacheFiles();
        }
    }

    private static Context mContext;

    /**
     * Synchronized lazy singleton: the first call, and the first call after programStart, builds a
     * new manager from the stored list.
     */
    public static synchronized CacheSongManager getInstance() {
        if (mInstance == null) {
            mInstance = new CacheSongManager();
        }
        return mInstance;
    }

    // 进程启动时调用
    public static void programStart(Context mService) {
        // Clearing mInstance makes the next getInstance rebuild the manager with the new context
        // and reload the list from preferences.
        mInstance = null;
        mContext = mService;
    }

    /**
     * 设置缓存数量的大小
     *
     * @param cacheSongNum
     */
    public void setCacheSongNum(int cacheSongNum) {
        SDKLog.d(TAG, "mCacheSongNum =" + cacheSongNum);
        // replace calls adjustCacheSongNum before it trims, and that resets this limit from free
        // space, so a value set here holds only until the next save.
        mCacheSongNum = cacheSongNum;
    }

    /**
     * 根据剩余空间大小设置缓存数量的大小
     *
     * @param cacheSongNumForAvailableSize
     */
    public void setCacheSongNum(int[] cacheSongNumForAvailableSize) {
        SDKLog.d(TAG, "mCacheSongNum =" + cacheSongNumForAvailableSize);
        // The array needs at least three elements. If the first three are all 0, they are
        // overwritten in the caller's own array with 20, 40 and 60, because the reference is kept
        // as given.
        if (cacheSongNumForAvailableSize[0] == 0 && cacheSongNumForAvailableSize[1] == 0
                && cacheSongNumForAvailableSize[2] == 0) {
            cacheSongNumForAvailableSize[0] = NORMAL_MAX_CACHE;
            cacheSongNumForAvailableSize[1] = 40;
            cacheSongNumForAvailableSize[2] = LARGE_MAX_CACHE;
        }
        mCacheSongNumForAvailableSize = cacheSongNumForAvailableSize;
    }

    // 新增一个对象
    public void save(QFile mBufferFile, SongInfomation mCurSongInfo, int mSongRate) {
        // The buffer is dropped, and the method returns, only when a file exists at the song's
        // current path and either that file's bit rate is at least mSongRate or the path lies
        // outside the cache directory. Example: 192 is already stored and 128 is offered, so 192
        // >= 128, the buffer is deleted and nothing changes. With 128 in the cache and 192
        // offered, the code goes on and caches the 192 copy.
        boolean bufferNeedDelete = false;
        int downloadType = mCurSongInfo.getDownloadBitRate();
        if (downloadType >= mSongRate) {
            bufferNeedDelete = true;
        } else {
            if (!isCachedSong(mCurSongInfo.getFilePath())) {
                bufferNeedDelete = true;
            }
        }

        if (bufferNeedDelete) {
            String downloadPath = mCurSongInfo.getFilePath();
            if (downloadPath != null) {
                QFile downloadFile = new QFile(downloadPath);
                if (downloadFile.exists()) { // 已经存在更大区域的文件
                    if (mBufferFile != null) {
                        mBufferFile.delete();
                    }
                    return;
                }
            }
        }

        // The reconcile runs before the rename on purpose: adjustCacheFiles deletes any file that
        // is not in the list, so if it ran after the rename and before replace it would remove the
        // new file.
        adjustCacheFiles();
        // The song info gets the new bit rate and path before the rename, so they stay set even
        // when the rename fails.
        mCurSongInfo.setDownloadBitRate(mSongRate);
        String path = getCacheSongPath(mCurSongInfo, mSongRate);
        mCurSongInfo.setFilePath(path);
        // On success the broadcast carries the updated song info, and replace records the path and
        // may evict older songs. On failure the buffer is deleted, so no stray file is left.
        if (renameFile(mBufferFile, path)) {
            Intent intent = new Intent(ACTION_CACHE_ADD);
            intent.putExtra("SongInfomation", mCurSongInfo);
            mContext.sendBroadcast(intent);
            replace(path);
            SDKLog.d("CacheSongManager", "onlineplayer save cache donwload_file_type is:" + mSongRate + " and " +
                    "songName is:" + mCurSongInfo.getName() + " and path is:" + path);
        } else {
            if (mBufferFile != null) {
                mBufferFile.delete();
            }
            SDKLog.d("CacheSongManager", "rename fail");
        }
    }

    /**
     * Any file already at the target, such as the same song at the same rate, is deleted first.
     * The result is false for a null path, a missing buffer, or any exception, including one
     * raised by a null buffer.
     */
    private boolean renameFile(QFile mBufferFile, String newPath) {
        boolean result = false;
        if (newPath != null) {
            QFile f = new QFile(newPath);
            try {
                if (f.exists()) {
                    f.delete();
                }

                if (mBufferFile.exists()) {
                    result = mBufferFile.renameTo(f);
                } else {
                    result = false;
                }

            } catch (Exception e) {
                SDKLog.e("CacheSongManager", e);
                result = false;
            }
        }

        return result;
    }

    // 从磁盘中取出缓存列表，判断缓存列表，以文件中数据为标准
    private void adjustCacheFiles() {
        synchronized (lock) {
            ArrayList<String> fileList = new ArrayList<String>();
            int len = 0;
            try {
                QFile cacheDir = new QFile(StorageHelper.getFilePath(26));
                if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
                    QFile[] files = cacheDir.listFiles();
                    String cacheSong;
                    boolean exist;
                    if (files != null) {
                        len = files.length;
                        for (int i = 0; i < len; i++) {
                            if (files[i] != null && files[i].exists()) {
                                String filePath = files[i].getPath();
                                exist = false;
                                if (filePath != null) {
                                    for (String ele : caches) {
                                        cacheSong = ele;
                                        if (filePath.equals(cacheSong)) {
                                            exist = true;
                                        }
                                    }

                                    if (!exist) {
                                        files[i].delete();
                                    } else {
                                        fileList.add(filePath);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                len = caches.size();
                // After a removal, i-- and len-- keep the index on the element that shifted into
                // slot i, so no entry is skipped.
                for (int i = 0; i >= 0 && i < len; i++) {
                    if (!fileList.contains(caches.get(i))) {
                        caches.remove(i);
                        i--;
                        len--;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits on the separator and appends to the current list without clearing it. Example:
     * "a@;b@;" gives [a, b]. A last piece with no separator after it is still added.
     */
    private void readDatas() {
        synchronized (lock) {
            String datas = getDatas();
            int fromIndex = 0, sepLen = SEPARATOR.length();
            fromIndex = datas.indexOf(SEPARATOR);
            while (fromIndex != -1) {
                String addstr = datas.substring(0, fromIndex);
                if (addstr.length() > 0) {
                    caches.add(addstr);
                }
                datas = datas.substring(fromIndex + sepLen);
                fromIndex = datas.indexOf(SEPARATOR);
            }

            if (datas.length() > 0) {
                caches.add(datas);
            }
        }
    }

    public void clear() {
        String curPath = "";
        // A new empty list replaces the old one under the lock. Then files whose path differs from
        // curPath are deleted, and writeDatas takes the same reentrant lock to persist the empty
        // list.
        synchronized (lock) {
            caches = new ArrayList<String>();
            try {
                QFile cacheDir = new QFile(StorageHelper.getFilePath(26));
                if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
                    QFile[] files = cacheDir.listFiles();
                    if (files != null) {
                        int len = files.length;
                        for (int i = 0; i < len; i++) {
                            if (files[i] != null && files[i].exists()) {
                                String filePath = files[i].getPath();
                                if (curPath == null || !curPath.equals(filePath)) {
                                    files[i].delete();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        writeDatas();
    }

    /**
     * [a, b] becomes "a@;b@;", which readDatas parses back into [a, b].
     */
    private void writeDatas() {
        synchronized (lock) {
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < caches.size(); i++) {
                String str = caches.get(i);
                sb.append(str).append(SEPARATOR);
            }
            setDatas(sb.toString());
        }
    }

    private void setDatas(String data) {
        if (mPreferences != null && data != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(DATAS, data);
            // commit writes synchronously, so the stored list is on disk before the calling method
            // returns.
            editor.commit();
        }
    }

    private String getDatas() {
        if (mPreferences != null) {
            return mPreferences.getString(DATAS, "");
        }

        return "";
    }

    /**
     * 获取指定码率文件的缓存状态
     *
     * @param songinfo
     * @param bitRate
     * @return
     */
    public boolean isCachedSong(SongInfomation songinfo, int bitRate) {
        // This checks only the in-memory list, not the disk, so a file deleted outside this class
        // counts as cached until adjustCacheFiles runs.
        if (songinfo != null) {
            String path = getCacheSongPath(songinfo, bitRate);
            if (path == null) {
                return false;
            }

            synchronized (lock) {
                return caches.contains(path);
            }
        }

        return false;
    }


    /**
     * Returns the first rate in allBitRate whose path is in the list, or 0 if there is none. The
     * rate is read back from the first three characters after the last separator. When the
     * directory path ends in a separator, getCacheSongPath puts the zero-padded rate there, for
     * example "096" for 96, which parses to 96. A parse failure is logged and also returns 0.
     */
    public int getCachesongBitrate(SongInfomation song) {
        int bitrate = 0;

        if (song != null) {
            for (int bitRate : allBitRate) {
                String path = getCacheSongPath(song, bitRate);
                if (path == null) {
                    continue;
                } else {
                    synchronized (lock) {
                        if (caches.contains(path)) {
                            String bitRateStr = path.substring(path.lastIndexOf(File.separator) + 1).substring(0, 3);
                            try {
                                bitrate = Integer.parseInt(bitRateStr);
                            } catch (Exception e) {
                                SDKLog.e("CacheSongManager", e);
                            }
                            return bitrate;
                        }
                    }
                }
            }
        }
        return bitrate;
    }

    /**
     * Rates of 100 or less get one leading zero, so every rate in allBitRate becomes three digits.
     * Example: rate 700 and disk name N give dir + "700" + N + ".flac.mqcc". Rate 48 gives dir +
     * "048" + N + ".mqcc". A null song gives null.
     */
    public static String getCacheSongPath(SongInfomation songinfo, int bitRate) {
        String path = null;

        if (songinfo != null) {
            String suffix = ".mqcc";
            if (bitRate == 800) {
                suffix = ".ape" + ".mqcc";
            } else if (bitRate == 700) {
                suffix = ".flac" + ".mqcc";
            }

            path =
                    StorageHelper.getFilePath(26)
                            + (bitRate > 100 ? "" + bitRate : "0" + bitRate)
                            + songinfo.getFileNameInDisk() + suffix;
        }
        return path;
    }

    /**
     * 查询最新本地已缓存文件的文件码率，如果不存在，返回-1
     *
     * @param songInfo
     * @return
     */
    public static int getHasLocalCacheBitRate(SongInfomation songInfo) {
        // Unlike isCachedSong, this checks the files on disk and ignores the list. It stops at the
        // highest rate whose file exists.
        int hasBitRate = -1;
        if (songInfo != null) {
            for (int i = 0; i < allBitRate.length; i++) {
                String filePath = CacheSongManager.getCacheSongPath(songInfo, allBitRate[i]);
                if (Util4File.isExists(filePath)) {
                    hasBitRate = allBitRate[i];
                    break;
                }
            }
        }
        return hasBitRate;
    }

    /**
     * A substring match: any path that contains the cache directory path anywhere counts as
     * cached, with no check that the file exists.
     */
    public static boolean isCachedSong(String path) {
        if (path != null) {
            if (path.indexOf(StorageHelper.getFilePath(26)) != -1) {
                return true;
            }
        }
        return false;
    }

    private void removePath(String key) {
        synchronized (lock) {
            if (key != null && caches.contains(key)) {
                caches.remove(key);
            }

        }
        writeDatas();
    }

    private void replace(String key) {
        // The limits are refreshed first, so the trim always uses the current free space.
        adjustCacheSongNum();
        synchronized (lock) {
            if (key != null) {
                // If the path is already listed, it is removed and added again, which moves it to
                // the newest end.
                if (caches.contains(key)) {
                    caches.remove(key);
                }

                caches.add(key);

                // Example: with a limit of 20 and 22 entries after the add, the 2 oldest paths are
                // removed and their files deleted.
                if (caches.size() > mCacheSongNum) {
                    for (int i = caches.size() - mCacheSongNum; i > 0; i--) {
                        String result = caches.remove(0);
                        if (result != null) {
                            QFile rf = new QFile(result);
                            try {
                                if (rf.exists()) {
                                    rf.delete();
                                }
                            } catch (Exception e) {
                                SDKLog.e(TAG, e);
                            }
                        }
                    }
                }

                // The size check measures the whole directory, including files that are not in the
                // list. The size() > 1 guard keeps the entry just added even when that one file is
                // over budget.
                while (caches.size() > 1 && getOccupiedSpace() > mCacheSongOccupySpace) {
                    String result = caches.remove(0);
                    if (result != null) {
                        QFile rf = new QFile(result);
                        try {
                            if (rf.exists()) {
                                rf.delete();
                            }
                        } catch (Exception e) {
                            SDKLog.e(TAG, e);
                        }
                    }
                }
            }
        }

        writeDatas();
    }

    // 剩余空间大于200M为普通空间，否则为小空间
    private void adjustCacheSongNum() {
        // A free-space reading of exactly 200 MB counts as small, giving 2 songs and 30 MB.
        if (getRemainSpace() > 200L) {
            mCacheSongOccupySpace = BIG_MAX_CACHE_SPACE;
            mCacheSongNum = NORMAL_MAX_CACHE;
        } else {
            mCacheSongOccupySpace = SMALL_MAX_CACHE_SPACE;
            mCacheSongNum = SMALL_MAX_CACHE;
        }
    }

    /**
     * 返回SD卡剩余空间，单位是M
     *
     * @return
     */
    private long getRemainSpace() {
        StatFs stats = new StatFs(StorageHelper.getMainPath());
        // The cast to long before multiplying prevents int overflow. Example: 4096-byte blocks
        // times 1,000,000 free blocks is 4,096,000,000 bytes, which gives 3906 MB after two
        // truncating divisions.
        return (long) stats.getBlockSize() * stats.getAvailableBlocks() / 1024 / 1024;
    }

    private long getOccupiedSpace() {
        File dir = new File(StorageHelper.getFilePath(26));
        long size = 0;
        File[] fileList = dir.listFiles();
        for (File file : fileList) {
            size += file.length();
        }

        // Truncation means a 30 MB budget is exceeded only once the files total at least 31 MB.
        return size / 1024 / 1024;
    }

    /**
     * Holds an id and a path. Its string form is "id:path", which getCacheSongInfo parses back.
     */
    class CacheSongInfo {
        public CacheSongInfo(long id, String path) {
            songId = id;
            songPath = path;
        }

        long songId;
        String songPath;

        @Override
        public String toString() {
            return String.valueOf(songId) + ":" + songPath;
        }

        public long getSongId() {
            return songId;
        }

        public String getSongPath() {
            return songPath;
        }
    }

    private CacheSongInfo getCacheSongInfo(String value) {
        // Splits at the first colon, so "12:/a/b" gives id 12 and path "/a/b". A prefix that is
        // not a number throws NumberFormatException, and input with no colon gives null.
        int i = value.indexOf(":");
        CacheSongInfo info = null;
        if (i != -1) {
            long id = Long.parseLong(value.substring(0, i));
            String path = value.substring(i + 1);
            info = new CacheSongInfo(id, path);
        }

        return info;
    }

}
