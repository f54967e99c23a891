/*
 * Shows the contacts passed in the launching intent as a one-column list where each row can be
 * renamed or removed. Row names come from the private "rename" SharedPreferences keyed by the
 * contact's uin, falling back to the contact's remark, so a stored rename takes precedence.
 * Renaming goes through ContactNameEditActivity and comes back in onActivityResult, which saves
 * the name locally and, for contactType 2, also passes it to modifyFriendRemark. Removing asks for
 * confirmation, then calls the binder or friend API chosen by contactType, and drops the row only
 * after a zero result.
 */
package com.tencent.qqconnect.tv.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.device.QLog;
import com.tencent.device.TXDeviceBaseManager;
import com.tencent.device.TXDeviceFriendManager;
import com.tencent.device.info.TXBinderInfo;
import com.tencent.device.info.TXContactInfo;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.utils.UIUtils;
import com.tencent.qqconnect.tv.view.RoundImageView;
import com.tencent.qqconnect.tv.view.util.ActionSheetUtil;
import com.tencent.qqconnect.tv.view.util.ImageLoader;

import java.util.ArrayList;

public class EditContactActivity extends BaseActivity {

    /**
     * Replaced by the intent's list in initDatas; rows index into it directly, so each removal
     * here is paired with an adapter notification.
     */
    private ArrayList<TXContactInfo> mContactList = new ArrayList<TXContactInfo>();
    private RecyclerView mRecyclerView;
    /**
     * The "rename" preferences, mapping a uin string to a locally chosen display name.
     */
    private SharedPreferences sp;
    private RecyclerView.Adapter<MyViewHolder> mAdapter;
    /**
     * Single shared image view that shows the head picture of whichever row button has focus.
     */
    private RoundImageView mIcon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_contact);
        // initDatas runs before the adapter exists because binding reads mContactList and sp.
        // initAdapter runs before initEvents, which attaches mAdapter to the list.
        initDatas();
        initViews();
        initAdapter();
        initEvents();
        checkNetAndOnline();
    }
    /**
     * Performs the same lookup the rows use, reading the "rename" file this screen writes: for uin
     * 12345 with a stored value it returns that value, otherwise contactInfo.remark.
     */
    public static String getContactDisplayName(Context context, TXContactInfo contactInfo) {
        SharedPreferences sp = context.getSharedPreferences("rename", Context.MODE_PRIVATE);
        return sp.getString(String.valueOf(contactInfo.uin), contactInfo.remark);
    }

    private void initAdapter() {
        mAdapter = new RecyclerView.Adapter<MyViewHolder>() {
            @Override
            public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.item_edit_contact, parent, false);
                MyViewHolder viewHolder = new MyViewHolder(view);

                return viewHolder;
            }

            @Override
            public void onBindViewHolder(MyViewHolder holder, int position) {
                // pos is the row at bind time; the click handlers read the row's current position,
                // since removing a row above moves this one without a new bind.
                final int pos = holder.getLayoutPosition();

                // Badge choice: contactType 1 with BINDER_TYPE_OWNER gets the owner badge, other
                // contactType 1 entries the QQ badge, and every other contactType the TV badge.
                if (mContactList.get(pos).contactType == 1) {
                    if(mContactList.get(pos).type==TXBinderInfo.BINDER_TYPE_OWNER){
                        holder.mSubscriptIcon.setImageResource(R.drawable.subscript_owner);
                    }else{
                        holder.mSubscriptIcon.setImageResource(R.drawable.subscript_qq);
                    }

                } else {
                    holder.mSubscriptIcon.setImageResource(R.drawable.subscript_tv);
                }

                // Same lookup as getContactDisplayName: a stored rename wins over the remark.
                String name=sp.getString(String.valueOf(mContactList.get(pos).uin), mContactList.get(pos).remark);

                holder.mName.setText(name);
                // Captured per bind so the focus handlers load this row's picture into mIcon.
                final String headUrl = mContactList.get(pos).headUrl;

                holder.mRenameBtn.setOnFocusChangeListener(
                        new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // Focusing either button of a row shows that row's head picture in
                                // the shared mIcon and scales the button up; losing focus scales
                                // it back.
                                if (hasFocus) {
                                    int height = holder.mRenameBtn.getHeight();
                                    UIUtils.px2dip(EditContactActivity.this,height);
                                    ImageLoader.getInstance().loadImages(
                                            headUrl, mIcon);

                                    holder.mRenameBtn.startAnimation(AnimationUtils.loadAnimation(EditContactActivity.this, R.anim.edit_contact_scale_enlarge));
                                } else {
                                    holder.mRenameBtn.startAnimation(AnimationUtils.loadAnimation(EditContactActivity.this, R.anim.edit_contact_scale_decrease));
                                }
                            }
                        }
                );

                holder.mEraseBtn.setOnFocusChangeListener(
                        new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    ImageLoader.getInstance().loadImages(
                                            headUrl, mIcon);
                                    holder.mEraseBtn.startAnimation(AnimationUtils.loadAnimation(EditContactActivity.this, R.anim.edit_contact_scale_enlarge));
                                } else {
                                    holder.mEraseBtn.startAnimation(AnimationUtils.loadAnimation(EditContactActivity.this, R.anim.edit_contact_scale_decrease));
                                }

                            }
                        }
                );

                holder.mRenameBtn.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the position at click time. It goes to the editor as
                                // "pos", and onActivityResult uses the value it gets back to
                                // update the row.
                                int pos = holder.getAdapterPosition();
                                Intent intent = new Intent(EditContactActivity.this, ContactNameEditActivity.class);
                                String name=sp.getString(String.valueOf(mContactList.get(pos).uin), mContactList.get(pos).remark);
                                intent.putExtra("curname", name);
                                intent.putExtra("pos", pos);
                                // Request 4386 pairs with result 4385 in onActivityResult.
                                startActivityForResult(intent, 4386);
                            }
                        }
                );

                holder.mEraseBtn.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final int pos = holder.getAdapterPosition();
                                // The contact object is captured so later callbacks can find its
                                // row by identity, even if rows shift while the request is
                                // pending.
                                final TXContactInfo contact = mContactList.get(pos);
                                getContactDisplayName(EditContactActivity.this, mContactList.get(pos));
                                String msg = "从联系人列表清除该好友，并屏蔽好友的信息，确定解绑";

                                // An owner binder of contactType 1 gets the all-contacts warning;
                                // every other contact gets the single-contact text.
                                if (mContactList.get(pos).type == TXBinderInfo.BINDER_TYPE_OWNER
                                        && mContactList.get(pos).contactType == 1) {
                                    msg = "解绑所有联系人，将联系人列表清空，并屏蔽所有信息，确定解绑";
                                }
                                showActionSheet(new ActionSheetUtil.MenuListener() {
                                    @Override
                                    public void onEnter() {
                                        // Dispatch by contactType: for type 1, an owner erases all
                                        // binders and anyone else erases that one binder; type 2
                                        // deletes the device friend; other types do nothing.
                                        if (contact.contactType == 1) {
                                            if (contact.type == TXBinderInfo.BINDER_TYPE_OWNER) {
                                                // No callback is passed, so this branch neither
                                                // removes rows nor clears stored names here.
                                                TXDeviceBaseManager.eraseAllBinders(null);
                                            } else {
                                                TXDeviceBaseManager.eraseBinder(
                                                        contact.uin,
                                                        new TXDeviceBaseManager.OnEraseBinderCallback() {
                                                            @Override
                                                            public void onResult(int i) {
                                                                // On success the stored rename is dropped and the
                                                                // row removed. Any other result shows a toast with
                                                                // the code and keeps the row.
                                                                if (i == 0) {
                                                                    QLog.w("菜单", android.util.Log.INFO, "删除成功了");
                                                                    SharedPreferences.Editor editor = sp.edit();
                                                                    editor.remove(String.valueOf(contact.uin));
                                                                    editor.commit();
                                                                    // indexOf at callback time gives the row's current
                                                                    // index. A negative result means the contact is no
                                                                    // longer in the list, so no removal or notification
                                                                    // happens.
                                                                    int cur = mContactList.indexOf(contact);
                                                                    if (cur >= 0) {
                                                                        mContactList.remove(cur);
                                                                        // Called on the adapter itself, since this code sits
                                                                        // inside the anonymous adapter.
                                                                        notifyItemRemoved(cur);
                                                                    }
                                                                } else {
                                                                    CommonApplication.showToastMessage("解绑失败: " + i, true);
                                                                }
                                                            }
                                                        }
                                                );
                                            }
                                        }

                                        if (contact.contactType == 2) {
                                            TXDeviceFriendManager.delFriend(contact.uin,
                                                    new TXDeviceFriendManager.OnDeleteFriendListener() {
                                                        @Override
                                                        public void onResult(int i) {
                                                            // Handles success the same way as the binder case; a
                                                            // non-zero result leaves the row and stored name
                                                            // untouched and shows nothing.
                                                            if (i == 0) {
                                                                QLog.w("菜单", android.util.Log.INFO, "删除成功了");
                                                                SharedPreferences.Editor editor = sp.edit();
                                                                editor.remove(String.valueOf(contact.uin));
                                                                editor.commit();
                                                                int cur = mContactList.indexOf(contact);
                                                                if (cur >= 0) {
                                                                    mContactList.remove(cur);
                                                                    notifyItemRemoved(cur);
                                                                }
                                                            }
                                                        }
                                                    });
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }, msg);
                            }
                        }
                );


            }

            @Override
            public int getItemCount() {
                // The count follows mContactList, so the list changes before each removal
                // notification.
                return mContactList.size();
            }
        };
    }

    private void initEvents() {
        mRecyclerView.setAdapter(mAdapter);
        // One vertical span gives a single-column list.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
    }

    private void initDatas() {
        // Discards the empty list created with the field.
        mContactList = getIntent().getParcelableArrayListExtra("contact");
        sp = getSharedPreferences("rename", Context.MODE_PRIVATE);
    }


    private void initViews() {
        mIcon = (RoundImageView) findViewById(R.id.id_edit_contact_icon);
        mRecyclerView = (RecyclerView) findViewById(R.id.id_edit_contact_recycler_view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 4385 from request 4386 carries the row index and the new name; "pos" defaults to
        // 0 if absent.
        if (requestCode == 4386 && resultCode == 4385) {
            final int pos = data.getIntExtra("pos", 0);
            String name =data.getStringExtra("rename");
            // The row is redrawn, and the name is also saved under the uin key, which the bind
            // lookup reads before the remark.
            mContactList.get(pos).remark = name;
            mAdapter.notifyItemChanged(pos);

            SharedPreferences.Editor editor=sp.edit();

            String key=""+ mContactList.get(pos).uin;
            editor.putString(key,name);
            editor.commit();

            if (mContactList.get(pos).contactType == 1) {
            }

            // Only contactType 2 entries have the name passed to modifyFriendRemark. Exceptions
            // from the call are caught and printed, and only a zero result is logged.
            if (mContactList.get(pos).contactType == 2) {
                try {
                    TXDeviceFriendManager.modifyFriendRemark(mContactList.get(pos).uin, name,
                            new TXDeviceFriendManager.OnModifyFriendRemarkListener() {
                                @Override
                                public void onResult(int i) {
                                    if (i == 0) {
                                        QLog.w("菜单", android.util.Log.INFO, "修改成功了");
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }



    /**
     * Holds one row's badge, name, unbind button and rename button, looked up from the
     * item_edit_contact layout.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private RoundImageView mSubscriptIcon;
        private TextView mName;
        private Button mEraseBtn;
        private Button mRenameBtn;

        public MyViewHolder(View itemView) {
            super(itemView);

            mSubscriptIcon = (RoundImageView) itemView.findViewById(R.id.id_contact_icon);
            mName = (TextView) itemView.findViewById(R.id.id_contact_name);
            mName.setSelected(true);//实现文字跑动的条件
            mEraseBtn = (Button) itemView.findViewById(R.id.id_contact_jibang);
            mRenameBtn = (Button) itemView.findViewById(R.id.id_contact_rename);
        }
    }

}
