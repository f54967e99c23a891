/*
 * Groups the integer codes the player classes use: player states, buffer states, play modes,
 * quality levels, lyric states, several on/off settings, error codes and two flags that tell
 * whether playback went through a next-song step. Codes are matched only by value, for example in
 * PlayStateHelper and MusicPlayerUtil, so changing a number changes behaviour wherever it is
 * compared.
 */
package com.tencent.qqmusicsdk.protocol;

public class PlayDefine
{
    
    /**
     * Values do not follow lifecycle order: PREPARED is 2 while PREPARING is 3. Compare states
     * only for equality, never with < or >.
     */
    public interface PlayState
    {

        // 错误
        int MEDIAPLAYER_STATE_ERROR = 9;

        // 空闲
        int MEDIAPLAYER_STATE_IDLE = 0;

        // 初始化
        int MEDIAPLAYER_STATE_INITIALIZED = 1;

        // 准备中
        int MEDIAPLAYER_STATE_PREPARING = 3;

        // 准备完成
        int MEDIAPLAYER_STATE_PREPARED = 2;

        // 开始播放
        int MEDIAPLAYER_STATE_STARTED = 4;

        // 停止
        int MEDIAPLAYER_STATE_STOPPED = 6;
        /**
         * Transitional stopping state. PlayStateHelper counts it as an error-or-stop state, a
         * do-nothing state, stopped for the UI and still playing for the engine.
         */
        int MEDIAPLAYER_STATE_STOPPING = 601;

        // 暂停
        int MEDIAPLAYER_STATE_PAUSED = 5;
        /**
         * Transitional pausing state, treated as paused for the UI and as still playing for the
         * engine.
         */
        int MEDIAPLAYER_STATE_PAUSING = 501;

        // 播放结束
        int MEDIAPLAYER_STATE_END = 8;

        // 播放完成
        int MEDIAPLAYER_STATE_PLAYBACKCOMPLETED = 7;

        // 缓冲
        int MEDIAPLAYER_STATE_BUFFERING = 101;

        // 移动
        int MEDIAPLAYER_STATE_SEEK = 61;
        
        /**
         * PlayStateHelper treats LOADING_LIST as playing for the UI and also has a dedicated
         * loading-list check for it.
         */
        final int MEDIAPLAYER_STATE_LOADING_LIST = 1001;
        final int MEDIAPLAYER_STATE_LOADING_ERROR = 1002;
        final int MEDIAPLAYER_STATE_LIST_NORMAL = 1003;

    }

    public interface BufferState
    {
        int BUFFER_STATE_IDLE = 0;

        int BUFFER_STATE_START = 1;

        int BUFFER_STATE_FINISH = 2;

        int BUFFER_STATE_FAILED = 3;
    }

    public interface PlayMode
    {
        int PLAY_MODE_NONE = 0;
        
        int PLAY_MODE_ONESHOT = 100;
        
        int PLAY_MODE_ONESHOT_REPEAT = 101;

        int PLAY_MODE_LIST_REPEAT = 103;

        int PLAY_MODE_LIST_SHUFFLE = 104;

        /**
         * MusicPlayerUtil maps the negative trigger value below onto this mode, so that path never
         * hands the trigger itself to the service.
         */
        int PLAY_MODE_LIST_SHUFFLE_REPEAT = 105;

        /** 播放模式切换的指令 */
        int PLAY_MODE_LIST_SHUFFLE_REPEAT_TRIGGER = -10105;
    }

    /**
     * Quality choices rather than bit rates, which live in AudioConfig. Values run 0 to 10, and
     * DEFAULT sits outside that range at -1.
     */
    public interface MusicQuality
    {
        /** 3g网络的低品质 */
        int SONG_BIT_TYPE_3G_LOW = 0;

        /** 3g网络的普通品质 */
        int SONG_BIT_TYPE_3G_NORMAL = 1;

        /** 3g网络的省流品质 */
        int SONG_BIT_TYPE_3G_CHEAP = 2;

        /** 3g网络的高品质 */
        int SONG_BIT_TYPE_3G_HIGH = 3;

        /** wifi网络的标准品质 */
        int SONG_BIT_TYPE_WIFI_STANDARD = 4;

        /** wifi网络的高品质 */
        int SONG_BIT_TYPE_WIFI_HIGH = 5;

        /** wifi网络的SQ品质 */
        int SONG_BIT_TYPE_WIFI_SQ = 6;

        /** 128 MP3 */
        int SONG_BIT_TYPE_128_MP3 = 7;
        
        /** 96 AAC */
        int SONG_BIT_TYPE_96_ACC = 8;

        int SONG_BIT_TYPE_48_ACC = 9;

        int SONG_BIT_TYPE_3G_SQ = 10;
        
        int SONG_BIT_TYPE_DEFAULT = -1;
    }

    public interface LyricState
    {
        /** 默认歌词 */
        int DEFAULT_LYRIC = 1;

        /** 搜索歌词 */
        int SEARCHING_LYRIC = 2;

        /** 有词 */
        int HAVE_LYRIC = 3;

        /** 无词 */
        int NO_LYRIC = 4;

    }

    public interface PlayInBackground
    {
        int CLOSE = 0;

        int OPEN = 1;
    }

    /**
     * Polarity differs between these settings: PlayInBackground uses 1 for OPEN, but
     * AutoOpenPlayer and OpenTranslation use 0 for OPEN. Check the interface before testing a
     * stored value.
     */
    public interface AutoOpenPlayer
    {
        int OPEN = 0;

        int CLOSE = 1;
    }

    public interface OpenTranslation
    {
        int OPEN = 0;

        int CLOSE = 1;
    }
    
    /**
     * Codes 0 to 34 are consecutive, and the two pay-related codes sit apart at 121 and 122.
     */
    public interface PlayError
    {
        // 无错误
        public final int PLAY_ERR_NONE = 0;
        // 系统异常
        public final int PLAY_ERR_SYSEXP = 1;
        // 存储空间已满
        public final int PLAY_ERR_FULLSTORAGE = 2;
        // 文件不存在
        public final int PLAY_ERR_NOFILE = 3;
        // 不支持
        public final static int PLAY_ERR_UNSUPPORT = 4;
        
        // 网络访问不通
        public final int PLAY_ERR_NONETWORK = 5;
        // 播放列表中SongInfo为空
        public final int PLAY_ERR_NOSONGINFO = 6;
        // 播放列表为空
        public final int PLAY_ERR_NULLLIST = 7;
        // 无歌曲播放且列表正在加载
        public final int PLAY_ERR_NONE_AND_LOAD_LIST = 8;
        // 无歌曲播放且不可播放
        public final int PLAY_ERR_NONE_AND_NOPLAY = 9;
        // 其他原因不能播放歌曲
        public final int PLAY_ERR_CANNT_PLAY_OTHER = 10;
        // 播放pos不合法
        public final int PLAY_ERR_PLAYPOS_ERR = 11;
        // 歌曲不可播放
        public final int PLAY_ERR_SONGINFO_CANNOT_PLAY = 12;
        // 列表全不可播放
        public final int PLAY_ERR_ALL_CANNOT_PLAY = 13;
        // 联通套餐异常
        public final int PLAY_ERR_SHOW_UNICOM_TOAST = 14;
        // toast提示用户使用2g网络播放与下载
        public final int PLAY_ERR_CHECK_2G_TOAST = 15;
        // dialog提示用户使用2g网络播放与下载
        public final int PLAY_ERR_CHECK_2G_DIALOG = 16;
        // 2g不需要toast提示
        public final int PLAY_ERR_CHECK_2G_NOT_TOAST = 17;
        // 2g不需要dialog提示
        public final int PLAY_ERR_CHECK_2G_NOT_DIALOG = 18;
        // 播放和当前播放歌曲相同，不需要播放
        public final int PLAY_ERR_THE_SAME_SONG = 19;
        // QPlay播放中
        public final int PLAY_ERR_THE_QPLAY_PLAY = 20;
        // 不能pause 或 resume
        public final int PLAY_ERR_CANNOT_RESUME_OR_PAUSE = 21;
        // 不能stop
        public final int PLAY_ERR_CANNOT_STOP = 22;
        // dialog提示用户使用2g网络重新下载歌曲
        public final int PLAY_ERR_CHECK_2G_REDOWNLOAD_DIALOG = 23;
        // 2g不需要再次提示重新下载歌曲
        public final int PLAY_ERR_CHECK_2G_REDOWNLOAD_NOT_DIALOG = 24;
        // 给定的列表为空
        public final int PLAY_ERR_CHECK_LIST_IS_NULL = 25;
        // 播放器空闲
        public final int PLAY_ERR_IDLE = 26;
        // 正在加载列表中不响应再次请求
        public final int PLAY_ERR_ALREADY_LOADING_LIST = 27;
        // 列表过长
        public final int PLAY_ERR_LIST_TOO_LONG_OTHER = 28;
        // 电台没有下一首
        public final int PLAY_ERR_RADIO_NO_NEXT = 29;
        // 当前无SD卡
        public final int PLAY_ERR_NO_SDCARD = 30;
        // 删除电台错误
        public final int PLAY_ERR_DELETE_RADIO = 31;
        // 文件系统异常
        public final int PLAY_ERR_FILE_SYSEXP = 32;
        // 播放器设置歌曲异常
        public final int PLAY_ERR_SETDATA_EXP = 33;
        // 2g下提示SQ品质
        public final int PLAY_ERR_CHECK_2G_SQ_DIALOG = 34;
        
        // 歌曲不可播放，专辑付费
        public final int PLAY_ERR_SONGINFO_CANNOT_PLAY_PAY_ALBUM = 121;
        //歌曲不可播放，单曲付费
        public final int PLAY_ERR_SONGINFO_CANNOT_PLAY_PAY_TRACK = 122;
    }
    

    /**
     * 表示播放时没有经过下一首的步骤
     */
    public static final int PLAY_NOT_FROM_NEXT = 0;
    /**
     * 表示播放时经过了下一首的步骤
     */
    public static final int PLAY_FROM_NEXT = 1;
}
