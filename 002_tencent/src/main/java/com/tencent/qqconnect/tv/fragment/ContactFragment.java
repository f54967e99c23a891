/*
 * ContactFragment shows a device's binders and device friends as two single-row horizontal lists,
 * keeps them in step with the SDK's shared lists through broadcasts, counts pending add-friend
 * requests on a badge, and keeps D-pad focus and a hover highlight on the list items. onCreateView
 * builds the views and adapters, wires listeners, registers the receiver, then runs onVisible and
 * getData to load both lists and the request messages. A list broadcast filters the SDK list,
 * diffs it against the fragment's list through NotifyDataChangeHelper, whose callbacks feed the
 * adapters, and then schedules a focus restore. The request count reaches the UI as handler
 * message 1112, which refreshes the badge and starts a repeating timer that redraws the hover and
 * refocuses binder item 0 when the window has lost focus. onDismiss cancels that timer, drops
 * pending handler work and sends 0 to both online-status updaters.
 */
package com.tencent.qqconnect.tv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.device.QLog;
import com.tencent.device.TXDeviceBaseManager;
import com.tencent.device.TXDeviceFriendManager;
import com.tencent.device.TXDeviceSDK;
import com.tencent.device.aio.db.DBUtil;
import com.tencent.device.info.TXBinderInfo;
import com.tencent.device.info.TXContactInfo;
import com.tencent.device.info.TXDeviceFriendInfo;
import com.tencent.device.info.TXMessageInfo;
import com.tencent.qqconnect.tv.CommonDef;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.activity.AddContactActivity;
import com.tencent.qqconnect.tv.activity.EditContactActivity;
import com.tencent.qqconnect.tv.activity.MainActivity;
import com.tencent.qqconnect.tv.activity.RspAddFreindActivity;
import com.tencent.qqconnect.tv.adapter.BinderListAdapter;
import com.tencent.qqconnect.tv.adapter.FriendListAdapter;
import com.tencent.qqconnect.tv.callback.OnItemUpdateListener;
import com.tencent.qqconnect.tv.callback.OnNotifyListChangeListener;
import com.tencent.qqconnect.tv.callback.OnRecordFocusViewListener;
import com.tencent.qqconnect.tv.callback.OnTabKeyDownListener;
import com.tencent.qqconnect.tv.focushelper.MyKeyDpadFocusChangeListener;
import com.tencent.qqconnect.tv.focushelper.MyTabKeyDpadListener;
import com.tencent.qqconnect.tv.notifydatahelper.NotifyDataChangeHelper;
import com.tencent.qqconnect.tv.service.TXDeviceService;
import com.tencent.qqconnect.tv.view.draggableIndicator.DragIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements DragIndicatorView.OnIndicatorDismiss, so dismissing an indicator comes back through
 * OnDismiss, which marks the messages under the given ID as read.
 */
public class ContactFragment extends BaseFragment implements DragIndicatorView.OnIndicatorDismiss {

    private RecyclerView mBinderRecyclerView;
    private RecyclerView mFriendRecyclerView;
    private Button mNewFriendRspButton;
    private Button mEditContactButton;
    private Button mAddContactButton;
    private DragIndicatorView mNewFriendRspIndicator;
    private FrameLayout mBtnFrameLayout;

    /**
     * The same list objects are passed to the adapter constructors and later to
     * NotifyDataChangeHelper as the old list, and getData clears and refills them in place without
     * replacing them.
     */
    private List<TXBinderInfo> mBinderDatas;
    private List<TXDeviceFriendInfo> mFriendDatas;
    private BinderListAdapter mBinderListAdapter;
    private FriendListAdapter mFriendListAdapter;


    private NotifyReceiver mNotifyReceiver;

    /**
     * Pending add-friend requests shown on the badge. getFriendReqMessages sets it to the size of
     * the request set, a new-request broadcast adds one, and a friend-list broadcast subtracts one
     * for each sender who has become a binder or friend.
     */
    private int mAddFriendRequestCount;

    /**
     * Sender uins kept as strings so the broadcast path and the database path share one key form.
     * It stays null until the first getFriendReqMessages result, and until then new-request
     * broadcasts are ignored.
     */
    private HashSet<String> mReceiveAddFriendReqSet;

    /**
     * These focus fields are static, so every instance of the fragment and any other class share
     * one copy. The update flags are set to true by the receiver and read by
     * setContactTabFocusAfterUpdateorFirstIn; the positions come from the adapters' record-focus
     * callbacks.
     */
    public static boolean mIsBinderUpdate = false;
    public static boolean mIsBinderItemInFocus = false;
    public static boolean mIsScrolltoLoseBinderFocus = false;
    public static int mCurFocusBinderPosition = 0;
    public static int mLastFocusBinderPosition = 0;
    public static int mCurFocusBinderContinueCount = 0;

    /**
     * Friend-list counterparts of the binder focus fields above, read the same way by the focus
     * restore and the hover animation.
     */
    public static boolean mIsFriendUpdate = false;
    public static boolean mIsFriendItemInFocus = false;
    public static boolean mIsScrolltoLoseFriendFocus = false;
    public static int mCurFocusFriendPosition = 0;
    public static int mLastFocusFriendPosition = 0;
    public static int mCurFocusFriendContinueCount = 0;

    private OnItemUpdateListener mOnContactItemUpdateListener;

    /**
     * Created with the fragment. onDismiss cancels and nulls it, and setTimerSchedule makes a new
     * one when it finds null, because a cancelled java.util.Timer refuses further tasks.
     */
    Timer mTimer = new Timer();
    public Handler mHandler;

    /**
     * Turns true once a timer-driven attempt has focused binder item 0, which stops further
     * attempts; reset clears it on dismiss.
     */
    private boolean mIsSettingFocusSuccess = false;

    /**
     * Static, so after the first onCreateView it stays true for later instances too; it keeps
     * onVisible from starting the SDK and database work before the views exist.
     */
    private static boolean mIsCreated = false;

    OnNotifyListChangeListener mListChangeListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: adapters need the recycler views found by initViews, initEvents sets
        // listeners on those adapters and creates mHandler, and mHandler must exist before
        // onVisible's request query posts message 1112. mIsCreated is set just before onVisible so
        // that its guarded block runs.
        super.onCreateView(inflater, container, savedInstanceState);
        QLog.w("solo", 4, "----ContactFragment onCreateView---");
        View rootView = inflater.inflate(R.layout.contact_layout, container, false);

        initViews(rootView);
        initAdapter(rootView);
        mBinderRecyclerView.setAdapter(mBinderListAdapter);
        mFriendRecyclerView.setAdapter(mFriendListAdapter);
        // One span in the horizontal orientation gives a single scrolling row; scrollToBinderItem
        // and the hover lookups cast to this manager type.
        mBinderRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(
                1, StaggeredGridLayoutManager.HORIZONTAL));
        mFriendRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(
                1, StaggeredGridLayoutManager.HORIZONTAL));
        initEvents();
        registerBroadCastReceiver();
        mIsCreated = true;
        onVisible();
        getData();
        return rootView;
    }

    private void registerBroadCastReceiver() {
        // Only senders holding CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT reach the receiver, and
        // the null scheduler makes onReceive run on the main thread. onDestroyView unregisters it.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("BinderListChange");
        filter.addAction("OnFriendListChange");
        filter.addAction("ACTION_ON_RECEIVE_REQUEST_ADD_FRIEND");
        mNotifyReceiver = new NotifyReceiver();
        mContext.registerReceiver(mNotifyReceiver, filter, CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT, null);
    }

    private void initEvents() {
        // A Handler built with no looper argument binds to the creating thread's looper, here the
        // UI thread. Message 1112 comes from getFriendReqMessages once the request count is known;
        // each one refreshes the badge and schedules another timer task.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1112) {
                    updateNewFriendReqButton();
                    setTimerSchedule();
                }
            }
        };

        mBinderListAdapter.setOnItemClickListener(new BinderListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // pos indexes mBinderDatas directly, so the adapter positions must match that
                // list's order.
                TXBinderInfo contactInfo = mBinderDatas.get(pos);
                mActivity.startVideoChat(contactInfo);
            }
        });

        mFriendListAdapter.setOnItemClickListener(new FriendListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                TXDeviceFriendInfo contactInfo = mFriendDatas.get(pos);
                mActivity.startVideoChat(contactInfo);
            }
        });

        mNewFriendRspButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent friendIntent = new Intent(mContext, RspAddFreindActivity.class);
                startActivity(friendIntent);
            }
        });
        // Besides recording the position, a focused binder item becomes the contact tab's down-key
        // target, so pressing down from the tab returns to it; the friend listener below records
        // only the position.
        mBinderListAdapter.setOnRecordFocusViewListener(new OnRecordFocusViewListener() {
            @Override
            public void onRecordFocusView(View view, int position) {
                setContactTabNextFocustoRecordView(view);
                mCurFocusBinderPosition = position;
            }
        });

        mFriendListAdapter.setOnRecordFocusViewListener(new OnRecordFocusViewListener() {
            @Override
            public void onRecordFocusView(View view, int position) {
                mCurFocusFriendPosition = position;
            }
        });

        // Called by both adapters and by the receiver after a list change. The restore waits 50 ms
        // so that holders bound by the new layout can be found by
        // findViewHolderForAdapterPosition, which returns null for positions that are not laid
        // out.
        mOnContactItemUpdateListener = new OnItemUpdateListener() {
            @Override
            public void onItemUpdate() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setContactTabFocusAfterUpdateorFirstIn();
                    }
                }, 50);
            }
        };

        mBinderListAdapter.setOnContactItemUpdateListener(mOnContactItemUpdateListener);
        mFriendListAdapter.setOnContactItemUpdateListener(mOnContactItemUpdateListener);
        MyKeyDpadFocusChangeListener tvContactListener = MyTabKeyDpadListener.getContactTabKeyListener(mContext);
        // Only a tab key press resets the down target, always to binder item 0, and only if that
        // item currently has a holder.
        tvContactListener.setonTabKeyDownListener(new OnTabKeyDownListener() {
            @Override
            public void onTabKeyDown(boolean isTabKey) {
                if (isTabKey) {
                    setContactTabNextFocustoBinderItem(0);
                }
            }
        });
        // NotifyDataChangeHelper reports the difference between the old and new lists through
        // these callbacks; each one passes the new list and the positions to the matching adapter,
        // and does nothing if the adapter is null.
        mListChangeListener = new OnNotifyListChangeListener() {
            @Override
            public void onNotifyBinderListChange(List<TXBinderInfo> binderList, int position) {
                if (mBinderListAdapter != null) {
                    mBinderListAdapter.onDateChange(binderList, position);
                }
            }

            @Override
            public void onNotifyBinderListRemove(List<TXBinderInfo> binderList, int position) {
                if (mBinderListAdapter != null) {
                    mBinderListAdapter.onDateRemove(binderList, position);
                }
            }

            @Override
            public void onNotifyBinderListRangeRemove(List<TXBinderInfo> binderList, int positionStart, int itemCount) {
                if (mBinderListAdapter != null) {
                    mBinderListAdapter.onDataRangeRemove(binderList, positionStart, itemCount);
                }
            }

            @Override
            public void onNotifyBinderListRangeInsert(List<TXBinderInfo> binderList, int positionStart, int itemCount) {
                if (mBinderListAdapter != null) {
                    mBinderListAdapter.onDataRangeInsert(binderList, positionStart, itemCount);
                }

            }


            @Override
            public void onNotifyFriendListChange(List<TXDeviceFriendInfo> friendList, int position) {
                if (mFriendListAdapter != null) {
                    mFriendListAdapter.onDateChange(friendList, position);
                }
            }

            @Override
            public void onNotifyFriendListRemove(List<TXDeviceFriendInfo> friendList, int position) {
                if (mFriendListAdapter != null) {
                    mFriendListAdapter.onDateRemove(friendList, position);
                }
            }

            @Override
            public void onNotifyFriendListRangeRemove(List<TXDeviceFriendInfo> friendList, int positionStart, int itemCount) {
                if (mFriendListAdapter != null) {
                    mFriendListAdapter.onDataRangeRemove(friendList, positionStart, itemCount);
                }
            }

            @Override
            public void onNotifyFriendListRangeInsert(List<TXDeviceFriendInfo> friendList, int positionStart, int itemCount) {
                if (mFriendListAdapter != null) {
                    mFriendListAdapter.onDataRangeInsert(friendList, positionStart, itemCount);
                }
            }
        };

        mEditContactButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Binders come first, then friends, in one list under the "contact" extra; both
                // lists can be added because both element types are assignable to TXContactInfo.
                ArrayList<TXContactInfo> infoList = new ArrayList<>();
                infoList.addAll(mBinderDatas);
                infoList.addAll(mFriendDatas);
                Intent intent = new Intent(mActivity, EditContactActivity.class);
                intent.putParcelableArrayListExtra("contact", infoList);
                startActivity(intent);
            }
        });
        mAddContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AddContactActivity.class);
                startActivity(intent);
            }
        });

        // Each button gets its own listener from getFocusChangeListener; only the request button
        // is null-checked.
        mEditContactButton.setOnFocusChangeListener(getFocusChangeListener());
        mAddContactButton.setOnFocusChangeListener(getFocusChangeListener());
        if (mNewFriendRspButton != null) {
            mNewFriendRspButton.setOnFocusChangeListener(getFocusChangeListener());
        }
    }

    private void initAdapter(View rootView) {
        // Fresh lists on each view creation; the adapters are built around them and around the
        // recycler views found in initViews.
        mBinderDatas = new ArrayList<>();
        mFriendDatas = new ArrayList<>();
        mBinderListAdapter = new BinderListAdapter(mContext, rootView, mBinderDatas, mBinderRecyclerView);
        mFriendListAdapter = new FriendListAdapter(mContext, mFriendDatas, mFriendRecyclerView);
    }

    private void initViews(View rootView) {
        mBinderRecyclerView = (RecyclerView) rootView.findViewById(R.id.id_binder_list);
        mFriendRecyclerView = (RecyclerView) rootView.findViewById(R.id.id_friend_list);
        mNewFriendRspButton = (Button) rootView.findViewById(R.id.id_btn_new_friend_rsp);
        mNewFriendRspIndicator = (DragIndicatorView) rootView.findViewById(R.id.id_new_friend_indicator);
        mEditContactButton = (Button) rootView.findViewById(R.id.id_btn_edit_contact);
        mAddContactButton = (Button) rootView.findViewById(R.id.id_btn_add_contact);
        mBtnFrameLayout = (FrameLayout) rootView.findViewById(R.id.id_contact_fl);
    }

    /**
     * The three checks run independently. With the binder list updated and a binder item focused,
     * that item is refocused. With neither list holding focus, the tab's down target and the
     * adapter's button focus link go to the recorded binder position; for example, position 3 with
     * no holder on screen only logs and keeps the previous target. With the friend list updated
     * and a friend focused, the friend item is refocused.
     */
    private void setContactTabFocusAfterUpdateorFirstIn() {
        QLog.w("solo", 4, "----setContactTabFocusAfterUpdateorFirstIn---mIsBinderUpdate: " + mIsBinderUpdate +
                ",mIsBinderItemInFocus: " + mIsBinderItemInFocus +
                ", mCurFocusBinderPosition:" + mCurFocusBinderPosition +
                ", mCurFocusFriendPosition" + mCurFocusFriendPosition +
                ",mIsFriendUpdate: " + mIsFriendUpdate + ",mIsFriendItemInFocus: " + mIsFriendItemInFocus);
        if (mIsBinderUpdate && mIsBinderItemInFocus && !mIsFriendItemInFocus) {
            QLog.w("solo", 4, "----联系人item " + mCurFocusBinderPosition + " request focus---");
            setFocustoBinderItem(mCurFocusBinderPosition);
        }
        if (!mIsBinderItemInFocus && !mIsFriendItemInFocus) {
            QLog.w("solo", 4, "----联系人需要先滚动到item " + mCurFocusBinderPosition + "再设置焦点---");
            setContactTabNextFocustoBinderItem(mCurFocusBinderPosition);
            if (mBinderListAdapter != null) {
                QLog.w("solo", 4, "----联系人设置好友请求btn->item ---" + mCurFocusBinderPosition);
                mBinderListAdapter.setBtnNextFocusProperty(getBinderItem(mCurFocusBinderPosition), mCurFocusBinderPosition);
            }
        }
        if (mIsFriendUpdate && mIsFriendItemInFocus && !mIsBinderItemInFocus) {
            QLog.w("solo", 4, "----好友item " + mCurFocusFriendPosition + " request focus---");
            setFocustoFriendItem(mCurFocusFriendPosition);
        }
    }

    /**
     * Points the contact tab's down key at the given view through the shared tab key listener.
     */
    private void setContactTabNextFocustoRecordView(View recordFocusView) {
        MyKeyDpadFocusChangeListener tvContactListener = MyTabKeyDpadListener.getContactTabKeyListener(mContext);
        tvContactListener.setKeyDownFocusView(recordFocusView);
        QLog.w("solo", 4, "----联系人tab 按下键跳转到---" + recordFocusView);
    }

    /**
     * If the position has no laid-out holder the previous down target stays in place and only a
     * log line is written.
     */
    private void setContactTabNextFocustoBinderItem(int position) {
        MyKeyDpadFocusChangeListener tvContactListener = MyTabKeyDpadListener.getContactTabKeyListener(mContext);
        View item = getBinderItem(position);
        if (item != null) {
            QLog.w("solo", 4, "----联系人tab 按下键跳转到pos " + position + "---" + item);
            tvContactListener.setKeyDownFocusView(item);
        } else {
            QLog.w("solo", 4, "----设置下个焦点时联系人pos " + position + "为空 ---");
        }
    }

    /**
     * Reports whether the item ended up focused right after requestFocus, and false when the
     * position has no holder; the timer uses the result to stop retrying.
     */
    private boolean setFocustoBinderItem(int position) {
        View item = getBinderItem(position);
        boolean focused = false;
        if (item != null) {
            item.requestFocus();
            QLog.w("solo", 4, "----联系人pos " + position + "请求焦点,结果：" + item.isFocused() + "," + item);
            focused = item.isFocused();
        } else {
            QLog.w("solo", 4, "----联系人pos " + position + "请求焦点时为空 ---");
        }
        return focused;
    }

    /**
     * An offset of 0 aligns the item with the row's start edge; the flag records that the scroll
     * may have moved focus away from a binder item.
     */
    private void scrollToBinderItem(int position) {
        if (mBinderRecyclerView != null && mBinderRecyclerView.getLayoutManager() != null) {
            StaggeredGridLayoutManager mLayoutManager = (StaggeredGridLayoutManager) mBinderRecyclerView.getLayoutManager();
            mLayoutManager.scrollToPositionWithOffset(position, 0);
            QLog.w("solo", 4, "----绑定者滚动到第" + position + "个position ");
            mIsScrolltoLoseBinderFocus = true;
        }
    }


    /**
     * Returns the item view only for a position that currently has a holder, otherwise null.
     */
    private View getBinderItem(int position) {
        RecyclerView.ViewHolder viewHolder = mBinderRecyclerView.findViewHolderForAdapterPosition(position);
        return viewHolder != null ? viewHolder.itemView : null;
    }

    /**
     * The cast relies on the binder list holding BinderListAdapter.MyViewHolder instances; null
     * when the position has no holder.
     */
    private View getBinderItemHover(int position) {
        BinderListAdapter.MyViewHolder viewHolder = (BinderListAdapter.MyViewHolder) mBinderRecyclerView.findViewHolderForAdapterPosition(position);
        return viewHolder != null ? viewHolder.hover : null;
    }

    /**
     * Friend-list version of setFocustoBinderItem, without a result; a missing holder is only
     * logged.
     */
    private void setFocustoFriendItem(int position) {
        View item = getFriendItem(position);
        if (item != null) {
            item.requestFocus();
            QLog.w("solo", 4, "----好友pos " + position + "请求焦点,结果：" + item.isFocused() + "," + item);
        } else {
            QLog.w("solo", 4, "----好友pos " + position + "请求焦点时为空 ---");
        }
    }

    private void scrollToFriendItem(int position) {
        if (mFriendRecyclerView != null && mFriendRecyclerView.getLayoutManager() != null) {
            StaggeredGridLayoutManager mLayoutManager = (StaggeredGridLayoutManager) mFriendRecyclerView.getLayoutManager();
            mLayoutManager.scrollToPositionWithOffset(position, 0);
            QLog.w("solo", 4, "----好友滚动到第" + position + "个position ");
            mIsScrolltoLoseFriendFocus = true;
        }
    }


    /**
     * Same lookup as getBinderItem against the friend list.
     */
    private View getFriendItem(int position) {
        RecyclerView.ViewHolder viewHolder = mFriendRecyclerView.findViewHolderForAdapterPosition(position);
        return viewHolder != null ? viewHolder.itemView : null;
    }

    /**
     * Same as getBinderItemHover, relying on FriendListAdapter.MyViewHolder holders.
     */
    private View getFriendItemHover(int position) {
        FriendListAdapter.MyViewHolder viewHolder = (FriendListAdapter.MyViewHolder) mFriendRecyclerView.findViewHolderForAdapterPosition(position);
        return viewHolder != null ? viewHolder.hover : null;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (mIsCreated) {
            int updateBinderListSec = 30;
            TXDeviceFriendManager.updateBinderListOnlineStatus(updateBinderListSec);
            TXDeviceBaseManager.updateBinderListOnlineStatus(updateBinderListSec);
            getFriendReqMessages();
        }

        QLog.w("solo", 4, "----ContactFragment onVisible---");
    }

    /**
     * Runs once per 1112 message; the timer is recreated here after onDismiss has cancelled and
     * nulled it.
     */
    private void setTimerSchedule() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // The task is timed on the Timer's own thread, first at once and then every 2000 ms, and
        // posts its work to mHandler, so that the lists' holders and views are read on the thread
        // that created the handler in onCreateView. Each 1112 message schedules one more such
        // task, and all of them stop only when onDismiss cancels the timer.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setHoverAnim();
                        TextView contactTab = (TextView) mActivity.findViewById(R.id.tv_title_contact);
                        // A null mContext short-circuits past the cast; otherwise the restore is
                        // tried only when the window has no focused view and the contact title is
                        // present.
                        if (mContext == null || ((MainActivity) mContext).getWindow().getCurrentFocus() == null) {
                            if (contactTab != null) {
                                if (!mIsSettingFocusSuccess) {
                                    // The attempt is posted again so it runs after the hover work
                                    // already queued on the same handler, and it stops being tried
                                    // once it has returned true.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mIsSettingFocusSuccess =
                                                    setFocustoBinderItem(0);
                                            QLog.w("solo", 4, "----联系人页卡焦点消失了，重新设置焦点在绑定者item 0上---");
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            }
        }, 0, 2000);
    }

    /**
     * Logs the four focus flags of the given view, which must not be null.
     */
    private void logFocusState(View view) {
        QLog.w("solod", 2, "view: " + view + "hasFocusable: " + view.hasFocusable() + ",hasFocus: " + view.hasFocus()
                + ",isFocusable: " + view.isFocusable() + ",isFocused: " + view.isFocused());
    }

    /**
     * resetHover posts its clearing first and this method posts the new highlight afterwards on
     * the same handler, so the clear always runs before the current item's animation starts.
     * Holders are looked up now, but the views change only when the posts run.
     */
    private void setHoverAnim() {
        resetHover();
        if (mIsBinderItemInFocus) {
            final View curHover = getBinderItemHover(mCurFocusBinderPosition);
            if (curHover != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        curHover.setBackgroundResource(R.drawable.contact_hover);
                        curHover.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_infinite));
                        QLog.w("soso", 4, "binder设置一下hover");
                    }
                });
            }
        }
        if (mIsFriendItemInFocus) {
            final View curHover = getFriendItemHover(mCurFocusFriendPosition);
            if (curHover != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        curHover.setBackgroundResource(R.drawable.contact_hover);
                        curHover.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_infinite));
                        QLog.w("soso", 4, "friend设置一下hover");
                    }
                });
            }
        }
    }

    /**
     * Counts come from the SDK's shared lists, not the adapters' lists, and positions with no
     * holder return null and are skipped; for example, five binders with three on screen clear
     * three hovers.
     */
    private void resetHover() {
        int binderSize = TXDeviceSDK.mBinderList.size();
        for (int i = 0; i < binderSize; i++) {
            final View curBinderHover = getBinderItemHover(i);
            if (curBinderHover != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        curBinderHover.setBackgroundResource(0);
                        curBinderHover.clearAnimation();
                    }
                });
            }
        }

        int friendSize = TXDeviceSDK.mDeviceFriendList.size();
        for (int i = 0; i < friendSize; i++) {
            final View curFriendHover = getFriendItemHover(i);
            if (curFriendHover != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        curFriendHover.setBackgroundResource(0);
                        curFriendHover.clearAnimation();
                    }
                });
            }
        }
    }

    /**
     * Clears the focus retry counters and the flag, so the next showing may retry focus on binder
     * item 0 again.
     */
    private void reset() {
        mCurFocusBinderContinueCount = 0;
        mCurFocusFriendContinueCount = 0;
        mIsSettingFocusSuccess = false;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        reset();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            QLog.w("solo", 4, "----联系人页卡 task取消 ondismiss---");
            mTimer = null;
        }
        TXDeviceFriendManager.updateBinderListOnlineStatus(0);
        TXDeviceBaseManager.updateBinderListOnlineStatus(0);
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        QLog.w("solo", 4, "----ContactFragment onDismiss---");
    }

    @Override
    public void onResume() {
        super.onResume();
        mBinderListAdapter.onAllDataChange();

        QLog.w("solo", 4, "----ContactFragment onResume---");
    }

    @Override
    public void onPause() {
        super.onPause();

        QLog.w("solo", 4, "----ContactFragment onPause---");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mContext.unregisterReceiver(mNotifyReceiver);
        QLog.w("solo", 4, "----ContactFragment onDestroyView---");
    }

    /**
     * The intent filter matches only the three actions handled below, so the action is never null
     * here.
     */
    public class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("BinderListChange")) {
                // Sorts the shared SDK list in place so owners precede sharers. Other type pairs
                // compare equal, and Collections.sort is stable, so their order is kept; for
                // example, [sharer A, owner B, sharer C] becomes [owner B, sharer A, sharer C].
                Collections.sort(TXDeviceSDK.mBinderList, new Comparator<TXBinderInfo>() {
                    @Override
                    public int compare(TXBinderInfo o1, TXBinderInfo o2) {
                        int i = 0;
                        if (o1.type == TXBinderInfo.BINDER_TYPE_OWNER && o2.type == TXBinderInfo.BINDER_TYPE_SHARER) {
                            i = -1;
                        } else if (o1.type == TXBinderInfo.BINDER_TYPE_SHARER && o2.type == TXBinderInfo.BINDER_TYPE_SHARER) {
                            i = 0;
                        } else if (o1.type == TXBinderInfo.BINDER_TYPE_SHARER && o2.type == TXBinderInfo.BINDER_TYPE_OWNER) {
                            i = 1;
                        }
                        return i;
                    }
                });

                // Only entries with contactType 1 form the new list. The update flag is set before
                // the diff so that the focus restore queued afterwards treats the binder list as
                // changed.
                List<TXBinderInfo> curBinderDatas = new ArrayList<>();
                for (TXBinderInfo friend : TXDeviceSDK.mBinderList) {
                    if (friend.contactType == 1) {
                        curBinderDatas.add(friend);
                    }
                }
                mIsBinderUpdate = true;
                NotifyDataChangeHelper.notifyAfterBinderListChange(mBinderDatas, curBinderDatas, mListChangeListener);
                mOnContactItemUpdateListener.onItemUpdate();
            } else if (action.equals("OnFriendListChange")) {
                // The friend branch keeps only entries with contactType 2, then diffs and queues
                // the same focus restore.
                List<TXDeviceFriendInfo> curFriendDatas = new ArrayList<>();
                QLog.e("TXDeviceFriendInfo", 4, "change TXDeviceFriendInfo size: " + TXDeviceSDK.mDeviceFriendList.size());
                for (TXDeviceFriendInfo friend : TXDeviceSDK.mDeviceFriendList) {
                    if (friend.contactType == 2) {
                        curFriendDatas.add(friend);
                    }
                }
                mIsFriendUpdate = true;
                NotifyDataChangeHelper.notifyAfterFriendListChange(mFriendDatas, curFriendDatas, mListChangeListener);
                mOnContactItemUpdateListener.onItemUpdate();

                // Once a requester appears as a binder or friend, the request is no longer
                // pending, so its uin leaves the set and the badge count drops by one.
                if (mReceiveAddFriendReqSet != null && mReceiveAddFriendReqSet.size() > 0) {
                    Iterator<String> iterator = mReceiveAddFriendReqSet.iterator();
                    while (iterator.hasNext()) {
                        String uin = iterator.next();
                        if (TXDeviceSDK.isBinderOrDeviceFriend(Long.valueOf(uin))) {
                            // a handled request is counted down only once
                            iterator.remove();
                            mAddFriendRequestCount--;
                            updateNewFriendReqButton();
                        }
                    }
                }
            } else if (action.equals("ACTION_ON_RECEIVE_REQUEST_ADD_FRIEND")) {
                // The uin is turned into a string to match the sender strings stored by
                // getFriendReqMessages. Because the badge may have just appeared, the focused
                // binder item's button focus link is set again.
                TXDeviceFriendInfo contact = intent.getParcelableExtra("contact");
                // 去除重复的添加请求
                if (contact != null) {
                    if (mReceiveAddFriendReqSet != null && !mReceiveAddFriendReqSet.contains(contact.uin + "")) {
                        mReceiveAddFriendReqSet.add(contact.uin + "");
                        mAddFriendRequestCount++;
                        updateNewFriendReqButton();
                        if (mBinderListAdapter != null) {
                            mBinderListAdapter.setBtnNextFocusProperty(getBinderItem(mCurFocusBinderPosition), mCurFocusBinderPosition);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void OnDismiss(DragIndicatorView view, String ID) {
        DBUtil.getInstance().setMessagesReaded(ID);
    }

    /**
     * A count of 3 shows the button, badge and frame with the text "3"; a count of 0 or less hides
     * all three with GONE and empties the badge text.
     */
    private void updateNewFriendReqButton() {
        if (mAddFriendRequestCount > 0) {
            mNewFriendRspButton.setVisibility(View.VISIBLE);
            mNewFriendRspIndicator.setVisibility(View.VISIBLE);
            mBtnFrameLayout.setVisibility(View.VISIBLE);
            String text = mAddFriendRequestCount + "";
            mNewFriendRspIndicator.setText(text);
        } else {
            mNewFriendRspButton.setVisibility(View.GONE);
            mNewFriendRspIndicator.setVisibility(View.GONE);
            mBtnFrameLayout.setVisibility(View.GONE);
            mNewFriendRspIndicator.setText("");
        }
    }

    /**
     * Both lists are requested separately. The binder result gets the same owner-first sort as the
     * broadcast path, and only entries with contactType 1 are kept and marked online; the friend
     * result keeps entries with contactType 2. Each callback clears its list before refilling it
     * and then redraws the adapter.
     */
    private void getData() {
        TXDeviceBaseManager.getBinderList(new TXDeviceBaseManager.OnGetBinderListListener() {
            @Override
            public void onResult(int retcode, ArrayList<TXBinderInfo> data) {
                Collections.sort(data, new Comparator<TXBinderInfo>() {
                    @Override
                    public int compare(TXBinderInfo o1, TXBinderInfo o2) {
                        int i = 0;
                        if (o1.type == TXBinderInfo.BINDER_TYPE_OWNER && o2.type == TXBinderInfo.BINDER_TYPE_SHARER) {
                            i = -1;
                        } else if (o1.type == TXBinderInfo.BINDER_TYPE_SHARER && o2.type == TXBinderInfo.BINDER_TYPE_SHARER) {
                            i = 0;
                        } else if (o1.type == TXBinderInfo.BINDER_TYPE_SHARER && o2.type == TXBinderInfo.BINDER_TYPE_OWNER) {
                            i = 1;
                        }
                        return i;
                    }
                });
                mBinderDatas.clear();
                for (TXBinderInfo binder : data) {
                    if (binder.contactType == 1) {
                        mBinderDatas.add(binder);
                        binder.onLine = 1;
                    }
                }
                mBinderListAdapter.notifyDataSetChanged();
            }
        });
        TXDeviceFriendManager.getFriendList(new TXDeviceFriendManager.OnGetFriendListListener() {
            @Override
            public void onResult(int retcode, ArrayList<TXDeviceFriendInfo> data) {
                mFriendDatas.clear();
                QLog.e("TXDeviceFriendInfo", 4, "TXDeviceFriendInfo size: " + data.size());
                for (TXDeviceFriendInfo friend : data) {
                    if (friend.contactType == 2) {
                        friend.onLine = 1;
                        mFriendDatas.add(friend);
                    }
                }
                mFriendListAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * With no database rows, the in-memory request list from TXDeviceService is used instead.
     * Unread requests from senders who are already binders or friends are marked read and saved;
     * other unread senders go into a new set, so repeated requests count once. For example, unread
     * requests from 10, 10 and 20, with 20 already a friend, give the set {10} and a count of 1.
     * The count reaches the UI through message 1112 on mHandler.
     */
    private void getFriendReqMessages() {
        DBUtil.getInstance().getFriendReqMessagesByUin(new DBUtil.OnGetMessagesByUinListener() {
            @Override
            public void onResult(ArrayList<TXMessageInfo> data, int msgNum) {
                ArrayList<TXMessageInfo> _data = new ArrayList<>();
                if (data == null || data.size() == 0) {
                    _data.addAll(TXDeviceService.mFriendRequestList);
                } else {
                    _data.addAll(data);
                }
                mReceiveAddFriendReqSet = new HashSet<>();
                for (TXMessageInfo info : _data) {
                    if (!info.readed) {
                        if (TXDeviceSDK.isBinderOrDeviceFriend(Long.valueOf(info.sender))) {
                            info.readed = true;
                            DBUtil.getInstance().saveMessage(info);
                        } else {
                            if (!mReceiveAddFriendReqSet.contains(info.sender)) {
                                mReceiveAddFriendReqSet.add(info.sender);
                            }
                        }
                    }
                }
                mAddFriendRequestCount = mReceiveAddFriendReqSet.size();
                mHandler.sendEmptyMessage(1112);
            }
        });
    }

    /**
     * Gaining focus plays the enlarge animation and losing it plays the shrink animation; for the
     * request button the badge animates along with it.
     */
    private View.OnFocusChangeListener getFocusChangeListener() {
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.edit_contact_scale_enlarge));
                    if (v.getId() == R.id.id_btn_new_friend_rsp && mNewFriendRspIndicator != null) {
                        mNewFriendRspIndicator.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.dragger_indicator_enlarge));
                    }
                } else {
                    v.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.edit_contact_scale_decrease));
                    if (v.getId() == R.id.id_btn_new_friend_rsp && mNewFriendRspIndicator != null) {
                        mNewFriendRspIndicator.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.dragger_indicator_decrease));
                    }
                }
            }
        };
        return listener;
    }

}
