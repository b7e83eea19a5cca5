/*
 * Sends the app's user-account requests (login, registration, verification codes, password reset,
 * profile, avatar, WeChat binding and pricing, feedback) to the server on background tasks, and
 * keeps the login state on the device. Each public request method builds a list of name-value
 * pairs inside an AsyncTask. It sends them through NetService as a plain form post or a multipart
 * upload. It then turns the HttpResultJson into an ApiResult with BaseApi's setSuccessResult or
 * setFailResult, and onPostExecute hands that to callback together with the caller's requestCode.
 * The access token and user ID live in SharedPreferences under this class's name, and isLogin only
 * checks that the token is non-empty, so login or register must store a token before the other
 * authenticated calls will reach the server. On success, the server's "data" object is parsed into
 * the caller's User, and cacheUserInfo writes it to a private file that getCacheUserInfo reads
 * back.
 */
package com.norvero.api;

import android.content.Context;

import com.norvero.App;
import com.norvero.entity.User;
import com.norvero.net.HttpResultJson;
import com.norvero.net.NetService;
import com.norvero.net.ProgressListener;
import com.norvero.oapi.SettingConfig;
import com.norvero.util.AsyncTask;
import com.norvero.util.MD5;
import com.norvero.util.SharedPreferencesManager;
import com.norvero.util.StringUtils;
import com.norvero.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 用户相关接口
 */
public class UserApi extends BaseApi {

	public UserApi(Context context) {
		super(context);
	}

	/**
	 * 上传头像
	 */
	public AsyncTask uploadHead(final int requestCode, final User user, final File file, final ProgressListener listener) {
		// Runs the avatar upload as a multipart request and returns the started task to the
		// caller. Upload progress travels from NetService through publishProgress to
		// onProgressUpdate, which passes it to the caller's listener.
		AsyncTask<Integer, Integer, ApiResult<Integer>> asyncTask = new AsyncTask<Integer, Integer, ApiResult<Integer>>() {
			@Override
			protected ApiResult<Integer> doInBackground(Integer... params) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				ApiResult<Integer> ret = new ApiResult<Integer>();
				// With no stored token no request is made, and the fail code -61439 is returned
				// directly. onPostExecute still runs, so the caller always gets a callback.
				if (!isLogin()) {
					ret.setFailCode(-61439);
				} else {
					pairs.add(new BasicNameValuePair("access_token", getAccessToken()));
					pairs.add(new BasicNameValuePair("userId", user.getUserId()));

					// The file goes into the request as its absolute path string under the field
					// name "file", next to the token and userId form fields.
					NameValuePair fileNVPair = new BasicNameValuePair("file", file.getAbsolutePath());
					// This listener runs inside doInBackground, so it calls publishProgress
					// instead of the outer listener. publishProgress routes each percent value to
					// onProgressUpdate.
					HttpResultJson resultJson = NetService.updateFile(context, getApiUrl("user/uploadHead.json"), pairs, fileNVPair, new ProgressListener() {
						@Override
						public void progress(int percent) {
							publishProgress(percent);
						}
					});
					// A result code of 1 means success. Anything else is mapped to a failure by
					// setFailResult, and the User is left untouched.
					if (resultJson.getResultCode() == 1) {
						setSuccessResult(resultJson, ret);
						JSONObject root = resultJson.getJson();
						// If "data" is missing or is not an object, the result is still reported
						// as success, but the User is not updated and nothing is cached. Otherwise
						// the User is updated in place and cached with hasUpdateLimitedInfo false,
						// so the stored limit counters keep their values.
						if (root != null && root.has("data")) {
							JSONObject data = root.optJSONObject("data");
							if (data != null) {
								user.parseJson(data);
								cacheUserInfo(user, false);
							}
						}
					} else {
						setFailResult(resultJson, ret);
					}
				}
				return ret;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// The listener is optional, and only the first value of each progress batch is
				// passed on.
				if (listener != null) {
					if (values != null && values.length > 0) {
						listener.progress(values[0]);
					}
				}
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(ApiResult<Integer> result) {
				// The requestCode given to uploadHead comes back with the result, so one receiver
				// can tell apart several requests that run at once.
				UserApi.this.callback(result, requestCode);
				super.onPostExecute(result);
			}
		};
		// The argument given to start reaches doInBackground as params, which no task in this
		// class reads.
		asyncTask.start(0);
		return asyncTask;
	}

	/**
	 * 意见反馈
	 * 
	 * @param type
	 *            0-无需登录的反馈，1-登录后带附件的反馈，2-登录后带附件的申诉
	 */
	public void feedBack(final int requestCode, final int type, final String phone, final String content, final ArrayList<File> files) {
		// The type picks both the endpoint and the fields. Type 0 needs no login and posts content
		// and phone. Type 1 needs login and sends phone, token, userId and the files. Type 2 needs
		// login and sends only the token and the files, with no phone or userId. Nothing of the
		// task is returned, so the caller can't see upload progress.
		AsyncTask<Integer, Integer, ApiResult<Integer>> asyncTask = new AsyncTask<Integer, Integer, ApiResult<Integer>>() {
			@Override
			protected ApiResult<Integer> doInBackground(Integer... params) {
				ApiResult<Integer> ret = new ApiResult<Integer>();
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("content", content));
				HttpResultJson resultJson = null;
				if (type == 0) {
					pairs.add(new BasicNameValuePair("phone", phone));
					resultJson = NetService.httpPostReturnJson(context, getApiUrl("feedback/feedback.json"), pairs);
				} else if (type == 1) {
					pairs.add(new BasicNameValuePair("phone", phone));
					if (!isLogin()) {
						// Returning early skips the file list and the network call. The fail code
						// still reaches the caller through onPostExecute.
						ret.setFailCode(-61439);
						return ret;
					}
					pairs.add(new BasicNameValuePair("access_token", getAccessToken()));
					pairs.add(new BasicNameValuePair("userId", getUserId()));
					// 添加多个文件
					List<NameValuePair> fileNPs = new ArrayList<NameValuePair>();
					// Files are numbered from 1 in list order, so a list of three files is sent as
					// file1, file2 and file3.
					for (int i = 0; i < files.size(); i++) {
						File f = files.get(i);
						NameValuePair fm = new BasicNameValuePair("file" + (i + 1), f.getAbsolutePath());
						fileNPs.add(fm);
					}
					// The listener is empty on purpose, so upload progress for feedback is thrown
					// away.
					resultJson = NetService.updateFiles(context, getApiUrl("feedback/normalFeedback.json"), pairs, fileNPs, new ProgressListener() {
						@Override
						public void progress(int percent) {

						}
					});
				} else if (type == 2) {
					if (!isLogin()) {
						ret.setFailCode(-61439);
						return ret;
					}
					pairs.add(new BasicNameValuePair("access_token", getAccessToken()));
					// 添加多个文件
					List<NameValuePair> fileNPs = new ArrayList<NameValuePair>();
					for (int i = 0; i < files.size(); i++) {
						File f = files.get(i);
						NameValuePair fm = new BasicNameValuePair("file" + (i + 1), f.getAbsolutePath());
						fileNPs.add(fm);
					}
					resultJson = NetService.updateFiles(context, getApiUrl("feedback/appeal.json"), pairs, fileNPs, new ProgressListener() {
						@Override
						public void progress(int percent) {
						}
					});
				}
				// Feedback success or failure only fills the ApiResult. No User or cached data
				// changes here.
				if (resultJson.getResultCode() == 1) {
					setSuccessResult(resultJson, ret);
				} else {
					setFailResult(resultJson, ret);
				}
				return ret;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(ApiResult<Integer> result) {
				UserApi.this.callback(result, requestCode);
				super.onPostExecute(result);
			}
		};
		asyncTask.start(0);
	}

	/**
	 * 更新微信报价
	 */
	public void updateWeixinPricing(final int requestCode, final User user, final int wxPricing) {
		// Sends the price as a decimal string. On success the local User takes the wxPricing value
		// that was passed in, not one from the response, and is then cached without the limit
		// fields.
		AsyncTask<Integer, Integer, ApiResult<Integer>> asyncTask = new AsyncTask<Integer, Integer, ApiResult<Integer>>() {
			@Override
			protected ApiResult<Integer> doInBackground(Integer... params) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				ApiResult<Integer> ret = new ApiResult<Integer>();
				if (!isLogin()) {
					ret.setFailCode(-61439);
				} else {
					pairs.add(new BasicNameValuePair("access_token", getAccessToken()));
					pairs.add(new BasicNameValuePair("userId", user.getUserId()));
					pairs.add(new BasicNameValuePair("wxPricing", "" + wxPricing));

					HttpResultJson resultJson = NetService.httpPostReturnJson(context, getApiUrl("payment/updateWeixinPricing.json"), pairs);

					if (resultJson.getResultCode() == 1) {
						setSuccessResult(resultJson, ret);
						user.setWxPricing(wxPricing);
						cacheUserInfo(user, false);
					} else {
						setFailResult(resultJson, ret);
					}
				}
				return ret;
			}

			@Override
			protected void onPostExecute(ApiResult<Integer> result) {
				UserApi.this.callback(result, requestCode);
				super.onPostExecute(result);
			}
		};
		asyncTask.start(0);
	}

	/**
	 * 更新个人资料
	 */
	public void updateUserInfo(final int requestCode, final User user, final User updateUser) {
		// The user argument supplies userId and receives the server's updated profile. updateUser
		// carries only the values to change, and each field has its own rule for being left out of
		// the request.
		AsyncTask<Integer, Integer, ApiResult<Integer>> asyncTask = new AsyncTask<Integer, Integer, ApiResult<Integer>>() {
			@Override
			protected ApiResult<Integer> doInBackground(Integer... params) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				ApiResult<Integer> ret = new ApiResult<Integer>();
				if (!isLogin()) {
					ret.setFailCode(-61439);
				} else {
					pairs.add(new BasicNameValuePair("access_token", getAccessToken()));
					pairs.add(new BasicNameValuePair("userId", user.getUserId()));
					// Birthday, nick and weixin are sent only when non-empty, so an empty value
					// keeps what the server has.
					if (StringUtils.isNotEmpty(updateUser.getBirthday())) {
						pairs.add(new BasicNameValuePair("birthday", updateUser.getBirthday()));
					}
					// 可以更新为空
					pairs.add(new BasicNameValuePair("personalInfo", updateUser.getPersonalInfo()));
					if (StringUtils.isNotEmpty(updateUser.getNick())) {
						pairs.add(new BasicNameValuePair("nick", updateUser.getNick()));
					}
					// A height of 0 or less counts as "not set" and is left out.
					if (updateUser.getHeight() > 0) {
						pairs.add(new BasicNameValuePair("height", "" + updateUser.getHeight()));
					}
					// Only 0 and 1 are sent as gender values. Any other value, such as -1 or 2,
					// leaves gender out of the request.
					if (updateUser.getGender() == 0 || updateUser.getGender() == 1) {
						pairs.add(new BasicNameValuePair("gender", "" + updateUser.getGender()));
					}
					if (StringUtils.isNotEmpty(updateUser.getWeixin())) {
						pairs.add(new BasicNameValuePair("weixin", updateUser.getWeixin()));
					}
					// Coordinates are sent only as a pair. If only one of lat or lng is set,
					// neither is sent.
					if (StringUtils.isNotEmpty(updateUser.getLat()) && StringUtils.isNotEmpty(updateUser.getLng())) {
						pairs.add(new BasicNameValuePair("lng", updateUser.getLng()));
						pairs.add(new BasicNameValuePair("lat", updateUser.getLat()));
					}
					HttpResultJson resultJson = NetService.httpPostReturnJson(context, getApiUrl("user/updateDetailInfo.json"), pairs);
					if (resultJson.getResultCode() == 1) {
						setSuccessResult(resultJson, ret);
						JSONObject root = resultJson.getJson();
						if (root != null && root.has("data")) {
							JSONObject data = root.optJSONObject("data");
							if (data != null) {
								user.parseJson(data);
								cacheUserInfo(user, false);
							}
						}
					} else {
						setFailResult(resultJson, ret);
					}
				}
				return ret;
			}

			@Override
			protected void onPostExecute(ApiResult<Integer> result) {
				UserApi.this.callback(result, requestCode);
				super.onPostExecute(result);
			}
		};
		asyncTask.start(0);
	}

	/**
	 * Fetches the user's own profile. It is the only caller here that caches with
	 * hasUpdateLimitedInfo true, so it alone refreshes the stored change counts, day limits and
	 * notify flag.
	 */
	public void getUserInfo(final int requestCode, final User user) {
		AsyncTask<Integer, Integer, ApiResult<Integer>> asyncTask = new AsyncTask<Integer, Integer, ApiResult<Integer>>() {
			@Override
			protected ApiResult<Integer> doInBackground(Integer... params) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				ApiResult<Integer> ret = new ApiResult<Integer>();
				if (!isLogin()) {
					ret.setFailCode(-61439);
				} else {
					pairs.add(new BasicNameValuePair("access_token", getAccessToken()));
					pairs.add(new BasicNameValuePair("userId", user.getUserId()));
					HttpResultJson resultJson = NetService.httpPostReturnJson(context, getApiUrl("user/userSelfDetailInfo.json"), pairs);

					if (resultJson.getResultCode() == 1) {
						setSuccessResult(resultJson, ret);
						JSONObject root = resultJson.getJson();
						if (root != null && root.has("data")) {
							JSONObject data = root.optJSONObject("data");
							if (data != null) {
								user.parseJson(data);
								cacheUserInfo(user, true);
							}
						}
					} else {
						setFailResult(resultJson, ret);
					}
				}
				return ret;
			}

			@Override
			protected void onPostExecute(ApiResult<Integer> result) {
				UserApi.this.callback(result, requestCode);
				super.onPostExecute(result);
			}
		};
		asyncTask.start(0);
	}

	/**
	 * On success the User takes the weixin string that was passed in, not one from the response,
	 * and is cached without the limit fields.
	 */
	public void bindWeixin(final int requestCode, final User user, final String weixin) {
		AsyncTask<Integer, Integer, ApiResult<Integer>> asyncTask = new AsyncTask<Integer, Integer, ApiResult<Integer>>() {
			@Override
			protected ApiResult<Integer> doInBackground(Integer... params) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				ApiResult<Integer> ret = new ApiResult<Integer>();
				if (!isLogin()) {
					ret.setFailCode(-61439);
				} else {
					pairs.add(new BasicNameValuePair("access_token", getAccessToken()));
					pairs.add(new BasicNameValuePair("userId", user.getUserId()));
					pairs.add(new BasicNameValuePair("weixin", weixin));
					HttpResultJson resultJson = NetService.httpPostReturnJson(context, getApiUrl("user/registerSubmitWeixin.json"), pairs);

					if (resultJson.getResultCode() == 1) {
						setSuccessResult(resultJson, ret);
						user.setWeixin(weixin);
						cacheUserInfo(user, false);
					} else {
						setFailResult(resultJson, ret);
					}
				}
				return ret;
			}

			@Override
			protected void onPostExecute(ApiResult<Integer> result) {
				UserApi.this.callback(result, requestCode);
				super.onPostExecute(result);
			}
		};
		asyncTask.start(0);
	}

	/**
	 * 请求验证码
	 * 
	 * @param type
	 *            1-注册 其他-重置密码
	 */
	public void getAuthCode(final int requestCode, final String phone, final int type, final boolean isVoice) {
		// Needs no login. Type 1 sends "register" and every other value sends "resetPassword", and
		// isVoice picks between the voice endpoint and the text endpoint.
		AsyncTask<Integer, Integer, ApiResult<Integer>> asyncTask = new AsyncTask<Integer, Integer, ApiResult<Integer>>() {
			@Override
			protected ApiResult<Integer> doInBackground(Integer... params) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("phone", phone));
				pairs.add(new BasicNameValuePair("authCodeType", type == 1 ? "register" : "resetPassword"));
				// The security field is the MD5 of the phone plus a fixed suffix. If MD5.encode
				// throws, the stack trace is printed and the request is still sent without that
				// field.
				try {
					pairs.add(new BasicNameValuePair("security", MD5.encode(phone + "YOUR_SECURITY_SALT")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				HttpResultJson resultJson = NetService.httpPostReturnJson(context, isVoice ? getApiUrl("user/sendVoiceAuthCode.json") : getApiUrl("user/sendAuthCode.json"), pairs);
				ApiResult<Integer> ret = new ApiResult<Integer>();
				if (resultJson.getResultCode() == 1) {
					setSuccessResult(resultJson, ret);
				} else {
					setFailResult(resultJson, ret);
				}
				return ret;
			}

			@Override
			protected void onPostExecute(ApiResult<Integer> result) {
				UserApi.this.callback(result, requestCode);
				super.onPostExecute(result);
			}
		};
		asyncTask.start(0);
	}

	/**
	 * 如果HeadImg是网络地址，就走第一个，参数需要加上unionId和openId
	 */
	public AsyncTask register(final int requestCode, final User user, final String authCode, final String password, final ProgressListener listener) {
		// Sends the registration form, attaching either the avatar's URL or the avatar file, and
		// on success stores the new access token.
		AsyncTask<Integer, Integer, ApiResult<Integer>> asyncTask = new AsyncTask<Integer, Integer, ApiResult<Integer>>() {
			@Override
			protected ApiResult<Integer> doInBackground(Integer... params) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("source", "YOUR_SOURCE_ID"));
				pairs.add(new BasicNameValuePair("phone", user.getPhone()));
				pairs.add(new BasicNameValuePair("authCode", authCode));
				pairs.add(new BasicNameValuePair("password", password));
				pairs.add(new BasicNameValuePair("nick", user.getNick()));
				pairs.add(new BasicNameValuePair("birthday", user.getBirthday()));
				pairs.add(new BasicNameValuePair("gender", user.getGender() + ""));
				pairs.add(new BasicNameValuePair("deviceToken", Utils.getDeviceId(context)));
				HttpResultJson resultJson = null;
				String imgUrl = user.getUserImgUrl();
				// An image URL starting with "http" is treated as a remote WeChat avatar. It is
				// sent as wechatUrl with unionId and openId in a plain post, with no file upload.
				// A null URL or any other value goes to the upload branch.
				if (imgUrl != null && imgUrl.startsWith("http")) {
					pairs.add(new BasicNameValuePair("wechatUrl", imgUrl));
					pairs.add(new BasicNameValuePair("unionId", user.getWxUnionId()));
					pairs.add(new BasicNameValuePair("openId", user.getWxOpenId()));

					// No upload happens in this branch, so progress is reported as 100 at once and
					// the listener still sees completion.
					publishProgress(100);
					resultJson = NetService.httpPostReturnJson(context, getApiUrl("user/register.json"), pairs);
				} else {
					// The value is taken as a local file path and sent as a multipart field named
					// headImg, with upload progress passed on like in uploadHead.
					NameValuePair fileNVPair = new BasicNameValuePair("headImg", imgUrl);

					resultJson = NetService.updateFile(context, getApiUrl("user/register.json"), pairs, fileNVPair, new ProgressListener() {
						@Override
						public void progress(int percent) {
							publishProgress(percent);
						}
					});
				}
				ApiResult<Integer> ret = new ApiResult<Integer>();
				if (resultJson.getResultCode() == 1) {
					setSuccessResult(resultJson, ret);
					JSONObject root = resultJson.getJson();
					if (root != null && root.has("data")) {
						JSONObject data = root.optJSONObject("data");
						if (data != null) {
							user.parseJson(data);
							// optString returns "" when the token is absent. Saving that makes
							// isLogin false, even though the result is reported as success.
							String accessToken = data.optString("access_token");
							saveAccessToken(accessToken);
							cacheUserInfo(user, false);
						}
					}
				} else {
					setFailResult(resultJson, ret);
				}
				return ret;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// Same forwarding as uploadHead: a null listener or an empty progress batch is
				// ignored.
				if (listener != null) {
					if (values != null && values.length > 0) {
						listener.progress(values[0]);
					}
				}
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(ApiResult<Integer> result) {
				UserApi.this.callback(result, requestCode);
				super.onPostExecute(result);
			}
		};
		asyncTask.start(0);
		return asyncTask;
	}

	/**
	 * Posts the phone, password and device ID. On success it stores the returned token and caches
	 * the profile the same way register does.
	 */
	public void login(final int requestCode, final User user, final String password) {
		AsyncTask<Integer, Integer, ApiResult<Integer>> asyncTask = new AsyncTask<Integer, Integer, ApiResult<Integer>>() {
			@Override
			protected ApiResult<Integer> doInBackground(Integer... params) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("source", "YOUR_SOURCE_ID"));
				pairs.add(new BasicNameValuePair("phone", user.getPhone()));
				pairs.add(new BasicNameValuePair("password", password));
				pairs.add(new BasicNameValuePair("deviceToken", Utils.getDeviceId(context)));
				HttpResultJson resultJson = NetService.httpPostReturnJson(context, getApiUrl("user/login.json"), pairs);
				ApiResult<Integer> ret = new ApiResult<Integer>();
				if (resultJson.getResultCode() == 1) {
					setSuccessResult(resultJson, ret);
					JSONObject root = resultJson.getJson();
					if (root != null && root.has("data")) {
						JSONObject data = root.optJSONObject("data");
						if (data != null) {
							user.parseJson(data);
							String accessToken = data.optString("access_token");
							saveAccessToken(accessToken);
							cacheUserInfo(user, false);
						}
					}
				} else {
					setFailResult(resultJson, ret);
				}
				return ret;
			}

			@Override
			protected void onPostExecute(ApiResult<Integer> result) {
				UserApi.this.callback(result, requestCode);
				super.onPostExecute(result);
			}
		};
		asyncTask.start(0);
	}

	/**
	 * Needs no login and changes no local state. Only the server result is passed to the callback.
	 */
	public void resetPassword(final int requestCode, final String phone, final String authCode, final String password) {
		AsyncTask<Integer, Integer, ApiResult<Integer>> asyncTask = new AsyncTask<Integer, Integer, ApiResult<Integer>>() {
			@Override
			protected ApiResult<Integer> doInBackground(Integer... params) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("phone", phone));
				pairs.add(new BasicNameValuePair("authCode", authCode));
				pairs.add(new BasicNameValuePair("newPassword", password));
				HttpResultJson resultJson = NetService.httpPostReturnJson(context, getApiUrl("user/resetPassword.json"), pairs);
				ApiResult<Integer> ret = new ApiResult<Integer>();
				if (resultJson.getResultCode() == 1) {
					setSuccessResult(resultJson, ret);
				} else {
					setFailResult(resultJson, ret);
				}
				return ret;
			}

			@Override
			protected void onPostExecute(ApiResult<Integer> result) {
				UserApi.this.callback(result, requestCode);
				super.onPostExecute(result);
			}
		};
		asyncTask.start(0);
	}

	public static void saveAccessToken(String accessToken) {
		// The class name is used as the preferences file name, so all four token and user-ID
		// accessors share the same store.
		SharedPreferencesManager.putString(UserApi.class.getName(), "accessToken", accessToken);
	}

	public static void saveUserId(String userId) {
		SharedPreferencesManager.putString(UserApi.class.getName(), "userId", userId);
	}

	public static String getAccessToken() {
		// The default is an empty string, so before any save the token is empty and isLogin
		// returns false.
		return SharedPreferencesManager.getString(UserApi.class.getName(), "accessToken", "");
	}

	public static String getUserId() {
		return SharedPreferencesManager.getString(UserApi.class.getName(), "userId", "");
	}

	/**
	 * 判断用户是否登陆
	 */
	public static boolean isLogin() {
		// Only checks that a token string is present. Expiry and validity are not checked here;
		// the server decides those.
		return StringUtils.isNotEmpty(getAccessToken());
	}

	/**
	 * 获取缓存中的用户信息
	 */
	public static void getCacheUserInfo(User user) {
		// Reads the whole cache file into memory in 512-byte chunks and parses it into the given
		// User. A missing file, such as before the first cacheUserInfo call, or bad JSON just
		// prints the exception and leaves the User as it was.
		try {
			FileInputStream fins = App.appContext.openFileInput(UserApi.class.getName() + "_user_info");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] sBuffer = new byte[512];
			int iReadLength;
			while ((iReadLength = fins.read(sBuffer)) != -1) {
				baos.write(sBuffer, 0, iReadLength);
			}
			fins.close();
			baos.close();
			// Decodes with the platform default charset, the same one that data.getBytes uses when
			// cacheUserInfo writes the file.
			String json = new String(baos.toByteArray());
			JSONObject data = new JSONObject(json);
			if (data != null) {
				user.parseJson(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 缓存用户信息。hasUpdateLimitedInfo为true时同时保存各项修改次数/天数限制信息
	 */
	public static void cacheUserInfo(User user, boolean hasUpdateLimitedInfo) {
		// A null user is ignored. Otherwise userId, gender and phone are stored in preferences
		// before the JSON file is written.
		if (user != null) {
			saveUserId(user.getUserId());
			SettingConfig.saveSex(user.getGender());
			SettingConfig.save(App.getAppContext(), "phone_num", user.getPhone());
			if (hasUpdateLimitedInfo) {
				SettingConfig.saveWeChatIdChangeTimes(user.getWeixinCount());
				SettingConfig.saveNickDays(user.getNickDay());
				SettingConfig.saveAgeDays(user.getBirthdayDay());
				SettingConfig.saveHeightDays(user.getHeightDay());
				SettingConfig.saveGenderCount(user.getGenderCount());
				// The notify flag is true only when buyStatus is 0. For example, buyStatus 1
				// stores false.
				SettingConfig.saveNotify(user.getBuyStatus() == 0);
			}
			
			// A failed write is only printed, but the preference values above are already saved.
			// The preferences can then hold newer values than the cache file.
			String data = user.buildJson().toString();
			try {
				// MODE_PRIVATE replaces the whole cache file on each
				// save. The file name must stay the same as the one read in getCacheUserInfo.
				OutputStream o = App.appContext.openFileOutput(UserApi.class.getName() + "_user_info", Context.MODE_PRIVATE);
				o.write(data.getBytes());
				o.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
