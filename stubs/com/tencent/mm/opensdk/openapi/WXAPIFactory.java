/*
 * 替代品：设备上的微信 App（应用经微信 SDK 的 WXAPIFactory/IWXAPI/SendAuth 调它；主机上没有微信）。
 * 授权请求：用户已在微信里同意，微信向其登录服务（替代后台的 /sns/authorize，地址为系统属性 weixin.host，
 * 默认 http://127.0.0.1:8080）为设备上登录的微信账号（系统属性 weixin.account，默认 wx_device）要一个新的
 * code，再像微信一样把授权结果交给应用的 <包名>.wxapi.WXEntryActivity。要不到 code 时只在控制台报错。
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(final SendAuth.Req req) {
				new Thread() {
					@Override
					public void run() {
						try {
							// Only the code extra is sent; real WeChat responses also carry an
							// error code.
							final Intent resp = new Intent()
									.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
									.putExtra("_wxapi_sendauth_resp_token", authorize(appId, req.scope));
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									context.startActivity(resp);
								}
							});
						} catch (Exception e) {
							System.err.println("[微信] 授权失败: " + e);
						}
					}
				}.start();
				// Always true, set before the code is fetched; the real SDK returns false when,
				// for example, WeChat is not installed.
				return true;
			}
		};
	}

	// 向微信登录服务要设备上微信账号的一次性 code
	private static String authorize(String appId, String scope) throws Exception {
		String account = System.getProperty("weixin.account", "wx_device");
		URL url = new URL(System.getProperty("weixin.host", "http://127.0.0.1:8080") + "/sns/authorize?appid="
				+ URLEncoder.encode(appId, "UTF-8") + "&openid=" + URLEncoder.encode(account, "UTF-8") + "&scope="
				+ URLEncoder.encode(scope, "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			JSONObject reply = new JSONObject(s.useDelimiter("\\A").next());
			if (!reply.has("code")) {
				throw new Exception(reply.toString());
			}
			return reply.getString("code");
		}
	}
}
