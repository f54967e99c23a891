/*
 * Shows one chat message's picture or video full screen and lets D-pad keys step through the other
 * media messages read from the database in pages of 20. The opened message arrives as the intent
 * extra "msg" and is shown at once. Pages then fill the data list until that message's position is
 * found. Near the end of the list another page is requested, keyed by the time of the last message
 * fetched. While a video plays, keys and back go to playback rather than to paging.
 */
package com.tencent.qqconnect.tv.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.tencent.device.aio.db.DBUtil;
import com.tencent.device.info.TXMessageInfo;
import com.tencent.qqconnect.tv.R;

import java.io.File;
import java.util.ArrayList;

public class MessagePhotoPreviewActivity extends BaseActivity {

    private static final String TAG = "MessagePhotoActivity";
    private TXMessageInfo mOpenMsg;
    /**
     * Index of the current item in data; -1 means the opened message has not yet been found among
     * loaded pages, and key paging refuses to move until it is.
     */
    private int mCurrentPosition = -1;
    private ImageView ivContent;
    private ImageView ivContentDelete;
    private VideoView vvContent;
    private ImageView ivPlay;
    /**
     * Set only by playVideo and cleared by onBackPressed; while true, D-pad keys get default
     * handling and back closes the video instead of the screen.
     */
    private boolean isPlaying;
    private MediaController mMediaController;
    /**
     * Holds only messages of type 2 or 3, appended page by page in the order the database returns
     * them.
     */
    private ArrayList<TXMessageInfo> data = new ArrayList<>(1);

    private static final int PAGING_COUNT = 20;
    /**
     * Stays true until a page comes back with fewer than PAGING_COUNT rows, after which no further
     * page is requested.
     */
    private boolean hadFrontData = true;
    /**
     * Guards against a second query starting while one is in flight; cleared on the handler thread
     * after a page is appended.
     */
    private boolean isLoadingData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_photo_preview);

        // Without this message there is nothing to show, so the screen closes before any view is
        // looked up.
        mOpenMsg = (TXMessageInfo) getIntent().getSerializableExtra("msg");

        if (mOpenMsg == null) {
            // 无数据，结束
            finish();
            return;
        }

        ivContent = (ImageView) findViewById(R.id.iv_content);
        ivContentDelete = (ImageView) findViewById(R.id.iv_content_delete);
        vvContent = (VideoView) findViewById(R.id.vv_content);
        ivPlay = (ImageView) findViewById(R.id.iv_play);

        // The list is still empty here, so showImageItem falls back to mOpenMsg, and isFirst makes
        // a video start playing at once.
        if (new File(mOpenMsg.filePath).exists()) {
            showImageItem(0, true);
        } else {
            showDeleteView();
        }

        // -1 is passed as the time of the first page.
        getDBData(-1);
    }

    private void getDBData(final long lastMsgTime) {
        if (isLoadingData) {
            return;
        }

        isLoadingData = true;

        DBUtil.getInstance().getMediaMessagesByUinWithPaging(null,
                lastMsgTime, PAGING_COUNT, new DBUtil.OnGetMessagesByUinListener() {
                    @Override
                    public void onResult(final ArrayList<TXMessageInfo> data, int result) {
                        // A null result clears the flag here so it does not stop later loads; a
                        // page clears it on the handler thread when it is appended.
                        if (data != null) {
                            Log.d(TAG, "根据 " + lastMsgTime + " 查到了" + data.size() + "张图片");
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    isLoadingData = false;
                                    // A short page means the database has no more rows; for
                                    // example 12 rows against a page size of 20 ends paging.
                                    if (data.size() < PAGING_COUNT) {
                                        // 找完了
                                        hadFrontData = false;
                                    }
                                    
                                    for (int i = 0; i < data.size(); ++i) {
                                        final TXMessageInfo msg = data.get(i);
                                        // Rows of any other type are dropped, so data can grow by
                                        // fewer than 20 per page.
                                        if (msg.type == 3 || msg.type == 2) {
                                            MessagePhotoPreviewActivity.this.data.add(msg);
                                            // Matching by id, not by object, because the opened
                                            // message came through the intent as a separate copy.
                                            if (mOpenMsg.id == msg.id) {
                                                mCurrentPosition = MessagePhotoPreviewActivity.this.data.size() - 1;
                                                Log.d(TAG, "找到了position " + mCurrentPosition + " " + mOpenMsg.id);
                                            }
                                        }
                                    }
                                    

                                    // Loads again while the opened message is still unfound or
                                    // sits within three of the end; for example 20 kept items with
                                    // the match at index 18 gives 18 >= 17, so the next page is
                                    // keyed by the time of the page's last row. That row exists
                                    // because hadFrontData is still true only after a full page.
                                    if (mCurrentPosition == -1 || 
                                            mCurrentPosition >= MessagePhotoPreviewActivity.this.data.size() - 3) {
                                        if (hadFrontData) {
                                            // 可以继续加载
                                            getDBData(data.get(data.size() - 1).time);
                                        }
                                    }
                                    
                                }
                            });
                        } else {
                            isLoadingData = false;
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isPlaying) {
            return super.onKeyDown(keyCode, event);
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP: {
                // Until the opened message is located its index is unknown, so moving is refused
                // and the key passes to default handling.
                if (mCurrentPosition == -1) {
                    showToastMessage("正在加载数据", true);
                    return super.onKeyDown(keyCode, event);
                }

                if (mCurrentPosition == 0) {
                    showToastMessage("已经在第一张了", true);
                } else {
                    mCurrentPosition --;
                    showImageItem(mCurrentPosition);
                }
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (mCurrentPosition == -1) {
                    showToastMessage("正在加载数据", true);
                    return super.onKeyDown(keyCode, event);
                }

                // Stops at the last loaded item; later items appear only once a prefetched page
                // has arrived.
                if (mCurrentPosition == data.size() - 1) {
                    showToastMessage("已经在最后一张了", true);
                } else {
                    mCurrentPosition ++;
                    showImageItem(mCurrentPosition);

                    // Prefetch threshold: with 40 items, stepping to index 37 satisfies 37 >= 37
                    // and queries for messages after the time of item 39; isLoadingData drops
                    // repeat requests.
                    if (mCurrentPosition >= data.size() - 3) {
                        // 要预加载了
                        if(hadFrontData) {
                            // 可以继续加载
                            long currentTime = data.get(data.size() - 1).time;
                            getDBData(currentTime);
                        }
                    }
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (!isPlaying) {
            super.onBackPressed();
        } else {
            // Back during playback hides the video and restores the still frame with focus, so the
            // next back press leaves the screen.
            isPlaying = false;
            vvContent.setVisibility(View.GONE);
            ivPlay.setVisibility(View.VISIBLE);
            ivContent.setVisibility(View.VISIBLE);
            ivContent.requestFocus();
        }
    }

    private void showImageItem(int currentPosition) {
        showImageItem(currentPosition, false);
    }

    private void showImageItem(int currentPosition, boolean isFirst) {
        Log.d(TAG, "显示 position " + currentPosition);

        TXMessageInfo msg;
        // With no page loaded yet the index is ignored and the opened message is shown.
        if (data.size() == 0){
            msg = mOpenMsg;
        } else {
            msg = data.get(currentPosition);
        }

        final String imageItem = msg.filePath;

        // Any path not ending in "mp4" is treated as a still image.
        if (!imageItem.endsWith("mp4")) {
            // 是图片
            if (new File(imageItem).exists()) {
                // 文件存在
                dismissDeleteView();

                Glide.with(this).load(imageItem).error(R.drawable.picture_default).into(ivContent);
                ivContent.setFocusable(false);
                ivPlay.setVisibility(View.GONE);
                // Clears the play listener a previous video item may have set on the same view.
                ivContent.setOnClickListener(null);
            } else {
                showDeleteView();
            }
        } else {
            if (new File(imageItem).exists()) {
                dismissDeleteView();
                // Must follow dismissDeleteView, which hides the play icon.
                ivPlay.setVisibility(View.VISIBLE);
                Glide.with(this).load(imageItem).error(R.drawable.picture_default).into(ivContent);
                ivContent.setFocusable(true);
                ivContent.requestFocus();
                // Only the first display autoplays; items reached by paging wait for a click on
                // the frame.
                if (isFirst) {
                    playVideo(imageItem);
                }
                ivContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo(imageItem);
                    }
                });
            } else {
                showDeleteView();
            }
        }
    }

    private void showDeleteView() {
        ivPlay.setVisibility(View.GONE);
        ivContent.setVisibility(View.GONE);
        ivContentDelete.setVisibility(View.VISIBLE);
    }

    private void dismissDeleteView() {
        ivPlay.setVisibility(View.GONE);
        ivContent.setVisibility(View.VISIBLE);
        ivContentDelete.setVisibility(View.GONE);
    }

    private void playVideo(String imageItem) {
        File reviewFile = new File(imageItem);
        // Checked again because the click listener may run after the file has been removed.
        if (!reviewFile.exists()) {
            showToastMessage("文件不存在", true);
        } else {
            vvContent.setVisibility(View.VISIBLE);
            ivPlay.setVisibility(View.GONE);
            ivContent.setVisibility(View.GONE);
            vvContent.requestFocus();
            // A new controller is built on every play, attached to the view, then pointed at it
            // after start.
            mMediaController = new MediaController(this);

            vvContent.setVideoPath(imageItem);
            vvContent.setMediaController(mMediaController);
            // When the video ends, onBackPressed returns to the still frame rather than closing
            // the activity.
            vvContent.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onBackPressed();
                }
            });
            vvContent.start();
            // Set after start so key and back handling switch to playback mode.
            isPlaying = true;

            mMediaController.setMediaPlayer(vvContent);

            mMediaController.setAlpha(0.5f);
        }
    }
}
