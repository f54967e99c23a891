/*
 * Binds a list of TXBinderInfo entries to round-avatar cards in a RecyclerView and steers D-pad
 * focus between those cards and three buttons plus a tab found in the surrounding layout. The
 * constructor looks up those buttons and the tab, and onBindViewHolder fills each card and
 * installs click, key and focus listeners on it. When a card gains focus it plays enlarge
 * animations and reports itself to the focus-record listener. Inside MainActivity it also rewires
 * each visible button so that DPAD_DOWN returns to that card. Focus state is shared with
 * ContactFragment through its static flags, and each data method swaps in the new list before
 * sending the matching notification.
 */
package com.tencent.qqconnect.tv.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.device.QLog;
import com.tencent.device.info.TXBinderInfo;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.activity.MainActivity;
import com.tencent.qqconnect.tv.animatorhelper.ShakeAnimator;
import com.tencent.qqconnect.tv.callback.OnItemUpdateListener;
import com.tencent.qqconnect.tv.callback.OnRecordFocusViewListener;
import com.tencent.qqconnect.tv.fragment.ContactFragment;
import com.tencent.qqconnect.tv.view.FocusDealRecyclerView;
import com.tencent.qqconnect.tv.view.RoundImageView;
import com.tencent.qqconnect.tv.view.draggableIndicator.DragIndicatorView;
import com.tencent.qqconnect.tv.view.util.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callers must build it with an Activity context, because initBtn casts it. The root view must
 * hold the button and friend-list ids, and the recycler view passed in receives the first-focus
 * listener.
 */
public class BinderListAdapter extends RecyclerView.Adapter<BinderListAdapter.MyViewHolder> {

    /**
     * Receives the position the holder has at click time, not the one from binding.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(
            OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Each data method replaces this list rather than changing it, and getItemCount reads its size
     * directly, so it must not be null.
     */
    private List<TXBinderInfo> mDatas;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Called from every bind while ContactFragment.mIsBinderUpdate is true.
     */
    private OnItemUpdateListener mContactItemUpdateListener;

    public void setOnContactItemUpdateListener(OnItemUpdateListener mContactItemUpdateListener) {
        this.mContactItemUpdateListener = mContactItemUpdateListener;
    }

    private OnRecordFocusViewListener mRecordFocusViewListener;
    public void setOnRecordFocusViewListener(OnRecordFocusViewListener listener) {
        this.mRecordFocusViewListener = listener;
    }

    /**
     * Looked up once in initBtn; each stays null when the root view lacks its id.
     */
    private Button mFriendRspButton,mAddContactButton,mEditContactButton;
    private TextView mContactTab;
    private DragIndicatorView mDragIndicatorView;
    /**
     * Ids are resolved by name with getIdentifier, which gives 0 for a missing name. The button
     * key listener compares the pressed view's id against them to tell the three buttons apart.
     */
    private int mFriendRspButtonId,mAddContactButtonId,mEditContactButtonId;
    /**
     * Both colours are read from resources in the constructor: the highlight colour marks online
     * entries and the default colour marks offline ones.
     */
    private int COLOR_OFFLINE=0;
    private int COLOR_INLINE=0;
    /*长按item时  recyclerView的点击速度*/
    private static long mLastTime = 0,mCurTime = 0;
   /*第一次进入标志位*/
    private boolean mIsFirstIn = true;
    /**
     * Holds only the most recently built button listener; each button still keeps its own
     * instance.
     */
    private View.OnKeyListener mBtnKeyListener = null;
    /**
     * The preferences file "rename" maps a uin, as a string, to a display name the user set.
     */
    private SharedPreferences sp;
    private final RecyclerView mRecyclerView;
    private final View mRootView;
    private Map<Integer, Integer> mCustomFocusIDMap;

    /**
     * initBtn reads the context, root view and recycler view, so those fields are assigned before
     * it runs; keep that order when adding fields.
     */
    public BinderListAdapter(Context context,View rootView, List<TXBinderInfo> data,RecyclerView recyclerView){
        mContext = context;
        mRootView = rootView;
        mDatas = data;
        mInflater = LayoutInflater.from(context);
        mCustomFocusIDMap = new HashMap<>();
        this.mRecyclerView = recyclerView;
        COLOR_INLINE = mContext.getResources().getColor(R.color.tab_text_highlight);
        COLOR_OFFLINE = mContext.getResources().getColor(R.color.tab_text_default);
        initBtn();
        sp = context.getSharedPreferences("rename", Context.MODE_PRIVATE);
    }

    /**
     * Every card uses the same layout, and viewType is ignored.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = null;
             mView = mInflater.inflate(R.layout.item_binder_or_friend,
                parent, false);
        MyViewHolder mViewHolder = new MyViewHolder(mView);
        QLog.w("solo", 4,"----BinderListAdapter onCreateViewHolder---");
        return mViewHolder;
    }

    /**
     * Runs again whenever a holder is reused, and each setOn...Listener call replaces the one from
     * the earlier bind, so listeners never pile up on a recycled view. The bound position is kept
     * only as a fallback for the key listener; the click and focus handlers read the holder's
     * layout position when they fire.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final int pos = position;
        ImageLoader.getInstance().loadImages(mDatas.get(position).headUrl, holder.icon, R.drawable.device_head_default);
        // A renamed entry shows the saved name; otherwise remark is the default. For example, uin
        // 12345 with no saved key shows its remark.
        String name = sp.getString(String.valueOf(mDatas.get(pos).uin), mDatas.get(pos).remark);
        holder.name.setText(name);
        //判断是否在线，显示闭合头像
                if( mDatas.get(pos).onLine == 0){
                    holder.icon.setAlpha(0.4f);
                    holder.offline.setTextColor(COLOR_OFFLINE);
                    holder.name.setTextColor(COLOR_OFFLINE);
                    holder.offline.setVisibility(View.VISIBLE);
                    QLog.w("solo", 4, mDatas.get(pos).remark+"离线了, onLine: "+mDatas.get(pos).onLine+ "alpha: "+holder.icon.getAlpha());
                }else{
                    holder.icon.setAlpha(1.0f);
                    holder.offline.setTextColor(COLOR_INLINE);
                    holder.name.setTextColor(COLOR_INLINE);
                    holder.offline.setVisibility(View.GONE);
                    QLog.w("solo", 4, mDatas.get(pos).remark+"在线, onLine: "+mDatas.get(pos).onLine+"alpha: "+holder.icon.getAlpha());
                }
                //标注我的设备
                if( mDatas.get(pos).type == TXBinderInfo.BINDER_TYPE_OWNER){
                    holder.icon.setSubscriptDrawableWithRadius(mContext.getResources().getDrawable(R.drawable.subscript_owner), (int) mContext.getResources().getDimension(R.dimen.item_binder_or_friend_subscript_size));
                }else{
                    holder.icon.setSubscriptDrawableWithRadius(mContext.getResources().getDrawable(R.drawable.subscript_qq), (int) mContext.getResources().getDimension(R.dimen.item_binder_or_friend_subscript_size));
                }

        // The flag is static and shared. The focus handler below clears it once the card at
        // mCurFocusBinderPosition gets focus again.
        if(mContactItemUpdateListener != null && ContactFragment.mIsBinderUpdate){
            mContactItemUpdateListener.onItemUpdate();
        }
        // 设置点击事件，回调时取 getLayoutPosition
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getLayoutPosition();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            }
        });
        setItemViewKeyListener(holder.itemView,pos);
        // Gain and loss play paired animations on the same views: enlarge and decrease,
        // translation down and up. The offline label only animates when it is shown.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                final int pos = holder.getLayoutPosition();
                if(hasFocus){
                    ContactFragment.mIsBinderItemInFocus = true;
                    // Only the card at the remembered position ends the update phase. A focus
                    // landing elsewhere during a refresh leaves mIsBinderUpdate and
                    // mIsScrolltoLoseBinderFocus set.
                    if( pos ==  ContactFragment.mCurFocusBinderPosition){
                        ContactFragment.mIsBinderUpdate = false;
                        ContactFragment.mIsScrolltoLoseBinderFocus = false;
                        QLog.w("solo", 4, "---联系人item "+pos+"得到焦点，将mIsUpdate重置为false---");
                    }
                    holder.holo.setBackgroundResource(R.drawable.contact_selected);
                    holder.holo.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_scale_enlarge));
                    holder.icon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_scale_enlarge));
                    holder.bg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_scale_enlarge));
                    holder.name.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_name_translation_down));
                    if(holder.offline.getVisibility() == View.VISIBLE){
                        holder.offline.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_name_translation_down));
                    }
                    //为好友请求按钮添加焦点事件
                    QLog.w("solo", 4, "/**为好友请求按钮添加焦点事件*/"+"pos:"+pos+",v: "+v+",isShown:"+v.isShown());
                    // Rebinding the buttons on each focus gain keeps DPAD_DOWN from them aimed at
                    // the card the user last left.
                    setBtnNextFocusProperty(v,pos);
                    if (mRecyclerView instanceof FocusDealRecyclerView) {
                        ((FocusDealRecyclerView) mRecyclerView).smoothToCenter(holder.itemView);
                    }
                    //记录当前获得焦点的item view
                    if(mRecordFocusViewListener != null){
                        mRecordFocusViewListener.onRecordFocusView(v,pos);
                    }
                    QLog.w("solo", 4, "----mBinderRecyclerView item "+pos+"得到焦点");
                }else{
                    // When the focus loss comes from a scroll, mIsScrolltoLoseBinderFocus keeps
                    // mIsBinderItemInFocus true, so the list still counts as holding focus.
                    if(!ContactFragment.mIsScrolltoLoseBinderFocus){
                        ContactFragment.mIsBinderItemInFocus = false;
                    }
                    holder.holo.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_scale_decrease));
                    holder.icon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_scale_decrease));
                    holder.bg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_scale_decrease));
                    holder.name.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_name_translation_up));
                    if(holder.offline.getVisibility() == View.VISIBLE){
                        holder.offline.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contact_name_translation_up));
                    }
                    // Resource 0 clears the highlight background that was set on focus gain.
                    holder.holo.setBackgroundResource(0);
                    QLog.w("solo", 4, "----mBinderRecyclerView item "+pos+"失去焦点");
                }
            }
        });
        QLog.w("solo", 4, "----BinderListAdapter onBindViewHolder---position: "+position+",getLayoutPosition: "+holder.getLayoutPosition());
    }

    private void logFocusState(View v) {
        QLog.w("solod",2,"view: "+v+"hasFocusable: "+v.hasFocusable()+",hasFocus: "+v.hasFocus()+",isFocusable: "+v.isFocusable()+",isFocused: "+v.isFocused()+",isShown: "+v.isShown());
    }

    /*
     * 设置按钮的键监听事件，从而替换ViewTree结构问题
     * */
    public void setBtnNextFocusProperty(View v, int pos){
        QLog.w("solo", 4, "----setBtnNextFocusProperty，itemView:"+ v+",position:"+pos);
        if(v != null){
            // Done only inside MainActivity and only for visible buttons; a hidden button keeps
            // its earlier listener. Each button gets a separate listener that captures this item
            // view and position.
            if(mContext instanceof MainActivity){
                if(mFriendRspButton != null && mFriendRspButton.getVisibility() == View.VISIBLE){
                    mFriendRspButton.setOnKeyListener(getBtnKeyListener(v,pos));
                }
                if(mAddContactButton != null && mAddContactButton.getVisibility() == View.VISIBLE){
                    mAddContactButton.setOnKeyListener(getBtnKeyListener(v, pos));
                }
                if(mEditContactButton != null && mEditContactButton.getVisibility() == View.VISIBLE){
                    mEditContactButton.setOnKeyListener(getBtnKeyListener(v, pos));
                }
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public void onViewAttachedToWindow(MyViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Builds a new listener on each call. Keys are handled on every action except ACTION_UP, so a
     * held key keeps repeating the move while the release passes through.
     */
    @NonNull
    private View.OnKeyListener getBtnKeyListener(final View itemView, final int p) {

        mBtnKeyListener = new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() != KeyEvent.ACTION_UP){
                    // Right moves along the row: the request button goes to add, and add goes to
                    // edit. On edit the key is still consumed, so focus stays there.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if(v.getId() == mFriendRspButtonId){
                            mAddContactButton.requestFocus();
                        }
                        if(v.getId() == mAddContactButtonId){
                            mEditContactButton.requestFocus();
                        }
                        if(v.getId() == mEditContactButtonId){
                        }
                        QLog.w("solo", 4, "----FriendRspButton 右键");
                        return true;
                    }
                    // Left walks back: add goes to the request button only if it is visible, and
                    // edit goes to add. On the request button the key is consumed with no move.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if(v.getId() == mFriendRspButtonId){
                        }
                        if(v.getId() == mAddContactButtonId){
                            if(mFriendRspButton != null && mFriendRspButton.getVisibility() == View.VISIBLE){
                                mFriendRspButton.requestFocus();
                            }
                        }
                        if(v.getId() == mEditContactButtonId){
                            if(mAddContactButton != null){
                                mAddContactButton.requestFocus();
                            }
                        }
                        QLog.w("solo", 4, "----FriendRspButton 左键");
                        return true;
                    }
                    // Up always goes to the contact tab, which initBtn looks up on the whole
                    // activity.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        mContactTab.requestFocus();
                        QLog.w("solo", 4, "----FriendRspButton 上键");
                        return true;
                    }
                    // Down gives focus back to the card captured when this listener was built,
                    // which is the card that last gained focus.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (itemView != null) {
                            QLog.w("solo", 4, "request前焦点在"+((Activity) mContext).getWindow().getCurrentFocus());
                            itemView.requestFocus();
                            QLog.w("solo", 4, "itemView isShown: "+itemView.isShown());
                            QLog.w("solo", 4, "request后焦点在"+((Activity) mContext).getWindow().getCurrentFocus());
                            QLog.w("solo", 4, "itemView : "+itemView+", position: "+p+",isFocusable: "+itemView.isFocusable()+",isFocused: "+itemView.isFocused());

                        }
                        QLog.w("solo", 4, "----FriendRspButton 下键");
                        return true;
                    }
                    // Back is forwarded to MainActivity.onBackPressed and consumed.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && v.getContext() instanceof MainActivity) {
                        ((MainActivity) v.getContext()).onBackPressed();
                        return true;
                    }
                }
                // ACTION_UP events and any other key fall through to default handling.
                return false;
            }
        };

        return mBtnKeyListener;
    }

    /**
     * Called from the constructor. It finds the three buttons and the drag indicator in the root
     * view, but the contact tab in the whole activity window, which is why the context is cast to
     * Activity.
     */
    private void initBtn(){
        //获取button id
        mFriendRspButtonId = mContext.getResources().getIdentifier("id_btn_new_friend_rsp", "id", mContext.getPackageName());
        mFriendRspButton = (Button) mRootView.findViewById(mFriendRspButtonId);
        mAddContactButtonId = mContext.getResources().getIdentifier("id_btn_add_contact", "id", mContext.getPackageName());
        mAddContactButton = (Button) mRootView.findViewById(mAddContactButtonId);
        mEditContactButtonId = mContext.getResources().getIdentifier("id_btn_edit_contact", "id", mContext.getPackageName());
        mEditContactButton = (Button) mRootView.findViewById(mEditContactButtonId);
        int ContactTabId = mContext.getResources().getIdentifier("tv_title_contact", "id", mContext.getPackageName());
        mContactTab = (TextView) ((Activity)mContext).findViewById(ContactTabId);
        int DragIndicatorViewId = mContext.getResources().getIdentifier("id_new_friend_indicator", "id", mContext.getPackageName());
        mDragIndicatorView = (DragIndicatorView) mRootView.findViewById(DragIndicatorViewId);
        //首次进入时，第一个附加到窗口的item请求焦点
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

            @Override
            public void onChildViewAttachedToWindow(View view) {
                // mIsFirstIn belongs to each instance, so only the first child attached after this
                // adapter is built takes focus. Later attaches, including the same view after a
                // detach, leave focus alone.
                if(mIsFirstIn){
                    view.requestFocus();
                    logFocusState(view);
                    mIsFirstIn = false;
                    QLog.w("solo", 4, "----mBinderRecyclerView首次进入，第0个item请求焦点---");
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
    }

    /**
     * Implemented by callers to react to a card press.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Looks up the card's views once per inflated layout, so binding does not search the tree
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public FrameLayout holo;
        public RoundImageView bg;
        public RoundImageView icon;
        public RoundImageView hover;
        public TextView name;
        public TextView offline;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            //焦点框
            holo = (FrameLayout) itemView.findViewById(R.id.id_binder_friend_holo);
            //点击展开背景
            bg = (RoundImageView) itemView.findViewById(R.id.id_head_bg);
            //闭合头像
            icon = (RoundImageView) itemView.findViewById(R.id.id_head_icon);
            //展开头像背景
            hover = (RoundImageView) itemView.findViewById(R.id.id_head_hover);
            //昵称
            name = (TextView) itemView.findViewById(R.id.id_nick_name);
            //离线状态
            offline = (TextView) itemView.findViewById(R.id.id_offline);
            //支持滚动
            name.setSelected(true);
        }
    }

    //添加监听事件(处理item中onKey事件)
    public void setItemViewKeyListener(final View itemView, final int position){
        // Handles keys on a card: it debounces repeated presses, blocks movement past either end,
        // and sends Up toward the buttons.
        itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // mLastTime and mCurTime are static, so one debounce window is shared by every
                // card and every adapter instance.
                mCurTime = System.currentTimeMillis();
                long time = mCurTime - mLastTime;
                // A key down passes only if it comes at least getKeyRepeatDelay after the last
                // accepted down, and it then becomes the new reference. With a 50 ms delay, a down
                // 30 ms later is consumed and one 60 ms later passes. Other actions skip this
                // check.
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    if(time < ViewConfiguration.getKeyRepeatDelay()){
                        return true;
                    }else{
                        mLastTime = mCurTime;
                    }
                }

                if(event.getAction() != KeyEvent.ACTION_UP){

                    // The adapter position is read live, as is getItemCount(). Consuming the key
                    // keeps focus on the end item, and the list plays a shake instead.
                    int curPos = mRecyclerView.getChildAdapterPosition(itemView);
                    // A view that is detached or not yet laid out reports NO_POSITION, so the
                    // position captured at bind time is used instead.
                    if (curPos == RecyclerView.NO_POSITION) {
                        curPos = position;
                    }
                    // With 5 entries the last index is 4. Right on card 4 starts
                    // ShakeAnimator.startTranslateByPropertyAnim with -20 over 400 ms and is
                    // consumed, and Left on card 0 does the same with +20.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && curPos == getItemCount() - 1) {
                        ShakeAnimator.startTranslateByPropertyAnim(mRecyclerView, -20f, 400L);
                        QLog.w("solo", 4, "----最后一个item按右键保持不动 ");
                        return true;
                    }
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && curPos == 0) {
                        ShakeAnimator.startTranslateByPropertyAnim(mRecyclerView, 20f, 400L);
                        QLog.w("solo", 4, "----第"+curPos+"item按左键保持不动");
                        return true;
                    }
                    // Up prefers the friend request button when it is visible, else the add
                    // contact button. The key is consumed either way, so default focus search
                    // upward never runs from a card.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        if (mFriendRspButton != null && mFriendRspButton.getVisibility() == View.VISIBLE) {
                            mFriendRspButton.requestFocus();
                            QLog.w("solo", 4, "-------");

                        } else {
                            QLog.w("solo", 4, "request前焦点在"+((Activity) mContext).getWindow().getCurrentFocus());
                            if(mAddContactButton != null){
                                mAddContactButton.requestFocus();
                                QLog.w("solo", 4, "mAddContactButton isShown: "+mAddContactButton.isShown());
                                QLog.w("solo", 4, "request后焦点在"+((Activity) mContext).getWindow().getCurrentFocus());
                                QLog.w("solo", 4, ",isFocusable: "+mAddContactButton.isFocusable()+",isFocused: "+mAddContactButton.isFocused());
                            }
                        }
                        return true;
                    }
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        //好友列表为空时拦截下键
                        RecyclerView mFriendRecyclerView = (RecyclerView) mRootView.findViewById(R.id.id_friend_list);
                        // When friends are present, Down is not consumed here, and default focus
                        // search moves on.
                        if(mFriendRecyclerView.getAdapter().getItemCount() == 0){
                            return true;
                        }
                    }
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && v.getContext() instanceof MainActivity) {
                        ((MainActivity) v.getContext()).onBackPressed();
                        return true;
                    }

                    // Menu is consumed, so it has no other effect on a card.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                        QLog.w("菜单", 4, "按了菜单键");
                        return true;
                    }
                }
                // ACTION_UP events and keys not handled above return false.
                return false;
            }
        });
    }
    /**
     * 数据的增加
     * @param position
     */
    public void onDataRangeInsert( List<TXBinderInfo> data,int position, int itemCount){

        // The list passed in must already hold the new items from position to
        // position+itemCount-1. The reference is replaced before notifying so the next bind reads
        // the new data.
        mDatas = data;
        notifyItemRangeInserted(position, itemCount);
    }

    /**
     * 数据的删除
     * @param position
     */
    public void onDateRemove(List<TXBinderInfo> data,int position){

        // data must already lack the removed item; only that one position is notified.
        mDatas = data;
        notifyItemRemoved(position);
    }
    /**
     * 数据的删除
     * @param data
     * @param position
     * @param itemCount
     */
    public void onDataRangeRemove(List<TXBinderInfo> data,int position, int itemCount){

        // Works like the single removal, but for itemCount items starting at position.
        mDatas = data;
        notifyItemRangeRemoved(position, itemCount);
    }

    /**
     * 全部更新数据
     */
    public  void onAllDataChange(){
        // Notifies each index separately rather than the whole set. For 3 entries it sends changes
        // for 0, 1 and 2, and each rebind may call onItemUpdate again while the update flag is
        // set.
        int position = mDatas.size();
        for (int i = 0; i < position; i++) {
            notifyItemChanged(i);
        }
    }

    /**
     * 数据的刷新
     * @param position
     */
    public void onDateChange(List<TXBinderInfo> data,int position) {
        // Rebinds one card after the entry at position changed in the new list.
        mDatas = data;
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // The count follows whatever list was handed in last.
        return mDatas.size();
    }

}
