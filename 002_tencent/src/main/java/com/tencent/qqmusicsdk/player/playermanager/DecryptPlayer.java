/*
 * Plays a local XOR-encoded song by writing a decoded copy to a temporary file while the
 * OnlinePlayer base treats that work as its download. startDownload starts a DecryptThread, which
 * reports progress and its result through mDownloadCallback. stopDownload only clears the thread's
 * running flag, so the read loop ends and reports a cancel. When playback finishes on a file
 * outside the song cache, dealWithFile moves the decoded copy to a permanent folder and deletes
 * the encoded source.
 */
package com.tencent.qqmusicsdk.player.playermanager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqmusicsdk.protocol.SongInfomation;
import com.tencent.qqmusicsdk.sdklog.SDKLog;
import com.tencent.qqmusicsdk.utils.Util4File;
import com.tencent.qqmusicsdk.utils.storage.QFile;
import com.tencent.qqmusicsdk.utils.storage.StorageHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DecryptPlayer extends OnlinePlayer {

    public static final String EXTRA_NEED_CACHE = "needcache";
    public static final int ERR_DECRYPT = -1000;
    private static final String TAG = "DecryptPlayer";
    private long mFileSize = 0;
    private DecryptThread mDecryptThread;

    /**
     * 构造函数，实例化对象
     */
    public DecryptPlayer(Context context, SongInfomation songInfo, int songRate, String uri,
                         boolean wifi, AudioPlayerManager.LowdownQualityListener listener,
                         APlayer.PlayerEventNotify playerEventNotify) {
        super(context, songInfo, songRate, uri, wifi, listener, playerEventNotify, null);
        mDecryptThread = new DecryptThread();
        // The source file's size is read once here and used as the total in every progress report.
        mFileSize = Util4File.getFileSize(mPlayUri);
        needDecrypt = true;
        notNeedCache = true;
        notNeedFirstPiece = true;
    }

    @Override
    protected boolean startDownload(long fromPos, long toPos) {

        // A Thread object can be started only once, so a finished thread is replaced. A thread
        // that has been stopped but is still alive is not restarted until it exits. The positions
        // are ignored and the result is always true.
        if (!mDecryptThread.isThreadRunning()) {
            if (!mDecryptThread.isAlive()) {
                if (mDecryptThread.getState() == Thread.State.TERMINATED) {
                    mDecryptThread = new DecryptThread();
                }
                mDecryptThread.start();
            }
        }


        return true;
    }

    @Override
    public void retryDownload() {
        // Because startDownload ignores positions, a retry always decodes from the start of the
        // file.
        startDownload(0, 0);

    }

    @Override
    protected void stopDownload(long fromPos, long toPos) {
        mDecryptThread.stopRunning();
    }

    @Override
    protected String getRealPath() {
        // The decoded copy is named "<id>.tmp", or ".flac.tmp" for 700 and ".ape.tmp" for 800. If
        // that file is missing, the whole folder is emptied first, which removes other songs'
        // decoded copies.
        QFile decDir = new QFile(StorageHelper.getFilePath(30));
        if (!decDir.exists()) {
            Util4File.mkDirs(StorageHelper.getFilePath(30));
            SDKLog.d(TAG, "dir is not exists,create it:" + StorageHelper.getFilePath(30));
        }
        String decPath = StorageHelper.getFilePath(30)
                + getDecryptSongName(mCurSongInfo, false, mSongRate);
        QFile decfileFile = new QFile(decPath);
        if (!decfileFile.exists()) {
            Util4File.clearFolderFile(StorageHelper.getFilePath(30));
        }
        return decPath;
    }

    @Override
    protected void dealWithFile() {
        // The move runs only when decoding has finished and the source lies outside the cache
        // directory. Cached sources are left for CacheSongManager to manage.
        boolean realSong = isFinishDownload() && !CacheSongManager.isCachedSong(mPlayUri);
        if (realSong) {
            String newPath = getRealPath();
            String filename = getDecryptSongName(mCurSongInfo, true, 0);
            String decPath = StorageHelper.getFilePath(23) + filename;
            SDKLog.d("decryptfile", "reback to normal song:" + filename);
            renameFile(newPath, StorageHelper.getFilePath(23), filename);
            mCurSongInfo.setFilePath(decPath);
            QFile oldFile = new QFile(mPlayUri);
            if (oldFile.exists()) {
                oldFile.delete();
            }
        }
        super.dealWithFile();
    }

    public String getDecryptSongName(SongInfomation songinfo, boolean rebacksong, int songRate) {

        String ret = null;
        if (!rebacksong) {
            String suffix = ".tmp";
            if (songRate == 700) {
                suffix = ".flac" + ".tmp";
            }
            else if(songRate==800){
                suffix = ".ape" + ".tmp";
            }
            ret = songinfo.getId() + suffix;
        }

        return ret;
    }

    private boolean renameFile(String mBufferFile, String newdir, String newname) {
        boolean result = false;
        if (mBufferFile != null) {
            // Any file already at the destination is deleted first, and Util4File.cutGeneralFile
            // then moves the decoded copy there.
            QFile f = new QFile(newdir + newname);
            try {
                if (f.exists()) {
                    f.delete();
                }

                Util4File.cutGeneralFile(mBufferFile, newdir, newname);

            } catch (Exception e) {
                SDKLog.e(TAG, e);
                result = false;
            }
        }

        return result;
    }

    private class DecryptThread extends Thread {

        /**
         * The limit is checked once per read, so a chunk that starts below 5 MB is fully
         * transformed. With full 200 KB reads, the first 5,324,800 bytes are processed.
         */
        public static final int MAX_ENCRYPT_LEN = 5 * 1024 * 1024;
        public static final int BUFFERLEN = 200 * 1024;

        /**
         * start sets this before the thread runs, so startDownload sees the thread as busy at
         * once. stopRunning, from another thread, and the end of run clear it.
         */
        private volatile boolean isRunning = false;

        @Override
        public void run() {
            try {
                // Result codes map to callbacks: 0 reports success, -3 reports cancel, and any
                // other code or exception reports ERR_DECRYPT.
                int ret = decryptFile(mPlayUri, getRealPath(), null);
                if (ret == 0) {
                    mDownloadCallback.onSuccess(null);
                } else if (ret == -3) {
                    mDownloadCallback.onCancel(null);
                } else {
                    mDownloadCallback.onError(null, ERR_DECRYPT, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mDownloadCallback.onError(null, ERR_DECRYPT, 0);
            }

            isRunning = false;
        }

        @Override
        public synchronized void start() {
            isRunning = true;
            super.start();
        }

        public boolean isThreadRunning() {
            return isRunning;
        }

        public void stopRunning() {
            isRunning = false;
        }

        // 前5M数据按密钥长度交替异或，返回0成功，-3取消，其他为错误
        private int decryptFile(String oldFilepath, String saveFilepath, byte[] key) throws IOException {


            if (oldFilepath == null || saveFilepath == null) {
                return -1;
            }

            if (TextUtils.isEmpty(oldFilepath)) {
                return -1;
            }

            QFile oldFile = new QFile(oldFilepath);

            if (!oldFile.exists() || !oldFile.isFile()) {
                return -1;
            }

            SDKLog.d(TAG, "decryptFile old path:" + oldFilepath + "\r\nnew path:" + saveFilepath + "\r\nKEY:" + new String(key));

            int encryptlen = 0;
            int needEncrypt = 0;
            int keylen = key.length;
            if (keylen == 0) {
                return -2;
            }
            FileInputStream in = new FileInputStream(oldFile.getFile());

            FileOutputStream out;
            try {
                QFile file = new QFile(saveFilepath);
                // FileOutputStream truncates an existing file, so leftovers from an earlier
                // partial run are discarded.
                if (!file.exists()) {
                    file.createNewFile();
                }
                out = new FileOutputStream(file.getFile());
            } catch (IOException e) {
                // The input stream is closed before rethrowing, because the finally block below
                // does not cover this step.
                in.close();
                throw e;
            }
            int pos = 0;
            byte[] buffer = new byte[BUFFERLEN];
            int c;
            long time = System.currentTimeMillis();
            try {
                // The running flag is checked before each read, so a stop leaves a partial output
                // file and the method returns -3.
                while (isRunning && (c = in.read(buffer)) != -1) {

                    if (encryptlen < MAX_ENCRYPT_LEN) {
                        for (int index = 0; index < c; index++) {
                            if (needEncrypt == 0) {
                                buffer[index] = (byte) (buffer[index] ^ key[pos]);
                            }
                            pos++;
                            if (pos == keylen) {
                                pos = 0;
                                needEncrypt = (needEncrypt + 1) % 2;
                            }
                        }
                        out.write(buffer, 0, c);
                        encryptlen += c;
                    } else {
                        out.write(buffer, 0, c);
                        encryptlen += c;
                    }

                    try {
                        // Progress is cumulative bytes against mFileSize, and callback exceptions
                        // are caught so they cannot abort decoding.
                        mDownloadCallback.onProgress(null, encryptlen, mFileSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "decryptFile BYTE over:" + (System.currentTimeMillis() - time));
            } catch (Exception e) {
                e.printStackTrace();

                return -4;
            } finally {
                in.close();
                out.close();
            }

            return isRunning ? 0 : -3;
        }
    }

}
