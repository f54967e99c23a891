/*
 * Caches the opening bytes of songs on disk in a DiskLruCache and fetches those bytes over the
 * network, either as a main download or as a preload. A lazily built singleton opens the cache in
 * a folder sized from free space. Once enough bytes have arrived, the main download callback
 * copies the first piece of its temporary file into the cache and cancels the download. Each cache
 * entry starts with a two-digit length and the decimal total source size, which
 * getFirstPieceFromCache strips before writing the piece into a buffer file. startPreLoad seeds a
 * temporary file from the cache and downloads the rest; getFirstPieceFromCache later hands that
 * file over by renaming it. mDiskCacheLock guards the cache, mSongRateLock guards download state,
 * and mDownloadLock is notified when the main download finishes, errors, or fails to start or
 * stop.
 */
package com.tencent.qqmusicsdk.player.playermanager;

import android.content.Context;
import android.os.StatFs;

import com.tencent.qqmusicsdk.network.protocol.NetworkCallback;
import com.tencent.qqmusicsdk.network.protocol.NetworkInterface;
import com.tencent.qqmusicsdk.network.protocol.NetworkRequest;
import com.tencent.qqmusicsdk.protocol.SongInfomation;
import com.tencent.qqmusicsdk.sdklog.SDKLog;
import com.tencent.qqmusicsdk.service.QQMusicService;
import com.tencent.qqmusicsdk.service.QQMusicServiceBindHelper;
import com.tencent.qqmusicsdk.utils.ApnManager;
import com.tencent.qqmusicsdk.utils.Util4Common;
import com.tencent.qqmusicsdk.utils.storage.QFile;
import com.tencent.qqmusicsdk.utils.storage.StorageHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class AudioFirstPieceManager {
  public static final String TAG = "AudioFirstPieceManager";
  private static final boolean USE_FIRST_PIECE = false;
  private static AudioFirstPieceManager mInstance = null;
  private static long QQ_Uin = 0L;

  private static Context mContext = null;

  /**
   * The cache is opened with one value per entry, so index 0 is the only slot for the first-piece
   * bytes.
   */
  private static final int DISK_CACHE_INDEX = 0;
  /**
   * 1024 * 1024 * 100 bytes, i.e. 100 MiB; used both as the free-space threshold and as the
   * minimum cache size.
   */
  private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 100;

  private QFile mFirstPieceTmpFile;
  private QFile mPreLoadTmpFile;

  private NetworkInterface mDownloader;

  private SongInfomation mCurSong;
  private int mSongBitRate;
  private boolean mCurNetwork;
  private final Object mDiskCacheLock = new Object();
  private DiskLruCache mDiskLruCache;
  /**
   * Downloader handle of the main download, kept so stopDownload can cancel it; -1 until a
   * download starts.
   */
  private int mLoadingIndex = -1;

  private int mPreLoadIndex = -1;
  private SongInfomation mPreLoadSong;
  private int mPreLoadSongBitRate;
  /**
   * Total length reported by the preload's progress callback, returned to the caller when the
   * preload file is handed over.
   */
  private long mPreLoadFileTotleLength;
  private long mPreLoadFileDownloadLength;

  private int cachedFolderSongNum = 0;
  private NetworkRequest mSendMsg;
  private final Object mDownloadLock = new Object();
  private final Object mSongRateLock = new Object();

  /**
   * Set by startPreLoad and cleared only by the preload error callback; a running preload is
   * cancelled before its file is taken over.
   */
  private boolean mPreLoadStarted = false;

  /**
   * Drops the singleton so the next getInstance builds a fresh one, and records the context.
   */
  public static void programStart(Context context) {
    mInstance = null;
    mContext = context;
  }

  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public synchronized static AudioFirstPieceManager getInstance() {
    if (mInstance == null) {
      mInstance = new AudioFirstPieceManager();

    }
    return mInstance;
  }

  /**
   * Skips work while an open cache exists, so repeated calls are cheap; on IOException the cache
   * stays null and later cache calls return early.
   */
  private void initDiskCacheLogic(){
    if (mDiskLruCache == null || mDiskLruCache.isClosed()) {
      try {
        final QFile diskCacheDir = new QFile(StorageHelper.getFilePath(27));

        if (diskCacheDir != null) {
          if (!diskCacheDir.exists()) {
            diskCacheDir.mkdirs();
          }
          long nCacheSize = DEFAULT_DISK_CACHE_SIZE;
          long usableSpace = getUsableSpace(diskCacheDir);
          // With 100 MiB or less free, the existing folder size becomes the cap, so the cache
          // cannot grow. An empty or missing folder leaves no cache at all.
          if (usableSpace <= DEFAULT_DISK_CACHE_SIZE) {
            long nFolderSize = getFolderSize(diskCacheDir);
            if (nFolderSize > 0) {
              nCacheSize = nFolderSize;
              mDiskLruCache = DiskLruCache.open(diskCacheDir, 1, 1,
                  nCacheSize);
            } else
              mDiskLruCache = null;
          } else {
            // Ten percent of free space with a 100 MiB floor. For example, 4294967296 bytes free
            // gives 429496729 bytes, and 500 MiB free gives 50 MiB, which is raised to 100 MiB.
            nCacheSize = (long) (usableSpace * 0.1);
            SDKLog.d(TAG, "diskCacheSize = " + nCacheSize);
            if (nCacheSize < DEFAULT_DISK_CACHE_SIZE) {
              nCacheSize = DEFAULT_DISK_CACHE_SIZE;
            }
            mDiskLruCache = DiskLruCache.open(diskCacheDir, 1, 1,
                nCacheSize);
          }
        }

      } catch (IOException e) {
        mDiskLruCache = null;

      }
    }
  }

  /**
   * Takes the context from the bind helper and opens the disk cache under its lock.
   */
  private AudioFirstPieceManager() {
    programStart(QQMusicServiceBindHelper.getContext());
    initDiskCache();

  }

  /**
   * Adds a duration-based allowance to pieceTime seconds of audio at bitRate kbit/s, with a floor
   * of 100 KiB.
   */
  public long getFirstPieceSize(int pieceTime, int bitRate, SongInfomation songinfo) {
    // Bit rates of 700 and above are bumped by 200 before sizing, for example 800 becomes 1000.
    if (bitRate >= 700) {
      bitRate += 200;
    }
    long firstspace;
    if (bitRate > 48) {
      firstspace = (songinfo.getDuration() / 1000 / 60) * 10 * 1024;
    } else
      firstspace = (songinfo.getDuration() / 1000 / 60) * 5 * 1024;
    // For 128 kbit/s, a 240000 ms song and pieceTime 5: 4 minutes * 10 * 1024 = 40960, plus 16 * 5
    // * 1024 = 81920, gives 122880 bytes.
    long size = firstspace + (bitRate / 8) * pieceTime * 1024;
    return Math.max(102400L, size);
  }

  private void initDiskCache() {
    synchronized (mDiskCacheLock) {
      initDiskCacheLogic();
    }
  }

  @SuppressWarnings("deprecation")
  private long getUsableSpace(QFile path) {
    // Free bytes are block size times available blocks, each cast to long before multiplying so
    // the product does not overflow int.
    StatFs stats = new StatFs(path.getPath());
    return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
  }

  /**
   * Recursively sums file lengths. A null listing, as for a missing folder, counts as 0.
   */
  private long getFolderSize(QFile file) {
    long size = 0;
    QFile[] fileList = file.listFiles();
    if (fileList == null) {
      return 0;
    } else
      for (int i = 0; i < fileList.length; i++) {
        if (fileList[i].isDirectory()) {
          size = size + getFolderSize(fileList[i]);
        } else {
          size = size + fileList[i].length();
        }
      }
    return size;
  }

  /**
   * Writes the entry header, then copies the head of file into disFos. A missing file writes
   * nothing, leaving the entry empty.
   */
  private void saveFirstPiece(QFile file, OutputStream disFos, long totalFileLength, long firstPieceSize) {
    FileInputStream srcFis = null;

    try {
      if (!file.exists()) {
        return;

      }

      srcFis = new FileInputStream(file.getFile());

      String strSrcLen = new String();
      String strDisLen = new String();

      // A totalFileLength of 0 means unknown, so the local file's current length is recorded
      // instead.
      if (totalFileLength == 0) {
        strSrcLen = Long.toString(file.length());
      } else {
        strSrcLen = Long.toString(totalFileLength);
      }
      int nstrSrcLen = strSrcLen.length();

      // The digit count is always written as two characters: 7 digits become "07" and 12 digits
      // become "12". This fixed width is what loadFirstPiece parses first.
      if (nstrSrcLen > 9) {
        strDisLen = Integer.toString(strSrcLen.length());
      }else{
        strDisLen = "0".concat(Integer.toString(strSrcLen.length()));
      }

      // 记录缓存来源文件的大小
      disFos.write(strDisLen.getBytes(), 0, 2);

      disFos.write(strSrcLen.getBytes(), 0, strSrcLen.length());

      byte[] buffer = new byte[1024];

      int byteread = 0;
      long totalLength = 0;
      // The limit is checked after each read, and a buffer read once the limit is reached is
      // discarded. The copy therefore stops at the first 1024-byte step that reaches
      // firstPieceSize, or at end of file.
      while ((byteread = srcFis.read(buffer)) != -1 && totalLength < firstPieceSize) {
        totalLength += byteread;
        disFos.write(buffer, 0, byteread);
      }

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
      // An IOException is rethrown unchecked so addNewFirstPiece's catch aborts the entry; a
      // missing file only logs.
      throw new IllegalStateException(e);
    } finally {
      if (srcFis != null) {
        try {
          srcFis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

    }

  }

  /**
   * Parses the header written by saveFirstPiece, then copies every remaining byte into the buffer
   * file at its current position. It returns the recorded source length, or 0 if the header cannot
   * be read; it always closes srcFis.
   */
  private long loadFirstPiece(InputStream srcFis, RandomAccessFile mBufferRAFile) {

    byte[] bytes = new byte[1024];
    int byteread = 0;
    long mTotalLength = 0;

    try {

      byte fsL[] = new byte[2];
      // For the header "07" then "5242880", fileSizeLength is 7 and mTotalLength becomes 5242880.
      if (srcFis.read(fsL, 0, 2) != -1) {
        int fileSizeLength = Integer.parseInt(new String(fsL));

        byte fs[] = new byte[fileSizeLength];
        if (srcFis.read(fs, 0, fileSizeLength) != -1) {
          mTotalLength = Long.parseLong(new String(fs));
        } else {
          return 0;
        }
      } else {
        return 0;
      }

      while ((byteread = srcFis.read(bytes)) != -1) {

        mBufferRAFile.write(bytes, 0, byteread);
      }

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (srcFis != null) {
        try {
          srcFis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return mTotalLength;
  }

  /**
   * Reads the cache without taking mDiskCacheLock, and reports false when no cache could be
   * opened.
   */
  public boolean isFirstPieceCached(SongInfomation songinfo, int bitRate) throws IOException {
    boolean found = false;
    if (mDiskLruCache == null) {
      found = false;
    } else {
      final String key = getFirstPieceFileName(songinfo, bitRate);
      found = mDiskLruCache.isCached(key);
    }
    return found;
  }

  /**
   * Files shorter than firstPieceSize are ignored, so only complete pieces are cached.
   */
  public void addFirstPieceToCache(QFile file, SongInfomation songinfo, int bitRate, long totalLength, long firstPieceSize) {
    if (file != null && file.exists() && file.length() >= firstPieceSize) {
      SDKLog.d(TAG, "addFirstPieceToCache: filename = " + file.getName() + " and filesize = " + file.length() + " and songname = " + songinfo.getName());
      final String key = getFirstPieceFileName(songinfo, bitRate);
      addNewFirstPiece(file, key, totalLength, firstPieceSize);
    }
  }

  /**
   * The whole check-and-write runs under mDiskCacheLock, so two callers cannot both write the same
   * key.
   */
  private void addNewFirstPiece(QFile file, String key, long totalLength, long firstPieceSize) {
    synchronized (mDiskCacheLock) {
      if (mDiskLruCache != null) {
        boolean found = false;
        try {
          found = mDiskLruCache.isCached(key);
        } catch (Exception e) {
          SDKLog.e(TAG, e);
          return;
        }
        if (found) {
          SDKLog.d(TAG, "first piece of this song has cached before -- " + key);
          return;
        }

        OutputStream out = null;
        DiskLruCache.Editor editor = null;
        try {
          // A new entry is written only when get returns nothing and edit hands back an editor. An
          // existing entry is opened and closed, which leaves it unchanged.
          DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
          if (snapshot == null) {
            editor = mDiskLruCache.edit(key);
            if (editor != null) {
              out = editor.newOutputStream(DISK_CACHE_INDEX);
              saveFirstPiece(file, out, totalLength, firstPieceSize);
              editor.commit();
              out.close();
            }
          } else {

            InputStream _in = snapshot.getInputStream(0);
            _in.close();
            snapshot.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (out != null) {
            try {
              out.close();
            } catch (IOException e) {
            }
          }

        }
      } else {
        SDKLog.e(TAG, "mDiskLruCache == null");
      }
    }
  }

  /**
   * Fills mBufferFile with a song's first piece and returns the recorded total source length, or 0
   * when nothing was supplied. The matching preload file takes priority over the disk cache.
   */
  public long getFirstPieceFromCache(QFile mBufferFile, SongInfomation songinfo, int bitRate) {
    InputStream inputStream = null;
    long totalLength = 0;
    String key = null;
    RandomAccessFile mBufferRAFile = null;
    boolean bCanReadComplete = false;

    key = getFirstPieceFileName(songinfo, bitRate);

    if (mBufferFile == null) {
      return 0;
    } else if (mPreLoadSong != null && mPreLoadSong.equals(songinfo) && key != null && key.equals(mPreLoadTmpFile.getName())) {
      SDKLog.d(TAG, "Read preload data and data size is " + mPreLoadFileDownloadLength);
      if (mPreLoadStarted) {
        stopDownload(true);
      }
      try {
        if (mBufferFile.exists())
          mBufferFile.delete();
      } catch (Exception e) {
        SDKLog.e(TAG, e);
      }

      boolean renamed = false;
      try {
        // The preload file replaces the buffer file by renaming; mPreLoadSong is cleared so the
        // same preload is not handed over twice.
        renamed = mPreLoadTmpFile.renameTo(mBufferFile);
        if (mPreLoadTmpFile.exists())
          mPreLoadTmpFile.delete();
      } catch (Exception e) {
        SDKLog.e(TAG, e);
      }
      mPreLoadSong = null;
      return renamed ? mPreLoadFileTotleLength : 0;
    }
    // Without a cache, or on a cache miss or error, this returns 0 and leaves the buffer file
    // untouched.
    synchronized (mDiskCacheLock) {
      if (mDiskLruCache != null) {
        try {

          if (!mDiskLruCache.isCached(key)) {
            SDKLog.d(TAG, "first piece of this song has not cached before -- " + key);
            return 0;
          }
        } catch (Exception e) {
          SDKLog.e(TAG, e);
          return 0;
        }

        try {
          DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
          if (snapshot != null) {
            inputStream = snapshot.getInputStream(DISK_CACHE_INDEX);
            if (inputStream != null) {

              if (!bCanReadComplete) {
                try {
                  mBufferRAFile = new RandomAccessFile(mBufferFile.getFile(), "rw");
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }
              if (mBufferRAFile != null) {
                // The buffer file is opened at position 0, so cached bytes overwrite its start;
                // the file is not truncated.
                totalLength = loadFirstPiece(inputStream, mBufferRAFile);
              }
            }
            snapshot.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          try {
            if (mBufferRAFile != null)
              mBufferRAFile.close();
            if (inputStream != null)
              inputStream.close();
          } catch (IOException e) {
          }
        }
      }
    }
    return totalLength;
  }

  /**
   * The key is the hash of bit rate plus song id, with a leading "0" for rates up to 100. For
   * example, 96 gives "096" followed by the id, while 128 gives "128" followed by the id. The
   * result is suffixed ".mqcc".
   */
  public static String getFirstPieceFileName(SongInfomation songinfo, int bitRate) {
    String urlId = "";
    if (bitRate > 100) {
      urlId = urlId + Integer.toString(bitRate) + songinfo.getId();
    } else {
      urlId = urlId + "0" + Integer.toString(bitRate) + songinfo.getId();
    }
    return String.valueOf(urlId.hashCode()).concat(".mqcc");
  }

  /**
   * Deletes every entry and then reopens an empty cache with freshly computed sizing.
   */
  public void clearCache() {
    synchronized (mDiskCacheLock) {
      if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
        try {
          mDiskLruCache.delete();
        } catch (Exception e) {
          e.printStackTrace();
        }
        mDiskLruCache = null;
        initDiskCacheLogic();
      }
    }
  }

  /**
   * Builds a ranged GET for the song's resolved URL, saves it to saveTmpPath, and records the
   * returned handle for later cancellation. If the URL lookup throws, the request is still sent
   * with whatever url holds.
   */
  private void startDownload(SongInfomation song, boolean wifi, int songRate, String saveTmpPath, boolean isPreLoad) {
    mSendMsg = new NetworkRequest();
    try {
      mSendMsg.url= QQMusicService.getHandleUrlInterface().onHandleUrl(song);
    } catch (Exception e) {
      e.printStackTrace();
    }
    mSendMsg.localPath = saveTmpPath;

    // The main download asks for a 5-second first piece; preloads use getPreloadSize.
    long rangeLength = 0;
    if (!isPreLoad) {
      rangeLength = getFirstPieceSize(5, songRate, mCurSong);
    } else {
      rangeLength = getPreloadSize(song, wifi, songRate);
    }
    mSendMsg.header = new HashMap<String, String>();
    // The range starts at the preload file's current length, so bytes already copied from the
    // cache in startPreLoad are not fetched again. The end value is inclusive.
    mSendMsg.header.put("Range", "bytes=" + mPreLoadTmpFile.length() + "-" + rangeLength);

    String host = Util4Common.getHost(mSendMsg.url);
    if(host!=null){
      String u = null;
      if(host.startsWith("http://")){
        u = host;
      }else{
        u = "http://"+host;
      }
      mSendMsg.header.put("Referer",u);
    }

    SDKLog.i(TAG, "Name="+song.getName()+",id="+song.getId()+",URL="+mSendMsg.url+",rangeLength"+rangeLength);

    try{

      int index;
      index = mDownloader.download(mSendMsg, isPreLoad ? mPreLoadCallback : mDownloadCallback);
      if (isPreLoad) {
        mPreLoadIndex = index;
      } else {
        mLoadingIndex = index;
      }
    }catch (Exception e){
      // If the main download cannot be started, a waiter on mDownloadLock is woken instead of
      // waiting for a callback.
      SDKLog.e(TAG,e);
      if (!isPreLoad) {
        synchronized (mDownloadLock) {
          mDownloadLock.notify();
        }
      }
    }
  }

  /**
   * Cancels by the stored handle. A failed cancel of the main download also wakes a waiter on
   * mDownloadLock.
   */
  private void stopDownload(boolean isPreLoaded) {
    int index;
    if (isPreLoaded) {
      index = mPreLoadIndex;
    } else {
      index = mLoadingIndex;
    }

    try {
      if (mDownloader != null) {
        mDownloader.cancelDownload(index);
      }
    }catch (Exception e){
      SDKLog.e(TAG,e);
      if (!isPreLoaded) {
        synchronized (mDownloadLock) {
          mDownloadLock.notify();
        }
      }
    }
  }

  /**
   * The temporary path is the storage folder's path followed by the cache key, which lets
   * getFirstPieceFromCache match it by name.
   */
  private String getFirstPieceTmpPath(SongInfomation song, int bitRate) {
    String fileTmpPath = StorageHelper.getFilePath(8) + getFirstPieceFileName(song, bitRate);
    return fileTmpPath;
  }

  /**
   * Sets up a preload only when the song differs from the one already preloaded; repeat calls for
   * the same song do nothing.
   */
  public void startPreLoad(SongInfomation songInfo, NetworkInterface downloader, final int bitRate) {
    synchronized (mSongRateLock) {
      if (mPreLoadSong == null || !mPreLoadSong.equals(songInfo)) {
        mDownloader = downloader;
        boolean wifi = ApnManager.isWifiNetWork();
        mPreLoadSongBitRate = bitRate;
        String saveTmpPath = getFirstPieceTmpPath(songInfo, mPreLoadSongBitRate);
        try {
          if (mPreLoadTmpFile != null && mPreLoadTmpFile.exists()) {
            mPreLoadTmpFile.delete();
            mPreLoadTmpFile = null;
          }
          mPreLoadTmpFile = new QFile(saveTmpPath);
          if (mPreLoadTmpFile.exists())
            mPreLoadTmpFile.delete();

          // A fresh empty file is created and then filled from the disk cache when an entry
          // exists. mPreLoadSong still names the previous song here, so the cache path is taken.
          mPreLoadTmpFile.createNewFile();
          // copy from cache
          getFirstPieceFromCache(mPreLoadTmpFile, songInfo, mPreLoadSongBitRate);

        } catch (Exception e1) {
          SDKLog.e(TAG, e1);
          return;
        }
        // Progress counters are reset only after the file is ready; any failure while preparing
        // the file returns before mPreLoadSong is set.
        mPreLoadFileTotleLength = 0;
        mPreLoadFileDownloadLength = 0;
        mPreLoadSong = songInfo;
        mPreLoadStarted = true;
        startDownload(songInfo, wifi, mPreLoadSongBitRate, saveTmpPath, true);
      }
    }
  }

  /**
   * Returns mPreLoadStarted as it stands.
   */
  public boolean isPreloadFinished() {
    return mPreLoadStarted;
  }

  /**
   * On Wi-Fi this fetches 30 seconds of audio: 128 kbit/s gives 16 * 30 * 1024 = 491520 bytes.
   * Otherwise it fetches 12 seconds plus the duration allowance. The floor is 100 KiB.
   */
  private long getPreloadSize(SongInfomation song, boolean wifi, int bitRate) {
    long size = 0L;

    if (wifi) {
      size = (long) (bitRate / 8 * 30 * 1024);
    } else {
      long firstspace = 0;
      if (bitRate > 48) {
        firstspace = (song.getDuration() / 1000 / 60) * 10 * 1024;
      } else
        firstspace = (song.getDuration() / 1000 / 60) * 5 * 1024;
      size = firstspace + bitRate / 8 * 12 * 1024;
    }
    return Math.max(102400L, size);
  }

  private NetworkCallback mPreLoadCallback = new NetworkCallback() {

    @Override
    public void onProgress(NetworkRequest task, long current, long total) {
      SDKLog.d(TAG, " on PreLoadCallback " + current);
      // Counters change only when the server reported a total, so an unknown total keeps the
      // previous values.
      if (total > 0) {
        mPreLoadFileTotleLength = total;
        mPreLoadFileDownloadLength = current;
      }
    }

    @Override
    public void onSuccess(NetworkRequest task) {
      SDKLog.d(TAG, "mPreLoadCallback onFinish ");
    }

    @Override
    public void onError(NetworkRequest task, int stateCode, int responseCode) {
      SDKLog.d(TAG, "mPreLoadCallback onUnFinish ");
      // After an error, the preload can still be handed over by getFirstPieceFromCache, but it is
      // no longer cancelled first.
      mPreLoadStarted = false;
    }

    @Override
    public void onCancel(NetworkRequest task) {

    }
  };

  /**
   * Callbacks for the main first-piece download into mFirstPieceTmpFile.
   */
  private NetworkCallback mDownloadCallback = new NetworkCallback() {

    @Override
    public void onProgress(NetworkRequest task, long current, long total) {
      SDKLog.d(TAG, "onDownloading " + current);
      synchronized (mSongRateLock) {

        long firstpieceSize = getFirstPieceSize(5, mSongBitRate, mCurSong);
        // Once the downloaded bytes reach the first-piece size and a total is known, the piece is
        // cached with the server total as its source length. The download is then cancelled and
        // the temporary file deleted.
        if (current >= firstpieceSize && total != 0) {
          addFirstPieceToCache(mFirstPieceTmpFile, mCurSong, mSongBitRate, total, firstpieceSize);// copy
                                                                                                  // to
                                                                                                  // cache

          stopDownload(false);
          if (mFirstPieceTmpFile != null && mFirstPieceTmpFile.exists()) {
            mFirstPieceTmpFile.delete();
            mFirstPieceTmpFile = null;
          }
        }
      }
    }

    @Override
    public void onSuccess(NetworkRequest task) {
      SDKLog.d(TAG, "onFinish ");
      // Wakes one thread waiting on mDownloadLock.
      synchronized (mDownloadLock) {
        mDownloadLock.notify();
      }
    }

    @Override
    public void onError(NetworkRequest task, int stateCode, int responseCode) {
      synchronized (mSongRateLock) {
        SDKLog.d(TAG, "onUnFinish ");
        // A failed download's partial temporary file is deleted before a waiter is woken.
        if (mFirstPieceTmpFile != null && mFirstPieceTmpFile.exists()) {
          mFirstPieceTmpFile.delete();
          mFirstPieceTmpFile = null;
        }
      }

      synchronized (mDownloadLock) {
        mDownloadLock.notify();
      }

    }

    @Override
    public void onCancel(NetworkRequest task) {

    }
  };
}
