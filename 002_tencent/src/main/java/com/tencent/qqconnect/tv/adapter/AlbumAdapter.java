/*
 * Backs a horizontal album grid in which each item shows a thumbnail of a file in one folder,
 * opens a full preview on click and handles TV remote focus. Binding loads the image with Glide
 * and marks videos. It also installs a focus listener that scales the focused item and re-wires
 * D-pad keys for the item and for the edit and export buttons. When blur is enabled, that listener
 * replaces the activity background with a blurred copy of the focused picture after a short dwell.
 * Static flags in AlbumFragment coordinate with the fragment: binds notify the update listener
 * while the first-entry or update flag is set, and focus changes clear those flags. Insertions go
 * to the front and switch the grid between one and two rows.
 */
package com.tencent.qqconnect.tv.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.device.QLog;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.activity.MainActivity;
import com.tencent.qqconnect.tv.activity.PhotoPreviewActivity;
import com.tencent.qqconnect.tv.animatorhelper.ScaleAnimForShadow;
import com.tencent.qqconnect.tv.animatorhelper.ShakeAnimator;
import com.tencent.qqconnect.tv.callback.OnItemUpdateListener;
import com.tencent.qqconnect.tv.callback.OnRecordFocusViewListener;
import com.tencent.qqconnect.tv.fragment.AlbumFragment;
import com.tencent.qqconnect.tv.utils.BlurUtil;
import com.tencent.qqconnect.tv.utils.FileUtils;
import com.tencent.qqconnect.tv.view.FocusDealRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.MyViewHolder> {

    private static final String TAG = "AlbumAdapter";
    /**
     * The key-throttle timestamps are static, so they are shared by every item and every adapter
     * instance; a key press on any album item counts against the same window.
     */
    private static long mCurTime = 0L;
    private static long mLastTime = 0L;
    private final FocusDealRecyclerView mRecyclerView;
    private LayoutInflater mInflater;
    /**
     * Holds file names only, relative to mFolderPath; the constructor replaces this list with the
     * one returned by FileUtils.cloneList.
     */
    private ArrayList<String> mFileName = new ArrayList<>();
    private MainActivity mContext;
    private String mFolderPath;
    private Map<Integer, Integer> mCustomFocusIDMap;
    private Button mAlbumEditButton;
    private Button mAlbumExportButton;
    private TextView mAlbumTab;
    private int mAlbumEditButtonId;
    private int mAlbumExportButtonId;
    private int mAlbumTabId;
    private View.OnKeyListener mBtnKeyListener;
    private View mRootView;
    private OnItemUpdateListener mAlbumItemUpdate;
    private OnRecordFocusViewListener mRecordFocusViewListener;
    //-1 表示当前没有选中的图片
    public int mLastSelectPicturePosition = -1;
    /**
     * Delays the blur request and carries the blurred bitmap back, so setBackground runs on this
     * handler's thread.
     */
    private Handler mHandler;

    public AlbumAdapter(MainActivity pActivity, View pView, ArrayList<String> files, String folderPath,
                        FocusDealRecyclerView recyclerView, Handler handler) {

        mRootView = pView;
        mContext = pActivity;
        mInflater = LayoutInflater.from(mContext);
        mFileName = FileUtils.getInstance().cloneList(files);
        mFolderPath = folderPath;
        mCustomFocusIDMap = new HashMap<>();
        mRecyclerView = recyclerView;
        mHandler = handler;

        // The edit, export and tab views are looked up once here, while setItemViewKeyListener
        // resolves the edit button again on each call.
        initBtn();
    }

    public void setOnRecordFocusViewListener(OnRecordFocusViewListener listener) {
        mRecordFocusViewListener = listener;
    }

    public void setOnAlbumItemUpdateListener(OnItemUpdateListener listener) {
        mAlbumItemUpdate = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_album, parent, false);

        MyViewHolder viewHolder = new MyViewHolder(view);

        QLog.w("solo", 4, "----AlbumAdapter onCreateViewHolder---");

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final int pos = holder.getLayoutPosition();

        String filePath = mFolderPath + "/" + mFileName.get(position);
        // The selection marker is hidden on every bind, so a recycled holder never keeps a
        // previous item's marker.
        holder.mAlbumImageSelector.setVisibility(View.GONE);

        // Videos are recognised only by a name ending in "mp4", case-sensitive: "a.mp4" shows the
        // indicator, "a.MP4" does not.
        if (mFileName.get(position).endsWith("mp4")) {

            holder.mAlbumVideoIndicator.setVisibility(View.VISIBLE);
        } else {

            holder.mAlbumVideoIndicator.setVisibility(View.GONE);
        }

       // A failed load shows picture_default in place of the thumbnail.
       Glide.with(mContext).
                                                load(filePath).
                                                error(R.drawable.picture_default).
                                                into(holder.mAlbumImage);


        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The position is read at click time, not captured at bind time, so items inserted
                // at the front since binding still open the right file. The whole name list goes
                // in the bundle (ArrayList is Serializable), and the preview starts from that
                // position.
                int pos = holder.getLayoutPosition();

                Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", mFileName);
                bundle.putInt("position", pos);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        //update recyclerView data
        if (mAlbumItemUpdate != null) {

            // The callback fires on every bind while either flag is set, so several binds in one
            // layout pass can call it repeatedly. The focus listener below clears the flags:
            // mIsFirstIn on any focus change, mIsUpdate when item 0 gains focus.
            if (AlbumFragment.mIsFirstIn || AlbumFragment.mIsUpdate) {

                mAlbumItemUpdate.onItemUpdate();

                QLog.w("solo", 4, "---相册数据更新了---");
            }
        }

        // Shadow padding for the scale animation: the album_item_pad dimension in pixels plus 3.
        // It animates from 0 to endPad on focus and back again when focus is lost.
        final int endPad = (int) mContext.getResources().getDimension(R.dimen.album_item_pad) + 3;

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                AlbumFragment.mIsFirstIn = false;

                final int pos = holder.getLayoutPosition();

                // The key listener is re-installed on every focus change with the current layout
                // position, so its edge checks stay correct after inserts or removals.
                setItemViewKeyListener(holder.itemView, pos);

                if (hasFocus) {

                    AlbumFragment.mIsItemInFocus = true;

                    if (pos == 0) {

                        AlbumFragment.mIsUpdate = false;
                        AlbumFragment.mIsScrolltoLoseFocus = false;

                        QLog.w("solo", 4, "---相册item 0得到焦点，将mIsUpdate重置为false---");
                    }

                    // The focused item grows from 1.0 to 1.3 over 300 ms with the album_select_2
                    // shadow; losing focus runs the reverse.
                    ScaleAnimForShadow.setScaleAnimForShadowBg(holder.itemView,
                            R.drawable.album_select_2,
                            0, endPad, 1.0f, 1.3f, 300);

                    // Points the Down key of the edit and export buttons back at this item, so
                    // leaving the buttons returns focus to the last focused picture.
                    setEditBtnNextFocusProperty(v, pos);

                    //回传焦点记录
                    if (mRecordFocusViewListener != null) {

                        mRecordFocusViewListener.onRecordFocusView(v, pos);
                    }

                    QLog.w("solo", 4, "----mAlbumRecyclerView item " + pos + "得到焦点");

                    if (CommonApplication.mOpenBlur) {

                        // Blur debounce: the position is recorded now, the work runs only if focus
                        // is still there after 500 ms, and the result is applied only if focus is
                        // still there when the blur finishes. Example: focus moves from 3 to 4
                        // within 500 ms; the runnable for 3 sees 4 and does nothing, while the
                        // runnable for 4 proceeds.
                        if (pos != mLastSelectPicturePosition) {

                            mLastSelectPicturePosition = pos;

                            // Missing files and videos are skipped, leaving the current background
                            // unchanged.
                            if (new File(mFolderPath + "/" + mFileName.get(pos)).exists()
                                    && !mFileName.get(pos).endsWith("mp4")) {

                                final String blurPath = mFolderPath + "/" + mFileName.get(pos);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (pos == mLastSelectPicturePosition) {
                                            // BlurUtil runs on a new plain thread so the handler's
                                            // thread is not blocked. A null bitmap leaves the
                                            // background as it was.
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    final Bitmap bitmap = BlurUtil.getBlurBitmap(blurPath);

                                                    if (bitmap != null) {
                                                        mHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (pos == mLastSelectPicturePosition) {
                                                                    mContext.setBackground(bitmap);
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }.start();
                                        }
                                    }
                                }, 500);
                            }
                        }
                    }
                } else {

                    //失去焦点时重置为初始值
                    mLastSelectPicturePosition = -1;

                    // When focus is lost because of scrolling, the fragment's in-focus flag stays
                    // set.
                    if (!AlbumFragment.mIsScrolltoLoseFocus) {

                        AlbumFragment.mIsItemInFocus = false;
                    }

                    ScaleAnimForShadow.setScaleAnimForShadowBg(holder.itemView,
                            0,
                            endPad, 0, 1.3f, 1.0f, 300);

                    QLog.w("solo", 4, "----mAlbumRecyclerView item " + pos + "失去焦点");
                }
            }
        });
        QLog.w("solo", 4, "----AlbumAdapter onBindViewHolder---position: " + position + ",getLayoutPosition: " + holder.getLayoutPosition());
    }

    private void initBtn() {

        // IDs are resolved by resource name at runtime. Edit and export are searched under the
        // root view passed in, and the tab is searched in the activity's whole window.
        mAlbumEditButtonId = mContext.getResources().getIdentifier("id_album_edit", "id", mContext.getPackageName());
        mAlbumEditButton = (Button) mRootView.findViewById(mAlbumEditButtonId);

        mAlbumExportButtonId = mContext.getResources().getIdentifier("id_album_export", "id", mContext.getPackageName());
        mAlbumExportButton = (Button) mRootView.findViewById(mAlbumExportButtonId);

        mAlbumTabId = mContext.getResources().getIdentifier("tv_title_album", "id", mContext.getPackageName());
        mAlbumTab = (TextView) mContext.findViewById(mAlbumTabId);
    }

    private View.OnKeyListener getBtnKeyListener(final View itemView, final int position) {
        // Each call builds a new listener bound to the given item and overwrites mBtnKeyListener,
        // so the field holds only the latest one.
        mBtnKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 忽略按键弹起
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    // Returning true for the four arrows consumes them, so the framework's own
                    // focus search never runs for these buttons. Right moves from edit to export,
                    // Left from export to edit, Up goes to the album tab and Down to the bound
                    // item.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (v.getId() == mAlbumEditButtonId) {
                            mAlbumExportButton.requestFocus();
                        }
                        if (v.getId() == mAlbumExportButtonId) {

                        }

                        QLog.w("solo", 4,"---- 右键");
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (v.getId() == mAlbumEditButtonId) {

                        }
                        if (v.getId() == mAlbumExportButtonId) {
                            mAlbumEditButton.requestFocus();
                        }

                        QLog.w("solo", 4,"---- 左键");
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        mAlbumTab.requestFocus();

                        QLog.w("solo", 4,"----FriendRspButton 上键");
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {

                        if (itemView != null) {

                            QLog.w("solo", 4,"request前焦点在" + mContext.getWindow().getCurrentFocus());
                            itemView.requestFocus();
                        }
                        QLog.w("solo", 4,"---- 下键");
                    } else {

                        // Back is forwarded to the activity's onBackPressed; all other keys return
                        // false and get default handling.
                        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                                && (v.getContext() instanceof MainActivity)) {

                            ((MainActivity) v.getContext()).onBackPressed();
                            return true;
                        }

                        return false;
                    }

                    return true;
                }

                return false;
            }
        };

        return mBtnKeyListener;
    }

    //设置底部Edit按钮的NextFocusProperty属性
    public void setEditBtnNextFocusProperty(View itemView, int position) {

        QLog.w("solo", 4, "----setBtnNextFocusProperty，itemView:" + itemView + ",position:" + position);

        if (itemView != null) {

            if (mContext instanceof MainActivity) {

                // Only buttons visible at the moment of focus receive the listener; a button shown
                // later keeps whatever listener it had.
                if (mAlbumEditButton != null && mAlbumEditButton.getVisibility() == View.VISIBLE) {

                    mAlbumEditButton.setOnKeyListener(getBtnKeyListener(itemView, position));
                }

                if (mAlbumExportButton != null && mAlbumExportButton.getVisibility() == View.VISIBLE) {

                    mAlbumExportButton.setOnKeyListener(getBtnKeyListener(itemView, position));
                }
            }
        }
    }

    //设置item的按键监听
    public void setItemViewKeyListener(final View itemView, final int position) {

        int albumEditButtonId = mContext.getResources().getIdentifier("id_album_edit",
                "id", mContext.getPackageName());
        final Button albumEditButton = (Button) mContext.findViewById(albumEditButtonId);

        itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    // Throttle: a DOWN arriving less than the system key-repeat delay after the
                    // last accepted DOWN is swallowed without moving mLastTime. Example with a 50
                    // ms delay: of presses at 0, 30 and 60 ms, the one at 30 is dropped, and the
                    // one at 60 passes (60 > 50) and becomes the new reference. A zero or negative
                    // duration is let through.
                    mCurTime = System.currentTimeMillis();
                    long duration = mCurTime - mLastTime;

                    if (duration > 0 && duration < ViewConfiguration.getKeyRepeatDelay()) {

                        return true;
                    }

                    mLastTime = mCurTime;
                }

                // 忽略按键弹起
                if (event.getAction() != KeyEvent.ACTION_UP) {

                    // The last two positions are treated as the right edge and the first two as
                    // the left edge. Pressing past an edge shakes the list by 20 for 400 ms and
                    // consumes the key instead of moving focus; with 7 items, Right on position 5
                    // or 6 shakes.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT &&
                            (position == getItemCount() - 1 || position == getItemCount() - 2)) {

                        ShakeAnimator.startTranslateByPropertyAnim(mRecyclerView, -20, 400);
                        QLog.w("solo", 4,"----最后一个item按右键保持不动 ");
                        return true;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT &&
                            (position == 0 || position == 1)) {

                        ShakeAnimator.startTranslateByPropertyAnim(mRecyclerView, 20, 400);
                        QLog.w("solo", 4,"----第" + position + "item按左键保持不动");
                        return true;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP &&
                            position % 2 == 0 && albumEditButton != null &&
                            albumEditButton.getVisibility() == View.VISIBLE) {

                        albumEditButton.requestFocus();

                        QLog.w("solo", 4,"-------");
                        return true;
                    } else {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                                && (v.getContext() instanceof MainActivity)) {
                            ((MainActivity) v.getContext()).onBackPressed();
                            return true;
                        }
                    }
                }

                return false;
            }
        });
    }


    /**
     * The layout manager is replaced only when the count reaches 1 (one horizontal row) or 2 (two
     * rows); from 3 items on, the two-row layout stays. Example: an empty album receiving a first
     * file becomes one row, and a second file switches it to two.
     */
    public void onDataInsert(String filename) {

        mFileName.add(0, filename);

        if (mFileName.size() == 1) {

            mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        }

        if (mFileName.size() == 2) {

            mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        }

        notifyItemInserted(0);
    }

    public void onDateRemove(String filename, int position) {

        // Removes by position; positions at or past the end are ignored, so a stale remove after
        // the list has shrunk does nothing.
        if (mFileName.size() > position) {

            mFileName.remove(position);

            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {

        return mFileName.size();
    }

    /**
     * Caches the item's child views once per holder, so binding does not search the view tree
     * again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {


        ImageView mAlbumImage;
        ImageView mBg;
        ImageView mAlbumImageSelector;
        ImageView mAlbumVideoIndicator;
        RelativeLayout mAlbumRl;
        RelativeLayout mRl;

        public MyViewHolder(View itemView) {
            super(itemView);

            mAlbumImage = (ImageView) itemView.findViewById(R.id.id_item_album_image);
            mBg = (ImageView) itemView.findViewById(R.id.id_item_album_bg);
            mAlbumImageSelector = (ImageView) itemView.findViewById(R.id.id_item_album_select);
            mAlbumVideoIndicator = (ImageView) itemView.findViewById(R.id.id_item_album_video);
            mAlbumRl = (RelativeLayout) itemView.findViewById(R.id.id_item_album_rl);
            mRl = (RelativeLayout) itemView.findViewById(R.id.id_album_item);
        }
    }
}
