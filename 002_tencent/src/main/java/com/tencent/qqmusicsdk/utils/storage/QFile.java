/*
 * Wraps a java.io.File, mirroring most of its queries, and adds retries plus a fallback to backup
 * storage when a directory or file cannot be created. mkdirs and createNewFile try twice, then may
 * ask StorageHelper.getBackupLocationPath for another path, swap the wrapped File to it and retry
 * there without further fallback. Since mFile can change this way, path getters on the same
 * instance report the backup location after such a switch.
 */
package com.tencent.qqmusicsdk.utils.storage;

import com.tencent.qqmusicsdk.sdklog.SDKLog;
import com.tencent.qqmusicsdk.utils.Util4Common;
import com.tencent.qqmusicsdk.utils.Util4File;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;

/***
 *实现File 代理，因为文件存储到手机外存过程中要考虑到各种情况，需要对File 操作进行封装
 *这个也是模仿 File 实现的
 */

public class QFile {
    private static final String TAG = "QFile";
    private static final int MAX_TRY = 2;
    private static final int MAX_TRY_CHANGE_TO_BACKUP = 3;
    public static final String separator = "/";

    /**
     * Swapped to the backup path on a switch and restored only when creation there fails too.
     */
    private File mFile;
    /**
     * Never cleared, even when mFile is restored, so each instance switches to backup at most
     * once.
     */
    private boolean mIsBackup = false;
    /**
     * Also counts attempts where no backup path was found; only those attempts can repeat, up to 3
     * in all.
     */
    private int mTryToChangeBackup = 0;
    /**
     * Instances with an empty path never fall back to backup storage.
     */
    private boolean mIsErrorPath = false;

    public QFile(QFile parent, String child) {
        mFile = new File(parent.getFile(), child);
        mIsErrorPath = Util4Common.isTextEmpty(mFile.getPath());
    }

    public QFile(File file){
        mFile = file;
        mIsErrorPath = Util4Common.isTextEmpty(mFile.getPath());
    }

    public QFile(File parent, String child){
        mFile = new File(parent, child);
        mIsErrorPath = Util4Common.isTextEmpty(mFile.getPath());
    }

    public QFile(String path){
        mFile = new File(path);
        mIsErrorPath = Util4Common.isTextEmpty(path);
    }

    /**
     * Only the parent string is checked, so an empty child still counts as a valid path.
     */
    public QFile(String parent, String child){
        mFile = new File(parent, child);
        mIsErrorPath = Util4Common.isTextEmpty(parent);
    }

    public QFile(URI uri){
        mFile = new File(uri);
    }

    public File getFile(){
        return mFile;
    }

    /**
     * Unlike mkdirs(), these variants default to no backup fallback.
     */
    public boolean mkdir(){
        return mkdir(false);
    }
    public boolean mkdir(boolean useTheBackupLocation) {
        return mkdirs(useTheBackupLocation);
    }

    public boolean mkdirs() {
        return mkdirs(true);
    }

    //创建文件夹，失败时尝试切换到备用存储
    public boolean mkdirs(boolean useTheBackupLocation){
        boolean result = true;
        // Two attempts: an existing directory counts as success, and an exception is logged before
        // the next try.
        for (int i = 0; i < MAX_TRY; i++){
            try {
                if(!mFile.exists()){
                    mFile.mkdirs();
                    if(mFile.exists()){
                        return true;
                    }
                }else{
                    return true;
                }
            } catch (Exception e) {
                SDKLog.e(TAG, e);
            }
        }
        if(!mIsErrorPath && useTheBackupLocation && !mIsBackup && mTryToChangeBackup < MAX_TRY_CHANGE_TO_BACKUP){
            mTryToChangeBackup++;
            File orignalFile = mFile;
            // Passing false gives the backup path only its own two attempts; if they fail, the
            // original File is put back so the instance names the requested path again.
            if (changeFileToBackUpStorage()) {
                mIsBackup = true;
                if (!mkdirs(false)) {
                    result = false;
                    mFile = orignalFile;
                }
            }else{
                result = false;
            }
        }else{
            result = false;
        }
        return result;
    }

    public boolean createNewFile(){
        return createNewFile(true);
    }

    public boolean createNewFile(boolean useTheBackupLocation) {
        // A directory path is handled as a mkdirs request.
        if(mFile.isDirectory()){
            return mkdirs(useTheBackupLocation);
        }
        for(int i = 0; i < MAX_TRY; i++){
            //先检测文件是否存在，存在则删除旧文件，不存在则创建父文件夹
            boolean flag = false;
            // An existing file is deleted first, so success always leaves a new empty file; a
            // failed delete skips creation in that round.
            if(mFile.exists()){
                try {
                    flag = mFile.delete();
                } catch (Exception e) {
                    SDKLog.e(TAG, e);
                }
            }else{
                flag = true;
                try {
                    // A path without a parent makes getParentFile return null, and the resulting
                    // exception is caught and logged here.
                    mFile.getParentFile().mkdirs();
                } catch (Exception e) {
                    SDKLog.e(TAG, e);
                }
            }
            boolean isNewFileSuccess = false;
            if(flag){
                try {
                    isNewFileSuccess = mFile.createNewFile();
                } catch (IOException e) {
                    SDKLog.e(TAG, e);
                }
            }

            if(isNewFileSuccess){
                return true;
            }
        }

        // Same fallback as in mkdirs: switch once, retry without fallback, restore the original
        // File on failure.
        if(!mIsErrorPath && useTheBackupLocation && !mIsBackup && mTryToChangeBackup < MAX_TRY_CHANGE_TO_BACKUP){
            mTryToChangeBackup++;
            File orignalFile = mFile;
            if(changeFileToBackUpStorage()){
                mIsBackup = true;
                boolean ret = createNewFile(false);
                if(ret){
                    return true;
                }else{
                    mFile = orignalFile;
                }
            }
        }
        return false;
    }

    //修改文件的存储路径
    private boolean changeFileToBackUpStorage(){
        boolean result = true;
        // Passes true as changeStoragePath; a null answer leaves mFile unchanged and reports
        // failure.
        String newPath = StorageHelper.getBackupLocationPath(mFile.getAbsolutePath(), true);
        if(newPath != null){
            mFile = new File(newPath);
        }else{
            result = false;
        }
        return result;
    }

    public boolean exists(){
        return mFile.exists();
    }

    public boolean delete(){
        return mFile.delete();
    }

    public boolean isFile() {
        return mFile.isFile();
    }

    public String getName(){
        return mFile.getName();
    }

    public String[] list() {
        return mFile.list();
    }

    public QFile[] listFiles(){
        File[] files = mFile.listFiles();
        return copyFromFiles(files);
    }

    public boolean isDirectory() {
        return mFile.isDirectory();
    }

    public String getAbsolutePath(){
        // The directory check reads the disk, so a path not yet created gets no trailing
        // separator.
        return mFile.isDirectory() ? Util4File.addPathEndSeparator(mFile.getAbsolutePath()) : mFile.getAbsolutePath();
    }

    public long length() {
        return mFile.length();
    }

    public String getPath() {
        return mFile.isDirectory() ? Util4File.addPathEndSeparator(mFile.getPath()) : mFile.getPath();
    }

    public boolean renameTo(QFile file){
        boolean result = false;
        if(file != null){
            // The target's parent folders are made without backup fallback; a null target returns
            // false without touching the disk.
            file.getParentFile().mkdirs(false);
            result = mFile.renameTo(file.getFile());
        }
        return result;
    }

    public String getParent() {
        return Util4File.addPathEndSeparator(mFile.getParent());
    }

    public boolean canRead() {
        return mFile.canRead();
    }

    public QFile getParentFile(){
        return new QFile(mFile.getParentFile());
    }

    public long lastModified() {
        return mFile.lastModified();
    }

    public boolean isHidden(){
        return mFile.isHidden();
    }

    public boolean canWrite(){
        return mFile.canWrite();
    }

    public QFile[] listFiles(FileFilter fileFilter){
        return copyFromFiles(mFile.listFiles(fileFilter));
    }
    public QFile[] listFiles(FilenameFilter filenameFilter){
        return copyFromFiles(mFile.listFiles(filenameFilter));
    }

    /**
     * Returns null when the listing is null, as for a non-directory, and an empty array for an
     * empty directory; each entry is a new QFile with fresh fallback state.
     */
    private QFile[] copyFromFiles(File[] files){
        QFile[] qFiles = null;
        if(files != null){
            qFiles = new QFile[files.length];
            for(int i = 0; i < files.length; i++){
                qFiles[i] = new QFile(files[i]);
            }
        }
        return qFiles;
    }

    @Override
    public String toString(){
        return mFile.toString();
    }
}
