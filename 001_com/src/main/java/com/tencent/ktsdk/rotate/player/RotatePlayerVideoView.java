/*
 * Wraps the media SDK's video view and player in a TV rotation-channel screen, and layers menu,
 * channel list, info panel, buffering banner, loading, error, VIP-tip and watermark views over it.
 * CreateMediaPlayer must run before OpenMediaPlayer: it creates the player, installs the player
 * listeners and starts a once-a-second speed and progress refresher, and recycle(0) undoes all
 * three. Player callbacks repost their work to getHandler(), so flags such as isPrepared,
 * isPreparing, mbIsPlayFail and bIsVipTipsShow change on one looper, and the key handlers read
 * those flags to decide what to consume. Overlays show and hide through paired Runnables that are
 * removed before being reposted, so only the latest request of each kind runs.
 */
package com.tencent.ktsdk.rotate.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.sdk_interface.RotateInterface;
import com.tencent.ktsdk.report.MtaSdkUtils;
import com.tencent.ktsdk.rotate.util.DefinitionCfgMng;
import com.tencent.ktsdk.rotate.util.PlayerConfigRequest;
import com.tencent.ktsdk.rotate.util.PlayerUtil;
import com.tencent.ktsdk.rotate.util.ResHelper;
import com.tencent.ktsdk.rotate.widget.PlayerErrorView;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 轮播播放器视图
 */
public class RotatePlayerVideoView extends FrameLayout {
    private static final String TAG = "RotatePlayerVideoView";

    /**
     * Context from the constructor, used for resource lookups, the audio service and every
     * openMediaPlayer call.
     */
    Context mContext;

    /**
     * These three flags say whether the menu, channel list and buffering banner count as shown,
     * and the make* methods use them to choose between showing and hiding. Each hide runnable
     * clears its flag only when the slide-out animation ends, so for those 300 ms the view still
     * counts as open.
     */
    private boolean bMenuOpen = false;
    private boolean bChannelListOpen = false;
    private boolean bBufferingViewOpen = false;

    /**
     * While true, the next BACK key-up is consumed and starts the exit toast. mBackAppearRunnable
     * clears it and sets it back 5 s later, so a second BACK inside that window is left to the
     * parent.
     */
    private boolean isInterceptBack = true;

    /**
     * Video surface created by the SDK proxy factory and added at child index 0, so every inflated
     * overlay draws above it. CreateMediaPlayer binds the player to this view.
     */
    private IVideoViewBase mTVK_PlayerVideoView;
    private TVK_IMediaPlayer mTVK_IMediaPlayer;
    private View mMediaControllerRoot;
    private View mWaterMaskView;
    private RotatePlayerMenuView mRotatePlayerMenuView;
    private RotatePlayerInfoView mRotatePlayerInfoView;
    private RotatePlayerChannelListView mRotatePlayerChannelListView;
    private RotatePlayerLoadingView mRotatePlayerLoadingView;
    private RelativeLayout mRotatePlayerBufferingLayout;
    private RotatePlayerVipTipsView mRotatePlayerVipTipsView;
    private RotatePlayerNextVideoTipsView mRotatePlayerNextVideoTipsView;
    private PlayerErrorView mPlayerErrorView;

    private TextView mNetworkSpeedTextView;
    private ImageView mGuiderTipsImageView;
    /**
     * Total received bytes at the previous speed sample; 0 means no sample has been taken yet.
     */
    private long mTotalRxBytes = 0;
    /**
     * isPrepared is true from onVideoPrepared until the next open, definition switch or (with a
     * completion listener) completion. It gates the buffering banner and the menu keys.
     */
    private boolean isPrepared = false;
    /**
     * isPreparing marks an ad or video as loading. It keeps onVideoPreparing from scheduling the
     * delayed loading screen twice, and it makes startLoading also slide in the info panel.
     */
    private boolean isPreparing = false;
    /**
     * Set from the result of PlayerUtil.doErrorTip in showErrorView. It is cleared when a new
     * video prepares, on a channel switch and on a definition pick. While it is set, the key
     * handlers consume every key and the channel list opens without the info panel.
     */
    private boolean mbIsPlayFail = false;

    private int nGuiderTipsShowTimes = 0;
    /**
     * Set only by showRotatePlayerVipTipsView and cleared on a channel switch. While it is set,
     * keys are consumed, menu keys are refused and the info panel is kept out of the channel-list
     * toggles.
     */
    private boolean bIsVipTipsShow = false;
    /**
     * True when the last switch came from the delayed key runnable and false when it came from a
     * list click. showRotatePlayerVipTipsView pops up the focused channel list only when this is
     * false.
     */
    private boolean bIsSwitchChannelByKey = false;

    // 标记错误从新打开播放器的次数
    private int nErrorRetryTimes = 3;

    //device key
    public static final int PHILIPS_KEYCODE_MENU = 282;
    public static final int PHILIPS_KEYCODE_FF = 125;
    public static final int PHILIPS_KEYCODE_FB = 89;
    public static final int TIANWEI_KEYCODE_MENU = 165;

    // 缓存超时错误码
    public static final int ERROR_BUFFER = 255;
    /**
     * Pixel padding around the watermark. makeWaterMaskView moves the box up and left by this
     * amount and grows its width and height by twice this amount, so the box covers the logo with
     * a margin on every side.
     */
    public static final int WATER_MASK_OFFSET = 17;

    /**
     * Listener fields are optional, and each call site checks for null before calling. A missing
     * mOnSwitchChannelListener also means key and list switches never reach the code that loads a
     * channel.
     */
    private OnStAndPayChInfoListener mOnStAndPayChInfoListener;
    private RotateInstance.OnInfoChangedListener mOnInfoChangedListener;
    private OnVideoNetWorkListener mOnVideoNetWorkListener;
    private OnAdListener mOnAdListener;
    private OnGuiderTipsShowListener mOnGuiderTipsShowListener;
    private RotateInstance.OnVideoPrepareListener mOnVideoPrepareListener;
    private RotateInstance.OnVideoErrorListener mOnVideoErrorListener;
    private OnSwitchDefaultSetListener mOnSwitchDefaultSetListener;
    private OnSwitchChannelListener mOnSwitchChannelListener;
    private OnGotoChannelDetailListener mOnGotoChannelDetailListener;
    private RotateInterface.OnToastInfoListener mOnToastInfoListener;
    private RotateInstance.OnVideoCompletionListener mOnVideoCompletionListener;

    /**
     * Index of the chosen alternative set. It is updated together with the menu selection, so the
     * listener is told only about real changes.
     */
    private int mDefaultSetIndex;
    private ArrayList<String> mDefaultSetList;
    /**
     * Definition keys in the same order as the display names handed to the menu, so a menu
     * position maps straight to a key. The last entry is what isWorstDefinitionPlaying treats as
     * the lowest definition.
     */
    private ArrayList<String> mDefinitionList;
    /**
     * Key of the definition now playing, taken from net video info or from a menu pick. An empty
     * or null value makes getVideoDefinition fall back to "shd".
     */
    public String mCurrentDefinition;

    /**
     * Moved at once on key down, before the delayed switch runs. When mChannelList is null it can
     * drift out of range; mSwitchChannelRunnable clamps it before it is used.
     */
    private int mChannelIndex;
    private ArrayList<RotatePlayerChannelInfo> mChannelList;

    /**
     * Supplies the GUID and QUA that makeWaterMaskView passes to PlayerConfigRequest. When it is
     * null, both getters return null.
     */
    private LoginStatusImpl mLoginStatusIml;
    private VideoDataSyncImpl mVideoDataSyncImpl;

    /**
     * Latest net info from the player. setDefinationList builds the definition lists from it, so
     * definitions are only available after onNetVideoInfo has fired.
     */
    TVK_NetVideoInfo mTVK_NetVideoInfo;
    /**
     * Kept from OpenMediaPlayer and setPlayingVideoInfo so that error retries and definition
     * switches can reopen the same video with the same user info.
     */
    private TVK_PlayerVideoInfo mVideoInfo;
    private TVK_UserInfo mUserInfo;

    /**
     * A single instance, so its buffering timestamps survive between info callbacks and can be
     * cleared by recycle and by the preparing callbacks.
     */
    private OnVideoInfoListener mOnInfoListener = new OnVideoInfoListener();

    /**
     * Performs a channel switch once key presses settle. switchChannel reposts it 1 s after every
     * press, so three quick right presses move mChannelIndex three steps in onKeyDown and only the
     * final index plays here. It clears failure and VIP state, stops playback and passes the index
     * to mOnSwitchChannelListener. It does nothing when that listener is missing or the list is
     * empty.
     */
    Runnable mSwitchChannelRunnable = new Runnable() {
        @Override
        public void run() {
            if (mOnSwitchChannelListener != null) {
                TVCommonLog.i(TAG, "mSwitchChannelRunnable mChannelIndex:" + mChannelIndex);
                if (mChannelList != null && mChannelList.size() != 0) {
                    if (mbIsPlayFail) {
                        // 隐藏错误界面
                        mPlayerErrorView.setVisibility(View.GONE);
                    }
                    mRotatePlayerVipTipsView.setVisibility(View.GONE);
                    mbIsPlayFail = false;
                    bIsVipTipsShow = false;
                    isPreparing = false;

                    // Clamps the index into range, for example index 3 on a three-item list
                    // becomes 2, and -1 becomes 0.
                    if (mChannelIndex < 0) {
                        mChannelIndex = 0;
                    } else if (mChannelIndex >= mChannelList.size()) {
                        // mChannelList 有越界问题，添加如下保护
                        mChannelIndex = mChannelList.size() - 1;
                    }

                    // Stops the current playback, hides the watermark and clears the buffering
                    // timestamps before the listener starts the new channel, so stall checks begin
                    // from scratch.
                    recycle(1);
                    mRotatePlayerChannelListView.setChannelSelectionPos(mChannelIndex);
                    Map<String, String> kvMap = new LinkedHashMap<>();
                    kvMap.put("ChannelID", mChannelList.get(mChannelIndex).getChannelId());
                    playerReport(null, null, "watchtv_channel_play", null, null,
                            kvMap, "start", "play");
                    // Marks the switch as key-driven, so a VIP tip that follows for this channel
                    // leaves the channel list hidden.
                    bIsSwitchChannelByKey = true;
                    mOnSwitchChannelListener.onSwitchChannel(mChannelIndex);
                }
            }
        }
    };

    /**
     * Refreshes speed and progress once a second and reschedules itself. CreateMediaPlayer
     * restarts it and recycle(0) removes it.
     */
    private Runnable mUpdateNetworkAndProcessRunnable = new Runnable() {
        @Override
        public void run() {
            // The speed is the byte delta since the previous tick, which equals bytes per second
            // only because this runnable runs at 1 s intervals.
            String strSpeed = getNetWorkSpeed();
            if (mOnVideoNetWorkListener != null) {
                mOnVideoNetWorkListener.onVideoPerSecondRxBytes(strSpeed);
            }

            if (mRotatePlayerLoadingView != null) {
                mRotatePlayerLoadingView.setSpeedText(strSpeed);
            }

            if (mNetworkSpeedTextView != null) {
                mNetworkSpeedTextView.setText(strSpeed);
            }

            // Progress comes from VideoDataSyncImpl for the player's current position; without a
            // player the position passed is 0.
            if (mRotatePlayerInfoView != null && mVideoDataSyncImpl != null) {
                long videoTime = 0;
                if (mTVK_IMediaPlayer != null) {
                    videoTime = mTVK_IMediaPlayer.getCurrentPostion();
                }
                double process = mVideoDataSyncImpl.getProcess(videoTime);
                mRotatePlayerInfoView.updateVideoProcess(process);
            }

            // Reschedules itself. Only recycle(0) and a restart in CreateMediaPlayer remove it, so
            // it keeps running while the player exists.
            getHandler().postDelayed(mUpdateNetworkAndProcessRunnable, 1000);
        }
    };

    /**
     * Toggles the exit window. The first run, posted by a BACK key-up, clears isInterceptBack,
     * shows the exit toast and schedules itself for 5 s later; that second run sets the flag back.
     * Removing its own callbacks first means only one pending copy exists. With no handler
     * attached it changes nothing.
     */
    private Runnable mBackAppearRunnable = new Runnable() {
        @Override
        public void run() {
            Handler handler = getHandler();
            if (handler != null) {
                handler.removeCallbacks(mBackAppearRunnable);
                if (isInterceptBack) {
                    isInterceptBack = false;
                    getHandler().postDelayed(mBackAppearRunnable, 5000);
                    if (mOnToastInfoListener != null) {
                        mOnToastInfoListener.onShowToastInfo(ResHelper.getStringResIDByName(mContext, "kttv_rotate_toast_exit"), Toast.LENGTH_LONG);
                    }
                } else {
                    isInterceptBack = true;
                }
            }
        }
    };

    /**
     * Posted 3 s ahead by startVideoLoading and removed by onVideoPrepared, so a video that
     * prepares within 3 s never shows the loading screen.
     */
    Runnable mVideoLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            startLoading();
        }
    };

    //回调函数
    private RotatePlayerMenuView.RotatePlayerMenuViewCallBack mMenuCallBack = new RotatePlayerMenuView.RotatePlayerMenuViewCallBack() {
        // makeDisappear hides the menu at once, and autoDisappear restarts its 5 s countdown. Both
        // remove a pending appear first, so a queued appear cannot reopen the menu after it has
        // been dismissed.
        @Override
        public void makeDisappear() {
            getHandler().removeCallbacks(mMenuDisappearRunnable);
            getHandler().removeCallbacks(mMenuAppearRunnable);
            getHandler().post(mMenuDisappearRunnable);
        }

        @Override
        public void autoDisappear() {
            getHandler().removeCallbacks(mMenuDisappearRunnable);
            getHandler().removeCallbacks(mMenuAppearRunnable);
            getHandler().postDelayed(mMenuDisappearRunnable, 5000);
        }
    };

    private Runnable mMenuAppearRunnable = new Runnable() {
        @Override
        public void run() {
            // Slides the menu up from one menu-height below its place over 300 ms. It takes focus
            // so its own item handlers receive keys, and it marks the menu open at once.
            Animation animation = new TranslateAnimation(0, 0, mRotatePlayerMenuView.getHeight(), 0);
            animation.setDuration(300);
            mRotatePlayerMenuView.startAnimation(animation);
            mRotatePlayerMenuView.setVisibility(View.VISIBLE);
            mRotatePlayerMenuView.requestFocus();
            bMenuOpen = true;
        }
    };

    private Runnable mMenuDisappearRunnable = new Runnable() {
        @Override
        public void run() {
            // Slides the menu back down by its height. Visibility and bMenuOpen change only in
            // onAnimationEnd, while focus returns to this view immediately so the key handlers
            // here see the next keys.
            Animation animation = new TranslateAnimation(0, 0, 0, mRotatePlayerMenuView.getHeight());
            animation.setDuration(300);
            mRotatePlayerMenuView.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRotatePlayerMenuView.setVisibility(View.INVISIBLE);
                    bMenuOpen = false;
                }
            });

            mRotatePlayerMenuView.clearFocus();
            RotatePlayerVideoView.this.requestFocus();
        }
    };

    /**
     * Same pattern as the menu callback, but with a 10 s countdown, and it also drives the info
     * panel. The panel is left alone while an error or VIP tip is shown, because those states keep
     * it hidden.
     */
    private RotatePlayerChannelListView.RotatePlayerChannelListViewCallBack mChannelListViewCallBack
            = new RotatePlayerChannelListView.RotatePlayerChannelListViewCallBack() {
        @Override
        public void makeDisappear() {
            getHandler().removeCallbacks(mChannelListDisappearRunnable);
            getHandler().removeCallbacks(mChannelListAppearRunnable);
            getHandler().removeCallbacks(mChannelInfoAppearRunnable);
            getHandler().removeCallbacks(mChannelInfoDisappearRunnable);

            getHandler().post(mChannelListDisappearRunnable);
            if (!mbIsPlayFail && !bIsVipTipsShow) {
                getHandler().post(mChannelInfoDisappearRunnable);
            }
        }

        @Override
        public void autoDisappear() {

            getHandler().removeCallbacks(mChannelListDisappearRunnable);
            getHandler().removeCallbacks(mChannelListAppearRunnable);
            getHandler().removeCallbacks(mChannelInfoAppearRunnable);
            getHandler().removeCallbacks(mChannelInfoDisappearRunnable);

            getHandler().postDelayed(mChannelListDisappearRunnable, 10000);
            if (!mbIsPlayFail && !bIsVipTipsShow) {
                getHandler().postDelayed(mChannelInfoDisappearRunnable, 10000);
            }
        }
    };

    private Runnable mChannelListAppearRunnable = new Runnable() {
        @Override
        public void run() {
            // Slides the channel list in from one list-width left of its place and gives it focus,
            // so mChannelViewOnKeyListener receives keys while it is open.
            Animation animation = new TranslateAnimation(-mRotatePlayerChannelListView.getWidth(), 0, 0, 0);
            animation.setDuration(300);
            mRotatePlayerChannelListView.startAnimation(animation);
            mRotatePlayerChannelListView.setVisibility(View.VISIBLE);
            mRotatePlayerChannelListView.requestFocus();
            bChannelListOpen = true;

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        }
    };

    private Runnable mChannelListDisappearRunnable = new Runnable() {
        @Override
        public void run() {
            // Slides the list out to the left and hides the guide-tips image at once. The list
            // becomes invisible and bChannelListOpen clears only when the animation ends.
            Animation animation = new TranslateAnimation(0, -mRotatePlayerChannelListView.getWidth(), 0, 0);
            animation.setDuration(300);
            mRotatePlayerChannelListView.startAnimation(animation);
            mGuiderTipsImageView.setVisibility(GONE);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRotatePlayerChannelListView.setVisibility(View.INVISIBLE);
                    bChannelListOpen = false;
                }
            });

            mRotatePlayerChannelListView.clearFocus();
            RotatePlayerVideoView.this.requestFocus();
        }
    };

    private Runnable mChannelInfoAppearRunnable = new Runnable() {
        @Override
        public void run() {
            // Refreshes the info text from VideoDataSyncImpl before the panel slides up, so the
            // panel shows the current channel and the next program.
            updateRotatePlayerInfoView();

            Animation animation = new TranslateAnimation(0, 0, mRotatePlayerInfoView.getHeight(), 0);
            animation.setDuration(300);
            mRotatePlayerInfoView.startAnimation(animation);
            mRotatePlayerInfoView.setVisibility(View.VISIBLE);
        }
    };

    private Runnable mChannelInfoDisappearRunnable = new Runnable() {
        @Override
        public void run() {
            // No open flag tracks this panel; only its visibility changes, and that happens at the
            // end of the slide-down.
            Animation animation = new TranslateAnimation(0, 0, 0, mRotatePlayerInfoView.getHeight());
            animation.setDuration(300);
            mRotatePlayerInfoView.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRotatePlayerInfoView.setVisibility(View.INVISIBLE);
                }
            });
        }
    };

    private Runnable mBufferingViewAppearRunnable = new Runnable() {
        @Override
        public void run() {
            // The buffering banner drops in from above by its own height, the opposite direction
            // to the menu and info panel.
            Animation animation = new TranslateAnimation(0, 0, -mRotatePlayerBufferingLayout.getHeight(), 0);
            animation.setDuration(300);
            mRotatePlayerBufferingLayout.startAnimation(animation);
            mRotatePlayerBufferingLayout.setVisibility(View.VISIBLE);
        }
    };

    private Runnable mBufferingViewDisappearRunnable = new Runnable() {
        @Override
        public void run() {
            // Slides the banner back up and clears bBufferingViewOpen when the animation ends, so
            // makeBufferingView(false) keeps posting hides until then.
            Animation animation = new TranslateAnimation(0, 0, 0, -mRotatePlayerBufferingLayout.getHeight());
            animation.setDuration(300);
            mRotatePlayerBufferingLayout.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRotatePlayerBufferingLayout.setVisibility(View.INVISIBLE);
                    bBufferingViewOpen = false;
                }
            });
        }
    };

    /**
     * 前贴片回调函数
     */
    private TVK_IMediaPlayer.OnPreAdListener mViewOnPreAdListener = new TVK_IMediaPlayer.OnPreAdListener() {
        @Override
        public void onPreAdPrepared(final TVK_IMediaPlayer mpImpl, long totalPlayTime) {
            TVCommonLog.i(TAG, "TVK_IMediaPlayer.OnPreAdPreparedListener onPreAdPrepared");
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Drops callbacks from a player that CreateMediaPlayer has replaced in the
                    // meantime, so an old ad cannot start or hide anything for the new one.
                    if (mTVK_IMediaPlayer != mpImpl) {
                        TVCommonLog.e(TAG, "mTVK_IMediaPlayer != mpImpl");
                        return;
                    }

                    RotatePlayerVideoView.this.endLoading();
                    if (mOnAdListener != null) {
                        mOnAdListener.onAdPrepared();
                    }

                    if (RotatePlayerVideoView.this.mTVK_IMediaPlayer != null) {
                        RotatePlayerVideoView.this.mTVK_IMediaPlayer.start();
                    }

                    mWaterMaskView.setVisibility(INVISIBLE);
                    // Clearing this lets the feature's own onVideoPreparing schedule the delayed
                    // loading screen again after the ad.
                    isPreparing = false;
                }
            });
        }

        @Override
        public void onPreAdPreparing(final TVK_IMediaPlayer mpImpl) {
            TVCommonLog.i(TAG, "TVK_IMediaPlayer.OnPreAdPreparingListener onPreAdPreparing");
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    isPreparing = true;
                    mOnInfoListener.clearBufferStamp();
                    mWaterMaskView.setVisibility(INVISIBLE);
                    RotatePlayerVideoView.this.startLoading();

                    // 更新广告页ui
                    if (mOnAdListener != null) {
                        mOnAdListener.onAdPreparing();
                    }
                }
            });
        }
    };

    /**
     * 视频正片准备回调函数
     */
    private TVK_IMediaPlayer.OnVideoPreparingListener mOnVideoPreparingListener = new TVK_IMediaPlayer.OnVideoPreparingListener() {
        @Override
        public void onVideoPreparing(TVK_IMediaPlayer mpImpl) {
            TVCommonLog.i(TAG, "onVideoPreparing");
            getHandler().post(new Runnable() {
                @Override
                public void run() {

                    mbIsPlayFail = false;
                    // 清空buffer时间戳
                    mOnInfoListener.clearBufferStamp();
                    // 尚未进入加载状态时才延时显示加载界面
                    if (!isPreparing) {
                        isPreparing = true;
                        startVideoLoading();
                    }

                    if (mOnVideoPrepareListener != null) {
                        mOnVideoPrepareListener.onVideoPreparing();
                    }
                }
            });

        }
    };

    /**
     * 视频正片准备完毕回调函数
     */
    private TVK_IMediaPlayer.OnVideoPreparedListener mOnVideoPreparedListener = new TVK_IMediaPlayer.OnVideoPreparedListener() {
        @Override
        public void onVideoPrepared(final TVK_IMediaPlayer mpImpl) {
            TVCommonLog.i(TAG, "onVideoPrepared");
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mTVK_IMediaPlayer != mpImpl) {
                        TVCommonLog.e(TAG, "mTVK_IMediaPlayer != mpImpl");
                        return;
                    }

                    RotatePlayerVideoView.this.makeWaterMaskView(mpImpl);
                    getHandler().removeCallbacks(mVideoLoadingRunnable);// 加载界面延时消息.
                    RotatePlayerVideoView.this.endLoading();// 结束加载中的界面显示.

                    if (mOnVideoPrepareListener != null) {
                        mOnVideoPrepareListener.onVideoPrepared();
                    }

                    if (RotatePlayerVideoView.this.mTVK_IMediaPlayer != null) {
                        RotatePlayerVideoView.this.mTVK_IMediaPlayer.start();
                    }

                    // Setting isPrepared enables the buffering banner and the menu keys for this
                    // video.
                    isPrepared = true;
                    isPreparing = false;
                }
            });
        }
    };

    private TVK_IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener
            = new TVK_IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(final TVK_IMediaPlayer mpImpl, int width, int height) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // 流媒体 size 发生改变时重置水印位置
                    RotatePlayerVideoView.this.makeWaterMaskView(mpImpl);
                }
            });
        }
    };

    private TVK_IMediaPlayer.OnLogoPositonlistener mOnLogoListener = new TVK_IMediaPlayer.OnLogoPositonlistener() {
        // onLogoPosition only logs. onOriginalLogoPosition copies the logo box into mLogoInfo on
        // the handler but does not redraw; the watermark moves on the next prepare, size change or
        // setPlayingVideoInfo.
        @Override
        public void onLogoPosition(TVK_IMediaPlayer mp,
                                   int Xaxis,
                                   int Yaxis,
                                   int height,
                                   int width,
                                   boolean isShow) {
            TVCommonLog.d(TAG, "onLogoPosition isShow="
                    + isShow + ",x="
                    + String.valueOf(Xaxis)
                    + ",y=" + Yaxis
                    + ",h=" + height
                    + ",w=" + width
            );
        }

        @Override
        public void onOriginalLogoPosition(final TVK_IMediaPlayer mp,
                                           final int Xaxis,
                                           final int Yaxis,
                                           final int height,
                                           final int width,
                                           final boolean isShow) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mLogoInfo.logoWidth = width;
                    mLogoInfo.logoHeight = height;
                    mLogoInfo.xaxis = Xaxis;
                    mLogoInfo.yaxis = Yaxis;
                    mLogoInfo.isShow = isShow;
                }
            });
            TVCommonLog.d(TAG, "onOriginalLogoPosition isShow="
                    + isShow + ",x="
                    + String.valueOf(Xaxis)
                    + ",y=" + Yaxis
                    + ",h=" + height
                    + ",w=" + width
            );
        }
    };

    /**
     * Starts with isShow false, so no watermark appears until the player reports a logo.
     */
    private LogoInfo mLogoInfo = new LogoInfo();

    TVK_IMediaPlayer.OnNetVideoInfoListener mOnNetVideoInfoListener
            = new TVK_IMediaPlayer.OnNetVideoInfoListener() {
        @Override
        public void onNetVideoInfo(TVK_IMediaPlayer mpImpl, final TVK_NetVideoInfo netVideoInfo) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (null != netVideoInfo) {
                        mTVK_NetVideoInfo = netVideoInfo;

                        int state = mTVK_NetVideoInfo.getState();
                        int chargeState = mTVK_NetVideoInfo.getChargeState();
                        TVCommonLog.i(TAG, "onNetVideoInfo st:" + state + ",ch" + chargeState);
                        if (mOnStAndPayChInfoListener != null) {
                            mOnStAndPayChInfoListener.onVideoStAndPayChInfo(state, chargeState);
                        }
                    }
                }
            });
        }
    };

    private TVK_IMediaPlayer.OnCompletionListener mOnCompletionListener = new TVK_IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(TVK_IMediaPlayer mpImpl) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    TVCommonLog.i(TAG, "mOnCompletionListener onCompletion");
                    if (mOnVideoCompletionListener != null) {
                        mOnVideoCompletionListener.onCompletion();
                        isPrepared = false;
                    }
                }
            });
        }
    };

    /**
     * 错误回调函数
     */
    private TVK_IMediaPlayer.OnErrorListener mOnErrorListener = new TVK_IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(TVK_IMediaPlayer mpImpl, final int model, final int what,
                               final int extra, final String detailInfo, final Object obj) {

            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    TVCommonLog.e(TAG, "onError, model == " + model + " what == " + what +
                            " extra == " + extra + " detailInfo == " + detailInfo);
                    if (model == ERROR_BUFFER && what == ERROR_BUFFER) {
                        // 缓存超时直接显示错误界面
                        RotatePlayerVideoView.this.showErrorView(model, what, extra, detailInfo);
                    } else {
                        RotatePlayerVideoView.this.makeBufferingView(false);
                        if (mOnVideoErrorListener != null) {
                            mOnVideoErrorListener.onError(model, what, extra, detailInfo, obj);
                        }

                        TVCommonLog.i(TAG, "onError nErrorRetryTimes=" + nErrorRetryTimes);
                        if (nErrorRetryTimes > 0 && mTVK_IMediaPlayer != null) {
                            // Without VideoDataSyncImpl the reopen starts from position 0. It uses
                            // the current definition and end position 0.
                            long currentPosition = 0;
                            if (mVideoDataSyncImpl != null) {
                                currentPosition = mVideoDataSyncImpl.getCurrentPosition();
                            }
                            mTVK_IMediaPlayer.openMediaPlayer(mContext,
                                    mUserInfo,
                                    mVideoInfo,
                                    getVideoDefinition(),
                                    currentPosition,
                                    0);
                            nErrorRetryTimes--;
                        } else {
                            RotatePlayerVideoView.this.showErrorView(model, what, extra, detailInfo);
                        }
                    }
                }
            });

            return false;
        }
    };

    // player error 信息回调
    private PlayerUtil.ToastCallback mToastCallback = new PlayerUtil.ToastCallback() {
        @Override
        public void showToast(String strToast) {
            if (mOnToastInfoListener != null) {
                mOnToastInfoListener.onShowToastInfo(
                        ResHelper.getStringResIDByName(mContext, "kttv_rotate_video_player_error_buffering"),
                        Toast.LENGTH_LONG);
            }
        }
    };

    /**
     * Reports stalled playback in two ways: a buffering start with no end within 15 s, or
     * buffering starts that repeat too often, as judged by checkTimeStamps. Both paths go through
     * invokeOnErrorListener. Every info code, known or not, is also forwarded to
     * mOnInfoChangedListener after the switch.
     */
    private class OnVideoInfoListener implements TVK_IMediaPlayer.OnInfoListener {
        /**
         * Up to three recent buffering-start times are kept. A single stall may last 15 s, and
         * repeated starts count when they fall within 5 minutes.
         */
        private final int MAX_BUFFER_TIMES = 3;
        private final long SINGLE_TIME_DURATION = 15 * 1000L;
        private final long MAX_BUFFER_DURATION = 5 * 60 * 1000L;
        private ArrayList<Long> mTimeStamps = new ArrayList<>();
        private Runnable mBufferCheckRunnable = new Runnable() {
            @Override
            public void run() {
                invokeOnErrorListener();
            }
        };

        @Override
        public boolean onInfo(final TVK_IMediaPlayer mpImpl, final int what, final Object extra) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    TVCommonLog.i(TAG, "OnVideoInfoListener onInfo what" + what);
                    switch (what) {
                        // The code that the log labels as start of buffering. It arms the 15 s
                        // timer only when checkTimeStamps has not already reported, then shows the
                        // buffering banner.
                        case 21:
                            TVCommonLog.i(TAG, "OnVideoInfoListener onInfo TVK_PlayerMsg.PLAYER_INFO_START_BUFFERING");
                            if (extra != null) {
                                String strPlayType = extra.toString();
                                TVCommonLog.i(TAG, "MediaPlayer SDK switch to system player" + strPlayType);
                            }

                            if (!checkTimeStamps()) {
                                getHandler().removeCallbacks(mBufferCheckRunnable);
                                getHandler().postDelayed(mBufferCheckRunnable, SINGLE_TIME_DURATION);
                            }

                            RotatePlayerVideoView.this.makeBufferingView(true);
                            break;
                        // The code that the log labels as end of buffering. It cancels the 15 s
                        // timer and hides the banner.
                        case 22:
                            TVCommonLog.i(TAG, "OnVideoInfoListener onInfo TVK_PlayerMsg.PLAYER_INFO_ENDOF_BUFFERING");
                            getHandler().removeCallbacks(mBufferCheckRunnable);
                            RotatePlayerVideoView.this.makeBufferingView(false);
                            break;
                        case 31:
                            if (extra != null) {
                                String strPlayType = extra.toString();   // 播放器内核
                                TVCommonLog.i(TAG, "### onInfo player type:" + strPlayType);
                            }
                            break;

                        case 36:
                            // 标识信息，用来设置下一个播放的视频信息.
                            TVCommonLog.i(TAG, "PLAYER_INFO_FETCH_NEXT_VIDEO_INFO");
                            break;
                        case 37:
                            // 标识信息，开始循环播放模式.
                            TVCommonLog.i(TAG, "PLAYER_INFO_LOOP_AD_START");
                            break;
                        case 38:
                            // 标识信息，开始播放下一个视频.
                            TVCommonLog.i(TAG, "PLAYER_INFO_LOOP_VIDEO_START");
                            break;
                    }

                    if (mOnInfoChangedListener != null) {
                        mOnInfoChangedListener.onInfo(mpImpl, what, extra);
                    }
                }
            });
            return false;
        }

        /**
         * Reports when three stamps are already stored and any of them is less than 5 minutes old.
         * For example, starts at 0 s, 60 s and 120 s fill the list without an error; a fourth
         * start at 180 s finds the 0 s stamp only 180 s old and reports. The report clears the
         * list, so that fourth start leaves only its own stamp.
         */
        private boolean checkTimeStamps() {
            boolean isError = false;
            final int size = mTimeStamps.size();
            long currentTime = System.currentTimeMillis();
            for (int i = 0; i < size; i++) {
                long temp = mTimeStamps.get(i);
                if (isBlocked(currentTime, temp, MAX_BUFFER_DURATION)) {
                    if (size > MAX_BUFFER_TIMES - 1) {
                        isError = true;
                        invokeOnErrorListener();
                        break;
                    }
                }
            }

            // Drops the oldest stamps until at most two remain, so adding the new stamp never
            // makes more than three. For example, a size of 3 removes one stamp.
            for (int i = mTimeStamps.size(); i >= MAX_BUFFER_TIMES; i--) {
                mTimeStamps.remove(0);
            }

            mTimeStamps.add(currentTime);

            return isError;
        }

        /**
         * Clears the stamps and raises a buffer-timeout error through mOnErrorListener, which
         * reposts it. isWorstDefinitionPlaying is also true when no definition list exists yet, so
         * timeouts are dropped in that case too.
         */
        private void invokeOnErrorListener() {
            mTimeStamps.clear();
            //滚动条缓存超时时，如果是最低档的分辨率就不做缓存超时的处理
            if (isWorstDefinitionPlaying()) {
                return;
            }
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mTVK_IMediaPlayer, ERROR_BUFFER, ERROR_BUFFER, ERROR_BUFFER, null, null);
            }
        }

        /**
         * True when temp lies less than maxBufferTimeout before currentTime. With 5 minutes, a
         * stamp 299 s old counts and one 300 s old does not.
         */
        private boolean isBlocked(long currentTime, long temp, long maxBufferTimeout) {
            boolean isBlocked = false;
            long duration = currentTime - temp;
            if (duration < maxBufferTimeout) {
                isBlocked = true;
            }
            return isBlocked;
        }

        /**
         * Called on each preparing callback and from recycle, so stalls from a previous video
         * never count against the next one.
         */
        public void clearBufferStamp() {
            mTimeStamps.clear();
            getHandler().removeCallbacks(mBufferCheckRunnable);
        }
    }


    /**
     * 构造函数
     */
    public RotatePlayerVideoView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Every constructor ends in initView, so the overlays and the SDK video view exist whichever
     * inflation path created this view.
     */
    public RotatePlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RotatePlayerVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Creates the player for mTVK_PlayerVideoView and returns whether it succeeded. It returns
     * false for a null context or when the factory returns null; in that case no listeners are set
     * and no refresher runs.
     */
    public boolean CreateMediaPlayer(Context context) {
        TVCommonLog.i(TAG, "CreateMediaPlayer.");
        boolean result = false;
        if (context != null) {
            if (mTVK_IMediaPlayer != null) {
                // A previous player is fully released first, with its listeners detached, so
                // callbacks from it stop before the new one takes its place.
                recycle(0);
            }
            //0. 创建设置播放器
            mTVK_IMediaPlayer = TVK_SDKMgr.getProxyFactory().createMediaPlayer(context, mTVK_PlayerVideoView);
            if (mTVK_IMediaPlayer == null) {
                TVCommonLog.i(TAG, "CreateMediaPlayer err.");
            } else {
                //1. 设置播放器的监听
                setMediaPlayerListener();
                // 每秒刷新网速和播放进度
                getHandler().removeCallbacks(mUpdateNetworkAndProcessRunnable);
                // The removal just before this post keeps a single refresher chain even when
                // CreateMediaPlayer is called again.
                getHandler().post(mUpdateNetworkAndProcessRunnable);
                result = true;
            }
        }
        return result;
    }

    /**
     * recycle(0) clears these same listeners; keep the two lists matching when one is added or
     * removed.
     */
    private void setMediaPlayerListener() {
        if (mTVK_IMediaPlayer != null) {
            // 为播放器添加错误回调.回调函数 onError
            mTVK_IMediaPlayer.setOnErrorListener(mOnErrorListener);
            // 为播放器添加加载中回调.回调函数 onVideoPreparing
            mTVK_IMediaPlayer.setOnVideoPreparingListener(mOnVideoPreparingListener);
            // 为播放器添加加载完成回调.回调函数 onVideoPrepared
            mTVK_IMediaPlayer.setOnVideoPreparedListener(mOnVideoPreparedListener);
            // 为播放器添加视频尺寸变化或视频加载完毕回调,回调函数 onVideoSizeChanged
            mTVK_IMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            // 视频网络信息回调
            mTVK_IMediaPlayer.setOnNetVideoInfoListener(mOnNetVideoInfoListener);
            // 为播放器添加事件回调函数
            mTVK_IMediaPlayer.setOnInfoListener(mOnInfoListener);
            // 为播放器添加前贴片消息回调,包含广告预加载,广告播放消息等.
            mTVK_IMediaPlayer.setOnPreAdListener(mViewOnPreAdListener);
            //存在第三方logo时，用于通知应用层根据logo位置绘制自身UI.
            mTVK_IMediaPlayer.setOnLogoPositonlistener(mOnLogoListener);
            //播放完成
            mTVK_IMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        }
    }

    public void OpenMediaPlayer(TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo,
                                String lastDefinition, long startPos, long endPos) {
        TVCommonLog.i(TAG, "OpenMediaPlayer lastDefinition:" + lastDefinition + ",startPos:" + startPos);
        if (videoInfo == null) {
            TVCommonLog.i(TAG, "OpenMediaPlayer videoInfo == null");
            return;
        }
        mVideoInfo = videoInfo;
        mUserInfo = userInfo;
        if (null != mTVK_IMediaPlayer) {
            //视频播放打点上报
            Map<String, String> kvMap = new LinkedHashMap<>();
            kvMap.put("VID", videoInfo.getVid());
            playerReport(null, null, "watchtv_video_play", null, null,
                    kvMap, "start", "play");
            //频道播放打点上报
            if (mChannelList != null && mChannelIndex >= 0 && mChannelIndex < mChannelList.size()) {
                kvMap.clear();
                kvMap.put("ChannelID", mChannelList.get(mChannelIndex).getChannelId());
                playerReport(null, null, "watchtv_channel_play", null, null,
                        kvMap, "start", "play");
            }

            videoInfo.setPlayWindowType(0);
            // The player is stopped before reopening, and both prepare flags are reset so the
            // coming prepare callbacks begin from a clean state.
            mTVK_IMediaPlayer.stop();

            isPrepared = false;
            isPreparing = false;

            mTVK_IMediaPlayer.openMediaPlayer(mContext,
                    mUserInfo,
                    mVideoInfo,
                    lastDefinition,
                    startPos,
                    endPos);
        } else {
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mTVK_IMediaPlayer, 122, 0, 0, null, null);
            }
        }

    }

    /**
     * 设置默认Set数据源
     *
     * @param defaultList 备选集列表.
     */
    public void setDefaultSetList(int defaultIndex, ArrayList<String> defaultList) {
        TVCommonLog.i(TAG, "setDefaultSetList defaultIndex:" + defaultIndex);
        // Invalid input, such as a null or empty list or an index outside it, returns early and
        // leaves the previous set list and menu unchanged. For example, index 2 on a two-item list
        // is refused.
        if (defaultList == null || defaultList.size() == 0
                || defaultIndex < 0 || defaultIndex >= defaultList.size()) {
            return;
        }

        mDefaultSetIndex = defaultIndex;
        mDefaultSetList = defaultList;

        // The menu gets the list and the click listener each time, so a new list replaces what the
        // menu showed.
        mRotatePlayerMenuView.setDefaultMenuView(mDefaultSetIndex, mDefaultSetList);
        mRotatePlayerMenuView.setDefaultOnItemClickListener(mDefaultSetClickListener);
    }

    /**
     * 设置频道列表数据源
     *
     * @param channelList 频道列表数据源.
     */
    public void setChannelList(int channelIndex, ArrayList<RotatePlayerChannelInfo> channelList) {
        TVCommonLog.i(TAG, "setChannelList channelIndex:" + channelIndex);
        // Same validation as setDefaultSetList. A valid call also installs the channel click and
        // key listeners on the list view.
        if (channelList == null || channelList.size() == 0
                || channelIndex < 0 || channelIndex >= channelList.size()) {
            return;
        }
        mChannelIndex = channelIndex;
        mChannelList = channelList;

        mRotatePlayerChannelListView.setChannelListView(mChannelIndex, mChannelList);
        mRotatePlayerChannelListView.setChannelOnItemClickListener(mChannelClickListener);
        mRotatePlayerChannelListView.setChannelOnKeyListener(mChannelViewOnKeyListener);
    }

    /**
     * Rebuilds the definition menu from mTVK_NetVideoInfo. It keeps the keys that both the
     * configured map and the player offer, in the map's key order, and leaves out "mp4" unless
     * nothing else matches. It then selects the current definition. It returns early until net
     * info has arrived.
     */
    private void setDefinationList() {
        if (mTVK_NetVideoInfo == null) {
            return;
        }

        if (mDefinitionList == null) {
            mDefinitionList = new ArrayList<>();
        }
        mDefinitionList.clear();
        ArrayList<String> definitionNameList = new ArrayList<>();    // 清晰度名称列表,用于显示

        // The configured map goes from definition key to display name. The names list and
        // mDefinitionList are appended together, so the two stay the same length and order.
        Map<String, String> map = DefinitionCfgMng.getDefinitionMap(mContext);

        ArrayList<TVK_NetVideoInfo.DefnInfo> defaultdefinitionList = mTVK_NetVideoInfo.getDefinitionList();
        TVK_NetVideoInfo.DefnInfo curdefinitioninfo = mTVK_NetVideoInfo.getCurDefinition();
        // 1. 获取列表清晰度.
        for (String key : map.keySet()) {
            for (TVK_NetVideoInfo.DefnInfo defaultDefinition : defaultdefinitionList) {
                // The name added is the configured one, read before the put; the put then replaces
                // that map entry with the player's own name for the key.
                if (TextUtils.equals(defaultDefinition.getmDefn(), key) && !TextUtils.equals(key, "mp4")) {
                    definitionNameList.add(map.get(key));
                    mDefinitionList.add(key);
                    map.put(key, defaultDefinition.getmDefnName());
                }
            }
        }

        // 2. 没有其他清晰度时,使用mp4
        if (definitionNameList.isEmpty()) {
            // Fallback when no other definition matched: only "mp4" entries from the player are
            // offered.
            for (TVK_NetVideoInfo.DefnInfo defaultDefinition : defaultdefinitionList) {
                if (TextUtils.equals(defaultDefinition.getmDefn(), "mp4")) {
                    definitionNameList.add(map.get(defaultDefinition.getmDefn()));
                    mDefinitionList.add(defaultDefinition.getmDefn());
                    map.put(defaultDefinition.getmDefn(), defaultDefinition.getmDefnName());
                }
            }
        }

        // The current definition comes from the player's report, so a definition picked from the
        // menu is overwritten when new net info is applied.
        mCurrentDefinition = curdefinitioninfo.getmDefn();
        TVCommonLog.i(TAG, "onNetVideoInfo mCurrentDefinition:" + mCurrentDefinition);

        // The menu selects index 0 when the current definition is not in the list.
        int curDefinitionIndex = 0;
        for (int i = 0; i < mDefinitionList.size(); i++) {
            if (TextUtils.equals(mDefinitionList.get(i), mCurrentDefinition)) {
                curDefinitionIndex = i;
                break;
            }
        }

        mRotatePlayerMenuView.setDefinitionMenuView(curDefinitionIndex, definitionNameList);
        mRotatePlayerMenuView.setDefinitionOnItemClickListener(mDefClickListener);
    }

    /**
     * Mode 0 detaches every player listener, stops and releases the player, drops the reference
     * and ends the per-second refresher. Modes 1 and 2 only stop playback and hide the watermark.
     * Any other mode returns without doing anything, and so does any call when no player exists.
     */
    public void recycle(int mode) {
        // 0: 释放player; 1、2: 停止播放
        TVCommonLog.i(TAG, "recycle recycle_mode:" + mode);
        if (mTVK_IMediaPlayer != null) {
            boolean bIsExecuted = false;
            switch (mode) {
                case 0:
                    //播放结束
                    mTVK_IMediaPlayer.setOnErrorListener(null);
                    mTVK_IMediaPlayer.setOnVideoPreparingListener(null);
                    mTVK_IMediaPlayer.setOnVideoPreparedListener(null);
                    mTVK_IMediaPlayer.setOnVideoSizeChangedListener(null);
                    mTVK_IMediaPlayer.setOnNetVideoInfoListener(null);
                    mTVK_IMediaPlayer.setOnInfoListener(null);
                    mTVK_IMediaPlayer.setOnPreAdListener(null);
                    mTVK_IMediaPlayer.setOnLogoPositonlistener(null);
                    mTVK_IMediaPlayer.setOnCompletionListener(null);
                    //如果还在播放则先停止
                    mTVK_IMediaPlayer.stop();
                    mTVK_IMediaPlayer.release();
                    mTVK_IMediaPlayer = null;

                    if (getHandler() != null) {
                        getHandler().removeCallbacks(mUpdateNetworkAndProcessRunnable);
                    }
                    bIsExecuted = true;

                    break;
                case 1:
                    mTVK_IMediaPlayer.stop();
                    if (mWaterMaskView != null) {
                        mWaterMaskView.setVisibility(INVISIBLE);
                    }
                    bIsExecuted = true;
                    break;
                case 2:
                    mTVK_IMediaPlayer.stop();
                    if (mWaterMaskView != null) {
                        mWaterMaskView.setVisibility(INVISIBLE);
                    }
                    bIsExecuted = true;
                    break;
                default:
                    // Returns before the shared cleanup below, so unknown modes do not clear the
                    // buffering stamps.
                    return;
            }

            if (bIsExecuted) {
                if (mOnInfoListener != null) {
                    mOnInfoListener.clearBufferStamp();
                }

                // After mode 0 the player reference is already null, so the banner is hidden only
                // in modes 1 and 2.
                if (mTVK_IMediaPlayer != null) {
                    makeBufferingView(false);
                }
            }
        }
    }

    /**
     * Builds the views and hides every overlay, so nothing shows until player events or keys call
     * for it. It is focusable so this view can take focus back when overlays close.
     */
    private void initView(Context context) {
        mContext = context;
        makeVideoView();
        setFocusable(true);
        mWaterMaskView.setVisibility(INVISIBLE);
        mRotatePlayerMenuView.setVisibility(INVISIBLE);
        mRotatePlayerChannelListView.setVisibility(INVISIBLE);
        mRotatePlayerInfoView.setVisibility(INVISIBLE);
        mRotatePlayerBufferingLayout.setVisibility(INVISIBLE);
        mRotatePlayerNextVideoTipsView.setVisibility(INVISIBLE);
        mGuiderTipsImageView.setVisibility(View.GONE);
    }

    private void makeVideoView() {
        mTVK_PlayerVideoView = TVK_SDKMgr.getProxyFactory().createVideoView(mContext);
        addView((View) mTVK_PlayerVideoView, 0);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the layout to this view and returns this view
        // itself, so the lookups below search this view's children.
        mMediaControllerRoot = inflater.inflate(ResHelper.getLayoutResIDByName(mContext,"kttv_rotate_layout_rotate_player_view"), this, true);

        mWaterMaskView = mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "kttv_rotate_player_watermask"));
        mRotatePlayerMenuView = (RotatePlayerMenuView) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "kttv_rotate_player_menu"));
        mRotatePlayerChannelListView = (RotatePlayerChannelListView) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "kttv_rotate_player_channelList"));
        mRotatePlayerInfoView = (RotatePlayerInfoView) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "kttv_rotate_player_infoview"));
        mRotatePlayerBufferingLayout = (RelativeLayout) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "kttv_rotate_player_buffering_layout"));
        mRotatePlayerNextVideoTipsView = (RotatePlayerNextVideoTipsView) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "kttv_rotate_player_next_video_tips_view"));
        mPlayerErrorView = (PlayerErrorView) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "kttv_rotate_player_error_view"));
        mRotatePlayerVipTipsView = (RotatePlayerVipTipsView) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "kttv_rotate_player_vip_tips_view"));
        mRotatePlayerLoadingView = (RotatePlayerLoadingView) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "kttv_rotate_player_loading_view"));
        mNetworkSpeedTextView = (TextView) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "kttv_rotate_player_loading_speed_text"));
        mGuiderTipsImageView = (ImageView) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "kttv_rotate_player_tips_imageview"));
    }

    @Override
    public Handler getHandler() {
        // 永远不为null
        Handler handler = super.getHandler();
        return handler != null ? handler : new Handler(RotatePlayerVideoView.this.getContext().getMainLooper());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean bRet = super.dispatchKeyEvent(event);
        // super false 时,直接交给上层处理
        if (!bRet) {
            View focusedChild = getFocusedChild();
            if (focusedChild != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            }
        }

        return bRet;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;

        if (keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_CHANNEL_UP
                || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            bRet = true;
        }

        // 正在播放视频&&成功 屏蔽 up事件
        if (mTVK_IMediaPlayer != null && bRet) {
            bRet = true;
        } else {
            // Without a player none of these keys are consumed, so they reach super and the
            // parent.
            bRet = false;
        }

        // 播放错误 || vipTips显示 屏蔽loading界面无法按键
        if (mbIsPlayFail || bIsVipTipsShow) {
            // Under an error or VIP tip this consumes any key, including volume keys missing from
            // the list above, which lets the volume case below run.
            bRet = true;
        }

        // Advertising || 正加载中 屏蔽按键
        if (mTVK_IMediaPlayer != null && mTVK_IMediaPlayer.isPlayingAD()
                || !isPrepared
                || bIsVipTipsShow) {
            if (keyCode == PHILIPS_KEYCODE_MENU
                    || keyCode == TIANWEI_KEYCODE_MENU
                    || keyCode == KeyEvent.KEYCODE_MENU) {
                // Clears bRet; a refused menu key goes on to super.onKeyDown.
                bRet &= false;
            }
        }

        if (bRet) {
            switch (keyCode) {
                // Up and down on the d-pad adjust the media volume just like the volume keys.
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_DPAD_UP:
                    this.controlVideoVoice(true);
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    this.controlVideoVoice(false);
                    break;

                // Moves forward with wraparound: on a five-channel list, index 4 becomes 0. The
                // delayed switch is scheduled on key up.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case PHILIPS_KEYCODE_FF:
                    mChannelIndex += 1;
                    if (mChannelList != null && mChannelIndex >= mChannelList.size()) {
                        mChannelIndex = 0;
                    }
                    break;
                // Moves back with wraparound: on a five-channel list, index 0 becomes 4.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case PHILIPS_KEYCODE_FB:
                    mChannelIndex -= 1;
                    if (mChannelIndex < 0 && mChannelList != null) {
                        mChannelIndex = mChannelList.size() - 1;
                    }
                    break;
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    mChannelIndex -= 1;
                    if (mChannelIndex < 0 && mChannelList != null) {
                        mChannelIndex = mChannelList.size() - 1;
                    }
                    break;
                case KeyEvent.KEYCODE_CHANNEL_UP:
                    mChannelIndex += 1;
                    if (mChannelList != null && mChannelIndex >= mChannelList.size()) {
                        mChannelIndex = 0;
                    }
                    break;

                case KeyEvent.KEYCODE_BACK:
                    // BACK is never consumed on key down; onKeyUp decides whether it is
                    // intercepted.
                    bRet = false;
                    break;
            }
        }

        return bRet || super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean bRet = false;
        //根据实际需要过滤按键事件以免AD
        if (keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_CHANNEL_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            bRet = true;
        }

        // 正在播放视频&&成功 屏蔽 up事件
        if (mTVK_IMediaPlayer != null && bRet) {
            bRet = true;
        } else {
            bRet = false;
        }

        // 播放错误 || vipTips显示 屏蔽loading界面无法按键
        if (mbIsPlayFail || bIsVipTipsShow) {
            bRet = true;
        }

        // Advertising || 正加载中 屏蔽按键
        if (mTVK_IMediaPlayer != null && mTVK_IMediaPlayer.isPlayingAD()
                || !isPrepared
                || bIsVipTipsShow) {
            if (keyCode == PHILIPS_KEYCODE_MENU
                    || keyCode == TIANWEI_KEYCODE_MENU
                    || keyCode == KeyEvent.KEYCODE_MENU) {
                bRet &= false;
            }
        }

        if (bRet) {
            // 统计按键
            Map<String, String> kvMap = new LinkedHashMap<>();
            // The key code is recorded for the report calls below.
            kvMap.put("remoterkey", String.valueOf(keyCode));

            switch (keyCode) {
                case PHILIPS_KEYCODE_FF:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    playerReport(null, null, "watchtv_play_leftright_clicked", null, null,
                            kvMap, "click", "ChannelID");
                    // mChannelIndex was already moved on key down, so this only hides the overlays
                    // and schedules the delayed switch.
                    switchChannel();
                    break;
                case PHILIPS_KEYCODE_FB:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    playerReport(null, null, "watchtv_play_leftright_clicked", null, null,
                            kvMap, "click", "ChannelID");
                    switchChannel();
                    break;
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    playerReport(null, null, "watchtv_play_switch_clicked", null, null,
                            kvMap, "click", "ChannelID");
                    switchChannel();
                    break;
                case KeyEvent.KEYCODE_CHANNEL_UP:
                    playerReport(null, null, "watchtv_play_switch_clicked", null, null,
                            kvMap, "click", "ChannelID");
                    switchChannel();
                    break;
                case PHILIPS_KEYCODE_MENU:
                case TIANWEI_KEYCODE_MENU:
                case KeyEvent.KEYCODE_MENU:
                    // 显示menu 隐藏channel_list
                    getHandler().removeCallbacks(mChannelListDisappearRunnable);
                    getHandler().removeCallbacks(mChannelListAppearRunnable);
                    getHandler().removeCallbacks(mChannelInfoAppearRunnable);
                    getHandler().removeCallbacks(mChannelInfoDisappearRunnable);
                    mRotatePlayerChannelListView.setVisibility(INVISIBLE);
                    mRotatePlayerBufferingLayout.setVisibility(INVISIBLE);
                    mRotatePlayerNextVideoTipsView.setVisibility(INVISIBLE);
                    mRotatePlayerInfoView.setVisibility(INVISIBLE);
                    mGuiderTipsImageView.setVisibility(View.GONE);
                    bChannelListOpen = false;
                    bBufferingViewOpen = false;

                    makeMenuView();
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Cancels pending menu work; the menu view is not hidden here, only its open
                    // flag is cleared.
                    getHandler().removeCallbacks(mMenuDisappearRunnable);
                    getHandler().removeCallbacks(mMenuAppearRunnable);
                    // 显示channel_list 隐藏menu
                    mRotatePlayerNextVideoTipsView.setVisibility(INVISIBLE);
                    mRotatePlayerBufferingLayout.setVisibility(INVISIBLE);
                    bMenuOpen = false;
                    bBufferingViewOpen = false;

                    makeChannelListView();
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Inside the 5 s window after the first BACK, the key is not consumed and goes
                    // to super and the parent.
                    if (!isInterceptBack) {
                        bRet = false; //中断按键事件继续往上派发
                        break;
                    }
                    // Outside that window, this shows the exit toast and opens the window.
                    getHandler().post(mBackAppearRunnable);    // 显示离开提示
                    break;
            }

        }

        return bRet || super.onKeyUp(keyCode, event);
    }

    /**
     * Hides the info panel, buffering banner and next-video tip at once, then restarts a 1 s
     * countdown to mSwitchChannelRunnable, so rapid presses lead to a single switch.
     */
    private void switchChannel() {
        //1.0 设置界面隐藏逻辑
        mRotatePlayerInfoView.setVisibility(INVISIBLE);
        mRotatePlayerBufferingLayout.setVisibility(INVISIBLE);
        mRotatePlayerNextVideoTipsView.setVisibility(INVISIBLE);
        //2.0 切换频道
        getHandler().removeCallbacks(mSwitchChannelRunnable);
        getHandler().postDelayed(mSwitchChannelRunnable, 1000);
    }

    /**
     * 获取每秒网速
     */
    private String getNetWorkSpeed() {
        // Returns the bytes received on the device since the previous call. The first call seeds
        // the baseline and reports "0B/s". Deltas above 1024 are shown in whole KB by integer
        // division: 153600 bytes gives "150KB/s", while exactly 1024 stays "1024B/s".
        long nowTotalRxBytes = TrafficStats.getTotalRxBytes();
        // 第一次获取时没有上次的总流量,使用这个变量存储第一次的总流量
        if (mTotalRxBytes == 0) {
            mTotalRxBytes = nowTotalRxBytes;
        }
        long perSecondRxBytes = nowTotalRxBytes - mTotalRxBytes;

        // 1024:转换单位 网速为B/秒
        String speedStr;
        if (perSecondRxBytes > 1024) {
            speedStr = perSecondRxBytes / 1024 + "KB/s";
        } else {
            speedStr = perSecondRxBytes + "B/s";
        }
        mTotalRxBytes = nowTotalRxBytes;

        return speedStr;
    }

    /**
     * 函数 controlVideoVoice 功 能 : 声音控制
     *
     * @param bIncrease 是否增加
     */
    private void controlVideoVoice(boolean bIncrease) {
        // 调节手机系统媒体音量
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (null == audioManager) {
            return;
        }
        try {
            final int maxvolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int curvolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (bIncrease) {
                curvolume += 1;
                if (curvolume >= maxvolume) {
                    curvolume = maxvolume;
                }
            } else {
                curvolume -= 1;
                if (curvolume <= 0) {
                    curvolume = 0;
                }
            }

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curvolume, AudioManager.FLAG_SHOW_UI);
        } catch (Throwable ignored) {
        }
    }

    public void showNextVideoTipsView() {
        // Cancels and hides the channel list, info panel, menu and banner, fills the tip with the
        // next title and start time, and shows it for 5 s. The hide is an anonymous Runnable, so
        // other code cannot cancel it.
        getHandler().removeCallbacks(mChannelListDisappearRunnable);
        getHandler().removeCallbacks(mChannelListAppearRunnable);
        getHandler().removeCallbacks(mChannelInfoAppearRunnable);
        getHandler().removeCallbacks(mChannelInfoDisappearRunnable);
        getHandler().removeCallbacks(mMenuAppearRunnable);
        getHandler().removeCallbacks(mMenuDisappearRunnable);

        mRotatePlayerChannelListView.setVisibility(INVISIBLE);
        mRotatePlayerBufferingLayout.setVisibility(INVISIBLE);
        mRotatePlayerInfoView.setVisibility(INVISIBLE);
        mRotatePlayerMenuView.setVisibility(INVISIBLE);
        mGuiderTipsImageView.setVisibility(View.GONE);
        bMenuOpen = false;
        bChannelListOpen = false;
        bBufferingViewOpen = false;

        if (mVideoDataSyncImpl != null) {
            mRotatePlayerNextVideoTipsView.updateNextVideoTipsView(mVideoDataSyncImpl.getNextVideoTitle(),
                    mVideoDataSyncImpl.getNextVideoStartTime());
        }
        mRotatePlayerNextVideoTipsView.setVisibility(VISIBLE);

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRotatePlayerNextVideoTipsView.setVisibility(INVISIBLE);
            }
        }, 5000);
    }

    private void startVideoLoading() {
        // The loading screen appears only if preparation is still running after 3 s; reposting
        // restarts that delay.
        getHandler().removeCallbacks(mVideoLoadingRunnable);
        getHandler().postDelayed(mVideoLoadingRunnable, 3 * 1000);
    }

    public void makeMenuView() {
        // Re-prepares the menu and sets its callback on every call, then toggles it. When opening,
        // a 5 s auto-hide is queued. When it is already open, it slides out at once.
        mRotatePlayerMenuView.prepare();
        mRotatePlayerMenuView.setCallBack(mMenuCallBack);
        if (bMenuOpen) {
            getHandler().removeCallbacks(mMenuDisappearRunnable);
            getHandler().removeCallbacks(mMenuAppearRunnable);
            getHandler().post(mMenuDisappearRunnable);
        } else {
            getHandler().removeCallbacks(mMenuDisappearRunnable);
            getHandler().removeCallbacks(mMenuAppearRunnable);
            getHandler().post(mMenuAppearRunnable);
            getHandler().postDelayed(mMenuDisappearRunnable, 5000);
        }
    }

    // 频道列表已显示时隐藏,否则显示并延时隐藏
    private void makeChannelListView() {
        // Toggles the channel list like makeMenuView does, but with a 10 s auto-hide. The info
        // panel follows the list only when no error or VIP tip is shown.
        mRotatePlayerChannelListView.setCallBack(mChannelListViewCallBack);
        if (bChannelListOpen) {
            getHandler().removeCallbacks(mChannelListDisappearRunnable);
            getHandler().removeCallbacks(mChannelListAppearRunnable);
            getHandler().removeCallbacks(mChannelInfoAppearRunnable);
            getHandler().removeCallbacks(mChannelInfoDisappearRunnable);

            getHandler().post(mChannelListDisappearRunnable);
            if (!mbIsPlayFail && !bIsVipTipsShow) {
                getHandler().post(mChannelInfoDisappearRunnable);
            }
        } else {
            getHandler().removeCallbacks(mChannelListDisappearRunnable);
            getHandler().removeCallbacks(mChannelListAppearRunnable);
            getHandler().removeCallbacks(mChannelInfoAppearRunnable);
            getHandler().removeCallbacks(mChannelInfoDisappearRunnable);

            getHandler().post(mChannelListAppearRunnable);
            getHandler().postDelayed(mChannelListDisappearRunnable, 10000);
            if (!mbIsPlayFail && !bIsVipTipsShow) {
                getHandler().post(mChannelInfoAppearRunnable);
                getHandler().postDelayed(mChannelInfoDisappearRunnable, 10000);
            }
        }
    }

    //频道选择点击事件监听
    private AdapterView.OnItemClickListener mChannelClickListener = new AdapterView.OnItemClickListener() {
        // Handles a pick from the channel list. Picking a different channel updates the index and
        // selection, toggles the list, clears VIP state, stops playback and asks the listener to
        // load it. Picking the current channel only toggles the list, and re-requests the channel
        // when playback had failed. A VIP tip blocks that same-channel path. mbIsPlayFail is
        // cleared at the end on every path that gets there.
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Ignores positions past the end of the list or clicks before a list is set.
            if (mChannelList == null || mChannelList.size() <= i) {
                return;
            }
            RotatePlayerChannelInfo rotatePlayerChannelInfo = mChannelList.get(i);
            TVCommonLog.i(TAG, "### OnItemClickListener ChannelId:" + rotatePlayerChannelInfo.getChannelId() + ", ChannelName:" + rotatePlayerChannelInfo.getChannelTitle());

            if (mbIsPlayFail) {
                // 隐藏错误界面
                mPlayerErrorView.setVisibility(View.GONE);
            }

            if (mChannelIndex != i) {
                //2.1 切换频道
                mChannelIndex = i;
                //2.2 频道列表焦点改变
                mRotatePlayerChannelListView.setChannelSelectionPos(i);
                //2.3 频道菜单栏消失
                if (bIsVipTipsShow) {
                    mRotatePlayerChannelListView.setVisibility(INVISIBLE);
                } else {
                    makeChannelListView();
                }

                //统计频道
                if (mOnSwitchChannelListener != null) {
                    Map<String, String> kvMap = new LinkedHashMap<>();
                    kvMap.put("ChannelID", mChannelList.get(mChannelIndex).getChannelId());
                    playerReport(null, null, "watchtv_channel_play", null, null,
                            kvMap, "start", "play");

                    mRotatePlayerVipTipsView.setVisibility(View.GONE);
                    bIsVipTipsShow = false;
                    // Marks a list-driven switch, so a following VIP tip reopens the channel list
                    // focused.
                    bIsSwitchChannelByKey = false;
                    isPreparing = false;

                    // The switch stops playback only when a listener will start the new channel.
                    recycle(1);
                    mOnSwitchChannelListener.onSwitchChannel(i);
                }

            } else {

                if (bIsVipTipsShow) {
                    return;
                }
                //2.1 频道列表焦点改变
                makeChannelListView();

                if (mbIsPlayFail) {
                    if (mOnSwitchChannelListener != null) {
                        bIsSwitchChannelByKey = false;
                        mOnSwitchChannelListener.onSwitchChannel(i);
                    }
                }
            }

            mbIsPlayFail = false;
        }
    };

    //备选集点击事件监听
    private com.tencent.ktsdk.rotate.widget.AdapterView.OnItemClickListener mDefaultSetClickListener = new com.tencent.ktsdk.rotate.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(com.tencent.ktsdk.rotate.widget.AdapterView<?> adapterView, View view, int i, long l) {
            if (mDefaultSetList == null || mDefaultSetList.size() <= i) {
                return;
            }

            String DefintionSet = mDefaultSetList.get(i);
            TVCommonLog.i(TAG, "### OnItemClickListener mDefaultSet:" + DefintionSet);

            if (mDefaultSetIndex != i) {
                //统计备选集切换
                if (null != mOnSwitchDefaultSetListener) {
                    mOnSwitchDefaultSetListener.onSwitchDefaultSet(i);
                }

                mDefaultSetIndex = i;
                mRotatePlayerMenuView.setDefaultSelectionPos(i);
                makeMenuView();
            } else {
                makeMenuView();
            }
        }
    };

    //清晰度选择点击事件监听
    private com.tencent.ktsdk.rotate.widget.AdapterView.OnItemClickListener mDefClickListener = new com.tencent.ktsdk.rotate.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(com.tencent.ktsdk.rotate.widget.AdapterView<?> adapterView, View view, int i, long l) {
            String def = mDefinitionList.get(i);
            TVCommonLog.i(TAG, "### OnItemClickListener def:" + def + ", getVideoDefinition:" + getVideoDefinition());

            if (!TextUtils.equals(def, getVideoDefinition())) {

                if (mbIsPlayFail) {
                    // 隐藏错误界面
                    mPlayerErrorView.setVisibility(View.GONE);
                }

                mbIsPlayFail = false;
                // Must come before mCurrentDefinition is updated: switchVideoDefinition compares
                // against getVideoDefinition, and with the new value already stored it would see
                // no change and not reopen.
                switchVideoDefinition(def);
                mCurrentDefinition = def;

                mRotatePlayerMenuView.setDefinitionSelectionPos(i);    // 焦点控制
                makeMenuView();
            } else {
                makeMenuView();
            }
        }
    };

    RotatePlayerChannelListView.OnMyKeyListener mChannelViewOnKeyListener
            = new RotatePlayerChannelListView.OnMyKeyListener() {
        @Override
        public boolean onChannelListKey(int keyCode, android.view.KeyEvent event) {
            boolean bRet = true;    // 是否截断事件
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (keyCode == PHILIPS_KEYCODE_FF || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                // 右键按下时,选中项是当前播放频道才进入频道详情.
                if (mOnGotoChannelDetailListener != null
                        && mRotatePlayerChannelListView.getSelectedItem() == mChannelIndex) {
                    Map<String, String> kvMap = new LinkedHashMap<>();
                    kvMap.put("remoterkey", String.valueOf(keyCode));

                    mOnGotoChannelDetailListener.onGotoChannelDetail(mChannelIndex);
                }
            } else {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // 键盘back 抬起时隐藏频道列表.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mRotatePlayerChannelListView.clearFocus();
                        if (mChannelListViewCallBack != null) {
                            mChannelListViewCallBack.makeDisappear();
                        }
                        return bRet;
                    }

                    // 状态校验
                    if (mTVK_IMediaPlayer != null
                            && !mTVK_IMediaPlayer.isPlayingAD()
                            && !bIsVipTipsShow
                            && isPrepared
                            && (keyCode == PHILIPS_KEYCODE_MENU
                            || keyCode == TIANWEI_KEYCODE_MENU
                            || keyCode == KeyEvent.KEYCODE_MENU)) {

                        Map<String, String> kvMap = new LinkedHashMap<>();
                        kvMap.put("remoterkey", String.valueOf(keyCode));
                        // 隐藏当前界面 显示菜单
                        getHandler().removeCallbacks(mChannelListDisappearRunnable);
                        getHandler().removeCallbacks(mChannelListAppearRunnable);
                        getHandler().removeCallbacks(mChannelInfoAppearRunnable);
                        getHandler().removeCallbacks(mChannelInfoDisappearRunnable);
                        mRotatePlayerChannelListView.setVisibility(INVISIBLE);
                        mRotatePlayerBufferingLayout.setVisibility(INVISIBLE);
                        mRotatePlayerNextVideoTipsView.setVisibility(INVISIBLE);
                        mRotatePlayerInfoView.setVisibility(INVISIBLE);
                        mGuiderTipsImageView.setVisibility(View.GONE);
                        bMenuOpen = false;
                        bChannelListOpen = false;
                        bBufferingViewOpen = false;

                        makeMenuView();
                        return bRet;
                    }
                }

                // 不截断消息时延时隐藏频道列表
                if (mChannelListViewCallBack != null) {
                    mChannelListViewCallBack.autoDisappear();
                }
                bRet = false;
            }

            return bRet;
        }
    };

    public void updateRotatePlayerInfoView() {
        // Copies channel and program fields from VideoDataSyncImpl into the info panel. It does
        // nothing when no data source has been set.
        if (mRotatePlayerInfoView == null || mVideoDataSyncImpl == null) {
            return;
        }

        mRotatePlayerInfoView.updateRotatePlayerInfoView(
                mVideoDataSyncImpl.getChannelId(),
                mVideoDataSyncImpl.getChannelTitle(),
                mVideoDataSyncImpl.getChannelTag(),
                mVideoDataSyncImpl.getVideoTitle(),
                mVideoDataSyncImpl.getNextVideoTitle(),
                mVideoDataSyncImpl.getNextVideoStartTime()
        );
    }

    private void makeBufferingView(boolean bStatus) {
        // Works only after prepare, so buffering during the first load leaves the banner hidden.
        // Showing it cancels and hides the menu, list and tips, marks the banner open and slides
        // in both the banner and the info panel. Hiding slides both out only while the banner
        // counts as open.
        if (isPrepared) {
            if (bStatus) {
                getHandler().removeCallbacks(mBufferingViewDisappearRunnable);
                getHandler().removeCallbacks(mBufferingViewAppearRunnable);
                getHandler().removeCallbacks(mChannelInfoAppearRunnable);
                getHandler().removeCallbacks(mChannelInfoDisappearRunnable);
                getHandler().removeCallbacks(mChannelListDisappearRunnable);
                getHandler().removeCallbacks(mChannelListAppearRunnable);
                getHandler().removeCallbacks(mMenuAppearRunnable);
                getHandler().removeCallbacks(mMenuDisappearRunnable);

                mRotatePlayerMenuView.setVisibility(INVISIBLE);
                mRotatePlayerChannelListView.setVisibility(INVISIBLE);
                mRotatePlayerNextVideoTipsView.setVisibility(INVISIBLE);
                mRotatePlayerInfoView.setVisibility(INVISIBLE);
                mRotatePlayerBufferingLayout.setVisibility(INVISIBLE);
                mGuiderTipsImageView.setVisibility(View.GONE);
                bMenuOpen = false;
                bChannelListOpen = false;
                bBufferingViewOpen = true;

                getHandler().post(mBufferingViewAppearRunnable);
                getHandler().post(mChannelInfoAppearRunnable);
            } else {
                if (bBufferingViewOpen) {
                    getHandler().removeCallbacks(mBufferingViewDisappearRunnable);
                    getHandler().removeCallbacks(mBufferingViewAppearRunnable);
                    getHandler().removeCallbacks(mChannelInfoAppearRunnable);
                    getHandler().removeCallbacks(mChannelInfoDisappearRunnable);

                    getHandler().post(mBufferingViewDisappearRunnable);
                    getHandler().post(mChannelInfoDisappearRunnable);
                }
            }
        }
    }

    /**
     * True when the current definition is the last entry of mDefinitionList, or when the list is
     * missing or empty. For example, with [a, b, c] and current c it returns true, and with
     * current b it returns false.
     */
    public boolean isWorstDefinitionPlaying() {
        boolean isWorstDefinitionPlaying;
        if (mDefinitionList == null || mDefinitionList.isEmpty()) {
            isWorstDefinitionPlaying = true;
        } else {
            String worstDefinition = mDefinitionList.get(mDefinitionList.size() - 1);
            isWorstDefinitionPlaying = TextUtils.equals(worstDefinition, mCurrentDefinition);
        }
        return isWorstDefinitionPlaying;
    }

    /**************************************************************************/
    /*******************************公开接口***********************************/
    /**************************************************************************/

    public void setOnToastInfoListener(RotateInterface.OnToastInfoListener listener) {
        mOnToastInfoListener = listener;
    }

    public void setLoginStatusImpl(LoginStatusImpl impl) {
        mLoginStatusIml = impl;
    }

    /**
     * These two getters return null without a login status provider; makeWaterMaskView passes the
     * values to PlayerConfigRequest.
     */
    private String getGuid() {
        return mLoginStatusIml != null ? mLoginStatusIml.getGUID() : null;
    }

    private String getTvAppQua() {
        return mLoginStatusIml != null ? mLoginStatusIml.getTvAppQUA() : null;
    }

    public void setOnGuiderTipsShowListener(OnGuiderTipsShowListener listener) {
        mOnGuiderTipsShowListener = listener;
    }

    public void setOnInfoListener(RotateInstance.OnInfoChangedListener listener) {
        mOnInfoChangedListener = listener;
    }

    public void setOnVideoNetWorkListener(OnVideoNetWorkListener listener) {
        mOnVideoNetWorkListener = listener;
    }

    public void setmVideoDataSyncImpl(VideoDataSyncImpl impl) {
        mVideoDataSyncImpl = impl;
    }

    public void setOnAdListener(OnAdListener listener) {
        mOnAdListener = listener;
    }


    public void setOnVideoPrepareListener(RotateInstance.OnVideoPrepareListener listener) {
        mOnVideoPrepareListener = listener;
    }

    public void setOnVideoErrorListener(RotateInstance.OnVideoErrorListener listener) {
        mOnVideoErrorListener = listener;
    }

    public void setOnSwitchChannelListener(OnSwitchChannelListener listener) {
        mOnSwitchChannelListener = listener;
    }

    public void setOnSwitchDefaultSetListener(OnSwitchDefaultSetListener listener) {
        mOnSwitchDefaultSetListener = listener;
    }

    public void setOnGotoChannelDetailListener(OnGotoChannelDetailListener listener) {
        mOnGotoChannelDetailListener = listener;
    }

    public void setOnStAndPayChInfoListener(OnStAndPayChInfoListener listener) {
        mOnStAndPayChInfoListener = listener;
    }

    public void setOnVideoCompletionListener(RotateInstance.OnVideoCompletionListener listener) {
        mOnVideoCompletionListener = listener;
    }

    // 播放器未创建时返回0
    public long getCurrentVideoPosition() {
        // Returns 0 while no player exists.
        long currentPosition = 0;
        if (mTVK_IMediaPlayer != null) {
            currentPosition = mTVK_IMediaPlayer.getCurrentPostion();
        }
        return currentPosition;
    }

    /**
     * Reopens the current video at another definition from the synced position, or from 0 without
     * VideoDataSyncImpl. The prepare flags are reset even when the definition is unchanged, and
     * then nothing else happens. It does nothing without a player.
     */
    public void switchVideoDefinition(String definition) {
        if (mTVK_IMediaPlayer != null) {
            isPrepared = false;
            isPreparing = false;

            String oldDefinition = getVideoDefinition();
            if (!TextUtils.equals(oldDefinition, definition)) {
                if (mOnVideoPrepareListener != null) {
                    mOnVideoPrepareListener.onVideoSwitchDefinition(definition);
                }

                long currentPosition = 0;
                if (mVideoDataSyncImpl != null) {
                    currentPosition = mVideoDataSyncImpl.getCurrentPosition();
                }

                // recycle(2) stops playback, hides the watermark and clears the buffering stamps
                // before the reopen.
                recycle(2);

                TVCommonLog.i(TAG, "switchVideoDefinition definitionName:" + definition + ",startPos:" + currentPosition);


                mTVK_IMediaPlayer.openMediaPlayer(mContext,
                        mUserInfo,
                        mVideoInfo,
                        definition,
                        currentPosition,
                        0);
            }
        }
    }

    // 根据logo在视频中的位置计算水印在视图中的位置和大小
    private void makeWaterMaskView(TVK_IMediaPlayer mpImpl) {
        // Places the watermark box over the player's logo. The logo box, given in video pixels, is
        // scaled to the container, and the letterbox offset is added. The x value is measured from
        // the right edge. For a 1920x1080 container and a 1280x720 video, a 100x40 logo at x 40, y
        // 30 becomes 150x60 with offsets 60 and 45; the left edge is 1920-(60+150)-17=1693, the
        // top is 45-17=28, and the size is 150*hTensile+34 by 60*vTensile+34.
        if (!mLogoInfo.isShow) {
            TVCommonLog.i(TAG, "mLogoInfo.isShow == " + mLogoInfo.isShow);
            mWaterMaskView.setVisibility(INVISIBLE);
            return;
        }

        if (mpImpl == null && mTVK_IMediaPlayer == null) {
            return;
        }

        // A null argument means use the current player, as setPlayingVideoInfo does.
        if (mpImpl == null && mTVK_IMediaPlayer != null) {
            mpImpl = mTVK_IMediaPlayer;
        }
        float vTensile = 1;
        float hTensile = 1;

        // The stretch factors stay 1 unless the config request succeeds and lists this device's
        // GUID.
        PlayerConfigRequest configRequest = PlayerConfigRequest.getInstance();
        if (configRequest.postRequest(getGuid(), getTvAppQua())) {
            for (String targetGuid : configRequest.getTargetGuidList()) {
                if (TextUtils.equals(targetGuid, getGuid())) {
                    vTensile = configRequest.getVTensile();
                    hTensile = configRequest.getHTensile();
                    TVCommonLog.d(TAG, "PlayerConfigRequest vTensile=" + vTensile + ", hTensile" + hTensile);
                    break;
                }
            }
        }

        if (mLogoInfo.logoHeight > 0 && mLogoInfo.logoWidth > 0) {
            // Stretch factors below 1.0 are raised to 1.0, so the box never shrinks under the
            // scaled logo.
            vTensile = (float) (vTensile > 1.0 ? vTensile : 1.0);
            hTensile = (float) (hTensile > 1.0 ? hTensile : 1.0);

            ViewGroup.LayoutParams layoutParams;
            // Size comes from the parent's layout params when there is a parent, and MATCH_PARENT
            // is replaced by the screen size.
            if (getParent() != null) {
                layoutParams = ((View) getParent()).getLayoutParams();
            } else {
                layoutParams = getLayoutParams();
            }

            if (layoutParams != null) {
                int containerWidth = layoutParams.width;
                int containerHeight = layoutParams.height;

                if (containerWidth == FrameLayout.LayoutParams.MATCH_PARENT) {
                    // 充满屏幕时使用屏幕大小
                    containerWidth = MtaSdkUtils.getScreenWidth();
                }

                if (containerHeight == FrameLayout.LayoutParams.MATCH_PARENT) {
                    containerHeight = MtaSdkUtils.getScreenHeight();
                }

                FrameLayout.LayoutParams param;
                int perWidth;
                int perHeight;
                // 水印距右边、上边的偏移量
                int horTailInterval = -1;
                int verTailInterval = -1;
                int h = -1;
                int w = -1;

                // While the video reports no size, h, w and both offsets stay at -1.
                int videoHeight = mpImpl.getVideoHeight();
                int videoWidth = mpImpl.getVideoWidth();

                if (videoHeight > 0 && videoWidth > 0) {
                    // Compares the aspect ratios by cross-multiplying. For a 1920x1080 container
                    // and a 1920x800 video, the video is wider: the scale is 1 and the top bar is
                    // (1080-800)/2=140.
                    if (videoWidth * containerHeight > containerWidth * videoHeight) {
                        // 视频较宽,上下留黑边
                        perHeight = containerWidth * videoHeight / videoWidth;
                        verTailInterval = (containerHeight - perHeight) / 2;
                        h = mLogoInfo.logoHeight * containerWidth / videoWidth;
                        w = mLogoInfo.logoWidth * containerWidth / videoWidth;
                        horTailInterval = mLogoInfo.xaxis * containerWidth / videoWidth;
                        verTailInterval += mLogoInfo.yaxis * containerWidth / videoWidth;
                    } else if (videoWidth * containerHeight < containerWidth * videoHeight) {
                        // 视频较高,左右留黑边
                        perWidth = containerHeight * videoWidth / videoHeight;
                        horTailInterval = (containerWidth - perWidth) / 2;
                        h = mLogoInfo.logoHeight * containerHeight / videoHeight;
                        w = mLogoInfo.logoWidth * containerHeight / videoHeight;
                        horTailInterval += mLogoInfo.xaxis * containerHeight / videoHeight;
                        verTailInterval = mLogoInfo.yaxis * containerHeight / videoHeight;
                    } else {
                        h = mLogoInfo.logoHeight * containerWidth / videoWidth;
                        w = mLogoInfo.logoWidth * containerHeight / videoHeight;
                        horTailInterval = mLogoInfo.xaxis * containerHeight / videoHeight;
                        verTailInterval = mLogoInfo.yaxis * containerWidth / videoWidth;
                    }
                }

                int mLeft = containerWidth - (horTailInterval + w);
                int mTop = verTailInterval;

                // The offset is applied only when the result stays positive; otherwise the edge is
                // pinned at 0.
                if (mLeft - WATER_MASK_OFFSET > 0) {
                    mLeft -= WATER_MASK_OFFSET;
                } else {
                    mLeft = 0;
                }

                if (mTop - WATER_MASK_OFFSET > 0) {
                    mTop -= WATER_MASK_OFFSET;
                } else {
                    mTop = 0;
                }


                // A logo taller or wider than a third of the container hides the watermark instead
                // of covering that much of the picture.
                if (containerHeight / 3 < h || containerWidth / 3 < w) {
                    mWaterMaskView.setVisibility(INVISIBLE);
                    return;
                }

                TVCommonLog.d(TAG, "makeWaterMaskView, logHeight =" + h + ", logWidth=" + w + ", logPosX =" + mLeft + ", logPosY =" + mTop);
                param = new FrameLayout.LayoutParams
                        (
                                (int) (w * hTensile) + 2 * WATER_MASK_OFFSET,
                                (int) (h * vTensile) + 2 * WATER_MASK_OFFSET
                        );

                param.setMargins(mLeft, mTop, 0, 0);

                mWaterMaskView.setLayoutParams(param);
                mWaterMaskView.requestLayout();
                mWaterMaskView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Logo box in video pixels as reported by the player. xaxis is the distance from the right
     * edge, as makeWaterMaskView uses it.
     */
    private class LogoInfo {
        public int logoWidth = 0;      // logo图片宽度
        public int logoHeight = 0;    // logo图片高度
        public int xaxis = 0;            // logo图与视频相对X轴坐标
        public int yaxis = 0;           // logo图与视频相对Y轴坐标
        public boolean isShow = false; // logo图片是否显示
    }

    //统计接口
    public void playerReport(String module, String subModule, String description, String position, String subPosition,
                             Map<String, String> kvMap,
                             String action, String jumpTo) {
    }

    /**
     * True between a successful CreateMediaPlayer and recycle(0).
     */
    public boolean isPlayerCreated(){
        return mTVK_IMediaPlayer != null;
    }

    public String getVideoDefinition() {
        // Falls back to "shd" when no definition is known, and this value is used for error
        // retries.
        return TextUtils.isEmpty(mCurrentDefinition) ? "shd" : mCurrentDefinition;
    }

    public void setNextVideoInfo(TVK_PlayerVideoInfo videoInfo, String videoDefinition) {
        // Queues the next video for the player's loop mode. It needs both a player and a current
        // video. mVideoInfo is not replaced here; setPlayingVideoInfo does that.
        if (mTVK_IMediaPlayer != null && mVideoInfo != null) {
            Map<String, String> kvMap = new LinkedHashMap<>();
            kvMap.put("VID", videoInfo.getVid());
            playerReport(null, null, "watchtv_video_play", null, null,
                    kvMap, "start", "play");

            mTVK_IMediaPlayer.setNextLoopVideoInfo(videoInfo,
                    videoDefinition);
        }
    }

    /**
     * Call once the next video is actually playing. It stores the info for retries and switches,
     * rebuilds the definition menu from the latest net info and repositions the watermark using
     * the current player.
     */
    public void setPlayingVideoInfo(TVK_PlayerVideoInfo videoInfo) {
        mVideoInfo = videoInfo;
        setDefinationList();
        makeWaterMaskView(null);
    }

    public void setGuiderTipsShowTimes(int times) {
        nGuiderTipsShowTimes = times;
    }

    /**************************************************************************/
    /********************************回调***************************************/
    /**************************************************************************/

    //备选集
    public interface OnSwitchDefaultSetListener {
        void onSwitchDefaultSet(int index);
    }

    public interface OnSwitchChannelListener {
        void onSwitchChannel(int index);
    }

    public interface OnGotoChannelDetailListener {
        void onGotoChannelDetail(int index);
    }

    public interface OnVideoNetWorkListener {
        void onVideoPerSecondRxBytes(String strSpeed);
    }

    /**
     * Data source for the overlays. getCurrentPosition gives the start position for error retries
     * and definition switches, and getProcess turns a player position into the progress shown each
     * second.
     */
    public interface VideoDataSyncImpl {

        String getChannelId();

        String getChannelTitle();

        String getChannelTag();

        String getVideoTitle();

        List<String> getChannelTagName();

        long getCurrentPosition();

        double getProcess(long l);

        String getNextVideoTitle();

        String getNextVideoStartTime();
    }

    public interface OnAdListener {
        void onAdPrepared();

        void onAdPreparing();
    }

    public interface OnGuiderTipsShowListener {
        void OnGuiderTipsShow();
    }

    public interface OnStAndPayChInfoListener {
        void onVideoStAndPayChInfo(int nSt, int nPayCh);
    }

    /**
     * Cancels every pending overlay animation, hides the overlays and the watermark, puts the
     * current channel's title on the loading view and shows it. The info panel also slides in when
     * a load is in progress.
     */
    public void startLoading() {
        getHandler().removeCallbacks(mChannelListDisappearRunnable);
        getHandler().removeCallbacks(mChannelListAppearRunnable);
        getHandler().removeCallbacks(mChannelInfoAppearRunnable);
        getHandler().removeCallbacks(mChannelInfoDisappearRunnable);
        getHandler().removeCallbacks(mMenuAppearRunnable);
        getHandler().removeCallbacks(mMenuDisappearRunnable);
        getHandler().removeCallbacks(mBufferingViewAppearRunnable);
        getHandler().removeCallbacks(mBufferingViewDisappearRunnable);

        mWaterMaskView.setVisibility(INVISIBLE);
        mRotatePlayerMenuView.setVisibility(INVISIBLE);
        mRotatePlayerChannelListView.setVisibility(INVISIBLE);
        mRotatePlayerInfoView.setVisibility(GONE);
        mRotatePlayerBufferingLayout.setVisibility(INVISIBLE);
        mRotatePlayerNextVideoTipsView.setVisibility(INVISIBLE);
        mGuiderTipsImageView.setVisibility(View.GONE);
        bMenuOpen = false;
        bChannelListOpen = false;
        bBufferingViewOpen = false;

        if (mChannelList != null && mChannelIndex >= 0 && mChannelIndex < mChannelList.size()) {
            mRotatePlayerLoadingView.setChannelText(mChannelList.get(mChannelIndex).getChannelTitle());
        }
        mRotatePlayerLoadingView.showLoadingView();

        if (isPreparing) {
            getHandler().post(mChannelInfoAppearRunnable);
        }
    }

    public void endLoading() {
        // Hides the loading view. When the info panel is showing, it also hides the banner and
        // queues the info panel's slide-out after 4 s.
        mRotatePlayerLoadingView.hideLoadingView();

        if (mRotatePlayerInfoView.getVisibility() == View.VISIBLE) {
            mRotatePlayerBufferingLayout.setVisibility(View.INVISIBLE);

            getHandler().postDelayed(mChannelInfoDisappearRunnable, 4000);
        }
    }

    /**
     * PlayerUtil.doErrorTip decides whether the error counts as a failure, and it gets the
     * worst-definition state and the toast callback. On failure, the retry count is reset to 3,
     * playback stops, the overlays are cancelled and hidden, and the channel list is shown focused
     * so another channel can be picked.
     */
    public void showErrorView(int model, int what, int extra, String detailInfo) {
        if (mPlayerErrorView == null) {
            return;
        }

        mbIsPlayFail = PlayerUtil.doErrorTip(
                mContext, model, what, extra, detailInfo, mPlayerErrorView, mToastCallback, 1, isWorstDefinitionPlaying());
        if (mbIsPlayFail) {
            nErrorRetryTimes = 3;

            TVCommonLog.e(TAG, "showErrorView, model == " + model + " what == " + what +
                    " extra == " + extra + " detailInfo == " + detailInfo);

            endLoading();
            recycle(1);

            mPlayerErrorView.setRetryButtonVisible(false);
            mPlayerErrorView.setCancelButtonVisible(false);

            getHandler().removeCallbacks(mChannelListDisappearRunnable);
            getHandler().removeCallbacks(mChannelListAppearRunnable);
            getHandler().removeCallbacks(mChannelInfoAppearRunnable);
            getHandler().removeCallbacks(mChannelInfoDisappearRunnable);
            getHandler().removeCallbacks(mMenuAppearRunnable);
            getHandler().removeCallbacks(mMenuDisappearRunnable);
            getHandler().removeCallbacks(mBufferingViewAppearRunnable);
            getHandler().removeCallbacks(mBufferingViewDisappearRunnable);

            mRotatePlayerBufferingLayout.setVisibility(INVISIBLE);
            mRotatePlayerInfoView.setVisibility(INVISIBLE);
            mRotatePlayerMenuView.setVisibility(INVISIBLE);
            mGuiderTipsImageView.setVisibility(View.GONE);
            mWaterMaskView.setVisibility(GONE);
            bMenuOpen = false;
            bChannelListOpen = false;
            bBufferingViewOpen = false;
            // The list is made visible without its animation and bChannelListOpen stays false, so
            // the next Center or Enter takes the appear path.
            mRotatePlayerChannelListView.setVisibility(VISIBLE);
            mRotatePlayerChannelListView.requestFocus();
        }
    }

    /**
     * Shows a VIP tip over the playing screen. It cancels and hides the other overlays and sets
     * bIsVipTipsShow, which makes the key handlers consume keys and refuse the menu. The channel
     * list is shown focused only when the last switch came from a list click.
     */
    public void showRotatePlayerVipTipsView(String tips, String extra) {
        getHandler().removeCallbacks(mChannelListDisappearRunnable);
        getHandler().removeCallbacks(mChannelListAppearRunnable);
        getHandler().removeCallbacks(mChannelInfoAppearRunnable);
        getHandler().removeCallbacks(mChannelInfoDisappearRunnable);
        getHandler().removeCallbacks(mMenuAppearRunnable);
        getHandler().removeCallbacks(mMenuDisappearRunnable);
        getHandler().removeCallbacks(mBufferingViewAppearRunnable);
        getHandler().removeCallbacks(mBufferingViewDisappearRunnable);

        mRotatePlayerBufferingLayout.setVisibility(INVISIBLE);
        mRotatePlayerInfoView.setVisibility(INVISIBLE);
        mRotatePlayerMenuView.setVisibility(INVISIBLE);
        mGuiderTipsImageView.setVisibility(View.GONE);
        mWaterMaskView.setVisibility(GONE);
        bMenuOpen = false;
        bChannelListOpen = false;
        bBufferingViewOpen = false;
        bIsVipTipsShow = true;

        mRotatePlayerVipTipsView.updateVipTipsView(tips, extra);
        mRotatePlayerVipTipsView.setVisibility(VISIBLE);

        if (!bIsSwitchChannelByKey) {
            mRotatePlayerChannelListView.setVisibility(VISIBLE);
            mRotatePlayerChannelListView.requestFocus();
        }
    }
}
