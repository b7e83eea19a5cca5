/*
 * Lets the user edit their WeChat ID, prefilled from the cached user. A clear button is shown only
 * while the field holds text. complete trims the input and checks it with StringUtils.isWeixin. A
 * valid ID is sent through UserApi with request code 1; an invalid one shakes the field and shows
 * a hint. On success the locally stored count of WeChat ID changes goes up by one and the screen
 * closes.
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
import com.norvero.oapi.SettingConfig;
import com.norvero.util.StringUtils;
import com.norvero.util.ToastManager;
import com.norvero.util.Utils;
import com.norvero.util.ViewUtils;

public class EditWeiXinActivity extends BaseActivity {

	private EditText editWeixin;
	private View btnClearInput;
	private InputMethodManager inputMethodManager;

	private UserApi userApi = null;
	User user = new User();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity_editweixin);

		UserApi.getCacheUserInfo(user);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		userApi = new UserApi(mContext);
		userApi.setReturnResultListener(new ApiReturnResultListener() {
			@Override
			public <T> void onReturnSucceedResult(int requestCode, ApiResult<T> apiResult) {
				switch(requestCode){
				// 更新用户信息
				case 1:
					cancelCircleProgressDialog();
					// 记录微信号修改次数
					int times = SettingConfig.readWeChatIdChangeTimes();
					SettingConfig.saveWeChatIdChangeTimes(times+1);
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
		btnClearInput = findViewById(R.id.btn_clear_input);
		editWeixin = (EditText) findViewById(R.id.edit_weixin);
		editWeixin.setText(user.getWeixin());
		editWeixin.setSelection(editWeixin.getText().length());
		// The listener is attached after the prefill, so setting the initial text does not change
		// the clear button; its first state comes from the layout.
		editWeixin.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				btnClearInput.setVisibility(s.length()>0?View.VISIBLE:View.GONE);
			}
		});
	}

	@Override
	protected void onWindowVisible() {
		super.onWindowVisible();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				editWeixin.requestFocus();
				inputMethodManager.showSoftInput(editWeixin, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	public void back(View v) {
		finish();
	}

	public void clearInput(View v){
		// Setting empty text fires afterTextChanged, which hides the clear button.
		editWeixin.setText("");
	}

	public void complete(View v) {
		inputMethodManager.hideSoftInputFromWindow(editWeixin.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Trimming comes before validation, so leading or trailing spaces neither fail the check
		// nor reach the server.
		String weixin = editWeixin.getText().toString().trim();
		if(StringUtils.isWeixin(weixin)){
			showCircleProgressDialog();
			User updateUser = new User();
			updateUser.setWeixin(weixin);
			userApi.updateUserInfo(1, user, updateUser);
		}else{
			// For an invalid ID no request is sent and no progress dialog is shown; the field
			// shakes by a 3 dp offset and a hint toast appears.
			ViewUtils.inputInvalidShock(editWeixin, Utils.d2p(3));
			ToastManager.showToast(mContext, R.string.tip_input_validweixin);
		}
	}
}
