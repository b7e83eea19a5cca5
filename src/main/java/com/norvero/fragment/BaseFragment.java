/*
 * Defers a tab's show callback until the fragment is resumed. show calls onResumeFragment at once
 * if resumed, or else sets a flag that the next onResume consumes once.
 */
package com.norvero.fragment;

import android.support.v4.app.Fragment;

/**
 * 主界面标签页的基类。
 */
public class BaseFragment extends Fragment {

    // 第一次 show 时添加事务还没执行，等 onResume 再回调
    private boolean showPending;

    /**
     * MainActivity 每次显示本页（切换标签、窗口重新可见）时调用。
     */
    public void show() {
        if (isResumed()) {
            onResumeFragment();
        } else {
            showPending = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (showPending) {
            showPending = false;
            onResumeFragment();
        }
    }

    /**
     * 本页成为当前显示的页面时调用。
     */
    protected void onResumeFragment() {
    }
}
