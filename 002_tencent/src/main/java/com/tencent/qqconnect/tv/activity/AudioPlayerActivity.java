/*
 * Plays audio either from one FM item passed in the intent or from a QQ Music chat message; in the
 * message case the user can also step through other music messages loaded page by page from the
 * local message database. onCreate chooses the source, builds one MediaPlayer whose listeners
 * drive the play button, cover rotation and seek bar, and starts a 200 ms handler loop that
 * mirrors the playback position and the current lyric line. playUrl resets the player and prepares
 * it asynchronously, and onPrepared starts it. The list `data`, the index mCurrentPosition and the
 * cursor lastId are shared by the navigation methods and the inflater, which appends pages and
 * fetches more near the end of the list.
 */
package com.tencent.qqconnect.tv.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.device.aio.JsonUtil;
import com.tencent.device.aio.db.DBUtil;
import com.tencent.device.info.TXMessageInfo;
import com.tencent.device.info.TXQQMusicInfo;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.info.AudioInfo;
import com.tencent.qqconnect.tv.info.FMInfo;
import com.tencent.qqconnect.tv.utils.BlurUtil;
import com.tencent.qqconnect.tv.utils.LyricUtils;
import com.tencent.qqconnect.tv.utils.NetUtils;
import com.tencent.qqconnect.tv.utils.UIUtils;
import com.tencent.qqconnect.tv.view.RoundImageView;
import com.tencent.qqconnect.tv.view.util.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

public class AudioPlayerActivity extends BaseActivity {
    private static final String TAG = "AudioPlayerActivity";

    private View vLayer;
    private TextView tvTitle;
    private TextView tvSubTitle;
    private TextView tvAuthor;
    private RoundImageView ivCover;

    private TextView tvProgress;
    private TextView tvMaxProgress;
    private SeekBar mSeekBar;
    private ImageButton ib, ibFront, ibNext;

    private MediaPlayer mMediaPlayer;
    /**
     * True while the user drags the seek bar, so the 200 ms loop does not overwrite the bar under
     * the finger.
     */
    private boolean isSeek;
    private boolean isPlaying;
    /**
     * Cleared by playUrl before every reset and set by onPrepared, so the seek, resume and pause
     * calls only reach the player once it has a prepared source.
     */
    private boolean isPrepared;
    /**
     * Set when the last track in `data` completes; the play button then restarts the current track
     * through playUrl instead of toggling pause.
     */
    private boolean isPlayed;
    private AudioInfo mCurrentAudioInfo;
    private ArrayList<AudioInfo> data = new ArrayList<AudioInfo>();
    /**
     * Index of mCurrentAudioInfo in `data`. It stays -1 until the inflater finds the opened
     * message, and is 0 for a single FM item.
     */
    private int mCurrentPosition = -1;

    public static final String DATA = "AudioPlayerData";
    public static final String MSG = "AudioPlayerMsg";
    private LyricUtils.LyricInfo mLyricInfo;

    /**
     * Paging cursor: the time of the last type-9 message the inflater saw, passed back to the
     * database to fetch the next page.
     */
    private long lastId;

    /**
     * Cleared once a page comes back with fewer than PAGING_COUNT messages, which stops all
     * further page requests.
     */
    private boolean hadFrontData = true;
    private AudioDataInflater mDataInflater;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        initViews();
        TXMessageInfo msg = (TXMessageInfo) getIntent().getSerializableExtra(MSG);
        if (msg != null) {
            // Only type 9 (music) messages are played; any other type closes the activity before a
            // player is created.
            if (msg.type != 9) {
                finish();
                return;
            }
            TXQQMusicInfo musicInfo = JsonUtil.getObject(msg.content, TXQQMusicInfo.class);
            AudioInfo info = new AudioInfo();
            info.title = musicInfo.title;
            info.subtitle = "";
            info.author = musicInfo.summary;
            info.cover_url = musicInfo.cover;
            info.play_url = musicInfo.src;
            info.lyricUrl = musicInfo.lyricUrl;
            // Type 1 is what makes playUrl fetch lyrics for this item.
            info.type = 1;
            mCurrentAudioInfo = info;

            // The first page is loaded from cursor -1, and the inflater sets mCurrentPosition once
            // it meets the message with msg.id.
            mDataInflater = new QQMusicInfoListInflater();
            mDataInflater.fetchAndPushData(msg.id);
        } else {
            FMInfo fmInfo = (FMInfo) getIntent().getSerializableExtra(DATA);
            if (fmInfo == null) {
                finish();
                return;
            }
            mCurrentAudioInfo = fmInfo;
            // A single FM item has no list to move through, so the previous and next buttons are
            // hidden.
            mCurrentPosition = 0;
            ibFront.setVisibility(View.GONE);
            ibNext.setVisibility(View.GONE);
        }
        // All listeners are attached before the first playUrl below, so the first onPrepared
        // already finds them in place.
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {

                }
            });
            // The seek bar works in milliseconds: its max is the duration, and each key press
            // moves it by 5000.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isPrepared = true;
                    mp.start();
                    ivCover.rotateStart();
                    ib.setImageResource(R.drawable.btn_pause);
                    mSeekBar.setMax(mp.getDuration());
                    mSeekBar.setKeyProgressIncrement(5 * 1000);
                    tvMaxProgress.setText(getFormatText(mp.getDuration()));
                    isPlayed = false;
                    isPlaying = true;
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Advances when an item follows the current one; otherwise playback is marked
                    // finished and the bar shows the full duration.
                    if (data.size() > mCurrentPosition + 1) {
                        playNext();
                    } else {
                        isPlayed = true;
                        isPlaying = false;
                        tvProgress.setText(getFormatText(mp.getDuration()));
                        ib.setImageResource(R.drawable.btn_play);
                        ivCover.resetRotate();
                    }
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    showToastMessage("正在缓冲，请耐心等待:" + what + " " + extra);
                    // Returning false makes MediaPlayer call the completion listener as well,
                    // which then advances or marks playback finished.
                    return false;
                }
            });
        } catch (Exception e) {
        }
        playUrl(mCurrentAudioInfo);
        initView(mCurrentAudioInfo);

        // The runnable posts itself again first, so it keeps running every 200 ms. It only updates
        // the UI while playing and not dragging.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.postDelayed(this, 200);
                // 处理进度条
                if (isPlaying && !isSeek) {
                    mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                    tvProgress.setText(getFormatText(mMediaPlayer.getCurrentPosition()));
                    String current = getLyricText(mMediaPlayer.getCurrentPosition());
                    // A null result, meaning no lyrics are loaded, leaves the subtitle as it is.
                    if (current != null) {
                        tvSubTitle.setText(current);
                    }
                }
            }
        }, 200);
    }

    /**
     * Returns the lyric album text until the first line starts, then the content of the last line
     * in list order whose start is at or before the position. For example, with lines starting at
     * 0, 12000 and 30000 and a position of 15000, it returns the 12000 line. It returns null when
     * no lyrics are loaded.
     */
    private String getLyricText(int currentPosition) {
        String album = null;
        if (mLyricInfo != null) {
            album = mLyricInfo.album;
            if (mLyricInfo.lines != null) {
                for (LyricUtils.LineInfo line : mLyricInfo.lines) {
                    if (line.start <= currentPosition) {
                        album = line.content;
                    }
                }
            }
        }
        return album;
    }

    private void initViews() {
        vLayer = findViewById(R.id.v_layer);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvAuthor = (TextView) findViewById(R.id.tv_author);
        tvSubTitle = (TextView) findViewById(R.id.tv_sub_title);
        ivCover = (RoundImageView) findViewById(R.id.iv_cover);
        ivCover.setBorderWidth((int) getResources().getDimension(R.dimen.activity_fm_cover_border));
        ivCover.setBorderColor(Color.parseColor("#88000000"));

        tvProgress = (TextView) findViewById(R.id.tv_current_progress);
        tvMaxProgress = (TextView) findViewById(R.id.tv_max_progress);
        mSeekBar = (SeekBar) findViewById(R.id.sb);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last bar value seen while prepared; onStopTrackingTouch seeks to it when the drag
            // ends.
            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isPrepared) {
                    this.progress = seekBar.getProgress();
                    if (fromUser) {
                        // A user change moves the player 5 s toward the new value, clamped to [0,
                        // duration]. For example, at 62000 with the bar moved to 64000, the player
                        // seeks to 67000.
                        if (progress > mMediaPlayer.getCurrentPosition()) {
                            mMediaPlayer.seekTo(Math.min(mMediaPlayer.getCurrentPosition() + 5 * 1000, mMediaPlayer.getDuration()));
                            tvProgress.setText(getFormatText(mMediaPlayer.getCurrentPosition()));
                        } else if (progress < mMediaPlayer.getCurrentPosition()) {
                            mMediaPlayer.seekTo(Math.max(mMediaPlayer.getCurrentPosition() - 5 * 1000, 0));
                            tvProgress.setText(getFormatText(mMediaPlayer.getCurrentPosition()));
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the player jumps to the stored bar value, but only when a duration
                // is known.
                if (isPrepared && mMediaPlayer.getDuration() > 0) {
                    mMediaPlayer.seekTo(progress);
                    tvProgress.setText(getFormatText(mMediaPlayer.getCurrentPosition()));
                }
                isSeek = false;
            }
        });
        ib = (ImageButton) findViewById(R.id.ib_play);
        ib.requestFocus();
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the last track finishes, playUrl prepares the same item again, and
                // onPrepared starts it and clears isPlayed.
                if (isPlayed) {
                    playUrl(mCurrentAudioInfo);
                    ib.setImageResource(R.drawable.btn_pause);
                    ivCover.rotateStart();
                } else {
                    // Otherwise the button toggles between pause and resume on the same prepared
                    // source.
                    isPlaying = !isPlaying;
                    if (isPlaying) {
                        ib.setImageResource(R.drawable.btn_pause);
                        mMediaPlayer.start();
                        ivCover.rotateStart();
                    } else {
                        ib.setImageResource(R.drawable.btn_play);
                        mMediaPlayer.pause();
                        ivCover.rotatePause();
                    }
                }
            }
        });

        ibFront = (ImageButton) findViewById(R.id.ib_front);
        ibFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playFront();
            }
        });
        ibNext = (ImageButton) findViewById(R.id.ib_next);
        ibNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new FM extra replaces the whole list and restarts playback. Without one, the
        // navigation buttons are shown again and playback is left unchanged.
        FMInfo fmInfo = (FMInfo) intent.getSerializableExtra(DATA);
        if (fmInfo != null) {
            data.clear();
            mCurrentPosition = 0;
            mCurrentAudioInfo = fmInfo;
            ib.setImageResource(R.drawable.btn_pause);
            ibFront.setVisibility(View.GONE);
            ibNext.setVisibility(View.GONE);
            playUrl(mCurrentAudioInfo);
            initView(mCurrentAudioInfo);
        } else {
            ibFront.setVisibility(View.VISIBLE);
            ibNext.setVisibility(View.VISIBLE);
        }
    }

    private void initView(AudioInfo info) {
        // The rotation is reset here; onPrepared starts it again once the new track is ready.
        ivCover.resetRotate();

        tvTitle.setText(info.title);
        tvSubTitle.setText(info.subtitle);
        tvAuthor.setText(info.author);
        // The pause icon is shown right away, before preparation finishes.
        ib.setImageResource(R.drawable.btn_pause);

        loadPicture(info);
    }

    private void loadPicture(AudioInfo info) {
        // The cover is loaded twice: once straight into the round view, and once as a bitmap that
        // is blurred to the screen size and set as the page background.
        ImageLoader.getInstance().loadImages(info.cover_url, ivCover);
        ImageLoader.getInstance().loadImages(info.cover_url, this, new ImageLoader.IImageLoadCallback() {
            @Override
            public void onComplete(Bitmap bitmap) {
                if (bitmap != null) {
                    Bitmap bitmap1 = BlurUtil.blurBitmapWithCut(bitmap, UIUtils.getScreenWidth(AudioPlayerActivity.this), (int) UIUtils.getScreenHeight(AudioPlayerActivity.this), 20);
                    setBackground(bitmap1);
                }
            }
        });
    }

    public void setBackground(Bitmap bitmap) {
        vLayer.setVisibility(View.VISIBLE);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // Cross-fades from the root view's current background to the new image over 300 ms.
        TransitionDrawable draw = new TransitionDrawable(new Drawable[]{mRootView.getBackground(), drawable});
        mRootView.setBackgroundDrawable(draw);
        draw.startTransition(300);
    }

    /**
     * Formats milliseconds as zero-padded mm:ss. Minutes are not wrapped at 60: 125400 gives
     * "02:05", and 3725000 gives "62:05".
     */
    private String getFormatText(int current) {
        int minute, seconds;
        int time = current / 1000;
        StringBuffer sb = new StringBuffer();
        minute = time / 60;
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute);
        sb.append(":");
        seconds = time % 60;

        if (seconds < 10) {
            sb.append("0");
        }
        sb.append(seconds);
        return sb.toString();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onStop pauses without clearing isPlaying, so playback resumes here only if it was
        // playing before.
        if (isPrepared && isPlaying) {
            mMediaPlayer.start();
        }
    }

    @Override
    protected void onStop() {
        if (isPrepared) {
            mMediaPlayer.pause();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (ivCover != null) {
            ivCover.resetRotate();
            // the player is not created when onCreate finishes early
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            }
            // Clearing isPlaying stops the progress loop from reading the released player.
            isPlaying = false;
        }
        super.onDestroy();
    }

    public void playUrl(final AudioInfo audio) {
        try {
            // The flag is cleared before reset so the seek and lifecycle handlers leave the player
            // alone until onPrepared runs. If setup throws, the trace is printed and the player
            // stays unprepared.
            isPrepared = false;
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(audio.play_url);
            mMediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The previous track's lyrics are dropped, so getLyricText returns null until the new ones
        // arrive.
        if (mLyricInfo != null) {
            mLyricInfo = null;
        }

        // Lyrics are fetched only for music items (type 1) that have a lyric URL.
        if (audio.type == 1 && !TextUtils.isEmpty(audio.lyricUrl)) {
            NetUtils.getStringData(audio.lyricUrl, new NetUtils.GetStringDataListener() {
                @Override
                public void onResult(final String data) {
                    Log.e(TAG, "" + data);
                    if (!TextUtils.isEmpty(data)) {
                        // The result is applied on the handler's thread, where the views and
                        // mLyricInfo are used.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // This identity check discards lyrics that arrive after the user
                                // has already moved to another track.
                                if (audio == mCurrentAudioInfo) {
                                    mLyricInfo = LyricUtils.getLyricInfo(data);
                                    Log.e(TAG, "" + mLyricInfo);
                                    tvSubTitle.setText(mLyricInfo.album);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void playFront() {
        // At index 0, or at -1 before the opened message is found, a toast is shown instead of
        // moving.
        if (mCurrentPosition > 0) {
            mCurrentPosition--;
            mCurrentAudioInfo = data.get(mCurrentPosition);
            playUrl(mCurrentAudioInfo);
            initView(mCurrentAudioInfo);
        } else {
            showToastMessage("已经在第一个音乐了", true);
        }
    }

    private void playNext() {
        if (data.size() > mCurrentPosition + 1) {
            mCurrentPosition++;
            mCurrentAudioInfo = data.get(mCurrentPosition);
            playUrl(mCurrentAudioInfo);
            initView(mCurrentAudioInfo);

            // Prefetches when within the last three entries. For example, with 10 items and a move
            // to index 7, 7 >= 10 - 3, so the next page is requested from lastId.
            if (mCurrentPosition >= data.size() - 3 && hadFrontData) {
                mDataInflater.fetchAndPushDataByLastItem(lastId);
            }
        } else {
            showToastMessage("已经在最后一个音乐了", true);
        }
    }

    /**
     * Supplies the playlist: it loads the first page around a message, then further pages from a
     * cursor.
     */
    interface AudioDataInflater {
        /**
         * @param msgId 根据消息Id寻找消息
         */
        void fetchAndPushData(long msgId);

        /**
         * @param lastTime 上次查询到的位置，继续分页查询
         */
        void fetchAndPushDataByLastItem(long lastTime);
    }

    /**
     * Loads type-9 messages in pages of PAGING_COUNT into `data` and finds the index of the opened
     * message.
     */
    private class QQMusicInfoListInflater implements AudioDataInflater {
        private static final int PAGING_COUNT = 5;//每次加载音乐数
        private long msgId;
        private boolean isLoadingData;

        @Override
        public void fetchAndPushData(long msgId) {
            this.msgId = msgId;
            getDBData(-1);
        }

        @Override
        public void fetchAndPushDataByLastItem(long lastTime) {
            getDBData(lastTime);
        }

        /**
         * The isLoadingData guard drops a request made while another page is still loading. A
         * cursor of -1 asks for the first page.
         */
        private void getDBData(long lastMsgTime) {
            if (!isLoadingData) {
                isLoadingData = true;
                DBUtil.getInstance().getReceivedMessagesWithPagingAndType(null, lastMsgTime, PAGING_COUNT, new int[]{9}, new DBUtil.OnGetMessagesByUinListener() {
                    @Override
                    public void onResult(ArrayList<TXMessageInfo> msgList, int retCode) {
                        if (msgList != null) {
                            // A short page means there are no older messages left, so no more
                            // pages are requested.
                            if (msgList.size() < PAGING_COUNT) {
                                hadFrontData = false;
                            }
                            for (int i = 0; i < msgList.size(); i++) {
                                TXMessageInfo msg = msgList.get(i);
                                if (msg.type == 9) {
                                    TXQQMusicInfo musicInfo = JsonUtil.getObject(msg.content, TXQQMusicInfo.class);
                                    AudioInfo info = new AudioInfo();
                                    info.title = musicInfo.title;
                                    info.subtitle = "";
                                    info.author = musicInfo.summary;
                                    info.cover_url = musicInfo.cover;
                                    info.play_url = musicInfo.src;
                                    info.lyricUrl = musicInfo.lyricUrl;
                                    info.type = 1;
                                    // Items with no play URL are left out of the list, but they
                                    // still move lastId forward.
                                    if (!TextUtils.isEmpty(info.play_url)) {
                                        data.add(info);
                                    }
                                    // Records the index in `data` of the message the activity was
                                    // opened with.
                                    if (msgId == msg.id) {
                                        mCurrentPosition = data.size() - 1;
                                        Log.d(TAG, "找到了position " + mCurrentPosition + " " + msgId);
                                    }
                                    lastId = msg.time;
                                }
                            }

                            // Cleared once the page is appended and before the recursive getDBData
                            // call below, so the guard there lets the next page through.
                            isLoadingData = false;
                            // Paging continues while the opened message is not yet found (position
                            // -1) or it sits within three of the end. For example, a first page of
                            // 5 without the match leads to a request from the new lastId.
                            if ((mCurrentPosition == -1 || mCurrentPosition >= data.size() - 3) && hadFrontData) {
                                getDBData(lastId);
                            }
                        } else {
                            // A null list only releases the guard; no retry is made.
                            isLoadingData = false;
                        }
                    }
                });
            }
        }
    }
}
