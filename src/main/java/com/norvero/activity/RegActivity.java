/*
 * First registration screen: it collects avatar, nickname, gender and birthday into a User and
 * passes it to RegPhoneAuthActivity with caller 1. When started with a WeChat authorization code,
 * it runs a two-step login instead. WeixinApi exchanges the code for the WeChat profile, then
 * OUserApi logs in with its union and open ids plus the last saved location. A user whose login
 * returns an access token goes straight to MainActivity. Otherwise the WeChat profile goes on to
 * RegPhoneAuthActivity with caller 0.
 */
package com.norvero.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.belvinia.youkong.Result;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvero.R;
import com.norvero.api.ApiResult;
import com.norvero.api.ApiReturnResultListener;
import com.norvero.api.UserApi;
import com.norvero.api.WeixinApi;
import com.norvero.entity.User;
import com.norvero.oapi.BasicApi;
import com.norvero.oapi.OUserApi;
import com.norvero.util.EventUtils;
import com.norvero.util.IOUtils;
import com.norvero.util.LocationUtils;
import com.norvero.util.PhotoUtils;
import com.norvero.util.StringUtils;
import com.norvero.util.ToastManager;
import com.norvero.util.Utils;
import com.norvero.util.ViewUtils;
import com.norvero.view.DatePicker;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 注册第一步：头像、昵称、性别、生日。微信授权回来的 code 也从这里进入微信登录。
 */
public class RegActivity extends BaseActivity {

	private SimpleDraweeView ivAvatar;
	private EditText editNick;
	private RadioGroup rgSex;
	private TextView tvBirthday;
	/**
	 * Filled by the avatar picker and the date dialog, then completed in next. Its image url and
	 * birthday also serve as the checks that those were chosen.
	 */
	private User user = new User();
	/**
	 * Set from the WeChat profile response and forwarded to phone verification when the login
	 * returns no access token.
	 */
	private User wxUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		ivAvatar = (SimpleDraweeView) findViewById(R.id.iv_avatar);
		editNick = (EditText) findViewById(R.id.edit_nick);
		rgSex = (RadioGroup) findViewById(R.id.rg_sex);
		tvBirthday = (TextView) findViewById(R.id.tv_birthday);

		// 微信授权结果（SendAuth.Resp）中的 code
		String code = getIntent().getStringExtra("_wxapi_sendauth_resp_token");
		// A non-empty code means this launch is the return from WeChat authorization, so the login
		// runs at once.
		if (StringUtils.isNotEmpty(code)) {
			EventUtils.registWeChatFirst(getBaseContext());
			weChatLogin(code);
		} else {
			EventUtils.registFirst(getBaseContext());
		}
	}

	private void weChatLogin(String code) {
		final OUserApi oUserApi = new OUserApi(new BasicApi.HttpListener<com.belvinia.youkong.User>() {
			@Override
			public void onSuccess(int requestCode, Result<com.belvinia.youkong.User> result) {
				cancelCircleProgressDialog();
				com.belvinia.youkong.User data = result.getData();
				if (data != null && StringUtils.isNotEmpty(data.getAccess_token())) {
					// 已绑定手机的微信用户：直接登录
					UserApi.saveAccessToken(data.getAccess_token());
					UserApi.cacheUserInfo(new User(data), false);
					Intent intent = new Intent(mContext, MainActivity.class);
					// Clearing the task removes this screen and any earlier ones, so back from
					// MainActivity does not return here.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else {
					// 未注册：用微信资料继续手机验证注册
					EventUtils.registWeChatLoginedUnbound(getBaseContext());
					Intent intent = new Intent(mContext, RegPhoneAuthActivity.class);
					intent.putExtra("user", wxUser);
					// caller 0 marks the WeChat path; next passes 1 for the form path.
					intent.putExtra("caller", 0);
					startActivity(intent);
				}
			}

			@Override
			public void onFailure(int requestCode, String errorMsg) {
				cancelCircleProgressDialog();
				ToastManager.showToast(mContext, errorMsg);
			}
		});
		WeixinApi weixinApi = new WeixinApi(mContext);
		weixinApi.setReturnResultListener(new ApiReturnResultListener() {
			@Override
			public <T> void onReturnSucceedResult(int requestCode, ApiResult<T> apiResult) {
				wxUser = apiResult.getParcelable("user");
				// LocationUtils.readLatLng gives (0, 0) when no position was ever saved. Longitude
				// is passed before latitude.
				LatLng latLng = LocationUtils.readLatLng();
				oUserApi.weChatLogin(2, wxUser.getWxUnionId(), wxUser.getWxOpenId(), "YOUR_SOURCE_ID",
						latLng.longitude + "", latLng.latitude + "");
			}

			@Override
			public <T> void onReturnFailResult(int requestCode, ApiResult<T> apiResult) {
				cancelCircleProgressDialog();
				// 微信拒绝 code 时（如 errcode 40029）回复里没有 info
				if (StringUtils.isEmpty(apiResult.getFailMessage())) {
					apiResult.setFailMessage(getString(R.string.weixin_login_failed));
				}
				showErrorToast(apiResult);
			}
		});
		// The dialog stays up across both requests. The WeChat failure callback and both OUserApi
		// callbacks close it; the WeChat success callback leaves it open for the second request.
		showCircleProgressDialog();
		weixinApi.getUserinfo(1, code);
	}

	public void back(View v) {
		finish();
	}

	/** 微信登录：请微信授权，授权结果的 code 经清单里的 .wxapi.WXEntryActivity 交回本界面 */
	public void weChatAuth(View v) {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		WXAPIFactory.createWXAPI(mContext, "YOUR_WEIXIN_APP_ID").sendReq(req);
	}

	public void login(View v) {
		startActivity(new Intent(mContext, LoginActivity.class));
	}

	public void selectAvatar(View v) {
		PhotoUtils.getPhoto(this, 1);
	}

	public void selectBirthday(View v) {
		showDialog(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one selectAvatar passes to PhotoUtils.getPhoto.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			String path = uri.toString();
			if (path.toLowerCase().startsWith("content:")) {
				path = IOUtils.getFilepathFromContentUri(this, uri);
			} else if (path.toLowerCase().startsWith("file://")) {
				path = uri.getPath();
			}
			if (path != null) {
				user.setUserImgUrl(path);
				// The preview loads from the Uri, while the User stores the resolved path.
				ivAvatar.setImageURI(uri);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog id 1 is the one selectBirthday shows.
		if (id != 1) {
			return super.onCreateDialog(id);
		}
		DatePicker pickerDialog = new DatePicker(mContext) {
			protected void onCancleButtonClicked(DatePicker ctDialog) {
				ctDialog.cancel();
			}

			protected void onOkButtonClicked(DatePicker ctDialog) {
				ctDialog.cancel();
				String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(ctDialog.getSelectTime().getTime());
				tvBirthday.setText(dateStr);
				user.setBirthday(dateStr);
			}
		};
		// 可选范围：80 岁到 14 岁，默认 1995-01-01
		Calendar minTime = Calendar.getInstance();
		// Managed dialogs are created once and reused, so both bounds are computed from the day
		// the dialog is first shown.
		minTime.add(Calendar.YEAR, -80);
		Calendar maxTime = Calendar.getInstance();
		maxTime.add(Calendar.YEAR, -14);
		Calendar selectTime = Calendar.getInstance();
		// Only year, month and day are set; the formatted result keeps just the date.
		selectTime.set(1995, Calendar.JANUARY, 1);
		pickerDialog.setMinTime(minTime);
		pickerDialog.setMaxTime(maxTime);
		pickerDialog.setSelectTime(selectTime);
		return pickerDialog;
	}

	public void next(View v) {
		String nick = editNick.getText().toString().trim();
		// Checks run in a fixed order (avatar, nickname, sex, birthday), and only the first
		// missing item is reported.
		if (StringUtils.isEmpty(user.getUserImgUrl())) {
			ToastManager.showToast(mContext, R.string.reg_select_avatar);
		} else if (nick.length() == 0) {
			ViewUtils.inputInvalidShock(editNick, Utils.d2p(3));
			ToastManager.showToast(mContext, R.string.reg_input_nick);
		} else if (rgSex.getCheckedRadioButtonId() == View.NO_ID) {
			ToastManager.showToast(mContext, R.string.reg_select_sex);
		} else if (StringUtils.isEmpty(user.getBirthday())) {
			ToastManager.showToast(mContext, R.string.reg_select_birthday);
		} else {
			user.setNick(nick);
			// 0 女，1 男
			user.setGender(rgSex.getCheckedRadioButtonId() == R.id.rb_male ? 1 : 0);
			EventUtils.registNext(getBaseContext());
			Intent intent = new Intent(mContext, RegPhoneAuthActivity.class);
			intent.putExtra("user", user);
			intent.putExtra("caller", 1);
			startActivity(intent);
		}
	}
}
