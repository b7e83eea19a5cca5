/*
 * Lets the user set an integer price for their WeChat service, prefilled only when the cached
 * price is above zero. While the user types, a watcher drops a trailing non-digit and strips a
 * leading zero. It also shows the clear button only while text is present. complete checks the
 * text with StringUtils.isNumber, parses it and sends it through updateWeixinPricing with request
 * code 1. Success closes the screen; failure shows the server error.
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
import com.norvero.util.BaseTextWatcher;
import com.norvero.util.StringUtils;
import com.norvero.util.ToastManager;
import com.norvero.util.Utils;
import com.norvero.util.ViewUtils;

public class EditWeiXinPriceActivity extends BaseActivity {

	private EditText editPrice;
	private View btnClearInput;
	private InputMethodManager inputMethodManager;

	User user = new User();
	private UserApi userApi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity_editweixin_price);

		UserApi.getCacheUserInfo(user);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		userApi = new UserApi(mContext);
		userApi.setReturnResultListener(new ApiReturnResultListener() {
			@Override
			public <T> void onReturnSucceedResult(int requestCode, ApiResult<T> apiResult) {
				switch(requestCode){
				// 更新微信服务价格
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
		btnClearInput = findViewById(R.id.btn_clear_input);
		editPrice = (EditText) findViewById(R.id.edit_price);
		// A price of 0 or below leaves the field empty instead of showing the value.
		if(user.getWxPricing()>0){
			editPrice.setText(""+user.getWxPricing());
		}
		editPrice.setSelection(editPrice.getText().length());
		editPrice.addTextChangedListener(new BaseTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				super.onTextChanged(s, start, before, count);
			}

			@Override
			public void afterTextChanged(Editable s) {
				btnClearInput.setVisibility(s.length()>0?View.VISIBLE:View.GONE);
				// Only the last character is checked for digits, so the check covers typed input
				// one character at a time. Each delete on s calls this watcher again. For example,
				// "007" becomes "07" on the first pass and "7" on the next. A lone "0" is kept
				// because the leading-zero rule needs a length above 1.
				if(s.length() > 0){
					char inputEndChar = s.charAt(s.length() - 1);
					// 去除非数字字符
					if(!StringUtils.isNumber(""+inputEndChar)){
						s.delete(s.length() - 1, s.length());
					}
					// 去除开头的0
					if(s.length()>1){
						if(s.charAt(0)=='0'){
							s.delete(0, 1);
						}
					}
				}
				// The base watcher is called last, so it sees the text after the cleanup.
				super.afterTextChanged(s);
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
				editPrice.requestFocus();
				inputMethodManager.showSoftInput(editPrice,
						InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	public void back(View v) {
		finish();
	}

	public void clearInput(View v) {
		editPrice.setText("");
	}

	public void complete(View v) {
		inputMethodManager.hideSoftInputFromWindow(editPrice.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		String priceStr = editPrice.getText().toString();
		// The same isNumber check used while typing guards parseInt here. Text that fails it
		// shakes the field, shows a hint and sends no request.
		if (!StringUtils.isNumber(priceStr)) {
			ViewUtils.inputInvalidShock(editPrice, Utils.d2p(3));
			ToastManager.showToast(mContext, R.string.tip_input_price);
		}else{
			int newPrice = Integer.parseInt(priceStr);
			showCircleProgressDialog();
			// Only the price is sent, with the cached user as context. The result comes back to
			// the listener under code 1.
			userApi.updateWeixinPricing(1, user, newPrice);
		}
	}
}
