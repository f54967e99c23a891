/*
 * Shows the device's stored messages as a horizontal, D-pad driven list on a TV screen. Rows come
 * from DBUtil in pages of PAGING_COUNT, and the time of the current last row is the cursor for the
 * next page. New messages from onReceiveMsg are put at the front. Each row is bound by a view type
 * derived from the raw message type. Focus changes mark rows read, point the message tab's down
 * key at the focused row and can blur a picture into the activity background. Static flags are
 * shared by the bind, focus, scroll and tab-key callbacks, and they decide where focus goes after
 * first entry or an update; onCreateView must run first, because the other public entry points do
 * nothing or skip work until the root view or adapter exists.
 */
package com.tencent.qqconnect.tv.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.device.QLog;
import com.tencent.device.TXDeviceSDK;
import com.tencent.device.TXMessageManager;
import com.tencent.device.aio.JsonUtil;
import com.tencent.device.aio.db.DBUtil;
import com.tencent.device.info.TXContactInfo;
import com.tencent.device.info.TXMessageInfo;
import com.tencent.device.info.TXQQMusicInfo;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.activity.AudioPlayerActivity;
import com.tencent.qqconnect.tv.activity.MainActivity;
import com.tencent.qqconnect.tv.activity.MusicPlayerActivity;
import com.tencent.qqconnect.tv.activity.PhotoPreviewActivity;
import com.tencent.qqconnect.tv.activity.TextMessageDetail;
import com.tencent.qqconnect.tv.adapter.CommonRecyclerAdapter;
import com.tencent.qqconnect.tv.animatorhelper.ShakeAnimator;
import com.tencent.qqconnect.tv.callback.OnTabKeyDownListener;
import com.tencent.qqconnect.tv.focushelper.MyKeyDpadFocusChangeListener;
import com.tencent.qqconnect.tv.focushelper.MyTabKeyDpadListener;
import com.tencent.qqconnect.tv.utils.BlurUtil;
import com.tencent.qqconnect.tv.utils.OtherUtil;
import com.tencent.qqconnect.tv.view.FocusDealRecyclerView;
import com.tencent.qqconnect.tv.view.RoundImageView;
import com.tencent.qqconnect.tv.view.record.AsynCalAmrDuration;
import com.tencent.qqconnect.tv.view.record.MediaManager;
import com.tencent.qqconnect.tv.view.util.ImageLoader;
import com.tencent.qqconnect.tv.view.util.VideoThumbnailLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MessageFragment extends BaseFragment {
    private static final String TAG = "MessageFragment";
    /**
     * Page size. A page with fewer rows than this is taken as the end of the stored history and
     * clears hadFrontData.
     */
    private static final int PAGING_COUNT = 30;

    private FocusDealRecyclerView mRecyclerView;
    private View mEmptyView;
    private CommonRecyclerAdapter<TXMessageInfo> mAdapter;
    /**
     * Lets only one paged query run at a time. It is set before the query and cleared when the
     * result arrives: at once for a null result, otherwise on the main thread.
     */
    private boolean isLoadingData;
    /**
     * Stays true until a page comes back short, and then the scroll listener stops asking for
     * more. Storage mount and unmount set it back to true before reloading from the first page.
     */
    private boolean hadFrontData = true;

    /**
     * Gets -1 each time an unread row gains focus and is saved as read.
     */
    private MessageUnReadCountStatusChangeListener mMessageUnReadCountStatusChangeListener;
    /**
     * Cached across onCreateView calls, so the inflation, adapter and scroll listener setup run
     * only the first time, and later calls return the same tree.
     */
    private View mRootView;
    /**
     * Carries the 50 ms focus fix-ups and the delayed blur steps. onDismiss removes everything
     * posted to it.
     */
    private Handler mHandler = new Handler();
    /**
     * Position of the picture row whose blurred background is pending or shown, and -1 when none
     * is. Each delayed blur step compares against it, so a step whose row has lost focus does
     * nothing.
     */
    private int mLastSelectPicturePosition = -1;
    /**
     * "rename" preferences keyed by the contact's uin as a string. The stored value replaces the
     * contact's remark as the shown nickname.
     */
    private SharedPreferences sp = null;
    //第一次进消息页
    public static boolean mIsFirstInItem = true;
    //更新数据，重绘了RecyclerView
    public static boolean mIsUpdate = false;
    //滚动导致失去焦点
    public static boolean mIsScrolltoLoseFocus = false;
    //item在焦点状态
    public static boolean mIsItemInFocus = false;

    //进入/离开消息页的时间
    public static long mEnterTime = 0L;
    public static long mLeaveTime = 0L;
    //回退间隔时间：5分钟，单位：ms毫秒
    public static int mRevertTimeInterval = 5 * 60 * 1000;

    /**
     * Shared by every row's key listener, so fast key-downs are throttled across the whole list,
     * not per row.
     */
    private static long mLastTime = 0, mCurTime = 0;

    /**
     * Implemented by whoever shows the unread count; updateCount is a change, and this fragment
     * only ever sends -1.
     */
    public interface MessageUnReadCountStatusChangeListener {
        void shouldUpdate(int updateCount);
    }

    /**
     * The tab id is looked up by name on every call. The tab-key listener is registered again each
     * time, even when the cached root view is reused.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        QLog.w("solo", 4, "----MessageFragment onCreateView---");
        // Every row's focus listener sets this id as the row's next-focus-up, so pressing up from
        // any row returns to the message tab.
        final int MessageTabId = mContext.getResources().getIdentifier("tv_title_message", "id", mContext.getPackageName());

        sp = mContext.getSharedPreferences("rename", Context.MODE_PRIVATE);
        // Reset on each view creation, so the first binds afterwards schedule the tab-to-row-0
        // setup again.
        mIsFirstInItem = true;

        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_msg, container, false);

            mEmptyView = mRootView.findViewById(R.id.empty_view);
            mRecyclerView = (FocusDealRecyclerView) mRootView.findViewById(R.id.hlv);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            mRecyclerView.setLayoutManager(layoutManager);
            mAdapter = new CommonRecyclerAdapter<TXMessageInfo>() {
                @Override
                public long getItemId(int position) {
                    // Ids equal the position, so a row's id shifts when addFirst puts a new
                    // message in front of it.
                    return position;
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View convertView;
                    // View types come from getItemViewType. Types 4 and 5 share one layout and
                    // differ only in how bind fills it. Type 7, the catch-all for unknown
                    // messages, falls to the text layout.
                    switch (viewType) {
                        case 0:
                            convertView = inflater.inflate(R.layout.item_msg_text, null);
                            break;
                        case 1:
                            convertView = inflater.inflate(R.layout.item_msg_pic, null);
                            break;
                        case 2:
                            convertView = inflater.inflate(R.layout.item_msg_audio, null);
                            break;
                        case 3:
                            convertView = inflater.inflate(R.layout.item_msg_put_tv, null);
                            break;
                        case 4:
                        case 5:
                            convertView = inflater.inflate(R.layout.item_msg_video_chat, null);
                            break;
                        case 6:
                            convertView = inflater.inflate(R.layout.item_msg_qq_music, null);
                            break;
                        default:
                            convertView = inflater.inflate(R.layout.item_msg_text, null);
                            break;
                    }
                    QLog.w("solo", 4, "----MessageAdapter onCreateViewHolder---");
                    return new Holder(convertView);
                }

                @Override
                public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
                    final Holder holder = (Holder) viewHolder;
                    final TXMessageInfo msg = get(position);

                    //保持Holder和msg的对应关系
                    ((Holder) viewHolder).msg = msg;
                    ((Holder) viewHolder).position = position;

                    // The contact is found by sender. The nickname comes from the "rename"
                    // preferences, with the contact's remark as the default.
                    TXContactInfo contact = TXDeviceSDK.getTXContactInfo(msg.sender);

                    ImageLoader.getInstance().loadImages(contact.headUrl, holder.ivHead);
                    holder.tvTime.setText(getFormatTime(msg.time));
                    String str = sp.getString(String.valueOf(contact.uin), contact.remark);
                    holder.tvNick.setText(str);

                    // Switches on the view type, not the raw message type. For example, raw types
                    // 2, 3 and 4 all land in case 1.
                    switch (getItemViewType(position)) {
                        case 0://text
                            holder.tvContent.setText(msg.getContent());
                            break;

                        case 1://pic
                            String picPath;
                            // Only raw type 2 can show the play overlay, and only when it has a
                            // file path. Raw types 3 and 4 always hide it. In both branches the
                            // image source is the message's file path.
                            if (msg.type != 2) {
                                holder.ivPlay.setVisibility(View.GONE);
                                picPath = msg.filePath;
                            } else {
                                if (TextUtils.isEmpty(msg.filePath)) {
                                    holder.ivPlay.setVisibility(View.GONE);
                                } else {
                                    holder.ivPlay.setVisibility(View.VISIBLE);
                                }
                                picPath = msg.filePath;
                            }
                            // A null path becomes an empty path, so exists() is false and the
                            // placeholder branch is taken.
                            File file = new File(picPath == null ? "" : picPath);

                            // A missing file with status 0, which onClick treats as still loading,
                            // shows nothing. Any other status shows the deleted-picture image.
                            if (!file.exists()) {//图片已被删除，占位
                                if (msg.status == 0) {
                                    holder.ivContent.setImageDrawable(null);
                                } else {
                                    holder.ivContent.setImageResource(R.drawable.picture_deleted);
                                }
                            } else {//正常显示
                                // The image is cleared to transparent first, so a recycled holder
                                // does not show the previous row's picture while the thumbnail
                                // loads.
                                if (msg.type == 2) {
                                    holder.ivContent.setImageResource(android.R.color.transparent);
                                    final String videoPath = picPath;
                                    VideoThumbnailLoader.getInstance().display(picPath, (int) (getResources().getDimension(R.dimen.styles_msg_content_item_style_layout_width)), (int) (getResources().getDimension(R.dimen.styles_msg_content_img_max_height)),
                                            new VideoThumbnailLoader.VideoThumbnailListener() {
                                                @Override
                                                public void onThumbnailLoadComplete(String filePath, Bitmap bitmap) {
                                                    QLog.w("VideoThumbnailLoader", 2, "file: " + videoPath + "filePath: " + filePath);
                                                    // The callback keeps the bitmap only when it is for
                                                    // the path this bind asked for. A null bitmap or a
                                                    // different path shows the default picture.
                                                    if (videoPath.equals(filePath) && bitmap != null) {
                                                        holder.ivContent.setImageBitmap(bitmap);
                                                    } else {
                                                        QLog.w("VideoThumbnailLoader", 2, "thumb bitmap is null maybe");
                                                        holder.ivContent.setImageResource(R.drawable.picture_default);
                                                    }
                                                }
                                            });

                                } else {
                                    // Any earlier Glide request on the recycled ImageView is
                                    // cleared before a new load, sized to the item width and the
                                    // maximum image height.
                                    Glide.clear(holder.ivContent);
                                    Glide.with(mContext).load(picPath).override((int) (getResources().getDimension(R.dimen.styles_msg_content_item_style_layout_width)), (int) (getResources().getDimension(R.dimen.styles_msg_content_img_max_height))).error(R.drawable.picture_default).into(holder.ivContent);
                                }
                            }
                            break;
                        case 2://audio
                            // When no duration is stored yet, it is computed in the background
                            // from the AMR file and saved, so later binds take the else branch.
                            // For example, a 0-duration unplayed clip of 7 seconds becomes 7" 未播放.
                            if (msg.duration == 0 && msg.filePath != null) {
                                AsynCalAmrDuration.getAmrDuration(new File(msg.filePath), new AsynCalAmrDuration.Callback() {
                                    @Override
                                    public void onResponse(int i) {
                                        msg.duration = i;
                                        DBUtil.getInstance().saveMessage(msg);//save
                                        if (!msg.played) {
                                            holder.tvContent.setText(msg.duration + "\" " + "未播放");
                                        } else {
                                            holder.tvContent.setText(msg.duration + "\"");
                                        }
                                    }
                                });
                            } else {
                                if (!msg.played) {
                                    holder.tvContent.setText(msg.duration + "\" " + "未播放");
                                } else {
                                    holder.tvContent.setText(msg.duration + "\"");
                                }
                            }
                            break;
                        case 3://放上TV
                            holder.tvContent.setText(msg.getContent());
                            // The deleted image is shown only when the file is missing and the
                            // status is not 0. Otherwise Glide loads the path and shows the
                            // default picture on error.
                            if (!new File(msg.filePath).exists() && msg.status != 0) {
                                holder.ivContent.setImageResource(R.drawable.picture_deleted);
                            } else {
                                Glide.with(mContext).load(msg.filePath).error(R.drawable.picture_default).into(holder.ivContent);
                            }
                            break;
                        case 4: //完成的视频聊天
                            // The text colour is set on each bind because layout type 4 shares its
                            // views with type 5, which turns the text red.
                            holder.tvContent.setText("通话时长 " + OtherUtil.getVideoChatTime(msg.duration));
                            holder.tvContent.setTextColor(getResources().getColor(R.color.msg_text_content));
                            holder.ivIcon.setImageResource(R.drawable.icon_video_chat_black);
                            break;
                        case 5: //未接听的视频请求
                            holder.tvContent.setText("未接听，点击回拨");
                            holder.tvContent.setTextColor(getResources().getColor(R.color.red_btn));
                            holder.ivIcon.setImageResource(R.drawable.icon_video_chat_red);
                            break;
                        case 6: //QQ音乐消息
                            // The music message's content is JSON, parsed into title, summary and
                            // cover.
                            TXQQMusicInfo musicInfo = JsonUtil.getObject(msg.content, TXQQMusicInfo.class);
                            holder.tvContent.setTextColor(getResources().getColor(R.color.msg_text_content));
                            holder.tvSummary.setText(musicInfo.summary);
                            holder.tvContent.setText(musicInfo.title);
                            Glide.with(mContext).load(musicInfo.cover).error(R.drawable.picture_default).into(holder.ivIcon);
                            break;
                        default:
                            break;
                    }

                    //第一次进入或数据更新后，设置tab->item 0的焦点跳转
                    if (mIsFirstInItem || mIsUpdate) {
                        onItemUpdate();
                    }

                    holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // Any focus change on any row ends the first-entry state, so later
                            // binds stop scheduling onItemUpdate unless mIsUpdate is set.
                            mIsFirstInItem = false;
                            // The position is read at focus time, not taken from the bind, because
                            // inserts at the front shift rows without rebinding them. The key
                            // listener is installed again with this fresh position.
                            int pos = holder.getLayoutPosition();
                            setItemViewKeyListener(v, pos);
                            if (hasFocus) {
                                mIsItemInFocus = true;
                                //标志为重置， 下次更新后整体回归到pos 0，依靠onItemUpdate()实现
                                if (pos == 0) {
                                    mIsUpdate = false;
                                    mIsScrolltoLoseFocus = false;
                                    QLog.w("solo", 4, "---消息item 0得到焦点，将mIsUpdate重置为false---");
                                }

                                holder.rlMsgContentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_enlarge));
                                // A message is marked read only once, saved, and the unread count
                                // is lowered by one.
                                if (!msg.readed) {
                                    msg.readed = true;
                                    DBUtil.getInstance().saveMessage(msg);
                                    if (mMessageUnReadCountStatusChangeListener != null) {
                                        mMessageUnReadCountStatusChangeListener.shouldUpdate(-1);
                                    }
                                }

                                // The focused row becomes the target of the tab's down key and is
                                // scrolled toward the centre.
                                onRecordFocusView(v, pos);
                                QLog.w("solo", 4, "----mMessageRecyclerView item " + pos + "得到焦点");
                                //图片消息获得焦点后，用其模糊图替换背景
                                if (CommonApplication.mOpenBlur) {
                                    // Only raw types 3 and 4 get a blurred background. Refocusing
                                    // the same picture returns at once, and that return also skips
                                    // the setNextFocusUpId call at the end of this listener.
                                    if (msg.type != 3 && msg.type != 4) {
                                        mLastSelectPicturePosition = -1;
                                    } else if (pos == mLastSelectPicturePosition) {
                                        return;
                                    } else {
                                        mLastSelectPicturePosition = pos;
                                        if (new File(msg.filePath).exists()) {
                                            // The blur starts only if focus stays on this row for
                                            // 500 ms. It is computed on its own thread, and the
                                            // background is set on the handler only if the row is
                                            // still selected. For example, moving from row 3 to
                                            // row 4 inside 500 ms makes row 3's step do nothing.
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (pos == mLastSelectPicturePosition) {
                                                        new Thread() {
                                                            @Override
                                                            public void run() {
                                                                System.currentTimeMillis();
                                                                final Bitmap bitmap = BlurUtil.getBlurBitmap(msg.filePath);
                                                                mHandler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (pos == mLastSelectPicturePosition) {
                                                                            if (bitmap != null) {
                                                                                mActivity.setBackground(bitmap);
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }.start();
                                                    }
                                                }
                                            }, 500);
                                        }
                                    }
                                }
                            } else {
                                // Losing focus stops any pending blur from applying.
                                // mIsItemInFocus stays true when the loss came from scrollToItem0,
                                // so the update logic still treats a row as focused.
                                mLastSelectPicturePosition = -1;
                                if (!mIsScrolltoLoseFocus) {
                                    mIsItemInFocus = false;
                                }
                                holder.rlMsgContentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_decrease));
                                QLog.w("solo", 4, "----mMessageRecyclerView item " + pos + "失去焦点");
                            }

                            v.setNextFocusUpId(MessageTabId);

                        }
                    });
                    QLog.w("solo", 4, "----MessageAdapter onBindViewHolder---position: " + position + ",getLayoutPosition: " + holder.getLayoutPosition());
                }

                @Override
                public int getItemViewType(int position) {
                    // Raw type to view type: 0 to 0, 1 to 2, 2 to 4 to 1, 5 to 3, 6 to 4, 7 to 5,
                    // 9 to 6, and anything else, such as 8, to 7.
                    TXMessageInfo msg = get(position);
                    int returnType;
                    switch (msg.type) {
                        case 0: //text
                            returnType = 0;
                            break;
                        case 1: //audio
                            returnType = 2;
                            break;
                        case 2: //视频
                        case 3: //pic
                        case 4: //照片
                            returnType = 1;
                            break;
                        case 5: //放上TV
                            returnType = 3;
                            break;
                        case 6: //完成的视频聊天
                            returnType = 4;
                            break;
                        case 7: //未接听的视频聊天
                            returnType = 5;
                            break;
                        case 9: //QQ音乐
                            returnType = 6;
                            break;
                        default:
                            returnType = 7;
                            break;
                    }
                    return returnType;
                }

                // Keeps the message and position of its latest bind. Clicks branch on the raw
                // message type, so raw types 4 and 5 and unknown types have no click action.
                class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

                    TXMessageInfo msg;
                    int position;
                    View rlMsgContentView;
                    RoundImageView ivHead;
                    TextView tvContent;
                    ImageView ivContent;
                    TextView tvSummary;
                    ImageView ivIcon;
                    TextView tvTime;
                    TextView tvNick;
                    ImageView ivPlay;

                    public Holder(View itemView) {
                        super(itemView);

                        rlMsgContentView = itemView.findViewById(R.id.chat_item_layout_content);
                        ivHead = (RoundImageView) itemView.findViewById(R.id.iv_head);
                        tvContent = (TextView) itemView.findViewById(R.id.tv_content);
                        ivContent = (ImageView) itemView.findViewById(R.id.iv_content);
                        tvSummary = (TextView) itemView.findViewById(R.id.tv_summary);
                        ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
                        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
                        tvNick = (TextView) itemView.findViewById(R.id.tv_nick);
                        tvNick.setSelected(true);
                        ivPlay = (ImageView) itemView.findViewById(R.id.iv_play);

                        // Rows must be focusable to take D-pad focus. The tag lets code holding
                        // only the item view reach its holder.
                        itemView.setFocusable(true);
                        itemView.setOnClickListener(this);
                        itemView.setTag(this);
                    }

                    @Override
                    public void onClick(final View v) {
                        // Dispatches on the raw message type; each case opens or plays its own
                        // content.
                        switch (msg.type) {
                            case 0://文本
                                Intent intent = new Intent(mContext, TextMessageDetail.class);
                                intent.putExtra("content", msg.content);
                                mContext.startActivity(intent);
                                break;
                            case 1://语音
                                // Playback starts every time. Only the first play marks the
                                // message played; the row's current index is looked up with
                                // indexOf because the stored position may be stale, and the row is
                                // refreshed to drop 未播放.
                                MediaManager.playSound(msg.filePath, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {

                                    }
                                });
                                if (!msg.played) {
                                    msg.played = true;
                                    position = mAdapter.indexOf(msg);
                                    DBUtil.getInstance().saveMessage(msg);
                                    mAdapter.notifyItemChanged(position);
                                }
                                break;
                            case 2://视频
                            case 3://图片
                                // Status 2 is a failed load. Status 0 or an empty path is still
                                // loading. Only other cases open the preview, with the message and
                                // a flag saying it came from this fragment.
                                if (msg.status == 2) {// load failed
                                    Toast.makeText(mContext, "加载失败了", Toast.LENGTH_SHORT).show();
                                } else if (msg.status == 0 || TextUtils.isEmpty(msg.filePath)) {
                                    Toast.makeText(mContext, "正在加载", Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent it = new Intent(mContext, PhotoPreviewActivity.class);
                                    it.putExtra("msg", msg);
                                    it.putExtra("inMsgFrag", true);
                                    mContext.startActivity(it);
                                }
                                break;
                            case 6://视频聊天
                            case 7://未接听的视频聊天
                                // Video call-back is offered only to a binder or device friend;
                                // others get a toast.
                                if (TXDeviceSDK.isBinderOrDeviceFriend(msg.sender)) {
                                    TXContactInfo contact = TXDeviceSDK.getTXContactInfo(msg.sender);
                                    mActivity.startVideoChat(contact);
                                } else {
                                    CommonApplication.showToastMessage("对方不是您的好友", true);
                                }
                                break;
                            case 9://QQ音乐
                                Intent musicIntent;
                                // Whether the QQ Music SDK is used picks which player activity
                                // gets the message.
                                if (OtherUtil.needUseQQMusicSDK()) {
                                    musicIntent = new Intent(mContext, MusicPlayerActivity.class);
                                } else {
                                    musicIntent = new Intent(mContext, AudioPlayerActivity.class);
                                }
                                musicIntent.putExtra("AudioPlayerMsg", msg);
                                startActivity(musicIntent);
                                break;
                        }
                    }
                }
            };

            // The first page is requested with -1 as its cursor before the adapter is attached.
            // Its rows are added later, on the main thread.
            getData(-1);
            mRecyclerView.setAdapter(mAdapter);
            // Loads the next page when fewer than 10 rows remain past the last visible one. For
            // example, with 30 rows and the last visible at 21, 30 - 21 = 9 < 10 triggers a load
            // keyed by the last row's time, and isLoadingData blocks repeats while scrolling.
            mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                public int lastVisibleItemPosition;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // 通过LayoutManager找到当前显示的最后的item的position
                    lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

                    if (mAdapter.getItemCount() - lastVisibleItemPosition < 10 && hadFrontData && mAdapter.getItemCount() > 0) {
                        getData(mAdapter.getLast().time);
                    }
                }
            });
        }

        // The tab listener is shared and fetched by context. When a key-down reaches it, the tab's
        // down target is pointed at row 0.
        MyKeyDpadFocusChangeListener tvMessageListener = MyTabKeyDpadListener.getMessageTabKeyListener(mContext);
        tvMessageListener.setonTabKeyDownListener(new OnTabKeyDownListener() {
            @Override
            public void onTabKeyDown(boolean isDown) {
                if (isDown) {
                    setMessageTabNextFocustoItem0();
                }
            }
        });

        return mRootView;
    }

    //消息tab按下键时返回的焦点View
    private void onRecordFocusView(final View view, final int pos) {
        // The shared tab listener now sends the down key to this row, and the list smooth-scrolls
        // it toward the centre.
        this.setMessageTabNextFocustoRecordView(view);

        mRecyclerView.smoothToCenter(view);
    }

    /**
     * Replaces the row's key listener each time. The captured position decides the first-row and
     * last-row edge checks.
     */
    public void setItemViewKeyListener(View itemView, final int position) {
        itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                mCurTime = System.currentTimeMillis();
                long timeDur = mCurTime - mLastTime;

                //防止快速点击多次touch
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A key-down within the system key-repeat delay of the last accepted key-down
                    // is consumed and not timed. Only accepted key-downs move mLastTime, so
                    // holding a key passes at most one key-down per repeat delay.
                    if (timeDur < ViewConfiguration.getKeyRepeatDelay()) {
                        return true;
                    } else {
                        mLastTime = mCurTime;
                    }
                }


                // Edge and back handling runs for every non-up event; up events always fall
                // through.
                if (event.getAction() != KeyEvent.ACTION_UP) {

                    //最后一个item时，防止右键遥控动作透传
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && position == mAdapter.getItemCount() - 1) {
                        ShakeAnimator.startTranslateByPropertyAnim(mRecyclerView, -20, 400);
                        QLog.w("solo", 4, "----最后一个item按右键保持不动 ");
                        return true;
                    }
                    //第一个item时，防止左键遥控动作透传
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && position == 0) {
                        ShakeAnimator.startTranslateByPropertyAnim(mRecyclerView, 20, 400);
                        QLog.w("solo", 4, "----第" + position + "item按左键保持不动");
                        return true;
                    }

                    // Back is forwarded to MainActivity's own back handling and consumed.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && v.getContext() instanceof MainActivity) {
                        ((MainActivity) v.getContext()).onBackPressed();
                        return true;
                    }
                }

                // Unconsumed keys go on to normal focus movement.
                return false;
            }
        });
    }

    /**
     * Each call posts its own check, which reads the static flags as they are 50 ms later, not as
     * they were during the bind.
     */
    private void onItemUpdate() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setMessageTabFocusAfterUpdateorFirstIn();
            }
        }, 50);
    }

    //第一次进消息页或消息更新后，设置tab->item 0，或让item 0请求焦点
    private void setMessageTabFocusAfterUpdateorFirstIn() {
        // Since isBeyondRevertTime returns false, this reduces to three cases. On first entry the
        // tab's down key is pointed at row 0. After an update with no row focused, the tab is
        // pointed at row 0. After an update while a row is focused, row 0 requests focus. With no
        // update, nothing changes.
        QLog.w("solo", 4, "----消息页卡：mIsUpdate--" + mIsUpdate + ", mIsFirstInItem--" + mIsFirstInItem + ", mIsItemInFocus--" + mIsItemInFocus);
        if (mIsFirstInItem) {
            QLog.w("solo", 4, "----第一次进入消息item，设置tab->item 0---");
            setMessageTabNextFocustoItem0();
        } else if ((!mIsUpdate && !isBeyondRevertTime()) || mIsFirstInItem || !mIsItemInFocus) {
            if ((mIsUpdate || isBeyondRevertTime()) && !mIsFirstInItem && !mIsItemInFocus) {
                QLog.w("solo", 4, "----消息设置tab->item 0---");
                setMessageTabNextFocustoItem0();
            }
        } else {
            QLog.w("solo", 4, "----item 0 request focus---");
            setFocustoItem0();
        }
    }

    //消息页卡按下键跳转的焦点设置为记录的View
    private void setMessageTabNextFocustoRecordView(View recordView) {
        // The tab listener is shared, so the last row recorded here wins.
        MyKeyDpadFocusChangeListener tvMessageListener = MyTabKeyDpadListener.getMessageTabKeyListener(mContext);
        tvMessageListener.setKeyDownFocusView(recordView);
        QLog.w("solo", 4, "----消息tab 按下键跳转到---" + recordView);
    }

    private void setMessageTabNextFocustoItem0() {
        MyKeyDpadFocusChangeListener tvMessageListener = MyTabKeyDpadListener.getMessageTabKeyListener(mContext);

        // getItem0 finds a view only if row 0 has a holder. When it has none, the tab keeps its
        // earlier down target.
        scrollToItem0();

        View itemView0 = getItem0();
        if (itemView0 != null) {
            QLog.w("solo", 4, "----消息tab 按下键跳转到pos 0---" + itemView0);
            tvMessageListener.setKeyDownFocusView(itemView0);
        } else {
            QLog.w("solo", 4, "----设置下个焦点时消息pos 0为空 ---");
        }
    }

    /**
     * Returns requestFocus's result, and false when row 0 has no view.
     */
    public boolean setFocustoItem0() {
        boolean res = false;
        View itemView0 = getItem0();
        if (itemView0 != null) {
            res = itemView0.requestFocus();
            QLog.w("solo", 4, "----消息pos 0请求焦点,结果：" + itemView0.isFocused() + "," + itemView0);
        } else {
            QLog.w("solo", 4, "----消息pos 0请求焦点时为空 ---");
        }
        return res;
    }

    /**
     * Formats by distance from now. A previous year gives yy-MM-dd HH:mm. More than 7 days earlier
     * in the same year gives MM-dd HH:mm. The same day gives HH:mm, one day earlier gives 昨天
     * HH:mm, and 2 to 7 days earlier gives the weekday name plus time. For example, a message on
     * day 100 viewed on day 103 gives the weekday form; DAY_OF_WEEK runs from 1 for Sunday, hence
     * index - 1.
     */
    private String getFormatTime(long time) {
        Date now = new Date(time);
        String result;
        Calendar otherCalendar = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int otherYear = calendar.get(Calendar.YEAR);
        int currentYear = otherCalendar.get(Calendar.YEAR);
        if (currentYear > otherYear) {
            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
            result = sdf.format(now);
        } else {
            int otherDay = calendar.get(Calendar.DAY_OF_YEAR);
            int currentDay = otherCalendar.get(Calendar.DAY_OF_YEAR);
            if ((currentDay - otherDay) > 7) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
                result = sdf.format(now);
            } else if (currentDay == otherDay) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                result = sdf.format(now);
            } else if (currentDay - otherDay == 1) {
                SimpleDateFormat sdf = new SimpleDateFormat("昨天 HH:mm");
                result = sdf.format(now);
            } else {
                int index = calendar.get(Calendar.DAY_OF_WEEK);
                String[] arr = new String[]{"日", "一", "二", "三", "四", "五", "六"};
                String week = "星期" + arr[index - 1];
                SimpleDateFormat sdf = new SimpleDateFormat(" HH:mm");
                result = week + sdf.format(now);
            }
        }
        return result;
    }

    /**
     * msgId is the paging cursor: -1 for the first page, then the last row's time. The uin is
     * null, and the result may arrive off the main thread, so adapter changes are posted to the
     * main looper.
     */
    private void getData(long msgId) {
        if (!isLoadingData) {
            isLoadingData = true;
            DBUtil.getInstance().getMessagesByUinWithPaging(null, msgId, PAGING_COUNT, new DBUtil.OnGetMessagesByUinListener() {
                @Override
                public void onResult(final ArrayList<TXMessageInfo> data, int tag) {
                    // A null result only releases the guard. hadFrontData is unchanged, so a later
                    // scroll can try again.
                    if (data == null) {
                        isLoadingData = false;
                    }
                    if (data != null) {
                        Log.d(TAG, "查到了" + data.size() + "条消息");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                isLoadingData = false;
                                // End-of-data is judged on the raw row count before filtering. For
                                // example, 30 rows with two of type 101 insert 28 rows and leave
                                // hadFrontData true.
                                if (data.size() < PAGING_COUNT) {
                                    hadFrontData = false;
                                }
                                int start = mAdapter.getItemCount();
                                for (TXMessageInfo msg : data) {
                                    if (msg.type != 101) {
                                        mAdapter.add(msg);
                                        // A status-0 message that TXMessageManager reports as not
                                        // transferring is set to 2, so its row and click treat it
                                        // as failed rather than still loading.
                                        if (msg.status == 0 && !TXMessageManager.isTransfering(msg)) {
                                            msg.status = 2;
                                        }
                                    }
                                }
                                mAdapter.notifyItemRangeInserted(start, mAdapter.getItemCount() - start);

                                // Only ever hides the empty view. Storage mount and unmount are
                                // what show it again.
                                if (mAdapter.getItemCount() > 0) {
                                    mEmptyView.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Positions outside the current rows are ignored.
     */
    public void setSelectPosition(int position) {
        if (mRecyclerView != null && mAdapter != null && mAdapter.getItemCount() > position && position >= 0) {
            mRecyclerView.getLayoutManager().smoothScrollToPosition(mRecyclerView, null, position);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (mAdapter != null && mAdapter.getItemCount() == 0) {
            getData(-1);
        }
        mEnterTime = System.currentTimeMillis();
        if (isBeyondRevertTime()) {
            scrollToItem0();
        }
        QLog.w("solo", 4, "----MessageFragment onVisible---time: " + mEnterTime);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        MediaManager.release();
        mLeaveTime = System.currentTimeMillis();
        mLastSelectPicturePosition = -1;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        QLog.w("solo", 4, "----MessageFragment onDismiss---time: " + mLeaveTime);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        QLog.w("solo", 4, "----MessageFragment onDestroyView---");
    }

    @Override
    public void onResume() {
        // The adapter is told that all of its data changed each time the fragment resumes.
        super.onResume();
        if (null != mAdapter) {
            QLog.w(TAG, 4, "----MessageFragment onAllDataChanged---");
            mAdapter.onAllDataChanged();
        }
        QLog.w("solo", 4, "----MessageFragment onResume---");
    }

    @Override
    public void onPause() {
        super.onPause();
        QLog.w("solo", 4, "----MessageFragment onPause---");
    }

    /**
     * Does nothing until the view exists. The empty view is hidden even when the message is then
     * rejected. Only status 1 messages are put at the front; this sets mIsUpdate so the coming
     * binds run the focus check, and the list jumps back to row 0.
     */
    public void onReceiveMsg(TXMessageInfo msg) {
        if (mRootView == null) {
            return;
        }

        if (mEmptyView.getVisibility() == View.VISIBLE) {
            mEmptyView.setVisibility(View.INVISIBLE);
        }

        if (msg.status != 1) {//not successfully download
            Log.e(TAG, "接收失败  msg:" + msg);
        } else {
            mAdapter.addFirst(msg);

            mIsUpdate = true;
            QLog.w("solo", 4, "----消息页卡先插入未下载完的消息");
            mAdapter.notifyItemInserted(0);

            scrollToItem0();
        }
    }

    private void scrollToItem0() {
        if (null != mRecyclerView && null != mRecyclerView.getLayoutManager()) {
            // Set before scrolling, so a row losing focus to the scroll keeps mIsItemInFocus true.
            mIsScrolltoLoseFocus = true;
            ((LinearLayoutManager)mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
            QLog.w("solo", 4, "----消息滚动到第0个position ");
        }
    }

    /**
     * Null when the list is empty, when row 0 has no holder, or before the view exists.
     */
    private View getItem0() {
        View itemView0 = null;
        RecyclerView.ViewHolder viewHolder;
        if (mRecyclerView != null) {
            viewHolder = mRecyclerView.findViewHolderForAdapterPosition(0);
            if (viewHolder != null) {
                itemView0 = viewHolder.itemView;
            }
        }
        return itemView0;
    }

    public void setMessageUnReadCountStatusChangeListener(MessageUnReadCountStatusChangeListener l) {
        this.mMessageUnReadCountStatusChangeListener = l;
    }

    /**
     * Clears the list, shows the empty view and reloads from the first page. If a query is still
     * in flight, getData does not start a new one, and the pending result is appended to the
     * cleared list.
     */
    public void onStorageMounted() {
        if (mAdapter != null) {
            hadFrontData = true;
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(View.VISIBLE);
            getData(-1);
        }
    }

    /**
     * Does the same as onStorageMounted: clear, show empty, reload from the first page.
     */
    public void onStorageUnmounted() {
        if (mAdapter != null) {
            hadFrontData = true;
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(View.VISIBLE);
            getData(-1);
        }
    }

    /**
     * Always returns false, so every branch that checks it acts as if the revert interval has not
     * passed, whatever mEnterTime and mLeaveTime hold.
     */
    public boolean isBeyondRevertTime() {
        return false;
    }

}
