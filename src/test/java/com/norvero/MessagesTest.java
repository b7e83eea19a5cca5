/*
 * Robolectric tests that drive the app's notice list, IM push notifications, settings, feedback
 * forms and user-agreement page against the test server, then check both what the screens show and
 * what the server stored. startLoggedIn registers a fresh user and logs in through the launcher.
 * It saves userId and phone in fields that later pushes and feedback assertions read, so it must
 * run before either is used. openFromMine reaches an entry on the "Mine" tab, and row reads one
 * list row without needing it laid out.
 */
package com.norvero;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinia.im.IMClient;
import com.belvinia.im.StateHander;
import com.google.gson.JsonObject;
import com.norvero.activity.FeedBackActivity;
import com.norvero.activity.MainActivity;
import com.norvero.activity.NotificationActivity;
import com.norvero.activity.RegPhoneAuthActivity;
import com.norvero.activity.ReportActivity;
import com.norvero.entity.User;
import com.norvero.oapi.SettingConfig;
import com.norvero.view.font.CheckedTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 任务 17–21：通知、IM 推送、设置、反馈、用户协议 */
public class MessagesTest extends AppTestBase {
	/**
	 * Set only by startLoggedIn; tests that never call it leave both null.
	 */
	private String userId, phone;

	/** 已登录的启动：启动界面 → 主界面 */
	private MainActivity startLoggedIn(String nick) throws Exception {
		phone = newPhone();
		userId = newUser(phone, "secret1", nick, 0).get("userId").getAsString();
		return startLoggedInFromLauncher(phone, "secret1");
	}

	/** 主界面“我的”页上的一项 */
	private Activity openFromMine(MainActivity main, int id) throws Exception {
		openMineTab(main);
		main.findViewById(id).performClick();
		return inForeground(follow(main));
	}

	/** 列表第 position 行显示的内容 */
	private static String row(RecyclerView rv, int position) {
		// Creates and binds a fresh holder rather than asking for an attached one, so rows outside
		// the visible area, such as position 29, can still be read.
		RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
		rv.getAdapter().bindViewHolder(h, position);
		return ((TextView) h.itemView.findViewById(R.id.tv_content)).getText().toString();
	}

	@Test
	public void notifications() throws Exception {
		MainActivity main = startLoggedIn("小通");
		for (int i = 1; i <= 30; i++) {
			server.push(userId, "通知" + i);
		}
		Activity screen = openFromMine(main, R.id.rl_notice);
		final RecyclerView rv = firstRecyclerView(screen.findViewById(R.id.recycler_view));
		// Thirty notices were pushed but the list settles at 25, the first page size. Newest come
		// first, so row 0 is notice 30. The 25 fetched ones are marked read, leaving 30 − 25 = 5
		// unread on the server.
		waitUntil(() -> rv.getAdapter().getItemCount() == 25);
		assertEquals("通知30", row(rv, 0));
		// 取到的标为已读
		waitUntil(() -> "5".equals(selfOnServer().get("noticeCount").getAsString()));
		// 滑到底加载下一页
		rv.scrollBy(0, 100000);
		waitUntil(() -> rv.getAdapter().getItemCount() == 30);
		// Scrolling past the end fetched the last five, so the oldest, notice 1, sits at the last
		// index, 29.
		assertEquals("通知1", row(rv, 29));
		// 下拉刷新
		server.push(userId, "新通知");
		pullToRefresh(rv);
		// A refresh drops the extra page: the count returns to 25 although the server now holds
		// 31, and the newest notice is on top.
		waitUntil(() -> rv.getAdapter().getItemCount() == 25 && "新通知".equals(row(rv, 0)));
		// 再进来时先显示缓存，再换成服务器的
		server.push(userId, "最新");
		NotificationActivity again = Robolectric.buildActivity(NotificationActivity.class).create().get();
		final RecyclerView rv2 = firstRecyclerView(again.findViewById(R.id.recycler_view));
		// Checked right after create() with no waiting, so these 25 rows come from what the
		// previous screen cached locally; the wait below then sees the server's newer notice take
		// the top row.
		assertEquals(25, rv2.getAdapter().getItemCount());
		waitUntil(() -> "最新".equals(row(rv2, 0)));
	}

	@Test
	public void imPushOpensMine() throws Exception {
		MainActivity main = startLoggedIn("小推");
		// Logging in must have started the IM service; Robolectric only records started services,
		// so the test takes that intent and runs the service itself.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(IMService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(IMService.class, service).create().startCommand(0, 1);
		server.push(userId, "小王购买了你的微信号");
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification[] shown = new Notification[1];
		// Scans all posted notifications for the pushed text; the one-element array lets the
		// lambda hand the match out.
		waitUntil(() -> {
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				if ("小王购买了你的微信号".equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
					shown[0] = n;
				}
			}
			return shown[0] != null;
		});
		// The notification's pending intent must reopen MainActivity with key_push 2, and
		// launching it that way must land with the "Mine" tab checked.
		Intent tap = shadowOf(shown[0].contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(2, tap.getIntExtra("key_push", -1));
		MainActivity opened = launch(MainActivity.class, tap);
		assertTrue(((CheckedTextView) opened.findViewById(R.id.tab_mine)).isChecked());
	}

	@Test
	public void badTokenReports52() {
		// Copy-on-write so the handler can append while the wait condition iterates the list.
		final List<Integer> states = new CopyOnWriteArrayList<>();
		IMClient client = IMClient.getInstance();
		client.addStateHander(new StateHander() {
			public void stateChage(int stateCode) {
				states.add(stateCode);
			}
		});
		// A token the server does not know must make the client report state 52 to the handler
		// added above.
		client.setToken("no-such-token");
		waitUntil(() -> states.contains(52));
	}

	@Test
	public void settings() throws Exception {
		MainActivity main = startLoggedIn("小设");
		Activity setting = openFromMine(main, R.id.rl_setting);
		CheckBox notify = (CheckBox) setting.findViewById(R.id.cb_notice_buy_state);
		// Buy notifications start enabled; one click must set buyStatus to 1 on the server and
		// make the locally stored setting read false.
		assertTrue(notify.isChecked());
		notify.performClick();
		waitUntil(() -> selfOnServer().get("buyStatus").getAsInt() == 1);
		assertFalse(SettingConfig.readNotify(setting));
		// 常见问题：服务器上的网页
		clickText(setting, "常见问题");
		WebView web = (WebView) follow(setting).findViewById(R.id.webView);
		// The page URL is fetched from the test server directly and must contain the title, which
		// shows the WebView was pointed at the server's page.
		assertTrue(new String(download(shadowOf(web).getLastLoadedUrl()), "UTF-8").contains("常见问题"));
		// 投诉与反馈：从相册加图，最多 3 张（之后没有添加项）
		clickText(setting, "投诉与反馈");
		ReportActivity report = (ReportActivity) inForeground(follow(setting));
		RecyclerView photos = (RecyclerView) report.findViewById(R.id.recyclerview);
		// Pass i clicks position i, relying on the add item sitting after the pictures chosen so
		// far; after the third pick the count is 3, so no add item remains.
		for (int i = 0; i < 3; i++) {
			ShadowLooper.idleMainLooper();
			photos.findViewHolderForAdapterPosition(i).itemView.performClick();
			chooseInListDialog(1);
			pickPicture(report);
		}
		assertEquals(3, photos.getAdapter().getItemCount());
		enterText(report, R.id.et_write_evaluate, "设置里的反馈");
		clickText(report, "提交");
		waitUntil(() -> report.isFinishing());
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		// The stored record is found by its text; feedback sent from settings is typed
		// normalFeedback and carries the logged-in phone and all three files.
		JsonObject f = server.feedback("设置里的反馈");
		assertEquals("normalFeedback", f.get("type").getAsString());
		assertEquals(phone, f.get("phone").getAsString());
		assertTrue(f.has("file1") && f.has("file3"));
	}

	@Test
	public void feedbackFromLogin() throws Exception {
		Activity startup = startFromLauncher();
		clickText(startup, "我也有空");
		Activity reg = follow(startup);
		clickText(reg, reg.getString(R.string.reg_login));
		Activity login = follow(reg);
		clickText(login, "意见反馈");
		ReportActivity report = (ReportActivity) inForeground(follow(login));
		// Reached from the login screen with nobody logged in, the form hides the photo area, the
		// phone must be typed, and the server stores type feedback.
		assertEquals(View.GONE, report.findViewById(R.id.ll_photo).getVisibility());
		enterText(report, R.id.et_write_evaluate, "登录页的反馈");
		enterText(report, R.id.et_phone, "13800001111");
		clickText(report, "提交");
		waitUntil(() -> report.isFinishing());
		JsonObject f = server.feedback("登录页的反馈");
		assertEquals("feedback", f.get("type").getAsString());
		assertEquals("13800001111", f.get("phone").getAsString());
	}

	@Test
	public void feedBackActivityWithPicture() throws Exception {
		startLoggedIn("小反");
		// With feedBackType 1, one picked picture leaves layout_file with two children, and the
		// stored record carries the logged-in userId.
		FeedBackActivity fb = inForeground(launch(FeedBackActivity.class, new Intent().putExtra("feedBackType", 1)));
		clickText(fb, "添加图片");
		pickPicture(fb);
		assertEquals(2, ((ViewGroup) fb.findViewById(R.id.layout_file)).getChildCount());
		enterText(fb, R.id.edit_content, "带图的意见");
		enterText(fb, R.id.edit_phone, "13800002222");
		clickText(fb, "提交");
		waitUntil(() -> fb.isFinishing());
		JsonObject f = server.feedback("带图的意见");
		assertEquals("normalFeedback", f.get("type").getAsString());
		assertEquals(userId, f.get("userId").getAsString());
		assertTrue(f.has("file1"));
	}

	@Test
	public void userAgreement() throws Exception {
		User user = new User();
		// Launched directly with an empty User and caller 1, so no login is needed to reach the
		// agreement link.
		Activity reg = launch(RegPhoneAuthActivity.class, new Intent().putExtra("user", user).putExtra("caller", 1));
		clickText(reg, "注册即表示同意《用户协议》");
		Activity agreement = follow(reg);
		WebView web = (WebView) agreement.findViewById(R.id.webView);
		assertTrue(new String(download(shadowOf(web).getLastLoadedUrl()), "UTF-8").contains("用户协议"));
		ProgressBar bar = (ProgressBar) agreement.findViewById(R.id.progressBar);
		// Progress callbacks are called by hand: a report of 3 shows as 10 with the bar visible,
		// and 100 hides it.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 3);
		assertEquals(10, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void feedbackChecks() throws Exception {
		ReportActivity report = inForeground(launch(ReportActivity.class, new Intent().putExtra("type", 0)));
		EditText content = (EditText) report.findViewById(R.id.et_write_evaluate);
		EditText phoneEdit = (EditText) report.findViewById(R.id.et_phone);
		// With nothing entered the content check fails first; once content is present, a
		// seven-digit phone fails the phone check.
		clickText(report, "提交");
		assertEquals("请尽可能详细的描述遇到的问题", ShadowToast.getTextOfLatestToast());
		content.setText("短号码");
		phoneEdit.setText("1380000");
		clickText(report, "提交");
		assertEquals("请输入有效手机号码", ShadowToast.getTextOfLatestToast());
		// 退款要至少一张图
		ReportActivity refund = inForeground(launch(ReportActivity.class, new Intent().putExtra("type", 2).putExtra("to_user_id", "10001")));
		// Type 2 with a target user is the refund form, which will not submit without a picture;
		// FeedBackActivity with feedBackType 2 likewise asks for one.
		enterText(refund, R.id.et_write_evaluate, "没有图的退款");
		clickText(refund, "提交");
		assertEquals("至少上传一张图片", ShadowToast.getTextOfLatestToast());
		FeedBackActivity fb = inForeground(launch(FeedBackActivity.class, new Intent().putExtra("feedBackType", 2)));
		enterText(fb, R.id.edit_content, "没有图的申诉");
		clickText(fb, "提交");
		assertEquals(fb.getString(R.string.please_select_picture), ShadowToast.getTextOfLatestToast());
	}
}
