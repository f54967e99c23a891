/*
 * Shows a full-screen preview of one received .jpg image or .mp4 video and lets the D-pad either
 * step through neighbouring files or seek inside a playing video. It works in one of two modes. In
 * list mode, file names come from the intent and are joined to a shared directory path. In message
 * mode, image and video messages are loaded from the database in pages, and the opened message is
 * located among them. Each move runs updateFilePath, updateVideoPath and updateUIState in that
 * order, while the video callbacks keep isPlaying, isComplete and mVideoViewPosition current for
 * dispatchKeyEvent.
 */
package com.tencent.qqconnect.tv.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tencent.device.QLog;
import com.tencent.device.aio.db.DBUtil;
import com.tencent.device.info.TXMessageInfo;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.R;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.io.File;
import java.util.ArrayList;

public class PhotoPreviewActivity extends BaseActivity {
    private static final String TAG = "PhotoPreviewActivity";
    //data
    private TXMessageInfo mOpenMsg;//打开的一条消息，只在inMsgFrag模式下才不为null
    /**
     * A value of -1 means no current item yet; in message mode it stays -1 until a loaded page
     * contains the opened message, and the arrow keys only show a loading toast meanwhile.
     */
    private int mCurrentPosition = -1;//当前播放照片的position
    /**
     * Set in onCreate for a video so that the first onPrepared starts playback, then cleared so
     * later prepares do not auto-play.
     */
    private boolean mNeedInstantPlay = false;
    /**
     * Offset in ms that playVideo seeks to before starting; completion, error, back and every move
     * to another item reset it to 0.
     */
    private int mVideoViewPosition = 0;
    private boolean mInMsgFrag = false;
    /**
     * Seek step applied per D-pad press while a video is playing.
     */
    private int mKeyIncrement = 2 * 1000;                   //单位ms
    private String mFilePath;
    // 以下2个字段在 msg模式下没用
    private String mDirPath;//文件夹path(APP模式下绝对路径)
    private ArrayList<String> mData;// 文件名
    /**
     * True after completion, error or destroy, and false again on prepare or a new video path;
     * while true, updateUIState starts no thumbnail task.
     */
    private volatile boolean isComplete;
    /**
     * Decides whether D-pad keys move between items (false) or seek (true), and whether back stops
     * the video or leaves.
     */
    private boolean isPlaying;
    //VideoView
    private ImageView ivContent;
    private ImageView ivContentDelete;
    private UniversalVideoView vvContent;
    private UniversalMediaController mSeekBar;
    private ProgressBar mProgressBar;

    /**
     * Rows asked for per database query; a page with fewer rows than this ends paging.
     */
    private static final int PAGING_COUNT = 20;
    private boolean isLoadingData;
    /**
     * Cleared once a short page comes back, after which no further pages are requested.
     */
    private boolean hadFrontData = true;

    /**
     * Image and video messages loaded so far, in the order the queries return them;
     * mCurrentPosition indexes this list in message mode.
     */
    private ArrayList<TXMessageInfo> mDBMsgData = new ArrayList<>(1);


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        Intent intent = getIntent();
        mInMsgFrag = intent.getBooleanExtra("inMsgFrag", false);
        if (mInMsgFrag) {
            mOpenMsg = (TXMessageInfo) intent.getSerializableExtra("msg");
            // Message mode cannot work without the opened message, because its id is used to find
            // the position later.
            if (mOpenMsg == null) {
                finish();
                return;
            }
            mFilePath = mOpenMsg.filePath;
            // The first query passes -1 as the time, and the position is set when the result
            // arrives.
            getDBData(-1);
        }else{
            mData = intent.getStringArrayListExtra("data");
            mCurrentPosition = intent.getIntExtra("position", 0);
            mDirPath = CommonApplication.mReceiveFileMenuPath;
            // The position must index a non-empty name, otherwise there is nothing to show.
            if(mData == null || mData.size() <= mCurrentPosition || TextUtils.isEmpty(mData.get(mCurrentPosition))){
                finish();
                return;
            }
            updateFilePath();
        }
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        initViews();
        initEvents();
        QLog.w( TAG, 2,"mDir: " + mDirPath + ",mCurP: " + mCurrentPosition + "filePath: " + mFilePath);
        // Only these two extensions are handled; any other file leaves the views as the layout
        // defines them.
        if(mFilePath.endsWith(".jpg")){
            updateUIState(false);
        }else if(mFilePath.endsWith(".mp4")){
            updateUIState(true);
            // setVideoPath makes the player prepare; mNeedInstantPlay lets onPrepared start
            // playback once that is done.
            updateVideoPath();
            mNeedInstantPlay = true;
        }
    }


    private void initViews() {
        ivContent = (ImageView) findViewById(R.id.iv_content);
        ivContentDelete = (ImageView) findViewById(R.id.iv_content_delete);
        vvContent = (UniversalVideoView) findViewById(R.id.vv_content);
        mSeekBar = (UniversalMediaController) findViewById(R.id.id_custom_seek_bar);
        // The controller attached here is also the view shown or hidden as mSeekBar and told about
        // complete states.
        vvContent.setMediaController(mSeekBar);
    }

    private void initEvents(){
        vvContent.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {

            @Override
            public void onScaleChange(boolean isFullscreen) {

            }

            @Override
            public void onPause(MediaPlayer mediaPlayer) {
                isPlaying = false;
            }

            @Override
            public void onStart(MediaPlayer mediaPlayer) {
                // Removes any thumbnail set as the background, so the video frames are not
                // covered.
                vvContent.setBackgroundResource(0);
                isPlaying = true;
                mSeekBar.hideComplete();
            }

            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) {

            }

            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {

            }
        });
        vvContent.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                QLog.w( TAG, 2,"mVideoview  onCompletion, isPlaying: " + isPlaying);
                // isComplete is set before updateUIState, so the finished video does not start a
                // new thumbnail task.
                isComplete = true;
                mVideoViewPosition = 0;
                isPlaying = false;
                updateUIState(false);
                mSeekBar.showComplete();
            }
        });

        vvContent.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                QLog.w( TAG, 2,"mVideoview  onError, isPlaying: " + isPlaying);
                QLog.e( TAG, 2,"what: " + what + ",extra: " + extra);
                // An error is handled like completion: offset reset, playing cleared and views
                // refreshed.
                isComplete = true;
                mVideoViewPosition = 0;
                isPlaying = false;
                updateUIState(false);
                return false;
            }
        });

        vvContent.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isComplete = false;
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        mp.getCurrentPosition();
                    }
                });

                int duration = mp.getDuration();
                int videoDur = vvContent.getDuration();
                QLog.d( TAG, 2," setOnPreparedListener duration: " + duration + ",videoDur: " + videoDur);
                // Only the prepare that follows onCreate plays automatically; prepares caused by
                // D-pad moves wait for input.
                if(mNeedInstantPlay){
                    playVideo();
                    mNeedInstantPlay = false;
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        //拦截audio
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                // AudioManager lookups are answered from the application context rather than this
                // activity's context; every other service goes through normally.
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name);
                return super.getSystemService(name);
            }
        });
    }

    /**
     * 根据mFilePath更新UI状态
     * @param isNeedPlay 是否需要播放
     */
    private void updateUIState(boolean isNeedPlay){
        boolean isExist = new File(mFilePath).exists();
        boolean isVideo = mFilePath.endsWith(".mp4");
        QLog.w( TAG, 2,"mFilePath: " + mFilePath + ", isExist: " + isExist + ", isVideo: " + isVideo + ",isNeedPlay:" + isNeedPlay);
        // A missing file shows only the delete placeholder and hides the image, video and
        // controller.
        if(!isExist){
            setVisibility(ivContent, View.INVISIBLE);
            setVisibility(ivContentDelete, View.VISIBLE);
            setVisibility(vvContent, View.INVISIBLE);
            setVisibility(mSeekBar, View.INVISIBLE);
        }else{
            setVisibility(ivContentDelete, View.INVISIBLE);
            if(!isVideo){
                setVisibility(ivContent, View.VISIBLE);
                if(mProgressBar!=null){
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                // The progress bar is hidden on success and on failure; returning false lets Glide
                // set the loaded image or the error drawable itself.
                Glide.with(this).load(mFilePath).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        if(mProgressBar!=null){
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if(mProgressBar!=null){
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                        return  false;
                    }
                }).error(R.drawable.picture_default).into(ivContent);

                setVisibility(vvContent, View.INVISIBLE);
                setVisibility(mSeekBar, View.INVISIBLE);
            }else{
                setVisibility(vvContent, View.VISIBLE);
                setVisibility(mSeekBar, View.VISIBLE);
                setVisibility(ivContent, View.INVISIBLE);
                // A thumbnail is loaded only when the video is not about to play and has not
                // finished.
                if(!isNeedPlay && !isComplete){//不播放时显示视频缩略图
                    createVideoThumbnail();
                }
            }
        }
    }

    private void updateFilePath(){
        if(mInMsgFrag){
            // If the index is out of range, mFilePath keeps its previous value.
            if(mCurrentPosition > -1 && mDBMsgData.size() > mCurrentPosition){
                mFilePath = mDBMsgData.get(mCurrentPosition).filePath;
            }
        }else{
            if(mData!=null && mData.size() > mCurrentPosition){
                // The name is appended straight to mDirPath, so the directory path must already
                // end with a separator.
                mFilePath = mDirPath + mData.get(mCurrentPosition);
            }
        }
    }
    /**
     * 根据mFilePath更新视频
     */
    private void updateVideoPath() {
        // Cleared for any file, so a thumbnail can be drawn again after a previous video
        // completed.
        isComplete = false;
        if(mFilePath.endsWith(".mp4")){
            if(mSeekBar != null){
                mSeekBar.hideComplete();
            }
            QLog.w( TAG, 2,"updateVideoPath path : " + mFilePath);
            vvContent.setVideoPath(mFilePath);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        QLog.w( TAG, 2,"dispatchKeyEvent action: " + event.getAction() + ", keyCode= " + event.getKeyCode());
        boolean result;
        // Only ACTION_DOWN of the four D-pad keys reaches myKeyDown; their up events and other
        // keys go to the default dispatch.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) && event.getAction() == KeyEvent.ACTION_DOWN) {
            result = myKeyDown(event);
        }else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            // Back is acted on at key down and consumed here, so it is handled by this activity's
            // onBackPressed.
            onBackPressed();
            result = true;
        }else{
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    private boolean myKeyDown(KeyEvent event) {
        boolean result = false;
        int keyCode = event.getKeyCode();
        QLog.w( TAG, 2,"myKeyDown keyCode: " + keyCode + ",isPlaying: " + isPlaying);
        // With no video playing, the keys navigate: left and up go back one item, right and down
        // go forward.
        if(!isPlaying){
            switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_UP:
                    if(mCurrentPosition == -1){
                        showToastMessage("正在加载数据",true);
                    }else if(mCurrentPosition == 0) {
                        showToastMessage("已经在第一项了",true);
                    }else{
                        // The order matters: the index moves first, then the path is derived, then
                        // the new video source is set, and only then are the views refreshed from
                        // that path.
                        mCurrentPosition--;
                        mVideoViewPosition = 0;
                        updateFilePath();
                        updateVideoPath();
                        updateUIState(false);
                    }
                    result = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if(mCurrentPosition == -1){
                        showToastMessage("正在加载数据",true);
                    } else if((!mInMsgFrag && mCurrentPosition == mData.size() - 1) || (mInMsgFrag && mCurrentPosition == mDBMsgData.size() - 1)){
                        showToastMessage("已经在最后一项了",true);
                    }else{
                        mCurrentPosition++;
                        mVideoViewPosition = 0;
                        updateFilePath();
                        updateVideoPath();
                        updateUIState(false);
                        // Near the end of the loaded messages the next page is asked for.
                        if (mInMsgFrag && hadFrontData && mCurrentPosition >= mDBMsgData.size() - 3) {
                            getDBData(mDBMsgData.get(mDBMsgData.size() - 1).time);
                        }
                    }
                    result = true;
                    break;
            }
        }else{
            switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Starts from the player's real position rather than the stored offset.
                    mVideoViewPosition = vvContent.getCurrentPosition();
                    QLog.e( TAG, 2,"快退前, mVideoViewPosition: " + mVideoViewPosition);
                    // Steps back 2000 ms only when the result stays at or above 0; for example
                    // 5000 becomes 3000, while 1500 stays 1500.
                    mVideoViewPosition = mVideoViewPosition - mKeyIncrement < 0 ? mVideoViewPosition : mVideoViewPosition - mKeyIncrement;
                    QLog.e( TAG, 2,"快退后, mVideoViewPosition: " + mVideoViewPosition);
                    playVideo();
                    result = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    mVideoViewPosition = vvContent.getCurrentPosition();
                    QLog.e( TAG, 2,"快进前, mVideoViewPosition: " + mVideoViewPosition);
                    // Steps forward only when the result stays within the duration; for example
                    // with a duration of 10000, 7000 becomes 9000 and 9000 stays 9000.
                    mVideoViewPosition = mVideoViewPosition + mKeyIncrement > vvContent.getDuration() ? mVideoViewPosition : mVideoViewPosition + mKeyIncrement;
                    QLog.e( TAG, 2,"快进后, mVideoViewPosition: " + mVideoViewPosition);
                    playVideo();
                    result = true;
                    break;
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // While playing, back rewinds to 0, pauses and shows the preview state; a second back then
        // leaves the activity.
        if(isPlaying){
            QLog.w( TAG, 2,"播放时" + "back" + "停止播放回到起点");
            isPlaying = false;
            vvContent.seekTo(0);
            mVideoViewPosition = 0;
            vvContent.pause();
            updateUIState(false);
        }else{
            QLog.w( TAG, 2,"系统onback");
            super.onBackPressed();
        }
    }

    private void seekBarRequestFocus() {
        // Moves focus to the controller and logs the resulting focus state.
        mSeekBar.requestFocus();
        QLog.w( TAG, 2,"当前focus: " + getCurrentFocus());
        logFocusState(mSeekBar);
    }

    private void logFocusState(View view){
        QLog.w( TAG, 2,"view: " + view + "hasFocusable: " + view.hasFocusable() + ",hasFocus: " + view.hasFocus() + ",isFocusable: " + view.isFocusable() +
                ",isFocused: " + view.isFocused() + ",isShown: " + view.isShown());
    }

    private void playVideo() {
        File file = new File(mFilePath);
        // For a missing file only a toast is shown, and isPlaying is left unchanged.
        if(!file.exists()){
            showToastMessage("文件不存在", true);
        }else{
            vvContent.setBackgroundResource(0);
            QLog.e( TAG, 2,"playVideo: " + mVideoViewPosition);
            // Seeks before starting, so playback resumes from the stored offset after a seek key
            // or a pause.
            vvContent.seekTo(mVideoViewPosition);
            vvContent.start();
            isPlaying = true;
        }
    }

    private void pauseVideo() {
        vvContent.setBackgroundResource(0);
        vvContent.pause();
        // Saves the paused position, so the next playVideo continues from there.
        mVideoViewPosition = vvContent.getCurrentPosition();
        QLog.e( TAG, 2,"pauseVideo: " + mVideoViewPosition);
        isPlaying = false;
    }

    private void setVisibility(View view, int visibility){
        if(view != null){
            int curVisibility = view.getVisibility();
            // Null views are ignored, and the visibility is set only when it actually changes.
            if(visibility != curVisibility){
                view.setVisibility(visibility);
            }
        }
    }


    @Override
    protected void onDestroy() {
        QLog.w( TAG, 2,"onDestroy");
        if (vvContent != null) {
            // Releases the player when the activity goes away; isComplete then keeps any late
            // callback from loading a thumbnail.
            vvContent.suspend();
        }
        isComplete = true;
        super.onDestroy();
    }


    private class VideoThumbnailTask extends AsyncTask<Void, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... urls) {
            // Reads mFilePath when the background work runs, so it uses the path current at that
            // moment.
            return ThumbnailUtils.createVideoThumbnail(mFilePath, 2);
        }

        @Override
        protected void onProgressUpdate(Integer...args){
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            QLog.w( TAG, 2,"VideoThumbnailTask finish");
            // A null bitmap leaves the video view's background as it was.
            if(result != null){
                BitmapDrawable bd = new BitmapDrawable(result);
                // The thumbnail becomes the video view's background until onStart or playVideo
                // clears it.
                vvContent.setBackgroundDrawable(bd);
                mSeekBar.showComplete();
            }
        }
    }

    private void createVideoThumbnail(){
        new VideoThumbnailTask().execute();
    }

    private void getDBData(final long lastMsgTime) {
        // This flag limits loading to one query at a time.
        if (!isLoadingData) {
            isLoadingData = true;
            DBUtil.getInstance().getMediaMessagesByUinWithPaging(null, lastMsgTime, PAGING_COUNT, new DBUtil.OnGetMessagesByUinListener() {
                @Override
                public void onResult(final ArrayList<TXMessageInfo> data, int error) {
                    // The flag is cleared once the page is appended (or on a null answer), so at
                    // most one query runs at a time; a call made while one is pending is dropped,
                    // not queued.
                    if (data != null) {
                        Log.d(TAG, "根据 " + lastMsgTime + " 查到了" + data.size() + "张图片");
                        // The list, position and flags are changed only inside the posted
                        // Runnable.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isLoadingData = false;
                                // A page shorter than PAGING_COUNT means there is nothing older;
                                // an empty page also lands here, so the lookup of the last row
                                // below is never reached with an empty list.
                                if (data.size() < PAGING_COUNT) {
                                    hadFrontData = false;
                                }
                                for (int i = 0; i < data.size(); i++) {
                                    TXMessageInfo msg = data.get(i);
                                    // 只保留图片和视频消息
                                    if (msg.type == 3 || msg.type == 2) {
                                        mDBMsgData.add(msg);
                                        // The opened message is found by id; mOpenMsg is never
                                        // null in message mode because onCreate finishes first
                                        // otherwise.
                                        if (mOpenMsg.id == msg.id) {
                                            mCurrentPosition = mDBMsgData.size() - 1;
                                            Log.d(TAG, "找到了position " + mCurrentPosition + " " + mOpenMsg.id);
                                        }
                                    }
                                }
                                // Asks for another page, keyed by the time of the last row in this
                                // batch, while the opened message is not yet found or the position
                                // is within the last 3 loaded items. Paging stops once a short page
                                // has cleared hadFrontData.
                                if (mCurrentPosition == -1 || mCurrentPosition >= mDBMsgData.size() - 3) {
                                    if (hadFrontData) {
                                        // The next query is keyed by the time of the last returned
                                        // row, including rows the type filter dropped.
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
    }
}
