/*
 * Sets a new password using the phone and verification code passed in the intent. The activity
 * finishes at once if the phone is empty. Otherwise resetPassword checks that the password has at
 * least six characters after trimming and matches the confirmation, then sends request code 1.
 * Success shows a toast, returns RESULT_OK and finishes; failure shows the error.
 */
package com.norvero.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norvero.App;
import com.norvero.R;
import com.norvero.api.ApiResult;
import com.norvero.api.ApiReturnResultListener;
import com.norvero.api.UserApi;
import com.norvero.util.StringUtils;
import com.norvero.util.ToastManager;
import com.norvero.util.Utils;
import com.norvero.util.ViewUtils;

public class ResetPasswordActivity extends BaseActivity {

	private EditText editPassword;
	private EditText editPassword2;

	String password;
	String password2;
	private UserApi userApi;

	String phone;
	String authCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);

		phone = getIntent().getStringExtra("phone");
		authCode = getIntent().getStringExtra("authCode");
		// When the phone is empty, neither the API nor the fields are set up, because the screen
		// closes right away.
		if (StringUtils.isEmpty(phone)) {
			finish();
		} else {
			userApi = new UserApi(mContext);
			userApi.setReturnResultListener(new ApiReturnResultListener() {
				public <T> void onReturnSucceedResult(int requestCode, ApiResult<T> apiResult) {
					switch (requestCode) {
					case 1:
						cancelCircleProgressDialog();
						// Uses the application context, which outlives this activity as it
						// finishes on the next lines.
						ToastManager.showToast(App.appContext, R.string.reset_password_success);
						// RESULT_OK tells the screen that started this one for a result that the
						// reset succeeded.
						setResult(RESULT_OK);
						finish();
						break;
					}
				}

				public <T> void onReturnFailResult(int requestCode, ApiResult<T> apiResult) {
					switch (requestCode) {
					case 1:
						cancelCircleProgressDialog();
						showErrorToast(apiResult);
						break;
					}
				}
			});
			initLayout();
		}
	}

	private void initLayout() {
		editPassword = (EditText) findViewById(R.id.edit_password);
		editPassword2 = (EditText) findViewById(R.id.edit_password_2);

	}

    /**
    * 用途：校验密码长度不少于6位且两次输入一致后提交重置密码
    */
	public void resetPassword(View v) {
		password = editPassword.getText().toString().trim();
		if (password.length() < 6) {
			ViewUtils.inputInvalidShock(editPassword, Utils.d2p(3));
			ToastManager.showToast(mContext, R.string.input_valid_password);
			return;
		}

		password2 = editPassword2.getText().toString().trim();
		if (!password.equals(password2)) {
			// On a mismatch the first password field is the one that shakes.
			ViewUtils.inputInvalidShock(editPassword, Utils.d2p(3));
			ToastManager.showToast(mContext, R.string.password_not_equal_error);
			return;
		}

		showCircleProgressDialog();
		userApi.resetPassword(1, phone, authCode, password);
	}

	public void back(View v) {
		finish();
	}

}
