/*
 * Exercises browsing other users: the nearby list with distance, price, refresh and paging, the
 * sex and distance filter, the weekly and monthly ranking, another user's profile with photos,
 * evaluations and report, and buying or opening a seller's weixin ID. Sellers and a logged-in
 * viewer are built straight on the backend before the main screen is opened from the launcher. The
 * device location is then delivered through Robolectric's LocationManager shadow. The main
 * activity's controller is kept in a field so tests can pause, resume and recreate it, and coin
 * balances are read back from the backend.
 */
package com.norvero;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.belvinia.youkong.User;
import com.belvinia.youkong.UserWeek;
import com.google.gson.JsonObject;
import com.norvero.activity.BuyGoldActivity;
import com.norvero.activity.MainActivity;
import com.norvero.activity.OtherInfoActivity;
import com.norvero.activity.PhotoDetailActivity;
import com.norvero.activity.RegActivity;
import com.norvero.api.UserApi;
import com.norvero.fragment.RankingFragment;
import com.norvero.oapi.BasicApi;
import com.norvero.view.pullloadmore.PullLoadMoreRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 任务 5、6、11、12：附近、排行、别人的资料、购买或打开微信号（每个测试的用户在各自的纬度上） */
public class BrowseTest extends AppTestBase {
	/**
	 * Every user shares this longitude, so distances depend on the latitude offset alone.
	 */
	private static final double LNG = 121.47;
	/**
	 * Set by each startMain call; profile, the filter test and the paging test follow from it, so
	 * it must be the latest main screen.
	 */
	private ActivityController<MainActivity> mainController;

	/** 后台建一个在 (lat + km, LNG)、有微信号和价格的用户，返回 [userId, access_token, 微信号] */
	private static String[] seller(String nick, int gender, double lat, double km, int price) throws Exception {
		// The weixin ID is "wx" plus the fresh phone, so it is unique too; s[0] is the userId,
		// s[1] the token, s[2] the ID.
		String phone = newPhone();
		JsonObject u = newUser(phone, "pw1234", nick, gender);
		String[] s = { u.get("userId").getAsString(), u.get("access_token").getAsString(), "wx" + phone };
		// km is turned into degrees by dividing by 111.195 km per degree of latitude, e.g. 0.5 km
		// adds about 0.0045°.
		post("user/updateDetailInfo.json", "access_token", s[1], "userId", s[0], "lat", "" + (lat + km / 111.195),
				"lng", "" + LNG, "weixin", s[2], "personalInfo", "签名" + nick);
		post("payment/updateWeixinPricing.json", "access_token", s[1], "userId", s[0], "wxPricing", "" + price);
		return s;
	}

	/** 登录一个看客（先经充值单 + markPaid 给他 coins 金币），返回 [userId, access_token] */
	private static String[] viewer(int gender, int coins) throws Exception {
		// Coins come from a charge order that the backend's pending order is then marked paid for,
		// so no payment screen is involved; with 0 coins no order is made.
		String phone = newPhone();
		JsonObject u = newUser(phone, "pw1234", "看客", gender);
		String id = u.get("userId").getAsString();
		if (coins > 0) {
			post("payment/createChargeOrder.json", "access_token", u.get("access_token").getAsString(), "userId", id,
					"coin", "" + coins, "channel", "1");
			assertTrue(server.markPaid(server.pendingOrder(id)));
		}
		// Logged in through the app, so the returned token is the one the app now holds, not the
		// one from registration.
		logIn(phone, "pw1234");
		return new String[] { id, UserApi.getAccessToken() };
	}

	/**
	 * The balance is compared as text, e.g. "0" or "30".
	 */
	private static String balance(String[] user) throws Exception {
		return post("payment/getAccountBalance.json", "access_token", user[1], "userId", user[0]).getAsJsonObject("data")
				.get("balance").getAsString();
	}

	/**
	 * Unlike plain waitUntil, every check first moves the main looper's clock 20 ms, so delayed
	 * posts such as timers fire while waiting.
	 */
	private static void until(final Callable<Boolean> c) {
		waitUntil(() -> {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			return c.call();
		});
	}

	/** 从启动界面到主界面（未登录时经 Startup 的“看看谁有空”） */
	private MainActivity startMain() throws Exception {
		// peekNextStartedActivity leaves the splash's Intent queued; when it is not MainActivity,
		// nobody is logged in, so the startup screen is opened and "看看谁有空" clicked.
		Activity a = splashFromLauncher();
		if (!shadowOf(a).peekNextStartedActivity().getComponent().getClassName().equals(MainActivity.class.getName())) {
			a = follow(a);
			clickText(a, "看看谁有空");
		}
		// followController opens main from whichever screen started it and keeps the controller
		// for later pause, resume and recreate.
		mainController = followController(a);
		return mainController.get();
	}

	/** 已授权定位：打开主界面，设备在 (lat, LNG) 给出位置，等附近列表出现 nick */
	private RecyclerView nearby(double lat, String nick) throws Exception {
		// Granted before main starts, so main does not open the explanation dialog that
		// answerPermission handles.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity main = startMain();
		fix(lat);
		RecyclerView list = firstRecyclerView(main.findViewById(R.id.id_pull_load_more_recyclerview));
		until(() -> row(list, nick) != null);
		return list;
	}

	/** 没有定位权限时先有说明框：点 OK，再在系统的权限申请里允许或拒绝 */
	private static void answerPermission(MainActivity main, int result) {
		// Robolectric shows no system prompt, so the request is read back from the shadow and its
		// result delivered by calling onRequestPermissionsResult directly.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, req.requestedPermissions[0]);
		if (result == PackageManager.PERMISSION_GRANTED) {
			// Granting in the shadow as well makes later permission checks agree with the result
			// passed in.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
		}
		main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[] { result });
	}

	/** 设备（Robolectric 的定位 shadow）在应用开始定位后给出一次位置 */
	private static void fix(double lat) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation only reaches listeners already registered, so it waits until the app
		// has asked for updates.
		until(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(LNG);
		// The location carries the current time and the shared longitude; only the latitude varies
		// between tests.
		loc.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(loc);
	}

	/** 列表里昵称为 nick 的那一行 */
	private static View row(RecyclerView list, String nick) {
		// Only rows currently laid out as children are searched, not every adapter item.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (viewWithText(list.getChildAt(i), nick) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static View dialogView() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when no dialog was shown or the latest one has since been dismissed.
		return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
	}

	private static void click(View v) {
		// The looper is idled after the click so work the listener posted runs before the caller
		// checks.
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** 给用户上传一张相册照片（multipart file） */
	private static void upload(String[] user) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(host + "/user/uploadUserSelfPic.json").openConnection();
		c.setDoOutput(true);
		// The body is multipart with boundary XB: access_token, userId, and a file part named
		// p.png whose content is just the bytes PNG.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XB");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--XB\r\nContent-Disposition: form-data; name=\"access_token\"\r\n\r\n" + user[1]
					+ "\r\n--XB\r\nContent-Disposition: form-data; name=\"userId\"\r\n\r\n" + user[0]
					+ "\r\n--XB\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\n\r\nPNG\r\n--XB--\r\n")
					.getBytes("UTF-8"));
		}
		// Opening the input stream sends the request and throws on an error status; the reply
		// itself is not read.
		c.getInputStream().close();
	}

	/** 一个新用户打开（免费的）或买下 seller 的微信号，返回其 [userId, access_token] */
	private static String[] buyer(String[] seller) throws Exception {
		// Each buyer is a new user, so every call adds one more distinct user who opened the
		// seller's ID.
		JsonObject u = newUser(newPhone(), "pw1234", "买家", 1);
		String[] b = { u.get("userId").getAsString(), u.get("access_token").getAsString() };
		post("payment/copyOpenWeixin.json", "access_token", b[1], "userId", b[0], "toUserId", seller[0]);
		return b;
	}

	/** 点附近列表的一行，等打开的资料页载入 */
	private OtherInfoActivity profile(RecyclerView list, String nick) throws Exception {
		click(row(list, nick));
		// The row click started OtherInfoActivity from main, and the nick is awaited because the
		// profile loads from the server.
		OtherInfoActivity o = (OtherInfoActivity) follow(mainController.get());
		until(() -> nick.equals(textOf(o, R.id.tv_nick)));
		return o;
	}

	/** 等最新的对话框里出现 s */
	private static View dialogWith(String s) {
		// Both the dialog and the text are polled, as dialogs often open only after a server
		// reply.
		until(() -> dialogView() != null && viewWithText(dialogView(), s) != null);
		return dialogView();
	}

	/**
	 * FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so position 0
	 * is the week page and 1 the month page; null when no RankingFragment is attached.
	 */
	private static Fragment rankPage(MainActivity main, int position) {
		Fragment page = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof RankingFragment) {
				page = f.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
			}
		}
		return page;
	}

	/** 一直滑到底加载更多，直到不再加载；返回行数 */
	private static int loadAll(RecyclerView list) {
		// The RecyclerView sits two levels inside the PullLoadMoreRecyclerView.
		PullLoadMoreRecyclerView pull = (PullLoadMoreRecyclerView) list.getParent().getParent();
		while (true) {
			// Each round idles 50 ms and scrolls far past the end; when that starts no load, the
			// list is complete and the adapter's item count is returned, otherwise the load is
			// awaited and the scroll repeated.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			list.scrollBy(0, 100000);
			if (!pull.isLoadMore()) {
				return list.getAdapter().getItemCount();
			}
			until(() -> !pull.isLoadMore());
		}
	}

	@Test
	public void nearbyFromStart() throws Exception {
		final double lat = 20;
		seller("近一", 0, lat, 0.5, 20);
		seller("近二", 0, lat, 1.5, 0);
		viewer(1, 0);
		MainActivity main = startMain();
		answerPermission(main, PackageManager.PERMISSION_GRANTED);
		fix(lat);
		RecyclerView list = firstRecyclerView(main.findViewById(R.id.id_pull_load_more_recyclerview));
		// Waiting for the farther seller ensures both rows are in before the nearer one is read.
		until(() -> row(list, "近二") != null);
		View r = row(list, "近一");
		// Four fields are joined with spaces and compared at once: distance, price, signature and
		// the star sign the app derives from the 1995-01-01 birthday newUser sets.
		assertEquals("0.5km 20金币 签名近一 摩羯座", textOf(r, R.id.tv_distance) + " " + textOf(r, R.id.tv_we_chat_buy_open) + " "
				+ textOf(r, R.id.tv_personal_sign) + " " + textOf(r, R.id.tv_star));
		assertTrue(Integer.parseInt(textOf(r, R.id.tv_age)) >= 30);
		// A price of 0 is shown as "免费".
		assertEquals("免费", textOf(row(list, "近二"), R.id.tv_we_chat_buy_open));
		// 下拉刷新：新来的人出现
		seller("近三", 0, lat, 0.2, 5);
		pullToRefresh(list);
		assertTrue(((PullLoadMoreRecyclerView) list.getParent().getParent()).isRefresh());
		fix(lat);
		until(() -> row(list, "近三") != null);
	}

	@Test
	public void filterSavesSexAndDistance() throws Exception {
		final double lat = 22;
		seller("女近", 0, lat, 0.1, 0);
		seller("男远", 1, lat, 0.8, 0);
		seller("男近", 1, lat, 0.3, 0);
		viewer(1, 0);
		// The male viewer must see the nearest female seller while no male seller appears.
		RecyclerView list = nearby(lat, "女近"); // 男看客默认只看女
		assertNull(row(list, "男近"));
		MainActivity main = mainController.get();
		click(main.findViewById(R.id.img_choose_persons));
		// Main is paused while the filter screen is on top, as it would be on a device; resuming
		// it below makes main reload with the saved choice.
		mainController.pause();
		Activity f = follow(main);
		assertTrue(((RadioButton) f.findViewById(R.id.radio_sex_female)).isChecked());
		assertTrue(((RadioButton) f.findViewById(R.id.radio_distance_all)).isChecked());
		click(f.findViewById(R.id.radio_sex_male));
		click(f.findViewById(R.id.radio_distance_near_to_far));
		click(f.findViewById(R.id.tv_action));
		// Confirming the filter closes its screen.
		assertTrue(f.isFinishing());
		mainController.resume();
		fix(lat);
		// 只有男的，由近到远
		until(() -> viewWithText(list.getChildAt(0), "男近") != null && viewWithText(list.getChildAt(1), "男远") != null);
		assertNull(row(list, "女近"));
		// 再打开：保存的选择；改回全部
		click(main.findViewById(R.id.img_choose_persons));
		mainController.pause();
		f = follow(main);
		assertTrue(((RadioButton) f.findViewById(R.id.radio_sex_male)).isChecked());
		assertTrue(((RadioButton) f.findViewById(R.id.radio_distance_near_to_far)).isChecked());
		click(f.findViewById(R.id.radio_sex_all));
		click(f.findViewById(R.id.radio_distance_all));
		click(f.findViewById(R.id.tv_action));
		mainController.resume();
		fix(lat);
		until(() -> row(list, "女近") != null && row(list, "男近") != null);
	}

	@Test
	public void pagingStopsAtLastPage() throws Exception {
		final double lat = 24;
		// Each of the 26 sellers gets one buyer so each also has a ranking entry; 页0 sits at the
		// viewer's own latitude and 页25 0.25 km away.
		for (int i = 0; i < 26; i++) {
			buyer(seller("页" + i, 0, lat, i * 0.01, 0));
		}
		String[] me = viewer(1, 0);
		BasicApi.clearCache(UserWeek.class); // 新装：没有缓存的排行
		// size 1000 asks for everything in one reply; this count is what paging the nearby list
		// must reach in the end.
		int total = post("leisure/index.json", "access_token", me[1], "userId", me[0], "start", "0", "size", "1000",
				"gender", "0").getAsJsonArray("results").size();
		RecyclerView list = nearby(lat, "页25");
		// Only the first page of 25 rows is shown before any load-more.
		assertEquals(25, list.getAdapter().getItemCount());
		assertEquals(total, loadAll(list));
		// 排行（周）同样 25 一页，第 2、3 名同一行
		click(mainController.get().findViewById(R.id.tab_ranking));
		// Ranks 2 and 3 share a row, so 25 ranked users fill 24 rows (rank 1, ranks 2 and 3, then
		// ranks 4 to 25), and the full list has one row fewer than users.
		int ranked = post("leisure/ranking.json", "dateType", "1", "start", "0", "size", "1000").getAsJsonArray("results").size();
		RecyclerView week = firstRecyclerView(rankPage(mainController.get(), 0).getView());
		until(() -> week.getAdapter().getItemCount() == 24);
		assertEquals(ranked - 1, loadAll(week));
	}

	@Test
	public void rankingWeekAndMonth() throws Exception {
		String[][] s = new String[4][];
		for (int i = 0; i < 4; i++) {
			s[i] = seller("榜" + (i + 1), 0, 26, i, 0);
		}
		// Each of the nine buyers opens s[0] and then s[i] only while b < 9 - i: s[1] gets 8
		// buyers, s[2] 7 and s[3] 6.
		for (int b = 0; b < 9; b++) { // 热度 9、8、7、6
			String[] u = buyer(s[0]);
			for (int i = 1; i < 4 && b < 9 - i; i++) {
				post("payment/copyOpenWeixin.json", "access_token", u[1], "userId", u[0], "toUserId", s[i][0]);
			}
		}
		viewer(1, 0);
		MainActivity main = startMain();
		click(main.findViewById(R.id.tab_ranking));
		RecyclerView week = firstRecyclerView(rankPage(main, 0).getView());
		// Row 0 holds rank 1, row 1 ranks 2 and 3 side by side in tv_nick and tv_nick3, row 2 rank
		// 4.
		until(() -> week.getAdapter().getItemCount() >= 3 && viewWithText(rowAt(week, 0), "榜1") != null);
		assertEquals("9", textOf(rowAt(week, 0), R.id.tv_hot_count));
		View two = rowAt(week, 1);
		assertEquals("榜2 8 榜3 7", textOf(two, R.id.tv_nick) + " " + textOf(two, R.id.tv_hot_count) + " "
				+ textOf(two, R.id.tv_nick3) + " " + textOf(two, R.id.tv_hot_count3));
		assertEquals("榜4 6", textOf(rowAt(week, 2), R.id.tv_nick) + " " + textOf(rowAt(week, 2), R.id.tv_hot_count));
		click(rowAt(week, 1).findViewById(R.id.list_item_3));
		// The list_item_3 half of the shared row opens the user ranked third, s[2].
		assertEquals(s[2][0], shadowOf(main).getNextStartedActivity().getStringExtra("user_id"));
		// 页面视图重建（滑走又回来）：行不重复
		Fragment page = rankPage(main, 0);
		// Detaching and attaching the page rebuilds its view; the row count must stay the same
		// rather than grow.
		int rows = week.getAdapter().getItemCount();
		page.getFragmentManager().beginTransaction().detach(page).commitNow();
		page.getFragmentManager().beginTransaction().attach(page).commitNow();
		assertEquals(rows, firstRecyclerView(page.getView()).getAdapter().getItemCount());
		// 月
		((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
		// The month page only exists once its tab is selected.
		RecyclerView month = firstRecyclerView(rankPage(main, 1).getView());
		until(() -> month.getAdapter().getItemCount() >= 3 && viewWithText(rowAt(month, 0), "榜1") != null);
		assertEquals("榜2 榜3", textOf(rowAt(month, 1), R.id.tv_nick) + " " + textOf(rowAt(month, 1), R.id.tv_nick3));
		assertEquals("榜4", textOf(rowAt(month, 2), R.id.tv_nick));
		click(rowAt(month, 0));
		OtherInfoActivity o = (OtherInfoActivity) follow(main);
		until(() -> "榜1".equals(textOf(o, R.id.tv_nick)));
		// 主界面重建（如旋转）后，显示的排行页里周、月两页都在
		mainController.recreate();
		// After recreate, the rankings tab is opened on the new main activity the controller now
		// holds.
		click(mainController.get().findViewById(R.id.tab_ranking));
		ViewPager pager = null;
		for (Fragment f : mainController.get().getSupportFragmentManager().getFragments()) {
			pager = f instanceof RankingFragment ? (ViewPager) f.getView().findViewById(R.id.viewpager) : pager;
		}
		// Both pager children present means both pages were rebuilt.
		assertEquals(2, pager.getChildCount());
	}

	@Test
	public void otherProfileFromRow() throws Exception {
		final double lat = 28;
		// Two photos are uploaded; three buyers then leave evaluations, the first two with "0" and
		// the third with "2", which the tab titles below must count as 2 good and 1 bad.
		String[] s = seller("资料", 0, lat, 0.7, 0);
		upload(s);
		upload(s);
		for (int i = 0; i < 3; i++) {
			String[] b = buyer(s);
			post("evaluation/addEvaluation.json", "access_token", b[1], "userId", b[0], "toUserId", s[0], "toWeixin", s[2],
					"content", "评价" + i, "evaluation", i < 2 ? "0" : "2");
		}
		// The price is raised only after the buyers opened the ID.
		post("payment/updateWeixinPricing.json", "access_token", s[1], "userId", s[0], "wxPricing", "30");
		viewer(1, 0);
		RecyclerView list = nearby(lat, "资料");
		OtherInfoActivity o = profile(list, "资料");
		View v = o.getWindow().getDecorView();
		assertEquals("女 摩羯座 0.7km 签名资料", textOf(v, R.id.tv_sex) + " " + textOf(v, R.id.star) + " " + textOf(v, R.id.tv_distance)
				+ " " + textOf(v, R.id.tv_personal_info));
		assertTrue(textOf(v, R.id.age).endsWith("岁"));
		// The weixin ID is masked to "wx****" before purchase.
		assertEquals("微信号：wx**** 30金币 购买", textOf(v, R.id.tv_we_chat_name) + " " + textOf(v, R.id.tv_we_chat_price) + " "
				+ textOf(v, R.id.tv_we_chat_buy_open));
		assertEquals("收到的评价(3)", textOf(v, R.id.tv_tab_title));
		TabLayout tabs = (TabLayout) o.findViewById(R.id.tab_layout);
		assertEquals("好评 2 差评 1", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
		until(() -> viewWithText(v, "评价0") != null && viewWithText(v, "评价1") != null && viewWithText(v, "评价2") != null);
		// 好评页不含差评
		assertNull(viewWithText(o.getSupportFragmentManager().getFragments().get(0).getView(), "评价2"));
		// 照片：点第二张看大图
		RecyclerView photos = (RecyclerView) o.findViewById(R.id.recycler_view);
		// Two child views means both uploaded photos are shown; the second opens at index "2/2".
		until(() -> photos.getChildCount() == 2);
		click(photos.getChildAt(1));
		Activity d = follow(o);
		assertEquals(PhotoDetailActivity.class, d.getClass());
		assertEquals("2/2", textOf(d, R.id.tv_index));
		// 举报
		shadowOf(o).clickMenuItem(R.id.report);
		// Item 1 of the report dialog's list is chosen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		until(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		// 购买微信须知
		click(o.findViewById(R.id.layout_notice));
		// The notice layout hides once clicked and opens a WebView whose last URL ends in
		// /html/wechat_notice.html.
		assertEquals(View.GONE, o.findViewById(R.id.layout_notice).getVisibility());
		Activity b = follow(o);
		assertTrue(shadowOf((WebView) b.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/html/wechat_notice.html"));
	}

	@Test
	public void buyFromNearbyRow() throws Exception {
		final double lat = 30;
		String[] s = seller("卖家", 0, lat, 1, 30);
		// The 30 coins match the 30-coin price exactly.
		String[] me = viewer(1, 30); // 余额正好等于价格
		RecyclerView list = nearby(lat, "卖家");
		click(row(list, "卖家").findViewById(R.id.layout_we_chat));
		click(dialogWith("30金币").findViewById(R.id.tv_purchase));
		click(dialogWith("微信号：" + s[2]).findViewById(R.id.tv_go_to_we_chat));
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// Going to weixin copies the ID to the clipboard.
		assertEquals(s[2], cm.getPrimaryClip().getItemAt(0).getText().toString());
		// The full price moves over: the buyer ends at 0 and the seller at 30.
		assertEquals("0 30", balance(me) + " " + balance(s));
		until(() -> "免费".equals(textOf(row(list, "卖家"), R.id.tv_we_chat_buy_open)));
	}

	@Test
	public void nearbyRowFreeBoughtAndTooLow() throws Exception {
		final double lat = 32;
		String[] free = seller("免费的", 0, lat, 1, 0), bought = seller("买过的", 0, lat, 2, 20);
		seller("贵的", 0, lat, 3, 30);
		// Buying 买过的 for 20 through the API leaves 10 of the 30 coins.
		String[] me = viewer(1, 30);
		post("payment/buyWeixin.json", "access_token", me[1], "userId", me[0], "toUserId", bought[0]);
		RecyclerView list = nearby(lat, "贵的");
		// A seller bought before is shown as free too.
		assertEquals("免费", textOf(row(list, "买过的"), R.id.tv_we_chat_buy_open));
		click(row(list, "免费的").findViewById(R.id.layout_we_chat));
		click(dialogWith("微信号：" + free[2]).findViewById(R.id.tv_i_know));
		click(row(list, "买过的").findViewById(R.id.layout_we_chat));
		click(dialogWith("微信号：" + bought[2]).findViewById(R.id.tv_i_know));
		// 余额 10 不够 30：买金币
		click(row(list, "贵的").findViewById(R.id.layout_we_chat));
		// With 10 coins against 30, the dialog shows the balance and its purchase button opens
		// BuyGoldActivity, leaving the balance at 10.
		click(dialogWith("10金币").findViewById(R.id.tv_purchase));
		assertEquals(BuyGoldActivity.class.getName(), nextStartedActivityName(mainController.get()));
		assertEquals("10", balance(me));
	}

	@Test
	public void buyFromProfile() throws Exception {
		final double lat = 34;
		String[] s = seller("资料卖家", 0, lat, 1, 30);
		seller("更贵", 0, lat, 2, 25);
		// 45 coins: buying the 30-coin ID leaves 15, too little for the 25-coin seller.
		String[] me = viewer(1, 45);
		RecyclerView list = nearby(lat, "更贵");
		OtherInfoActivity o = profile(list, "资料卖家");
		click(o.findViewById(R.id.tv_we_chat_buy_open));
		click(dialogWith("30金币").findViewById(R.id.tv_buy));
		click(dialogWith("微信号：" + s[2]).findViewById(R.id.tv_i_know));
		// After buying, the profile button's text changes to "复制并打开微信".
		assertEquals("复制并打开微信", textOf(o, R.id.tv_we_chat_buy_open));
		assertEquals("15 30", balance(me) + " " + balance(s));
		// 买过的直接打开
		click(o.findViewById(R.id.tv_we_chat_buy_open));
		// A second click opens the ID straight away and must not charge again.
		dialogWith("微信号：" + s[2]);
		assertEquals("15", balance(me));
		// 余额 15 不够 25
		OtherInfoActivity o2 = profile(list, "更贵");
		assertEquals("购买", textOf(o2, R.id.tv_we_chat_buy_open));
		click(o2.findViewById(R.id.tv_we_chat_buy_open));
		click(dialogWith("15金币").findViewById(R.id.tv_buy));
		assertEquals(BuyGoldActivity.class.getName(), nextStartedActivityName(o2));
	}

	@Test
	public void loggedOutDeniedLocationBuyGoesToReg() throws Exception {
		seller("有人", 0, 36, 1, 10);
		MainActivity main = startMain();
		// 拒绝定位：定位超时（30 秒）后仍取列表
		answerPermission(main, PackageManager.PERMISSION_DENIED);
		// Idling 30 s of looper time runs out the location timeout without real waiting.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		RecyclerView list = firstRecyclerView(main.findViewById(R.id.id_pull_load_more_recyclerview));
		until(() -> row(list, "有人") != null);
		click(row(list, "有人").findViewById(R.id.layout_we_chat));
		// Logged out, both the row's weixin area and the profile's button start registration
		// instead of a purchase.
		assertEquals(RegActivity.class.getName(), nextStartedActivityName(mainController.get()));
		OtherInfoActivity o = profile(list, "有人");
		click(o.findViewById(R.id.tv_we_chat_buy_open));
		assertEquals(RegActivity.class.getName(), nextStartedActivityName(o));
	}

	@Test
	public void loadFailedRetryAndCachedList() throws Exception {
		seller("缓存", 0, 38, 1, 0);
		viewer(1, 0);
		// With no cached list and the server down, main can only show the failure layout.
		BasicApi.clearCache(User.class); // 新装：没有缓存
		server.stop();
		RecyclerView list;
		View failed;
		try {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
			MainActivity main = startMain();
			fix(38);
			failed = main.findViewById(R.id.layout_load_failed);
			until(() -> failed.getVisibility() == View.VISIBLE);
		} finally {
			// Restarted in finally so a failed assertion does not leave later tests without a
			// server.
			server.start();
		}
		list = firstRecyclerView(mainController.get().findViewById(R.id.id_pull_load_more_recyclerview));
		// Retry reloads and asks for a location again, so one is supplied before the row is
		// awaited.
		click(mainController.get().findViewById(R.id.btn_retry));
		fix(38);
		until(() -> row(list, "缓存") != null);
		assertEquals(View.GONE, failed.getVisibility());
		// 再启动时服务器不在：先显示缓存的列表，失败只提示
		server.stop();
		// With the server down again, the list cached from the last load must show within 50 ms,
		// before any location; the failure then only toasts and the failure layout stays hidden.
		try {
			MainActivity again = startMain();
			RecyclerView cached = firstRecyclerView(again.findViewById(R.id.id_pull_load_more_recyclerview));
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			assertNotNull(row(cached, "缓存"));
			fix(38);
			until(() -> "网络错误，请尝试下拉刷新".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.GONE, again.findViewById(R.id.layout_load_failed).getVisibility());
		} finally {
			server.start();
		}
	}
}
