/*
 * Drives the account flows end to end through real activities under Robolectric: phone
 * registration with avatar, birthday and weixin ID, phone login, logging out, resetting a
 * forgotten password, and weixin sign-in both before and after the account is bound. Each flow
 * opens the launcher through the base-class helpers, clicks visible labels, and follows each
 * started Intent into the next activity. Where a screen changes only after a network reply, the
 * test polls the main looper instead of following at once. Results are checked three ways: the
 * next activity and its Intent flags, the login state UserApi keeps, and the profile the backend
 * returns.
 */
package com.norvero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvero.activity.BindWeiXinActivity;
import com.norvero.activity.FindPasswordActivity;
import com.norvero.activity.LoginActivity;
import com.norvero.activity.MainActivity;
import com.norvero.activity.RegActivity;
import com.norvero.activity.RegPhoneAuthActivity;
import com.norvero.activity.ResetPasswordActivity;
import com.norvero.activity.SettingActivity;
import com.norvero.activity.StartupActivity;
import com.norvero.api.UserApi;
import com.norvero.entity.User;
import com.norvero.service.AuthCodeTimer;
import com.norvero.service.VoiceAuthCodeTimer;
import com.norvero.view.ConfirmDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 任务 2–4、22：手机注册、登录、退出、找回密码、微信登录，都从应用启动开始 */
public class AccountTest extends AppTestBase {
	/**
	 * Ends the text and voice auth-code countdowns after every test; both are reached through
	 * static calls, so a countdown started by one test's activity is not left running into the
	 * next. Both calls pass null.
	 */
	@After
	public void stopTimers() {
		AuthCodeTimer.endTimer(null);
		VoiceAuthCodeTimer.endTimer(null);
	}

	// ---------- 任务 ----------

	@Test
	public void registerByPhone() throws Exception {
		// Nobody is logged in yet, so the screen after the splash is the startup screen whose
		// "我也有空" entry leads on to registration.
		Activity startup = startFromLauncher();
		clickText(startup, "我也有空");
		Activity reg = follow(startup);
		// 头像从图库选：设备的部分由测试交回一个图片文件
		reg.findViewById(R.id.iv_avatar).performClick();
		// Clicking the avatar starts a gallery request; pickPicture takes that request off the
		// activity and answers it with a new JPEG from the cache directory, which later shows up
		// on the server as an /img/ URL.
		pickPicture(reg);
		enterText(reg, R.id.edit_nick, "小红");
		// The female radio button is what makes the server record read gender 0 further down.
		reg.findViewById(R.id.rb_female).performClick();
		((View) reg.findViewById(R.id.tv_birthday).getParent()).performClick();
		// The birthday view opens its dialog only through its parent row; pressing OK without
		// touching the picker keeps the date the dialog starts on, which the next line expects to
		// be 1995-01-01.
		pressOkInLatestDialog();
		assertEquals("1995-01-01", textOf(reg, R.id.tv_birthday));
		clickText(reg, "下一步");
		Activity auth = follow(reg);
		// caller 1 marks the phone-auth screen as reached from normal registration; the weixin
		// path in weChatSignIn expects 0 instead.
		assertEquals(1, auth.getIntent().getIntExtra("caller", -1));

		String phone = newPhone();
		enterText(auth, R.id.edit_phone, phone);
		final TextView getAuth = clickText(auth, s(R.string.get_auth_code));
		// The button turns disabled only after the code request is under way, so its state is
		// polled; right after that its label must carry the countdown as "（59）".
		waitUntil(() -> !getAuth.isEnabled());
		assertEquals(s(R.string.get_auth_code) + "（59）", getAuth.getText().toString());
		// Asking for a voice code also disables its own button and opens a ConfirmDialog, which is
		// checked only by type.
		final TextView voice = clickText(auth, s(R.string.receive_voice_code));
		waitUntil(() -> !voice.isEnabled());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		// server.authCode gives the code the backend issued for this phone, so the test types what
		// the SMS would have carried.
		enterText(auth, R.id.edit_auth_code, server.authCode(phone));
		enterText(auth, R.id.edit_password, "secret1");
		clickText(auth, "注册");
		// Registration waits for the server, so followWhenStarted polls until the next activity is
		// started; for a new phone account that is the weixin-binding screen.
		Activity bind = followWhenStarted(auth);
		assertEquals(BindWeiXinActivity.class, bind.getClass());
		enterText(bind, R.id.edit_weixin, "xiaohong_88");
		clickText(bind, s(R.string.complete));
		Activity main = followWhenStarted(bind);
		assertMainLoggedIn(main);

		// Every value entered on the way must reach the server record, and the avatar URL under
		// host + "/img/" shows that the picked file was uploaded.
		JsonObject me = selfOnServer();
		assertEquals(phone, me.get("phone").getAsString());
		assertEquals("小红", me.get("nick").getAsString());
		assertEquals(0, me.get("gender").getAsInt());
		assertEquals("1995-01-01", me.get("birthday").getAsString());
		assertEquals("xiaohong_88", me.get("weixin").getAsString());
		assertTrue(me.get("userImgUrl").getAsString().startsWith(host + "/img/"));
	}

	@Test
	public void phoneLogin() throws Exception {
		String phone = newPhone();
		// The account is created directly on the backend, so only the login screen itself is
		// exercised.
		newUser(phone, "secret1", "小明", 1);
		Activity startup = startFromLauncher();
		clickText(startup, "看看谁有空");
		Activity main = follow(startup);
		// 未登录时“我的”和筛选都先去注册
		main.findViewById(R.id.tab_mine).performClick();
		// While logged out the "mine" tab only starts RegActivity; nextStartedActivityName takes
		// that Intent off the queue without opening it, so the follow after the filter click sees
		// the filter's own Intent.
		assertEquals(RegActivity.class.getName(), nextStartedActivityName(main));
		main.findViewById(R.id.img_choose_persons).performClick();
		Activity reg = follow(main);
		assertEquals(RegActivity.class, reg.getClass());
		clickText(reg, "登录");
		Activity login = follow(reg);
		EditText edit = (EditText) login.findViewById(R.id.edit_phone);
		// Digits are appended one at a time so the field's formatting runs after each keystroke;
		// the result must be grouped 3-4-4, e.g. 13900001234 shows as 139-0000-1234.
		for (char c : phone.toCharArray()) {
			edit.append("" + c);
		}
		assertEquals(phone.substring(0, 3) + "-" + phone.substring(3, 7) + "-" + phone.substring(7), edit.getText().toString());
		enterText(login, R.id.edit_password, "secret1");
		clickText(login, "登录");
		assertMainLoggedIn(followWhenStarted(login));
		// After starting the main screen the login screen finishes itself, so Back does not return
		// to it.
		assertTrue(login.isFinishing());
		// 设备号不是 Android 8 起各台相同的 Build.SERIAL（unknown）
		String device = selfOnServer().get("deviceToken").getAsString();
		// The token itself is the assertion message, so a rejected value shows up in the failure
		// report.
		assertTrue(device, !device.isEmpty() && !Build.UNKNOWN.equals(device));
	}

	@Test
	public void logOut() throws Exception {
		String phone = newPhone();
		newUser(phone, "secret1", "小明", 1);
		logIn(phone, "secret1");
		// The token is kept before logging out so the server's handling of it can be checked
		// afterwards.
		String token = UserApi.getAccessToken();
		Activity main = startFromLauncher();
		openMineTab(main);
		main.findViewById(R.id.rl_setting).performClick();
		Activity setting = follow(main);
		assertEquals(SettingActivity.class, setting.getClass());
		clickText(setting, "退出登录");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirm button was clicked on the latest AlertDialog; idling the main looper runs
		// the logout's main-thread work before its effects are checked.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
		// StartupActivity must be restarted with CLEAR_TASK, so no logged-in screen stays on the
		// back stack.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertFalse(UserApi.isLogin());
		// The stored user id is emptied rather than removed: it reads back as "".
		assertEquals("", UserApi.getUserId());
		// 服务端的令牌也已作废
		waitForToast("已退出当前账号");
		assertEquals("99995", post("user/userSelfDetailInfo.json", "access_token", token).get("code").getAsString());
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		String phone = newPhone();
		newUser(phone, "oldpass1", "小明", 1);
		// Starts from the launcher on a fresh login screen, which stays open under the
		// find-password flow and is reused at the end.
		Activity login = toLogin();
		clickText(login, "忘记密码");
		Activity find = follow(login);
		enterText(find, R.id.edit_phone, phone);
		final TextView getAuth = clickText(find, s(R.string.get_auth_code));
		waitUntil(() -> !getAuth.isEnabled());
		enterText(find, R.id.edit_auth_code, server.authCode(phone));
		clickText(find, "下一步");
		Activity reset = followWhenStarted(find);
		assertEquals(ResetPasswordActivity.class, reset.getClass());
		enterText(reset, R.id.edit_password, "newpass1");
		enterText(reset, R.id.edit_password_2, "newpass1");
		clickText(reset, "确定");
		// ResetPasswordActivity finishes with RESULT_OK once the server accepts the new password.
		waitUntil(reset::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
		// Robolectric does not hand that result back by itself, so it is delivered to
		// FindPasswordActivity, which must then finish too and leave the original login screen on
		// top.
		shadowOf(find).receiveResult(reset.getIntent(), Activity.RESULT_OK, null);
		assertTrue(find.isFinishing());

		// On the same login screen the old password must now be refused and the new one must log
		// in.
		enterText(login, R.id.edit_phone, phone);
		enterText(login, R.id.edit_password, "oldpass1");
		clickText(login, "登录");
		waitForToast("密码错误");
		enterText(login, R.id.edit_password, "newpass1");
		clickText(login, "登录");
		assertMainLoggedIn(followWhenStarted(login));
	}

	@Test
	public void weChatSignIn() throws Exception {
		// 未绑定的微信：转手机验证注册，注册即绑定
		String openId = "wx_" + newPhone();
		// The openId is made unique from a fresh phone number, and the backend gets a weixin
		// account with this nick and gender 1; the system property names that account for the
		// sign-in that follows.
		server.weixinAccount(openId, "微信小李", 1);
		System.setProperty("weixin.account", openId);
		Activity reg = weChatFromLauncher();
		Activity auth = followWhenStarted(reg);
		assertEquals(RegPhoneAuthActivity.class, auth.getClass());
		// caller 0 marks the auth screen as reached from weixin sign-in, and the user extra
		// carries the weixin profile that the registration will keep.
		assertEquals(0, auth.getIntent().getIntExtra("caller", -1));
		User wxUser = auth.getIntent().getParcelableExtra("user");
		assertEquals("微信小李", wxUser.getNick());
		assertEquals(1, wxUser.getGender());
		String phone = newPhone();
		enterText(auth, R.id.edit_phone, phone);
		clickText(auth, s(R.string.get_auth_code));
		// Here the button state is not checked; the test waits until the backend has issued a code
		// for the phone.
		waitUntil(() -> server.authCode(phone) != null);
		enterText(auth, R.id.edit_auth_code, server.authCode(phone));
		enterText(auth, R.id.edit_password, "secret1");
		clickText(auth, "注册");
		Activity bind = followWhenStarted(auth);
		enterText(bind, R.id.edit_weixin, "xiaoli_wx");
		clickText(bind, s(R.string.complete));
		assertMainLoggedIn(followWhenStarted(bind));
		String userId = UserApi.getUserId();
		JsonObject me = selfOnServer();
		assertEquals(phone, me.get("phone").getAsString());
		// Registering from weixin also binds it: bindWx is 1, and the nick and avatar come from
		// the weixin profile, not from anything typed.
		assertEquals(1, me.get("bindWx").getAsInt());
		assertEquals("微信小李", me.get("nick").getAsString());
		assertEquals(wxUser.getUserImgUrl(), me.get("userImgUrl").getAsString());

		// 已绑定：退出后再从启动器微信登录，直接进入主界面
		UserApi.saveAccessToken("");
		// Clearing the saved token and user id logs out only on the device; signing in again with
		// the same weixin account must go straight to the main screen and restore the same user
		// id.
		UserApi.saveUserId("");
		assertMainLoggedIn(followWhenStarted(weChatFromLauncher()));
		assertEquals(userId, UserApi.getUserId());
	}

	@Test
	public void weChatRejectedCodeStaysOnReg() throws Exception {
		// 微信交回的 code 已失效：登录服务答 errcode 40029
		Activity reg = launch(RegActivity.class, new Intent().putExtra("_wxapi_sendauth_resp_token", "stale"));
		waitForToast(s(R.string.weixin_login_failed));
		assertFalse(reg.isFinishing());
		assertEquals(null, shadowOf(reg).getNextStartedActivity());
	}

	// ---------- 各步的检查与出错 ----------

	@Test
	public void registerRejectsBadInput() throws Exception {
		String phone = newPhone();
		User user = new User();
		user.setNick("小红");
		user.setUserImgUrl(pictureFile().getPath());
		// The auth screen is launched directly with a user holding a nick and a local avatar path,
		// and caller 1, as the registration screen would pass them.
		Activity auth = launch(RegPhoneAuthActivity.class,
				new Intent().putExtra("user", user).putExtra("caller", 1));
		// These checks run on the click itself: each toast is read right after the click without
		// waiting, for an unaccepted phone number, a two-digit code and a five-character password
		// in turn.
		enterText(auth, R.id.edit_phone, "12345678901");
		clickText(auth, s(R.string.get_auth_code));
		assertEquals(s(R.string.input_valid_phone), ShadowToast.getTextOfLatestToast());
		enterText(auth, R.id.edit_phone, phone);
		enterText(auth, R.id.edit_auth_code, "12");
		clickText(auth, "注册");
		assertEquals(s(R.string.input_valid_auth_code), ShadowToast.getTextOfLatestToast());
		enterText(auth, R.id.edit_auth_code, "1234");
		enterText(auth, R.id.edit_password, "12345");
		clickText(auth, "注册");
		assertEquals(s(R.string.input_valid_password), ShadowToast.getTextOfLatestToast());
		// 没要过验证码：服务端拒绝，可以再试
		enterText(auth, R.id.edit_password, "secret1");
		clickText(auth, "注册");
		waitForToast("验证码错误");
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.getClass().getName(), d.isShowing());
		}
		assertEquals(null, shadowOf(auth).getNextStartedActivity());
	}

	@Test
	public void loginAndResetRejectBadInput() throws Exception {
		String phone = newPhone();
		newUser(phone, "secret1", "小明", 1);
		Activity login = launch(LoginActivity.class, new Intent());
		// A four-digit phone number fails the local check at once; a wrong password fails on the
		// server and leaves UserApi logged out.
		enterText(login, R.id.edit_phone, "1234");
		enterText(login, R.id.edit_password, "secret1");
		clickText(login, "登录");
		assertEquals(s(R.string.input_error_phone), ShadowToast.getTextOfLatestToast());
		enterText(login, R.id.edit_phone, phone);
		enterText(login, R.id.edit_password, "wrong12");
		clickText(login, "登录");
		waitForToast("密码错误");
		assertFalse(UserApi.isLogin());

		Activity find = launch(FindPasswordActivity.class, new Intent());
		enterText(find, R.id.edit_phone, phone);
		clickText(find, s(R.string.get_auth_code));
		waitUntil(() -> server.authCode(phone) != null);
		String code = server.authCode(phone);
		// A wrong code is chosen as whichever of 1111 and 2222 differs from the issued one, so it
		// can never match by chance.
		enterText(find, R.id.edit_auth_code, code.equals("1111") ? "2222" : "1111");
		clickText(find, "下一步");
		waitForToast("验证码错误");
		assertEquals(null, shadowOf(find).getNextStartedActivity());

		// The reset screen is launched directly with the phone and code; two different passwords
		// are refused locally and the screen stays open.
		Activity reset = launch(ResetPasswordActivity.class,
				new Intent().putExtra("phone", phone).putExtra("authCode", code));
		enterText(reset, R.id.edit_password, "newpass1");
		enterText(reset, R.id.edit_password_2, "newpass2");
		clickText(reset, "确定");
		assertEquals(s(R.string.password_not_equal_error), ShadowToast.getTextOfLatestToast());
		assertFalse(reset.isFinishing());
	}

	@Test
	public void bindWeixinChecksId() throws Exception {
		String phone = newPhone();
		newUser(phone, "secret1", "小明", 1);
		logIn(phone, "secret1");
		User user = new User();
		// getCacheUserInfo fills the User from the data the login cached, which is what the
		// binding screen receives after registration.
		UserApi.getCacheUserInfo(user);
		Activity bind = launch(BindWeiXinActivity.class, new Intent().putExtra("user", user));
		// An ID containing a space must be refused with a toast, starting nothing.
		enterText(bind, R.id.edit_weixin, "ab c");
		clickText(bind, s(R.string.complete));
		assertEquals(s(R.string.tip_input_validweixin), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(bind).getNextStartedActivity());
	}

	// ---------- 工具 ----------

	private static Activity toLogin() throws Exception {
		// Launcher, then "我也有空" to registration, then its "登录" link; the login screen reached this
		// way is returned.
		Activity startup = startFromLauncher();
		clickText(startup, "我也有空");
		Activity reg = follow(startup);
		clickText(reg, "登录");
		return follow(reg);
	}

	/** 启动器 → 我也有空 → 微信登录；返回微信交回授权结果后的 RegActivity */
	private static Activity weChatFromLauncher() throws Exception {
		Activity startup = startFromLauncher();
		clickText(startup, "我也有空");
		Activity reg = follow(startup);
		clickText(reg, "微信登录");
		// The weixin click starts the weixin entry activity; followController resolves its
		// manifest alias, so the screen opened here is RegActivity again, now carrying the
		// authorization result, and it is awaited because that result comes back asynchronously.
		Activity back = followWhenStarted(reg);
		assertEquals(RegActivity.class, back.getClass());
		return back;
	}

	/**
	 * Shared check after each successful login: main opened with CLEAR_TASK, UserApi logged in
	 * with a non-empty user id, and IMService as the next service the application started. Reading
	 * that service removes it from Robolectric's queue.
	 */
	private static void assertMainLoggedIn(Activity main) {
		assertEquals(MainActivity.class, main.getClass());
		assertTrue((main.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(UserApi.isLogin());
		assertFalse(UserApi.getUserId().isEmpty());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(IMService.class.getName(), service.getComponent().getClassName());
	}

	/**
	 * Reads the app's own string resource, so assertions follow the resource text rather than a
	 * copy of it.
	 */
	private static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
