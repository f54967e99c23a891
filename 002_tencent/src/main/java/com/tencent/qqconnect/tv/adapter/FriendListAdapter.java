package com.tencent.qqconnect.tv.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.device.QLog;
import com.tencent.device.info.TXDeviceFriendInfo;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.activity.MainActivity;
import com.tencent.qqconnect.tv.animatorhelper.ShakeAnimator;
import com.tencent.qqconnect.tv.callback.OnItemUpdateListener;
import com.tencent.qqconnect.tv.callback.OnRecordFocusViewListener;
import com.tencent.qqconnect.tv.fragment.ContactFragment;
import com.tencent.qqconnect.tv.view.RoundImageView;
import com.tencent.qqconnect.tv.view.util.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友列表 RecyclerView Adapter
 */

public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.MyViewHolder> {
    /**
     * These timestamps are static, so the key-down throttle is shared by every adapter instance
     * and every row: a key-down on any friend card counts against the next key-down anywhere.
     */
    private static long mLastTime = 0;
    private static long mCurTime = 0;

    private OnItemClickListener mOnItemClickListener;
    //好友更新通知
    private OnItemUpdateListener mContactItemUpdateListener;
    //默认焦点记录
    private OnRecordFocusViewListener mRecordFocusViewListener;

    private Context mContext;
    private LayoutInflater mInflater;
    private List<TXDeviceFriendInfo> mDatas;
    private final RecyclerView mRecyclerView;
    /**
     * The "rename" preferences map a friend's uin, as a string, to a user-chosen display name,
     * which is read on every bind.
     */
    private SharedPreferences sp;

    private Map<Integer, Integer> mCustomFocusIDMap;
    /**
     * Offline and online text colours, resolved once from resources in the constructor.
     */
    private int COLOR_OFFLINE = 0;
    private int COLOR_INLINE = 0;

    public FriendListAdapter(Context context, List<TXDeviceFriendInfo> datas, RecyclerView recyclerView) {
        this.mContext = context;
        this.mDatas = datas;
        mInflater = LayoutInflater.from(mContext);
        mCustomFocusIDMap= new HashMap<>();
        mRecyclerView = recyclerView;
        COLOR_INLINE = mContext.getResources().getColor(R.color.tab_text_highlight);
        COLOR_OFFLINE = mContext.getResources().getColor(R.color.tab_text_default);

        sp =  context.getSharedPreferences("rename",Context.MODE_PRIVATE);
    }

    public void setOnContactItemUpdateListener(OnItemUpdateListener contactItemUpdateListener) {
        this.mContactItemUpdateListener = contactItemUpdateListener;
    }

    public void setOnRecordFocusViewListener(OnRecordFocusViewListener focusViewListener) {
        this.mRecordFocusViewListener = focusViewListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_binder_or_friend, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final int pos = position;
        TXDeviceFriendInfo item = mDatas.get(position);

        // contactType 4 is the "add friend" entry
        if(item.contactType != 4){
            // A saved rename takes precedence; without one, getString falls back to the friend's
            // remark. Example: if uin 12345 has "Living room" stored, that text is shown whatever
            // the remark says.
            String name = sp.getString(String.valueOf(mDatas.get(pos).uin),mDatas.get(pos).remark);
            holder.name.setText(name);
            // bg must be made visible again because a recycled holder may last have shown the
            // add-friend entry, which hides it.
            holder.bg.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImages(mDatas.get(position).headUrl,holder.icon);

            // onLine 0 means offline: the avatar drops to 40% opacity, both texts take the offline
            // colour and the offline label appears. Any other value restores full opacity,
            // switches to the online colour and hides the label.
            if (0 == mDatas.get(pos).onLine) {
                holder.icon.setAlpha(0.4f);
                holder.offline.setTextColor(COLOR_OFFLINE);
                holder.name.setTextColor(COLOR_OFFLINE);
                holder.offline.setVisibility(View.VISIBLE);
                QLog.w("solo", 4, mDatas.get(pos).remark +"离线了, onLine: " + mDatas.get(pos).onLine);
            } else {
                holder.icon.setAlpha(1f);
                holder.offline.setTextColor(COLOR_INLINE);
                holder.name.setTextColor(COLOR_INLINE);
                holder.offline.setVisibility(View.GONE);
                QLog.w("solo", 4, mDatas.get(pos).remark +"在线, onLine: " + mDatas.get(pos).onLine);
            }
        }else {
            // The add-friend entry skips the image loader and the rename lookup, and is drawn in
            // the online style with a fixed label.
            holder.icon.setImageResource(R.drawable.icon_add_friend_normal);
            holder.bg.setVisibility(View.GONE);
            holder.icon.setAlpha(1f);
            holder.offline.setTextColor(COLOR_INLINE);
            holder.name.setTextColor(COLOR_INLINE);
            holder.offline.setVisibility(View.GONE);
            holder.name.setText("添加设备好友");
        }

        // The TV subscript badge goes on every card, including the add-friend entry, sized by
        // item_binder_or_friend_subscript_size.
        holder.icon.setSubscriptDrawableWithRadius(mContext.getResources().getDrawable(R.drawable.subscript_tv),(int) mContext.getResources().getDimension(R.dimen.item_binder_or_friend_subscript_size));

        // While ContactFragment.mIsFriendUpdate stays true, every bind calls onItemUpdate, so one
        // refresh can trigger it once per bound row. The flag is cleared only when the card at
        // mCurFocusFriendPosition gains focus.
        if (mContactItemUpdateListener != null && ContactFragment.mIsFriendUpdate) {
            mContactItemUpdateListener.onItemUpdate();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }

            }
        });

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int pos = holder.getLayoutPosition();
                // The key listener is replaced on each focus change so that the position it holds
                // is the row's layout position at that moment, not the position it was bound at.
                setItemViewKeyListener(holder, pos);
                if (hasFocus) {
                    //进入好友item界面
                    ContactFragment.mIsFriendItemInFocus = true;
                    // Returning to the remembered card clears the update flag and the scroll-loss
                    // flag; focus on any other card leaves both unchanged.
                    if (pos == ContactFragment.mCurFocusFriendPosition) {
                        ContactFragment.mIsFriendUpdate = false;
                        ContactFragment.mIsScrolltoLoseFriendFocus = false;
                        QLog.w("solo", 4, "---好友item " + pos + "得到焦点，将mIsUpdate重置为false---");
                    }
                    holder.holo.setBackgroundResource(R.drawable.contact_selected);
                    //设置item焦点移入放大效果
                    holder.holo.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_scale_enlarge));
                    holder.bg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_scale_enlarge));
                    holder.icon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_scale_enlarge));

                    holder.name.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_name_translation_down));
                    if (holder.offline.getVisibility() == View.VISIBLE) {
                        holder.offline.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_name_translation_down));
                    }

                    // The focused card and its layout position go to the record listener only when
                    // one has been set.
                    if (mRecordFocusViewListener != null) {
                        mRecordFocusViewListener.onRecordFocusView(v, pos);
                    }
                    QLog.w("solo", 4, "----mFriendRecyclerView item " + pos + "得到焦点");
                } else {
                    // When focus is lost by scrolling, mIsFriendItemInFocus stays true, so
                    // ContactFragment still treats the friend row as focused; any other focus loss
                    // clears it.
                    if (!ContactFragment.mIsScrolltoLoseFriendFocus) {
                        ContactFragment.mIsFriendItemInFocus = false;
                    }
                    holder.holo.setBackgroundResource(0);
                    holder.bg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_scale_decrease));
                    holder.icon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_scale_decrease));
                    holder.name.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_name_translation_up));
                    if (holder.offline.getVisibility() == View.VISIBLE) {
                        holder.offline.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_name_translation_up));
                    }
                    QLog.w("solo", 4, "----mFriendRecyclerView item " + pos + "失去焦点");
                }
            }
        });

    }

    public void setItemViewKeyListener(MyViewHolder viewHolder, final int position) {
        viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-downs are throttled: a key-down that arrives sooner than
                // ViewConfiguration.getKeyRepeatDelay() after the last accepted one is consumed
                // and ignored. Example: with a 50 ms delay, key-downs at 1000 and 1030 give dt 30,
                // so the second is swallowed and mLastTime stays 1000; a key-down at 1060 gives dt
                // 60 and is accepted.
                mCurTime = System.currentTimeMillis();
                long dt = mCurTime - mLastTime;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (dt < ViewConfiguration.getKeyRepeatDelay()) {
                        return true;
                    } else {
                        mLastTime = mCurTime;
                    }
                }
                // Key-ups are never consumed, so only key-down events reach the edge and Back
                // handling below.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                }
                //点击向右键盘滑动到最后位置，回弹动画
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && position == getItemCount() - 1) {
                    // On the last row, Right cannot move focus, so the list is shifted by -20 over
                    // 400 as a bounce and the key is consumed.
                    ShakeAnimator.startTranslateByPropertyAnim(mRecyclerView, -20, 400);
                    QLog.w("solo", 4, "----最后一个item按右键保持不动 ");
                    return true;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && position == 0) {
                    // The mirror of the right edge: on row 0, Left shifts the list by +20 and the
                    // key is consumed.
                    ShakeAnimator.startTranslateByPropertyAnim(mRecyclerView, 20, 400);
                    QLog.w("solo", 4, "----第" + position + "item按左键保持不动");
                    return true;
                }
                // Back is consumed only when the card's context is MainActivity; otherwise false
                // lets normal key handling continue.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (v.getContext() instanceof MainActivity) {
                        ((MainActivity) v.getContext()).onBackPressed();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * 设置焦点变化
     */
    private void setRoundImageFocus(RoundImageView imageView, final MyViewHolder holder) {
        // On focus, bg and icon fade to 0.1 alpha, and the focused image gets a border of width 4
        // in the given colour and scales up. On loss, both return to full opacity, the border
        // width goes to 0 and the image scales back down.
        imageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.bg.setAlpha(0.1f);
                    holder.icon.setAlpha(0.1f);
                    ((RoundImageView) v).setBorderWidth(4);
                    ((RoundImageView) v).setBorderColor(Color.parseColor("#FFfe7000"));
                    v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_scale_enlarge));
                } else {
                    holder.bg.setAlpha(1.0f);
                    holder.icon.setAlpha(1.0f);
                    ((RoundImageView) v).setBorderWidth(0);
                    v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_scale_decrease));
                }
            }
        });
    }

    /**
     * 添加item
     *
     * @param contacts 集合
     * @param position 起始位置
     * @param count    item个数
     */
    public void onDataRangeInsert(List<TXDeviceFriendInfo> contacts, int position, int count) {
        // As in the other data methods, the passed list replaces mDatas by reference and must
        // already contain the insertion the notify call describes.
        this.mDatas = contacts;
        notifyItemRangeInserted(position, count);
    }

    /**
     * 删除item
     *
     * @param contacts 集合
     * @param position item位置
     */
    public void onDateRemove(List<TXDeviceFriendInfo> contacts, int position) {
        this.mDatas = contacts;
        notifyItemRemoved(position);
    }

    /**
     * 刷新单个item
     */
    public void onDateChange(List<TXDeviceFriendInfo> datas, int position) {
        this.mDatas = datas;
        notifyItemChanged(position);
    }

    /**
     * 删除范围内item
     *
     * @param contacts 集合
     * @param start    删除起始位置
     * @param count    item个数
     */
    public void onDataRangeRemove(List<TXDeviceFriendInfo> contacts, int start, int count) {
        this.mDatas = contacts;
        notifyItemRangeRemoved(start, count);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * RecyclerView Holder
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        //整个item背景
        public FrameLayout holo;
        public RoundImageView bg;
        //头像
        public RoundImageView icon;
        //昵称
        public TextView name;
        //在线，离线刷新
        public TextView offline;
        //item焦点
        public RoundImageView hover;

        public MyViewHolder(View itemView) {
            super(itemView);
            holo = itemView.findViewById(R.id.id_binder_friend_holo);
            bg = itemView.findViewById(R.id.id_head_bg);
            icon = itemView.findViewById(R.id.id_head_icon);
            hover = itemView.findViewById(R.id.id_head_hover);
            name = itemView.findViewById(R.id.id_nick_name);
            offline = itemView.findViewById(R.id.id_offline);
            // The name is selected so that a marquee-ellipsized nickname can scroll.
            name.setSelected(true);
        }

    }

    /**
     * 点击item
     */
    public interface OnItemClickListener {
        //传递对象view和位置
        void onItemClick(View view, int position);

    }

}
