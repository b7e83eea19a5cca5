/*
 * Lets the user edit their personal signature, starting from the cached user's current value and
 * capped at 100 characters. A counter below the field shows how many characters are left. complete
 * sends the new text through UserApi with request code 1. On success the listener closes the
 * screen; on failure it shows the error and keeps the screen open. The soft keyboard is raised 300
 * ms after the window becomes visible.
 */
package com.norvero.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norvero.R;
import com.norvero.api.ApiResult;
import com.norvero.api.ApiReturnResultListener;
import com.norvero.api.UserApi;
import com.norvero.entity.User;
import com.norvero.util.ToastManager;
import com.norvero.view.font.TextView;

public class EditSignActivity extends BaseActivity {

	private EditText editSign;
	private TextView tvCount;
	private InputMethodManager inputMethodManager;

	/**
	 * Filled from the cache in onCreate. complete passes it to updateUserInfo as the current user,
	 * next to a separate User that carries only the changed field.
	 */
	User user = new User();
	private UserApi userApi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity_editsign);

		// Must run before initLayout, which reads user.getPersonalInfo() to prefill the field.
		UserApi.getCacheUserInfo(user);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		userApi = new UserApi(mContext);
		userApi.setReturnResultListener(new ApiReturnResultListener() {
			@Override
			public <T> void onReturnSucceedResult(int requestCode, ApiResult<T> apiResult) {
				// Code 1 is the only request this screen sends, from complete; other codes are
				// ignored.
				switch(requestCode){
				// 更新用户信息
				case 1:
					cancelCircleProgressDialog();
					finish();
					break;
				}
			}

			@Override
			public <T> void onReturnFailResult(int requestCode, ApiResult<T> apiResult) {
				if (requestCode == 1) {
					cancelCircleProgressDialog();
					showErrorToast(apiResult);
				}
			}
		});
		initLayout();
	}

	private void initLayout() {
		editSign = (EditText) findViewById(R.id.sign_input);
		tvCount = (TextView) findViewById(R.id.tv_count);
		editSign.setText(user.getPersonalInfo());
		editSign.setSelection(editSign.getText().length());
		// The counter is 100 minus the current length: a 30-character signature shows 70, and a
		// 105-character one shows -5.
		tvCount.setText(""+(100-editSign.getText().length()));

		editSign.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					int left = 100 - editSign.getText().toString().length();
					tvCount.setText(""+ left);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onWindowVisible() {
		super.onWindowVisible();
		// The 300 ms delay runs before focus is requested and the keyboard is shown.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				editSign.requestFocus();
				inputMethodManager.showSoftInput(editSign,
						InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	public void back(View v) {
		finish();
	}

	public void complete(View v) {
		inputMethodManager.hideSoftInputFromWindow(editSign.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		String sign = editSign.getText().toString();
		// Exactly 100 characters is accepted; 101 or more only shows a toast and sends nothing.
		if (sign.length() > 100) {
			ToastManager.showToast(getBaseContext(), "签名过长");
		}else{
			showCircleProgressDialog();
			User updateUser = new User();
			updateUser.setPersonalInfo(sign);
			userApi.updateUserInfo(1, user, updateUser);
		}
	}
}
