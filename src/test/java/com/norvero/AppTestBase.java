package com.norvero;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvero.api.UserApi;
import com.norvero.entity.User;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 测试公用：进程内的替代后台（空闲端口，由 youkong.host / weixin.host 设置指向它）与界面驱动 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static BackendServer server;
	protected static String host;
	private static int phoneSeq = (int) (System.nanoTime() % 10000);

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			int port;
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			server = new BackendServer(port);
			server.start();
			host = "http://127.0.0.1:" + port;
		}
		System.setProperty("youkong.host", host);
		System.setProperty("weixin.host", host);
	}

	/** 一个没用过的手机号 */
	protected static String newPhone() {
		return "139" + String.format("%08d", ++phoneSeq);
	}

	/** 直接向后台发表单（准备数据用），返回 result */
	protected static JsonObject post(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(host + "/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject().getAsJsonObject("result");
		}
	}

	/** 在后台注册一个用户，返回其资料（含 userId、access_token） */
	protected static JsonObject newUser(String phone, String password, String nick, int gender) throws Exception {
		post("user/sendAuthCode.json", "phone", phone, "authCodeType", "register");
		return post("user/register.json", "phone", phone, "authCode", server.authCode(phone), "password", password,
				"nick", nick, "gender", "" + gender, "birthday", "1995-01-01").getAsJsonObject("data");
	}

	/** 经应用自己的 UserApi.login 登录 */
	protected static void logIn(String phone, String password) {
		User user = new User();
		user.setPhone(phone);
		new UserApi(RuntimeEnvironment.getApplication()).login(0, user, password);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return UserApi.isLogin();
			}
		});
	}

	/** 让主线程跑到条件成立（网络在后台线程，回调在主线程） */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** 像宿主一样打开一个界面（含窗口获得焦点） */
	protected static <A extends Activity> A launch(Class<A> type, Intent intent) {
		ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
		controller.windowFocusChanged(true);
		return controller.get();
	}

	/** 从 activity 发出的下一个 Intent，按其组件打开 */
	protected static Activity follow(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started from " + from.getClass().getSimpleName(), next != null);
		return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}
}
