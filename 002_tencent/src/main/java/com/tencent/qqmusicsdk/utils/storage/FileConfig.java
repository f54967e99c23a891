/*
 * Holds constants only: filename suffixes that tell downloaded, cached, encrypted, in-progress and
 * offline files apart, a buffer name, a reserved-capacity size, and storage folder names. rootPath
 * is the only value computed at runtime, read from the external storage directory when the class
 * is first loaded, and the shorter folder names below it end in a slash so they can be joined
 * straight onto such a root.
 */
package com.tencent.qqmusicsdk.utils.storage;

import android.os.Environment;

/***
 * 文件配置类
 */
public final class FileConfig {
    public static final String DOWNLOAD_SONG_FILE_END = ".mp3";
    public static final String DOWNLOAD_SONG_FILE_END_M4A = ".m4a";
    public static final String DOWNLOAD_SONG_FILE_END_APE = ".ape";
    public static final String DOWNLOAD_SONG_FILE_END_FLAC = ".flac";
    public static final String DOWNLOAD_SONG_ENCRYPT_FILE_END = ".efe";//文件加密后缀
    public static final String QQMUSIC_IMAGE_FILE_END = ".0";
    public static final String QQMUSIC_CACHE_SONG_FILE_END = ".mqcc";
    public static final String QQMUSIC_PIC_FILE_END = ".qmp";//图片后缀
    public static final String QQMUSIC_PIC_LOADING_FILE_END = ".tmp";//图片正在下载的后缀
    public static final String QQMUSIC_DOWNLOAD_MV_FILE_END = ".mp4";
    public static final String QQMUSIC_ZIP_FILE_END = ".qmz";//压缩包后缀
    public static final String QQMUSIC_ZIP_LOADING_FILE_END = ".qmzt";//压缩包正在下载的后缀
    public static final String QQMUSIC_UNZIP_FOLDER_END = "_qmuz";
    public static final String OFFLINE_SONG_FILE_END = ".ofl";//离线音乐文件

    public static final String BUFFER_NAME = "QQPlayerbuffer";

    /**
     * Evaluates in int arithmetic to 41,943,040 bytes (40 MiB), which fits in an int before
     * widening to long.
     */
    public static final long SDCARD_MIN_RESERVED_CAPACITY = 40 * 1024 * 1024;

    // 根目录,qqmusicsdk
    public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qqmusicsdk/";
    // 歌词存放文件夹
    public static final String lyricPath = "lyric/";
    public static final String onlineTmpPath = "oltmp/";
    public static final String lyricNewPath = "qrc/";
    public static final String apkpath = "upgrade/";
    public static final String cgiConfigurationPath = "config/";
    public static final String downloadSongPath = "song/";
    private static final String EUP_FOLDER = "eup/";

    public FileConfig() {
    }
}
