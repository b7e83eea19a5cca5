/*
 * Fetches a Weixin user's profile from an OAuth authorization code with two chained GET requests
 * run on a background task, then hands the outcome to the inherited callback together with the
 * caller's requestCode. The first request trades the code for an access token and openid. Only if
 * that succeeds does the second request read the nickname, sex and avatar into a User. A failed
 * step ends the chain and records the failure in the same ApiResult.
 */
package com.norvero.api;

import android.content.Context;

import com.norvero.config.Config;
import com.norvero.entity.User;
import com.norvero.net.HttpResultJson;
import com.norvero.net.NetService;
import com.norvero.util.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WeixinApi extends BaseApi {
	public WeixinApi(Context context) {
		super(context);
	}

	/** 获取微信用户数据 **/
	public void getUserinfo(final int requestCode, final String code) {
		// The network calls run in doInBackground, and onPostExecute then delivers the finished
		// result.
		new AsyncTask<Integer, Integer, ApiResult<Integer>>() {
			// 访问接口
			@Override
			protected ApiResult<Integer> doInBackground(Integer... params) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("appid", "YOUR_WEIXIN_APP_ID"));
				nameValuePairs.add(new BasicNameValuePair("secret", "YOUR_WEIXIN_APP_SECRET"));
				nameValuePairs.add(new BasicNameValuePair("code", code));
				nameValuePairs.add(new BasicNameValuePair("grant_type", "authorization_code"));
				HttpResultJson resultJson = NetService.httpGetReturnJson(context, Config.getWeixinHost() + "/sns/oauth2/access_token", nameValuePairs);
				ApiResult<Integer> result = new ApiResult<Integer>();
				JSONObject json = resultJson.getJson();
				// The token step counts as a success only with result code 1, a parsed body and an
				// access_token key; a body that carries an error instead falls through to the fail
				// branch below.
				if(resultJson.getResultCode() == 1 && json != null && json.has("access_token"))	{
					// The same list is reused for the second request, so the token-exchange
					// parameters must be removed first or they would be sent again.
					nameValuePairs.clear();
					User user = new User();
					user.setWxOpenId(json.optString("openid"));
					user.setWxUnionId(json.optString("unionid"));
					nameValuePairs.add(new BasicNameValuePair("access_token", json.optString("access_token")));
					nameValuePairs.add(new BasicNameValuePair("openid", user.getWxOpenId()));
					resultJson = NetService.httpGetReturnJson(context, Config.getWeixinHost() + "/sns/userinfo", nameValuePairs);
					json = resultJson.getJson();
					// setSuccessResult runs before the user fields are filled; the User is put
					// into the result last, under the key "user".
					if(resultJson.getResultCode() == 1 && json != null && json.has("nickname"))	{
						setSuccessResult(resultJson, result);
						user.setNick(json.optString("nickname"));
						int gender = json.optInt("sex");
						// 微信: 0未知 1男 2女 -> 本地: 2保密 1男 0女
						switch (gender)	{
							case 0:
								gender = 2;
								break;
							case 1:
								gender = 1;
								break;
							case 2:
								gender = 0;
								break;
							// Values outside 0 to 2 pass through unchanged, so a sex of 5 would be
							// stored as 5.
							default:
								break;
						}
						user.setGender(gender);
						user.setUserImgUrl(json.optString("headimgurl"));
						result.putParcelable("user", user);
					} else {
						setFailResult(resultJson, result);
					}
				} else {
					setFailResult(resultJson, result);
				}
				return result;
			}

			@Override
			protected void onPostExecute(ApiResult<Integer> result) {
				// Returns the result tagged with the requestCode that was given to getUserinfo.
				callback(result, requestCode);
				super.onPostExecute(result);
			}
		}.start(0);
	}
}
