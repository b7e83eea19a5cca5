package com.norvero;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvero.activity.BuyGoldActivity;
import com.norvero.activity.EvaluateListActivity;
import com.norvero.activity.GetCashActivity;
import com.norvero.activity.GetCashCompleteActivity;
import com.norvero.activity.GoldActivity;
import com.norvero.activity.GoldDetailActivity;
import com.norvero.activity.OtherInfoActivity;
import com.norvero.activity.PaySuccessActivity;
import com.norvero.activity.ReportActivity;
import com.norvero.activity.WeChatListActivity;
import com.norvero.activity.WriteEvaluateActivity;
import com.norvero.api.UserApi;
import com.norvero.view.ConfirmDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 任务 13–16：金币、提现、购买金币、已购微信、评价、退款，登录后从启动界面开始 */
public class MoneyTest extends AppTestBase {
	private Activity main;

	/** 在后台注册一个用户（bound：带微信 openId，即已绑定微信），返回其资料 */
	private static JsonObject user(String nick, boolean bound) throws Exception {
		String phone = newPhone();
		post("user/sendAuthCode.json", "phone", phone, "authCodeType", "register");
		return post("user/register.json", "phone", phone, "authCode", server.authCode(phone), "password", "secret1", "nick", nick,
				"gender", "1", "birthday", "1995-01-01", "openId", bound ? "o" + phone : "").getAsJsonObject("data");
	}

	private static String id(JsonObject u) {
		return u.get("userId").getAsString();
	}

	/** 以用户 u 的身份调后台（准备数据用） */
	private static JsonObject call(String path, JsonObject u, String... kv) throws Exception {
		String[] all = new String[4 + kv.length];
		System.arraycopy(new String[] { "access_token", u.get("access_token").getAsString(), "userId", id(u) }, 0, all, 0, 4);
		System.arraycopy(kv, 0, all, 4, kv.length);
		return post(path, all);
	}

	/** 充值 coin 金币并由支付渠道付款 */
	private static void charge(JsonObject u, int coin) throws Exception {
		call("payment/createChargeOrder.json", u, "coin", "" + coin, "channel", "2");
		assertTrue(server.markPaid(server.pendingOrder(id(u))));
	}

	/** 有微信号（定价 price 金币）的卖家，已被 buyer 买下 */
	private static JsonObject bought(JsonObject buyer, String nick, int price) throws Exception {
		JsonObject s = user(nick, false);
		call("user/registerSubmitWeixin.json", s, "weixin", "wx_" + nick);
		call("payment/updateWeixinPricing.json", s, "wxPricing", "" + price);
		call("payment/buyWeixin.json", buyer, "toUserId", id(s));
		return s;
	}

	/** buyer 给卖家 s 评价（0 好评，2 差评） */
	private static void rate(JsonObject buyer, JsonObject s, int evaluation, String content) throws Exception {
		call("evaluation/addEvaluation.json", buyer, "toUserId", id(s), "toWeixin", "wx", "content", content, "evaluation", "" + evaluation);
	}

	/** 买家打开“已购微信”，第一行的按钮（先确认它写着 button） */
	private View firstRowButton(String button) throws Exception {
		Activity list = click(main, R.id.rl_weixin);
		final RecyclerView rv = list(list.getWindow().getDecorView());
		waitUntil(() -> rv.getAdapter().getItemCount() > 0);
		assertEquals(button, rowText(rv, 0, R.id.btn_action));
		return rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_action);
	}

	private static Activity click(View v) throws Exception {
		v.performClick();
		return next((Activity) v.getContext());
	}

	/** 登录后从启动界面进入主界面的“我的”页 */
	private void startOnMine(JsonObject u) throws Exception {
		logIn(u.get("phone").getAsString(), "secret1");
		u.addProperty("access_token", UserApi.getAccessToken());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.norvero");
		Activity splash = launch(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		main = follow(splash);
		main.findViewById(R.id.tab_mine).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** 等 a 打开下一个界面，并打开它 */
	private static Activity next(final Activity a) throws Exception {
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return follow(a);
	}

	private static Activity click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return next(a);
	}

	/** 界面上写着 text（text 为 null 时：第一个 RecyclerView）的那个控件 */
	private static View find(View v, String text) {
		if (text == null ? v instanceof RecyclerView : v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static void press(View root, String text) {
		find(root, text).performClick();
	}

	private static Activity tap(Activity a, String text) throws Exception {
		press(a.getWindow().getDecorView(), text);
		return next(a);
	}

	/** 宿主的一份：a 在任务栈顶（前台），App.isActivityOnForeground 由此判断 */
	private static void onTop(Activity a) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = a.getComponentName();
		shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private static void waitToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void waitText(final Activity a, final int id, final String text) {
		waitUntil(() -> text.equals(((TextView) a.findViewById(id)).getText().toString()));
	}

	private static RecyclerView list(View v) {
		return (RecyclerView) find(v, null);
	}

	private static String rowText(RecyclerView rv, int pos, int id) {
		rv.scrollToPosition(pos);
		ShadowLooper.idleMainLooper();
		return ((TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id)).getText().toString();
	}

	/** 手指在列表上往下拉（下拉刷新） */
	private static void pullDown(RecyclerView rv) throws Exception {
		rv.scrollToPosition(0);
		ShadowLooper.idleMainLooper();
		View swipe = (View) rv.getParent();
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] ys = { 10, 60, 900, 900 };
		for (int i = 0; i < 4; i++) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0));
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// 宿主的一份：Robolectric 自己跑完松手后的回弹动画，但不回调 View.onAnimationEnd（刷新在那里通知）
		Method end = View.class.getDeclaredMethod("onAnimationEnd");
		end.setAccessible(true);
		end.invoke(((ViewGroup) swipe).getChildAt(1)); // 下拉时的圆形进度
	}

	@Test
	public void goldBalanceDetailsAndWithdraw() throws Exception {
		JsonObject u = user("金主", true);
		charge(u, 150);
		startOnMine(u);
		Activity gold = click(main, R.id.ll_gold);
		assertEquals(GoldActivity.class, gold.getClass());
		waitText(gold, R.id.tvBalance, "150金币");

		Activity detail = tap(gold, "明细");
		assertEquals(GoldDetailActivity.class, detail.getClass());
		final RecyclerView rv = list(detail.getWindow().getDecorView());
		waitUntil(() -> rv.getAdapter().getItemCount() == 1);
		assertEquals("+150金币", rowText(rv, 0, R.id.tv_gold));
		assertEquals("充值150金币", rowText(rv, 0, R.id.tv_title));

		Activity cash = tap(gold, "提现");
		assertEquals(GetCashActivity.class, cash.getClass());
		assertEquals("150", ((TextView) cash.findViewById(R.id.tv_current_gold)).getText().toString());
		((TextView) cash.findViewById(R.id.tv_get_cash)).setText("120");
		Activity done = tap(cash, "提现");
		assertEquals(GetCashCompleteActivity.class, done.getClass());
		assertEquals("120", ((TextView) done.findViewById(R.id.tv_gold)).getText().toString());
		waitText(click(main, R.id.ll_gold), R.id.tvBalance, "30金币");
	}

	@Test
	public void withdrawNeedsBoundWeChatAndHundredCoins() throws Exception {
		JsonObject unbound = user("未绑", false);
		charge(unbound, 150);
		startOnMine(unbound);
		Activity gold = click(main, R.id.ll_gold);
		waitText(gold, R.id.tvBalance, "150金币");
		press(gold.getWindow().getDecorView(), "提现");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing() && find(dialog.getWindow().getDecorView(), "请先绑定微信") != null);
		assertEquals(null, shadowOf(gold).peekNextStartedActivity());

		JsonObject poor = user("少币", true);
		charge(poor, 99);
		startOnMine(poor);
		gold = click(main, R.id.ll_gold);
		waitText(gold, R.id.tvBalance, "99金币");
		onTop(gold);
		press(gold.getWindow().getDecorView(), "提现");
		assertEquals("金币满100才能提现", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(gold).peekNextStartedActivity());

		// 提现页自己也守 100 的下限；够下限但超过余额时由后台拒绝
		Activity cash = launch(GetCashActivity.class, new Intent().putExtra("gold", 99L));
		((TextView) cash.findViewById(R.id.tv_get_cash)).setText("99");
		press(cash.getWindow().getDecorView(), "提现");
		assertEquals("至少兑换大于等于100的金币", ShadowToast.getTextOfLatestToast());
		((TextView) cash.findViewById(R.id.tv_get_cash)).setText("100");
		press(cash.getWindow().getDecorView(), "提现");
		waitToast("金币余额不足");
		assertEquals(null, shadowOf(cash).peekNextStartedActivity());
	}

	@Test
	public void goldDetailsPageAndRefresh() throws Exception {
		JsonObject u = user("流水", false);
		for (int i = 1; i <= 26; i++) {
			charge(u, i);
		}
		startOnMine(u);
		Activity detail = tap(click(main, R.id.ll_gold), "明细");
		final RecyclerView rv = list(detail.getWindow().getDecorView());
		waitUntil(() -> rv.getAdapter().getItemCount() == 25);
		assertEquals("+26金币", rowText(rv, 0, R.id.tv_gold));
		rv.scrollBy(0, 100000);
		waitUntil(() -> rv.getAdapter().getItemCount() == 26);
		assertEquals("充值1金币", rowText(rv, 25, R.id.tv_title));

		charge(u, 500);
		pullDown(rv);
		waitUntil(() -> rv.getAdapter().getItemCount() == 25);
		assertEquals("+500金币", rowText(rv, 0, R.id.tv_gold));
		// 刷新回来整页，又能往下翻
		rv.scrollBy(0, 100000);
		waitUntil(() -> rv.getAdapter().getItemCount() == 27);
	}

	private static View unpaidDialog() {
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void buyGoldStaysUnpaidUntilPaid() throws Exception {
		JsonObject u = user("充值", false);
		startOnMine(u);
		Activity gold = click(main, R.id.ll_gold);
		waitText(gold, R.id.tvBalance, "0金币");
		Activity buy = tap(gold, "充值");
		assertEquals(BuyGoldActivity.class, buy.getClass());
		press(buy.getWindow().getDecorView(), "100金币");
		press(buy.getWindow().getDecorView(), "支付宝");
		press(buy.getWindow().getDecorView(), "立即购买");
		// 支付渠道的替代不付款：订单建好但未付，界面这样告诉用户
		View dialog = unpaidDialog();
		assertTrue(find(dialog, "订单尚未支付，完成支付后点击“已支付”刷新") != null);
		String no = server.pendingOrder(id(u));
		assertTrue(no != null);
		press(dialog, "已支付");
		dialog = unpaidDialog();
		assertEquals(null, shadowOf(buy).peekNextStartedActivity());
		waitText(click(main, R.id.ll_gold), R.id.tvBalance, "0金币");

		assertTrue(server.markPaid(no));
		press(dialog, "已支付");
		Activity paid = next(buy);
		assertEquals(PaySuccessActivity.class, paid.getClass());
		assertEquals("100", ((TextView) paid.findViewById(R.id.tv_count)).getText().toString());
		waitText(click(main, R.id.ll_gold), R.id.tvBalance, "100金币");
	}

	@Test
	public void boughtWeChatRowsByState() throws Exception {
		JsonObject buyer = user("买家", false);
		charge(buyer, 100);
		for (int i = 0; i < 20; i++) {
			bought(buyer, "早" + i, 1);
		}
		bought(buyer, "未评", 2);
		rate(buyer, bought(buyer, "好评", 2), 0, "好");
		rate(buyer, bought(buyer, "差评", 2), 2, "差");
		JsonObject[] appealed = new JsonObject[3];
		for (int i = 0; i < 3; i++) {
			rate(buyer, appealed[i] = bought(buyer, "申诉" + i, 2), 2, "差");
			call("feedback/appeal.json", buyer, "toUserId", id(appealed[i]), "content", "骗子");
		}
		assertTrue(server.settleRefund(id(buyer), id(appealed[1]), true));
		assertTrue(server.settleRefund(id(buyer), id(appealed[2]), false));
		startOnMine(buyer);
		Activity list = click(main, R.id.rl_weixin);
		assertEquals(WeChatListActivity.class, list.getClass());
		final RecyclerView rv = list(list.getWindow().getDecorView());
		waitUntil(() -> rv.getAdapter().getItemCount() == 25);
		// 新买的在前：每行的按钮随评价与退款状态变化
		String[] buttons = { "退款失败", "已退款", "退款中", "申请退款", "已评价", "评价" };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(buttons[i], rowText(rv, i, R.id.btn_action));
		}
		assertEquals("2金币", rowText(rv, 5, R.id.tv_price));
		rv.findViewHolderForAdapterPosition(5).itemView.performClick();
		View copy = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(find(copy, "微信号：wx_未评") != null);
		press(copy, "复制并打开微信");
		ClipboardManager clip = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("wx_未评", clip.getPrimaryClip().getItemAt(0).getText().toString());

		rv.scrollBy(0, 100000);
		waitUntil(() -> rv.getAdapter().getItemCount() == 26);
		assertEquals("早0", rowText(rv, 25, R.id.tv_nick));
	}

	@Test
	public void writeEvaluationShowsOnSellerAndInList() throws Exception {
		JsonObject buyer = user("评价人", false);
		charge(buyer, 10);
		JsonObject seller = bought(buyer, "被评", 5);
		startOnMine(buyer);
		Activity write = click(firstRowButton("评价"));
		assertEquals(WriteEvaluateActivity.class, write.getClass());
		press(write.getWindow().getDecorView(), "好评");
		((TextView) write.findViewById(R.id.et_write_evaluate)).setText("回复很快");
		assertEquals("96", ((TextView) write.findViewById(R.id.tv_text_count)).getText().toString());
		press(write.getWindow().getDecorView(), "发布");
		waitUntil(write::isFinishing);

		final View profile = launch(OtherInfoActivity.class, new Intent().putExtra("user_id", id(seller))).getWindow().getDecorView();
		waitUntil(() -> find(profile, "回复很快") != null);
		assertTrue(find(profile, "收到的评价(1)") != null && find(profile, "好评 1") != null && find(profile, "评价人") != null);
		firstRowButton("已评价");
	}

	@Test
	public void refundRequestWithPhoto() throws Exception {
		JsonObject buyer = user("退款人", false);
		charge(buyer, 10);
		rate(buyer, bought(buyer, "骗子", 5), 2, "差");
		startOnMine(buyer);
		Activity report = click(firstRowButton("申请退款"));
		assertEquals(ReportActivity.class, report.getClass());
		assertEquals("申请退款", ((TextView) report.findViewById(R.id.tv_title)).getText().toString());
		((TextView) report.findViewById(R.id.et_write_evaluate)).setText("收了金币不加好友");
		press(report.getWindow().getDecorView(), "提交");
		assertEquals("至少上传一张图片", ShadowToast.getTextOfLatestToast());

		// 点“加图片”，选相册；相册是设备的一份：交回一张图片文件
		RecyclerView photos = list(report.getWindow().getDecorView());
		photos.findViewHolderForAdapterPosition(0).itemView.performClick();
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		ShadowLooper.idleMainLooper();
		options.performItemClick(options.getChildAt(1), 1, 1);
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "proof.jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", pic);
		shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(pic)));
		assertEquals(2, photos.getAdapter().getItemCount());
		press(report.getWindow().getDecorView(), "提交");
		waitToast("申请退款已提交");
		assertTrue(report.isFinishing());
		firstRowButton("退款中");
	}

	@Test
	public void myEvaluationsInGoodAndBadTabs() throws Exception {
		String[] notes = { "好人", "靠谱", "骗子" };
		JsonObject seller = null;
		for (int i = 0; i < 3; i++) {
			JsonObject buyer = user("买" + i, false);
			if (seller == null) {
				seller = bought(buyer, "被评者", 0);
			} else {
				call("payment/buyWeixin.json", buyer, "toUserId", id(seller));
			}
			rate(buyer, seller, i < 2 ? 0 : 2, notes[i]);
		}
		startOnMine(seller);
		waitText(main, R.id.tv_comment, "3");
		Activity mine = click(main, R.id.rl_comment);
		assertEquals(EvaluateListActivity.class, mine.getClass());
		View root = mine.getWindow().getDecorView();
		assertTrue(find(root, "好评 2") != null && find(root, "差评 1") != null);
		ViewPager pages = (ViewPager) mine.findViewById(R.id.evaluate_view_pager);
		final RecyclerView good = list(pages.getChildAt(0)), bad = list(pages.getChildAt(1));
		waitUntil(() -> good.getAdapter().getItemCount() == 2 && bad.getAdapter().getItemCount() == 1);
		assertEquals("靠谱", rowText(good, 0, R.id.tv_content));
		assertEquals("好人", rowText(good, 1, R.id.tv_content));
		((View) find(root, "差评 1").getParent()).performClick(); // 标签页
		assertEquals(1, pages.getCurrentItem());
		assertEquals("骗子", rowText(bad, 0, R.id.tv_content));
		assertEquals("买2", rowText(bad, 0, R.id.tv_nick));
	}
}
