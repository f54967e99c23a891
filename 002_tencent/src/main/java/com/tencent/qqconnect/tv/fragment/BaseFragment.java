/*
 * Abstract Fragment base that records the host context and MainActivity from the attach callbacks,
 * and tracks visibility with a flag that callers set through onVisible and onDismiss; subclasses
 * read mContext and mActivity once attached.
 */
package com.tencent.qqconnect.tv.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.device.QLog;
import com.tencent.qqconnect.tv.activity.MainActivity;

/**
 * 管理Fragment的基本类
 */

public abstract class BaseFragment extends Fragment {

    /**
     * Changed only by onVisible and onDismiss, not by the fragment lifecycle, so it reflects just
     * those calls.
     */
    public boolean isShown;
    private boolean isCreated;
    protected Context mContext;
    protected MainActivity mActivity;

    public void onVisible() {
        isShown = true;
    }

    public void onDismiss() {
        isShown = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        QLog.e("solo", 4, "----BaseFragment onAttach---context");
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        QLog.e("solo", 4, "----BaseFragment onAttach---activity");
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mActivity = (MainActivity) activity;
        /**
         * 如果onAttach(context)没有设置context对象，则使用activity
         */
        if (mContext == null) {
            // Keeps a context set by onAttach(Context), so mContext is non-null after either
            // attach path runs.
            mContext = activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Records that view creation ran; the superclass default returns no view, so subclasses
        // must supply one.
        isCreated = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
    }
}
