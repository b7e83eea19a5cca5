/*
 * Base for app screens. Each instance is in App.allActivity from onCreate until onDestroy, reports
 * resume and pause to StatService, and tracks whether it is in the foreground. It calls
 * onWindowVisible once per resume, on the first window focus after onResume, and offers a lazily
 * built spinner dialog plus an error toast taken from an ApiResult.
 */
package com.norvero.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.ProgressBar;

import com.baidu.mobstat.StatService;
import com.norvero.App;
import com.norvero.api.ApiResult;
import com.norvero.util.ToastManager;

/**
 * 所有页面的基类：登记到 App.allActivity，统计页面，圆形进度框，窗口可见回调。
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    private Dialog circleProgressDialog;
    private boolean visible;
    // onResume 后第一次获得焦点时回调 onWindowVisible
    private boolean waitWindowVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses use mContext as the Context in their listeners and intents.
        mContext = this;
        App.allActivity.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        // Re-armed on every resume, so coming back from another screen triggers onWindowVisible
        // again once focus arrives.
        waitWindowVisible = true;
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-showing spinner before the activity is destroyed, so the dialog is not
        // left on a destroyed window.
        cancelCircleProgressDialog();
        App.allActivity.remove(this);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes after the first one in a resume are ignored because the flag was cleared.
        if (hasFocus && waitWindowVisible) {
            waitWindowVisible = false;
            onWindowVisible();
        }
    }

    /**
     * 每次回到前台、窗口第一次获得焦点（界面已显示）时调用。
     */
    protected void onWindowVisible() {
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isVisible() {
        return visible;
    }

    protected void showCircleProgressDialog() {
        // Built once and reused: a title-less dialog with a transparent background, holding only a
        // ProgressBar, that outside touches do not close.
        if (circleProgressDialog == null) {
            circleProgressDialog = new Dialog(this);
            circleProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            circleProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            circleProgressDialog.setContentView(new ProgressBar(this));
            circleProgressDialog.setCanceledOnTouchOutside(false);
        }
        // Repeated calls while it is showing do nothing, and nothing is shown on a finishing
        // activity, where showing a dialog can fail.
        if (!circleProgressDialog.isShowing() && !isFinishing()) {
            circleProgressDialog.show();
        }
    }

    protected void cancelCircleProgressDialog() {
        // Safe to call before any show, since a null or hidden dialog is skipped.
        if (circleProgressDialog != null && circleProgressDialog.isShowing()) {
            circleProgressDialog.dismiss();
        }
    }

    protected <T> void showErrorToast(ApiResult<T> apiResult) {
        // Shows the ApiResult's fail message through ToastManager.showOnlyThisPage.
        ToastManager.showOnlyThisPage(this, apiResult.getFailMessage());
    }
}
