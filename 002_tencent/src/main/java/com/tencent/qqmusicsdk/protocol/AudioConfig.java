/*
 * Holds shared playback constants: a fade flag, codes for the four play sources (local, download,
 * offline, online), bit-rate values with the lossless formats placed above every lossy rate, and
 * one mutable preload switch.
 */
package com.tencent.qqmusicsdk.protocol;

public class AudioConfig {
    public static final boolean PLAYER_FADING_ENABLE = true;
    public static final int PLAY_TYPE_LOCAL = 1; //本地
    public static final int PLAY_TYPE_DOWNLOAD = 2; //下载模式
    public static final int PLAY_TYPE_OFFLINE = 3;  //离线模式
    public static final int PLAY_TYPE_ONLINE = 4; //实时播放模式

    public static final int BIT_RATE_24 = 24;
    public static final int BIT_RATE_48 = 48;
    public static final int BIT_RATE_96 = 96;
    public static final int BIT_RATE_128 = 128;
    public static final int BIT_RATE_192 = 192;
    public static final int BIT_RATE_320 = 320;
    public static final int BIT_RATE_FLAC = 700;
    public static final int BIT_RATE_APE = 800;
    public static final int BIT_RATE_WAV = 900;

    /**
     * Not final, so any code can change it at runtime, and every reader sees the same static
     * value.
     */
    public static boolean PRELOAD_ONLINE_SONG = true;
}
