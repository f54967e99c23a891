/*
 * Shows export progress as a done count, a total count, a description and a bar whose foreground
 * width grows with the done count. setAllExportNumber must come before setDoneExportNumber, since
 * the bar width per item is the view width, recorded in onSizeChanged, divided by the total.
 */
package com.tencent.qqconnect.tv.view.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.device.QLog;
import com.tencent.qqconnect.tv.R;

/**
 * 导出文件
 */
public class ExportFileView extends FrameLayout {
    private View mForeView;
    private RelativeLayout mRootView;
    private TextView mDoneText;
    private TextView mAllText;
    private TextView mDescText;
    private int mDoneNum;
    private int mAllNum;
    /**
     * Last laid-out width in pixels; 0 until the first layout, so earlier progress updates give a
     * zero-width bar.
     */
    private int mWidth;
    private Context mContext;
    private static String TAG = ExportFileView.class.getSimpleName();

    public ExportFileView(Context context) {
        this(context, null);
    }

    public ExportFileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExportFileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        mRootView = (RelativeLayout) View.inflate(mContext, R.layout.layout_export_file, null);
        mForeView = mRootView.findViewById(R.id.id_export_file_fg);
        mDoneText = mRootView.findViewById(R.id.id_export_file_done);
        mAllText = mRootView.findViewById(R.id.id_export_file_all);
        mDescText = mRootView.findViewById(R.id.id_export_file_desc);
        addView(mRootView);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        QLog.w(TAG, 2, "w : " + w + ",h: " + h);
        mWidth = w;
    }

    public void setAllExportNumber(int allNum) {
        this.mAllNum = allNum;
        mAllText.setText(String.valueOf(allNum));
    }

    public void setDescText(String text){
        mDescText.setText(text);
    }

    public void setDoneExportNumber(int doneNum) {
        this.mDoneNum = doneNum;
        mDoneText.setText(String.valueOf(mDoneNum));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mForeView.getLayoutParams();
        // Per-item width is truncated: a 500 px view with 7 items gives 71 px each, so 7 done
        // fills 497 px.
        lp.width = mDoneNum * getPerWidth();
        QLog.w(TAG, 2, "setDoneExportNumber : " + lp.width + ", doneNum: " + doneNum);
        mForeView.setLayoutParams(lp);
        // Reaching the total swaps in the finished background; a total of 0 with 0 done also
        // matches.
        if(mDoneNum == mAllNum){
            mForeView.setBackground(mContext.getResources().getDrawable(R.drawable.export_file_fg_end));
        }
    }

    private int getPerWidth() {
        // With no total the full width is returned, so any positive done count fills at least the
        // whole bar.
        return mAllNum > 0 ? mWidth / mAllNum : mWidth;
    }
}
