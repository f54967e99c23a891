/*
 * Shows file thumbnails in one horizontal row, lets the user pick files by clicking them, and
 * returns the chosen names to the caller with result code EXPORT_FILE_RSP_CODE. onCreate calls
 * initData, initView, initAdapter and initEvent in that order, because the view and adapter setup
 * read mFileName and the click handlers use the views and the adapter. mSelectFileNames is shared
 * state: item clicks and the export-all button change it, changeButtonState mirrors its size on
 * the export button, and setResult sends it back. Each export button checks for USB storage first
 * and shows a one-button notice instead of finishing when none is found.
 */
package com.tencent.qqconnect.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tencent.device.QLog;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.animatorhelper.ScaleAnimForShadow;
import com.tencent.qqconnect.tv.animatorhelper.ShakeAnimator;
import com.tencent.qqconnect.tv.utils.StorageUtil;
import com.tencent.qqconnect.tv.view.FocusDealRecyclerView;
import com.tencent.qqconnect.tv.view.util.ActionSheetUtil;

import java.util.ArrayList;

public class ExportFileActivity extends BaseActivity {

    private static final String TAG = "ExportFileActivity";

    private ExportFileAdapter mAdapter;

    private FocusDealRecyclerView mRecyclerView;

    private Button mExportBtn;

    private Button mExportAllBtn;//导出全部按钮

    private ImageView mImg;

    /**
     * Names from the "data" extra, never null after initData; adapter positions index into this
     * list, and each name is joined to mFoldPath to build a load path.
     */
    private ArrayList<String> mFileName;//展示名

    /**
     * Directory prefix taken from CommonApplication.mReceiveFileMenuPath; each thumbnail path is
     * mFoldPath + "/" + name.
     */
    private String mFoldPath;

    /**
     * Result code given to setResult(int, Intent) so the caller can tell this result apart.
     */
    public static final int EXPORT_FILE_RSP_CODE = 4393;

    /**
     * Names picked so far, in click order; item clicks toggle through contains, so a click never
     * adds a name twice.
     */
    private ArrayList<String> mSelectFileNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_export_file);
        // Must run before initView, which reads mFileName.size() for the export-all label.
        initData();
        initView();
        initAdapter();
        initEvent();
        QLog.w(TAG, 4, "ExportFileActivity onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initEvent() {
        mExportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查询是否有U盘连接
                String storagePath = StorageUtil.getUSBPath(ExportFileActivity.this);
                // Null or empty path means no USB drive; the dialog shows, the activity stays open
                // and the selection is kept.
                if (TextUtils.isEmpty(storagePath)) {
                    final ActionSheetUtil actionSheet = new ActionSheetUtil(ExportFileActivity.this);
                    actionSheet.setTextViewMsg("未检查到存储设备，请插入U盘后重试");
                    actionSheet.setPositiveBtnMsg("确定");
                    actionSheet.setNegativeVisibility(View.GONE);
                    actionSheet.setMenuListener(new ActionSheetUtil.MenuListener() {
                        @Override
                        public void onEnter() {
                            if (actionSheet.isShowing()) {
                                actionSheet.dismiss();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    // The sheet was just created, so this check only guards against show being
                    // called twice on it.
                    if (!actionSheet.isShowing()) {
                        actionSheet.show();
                    }
                } else {
                    // The result must be set before finish, or the caller gets none.
                    setResult();
                    finish();
                }
            }
        });

        mExportBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.startAnimation(AnimationUtils.loadAnimation(ExportFileActivity.this, R.anim.edit_contact_scale_enlarge));
                } else {
                    v.startAnimation(AnimationUtils.loadAnimation(ExportFileActivity.this, R.anim.edit_contact_scale_decrease));
                }
            }
        });

        mExportAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes a copy rather than the same list, so later item clicks never change
                // mFileName; this also runs when no USB drive is found, leaving everything
                // selected.
                mSelectFileNames = new ArrayList<>(mFileName);
                // Redraws every item so each one shows the selected icon.
                mAdapter.notifyDataSetChanged();
                changeButtonState();
                // 查询是否有U盘连接
                String storagePath = StorageUtil.getUSBPath(ExportFileActivity.this);
                if (TextUtils.isEmpty(storagePath)) {
                    final ActionSheetUtil actionSheet = new ActionSheetUtil(ExportFileActivity.this);
                    actionSheet.setTextViewMsg("未检查到存储设备，请插入U盘后重试");
                    actionSheet.setPositiveBtnMsg("确定");
                    actionSheet.setNegativeVisibility(View.GONE);
                    actionSheet.setMenuListener(new ActionSheetUtil.MenuListener() {
                        @Override
                        public void onEnter() {
                            if (actionSheet.isShowing()) {
                                actionSheet.dismiss();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    if (!actionSheet.isShowing()) {
                        actionSheet.show();
                    }
                } else {
                    setResult();
                    finish();
                }
            }
        });
        mExportAllBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.startAnimation(AnimationUtils.loadAnimation(ExportFileActivity.this, R.anim.edit_contact_scale_enlarge));
                } else {
                    v.startAnimation(AnimationUtils.loadAnimation(ExportFileActivity.this, R.anim.edit_contact_scale_decrease));
                }
            }
        });
    }

    private void initAdapter() {
        mAdapter = new ExportFileAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // One span with horizontal orientation gives a single row that scrolls sideways.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
    }

    private void initData() {
        // Null when the caller sent no "data" extra; an empty list then gives zero items and a
        // label of "全部导出(0)".
        mFileName = getIntent().getStringArrayListExtra("data");
        if (mFileName == null) {
            mFileName = new ArrayList<>();
        }
        mFoldPath = CommonApplication.mReceiveFileMenuPath;
    }

    private void initView() {
        mRecyclerView = (FocusDealRecyclerView) findViewById(R.id.id_export_file_list);
        mExportBtn = (Button) findViewById(R.id.id_export_btn);
        mImg = (ImageView) findViewById(R.id.id_export_file_img);
        mExportAllBtn = (Button) findViewById(R.id.id_export_btn_all);
        // The total is written only once, since mFileName is not changed after initData.
        mExportAllBtn.setText("全部导出(" + mFileName.size() + ")");
        // The selection starts empty here, so the export button begins disabled.
        changeButtonState();
    }

    private void changeButtonState() {
        int number = mSelectFileNames.size();
        // With nothing picked, the button is disabled and unfocusable, so D-pad focus skips it;
        // with one or more, the label shows the count, e.g. "导出(3)".
        if (number == 0) {
            mExportBtn.setText("导出");
            mExportBtn.setEnabled(false);
            mExportBtn.setFocusable(false);
            mExportBtn.setTextColor(getResources().getColor(R.color.tab_text_default));
        } else {
            mExportBtn.setText("导出(" + number + ")");
            mExportBtn.setEnabled(true);
            mExportBtn.setFocusable(true);
            mExportBtn.setTextColor(getResources().getColor(R.color.tab_text_highlight));
        }
    }

    /**
     * Attaches the current selection under "selectFileNames"; it differs from the framework's
     * setResult(int, Intent) only by its empty parameter list.
     */
    private void setResult(){
        Intent resultData = new Intent(ExportFileActivity.this, MainActivity.class);
        resultData.putStringArrayListExtra("selectFileNames", mSelectFileNames);
        setResult(EXPORT_FILE_RSP_CODE, resultData);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mAlbumImage; // 相册的图片封面video

        ImageView mAlbumImageSelector; // 相册右下角的可选择按钮

        ImageView mAlbumVideoIndicator; // 视频标识

        public MyViewHolder(View itemView) {
            super(itemView);
            mAlbumImage = (ImageView) itemView.findViewById(R.id.id_item_album_image);
            mAlbumImageSelector = (ImageView) itemView.findViewById(R.id.id_item_album_select);
            mAlbumVideoIndicator = (ImageView) itemView.findViewById(R.id.id_item_album_video);

        }
    }

    class ExportFileAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @Override
        public ExportFileActivity.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ExportFileActivity.this).inflate(R.layout.item_export_file,
                    parent, false);
            MyViewHolder viewHolder = new ExportFileActivity.MyViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            // Reads the holder's layout position rather than the position argument.
            final int pos = holder.getLayoutPosition();
            final String filePath = mFoldPath + "/" + mFileName.get(pos);
            // The test is case-sensitive and needs no dot: "a.mp4" shows the video mark, "a.MP4"
            // does not.
            if (mFileName.get(pos).endsWith("mp4")) {
                holder.mAlbumVideoIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.mAlbumVideoIndicator.setVisibility(View.GONE);
            }

            // Files Glide cannot load show picture_default instead.
            Glide.with(ExportFileActivity.this).load(filePath).error(R.drawable.picture_default).into(holder.mAlbumImage);

            // Holders are recycled, so the icon is set in both cases to avoid showing a stale
            // state.
            if (mSelectFileNames.contains(mFileName.get(pos))) {
                holder.mAlbumImageSelector.setImageResource(R.drawable.icon_selected);
            } else {
                holder.mAlbumImageSelector.setImageResource(R.drawable.icon_select);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position again at click time instead of using the one captured at
                    // bind time.
                    int pos = holder.getLayoutPosition();
                    if (mSelectFileNames.contains(mFileName.get(pos))) {
                        holder.mAlbumImageSelector.setImageResource(R.drawable.icon_select);
                        // remove(Object) drops the first string equal to this name.
                        mSelectFileNames.remove(mFileName.get(pos));
                        changeButtonState();
                    } else {
                        holder.mAlbumImageSelector.setImageResource(R.drawable.icon_selected);
                        mSelectFileNames.add(mFileName.get(pos));
                        changeButtonState();
                    }
                }
            });


            // Padding given to the shadow animation in both directions.
            final int endPad = (int) getResources().getDimension(R.dimen.activity_choose_export_tv_pad);
            QLog.w(TAG, 2, "endPad: " + endPad);
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View itemView, boolean hasFocus) {
                    // The key listener captures a position, so it is set again on each focus
                    // change.
                    setItemViewKeyListener(itemView, holder);
                    if (hasFocus) {
                        // The focused item's file also fills the large preview image.
                        Glide.with(ExportFileActivity.this).load(filePath).error(R.drawable.picture_default).into(mImg);
                        mRecyclerView.smoothToCenter(itemView);
                        // On focus the item grows from 1.0 to 1.3 with the album_select_2
                        // background; losing focus runs the reverse scale back to 1.0.
                        ScaleAnimForShadow.setScaleAnimForShadowBg(holder.itemView, R.drawable.album_select_2, 0, endPad, 1.0f, 1.3f, 300);
                    } else {
                        ScaleAnimForShadow.setScaleAnimForShadowBg(holder.itemView, 0, endPad, 0, 1.3f, 1.0f, 300);
                    }
                }
            });


        }


        @Override
        public int getItemCount() {
            return mFileName.size();
        }

        public void setItemViewKeyListener(View itemView, MyViewHolder holder) {
            // Captured once when the listener is set; onFocusChange refreshes it on each focus
            // change.
            final int position = holder.getLayoutPosition();
            itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Key releases are passed on, so only presses are handled.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return false;
                    }
                    // 首尾项再向外移动时抖动列表，焦点保持不动
                    if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) && (position == getItemCount() - 1)) {
                        ShakeAnimator.startTranslateByPropertyAnim(mRecyclerView, -20, 400);
                        QLog.w(TAG, 4, "----最后一个item按右键保持不动 ");
                        return true;
                    } else if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) && (position == 0)) {
                        ShakeAnimator.startTranslateByPropertyAnim(mRecyclerView, 20, 400);
                        QLog.w(TAG, 4, "----第" + position + "item按左键保持不动");
                        return true;
                    }
                    // Other keys fall through to the default focus search.
                    return false;
                }
            });
        }
    }
}
