package com.norvero;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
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
import com.norvero.oapi.OUserApi;
import com.norvero.oapi.SettingConfig;
import com.norvero.view.font.CheckedTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 任务 17–21：通知、IM 推送、设置、反馈、用户协议 */
public class MessagesTest extends AppTestBase {
	private String userId, phone;

	/** 已登录的启动：启动界面 → 主界面 */
	private MainActivity startLoggedIn(String nick) throws Exception {
		phone = newPhone();
		userId = newUser(phone, "secret1", nick, 0).get("userId").getAsString();
		logIn(phone, "secret1");
		return (MainActivity) fromLauncher();
	}

	private Activity fromLauncher() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.norvero");
		Activity splash = launch(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		return follow(splash);
	}

	/** 主界面“我的”页上的一项 */
	private Activity openFromMine(MainActivity main, int id) throws Exception {
		main.findViewById(R.id.tab_mine).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(id).performClick();
		return front(follow(main));
	}

	/** 设备报告此界面在前台（Toast 只在前台界面显示） */
	private static <A extends Activity> A front(A a) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = a.getComponentName();
		shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		return a;
	}

	private static View byText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = byText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** 点文字所在的可点项 */
	private static void click(Activity a, String text) {
		View v = byText(a.getWindow().getDecorView(), text);
		while (!v.performClick()) {
			v = (View) v.getParent();
		}
	}

	private static JsonObject self() throws Exception {
		return post("user/userSelfDetailInfo.json", "access_token", OUserApi.getAccessToken(), "userId",
				OUserApi.getUserId()).getAsJsonObject("data");
	}

	/** 相册是设备的部分：交回一张图片文件 */
	private static void pickPicture(Activity a) throws Exception {
		File pic = new File(a.getCacheDir(), "pick" + System.nanoTime() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
	}

	private static RecyclerView list(Activity a, int id) {
		ViewGroup swipe = (ViewGroup) ((ViewGroup) a.findViewById(id)).getChildAt(0);
		for (int i = 0;; i++) {
			if (swipe.getChildAt(i) instanceof RecyclerView) {
				return (RecyclerView) swipe.getChildAt(i);
			}
		}
	}

	/** 列表第 position 行显示的内容 */
	private static String row(RecyclerView rv, int position) {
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
		final RecyclerView rv = list(screen, R.id.recycler_view);
		waitUntil(() -> rv.getAdapter().getItemCount() == 25);
		assertEquals("通知30", row(rv, 0));
		// 取到的标为已读
		waitUntil(() -> "5".equals(self().get("noticeCount").getAsString()));
		// 滑到底加载下一页
		rv.scrollBy(0, 100000);
		waitUntil(() -> rv.getAdapter().getItemCount() == 30);
		assertEquals("通知1", row(rv, 29));
		// 下拉刷新
		server.push(userId, "新通知");
		rv.scrollToPosition(0);
		ShadowLooper.idleMainLooper();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) rv.getParent();
		long t = System.currentTimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 800; y += 20) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
		assertTrue(swipe.isRefreshing());
		// 转圈的动画由绘制推进，这里没有绘制：让它结束（结束时才通知刷新）
		Method end = View.class.getDeclaredMethod("onAnimationEnd");
		end.setAccessible(true);
		end.invoke(swipe.getChildAt(swipe.getChildAt(0) == rv ? 1 : 0));
		waitUntil(() -> rv.getAdapter().getItemCount() == 25 && "新通知".equals(row(rv, 0)));
		// 再进来时先显示缓存，再换成服务器的
		server.push(userId, "最新");
		NotificationActivity again = Robolectric.buildActivity(NotificationActivity.class).create().get();
		final RecyclerView rv2 = list(again, R.id.recycler_view);
		assertEquals(25, rv2.getAdapter().getItemCount());
		waitUntil(() -> "最新".equals(row(rv2, 0)));
	}

	@Test
	public void imPushOpensMine() throws Exception {
		MainActivity main = startLoggedIn("小推");
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(IMService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(IMService.class, service).create().startCommand(0, 1);
		server.push(userId, "小王购买了你的微信号");
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification[] shown = new Notification[1];
		waitUntil(() -> {
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				if ("小王购买了你的微信号".equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
					shown[0] = n;
				}
			}
			return shown[0] != null;
		});
		Intent tap = shadowOf(shown[0].contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(2, tap.getIntExtra("key_push", -1));
		MainActivity opened = launch(MainActivity.class, tap);
		assertTrue(((CheckedTextView) opened.findViewById(R.id.tab_mine)).isChecked());
	}

	@Test
	public void badTokenReports52() {
		final List<Integer> states = new CopyOnWriteArrayList<>();
		IMClient client = IMClient.getInstance();
		client.addStateHander(new StateHander() {
			public void stateChage(int stateCode) {
				states.add(stateCode);
			}
		});
		client.setToken("no-such-token");
		waitUntil(() -> states.contains(52));
	}

	@Test
	public void settings() throws Exception {
		MainActivity main = startLoggedIn("小设");
		Activity setting = openFromMine(main, R.id.rl_setting);
		CheckBox notify = (CheckBox) setting.findViewById(R.id.cb_notice_buy_state);
		assertTrue(notify.isChecked());
		notify.performClick();
		waitUntil(() -> self().get("buyStatus").getAsInt() == 1);
		assertFalse(SettingConfig.readNotify(setting));
		// 常见问题：服务器上的网页
		click(setting, "常见问题");
		WebView web = (WebView) follow(setting).findViewById(R.id.webView);
		assertTrue(get(shadowOf(web).getLastLoadedUrl()).contains("常见问题"));
		// 投诉与反馈：从相册加图，最多 3 张（之后没有添加项）
		click(setting, "投诉与反馈");
		ReportActivity report = (ReportActivity) front(follow(setting));
		RecyclerView photos = (RecyclerView) report.findViewById(R.id.recyclerview);
		for (int i = 0; i < 3; i++) {
			ShadowLooper.idleMainLooper();
			photos.findViewHolderForAdapterPosition(i).itemView.performClick();
			ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
			options.performItemClick(null, 1, 1);
			pickPicture(report);
		}
		assertEquals(3, photos.getAdapter().getItemCount());
		((EditText) report.findViewById(R.id.et_write_evaluate)).setText("设置里的反馈");
		click(report, "提交");
		waitUntil(() -> report.isFinishing());
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		JsonObject f = server.feedback("设置里的反馈");
		assertEquals("normalFeedback", f.get("type").getAsString());
		assertEquals(phone, f.get("phone").getAsString());
		assertTrue(f.has("file1") && f.has("file3"));
	}

	private static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void feedbackFromLogin() throws Exception {
		Activity startup = fromLauncher();
		click(startup, "我也有空");
		Activity reg = follow(startup);
		click(reg, reg.getString(R.string.reg_login));
		Activity login = follow(reg);
		click(login, "意见反馈");
		ReportActivity report = (ReportActivity) front(follow(login));
		assertEquals(View.GONE, report.findViewById(R.id.ll_photo).getVisibility());
		((EditText) report.findViewById(R.id.et_write_evaluate)).setText("登录页的反馈");
		((EditText) report.findViewById(R.id.et_phone)).setText("13800001111");
		click(report, "提交");
		waitUntil(() -> report.isFinishing());
		JsonObject f = server.feedback("登录页的反馈");
		assertEquals("feedback", f.get("type").getAsString());
		assertEquals("13800001111", f.get("phone").getAsString());
	}

	@Test
	public void feedBackActivityWithPicture() throws Exception {
		startLoggedIn("小反");
		FeedBackActivity fb = front(launch(FeedBackActivity.class, new Intent().putExtra("feedBackType", 1)));
		click(fb, "添加图片");
		pickPicture(fb);
		assertEquals(2, ((ViewGroup) fb.findViewById(R.id.layout_file)).getChildCount());
		((EditText) fb.findViewById(R.id.edit_content)).setText("带图的意见");
		((EditText) fb.findViewById(R.id.edit_phone)).setText("13800002222");
		click(fb, "提交");
		waitUntil(() -> fb.isFinishing());
		JsonObject f = server.feedback("带图的意见");
		assertEquals("normalFeedback", f.get("type").getAsString());
		assertEquals(userId, f.get("userId").getAsString());
		assertTrue(f.has("file1"));
	}

	@Test
	public void userAgreement() throws Exception {
		User user = new User();
		Activity reg = launch(RegPhoneAuthActivity.class, new Intent().putExtra("user", user).putExtra("caller", 1));
		click(reg, "注册即表示同意《用户协议》");
		Activity agreement = follow(reg);
		WebView web = (WebView) agreement.findViewById(R.id.webView);
		assertTrue(get(shadowOf(web).getLastLoadedUrl()).contains("用户协议"));
		ProgressBar bar = (ProgressBar) agreement.findViewById(R.id.progressBar);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 3);
		assertEquals(10, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void feedbackChecks() throws Exception {
		ReportActivity report = front(launch(ReportActivity.class, new Intent().putExtra("type", 0)));
		EditText content = (EditText) report.findViewById(R.id.et_write_evaluate);
		EditText phoneEdit = (EditText) report.findViewById(R.id.et_phone);
		click(report, "提交");
		assertEquals("请尽可能详细的描述遇到的问题", ShadowToast.getTextOfLatestToast());
		content.setText("短号码");
		phoneEdit.setText("1380000");
		click(report, "提交");
		assertEquals("请输入有效手机号码", ShadowToast.getTextOfLatestToast());
		// 退款要至少一张图
		ReportActivity refund = front(launch(ReportActivity.class, new Intent().putExtra("type", 2).putExtra("to_user_id", "10001")));
		((EditText) refund.findViewById(R.id.et_write_evaluate)).setText("没有图的退款");
		click(refund, "提交");
		assertEquals("至少上传一张图片", ShadowToast.getTextOfLatestToast());
		FeedBackActivity fb = front(launch(FeedBackActivity.class, new Intent().putExtra("feedBackType", 2)));
		((EditText) fb.findViewById(R.id.edit_content)).setText("没有图的申诉");
		click(fb, "提交");
		assertEquals(fb.getString(R.string.please_select_picture), ShadowToast.getTextOfLatestToast());
	}
}
