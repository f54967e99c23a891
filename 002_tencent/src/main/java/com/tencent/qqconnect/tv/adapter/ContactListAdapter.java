package com.tencent.qqconnect.tv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.device.QLog;
import com.tencent.device.TXDeviceAVManager;
import com.tencent.device.TXDeviceSDK;
import com.tencent.device.info.TXContactInfo;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.activity.EditContactActivity;
import com.tencent.qqconnect.tv.service.TXDeviceService;
import com.tencent.qqconnect.tv.utils.UIUtils;
import com.tencent.qqconnect.tv.view.RoundImageView;
import com.tencent.qqconnect.tv.view.util.ImageLoader;

import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.MyViewHolder> {
    private static final String TAG = "ContactListAdapter";

    private Context mContext;
    private List<TXContactInfo> mDatas;
    private LayoutInflater mLayoutInflater;
    /**
     * Cleared after the first bind of position 0 requests focus, so only that first bind takes
     * D-pad focus; later rebinds of row 0 leave focus where the user moved it.
     */
    private boolean mIsFirstIn = true;
    /**
     * Highlight text colour, resolved once in the constructor from the Context's resources and
     * applied to every bound name.
     */
    private int COLOR_INLINE = 0;


    public ContactListAdapter(Context context, List<TXContactInfo> datas) {
        this.mContext = context;
        this.mDatas = datas;
        mLayoutInflater = LayoutInflater.from(mContext);
        COLOR_INLINE = mContext.getResources().getColor(R.color.tab_text_highlight);
    }


    @Override
    public ContactListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View headView = mLayoutInflater.inflate(R.layout.item_binder_or_friend, parent, false);
        ContactListAdapter.MyViewHolder holder = new ContactListAdapter.MyViewHolder(headView);
        QLog.w("solo", 4, "----ContactListAdapter onCreateViewHolder---");
        return holder;
    }

    @Override
    public void onBindViewHolder(final ContactListAdapter.MyViewHolder holder, int position) {
        // Uses the bind parameter for the data shown. The click and focus listeners below read
        // the holder's layout position when the event fires, so they follow the row even if
        // inserts or removals shift it without a rebind.
        final int pos = position;

        ImageLoader.getInstance().loadImages(mDatas.get(pos).headUrl, holder.icon);
        holder.name.setText(EditContactActivity.getContactDisplayName(mContext, mDatas.get(pos)));

        // Holders are recycled, so alpha, the offline label and the text colour are reset on every
        // bind; this adapter shows each contact in the online style with the offline label hidden.
        holder.icon.setAlpha(1.0f);
        holder.offline.setVisibility(View.GONE);
        holder.name.setTextColor(COLOR_INLINE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getLayoutPosition();
                long uin = mDatas.get(pos).uin;
                startVideoChatWithUin(uin);
            }
        });

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int pos = holder.getLayoutPosition();
                if (hasFocus) {
                    holder.holo.setBackgroundResource(R.drawable.contact_selected);
                    holder.holo.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_scale_enlarge));
                    holder.icon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_scale_enlarge));
                    holder.bg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_scale_enlarge));
                    holder.name.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_name_translation_down));

                    // The hover drawable runs an infinite alpha animation while the card has
                    // focus, which is why the focus-loss branch calls clearAnimation on it;
                    // without that the pulse would keep running on an unfocused card.
                    holder.hover.setBackgroundResource((R.drawable.contact_hover));
                    holder.hover.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_infinite));

                } else {
                    holder.holo.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_scale_decrease));
                    holder.icon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_scale_decrease));
                    holder.bg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_scale_decrease));
                    holder.name.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_name_translation_up));

                    // Resource 0 removes the selected frame and the hover glow while the
                    // scale-down animations play.
                    holder.holo.setBackgroundResource(0);
                    holder.hover.setBackgroundResource(0);
                    holder.hover.clearAnimation();
                }
            }
        });

        if (pos == 0 && mIsFirstIn) {
            holder.itemView.requestFocus();
            mIsFirstIn = false;
        }
    }

    /**
     * 启动与某个uin的视频聊天
     *
     * @return 启动是否成功
     */
    protected boolean startVideoChatWithUin(long uin) {
        boolean bStarted = false;
        // Checks run in this order. A uin that TXDeviceSDK does not report as binder or device
        // friend is only logged. Otherwise, missing network shows one toast and an offline device
        // service shows another. Only when both checks pass is the chat activity started and true
        // returned. Example: a friend uin with the network up but TXDeviceService.isOnline false
        // gets the offline toast and false.
        if (TXDeviceSDK.isBinderOrDeviceFriend(uin)) {
            if (!UIUtils.isNetworkAvailable(mContext)) {
                CommonApplication.showToastMessage("网络未连接",true);
            } else if (!TXDeviceService.isOnline) {
                CommonApplication.showToastMessage("已经离线了",true);
            } else {
                bStarted = true;
                TXDeviceAVManager.startVideoChatActivity(uin);
                CommonApplication.showToastMessage("正在启动视频通话",true);
            }
        } else {
            QLog.w(TAG, 2, "uin " + uin + "!!! is not a Contact");
        }
        return bStarted;
    }

    /**
     * 添加item
     *
     * @param contacts 集合
     * @param position 起始位置
     * @param count    item个数
     */
    public void onDataRangeInsert(List<TXContactInfo> contacts, int position, int count) {
        // Takes the caller's list as the new source. It must already hold the count new rows at
        // position, or getItemCount will not match the count RecyclerView expects after the
        // notify.
        this.mDatas = contacts;
        notifyItemRangeInserted(position, count);
    }

    /**
     * 删除item
     *
     * @param contacts 集合
     * @param position item位置
     */
    public void onDateRemove(List<TXContactInfo> contacts, int position) {
        this.mDatas = contacts;
        notifyItemRemoved(position);
    }

    /**
     * 删除范围内item
     *
     * @param contacts 集合
     * @param start    删除起始位置
     * @param count    item个数
     */
    public void onDataRangeRemove(List<TXContactInfo> contacts, int start, int count) {
        this.mDatas = contacts;
        notifyItemRangeRemoved(start, count);
    }

    /**
     * 刷新单个item
     */
    public void onDateChange(List<TXContactInfo> datas, int position) {
        // After the list is replaced, only the one row at position is rebound from it.
        this.mDatas = datas;
        notifyItemChanged(position);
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

            // Each child is looked up by id in item_binder_or_friend, the layout inflated in
            // onCreateViewHolder.
            holo = itemView.findViewById(R.id.id_binder_friend_holo);
            bg = itemView.findViewById(R.id.id_head_bg);
            icon = itemView.findViewById(R.id.id_head_icon);
            hover = itemView.findViewById(R.id.id_head_hover);
            name = itemView.findViewById(R.id.id_nick_name);
            offline = itemView.findViewById(R.id.id_offline);
            // A TextView runs marquee scrolling only while it is selected, so the name is selected
            // here to let a long nickname scroll when the layout sets marquee ellipsizing.
            name.setSelected(true);
        }

    }
}
