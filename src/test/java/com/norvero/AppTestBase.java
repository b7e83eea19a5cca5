/*
 * Shared base for the Robolectric UI tests: it starts one in-process BackendServer on a free port,
 * points the app at it through system properties, and drives the app as a user and the device
 * would. Screens are opened from the launcher and then followed: follow takes the next Intent an
 * activity started and launches its target. Network replies come back on the main thread, so
 * waitUntil alternates short sleeps with idling the main looper until a condition holds. Data is
 * prepared by posting forms straight to the backend, while logIn goes through the app's own
 * UserApi.
 */
package com.norvero;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvero.activity.MainActivity;
import com.norvero.api.UserApi;
import com.norvero.entity.User;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 测试公用：进程内的替代后台（空闲端口，由 youkong.host / weixin.host 设置指向它）与界面驱动 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static, so one server lasts for the whole JVM run and is shared by every test class;
	 * startServer builds it only while it is still null.
	 */
	protected static BackendServer server;
	protected static String host;
	/**
	 * Seeded from System.nanoTime and incremented by each newPhone call, so numbers handed out
	 * within a run differ.
	 */
	private static int phoneSeq = (int) (System.nanoTime() % 10000);

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; the probing socket is closed again before
		// BackendServer binds that port.
		if (server == null) {
			int port;
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			server = new BackendServer(port);
			server.start();
			host = "http://127.0.0.1:" + port;
		}
		// Set on every class start, even when the server already exists; the app host and the
		// weixin host both point to this one server.
		System.setProperty("youkong.host", host);
		System.setProperty("weixin.host", host);
	}

	/** 一个没用过的手机号 */
	protected static String newPhone() {
		// "139" plus the counter zero-padded to eight digits, e.g. counter 42 gives 13900000042,
		// an 11-digit number.
		return "139" + String.format("%08d", ++phoneSeq);
	}

	/** 直接向后台发表单（准备数据用），返回 result */
	protected static JsonObject post(String path, String... kv) throws Exception {
		// kv holds name and value pairs in turn, and only the values are URL-encoded, e.g.
		// ("phone", "13900000042", "authCodeType", "register") gives
		// phone=13900000042&authCodeType=register.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(host + "/" + path).openConnection();
		// setDoOutput makes HttpURLConnection send the body as a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes Scanner.next return the whole reply in one token; only the
			// "result" object of the JSON is returned.
			return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject().getAsJsonObject("result");
		}
	}

	/** 在后台注册一个用户，返回其资料（含 userId、access_token） */
	protected static JsonObject newUser(String phone, String password, String nick, int gender) throws Exception {
		// A register code is requested first so that server.authCode has one to hand back; the
		// data object returned holds userId and access_token, and every such user is born
		// 1995-01-01.
		post("user/sendAuthCode.json", "phone", phone, "authCodeType", "register");
		return post("user/register.json", "phone", phone, "authCode", server.authCode(phone), "password", password,
				"nick", nick, "gender", "" + gender, "birthday", "1995-01-01").getAsJsonObject("data");
	}

	/** 经应用自己的 UserApi.login 登录 */
	protected static void logIn(String phone, String password) {
		User user = new User();
		user.setPhone(phone);
		// login runs asynchronously, so the main looper is idled until UserApi reports a login.
		new UserApi(RuntimeEnvironment.getApplication()).login(0, user, password);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return UserApi.isLogin();
			}
		});
	}

	/** 让主线程跑到条件成立（网络在后台线程，回调在主线程） */
	protected static void waitUntil(Callable<Boolean> condition) {
		// The 10-second deadline starts at the call; the condition is checked before any sleep, so
		// one that already holds returns at once without idling the looper.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				// Each round gives background threads 20 ms, then runs whatever they posted to the
				// main looper.
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** 等到最新的 Toast 是 text */
	protected static void waitForToast(String text) {
		// Only the latest toast counts, so an earlier toast with this text no longer matches once
		// another has appeared.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 等到 root 里 id 的控件显示 text */
	protected static void waitForText(View root, int id, String text) {
		waitUntil(() -> text.equals(textOf(root, id)));
	}

	protected static void waitForText(Activity activity, int id, String text) {
		waitForText(activity.getWindow().getDecorView(), id, text);
	}

	/** 后台里已登录用户本人的资料 */
	protected static JsonObject selfOnServer() throws Exception {
		// Uses whatever token and user id UserApi holds now, so it describes the user the app is
		// logged in as.
		return post("user/userSelfDetailInfo.json", "access_token", UserApi.getAccessToken(), "userId", UserApi.getUserId())
				.getAsJsonObject("data");
	}

	/** 取一个网址的内容（须答 200） */
	protected static byte[] download(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The URL is the assertion message, so a non-200 status names the address that failed.
		assertEquals(url, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	// ---------- 界面的打开与跟进 ----------

	/** 像宿主一样打开一个界面（含窗口获得焦点），返回其 controller（暂停、重启用） */
	protected static <A extends Activity> ActivityController<A> launchController(Class<A> type, Intent intent) {
		// setup takes the activity through create, start, resume and visible; window focus is then
		// given separately.
		ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
		controller.windowFocusChanged(true);
		return controller;
	}

	/** 像宿主一样打开一个界面（含窗口获得焦点） */
	protected static <A extends Activity> A launch(Class<A> type, Intent intent) {
		return launchController(type, intent).get();
	}

	/** 从 activity 发出的下一个 Intent，按其组件打开，返回其 controller */
	@SuppressWarnings("unchecked")
	protected static <A extends Activity> ActivityController<A> followController(Activity from) throws ClassNotFoundException {
		// getNextStartedActivity removes the Intent from the shadow's queue, so each started
		// screen can be followed only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started from " + from.getClass().getSimpleName(), next != null);
		// 清单里的 activity-alias（如微信交回授权结果的 .wxapi.WXEntryActivity）按其目标打开
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo;
		// targetActivity is set only for an alias; for an ordinary activity the Intent's own
		// component class is opened, and the Intent must resolve through the package manager
		// either way.
		String name = info.targetActivity != null ? info.targetActivity : next.getComponent().getClassName();
		Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
		return (ActivityController<A>) launchController(type, next);
	}

	/** 从 activity 发出的下一个 Intent，按其组件打开 */
	protected static Activity follow(Activity from) throws ClassNotFoundException {
		return followController(from).get();
	}

	/** 等 activity 打开下一个界面（如网络回来后），再按其组件打开 */
	protected static Activity followWhenStarted(Activity from) throws ClassNotFoundException {
		// peekNextStartedActivity leaves the Intent queued, so follow can still take it.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from);
	}

	/** activity 发出的下一个 Intent 的组件类名（不打开） */
	protected static String nextStartedActivityName(Activity from) {
		// Takes the Intent off the queue like follow does, but opens nothing.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** 像用户在桌面点开应用：打开启动器的界面，让闪屏的 600 ms 走完；其后的界面由 follow 打开 */
	protected static Activity splashFromLauncher() throws ClassNotFoundException {
		// The launcher Intent comes from the manifest, so whichever activity declares the launcher
		// filter is opened.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.norvero");
		Activity splash = launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
		// Idling with a duration moves the looper's clock forward, so the splash's delay passes
		// without real waiting.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		return splash;
	}

	/** 从启动器进入闪屏之后的界面（按登录状态） */
	protected static Activity startFromLauncher() throws ClassNotFoundException {
		// Which screen comes next depends on whether UserApi is logged in; follow opens whatever
		// the splash started.
		return follow(splashFromLauncher());
	}

	/** 登录后从启动器进入主界面 */
	protected static MainActivity startLoggedInFromLauncher(String phone, String password) throws ClassNotFoundException {
		logIn(phone, password);
		// The cast expects a logged-in user, for whom the splash goes straight to MainActivity.
		return (MainActivity) startFromLauncher();
	}

	/** 主界面点“我的” */
	protected static void openMineTab(Activity main) {
		main.findViewById(R.id.tab_mine).performClick();
		// Idled after the click so work the tab posts to the main thread runs before the caller
		// looks at it.
		ShadowLooper.idleMainLooper();
	}

	/** 设备报告此界面为前台任务（App.isActivityOnForeground 由此判断；Toast 只在前台界面显示） */
	protected static <A extends Activity> A inForeground(A activity) {
		// Replaces the whole task list of the ActivityManager shadow with a single task whose top
		// activity is this one.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		return activity;
	}

	// ---------- 控件 ----------

	/** root 下（深度优先）第一个合 match 的控件，没有则 null */
	protected static View findView(View root, Predicate<View> match) {
		// Depth-first and pre-order: a matching parent is returned before any of its children is
		// tested.
		if (match.test(root)) {
			return root;
		}
		// The loop condition also stops at once for a view that is not a ViewGroup.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = findView(((ViewGroup) root).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static boolean showsText(View view, String text) {
		// isShown requires the view and each ancestor to be visible, so text on a hidden page or
		// layout is never matched.
		return view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown();
	}

	/** root 下看得见的、显示 text 的 TextView，没有则 null */
	protected static TextView viewWithText(View root, String text) {
		return (TextView) findView(root, v -> showsText(v, text));
	}

	/** 文字本身或其最近的可点的上级，没有则 null */
	private static View clickableSelfOrAncestor(View view) {
		// Climbs parents until a clickable one is found; when the parent is no longer a View the
		// top was passed and null is returned.
		while (view != null && !view.isClickable()) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		return view;
	}

	/**
	 * 像用户一样点写着 text 的那一项：第一处可点的（文字本身或其可点的上级；输入框里的字、无处可点的标题不算），
	 * 须有响应（点击监听或单选/复选）；返回那段文字
	 */
	protected static TextView clickText(View root, String text) {
		// Text inside an EditText is skipped so typed input is not mistaken for a label, as is
		// text with no clickable view above it.
		TextView label = (TextView) findView(root,
				v -> showsText(v, text) && !(v instanceof EditText) && clickableSelfOrAncestor(v) != null);
		assertNotNull("nothing to click: " + text, label);
		View target = clickableSelfOrAncestor(label);
		// performClick returns true only when a click listener ran; Checkable views such as radio
		// buttons toggle on the click even without one, so they count as handled.
		assertTrue("click not handled: " + text, target.performClick() || target instanceof Checkable);
		return label;
	}

	protected static TextView clickText(Activity activity, String text) {
		return clickText(activity.getWindow().getDecorView(), text);
	}

	/**
	 * The view must be a TextView; another view type fails with a ClassCastException.
	 */
	protected static String textOf(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String textOf(Activity activity, int id) {
		return textOf(activity.getWindow().getDecorView(), id);
	}

	/**
	 * setText replaces the whole field content in one step, unlike typing one character at a time.
	 */
	protected static void enterText(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** root 下第一个 RecyclerView */
	protected static RecyclerView firstRecyclerView(View root) {
		return (RecyclerView) findView(root, v -> v instanceof RecyclerView);
	}

	/** 列表滚到第 position 行并返回它（没有则 null） */
	protected static View rowAt(RecyclerView list, int position) {
		// scrollToPosition only asks for a layout; idling 20 ms lets that layout run, and the row
		// is null if the position is still not laid out.
		list.scrollToPosition(position);
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		return holder == null ? null : holder.itemView;
	}

	/** 在最近弹出的列表对话框里选第 position 项 */
	protected static void chooseInListDialog(int position) {
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// Idled before the item click so the list has laid out its rows; performItemClick is false
		// when no item listener handles it.
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(list).performItemClick(position));
	}

	/** 点最近弹出的对话框的确定 */
	protected static void pressOkInLatestDialog() {
		// Only fits dialogs whose layout has a btnOk view.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
	}

	/**
	 * 手指在列表上往下拉再松开（下拉刷新）。松手后转圈的动画由绘制推进、结束时才通知刷新，这里没有绘制：
	 * 松手后即代它调 View.onAnimationEnd（中间不让主线程空转：晚到的回复会先把转圈收掉）
	 */
	protected static void pullToRefresh(RecyclerView list) {
		// Scrolled to the top first so the downward drag starts a refresh instead of scrolling the
		// list.
		list.scrollToPosition(0);
		ShadowLooper.idleMainLooper();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
		long t = SystemClock.uptimeMillis();
		// All events share the same down time t: the finger goes down at y 10, moves in 20 px
		// steps from 20 to 800 (40 moves) and lifts at 800, 900 ms after t.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 800; y += 20) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
		assertTrue("pull did not start refreshing", swipe.isRefreshing());
		// The spinner is the SwipeRefreshLayout's other child: with two children, 1 minus the
		// list's index picks it, e.g. list at 0 gives 1.
		ReflectionHelpers.callInstanceMethod(swipe.getChildAt(1 - swipe.indexOfChild(list)), "onAnimationEnd");
	}

	// ---------- 图片 ----------

	/** 一张 size×size 的 JPEG 图片（相机、相册、裁剪交回的内容） */
	protected static byte[] jpegPicture(int size) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new BufferedImage is all black, and ImageIO encodes it as JPEG in memory.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** 应用缓存目录里一个新的图片文件（相册里的一张） */
	protected static File pictureFile() throws IOException {
		// nanoTime in the name gives each call its own file in the cache directory; each holds a
		// 64×64 picture.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture" + System.nanoTime() + ".jpg");
		Files.write(file.toPath(), jpegPicture(64));
		return file;
	}

	/** 相册是设备的部分：activity 刚发出的选图请求（也记在一般的启动里，一并取走），由测试交回一个图片文件 */
	protected static void pickPicture(Activity activity) throws IOException {
		// The for-result request is taken first; the same Intent was also queued as a plain start,
		// so that record is removed as well and compared with filterEquals, which ignores extras,
		// leaving follow free for the next real screen.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertTrue(request.filterEquals(shadowOf(activity).getNextStartedActivity()));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pictureFile())));
	}
}
