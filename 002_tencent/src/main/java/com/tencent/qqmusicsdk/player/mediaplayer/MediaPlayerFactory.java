/*
 * Chooses between the Android system player and the QQ software-decoding player for a song, then
 * builds the chosen one. A static initializer reads mPlayertype once and sets which decoder modes
 * (local, online) and which formats the QQ player may handle. creator calls chooseMediaPlayer,
 * which works out the song's format into curFormat and checks it against those settings; a
 * one-shot preferred decoder type or the caller's decoder type can then force the choice. The
 * error and completion hooks read the shared curFormat and the counters, so they describe the song
 * from the latest creator call.
 */
package com.tencent.qqmusicsdk.player.mediaplayer;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mediaplayer.AudioRecognition;
import com.tencent.qqmusicsdk.protocol.SongInfomation;
import com.tencent.qqmusicsdk.sdklog.SDKLog;
import com.tencent.qqmusicsdk.utils.Util4Common;

/**
 * music player factory
 * when get a filepath or url and playerType, get a mediaplayer instance
 */
public class MediaPlayerFactory {

    private static final String TAG = "MediaPlayerFactory";

    /**
     * Return values of checkPlayerType and chooseMediaPlayer: true means the system player and
     * false the QQ player. creator passes literal true or false to makeMediaPlayer, where true
     * builds AndroidMediaPlayer.
     */
    public static boolean USE_SYSTEM_MEDIAPLAYER = true;
    public static boolean USE_QQ_MEDIAPLAYER = false;

    // 定义软硬解码的检测选项
    public static final int UNSUPPORT_ONLINE_QQ_DECODER = 1000; // 不支持在线播放
    /**
     * The static initializer uses these as range bounds, not exact values: above 1000 and below
     * 4000 enables the QQ decoder, and the bounds 2000 and 3000 split that range into local-only,
     * online-only or both.
     */
    public static final int UNSUPPORT_LOCAL_QQ_DECODER = 2000; // 不支持本地播放
    public static final int UNSUPPORT_ALL_QQ_DECODER = 4000; // 不支持一切
    public static final int SUPPORT_ALL_QQ_DECODER = 3000; // 无论是本地还是在线都支持

    // 定义支持的歌曲类型
    public static final int NO_FORMAT = 0;
    /**
     * Values up to 15 are bit sums with MP3=1, OGG=2, M4A=4, FLAC=8, so MP3_OGG_FLAC is 1+2+8=11;
     * 16 and 17 are plain enumerated values, not bit sums.
     */
    public static final int MP3 = 1;
    public static final int OGG = 2;
    public static final int MP3_OGG = 3;
    public static final int M4A = 4;
    public static final int MP3_M4A = 5;
    public static final int OGG_M4A = 6;
    public static final int MP3_OGG_M4A = 7;
    public static final int FLAC = 8;
    public static final int MP3_FLAC = 9;
    public static final int OGG_FLAC = 10;
    public static final int MP3_OGG_FLAC = 11;
    public static final int M4A_FLAC = 12;
    public static final int MP3_M4A_FLAC = 13;
    public static final int OGG_M4A_FLAC = 14;
    public static final int MP3_OGG_M4A_FLAC = 15;
    public static final int MP3_OGG_M4A_FLAC_APE = 16;
    public static final int MP3_OGG_M4A_FLAC_APE_WAV = 17;


    /**
     * Set once by the static initializer from the thousands part of mPlayertype and not changed
     * afterwards in this class.
     */
    private static boolean localQQDecoderEnable = false; //本地音乐时是否用QQ解码器
    private static boolean onlineQQDecoderEnable = false; //在线播放时是否用QQ解码器

    /**
     * Set to true only by getSupportTypes and never reset, so each flag is true exactly when its
     * format is in mSupportTypes.
     */
    private static boolean mp3Enable = false;
    private static boolean oggEnable = false;
    private static boolean m4aEnable = false;
    private static boolean flacEnable = false;
    private static boolean apeEnable = false;
    private static boolean wavEnable = false;

    // 各格式的解码错误计数
    private static int decoderErrorMP3 = 0;
    private static int decoderErrorOGG = 0;
    private static int decoderErrorM4A = 0;
    private static int decoderErrorFLAC = 0;

    /**
     * Increased on each setAndroidMediaPlayerErrorNextUseUrlPlayer call and reset to zero by
     * setAndroidMediaPlayerComplete.
     */
    private static int mOnlineDecoderError = 0; //系统播放器在线播放失败的次数

    /**
     * Written by chooseMediaPlayer and read by the error, completion and getAudioFormat methods,
     * so it always refers to the song from the latest selection.
     */
    private static String curFormat = null; //当前播放歌曲的格式

    public static final int DECODER_TYPE_HARDWARE = 1;
    public static final int DECODER_TYPE_SOFTWARE = 2;
    public static final int DECODER_TYPE_AUTO = 3;          //自动切换

    /**
     * Set by creator on each call; HARDWARE or SOFTWARE there overrides the format-based choice,
     * while AUTO keeps it.
     */
    private static int decoderType = DECODER_TYPE_AUTO;
    /**
     * One-shot override: setQQMediaPlayerError sets it to HARDWARE, checkPlayerType obeys it
     * without consuming it, and the next creator call uses it and resets it to AUTO.
     */
    private static int preferDecoderType = DECODER_TYPE_AUTO;
    private static int mPlayertype = 3017;//是否支持QQ内核解码器（千位）及支持的格式（余数）
    /**
     * Filled by the static initializer; an unknown remainder leaves it empty, so no format
     * qualifies for the QQ player.
     */
    private static String[] mSupportTypes; // 当前支持的音乐类型

    static {
        // Traced with the default 3017: it is above 1000 and below 4000, and above 3000, so both
        // local and online QQ decoding are enabled.
        if ((mPlayertype < UNSUPPORT_ALL_QQ_DECODER) && (mPlayertype > UNSUPPORT_ONLINE_QQ_DECODER)) {
            if (mPlayertype > SUPPORT_ALL_QQ_DECODER) {
                localQQDecoderEnable = true;
                onlineQQDecoderEnable = true;
            } else if (mPlayertype > UNSUPPORT_LOCAL_QQ_DECODER) {
                onlineQQDecoderEnable = true;
                localQQDecoderEnable = false;
            } else {
                localQQDecoderEnable = true;
                onlineQQDecoderEnable = false;
            }
        } else {
            onlineQQDecoderEnable = false;
            localQQDecoderEnable = false;
        }

        //白名单机型上，将支持格式由MP3_OGG_M4A_FLAC改为MP3_OGG_FLAC
        if (isWhileList() && mPlayertype == 3015) {
            // On the device matched by isWhileList, remainder 15 is rewritten to 11, which removes
            // m4a from the QQ-decoded formats. The thousands digit stays the same, so the decoder
            // modes set above remain valid.
            mPlayertype = 3011;
        }

        // The remainder picks the format set: 3017 % 1000 = 17, which is MP3_OGG_M4A_FLAC_APE_WAV,
        // so all six formats are enabled.
        mSupportTypes = MediaPlayerFactory.getSupportTypes(mPlayertype % 1000);
    }

    /**
     * 判断应使用的播放器
     *
     * @param songInfo 歌曲信息
     * @param type     码率类型
     * @return true 使用Android自带的播放器, false 使用QQ的播放器
     */
    public static boolean checkPlayerType(SongInfomation songInfo, int type) {
        // A pending preferred type answers at once without looking at the song or updating
        // curFormat, and this method leaves preferDecoderType unchanged.
        if (preferDecoderType != DECODER_TYPE_AUTO) {
            if (preferDecoderType == DECODER_TYPE_HARDWARE) {
                return USE_SYSTEM_MEDIAPLAYER;
            } else {
                return USE_QQ_MEDIAPLAYER;
            }
        }
        return chooseMediaPlayer(songInfo, type);
    }

    /**
     * Works out the format-based choice, then lets the effective decoder type override it:
     * HARDWARE forces the system player, SOFTWARE forces the QQ player, any other value keeps the
     * result. For example, a type-700 online song with default settings gives flac,
     * chooseMediaPlayer returns false, and with AUTO a QQMediaPlayer is built.
     */
    public static BaseMediaPlayer creator(SongInfomation songInfo, int newDecoderType, PlayerListenerCallback mHandler, int type,
                                          BaseMediaPlayer.MediaPlayerListener errlistener, SongInfomation mCurSongInfo, Context mContext) {
        BaseMediaPlayer mPlayer = null;
        // Cleared first so a local .efe file, which skips format detection, leaves curFormat null
        // instead of carrying over the previous song's format.
        curFormat = null;

        //切换到prefer的模式
        if (preferDecoderType != DECODER_TYPE_AUTO) {
            // A pending preference wins over the caller's decoder type exactly once, because it is
            // reset to AUTO right here.
            decoderType = preferDecoderType;
            preferDecoderType = DECODER_TYPE_AUTO;
        } else {
            decoderType = newDecoderType;
        }

        // Runs even when decoderType will override its result, because it sets curFormat for the
        // logging and for the later error and completion hooks.
        boolean usePlayer = chooseMediaPlayer(songInfo, type);
        SDKLog.e(TAG, "Cur Audio Format : " + curFormat);
        switch (decoderType) {
            case DECODER_TYPE_HARDWARE:
                usePlayer = true;
                break;
            case DECODER_TYPE_SOFTWARE:
                usePlayer = false;
                break;
            default:
                break;
        }

        if (usePlayer) {
            SDKLog.e(TAG, "Use AndroidMediaPlayer  不支持DTS");
            mPlayer = MediaPlayerFactory.makeMediaPlayer(true, mHandler, errlistener);
        } else {
            SDKLog.e(TAG, "Use QQMediaPlayer  支持DTS");
            mPlayer = MediaPlayerFactory.makeMediaPlayer(false, mHandler, errlistener);
        }
        // The new player receives mCurSongInfo and mContext, while the selection above was made
        // from songInfo.
        mPlayer.setSongInfo(mCurSongInfo);
        mPlayer.setContext(mContext);
        return mPlayer;
    }

    /**
     * 选择播放软硬解码
     *
     * @param songInfo 歌曲信息
     * @param type     码率类型
     * @return 选择播放器 true 使用Android自带的播放器, false 使用QQ的播放器
     */
    private static boolean chooseMediaPlayer(SongInfomation songInfo, int type) {
        String url = songInfo.getUrl();
        // A non-empty file path marks the song as local, and the URL is then not used for the
        // format; only an empty or null path leads to online detection.
        boolean localFile = !TextUtils.isEmpty(songInfo.getFilePath());
        String filePath = songInfo.getFilePath();
        if (localFile) {
            // 本地播放音频文件
            if (filePath.indexOf(".efe") >= 0) {
                // A path containing ".efe" anywhere selects the QQ player without detecting a
                // format or checking the decoder settings, and curFormat stays null.
                return MediaPlayerFactory.USE_QQ_MEDIAPLAYER;
            } else {
                String format = null;
                try {
                    // A failed recognition is ignored and leaves format null, which ends in the
                    // system player below unless type is 700.
                    format = AudioRecognition.recognitionAudioFormatByExtensions(filePath);
                } catch (Exception e) {
                }

                // Type 700 forces flac for local files whatever the extension gives, which matches
                // the online mapping of 700.
                if (type == 700) {
                    format = "flac";
                }

                curFormat = format;
            }
        } else {
            //在线播放
            /**
             * 确定播放的文件格式
             * 在线播放，主要根据type字段判断，如果type是有效值则用它做为类型参数，且忽略url中的扩展名；
             * 如果type是无效值，继续用url中的扩展名来判断文件格式。
             */
            String format = null;
            // A valid type code decides the format and the URL is then ignored; otherwise the first
            // substring match anywhere in the URL wins. For example, type 128 with a URL containing
            // "m4a" yields mp3. ogg is detected only from the URL, and wav is never detected online.
            if (type == 192 || type == 96 || type == 48 || type == 24 || type == 128 || type == 700 || type == 800) {
                url = null;
            }
            if (type == 192 || type == 96 || type == 48 || type == 24 || (url != null && url.contains("m4a"))) {
                format = "m4a";
            } else if (type == 128 || (url != null && url.contains("mp3"))) {
                format = "mp3";
            } else if (type == 700 || (url != null && url.contains("flac"))) {
                format = "flac";
            } else if (type == 800 || (url != null && url.contains("ape"))) {
                format = "ape";
            } else if ((url != null && url.contains("ogg"))) {
                format = "ogg";
            }
            // No matching type or URL leaves curFormat null, which selects the system player
            // below.
            curFormat = format;
        }

        //如果两个都没开，不支持软解
        if (!(onlineQQDecoderEnable || localQQDecoderEnable)) {
            // The checks run in this order: no QQ decoding at all, then the decoding mode that
            // does not match local or online, then an unknown format, and each one falls back to
            // the system player.
            return USE_SYSTEM_MEDIAPLAYER;
        }

        //如果本地没开，不支持本地软解
        if (localFile && !localQQDecoderEnable) {
            return USE_SYSTEM_MEDIAPLAYER;
        } else if (!localFile && !onlineQQDecoderEnable) {
            return USE_SYSTEM_MEDIAPLAYER;
        }

        if (curFormat == null) {
            return USE_SYSTEM_MEDIAPLAYER;
        }

        // Because the enable flags mirror mSupportTypes, a matching entry always has its flag set,
        // so the QQ player is chosen exactly when curFormat is one of the supported formats.
        for (String type2 : mSupportTypes) {
            if (type2.equals(curFormat)) {
                if (curFormat.equals("mp3") && mp3Enable) {
                    return USE_QQ_MEDIAPLAYER;
                } else if (curFormat.equals("ogg") && oggEnable) {
                    return USE_QQ_MEDIAPLAYER;
                } else if (curFormat.equals("m4a") && m4aEnable) {
                    return USE_QQ_MEDIAPLAYER;
                } else if (curFormat.equals("flac") && flacEnable) {
                    return USE_QQ_MEDIAPLAYER;
                } else if (curFormat.equals("ape") && apeEnable) {
                    return USE_QQ_MEDIAPLAYER;
                } else if (curFormat.equals("wav") && wavEnable) {
                    return USE_QQ_MEDIAPLAYER;
                } else {
                    return USE_SYSTEM_MEDIAPLAYER;
                }
            }
        }
        return USE_SYSTEM_MEDIAPLAYER;
    }

    /**
     * Each new player is given a reference to itself; QQMediaPlayer passes that reference to its
     * PlayerListenerCallback events, so listeners receive this wrapper rather than the inner
     * decoder.
     */
    private static BaseMediaPlayer makeMediaPlayer(Boolean usePlayer, PlayerListenerCallback mHandler,
                                                   BaseMediaPlayer.MediaPlayerListener errlistener) {
        BaseMediaPlayer mPlayer = null;
        if (usePlayer)
        {
            //通过系统的MediaPlayer播放歌曲
            mPlayer = new AndroidMediaPlayer(mHandler, errlistener);
            ((AndroidMediaPlayer) mPlayer).setAndroidMediaPlayer((AndroidMediaPlayer) mPlayer);
        } else {
            //通过QQ的MediaPlayer播放歌曲
            mPlayer = new QQMediaPlayer(mHandler, errlistener);
            ((QQMediaPlayer) mPlayer).setQQMediaPlayer((QQMediaPlayer) mPlayer);
        }

        return mPlayer;
    }

    /**
     * Besides returning the format names for a remainder, it sets the matching enable flags as a
     * side effect. NO_FORMAT and unknown values return an empty array and set no flags.
     */
    private static String[] getSupportTypes(int playType) {
        String[] type = new String[]{};
        switch (playType) {
            case NO_FORMAT:
                break;
            case MP3:
                mp3Enable = true;
                type = new String[]{"mp3"};
                break;
            case OGG:
                oggEnable = true;
                type = new String[]{"ogg"};
                break;
            case MP3_OGG:
                mp3Enable = true;
                oggEnable = true;
                type = new String[]{"mp3", "ogg"};
                break;
            case M4A:
                m4aEnable = true;
                type = new String[]{"m4a"};
                break;
            case MP3_M4A:
                mp3Enable = true;
                m4aEnable = true;
                type = new String[]{"mp3", "m4a"};
                break;
            case OGG_M4A:
                oggEnable = true;
                m4aEnable = true;
                type = new String[]{"ogg", "m4a"};
                break;
            case MP3_OGG_M4A:
                mp3Enable = true;
                oggEnable = true;
                m4aEnable = true;
                type = new String[]{"mp3", "ogg", "m4a"};
                break;
            case FLAC:
                flacEnable = true;
                type = new String[]{"flac"};
                break;
            case MP3_FLAC:
                mp3Enable = true;
                flacEnable = true;
                type = new String[]{"mp3", "flac"};
                break;
            case OGG_FLAC:
                oggEnable = true;
                flacEnable = true;
                type = new String[]{"ogg", "flac"};
                break;
            case MP3_OGG_FLAC:
                mp3Enable = true;
                oggEnable = true;
                flacEnable = true;
                type = new String[]{"mp3", "ogg", "flac"};
                break;
            case M4A_FLAC:
                m4aEnable = true;
                flacEnable = true;
                type = new String[]{"m4a", "flac"};
                break;
            case MP3_M4A_FLAC:
                mp3Enable = true;
                m4aEnable = true;
                flacEnable = true;
                type = new String[]{"mp3", "m4a", "flac"};
                break;
            case OGG_M4A_FLAC:
                oggEnable = true;
                m4aEnable = true;
                flacEnable = true;
                type = new String[]{"ogg", "m4a", "flac"};
                break;
            case MP3_OGG_M4A_FLAC:
                mp3Enable = true;
                oggEnable = true;
                m4aEnable = true;
                flacEnable = true;
                type = new String[]{"mp3", "ogg", "m4a", "flac"};
                break;
            case MP3_OGG_M4A_FLAC_APE:
                mp3Enable = true;
                oggEnable = true;
                m4aEnable = true;
                flacEnable = true;
                apeEnable = true;
                type = new String[]{"mp3", "ogg", "m4a", "flac", "ape"};
                break;
            case MP3_OGG_M4A_FLAC_APE_WAV:
                mp3Enable = true;
                oggEnable = true;
                m4aEnable = true;
                flacEnable = true;
                apeEnable = true;
                wavEnable = true;
                type = new String[]{"mp3", "ogg", "m4a", "flac", "ape", "wav"};
                break;
            default:
                break;
        }

        return type;
    }

    /**
     * QQ播放器出错，下一次优先使用硬解
     */
    public static void setQQMediaPlayerError() {
        SDKLog.i(TAG, "QQMediaPlayerError");
        // Only marks a preference; the next creator call, or any checkPlayerType call before it,
        // will pick the system player.
        preferDecoderType = DECODER_TYPE_HARDWARE;
    }

    public static void setQQMediaPlayerComplete() {
        // Only mp3, ogg, m4a and flac have counters; ape, wav or a null format leave all counters
        // unchanged.
        if (curFormat != null) {
            if ("mp3".equals(curFormat)) {
                decoderErrorMP3 = 0;
            } else if ("ogg".equals(curFormat)) {
                decoderErrorOGG = 0;
            } else if ("m4a".equals(curFormat)) {
                decoderErrorM4A = 0;
            } else if ("flac".equals(curFormat)) {
                decoderErrorFLAC = 0;
            }
        }
    }

    public static void setAndroidMediaPlayerError() {
        if (curFormat != null) {
            // The value drops by one and is set to zero only if it is still positive. For example,
            // 0 becomes -1 and stays -1, while 3 becomes 2 and is then set to 0.
            if ("mp3".equals(curFormat)) {
                decoderErrorMP3--;
                decoderErrorMP3 = decoderErrorMP3 <= 0 ? decoderErrorMP3 : 0;
            } else if ("ogg".equals(curFormat)) {
                decoderErrorOGG--;
                decoderErrorOGG = decoderErrorOGG <= 0 ? decoderErrorOGG : 0;
            } else if ("m4a".equals(curFormat)) {
                decoderErrorM4A--;
                decoderErrorM4A = decoderErrorM4A <= 0 ? decoderErrorM4A : 0;
            } else if ("flac".equals(curFormat)) {
                decoderErrorFLAC--;
                decoderErrorFLAC = decoderErrorFLAC <= 0 ? decoderErrorFLAC : 0;
            }
        }
    }

    public static void setAndroidMediaPlayerErrorNextUseUrlPlayer() {
        // Counts system player failures; getAndroidMediaPlayerErrorNums exposes the count and
        // setAndroidMediaPlayerComplete clears it.
        mOnlineDecoderError++;
    }

    public static void setAndroidMediaPlayerComplete() {
        mOnlineDecoderError = 0;
    }

    public static int getAndroidMediaPlayerErrorNums() {
        return mOnlineDecoderError;
    }

    public static int getAudioFormat() {
        // The codes are mp3 1, ogg 2, m4a 3, ape 5 and flac 6; wav, a null format and any other
        // value give 0, and 4 is never returned.
        int format = 0; // 未知格式
        if (curFormat != null) {
            if ("mp3".equals(curFormat)) {
                format = 1;
            } else if ("ogg".equals(curFormat)) {
                format = 2;
            } else if ("m4a".equals(curFormat)) {
                format = 3;
            } else if ("ape".equals(curFormat)) {
                format = 5;
            } else if ("flac".equals(curFormat)) {
                format = 6;
            }

        }
        return format;
    }

    private static boolean isWhileList() {
        String deviceType = Util4Common.getDeviceType();
        String deviceOsVersion = Util4Common.getDeviceOSVersion();

        deviceType = deviceType != null ? deviceType : "";
        deviceOsVersion = deviceOsVersion != null ? deviceOsVersion : "";

        // Null device values become empty strings, so the comparisons never fail on null; both the
        // device type and the OS version must match, ignoring case.
        return deviceType.equalsIgnoreCase("8020") && deviceOsVersion.equalsIgnoreCase("2.3.7");
    }
}
