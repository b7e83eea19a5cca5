/*
 * Nickname editor: loads the cached user, fills the field with its nick and puts the cursor at the
 * end, and shows a clear button only while the field has text. complete trims the input, rejects
 * an empty result, and sends a User carrying only the new nick through UserApi.updateUserInfo with
 * request code 1. Success stores 30 days through SettingConfig.saveNickDays and closes the screen.
 */
package com.norvero.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norvero.R;
import com.norvero.api.ApiResult;
import com.norvero.api.ApiReturnResultListener;
import com.norvero.api.UserApi;
import com.norvero.entity.User;
import com.norvero.oapi.SettingConfig;
import com.norvero.util.BaseTextWatcher;
import com.norvero.util.ToastManager;
import com.norvero.util.Utils;
import com.norvero.util.ViewUtils;

/**
 * 修改昵称。保存成功后 30 天内不能再改，MineInfoActivity 回到前台时从缓存刷新。
 */
public class EditNickActivity extends BaseActivity {

	private EditText editNick;
	private View btnClearInput;
	private InputMethodManager inputMethodManager;

	private UserApi userApi = null;
	/**
	 * Package-private current profile, filled from the cache and passed to updateUserInfo as the
	 * user being changed.
	 */
	User user = new User();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity_editnick);

		// Filled before initLayout runs, because initLayout reads the cached nick.
		UserApi.getCacheUserInfo(user);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		userApi = new UserApi(mContext);
		userApi.setReturnResultListener(new ApiReturnResultListener() {
			@Override
			public <T> void onReturnSucceedResult(int requestCode, ApiResult<T> apiResult) {
				if (requestCode == 1) {
					cancelCircleProgressDialog();
					// 30 is the waiting period in days given by the class note.
					SettingConfig.saveNickDays(30);
					finish();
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
		btnClearInput = findViewById(R.id.btn_clear_input);
		editNick = (EditText) findViewById(R.id.edit_nick);
		editNick.setText(user.getNick());
		// Puts the cursor after the existing nick.
		editNick.setSelection(editNick.getText().length());
		editNick.addTextChangedListener(new BaseTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear button while any text is present.
				btnClearInput.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	protected void onWindowVisible() {
		super.onWindowVisible();
		// Waits 300 ms after the window gains focus, then focuses the field and asks for the
		// keyboard; this happens on every return to the foreground.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				editNick.requestFocus();
				inputMethodManager.showSoftInput(editNick, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	public void back(View v) {
		finish();
	}

	public void clearInput(View v) {
		// Setting empty text fires afterTextChanged, which hides the clear button.
		editNick.setText("");
	}

	public void complete(View v) {
		// The keyboard is hidden first, on both the valid and the empty path.
		inputMethodManager.hideSoftInputFromWindow(editNick.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		String nick = editNick.getText().toString().trim();
		if (nick.length() == 0) {
			ViewUtils.inputInvalidShock(editNick, Utils.d2p(3));
			ToastManager.showToast(mContext, R.string.reg_input_nick);
		} else {
			showCircleProgressDialog();
			// A fresh User carries only the changed nick and is sent with the cached full user.
			User updateUser = new User();
			updateUser.setNick(nick);
			userApi.updateUserInfo(1, user, updateUser);
		}
	}
}
