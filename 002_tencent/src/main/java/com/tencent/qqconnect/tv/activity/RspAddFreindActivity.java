/*
 * Lists pending device-friend requests and lets the user accept or dismiss each one. Requests are
 * read from the database through DBUtil, falling back to TXDeviceService.mFriendRequestList when
 * the database returns none. They are filtered to one per sender who is not already a binder or
 * friend, and a message to mUIHandler then builds the RecyclerView adapter and its click handlers.
 * Accepting calls confirmAddFriend and renames the new friend. Both accepting and dismissing mark
 * the message read, save it, drop it from the service list, and close the screen once no requests
 * remain. A registered receiver appends rows for requests that arrive while the list is showing.
 */
package com.tencent.qqconnect.tv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.tencent.device.QLog;
import com.tencent.device.TXDeviceFriendManager;
import com.tencent.device.TXDeviceSDK;
import com.tencent.device.aio.db.DBUtil;
import com.tencent.device.info.TXContactInfo;
import com.tencent.device.info.TXMessageInfo;
import com.tencent.qqconnect.tv.CommonDef;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.adapter.FriendRspAdapter;
import com.tencent.qqconnect.tv.bean.NewFriendRspBean;
import com.tencent.qqconnect.tv.service.TXDeviceService;
import com.tencent.qqconnect.tv.view.util.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RspAddFreindActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    /**
     * Backing list shared with FriendRspAdapter; the positions passed to the click callbacks index
     * into it.
     */
    private List<NewFriendRspBean> mDatas = new ArrayList<>();
    private FriendRspAdapter mFriendRspAdapter;
    private BroadcastHandler mBroadcastHandler;
    private ArrayList<TXMessageInfo> mFilterMsg = new ArrayList<>();
    /**
     * Created on the activity's thread, so data2View runs on that thread whenever initData's
     * callback posts what 1111, whichever thread the callback itself ran on.
     */
    private Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1111){
                data2View();
            }
        }
    };
    /**
     * Builds the adapter over mDatas and only then calls initEvents, because the click listener is
     * set on the adapter. Until this runs, mFriendRspAdapter is null and the receiver ignores
     * incoming requests.
     */
    private void data2View() {
        mFriendRspAdapter = new FriendRspAdapter(RspAddFreindActivity.this,mDatas);
        mRecyclerView.setAdapter(mFriendRspAdapter);
        //设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RspAddFreindActivity.this,LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(RspAddFreindActivity.this, 1));
        initEvents();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rsp_add_friend);
        initData();
        // Because data2View runs from a queued message, initView has already set mRecyclerView
        // before the adapter is attached, even if the database callback fires inside initData.
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_ON_RECEIVE_REQUEST_ADD_FRIEND");
        mBroadcastHandler = new BroadcastHandler();
        // Only broadcasts sent by holders of CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT reach
        // this receiver; onDestroy unregisters it.
        registerReceiver(mBroadcastHandler, filter, CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT,null);
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from unregistering is caught so that destruction still reaches
            // super.onDestroy().
            unregisterReceiver(mBroadcastHandler);
        }catch (Exception e){

        }
        super.onDestroy();
    }

    private void initEvents() {
        mFriendRspAdapter.setOnItemClickListener(new FriendRspAdapter.OnItemClickListener(){
            @Override
            public void onItemAddClick(final View view, final int pos, final String nick) {
                // The bean is captured before its row is removed, so the callback still holds
                // this request and looks up its current position.
                final NewFriendRspBean bean = mDatas.get(pos);
                final TXContactInfo contact = bean.contact;
                // A request without contact info or a remark cannot be confirmed, so the action
                // sheet reports this and the row's button is disabled.
                if(contact == null||contact.remark==null){
                    showActionSheet(null,"无数据","确定");
                    view.setEnabled(false);
                }else{
                    // Confirms using the contact's uin and remark. The result arrives
                    // asynchronously, and by then other rows may have been removed, which shifts
                    // positions.
                    TXDeviceFriendManager.confirmAddFriend(Long.valueOf(contact.uin), contact.remark, true, new TXDeviceFriendManager.OnConfirmAddFriendListener() {
                        @Override
                        public void onResult(int result) {
                            Log.d("confirmAddFriend","result:"+result);
                            // On success, the row is removed at the bean's current index (skipped
                            // if it is already gone). The friend's remark is then set to the nick
                            // passed by the adapter plus a fixed suffix, and the request is
                            // retired through updateData.
                            if(result ==0){
                                int current = mDatas.indexOf(bean);
                                if (current >= 0) {
                                    mFriendRspAdapter.delData(current);
                                }
                                TXDeviceFriendManager.modifyFriendRemark(contact.uin, nick + "的电视", null);
                                updateData(bean);
                            }else{
                                // Failures use the same code table as ReqAddFriendActivity. The
                                // row stays, but its button is disabled so the request cannot be
                                // resent from it.
                                if (ReqAddFriendActivity.errorMap.containsKey(result)) {
                                    showActionSheet(null, ReqAddFriendActivity.errorMap.get(result),"确定");
                                } else {
                                    showActionSheet(null, "未知错误：" + result,"确定");
                                }
                                view.setEnabled(false);
                            }
                        }
                    });
                }
            }

            @Override
            public void onItemDelClick(View view, int pos) {
                // The bean is read before delData so that updateData retires the request that was
                // clicked, not whatever moves into pos afterwards.
                NewFriendRspBean bean = mDatas.get(pos);
                mFriendRspAdapter.delData(pos);
                updateData(bean);
            }
        });
    }

    private void updateData(NewFriendRspBean bean) {
        // Retires one request in three places: the message's read flag, its stored copy in the
        // database, and TXDeviceService's shared pending list.
        bean.msg.readed = true;
        DBUtil.getInstance().saveMessage(bean.msg);
        if(TXDeviceService.mFriendRequestList.contains(bean.msg)){
            TXDeviceService.mFriendRequestList.remove(bean.msg);
        }
        // The screen closes once mDatas is empty, that is, after the last listed request has been
        // accepted or dismissed.
        if(mDatas.isEmpty()){
            finish();
        }
    }

    class BroadcastHandler extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_ON_RECEIVE_REQUEST_ADD_FRIEND": {
                    TXContactInfo contact = intent.getParcelableExtra("contact");
                    // A request arriving while the list shows becomes a row (one per sender); one
                    // arriving before the list is loaded is found by the load in the database.
                    if(contact!=null && mFriendRspAdapter!=null){
                        addRequestRow(contact, intent.getStringExtra("ValidationMsg"));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
    /**
     * The request's message is the sender's pending one in the service's list, which the device SDK
     * fills before the broadcast goes out.
     */
    private void addRequestRow(TXContactInfo contact, String validationMsg) {
        String sender = String.valueOf(contact.uin);
        // Example: a contact with uin 123 becomes "123" and is compared with each row's
        // msg.sender. If a row for that sender already exists, the broadcast adds nothing.
        for (NewFriendRspBean bean : mDatas) {
            if (sender.equals(bean.msg.sender)) {
                return;
            }
        }
        // The first pending message from that sender becomes the new row; if the service list has
        // none, no row is added. The row is notified at the last index, so with three existing
        // rows it is inserted at position 3.
        for (TXMessageInfo msg : TXDeviceService.mFriendRequestList) {
            if (sender.equals(msg.sender)) {
                NewFriendRspBean bean = new NewFriendRspBean();
                bean.msg = msg;
                bean.contact = contact;
                bean.validationMsg = validationMsg;
                mDatas.add(bean);
                mFriendRspAdapter.notifyItemInserted(mDatas.size() - 1);
                return;
            }
        }
    }

    private void initData() {
        DBUtil.getInstance().getFriendReqMessagesByUin(new DBUtil.OnGetMessagesByUinListener() {
            @Override
            public void onResult(ArrayList<TXMessageInfo> messages, int result) {


                ArrayList<TXMessageInfo> data = new ArrayList<TXMessageInfo>();
                // A null or empty database result falls back to a copy of the service's in-memory
                // list.
                if (messages != null && messages.size() != 0) {
                    data.addAll(messages);
                } else {
                    data.addAll(TXDeviceService.mFriendRequestList);
                }

                // Keep one request per sender; mark friends and duplicates as read
                Set<String> set = new HashSet<>();
                for (TXMessageInfo msg:data) {
                    // msg.sender must parse as a long, because the binder-or-friend check takes
                    // the numeric uin.
                    Long  deviceUin = Long.valueOf(msg.sender);
                    if(TXDeviceSDK.isBinderOrDeviceFriend(deviceUin)){
                        msg.readed =true;
                        DBUtil.getInstance().saveMessage(msg);
                    }else{
                        // Example: messages from A, then B, then A again give two rows, A and B in
                        // that order, and the second message from A is saved as read.
                        if(!set.contains(msg.sender)){
                            NewFriendRspBean bean = new NewFriendRspBean();
                            bean.msg = msg;
                            bean.contact = TXDeviceSDK.getTXContactInfo(msg.sender);
                            bean.validationMsg = msg.content;
                            mDatas.add(bean);
                            QLog.w("solodata",4,"bean.validationMsg----"+bean.validationMsg);
                            set.add(msg.sender);
                        }else{
                            msg.readed = true;
                            DBUtil.getInstance().saveMessage(msg);
                        }

                    }
                }
                // Hands off to mUIHandler so the adapter is built on the activity's thread after
                // filtering has finished.
                mUIHandler.sendEmptyMessage(1111);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }



    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.id_friend_req);
    }


}
