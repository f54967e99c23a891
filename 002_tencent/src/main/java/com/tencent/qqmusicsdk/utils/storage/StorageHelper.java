/*
 * Static front for a single StorageManager that answers path and storage-state queries. init
 * stores the Context and builds the manager; getStorageManager builds one lazily from the stored
 * Context, which is null if init never ran. The five directory getters ask the manager first and,
 * when it is absent or gives an empty string, fall back to the external storage root, so they
 * never return null; list and state getters return null or false without a manager.
 */
package com.tencent.qqmusicsdk.utils.storage;

import android.content.Context;
import android.os.Environment;

import com.tencent.qqmusicsdk.utils.Util4Common;
import com.tencent.qqmusicsdk.utils.Util4File;

import java.io.File;
import java.util.List;

/***
 * 存储助手类
 */
public class StorageHelper {
    private static Context mContext;
    private static StorageManager mStorageManager;
    public static void init(Context context){
        mContext = context;
        mStorageManager = new StorageManager(context, true);
    }
    
    public static StorageManager getStorageManager() {
        if(mStorageManager == null) {
            mStorageManager = new StorageManager(mContext, true);
        }
        return mStorageManager;
    }
    
    /**
     * Tells the manager the program is exiting but keeps the field, so later calls still reach the
     * same manager.
     */
    public static void clear(){
        if(mStorageManager != null){
            mStorageManager.programeExit();
        }
    }

    /**
     * Get storage absoluted path
     *
     * @param fileType: file type
     * @return the path, or an empty string if no directory could be determined
     */
    public static String getFilePath(int fileType) {
        String spath = null;
        // When the manager gives nothing, the result is the external root ending in a separator,
        // then MainDirPath, a separator and PATHS[fileType], so fileType must be a valid index
        // into PATHS.
        if (Util4Common.isTextEmpty(spath) && mStorageManager != null) {
            spath = mStorageManager.getFilePath(fileType);
        }
        if (Util4Common.isTextEmpty(spath)) {
            spath = Util4File.addPathEndSeparator(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (!Util4Common.isTextEmpty(spath)) {
                spath += FilePathConfig.MainDirPath + File.separator + FilePathConfig.PATHS[fileType];
            }
        }
        spath = (spath == null ? "" : spath);
        return spath;
    }

    /**
     * 获取存储目录
     *
     * @return
     */
    public static String getStoragePath() {
        String spath = null;
        if (Util4Common.isTextEmpty(spath) && mStorageManager != null) {
            spath = mStorageManager.getStoragePath();
        }
        // Unlike getMainPath, this fallback is the bare external root with no MainDirPath folder.
        if (Util4Common.isTextEmpty(spath)) {
            spath = Util4File.addPathEndSeparator(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        spath = (spath == null ? "" : spath);
        return spath;

    }

    /**
     * 获取大文件存储目录
     *
     * @return
     */
    public static String getBigDataStoragePath() {
        String spath = null;
        if (Util4Common.isTextEmpty(spath) && mStorageManager != null) {
            spath = mStorageManager.getBigDataStoragePath();
        }
        // The fallback is the bare external root, so big data may land directly in it when the
        // manager gives no path.
        if (Util4Common.isTextEmpty(spath)) {
            spath = Util4File.addPathEndSeparator(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        spath = (spath == null ? "" : spath);
        return spath;
    }

    /**
     * Get music absoluted path
     *
     * @return
     */
    public static String getMainPath() {
        String spath = null;
        if (Util4Common.isTextEmpty(spath) && mStorageManager != null) {
            spath = mStorageManager.getMainPath();
        }
        // The fallback appends MainDirPath and a separator to the root, so the result names a
        // folder and ends in a separator.
        if (Util4Common.isTextEmpty(spath)) {
            spath = Util4File
                    .addPathEndSeparator(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (!Util4Common.isTextEmpty(spath)) {
                spath += FilePathConfig.MainDirPath + File.separator;
            }
        }
        spath = (spath == null ? "" : spath);
        return spath;
    }

    public static String getBigDataMainPath() {
        String spath = null;
        // Same fallback as getMainPath; no separate big-data root is used here.
        if (Util4Common.isTextEmpty(spath) && mStorageManager != null) {
            spath = mStorageManager.getBigDataMainPath();
        }
        if (Util4Common.isTextEmpty(spath)) {
            spath = Util4File
                    .addPathEndSeparator(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (!Util4Common.isTextEmpty(spath)) {
                spath += FilePathConfig.MainDirPath + File.separator;
            }
        }
        spath = (spath == null ? "" : spath);
        return spath;
    }

    /**
     * Get backup storage absoluted path
     *
     * @param path              the current path
     * @param changeStoragePath 是否需要把storagePath 修改到备用目录
     * @return absolute path; return null is error
     */
    public static String getBackupLocationPath(String path, boolean changeStoragePath) {
        // Returns null when no manager exists; QFile treats null as a failed switch and keeps its
        // path.
        String spath = null;
        if (Util4Common.isTextEmpty(spath) && mStorageManager != null) {
            spath = mStorageManager.getBackupLocationPath(path, changeStoragePath);
        }
        return spath;
    }

    public static boolean isSdcardAvailable() {
        return mStorageManager != null ?
            mStorageManager.isSdcardAvailable() : false;
    }

    public static String getSdCardState() {
        return mStorageManager != null ?
            mStorageManager.getSdCardState() : null;
    }

    public static void setBigDataStoragePath(String path) {
        boolean setSuc = false;
        if (mStorageManager != null) {
            // setSuc is false, so the manager always receives true as its second argument.
            mStorageManager.setBigDataStoragePath(path, !setSuc);
        }
    }

    /**
     * 获取所有的sd卡路径
     * @return
     */
    public static List<String> getStoragePaths() {
        return mStorageManager != null ? 
                mStorageManager.getStoragePaths() 
                : null;
    }

    public static List<String> getRawStoragePaths() {
        return mStorageManager != null ?
                mStorageManager.getRawStoragePaths()
                : null;
    }

    /**
     * 获取所有的sd卡状态
     * @return
     */
    public static List<StorageVolume> getStorageVolumes() {
        return mStorageManager != null ? 
                mStorageManager.getStorageVolumes() 
                : null;
    }

    /**
     * 当前文件夹所在sd卡的可用空间
     * @param absSdcardPath 当前的目录
     * @return
     */
    public static long getAvailableSpace(String absSdcardPath) {
        long ret = 0;
        // Returns 0 for a null or empty path, when no manager gives a card list, or when no card
        // path is a substring of the given path.
        if (absSdcardPath == null || "".equals(absSdcardPath)) {
            return ret;
        }
        List<String> sdCards = getStoragePaths();
        if (sdCards != null) {
            // The first card in list order whose path occurs anywhere in absSdcardPath wins.
            // Example: with cards "/storage/emulated/0" and "/storage/sdcard1", the path
            // "/storage/sdcard1/qqmusic/song" skips the first and reports the space of the second.
            for (String sdCard : sdCards) {
                if(absSdcardPath.contains(sdCard)){
                    ret = StorageUtils.getDirAvailableSpace(sdCard);
                    break;
                }
            }
        }
        return ret;
    }
}
