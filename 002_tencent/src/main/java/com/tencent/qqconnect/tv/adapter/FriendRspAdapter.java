/*
 * Feeds a RecyclerView of incoming friend requests from a list of NewFriendRspBean, one row per
 * entry, each showing the requester's avatar, a nickname and the rest of the validation message
 * cut out of that message. Each row's accept and reject buttons report clicks, with the row's
 * current position, to one OnItemClickListener set from outside. The buttons also grow or shrink
 * by animation as D-pad focus enters and leaves them. The constructor stores the caller's list
 * reference, and addData and delData edit that list in place and then notify the view.
 */
package com.tencent.qqconnect.tv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.device.QLog;
import com.tencent.device.info.TXContactInfo;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.activity.RspAddFreindActivity;
import com.tencent.qqconnect.tv.bean.NewFriendRspBean;
import com.tencent.qqconnect.tv.view.RoundImageView;

import java.util.List;

public class FriendRspAdapter extends RecyclerView.Adapter<FriendRspAdapter.MyViewHolder> {
    private final Context mContext;
    private List<NewFriendRspBean> mDatas;
    private LayoutInflater mInflater;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Null until setOnItemClickListener is called; button clicks do nothing while it is null.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * Callbacks for a row's two buttons; position is the row's layout position at click time, and
     * the add callback also gets the nickname cut from that row's validation message.
     */
    public interface OnItemClickListener {
        void onItemAddClick(View itemView, int position, String nickName);

        void onItemDelClick(View itemView, int position);
    }

    public FriendRspAdapter(Context context, List<NewFriendRspBean> datas) {
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_add_friend, parent, false);
        final MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
         // Layout position at bind time, used only to decide whether this row takes the initial
         // focus.
         final int pos=holder.getLayoutPosition();

        Long.valueOf(mDatas.get(position).socialNumber);
        TXContactInfo friendInfo=mDatas.get(position).contact;
        String validateMsg=mDatas.get(position).validationMsg;
        String nickNameVali="";
        String valiMsg="";
        try{
            // The nickname is the text from index 2 up to the first full-width comma, and the
            // shown content is the rest starting at that comma: for "XYnick，hello" the nick is
            // "nick" and the content is "，hello". If the comma is missing or before index 2, or
            // the message is null, the call throws, the catch swallows it and both stay empty. The
            // second substring cannot fail once the first has succeeded.
            nickNameVali=validateMsg.substring(2,validateMsg.indexOf("，"));
            valiMsg=validateMsg.substring(validateMsg.indexOf("，"));

        }catch (Exception e){

        }
        // Copied to a final local so the click listener below can capture it.
        final String nick=nickNameVali;
        // Glide shows picture_default when the head URL fails to load.
        Glide.with(holder.friendIcon.getContext()).load(friendInfo.headUrl).error(R.drawable.picture_default).into(holder.friendIcon);
        holder.deviceName.setText(nick);
        holder.validateContent.setText(valiMsg);


        holder.friendReqAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Position is read when clicked rather than captured at bind, so rows shifted
                    // by addData or delData still report their current index.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemAddClick(holder.itemView, pos,nick);
                }
            }
        });
        holder.friendReqDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemDelClick(holder.itemView, pos);
                }
            }
        });

        //获得焦点放大效果
        holder.friendReqAdd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // A fresh animation is loaded on each focus change and replaces whichever one
                    // is running on the button.
                    holder.friendReqAdd.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.add_friend_scale_enlarge));
                } else {
                    holder.friendReqAdd.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.add_friend_scale_decrease));
                }

            }
        });
        holder.friendReqDel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.friendReqDel.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.add_friend_scale_enlarge));
                } else {
                    holder.friendReqDel.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.add_friend_scale_decrease));
                }
            }
        });

        //单独设置对于该界面的获得焦点位置在最上面的添加请求按钮，只针对第一项请求
        QLog.w("soloing", 4,((RspAddFreindActivity) mContext).getWindow().getCurrentFocus() + "焦点在这");
        // mContext must be an RspAddFreindActivity, or the cast in the log call above throws. Only
        // the row at position 0 requests focus, so the first request's accept button is focused
        // when the list appears.
        if (pos == 0) {
            holder.friendReqAdd.requestFocus();
            QLog.w("soloing", 4, ((RspAddFreindActivity) mContext).getWindow().getCurrentFocus() + "item请求后，焦点在这");
        }

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * Inserts a blank bean at position, which must be within 0..size, and notifies only that
     * insertion so other rows keep their bound views.
     */
    public void addData(int position) {
        NewFriendRspBean newObj=new NewFriendRspBean();
        mDatas.add(position, newObj);
        notifyItemInserted(position);
    }

    /**
     * Removes the row at position, which must be within 0..size-1 or List.remove throws, then
     * animates just that removal.
     */
    public void delData(int position) {
        mDatas.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Holds the row's child views, looked up once per inflated item_add_friend layout.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RoundImageView friendIcon;
        TextView deviceName, validateContent;
        Button friendReqAdd, friendReqDel;

        public MyViewHolder(View itemView) {
            super(itemView);
            friendIcon = itemView.findViewById(R.id.id_head_icon_url);
            deviceName = itemView.findViewById(R.id.id_device_name);
            validateContent = itemView.findViewById(R.id.id_text_end);
            friendReqAdd = itemView.findViewById(R.id.id_btn_friend_add);
            friendReqDel = itemView.findViewById(R.id.id_btn_friend_reject);
            deviceName.setSelected(true);//使得TextView里文字跑马灯


        }

    }
}
