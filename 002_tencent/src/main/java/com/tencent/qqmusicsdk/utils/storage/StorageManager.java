/*
 * Tracks the device's storage volumes and picks where the app keeps its files: a current storage
 * root (the first volume), a backup root (the first other volume) and a big-data root that is
 * saved as a "path=" line in storage.cfg. updateStorageVolumes rebuilds all of these under
 * mVolumesLock. It runs from the constructor and again whenever a media mount or removal broadcast
 * arrives, then checkPaths drops the lazily built caches so the getters rebuild them. getFilePath
 * joins these roots with FilePathConfig entries, and programeExit must be called to unregister the
 * receiver.
 */
package com.tencent.qqmusicsdk.utils.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.qqmusicsdk.sdklog.SDKLog;
import com.tencent.qqmusicsdk.utils.Util4Common;
import com.tencent.qqmusicsdk.utils.Util4File;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class StorageManager
{
  private static final String FILE_PATH = "path=";
  private static final String TAG = "StorageManager";
  /**
   * Per instance, set by the constructor.
   */
  private Context mContext;
  private String mBackUpStoragePath;
  private String mCacheBigDataPath;
  private String mCachePath;
  /**
   * One slot per FilePathConfig.PATHS entry; clearCachePaths nulls every slot together with
   * mCachePath.
   */
  private final String[] mCachePaths = new String[FilePathConfig.PATHS.length];
  /**
   * These cache fields are null to mean "rebuild on the next getter call"; checkPaths sets them
   * back to null.
   */
  private ArrayList<String> mCacheRawStoragePaths;
  private String mCacheSdCardState;
  private ArrayList<String> mCacheStoragePaths;
  private ArrayList<StorageVolume> mCacheStorageVolumes;
  /**
   * Holds the big-data root chosen by setBigDataStorage; it falls back to mCurrentStoragePath when
   * no valid setting exists.
   */
  private String mCurrentBigDataStoragePath = "";
  private String mCurrentStoragePath = "";
  private boolean mIsMainService;
  private BroadcastReceiver mIntentReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      // Broadcasts with no action are ignored rather than risking a null dereference in the
      // comparisons below.
      if ((intent == null) || (intent.getAction() == null)) {
        return;
      }
      String action = intent.getAction();
      SDKLog.d("StorageManager", "mIntentReceiver onReceive action=" + action);
      // These are the same five actions registered in the constructor; any of them triggers a full
      // refresh taken under mVolumesLock.
      if ((action.equals("android.intent.action.MEDIA_MOUNTED")) || (action.equals("android.intent.action.MEDIA_REMOVED")) || (action.equals("android.intent.action.MEDIA_BAD_REMOVAL")) || (action.equals("android.intent.action.MEDIA_SHARED")) || (action.equals("android.intent.action.MEDIA_UNMOUNTED"))) {
        StorageManager.this.updateStorageVolumes();
      }
    }
  };
  private ArrayList<StorageVolume> mRawStorageVolumeList = new ArrayList<>();
  private ArrayList<StorageVolume> mStorageVolumesList = new ArrayList<>();
  private final Object mVolumesLock = new Object();
  
  public StorageManager(Context context, boolean isMainService)
  {
    mContext = context;
    mIsMainService = isMainService;
    // Volumes are loaded before the receiver is registered, so a broadcast can only refresh state
    // that already exists.
    updateStorageVolumes();
    IntentFilter commandFilter = new IntentFilter();
    commandFilter.addAction("android.intent.action.MEDIA_MOUNTED");
    commandFilter.addAction("android.intent.action.MEDIA_REMOVED");
    commandFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
    commandFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
    commandFilter.addAction("android.intent.action.MEDIA_SHARED");
    // Media broadcasts carry a file: data URI, and an IntentFilter without a matching scheme would
    // not receive them.
    commandFilter.addDataScheme("file");
    mContext.registerReceiver(mIntentReceiver, commandFilter);
    // This cleanup runs once per instance, on the volumes known at construction, and is not
    // repeated on later refreshes.
    checkMainPathsOccupation();
  }
  
  // Removes a plain file that occupies the name of the main directory on any volume.
  private void checkMainPathsOccupation()
  {
    Iterator<StorageVolume> iterator = mStorageVolumesList.iterator();
    while (iterator.hasNext())
    {
      QFile mainDir = new QFile(iterator.next().getPath() + FilePathConfig.MainDirPath);
      if ((mainDir.exists()) && (!mainDir.isDirectory()))
      {
        SDKLog.i("StorageManager", "qqmusic exist, but not a dir.");
        boolean delRet = false;
        try
        {
          delRet = mainDir.delete();
        }
        catch (Exception e)
        {
          e.printStackTrace();
          SDKLog.e("StorageManager", e.toString());
        }
        SDKLog.i("StorageManager", "delete " + mainDir.getPath() + (delRet ? " successfully" : " failed"));
      }
    }
  }
  
  private void checkPaths()
  {
    // Called after each refresh and after each big-data change; mCacheBigDataPath is reset
    // separately in setBigDataStorage.
    mCacheStorageVolumes = null;
    mCacheStoragePaths = null;
    mCacheRawStoragePaths = null;
    mCacheSdCardState = null;
    clearCachePaths();
    mCurrentStoragePath = Util4File.addPathEndSeparator(mCurrentStoragePath);
    mBackUpStoragePath = Util4File.addPathEndSeparator(mBackUpStoragePath);
  }
  
  private void clearCachePaths()
  {
    mCachePath = null;
    int i = 0;
    while (i < mCachePaths.length)
    {
      mCachePaths[i] = null;
      i += 1;
    }
  }
  
  // First volume whose path differs from the current storage path.
  private String getBackUpStorage()
  {
    // With an empty current path, no volume can be told apart from it. Example: volumes [/a/, /b/]
    // and current /A/ give /b/, because the comparison ignores case.
    if (Util4Common.isTextEmpty(mCurrentStoragePath)) {
      return null;
    }
    Iterator<StorageVolume> iterator = mStorageVolumesList.iterator();
    while (iterator.hasNext())
    {
      String path = iterator.next().getPath();
      if (!path.equalsIgnoreCase(mCurrentStoragePath)) {
        return path;
      }
    }
    return null;
  }
  
  // First volume path, falling back to the external storage directory.
  private String getDefaultStorage()
  {
    String tmpPath = null;
    Iterator<StorageVolume> iterator = mStorageVolumesList.iterator();
    if (iterator.hasNext()) {
      tmpPath = iterator.next().getPath();
    }
    if (Util4Common.isTextEmpty(tmpPath)) {
      // Reached only when the volume list is empty or its first path is empty.
      tmpPath = Util4File.addPathEndSeparator(Environment.getExternalStorageDirectory().getAbsolutePath());
    }
    if (tmpPath == null) {
      tmpPath = "";
    }
    return tmpPath;
  }
  
  private QFile getSaveFile()
  {
    // The config file lives in the directory for path index 6, so its location follows the current
    // storage roots at the moment of the call; it is null when that directory cannot be resolved.
    if (Util4Common.isTextEmpty(getFilePath(6))) {
      return null;
    }
    return new QFile(getFilePath(6), "storage.cfg");
  }
  
  private String getStoragePathForPath(String path)
  {
    if (Util4Common.isTextEmpty(path)) {
      return null;
    }
    Iterator<StorageVolume> iterator = mStorageVolumesList.iterator();
    while (iterator.hasNext())
    {
      String volumePath = iterator.next().getPath();
      // The match is a case-sensitive substring test, not a prefix test, and the first volume in
      // list order wins.
      if (path.contains(volumePath)) {
        return volumePath;
      }
    }
    return null;
  }
  
  private boolean isStoragePathAvailable(String path)
  {
    if (Util4Common.isTextEmpty(path)) {
      return false;
    }
    Iterator<StorageVolume> iterator = mStorageVolumesList.iterator();
    while (iterator.hasNext())
    {
      String volumePath = iterator.next().getPath();
      // The path must equal a volume path exactly, apart from case, so a path below a volume root
      // is rejected.
      if (path.equalsIgnoreCase(volumePath)) {
        return true;
      }
    }
    return false;
  }
  
  private String readStorageSetting()
  {
    String str = null;
    // str starts as null, so the setting always comes from the file.
    if (Util4Common.isTextEmpty(str)) {
      str = readStorageSettingFromFile();
    }
    return str;
  }
  
  private String readStorageSettingFromFile()
  {
    try
    {
      RandomAccessFile randomAccessFile = null;
      QFile configFile = getSaveFile();
      if ((configFile != null) && (configFile.exists()))
      {
        try
        {
          randomAccessFile = new RandomAccessFile(configFile.getFile(), "r");
          // Reading stops at end of file or at the first empty line. Example: the line "path=/b/"
          // returns "/b/".
          for (String content = randomAccessFile.readLine(); (content != null) && (content.length() > 0); content = randomAccessFile.readLine())
          {
            if (content.startsWith("path=")) {
              return content.substring("path=".length());
            }
          }
        }
        catch (FileNotFoundException e)
        {
          e.printStackTrace();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        finally
        {
          if (randomAccessFile != null) {
            try
            {
              randomAccessFile.close();
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        }
      }
      return null;
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }
  
  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable exception)
    throws T
  {
    // The cast to T is erased, so checked throwables pass through without a throws clause; the
    // RuntimeException return type lets callers write "throw rethrow(...)".
    throw (T) exception;
  }
  
  private void setBigDataStorage(String path, boolean writeFile)
  {
    // Example: with volumes /a/ and /b/ and current /a/, the path "/b/" is kept, while "/gone/" or
    // null falls back to "/a/".
    if ((!Util4Common.isTextEmpty(path)) && (isStoragePathAvailable(path))) {
      mCurrentBigDataStoragePath = path;
    } else {
      mCurrentBigDataStoragePath = mCurrentStoragePath;
    }
    mCurrentBigDataStoragePath = Util4File.addPathEndSeparator(mCurrentBigDataStoragePath);
    // The file is written before the cache reset, so it records the path just chosen.
    if (writeFile) {
      writeStorageSetting();
    }
    // The cache is cleared so getBigDataMainPath recomputes its value from the new root.
    mCacheBigDataPath = null;
  }
  
  private void updateStorageVolumes()
  {
    synchronized (mVolumesLock)
    {
      SDKLog.d("StorageManager", "updateStorageVolumes");
      String str = Util4File.addPathEndSeparator(Environment.getExternalStorageDirectory().getAbsolutePath());
      HashSet<StorageVolume> rawVolumes = StorageUtils.obtainStorageVolumes(mContext);
      HashSet<StorageVolume> volumes = StorageUtils.convertPath(mContext, rawVolumes);
      // Both lists are sorted with the external storage directory passed in. The raw list keeps
      // the paths as obtained, and the other holds them after convertPath.
      mRawStorageVolumeList = StorageUtils.sortVolumes(rawVolumes, str);
      mStorageVolumesList = StorageUtils.sortVolumes(volumes, str);
      // Order matters: the backup depends on the current path, and the saved setting is located
      // through paths built from the current path.
      mCurrentStoragePath = getDefaultStorage();
      mBackUpStoragePath = getBackUpStorage();
      // Only the main service writes the config file, so other processes only read it. A saved
      // setting is kept while its volume is missing; only a missing one is written here.
      String setting = readStorageSetting();
      setBigDataStorage(setting, mIsMainService && (setting == null));
      checkPaths();
    }
  }
  
  private void writeStorageSetting()
  {
    writeStorageSettingToFile();
  }
  
  private void writeStorageSettingToFile()
  {
    try
    {
      QFile configFile = getSaveFile();
      // An existing storage.cfg is overwritten, and a missing one is created first.
      if ((configFile != null) && ((configFile.exists()) || (configFile.createNewFile())))
      {
        RandomAccessFile randomAccessFile = null;
        try
        {
          randomAccessFile = new RandomAccessFile(configFile.getFile(), "rw");
          // Truncating first keeps no tail of an older, longer line. writeBytes stores each char
          // as one byte, and the trailing newline ends the line that the reader reads.
          randomAccessFile.setLength(0);
          randomAccessFile.writeBytes("path=" + mCurrentBigDataStoragePath + "\n");
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        finally
        {
          if (randomAccessFile != null) {
            try
            {
              randomAccessFile.close();
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        }
      }
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }
  
  public ArrayList<StorageVolume> getStorageVolumes()
  {
    synchronized (mVolumesLock)
    {
      if (mCacheStorageVolumes == null)
      {
        // The cached list itself is returned, so all callers share one instance until the next
        // checkPaths.
        mCacheStorageVolumes = new ArrayList<>();
        Iterator<StorageVolume> iterator = mStorageVolumesList.iterator();
        while (iterator.hasNext())
        {
          StorageVolume storageVolume = iterator.next();
          mCacheStorageVolumes.add(storageVolume);
        }
      }
      return mCacheStorageVolumes;
    }
  }
  
  public ArrayList<String> getStoragePaths()
  {
    synchronized (mVolumesLock)
    {
      if (mCacheStoragePaths == null)
      {
        mCacheStoragePaths = new ArrayList<>();
        Iterator<StorageVolume> iterator = mStorageVolumesList.iterator();
        while (iterator.hasNext())
        {
          String str = iterator.next().getPath();
          mCacheStoragePaths.add(str);
        }
      }
      return mCacheStoragePaths;
    }
  }
  
  public ArrayList<String> getRawStoragePaths()
  {
    synchronized (mVolumesLock)
    {
      if (mCacheRawStoragePaths == null)
      {
        // Built from the volumes before path conversion, unlike getStoragePaths.
        mCacheRawStoragePaths = new ArrayList<>();
        Iterator<StorageVolume> iterator = mRawStorageVolumeList.iterator();
        while (iterator.hasNext())
        {
          String str = iterator.next().getPath();
          mCacheRawStoragePaths.add(str);
        }
      }
      return mCacheRawStoragePaths;
    }
  }
  
  public boolean setBigDataStoragePath(String path, boolean writeFile)
  {
    synchronized (mVolumesLock)
    {
      setBigDataStorage(path, writeFile);
      checkPaths();
      // Always reports true; an invalid path silently falls back to the current storage root.
      return true;
    }
  }
  
  public boolean isSdcardAvailable()
  {
    // "mounted" is the Environment.MEDIA_MOUNTED value. The empty state, which means no volume
    // matches the current path, yields false.
    return getSdCardState().equalsIgnoreCase("mounted");
  }
  
  public String getSdCardState()
  {
    synchronized (mVolumesLock)
    {
      if (mCacheSdCardState == null)
      {
        Iterator<StorageVolume> iterator = mStorageVolumesList.iterator();
        while (iterator.hasNext())
        {
          StorageVolume storageVolume = iterator.next();
          if (storageVolume.getPath().equalsIgnoreCase(mCurrentStoragePath))
          {
            mCacheSdCardState = storageVolume.getState();
            break;
          }
        }
      }
      // A miss is cached as "", so the lookup is not repeated until checkPaths or a backup switch
      // resets it.
      if (mCacheSdCardState == null) {
        mCacheSdCardState = "";
      }
      return mCacheSdCardState;
    }
  }
  
  public String getStoragePath()
  {
    synchronized (mVolumesLock)
    {
      SDKLog.d("StorageManager", "getStoragePath : " + mCurrentStoragePath);
      String str = mCurrentStoragePath;
      return str;
    }
  }
  
  public String getBigDataStoragePath()
  {
    synchronized (mVolumesLock)
    {
      return mCurrentBigDataStoragePath;
    }
  }
  
  public String getMainPath()
  {
    String str = getStoragePath();
    if (Util4Common.isTextEmpty(str)) {
      return null;
    }
    // Example: current "/s/" gives "/s/" + MainDirPath + separator, or null while no storage root
    // is known.
    str = str + FilePathConfig.MainDirPath;
    str = str + File.separator;
    return str;
  }
  
  public String getBigDataMainPath()
  {
    String str = getMainPath();
    if (!Util4Common.isTextEmpty(str)) {
      synchronized (mVolumesLock)
      {
        if (mCacheBigDataPath == null) {
          // replaceFirst treats the current path as a regular expression. Example: "/a/M/" with
          // current "/a/" and big-data "/b/" becomes "/b/M/".
          mCacheBigDataPath = str.replaceFirst(mCurrentStoragePath, mCurrentBigDataStoragePath);
        }
        str = mCacheBigDataPath;
        return str;
      }
    }
    str = null;
    return str;
  }
  
  public String getFilePath(int index)
  {
    // An out-of-range index yields null rather than an exception.
    if ((index < 0) || (index >= FilePathConfig.PATHS.length)) {
      return null;
    }
    String mainPath;
    if (FilePathConfig.BIGDATA[index]) {
      mainPath = getBigDataMainPath();
    } else {
      mainPath = getMainPath();
    }
    if (Util4Common.isTextEmpty(mainPath)) {
      return null;
    }
    String subDir = FilePathConfig.PATHS[index];
    String dir = mainPath + subDir;
    // Only these indices are created on demand and checked for writability; others are returned
    // without touching the file system.
    if (FilePathConfig.NEED_CHANGE_PATH_DIR.contains(index))
    {
      File dirFile = new File(dir);
      if (!dirFile.exists()) {
        dirFile.mkdirs();
      }
      if ((!dirFile.exists()) || (!dirFile.isDirectory()) || (!dirFile.canWrite()))
      {
        // Fall back to the backup storage, then to the app's private directory.
        dir = StorageHelper.getBackupLocationPath(dir, false);
        if (!TextUtils.isEmpty(dir))
        {
          File backupDirFile = new File(dir);
          if ((backupDirFile.exists()) && (backupDirFile.isDirectory()) && (backupDirFile.canWrite())) {
            return dir;
          }
        }
        // The subDir up to its first separator names the private directory, for example "x/y/"
        // becomes getDir("x"). Entries here must contain a separator, since indexOf returning -1
        // would make substring throw.
        subDir = subDir.substring(0, subDir.indexOf(File.separator));
        dir = mContext.getDir(subDir, 0).getAbsolutePath() + File.separator;
      }
    }
    return dir;
  }
  
  public String getBackupLocationPath(String path, boolean needChangeCurStoragePath)
  {
    String result = null;
    synchronized (mVolumesLock)
    {
      // A result appears only when the path contains the current root and a backup exists;
      // otherwise the result is null.
      if ((path != null) && (!Util4Common.isTextEmpty(mCurrentStoragePath)) && (path.indexOf(mCurrentStoragePath) >= 0) && (!Util4Common.isTextEmpty(mBackUpStoragePath)))
      {
        // replaceAll treats the current root as a regex and rewrites every occurrence. Example:
        // "/a/M/x" with current "/a/" and backup "/b/" becomes "/b/M/x".
        result = path.replaceAll(mCurrentStoragePath, mBackUpStoragePath);
        if (needChangeCurStoragePath)
        {
          // Switching to the backup resets mCachePath, mCachePaths and the card state. The volume
          // and path caches stay until the next checkPaths.
          mCurrentStoragePath = mBackUpStoragePath;
          mCacheSdCardState = null;
          clearCachePaths();
        }
      }
      return result;
    }
  }
  
  public void programeExit()
  {
    // Android throws IllegalArgumentException if the receiver is no longer registered, so this
    // should run once per instance.
    mContext.unregisterReceiver(mIntentReceiver);
  }
}
