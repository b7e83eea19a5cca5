/*
 * Final registration step: takes the user passed in the intent, checks the typed WeChat id with
 * StringUtils.isWeixin, and sends it through UserApi.bindWeixin with request code 1. On success it
 * opens MainActivity in a fresh task; on failure it hides the spinner and shows the error.
 */
package com.norvero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norvero.R;
import com.norvero.api.ApiResult;
import com.norvero.api.ApiReturnResultListener;
import com.norvero.api.UserApi;
import com.norvero.entity.User;
import com.norvero.util.StringUtils;
import com.norvero.util.ToastManager;
import com.norvero.util.Utils;
import com.norvero.util.ViewUtils;

/**
 * 注册最后一步：绑定微信号，成功后进入主界面。
 */
public class BindWeiXinActivity extends BaseActivity {

	private EditText editWeixin;
	private UserApi userApi;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_weixin);
		// RegPhoneAuthActivity 注册成功后的用户
		user = getIntent().getParcelableExtra("user");
		editWeixin = (EditText) findViewById(R.id.edit_weixin);
		userApi = new UserApi(mContext);
		userApi.setReturnResultListener(new ApiReturnResultListener() {
			@Override
			public <T> void onReturnSucceedResult(int requestCode, ApiResult<T> apiResult) {
				// Only request code 1, the one complete sends, is handled; other codes are
				// ignored.
				if (requestCode == 1) {
					cancelCircleProgressDialog();
					Intent intent = new Intent(mContext, MainActivity.class);
					// NEW_TASK with CLEAR_TASK drops the whole existing task, so back from
					// MainActivity does not return to the registration screens.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
			}

			@Override
			public <T> void onReturnFailResult(int requestCode, ApiResult<T> apiResult) {
				if (requestCode == 1) {
					cancelCircleProgressDialog();
					// The screen stays open, so the user can correct the id and try again.
					showErrorToast(apiResult);
				}
			}
		});
	}

	public void back(View v) {
		finish();
	}

	public void complete(View v) {
		// Trimmed before checking, so surrounding spaces do not count.
		String weixin = editWeixin.getText().toString().trim();
		if (StringUtils.isWeixin(weixin)) {
			showCircleProgressDialog();
			userApi.bindWeixin(1, user, weixin);
		} else {
			// Invalid input is flagged on the field with ViewUtils.inputInvalidShock and a hint
			// toast; no request is sent.
			ViewUtils.inputInvalidShock(editWeixin, Utils.d2p(3));
			ToastManager.showToast(mContext, R.string.tip_input_validweixin);
		}
	}
}
