/*
 * Lets the user pick images from a folder path taken from CommonApplication, shown in a two-row
 * horizontal grid, and confirm their deletion, then returns the chosen names to the calling
 * screen. onCreate reads the intent extras, finds the views, builds the adapter and wires the
 * listeners, in that order because each step uses fields set by the one before. The adapter
 * reports selections through a callback that replaces the activity's selection list, and the
 * delete button's label and enabled state follow that list's size. Both confirming a delete and
 * pressing back put the delete and selection lists into a result intent before the activity
 * closes.
 */
package com.tencent.qqconnect.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.tencent.device.QLog;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.adapter.AlbumDelAdapter;
import com.tencent.qqconnect.tv.callback.OnDelImageListener;
import com.tencent.qqconnect.tv.callback.OnSelectImageListener;
import com.tencent.qqconnect.tv.view.FocusDealRecyclerView;
import com.tencent.qqconnect.tv.view.util.ActionSheetUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumDelActivity extends BaseActivity {
    private static final String TAG = "AlbumDelActivity";
    private FocusDealRecyclerView mAlbumRecyclerView;
    private AlbumDelAdapter mAlbumDelAdapter;

    private Button mDelButton;
    private ArrayList<String> mFileName;

    private String mFoldPath;
    private ArrayList<String> mDeleteFileNames;
    private ArrayList<String> mSelectFileNames;

    public static final int ALBUM_DEL_RSP_CODE = 0x1120;
    private OnDelImageListener mDelImageListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_album_del);
        // initData must come first: initView calls changeDelButtonState, which reads
        // mSelectFileNames, and initAdapter passes the lists and the folder path to the adapter.
        initData();
        initView();
        initAdapter();
        initEvent();
        QLog.w("solo", 4, "AlbumDelActivity onCreate");
    }

    private void initEvent() {
        mAlbumDelAdapter.setOnSelectImageListener(new OnSelectImageListener() {
            @Override
            public void onSelectImage(List<String> selectFileNames) {
                if (selectFileNames != null) {
                    // A copy is stored, so the activity and the adapter hold separate list
                    // objects; a null report keeps the previous selection but still refreshes the
                    // button.
                    mSelectFileNames = cloneList((ArrayList<String>) selectFileNames);
                }
                changeDelButtonState();
            }
        });
        mDelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt shows the current count, so two selected files give a prompt asking
                // to delete 2 files; cancelling leaves the selection and the button as they were.
                showActionSheet(new ActionSheetUtil.MenuListener() {
                    @Override
                    public void onEnter() {
                        // The selection is copied before it is cleared below, so the delete list
                        // keeps the names: with 3 selected, the result carries 3 names to delete
                        // and an empty selection list.
                        mDeleteFileNames = cloneList(mSelectFileNames);
                        mDelImageListener.onDeleteImage();
                        mSelectFileNames.clear();
                        changeDelButtonState();
                        setResult();
                        QLog.w("solo", 4, "删除图片后返回");
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }

                }, "删除" + mSelectFileNames.size() + "个文件？");
            }
        });
        mDelButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.startAnimation(AnimationUtils.loadAnimation(AlbumDelActivity.this, R.anim.edit_contact_scale_enlarge));
                } else {
                    v.startAnimation(AnimationUtils.loadAnimation(AlbumDelActivity.this, R.anim.edit_contact_scale_decrease));
                }

            }
        });
    }

    /**
     * With nothing selected the button is disabled and unfocusable, so focus cannot land on it;
     * otherwise the label carries the count, so three selections read as the delete label followed
     * by "(3)".
     */
    private void changeDelButtonState() {
        int selectNum = mSelectFileNames.size();
        if (selectNum == 0) {
            mDelButton.setText("删除文件");

            mDelButton.setEnabled(false);
            mDelButton.setFocusable(false);
            mDelButton.setTextColor(getResources().getColor(R.color.tab_text_default));
        } else {
            mDelButton.setText("删除文件" + "(" + selectNum + ")");
            mDelButton.setEnabled(true);
            mDelButton.setFocusable(true);
            mDelButton.setTextColor(getResources().getColor(R.color.tab_text_highlight));
        }
    }

    private void initAdapter() {
        // The adapter gets the same selection list that came from the intent, so images chosen
        // earlier can show as selected; later callbacks replace the activity's reference with
        // copies.
        mAlbumDelAdapter = new AlbumDelAdapter(this, mFileName, mFoldPath, mSelectFileNames, mAlbumRecyclerView);
        mAlbumRecyclerView.setAdapter(mAlbumDelAdapter);
        mAlbumRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
    }


    private void initData() {
        Intent intent = getIntent();

        // A selection passed in by the caller is restored; when it is absent an empty list is
        // used, so the size checks never meet null.
        mSelectFileNames = intent.getStringArrayListExtra("selectFileNames");
        if (mSelectFileNames == null) {
            mSelectFileNames = new ArrayList<>();
        }
        mFileName = intent.getStringArrayListExtra("data");
        mFoldPath = CommonApplication.mReceiveFileMenuPath;
        mDeleteFileNames = new ArrayList<>();
    }

    private void initView() {
        mAlbumRecyclerView = (FocusDealRecyclerView) findViewById(R.id.id_album_list);
        mDelButton = (Button) findViewById(R.id.id_album_del);

        changeDelButtonState();
    }

    /**
     * Shallow copy: a new list with the same String references in the same order; a null argument
     * throws, because size() is called on it.
     */
    private ArrayList<String> cloneList(ArrayList<String> list) {
        ArrayList<String> tempPath = new ArrayList<>(list.size());
        for (String path : list) {
            tempPath.add(path);
        }
        return tempPath;
    }


    /**
     * The listener is called when a delete is confirmed, so it has to be set before the user
     * confirms, since onEnter calls it without a null check.
     */
    public void setOnDelImageListenter(OnDelImageListener listenter) {
        mDelImageListener = listenter;
    }

    @Override
    public void onBackPressed() {
        // Back also reports a result, so the caller receives the current selection and the delete
        // list, which is still the empty list from initData.
        setResult();
        QLog.w("solo", 4, "AlbumDelActivity onBackPressed");
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        QLog.w(TAG, 4, "onDestroy");
    }

    private void setResult() {
        // Only the extras and ALBUM_DEL_RSP_CODE matter to the caller: setResult hands this intent
        // back as result data, whatever component it names.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putStringArrayListExtra("deleteFileNames", mDeleteFileNames);
        intent.putStringArrayListExtra("selectFileNames", mSelectFileNames);
        if (mDeleteFileNames != null) {
            for (String fileName : mDeleteFileNames) {
                QLog.w("solo", 4, "删除----" + fileName);
            }
        }
        setResult(ALBUM_DEL_RSP_CODE, intent);
    }
}
