/*
 * Wraps the user-related calls of UserClient and reports each call's Result to an HttpListener
 * under the caller's requestCode. Each request method starts an anonymous AsyncTask whose
 * doInBackground makes one UserClient call and returns its Result. That value is null when an
 * IOException is caught, and onPostExecute passes it on either way. Most of these tasks read the
 * stored access token and user id inside doInBackground; logout reads them before its task starts,
 * and requestCheckAuthCode sends neither. The static helpers read, test and clear the login state
 * held by UserApi and SettingConfig, and isNeedShowReg sends a user who is not logged in to
 * registration.
 */
package com.norvero.oapi;

import android.app.Activity;
import android.content.Intent;

import com.belvinia.youkong.ResponseResult;
import com.belvinia.youkong.User;
import com.belvinia.youkong.UserClient;
import com.belvinia.youkong.UserMouth;
import com.norvero.App;
import com.norvero.R;
import com.norvero.Log.CTLog;
import com.norvero.activity.RegActivity;
import com.norvero.api.UserApi;
import com.norvero.util.AsyncTask;
import com.norvero.util.SharedPreferencesManager;
import com.norvero.util.ToastManager;
import com.norvero.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 
 * 用户相关接口
 * 
 */
public class OUserApi extends BasicApi {

	/**
	 * The listener goes to BasicApi; onPostExecute in every request below reports to the inherited
	 * httpListener.
	 */
	public OUserApi(HttpListener httpListener) {
		super(httpListener);
	}

	/**
	 * One client per OUserApi instance, shared by all the tasks that instance starts.
	 */
	private UserClient userClient = new UserClient();

	/**
	 * 获取用户登录的accessToken
	 * 
	 * @return 返回用户登录的accessToken
	 */
	public static String getAccessToken() {
		// Read from UserApi on every call and never cached here, so each request sends the token
		// as stored when its task runs.
		String token = UserApi.getAccessToken();
		CTLog.debug("token = " + token);
		return token;
	}

	/**
	 * 获取用户的登录唯一编号
	 * 
	 * @return 返回用户唯一登录编号
	 */
	public static String getUserId() {
		// Same as getAccessToken: fetched from UserApi on each call and logged, not cached.
		String userId = UserApi.getUserId();
		CTLog.debug("userId = " + userId);
		return userId;
	}

	/**
	 * 获取登录的电话号码
	 */
	public static String getPhoneNum() {
		// Unlike the token and user id, the phone number comes from SettingConfig's preferences
		// under "phone_num", and "" is returned when it was never saved.
		return SettingConfig.read(App.getAppContext(), "phone_num", "");
	}

	/**
	 * 系统用户获取用户信息
	 */
	public void getUser(final int requestCode) {

		// The token and user id are read inside doInBackground, so they reflect storage when the
		// task runs, not when getUser was called. The result starts as null and stays null if
		// userSelfDetailInfo throws IOException, so the listener must accept a null result.
		new AsyncTask<String, Integer, com.belvinia.youkong.Result<User>>() {

			protected com.belvinia.youkong.Result<User> doInBackground(String... params) {
				com.belvinia.youkong.Result<User> result = null;
				try {
					String actk = getAccessToken();
					String userId = getUserId();
					ResponseResult<User> response = userClient
							.userSelfDetailInfo(actk, userId);
					result = response.getResult();

				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(com.belvinia.youkong.Result<User> result) {
				super.onPostExecute(result);
				// requestCode is echoed back so one listener can tell this reply apart from the
				// other requests it started.
				httpListener.onResult(requestCode, result);
			}

		}.start();
	}

	/**
	 * 系统用户获取用户信息
	 */
	public void getUser(final int requestCode, final String bodyId) {

		// Same flow as getUser(int), but it calls userBusinessInfo with bodyId added after the
		// caller's own token and user id.
		new AsyncTask<String, Integer, com.belvinia.youkong.Result<User>>() {

			protected com.belvinia.youkong.Result<User> doInBackground(String... params) {
				com.belvinia.youkong.Result<User> result = null;
				try {
					String actk = getAccessToken();
					String userId = getUserId();
					ResponseResult<User> response = userClient.userBusinessInfo(
							actk, userId, bodyId);
					result = response.getResult();

				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(com.belvinia.youkong.Result<User> result) {
				super.onPostExecute(result);
				httpListener.onResult(requestCode, result);
			}

		}.start();
	}

	/**
	 * 退出登陆
	 */
	public void logout(final int requestCode) {

		// Only tells the server to quit. The token and user id are read here, before the caller
		// clears them with removeToken and removeUserId.
		final String actk = getAccessToken();
		final String userId = getUserId();
		new AsyncTask<String, Integer, com.belvinia.youkong.Result>() {

			protected com.belvinia.youkong.Result doInBackground(String... params) {
				com.belvinia.youkong.Result result = null;
				try {
					// quit is typed ResponseResult<Object>, so the raw Result passed to the
					// listener carries no User payload.
					ResponseResult<Object> response = userClient.quit(actk,
							userId);
					result = response.getResult();

				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(com.belvinia.youkong.Result result) {
				super.onPostExecute(result);
				httpListener.onResult(requestCode, result);
			}

		}.start();
	}

	public static boolean isNotLogin() {
		return !UserApi.isLogin();
	}

	/**
	 * Returns true only when no one is logged in, after showing a toast and starting RegActivity
	 * from the given Activity. When someone is logged in it shows nothing and returns false, so
	 * true means the screen has already moved to registration.
	 */
	public static boolean isNeedShowReg(Activity context) {
		boolean res = false;
		if (isNotLogin()) {
			ToastManager.showToast(context, R.string.please_reg_first);
			Intent i = new Intent(context, RegActivity.class);
			context.startActivity(i);
			res = true;
		}

		return res;
	}

	public static void removeToken() {
		// Removes the token entry that SharedPreferencesManager keeps under UserApi's class name;
		// phone_num in SettingConfig is not touched.
		SharedPreferencesManager.remove(UserApi.class.getName(), "accessToken");
	}

	public static void removeUserId() {
		// Removes only the user id, so removeToken must also be called to drop both keys; logout
		// itself calls neither.
		SharedPreferencesManager.remove(UserApi.class.getName(), "userId");
	}

	/**
	 * 上传头像接口
	 */
	public void uploadPhoto(final int requestCode, final File file) {
		// The file is handed to uploadUserSelfPic as it is; nothing here checks that it exists or
		// can be read before the task starts.
		new AsyncTask<String, Integer, com.belvinia.youkong.Result>() {

			@Override
			protected com.belvinia.youkong.Result doInBackground(String... params) {
				com.belvinia.youkong.Result<User> result = null;
				try {
					String actk = getAccessToken();
					String userId = getUserId();
					ResponseResult<User> response = userClient
							.uploadUserSelfPic(actk, userId, file);
					result = response.getResult();

				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(com.belvinia.youkong.Result result) {
				super.onPostExecute(result);
				httpListener.onResult(requestCode, result);
			}

		}.start();
	}

	/**
	 * 删除头像
	 */
	public void deletePhoto(final int requestCode, final String url) {

		// The given url is sent to delUserSelfPic to name the picture to delete, along with the
		// current token and user id.
		new AsyncTask<String, Integer, com.belvinia.youkong.Result<User>>() {

			@Override
			protected com.belvinia.youkong.Result<User> doInBackground(String... params) {
				com.belvinia.youkong.Result<User> result = null;
				try {
					String actk = getAccessToken();
					String userId = getUserId();
					ResponseResult<User> response = userClient.delUserSelfPic(
							actk, userId, url);
					result = response.getResult();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(com.belvinia.youkong.Result<User> result) {
				super.onPostExecute(result);
				httpListener.onResult(requestCode, result);
			}

		}.start();

	}

	/**
	 * 分页获取购买微信的用户列表
	 */
	public void requestWeChats(final int requestCode, final int start,
			final int size) {

		new AsyncTask<String, Integer, com.belvinia.youkong.Result<List<User>>>() {

			protected com.belvinia.youkong.Result<List<User>> doInBackground(String... params) {

				com.belvinia.youkong.Result<List<User>> result = null;
				try {
					String actk = getAccessToken();
					String userId = getUserId();
					// start and size are sent as decimal strings built by concatenation, e.g.
					// start 20 and size 10 become "20" and "10". No range check happens here, so a
					// negative value passes through unchanged.
					ResponseResult<List<User>> response = userClient
							.purchaseWeixin(actk, userId, start + "", size + "");
					result = response.getResult();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(com.belvinia.youkong.Result<List<User>> result) {
				super.onPostExecute(result);
				httpListener.onResult(requestCode, result);
			}

		}.start();
	}

	/**
	 * 微信登录
	 */
	public void weChatLogin(final int requestCode, final String unionId,
			final String openId, final String source, final String lng,
			final String lat) {
		new AsyncTask<String, Integer, com.belvinia.youkong.Result>() {
			@Override
			protected com.belvinia.youkong.Result doInBackground(String... params) {
				com.belvinia.youkong.Result result = null;
				try {
					// The stored access token fills weixinLogin's device-token argument; the
					// account itself is named by unionId and openId, and lng and lat are passed
					// through as the strings given.
					String deviceToken = getAccessToken();
					getUserId();
					// The version is taken through the application context, so this works without
					// an Activity.
					String appVersion = Utils.getLocalAppVersion(App
							.getAppContext());
					ResponseResult<User> response = userClient
							.weixinLogin(unionId, openId, source,
									deviceToken, lng, lat, appVersion);
					result = response.getResult();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(com.belvinia.youkong.Result result) {
				super.onPostExecute(result);
				httpListener.onResult(requestCode, result);
			}
		}.start();
	}

	/**
	 * 检查验证码
	 */
	public void requestCheckAuthCode(final int requestCode,
			final String mobile, final String authCode, final String authCodeType) {
		new AsyncTask<String, Integer, com.belvinia.youkong.Result<List<UserMouth>>>() {
			@Override
			protected com.belvinia.youkong.Result<List<UserMouth>> doInBackground(String... params) {
				com.belvinia.youkong.Result result = null;
				try {
					// No token or user id is sent, so a code can be checked before login with only
					// mobile, authCode and authCodeType.
					ResponseResult<Object> response = userClient.checkAuthCode(
							mobile, authCode, authCodeType);
					result = response.getResult();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(com.belvinia.youkong.Result<List<UserMouth>> result) {
				super.onPostExecute(result);
				httpListener.onResult(requestCode, result);
			}
		}.start();
	}

	/**
	 * 更新购买状态
	 */
	public void updateBuyStatus(final int requestCode, final int isbuy_status) {
		new AsyncTask<String, Integer, com.belvinia.youkong.Result<List<UserMouth>>>() {
			@Override
			protected com.belvinia.youkong.Result<List<UserMouth>> doInBackground(String... params) {
				com.belvinia.youkong.Result result = null;
				try {
					String actk = getAccessToken();
					String userId = getUserId();
					ResponseResult<Object> response = userClient
							.updateBuyStatus(actk, userId, isbuy_status + "");
					result = response.getResult();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(com.belvinia.youkong.Result<List<UserMouth>> result) {
				super.onPostExecute(result);
				httpListener.onResult(requestCode, result);
			}
		}.start();
	}
}
