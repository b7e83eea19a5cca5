/*
 * Robolectric tests for the coin wallet, withdrawal, coin purchase, bought-WeChat list,
 * evaluations and refunds. Each test first builds its data by posting straight to the test server:
 * user registers someone, call signs a request as that user, and charge tops up a balance by
 * marking the pending order paid. bought creates a priced seller and has a buyer purchase them,
 * and rate leaves an evaluation. Only then does startOnMine log the chosen user in through the
 * launcher, keep the app's token and open the "Mine" tab, setting the main field that
 * firstRowButton and the click helpers start from.
 */
package com.norvero;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
import com.norvero.adapter.WeChatListAdapter;
import com.norvero.activity.WriteEvaluateActivity;
import com.norvero.api.UserApi;
import com.norvero.view.ConfirmDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 任务 13–16：金币、提现、购买金币、已购微信、评价、退款，登录后从启动界面开始 */
public class MoneyTest extends AppTestBase {
	private Activity main;

	/** 在后台注册一个用户（bound：带微信 openId，即已绑定微信），返回其资料 */
	private static JsonObject user(String nick, boolean bound, String... avatar) throws Exception {
		// Sends an auth code first so server.authCode can return it for the register call. A bound
		// user gets openId "o" plus the phone, others an empty one, and the first avatar argument,
		// if given, becomes wechatUrl.
		String phone = newPhone();
		post("user/sendAuthCode.json", "phone", phone, "authCodeType", "register");
		return post("user/register.json", "phone", phone, "authCode", server.authCode(phone), "password", "secret1", "nick", nick,
				"gender", "1", "birthday", "1995-01-01", "openId", bound ? "o" + phone : "",
				"wechatUrl", avatar.length > 0 ? avatar[0] : "").getAsJsonObject("data");
	}

	private static String id(JsonObject u) {
		return u.get("userId").getAsString();
	}

	/** 以用户 u 的身份调后台（准备数据用） */
	private static JsonObject call(String path, JsonObject u, String... kv) throws Exception {
		// Prepends access_token and userId to the given pairs, so four extra strings give an
		// eight-entry array of alternating keys and values.
		String[] all = new String[4 + kv.length];
		System.arraycopy(new String[] { "access_token", u.get("access_token").getAsString(), "userId", id(u) }, 0, all, 0, 4);
		System.arraycopy(kv, 0, all, 4, kv.length);
		return post(path, all);
	}

	/** 充值 coin 金币并由支付渠道付款 */
	private static void charge(JsonObject u, int coin) throws Exception {
		// Channel 2 leaves the order pending; the test server's markPaid settles it and must
		// return true before the coins count.
		call("payment/createChargeOrder.json", u, "coin", "" + coin, "channel", "2");
		assertTrue(server.markPaid(server.pendingOrder(id(u))));
	}

	/** 有微信号（定价 price 金币）的卖家，已被 buyer 买下 */
	private static JsonObject bought(JsonObject buyer, String nick, int price, String... avatar) throws Exception {
		// The seller is registered unbound, submits WeChat id wx_ plus the nick, sets the price
		// and is then bought by buyer, whose balance must cover it.
		JsonObject s = user(nick, false, avatar);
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
		final RecyclerView rv = firstRecyclerView(list.getWindow().getDecorView());
		waitUntil(() -> rv.getAdapter().getItemCount() > 0);
		// Waits for at least one row and checks the first row's label before returning the live
		// button, so callers can click it.
		assertEquals(button, textOf(rowAt(rv, 0), R.id.btn_action));
		return rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_action);
	}

	private static Activity click(View v) throws Exception {
		v.performClick();
		// The view's own context is taken as the activity whose next started screen is followed.
		return followWhenStarted((Activity) v.getContext());
	}

	/** 登录后从启动界面进入主界面的“我的”页 */
	private void startOnMine(JsonObject u) throws Exception {
		main = startLoggedInFromLauncher(u.get("phone").getAsString(), "secret1");
		// The token the app now holds replaces the registration one, so later call(...) requests
		// use the same token as the app session.
		u.addProperty("access_token", UserApi.getAccessToken());
		openMineTab(main);
	}

	private static Activity click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return followWhenStarted(a);
	}

	/** 点写着 text 的那一项，等它打开下一个界面并打开 */
	private static Activity tap(Activity a, String text) throws Exception {
		clickText(a, text);
		return followWhenStarted(a);
	}

	@Test
	public void goldBalanceDetailsAndWithdraw() throws Exception {
		JsonObject u = user("金主", true);
		charge(u, 150);
		startOnMine(u);
		Activity gold = click(main, R.id.ll_gold);
		assertEquals(GoldActivity.class, gold.getClass());
		// A charge of 150 shows as 150 coins, and the detail list holds one row for it.
		waitForText(gold, R.id.tvBalance, "150金币");

		Activity detail = tap(gold, "明细");
		assertEquals(GoldDetailActivity.class, detail.getClass());
		final RecyclerView rv = firstRecyclerView(detail.getWindow().getDecorView());
		waitUntil(() -> rv.getAdapter().getItemCount() == 1);
		assertEquals("+150金币", textOf(rowAt(rv, 0), R.id.tv_gold));
		assertEquals("充值150金币", textOf(rowAt(rv, 0), R.id.tv_title));

		Activity cash = tap(gold, "提现");
		assertEquals(GetCashActivity.class, cash.getClass());
		assertEquals("150", textOf(cash, R.id.tv_current_gold));
		enterText(cash, R.id.tv_get_cash, "120");
		// Withdrawing 120 of 150 opens the completion screen showing 120, and reopening the wallet
		// then shows 150 − 120 = 30.
		Activity done = tap(cash, "提现");
		assertEquals(GetCashCompleteActivity.class, done.getClass());
		assertEquals("120", textOf(done, R.id.tv_gold));
		waitForText(click(main, R.id.ll_gold), R.id.tvBalance, "30金币");
	}

	@Test
	public void withdrawNeedsBoundWeChatAndHundredCoins() throws Exception {
		JsonObject unbound = user("未绑", false);
		charge(unbound, 150);
		startOnMine(unbound);
		Activity gold = click(main, R.id.ll_gold);
		waitForText(gold, R.id.tvBalance, "150金币");
		clickText(gold, "提现");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Without a bound WeChat, the withdraw button only shows a dialog and opens no screen.
		assertTrue(dialog.isShowing() && viewWithText(dialog.getWindow().getDecorView(), "请先绑定微信") != null);
		assertEquals(null, shadowOf(gold).peekNextStartedActivity());

		JsonObject poor = user("少币", true);
		charge(poor, 99);
		startOnMine(poor);
		gold = click(main, R.id.ll_gold);
		waitForText(gold, R.id.tvBalance, "99金币");
		inForeground(gold);
		clickText(gold, "提现");
		// With 99 coins, one short of 100, the wallet refuses with a toast and opens nothing.
		assertEquals("金币满100才能提现", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(gold).peekNextStartedActivity());

		// 提现页自己也守 100 的下限；够下限但超过余额时由后台拒绝
		Activity cash = launch(GetCashActivity.class, new Intent().putExtra("gold", 99L));
		// Launched with 99 coins passed in: 99 fails the screen's own minimum, while 100 passes it
		// and is rejected only by the server, since 100 exceeds the 99 held.
		enterText(cash, R.id.tv_get_cash, "99");
		clickText(cash, "提现");
		assertEquals("至少兑换大于等于100的金币", ShadowToast.getTextOfLatestToast());
		enterText(cash, R.id.tv_get_cash, "100");
		clickText(cash, "提现");
		waitForToast("金币余额不足");
		assertEquals(null, shadowOf(cash).peekNextStartedActivity());
	}

	@Test
	public void goldDetailsPageAndRefresh() throws Exception {
		JsonObject u = user("流水", false);
		// Charges of 1 to 26 coins make 26 detail rows. The first page holds 25 with the newest,
		// 26, on top, and scrolling adds the 1-coin charge at index 25.
		for (int i = 1; i <= 26; i++) {
			charge(u, i);
		}
		startOnMine(u);
		Activity detail = tap(click(main, R.id.ll_gold), "明细");
		final RecyclerView rv = firstRecyclerView(detail.getWindow().getDecorView());
		waitUntil(() -> rv.getAdapter().getItemCount() == 25);
		assertEquals("+26金币", textOf(rowAt(rv, 0), R.id.tv_gold));
		rv.scrollBy(0, 100000);
		waitUntil(() -> rv.getAdapter().getItemCount() == 26);
		assertEquals("充值1金币", textOf(rowAt(rv, 25), R.id.tv_title));

		// A 500-coin charge makes 27 records; refresh cuts back to one page of 25 with it on top,
		// and scrolling must load up to all 27, so paging restarts after a refresh.
		charge(u, 500);
		pullToRefresh(rv);
		waitUntil(() -> rv.getAdapter().getItemCount() == 25);
		assertEquals("+500金币", textOf(rowAt(rv, 0), R.id.tv_gold));
		// 刷新回来整页，又能往下翻
		rv.scrollBy(0, 100000);
		waitUntil(() -> rv.getAdapter().getItemCount() == 27);
	}

	private static View unpaidDialog() {
		// Matches only a showing ConfirmDialog, then returns its root view for text lookups.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void buyGoldStaysUnpaidUntilPaid() throws Exception {
		JsonObject u = user("充值", false);
		startOnMine(u);
		Activity gold = click(main, R.id.ll_gold);
		waitForText(gold, R.id.tvBalance, "0金币");
		Activity buy = tap(gold, "充值");
		assertEquals(BuyGoldActivity.class, buy.getClass());
		clickText(buy, "100金币");
		clickText(buy, "支付宝");
		clickText(buy, "立即购买");
		// 支付渠道的替代不付款：订单建好但未付，界面这样告诉用户
		View dialog = unpaidDialog();
		assertTrue(viewWithText(dialog, "订单尚未支付，完成支付后点击“已支付”刷新") != null);
		// The order exists on the server but is unpaid; claiming payment now just brings the
		// dialog back, opens no screen and leaves the balance at 0.
		String no = server.pendingOrder(id(u));
		assertTrue(no != null);
		clickText(dialog, "已支付");
		dialog = unpaidDialog();
		assertEquals(null, shadowOf(buy).peekNextStartedActivity());
		waitForText(click(main, R.id.ll_gold), R.id.tvBalance, "0金币");

		// Once the server marks that same order paid, the reassigned dialog's button opens the
		// success screen with 100, and the balance becomes 100.
		assertTrue(server.markPaid(no));
		clickText(dialog, "已支付");
		Activity paid = followWhenStarted(buy);
		assertEquals(PaySuccessActivity.class, paid.getClass());
		assertEquals("100", textOf(paid, R.id.tv_count));
		waitForText(click(main, R.id.ll_gold), R.id.tvBalance, "100金币");
	}

	@Test
	public void boughtWeChatRowsByState() throws Exception {
		JsonObject buyer = user("买家", false);
		// 100 coins cover every purchase: 20 at 1 coin plus six at 2 coins is 32.
		charge(buyer, 100);
		for (int i = 0; i < 20; i++) {
			bought(buyer, "早" + i, 1);
		}
		bought(buyer, "未评", 2);
		rate(buyer, bought(buyer, "好评", 2), 0, "好");
		rate(buyer, bought(buyer, "差评", 2), 2, "差");
		JsonObject[] appealed = new JsonObject[3];
		for (int i = 0; i < 3; i++) {
			// Each of the three gets a bad rating and an appeal; appeal 1's refund is then settled
			// as granted, appeal 2's as refused, and appeal 0 stays open.
			rate(buyer, appealed[i] = bought(buyer, "申诉" + i, 2), 2, "差");
			call("feedback/appeal.json", buyer, "toUserId", id(appealed[i]), "content", "骗子");
		}
		assertTrue(server.settleRefund(id(buyer), id(appealed[1]), true));
		assertTrue(server.settleRefund(id(buyer), id(appealed[2]), false));
		startOnMine(buyer);
		Activity list = click(main, R.id.rl_weixin);
		assertEquals(WeChatListActivity.class, list.getClass());
		final RecyclerView rv = firstRecyclerView(list.getWindow().getDecorView());
		// 26 purchases, 25 on the first page, newest first: rows 0 to 5 are appeals 2, 1 and 0,
		// then the bad, good and unrated sellers, matching refund failed, refunded, refund
		// pending, request refund, rated and rate.
		waitUntil(() -> rv.getAdapter().getItemCount() == 25);
		// 新买的在前：每行的按钮随评价与退款状态变化
		String[] buttons = { "退款失败", "已退款", "退款中", "申请退款", "已评价", "评价" };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(buttons[i], textOf(rowAt(rv, i), R.id.btn_action));
		}
		assertEquals("2金币", textOf(rowAt(rv, 5), R.id.tv_price));
		// Tapping the unrated seller's row shows the WeChat id, and the copy button must put
		// exactly wx_未评 on the clipboard.
		rv.findViewHolderForAdapterPosition(5).itemView.performClick();
		View copy = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(viewWithText(copy, "微信号：wx_未评") != null);
		clickText(copy, "复制并打开微信");
		ClipboardManager clip = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("wx_未评", clip.getPrimaryClip().getItemAt(0).getText().toString());

		rv.scrollBy(0, 100000);
		waitUntil(() -> rv.getAdapter().getItemCount() == 26);
		// The 26th purchase, the first seller bought, arrives on the next page as the last row.
		assertEquals("早0", textOf(rowAt(rv, 25), R.id.tv_nick));
	}

	@Test
	public void recycledRowDropsTheLastAvatar() throws Exception {
		JsonObject buyer = user("换行", false);
		bought(buyer, "无头像", 0);
		bought(buyer, "有头像", 0, host + "/img/a.png");
		startOnMine(buyer);
		Activity list = click(main, R.id.rl_weixin);
		RecyclerView rv = firstRecyclerView(list.getWindow().getDecorView());
		waitUntil(() -> rv.getAdapter().getItemCount() == 2);
		// 同一个行视图先给有头像的人（新买的在前），再复用给没头像的人
		WeChatListAdapter a = (WeChatListAdapter) rv.getAdapter();
		// One holder is bound to row 0, the seller with an avatar, then to row 1, the one without.
		// A portrait click must then start no activity, so nothing from the first binding carries
		// over.
		WeChatListAdapter.ViewHolder h = a.onCreateViewHolder(rv, 0);
		a.onBindViewHolder(h, 0);
		a.onBindViewHolder(h, 1);
		h.itemView.findViewById(R.id.dv_portrait).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void writeEvaluationShowsOnSellerAndInList() throws Exception {
		JsonObject buyer = user("评价人", false);
		charge(buyer, 10);
		JsonObject seller = bought(buyer, "被评", 5);
		startOnMine(buyer);
		Activity write = click(firstRowButton("评价"));
		assertEquals(WriteEvaluateActivity.class, write.getClass());
		clickText(write, "好评");
		enterText(write, R.id.et_write_evaluate, "回复很快");
		// Four characters leave the counter at 96, so it counts down from 100.
		assertEquals("96", textOf(write, R.id.tv_text_count));
		clickText(write, "发布");
		waitUntil(write::isFinishing);

		final View profile = launch(OtherInfoActivity.class, new Intent().putExtra("user_id", id(seller))).getWindow().getDecorView();
		waitUntil(() -> viewWithText(profile, "回复很快") != null);
		// The seller's profile must show the new text, a count of 1, the good tally and the
		// buyer's nick; the buyer's row then reads rated.
		assertTrue(viewWithText(profile, "收到的评价(1)") != null && viewWithText(profile, "好评 1") != null && viewWithText(profile, "评价人") != null);
		firstRowButton("已评价");
	}

	@Test
	public void refundRequestWithPhoto() throws Exception {
		JsonObject buyer = user("退款人", false);
		charge(buyer, 10);
		// A bad rating is what makes the row offer a refund request.
		rate(buyer, bought(buyer, "骗子", 5), 2, "差");
		startOnMine(buyer);
		Activity report = click(firstRowButton("申请退款"));
		assertEquals(ReportActivity.class, report.getClass());
		assertEquals("申请退款", textOf(report, R.id.tv_title));
		enterText(report, R.id.et_write_evaluate, "收了金币不加好友");
		clickText(report, "提交");
		// Text alone is rejected; after one picture the photo list holds two items, and a
		// successful submit closes the form and turns the row to refund pending.
		assertEquals("至少上传一张图片", ShadowToast.getTextOfLatestToast());

		// 点“加图片”，选相册；相册是设备的一份：交回一张图片文件
		RecyclerView photos = firstRecyclerView(report.getWindow().getDecorView());
		photos.findViewHolderForAdapterPosition(0).itemView.performClick();
		chooseInListDialog(1);
		pickPicture(report);
		assertEquals(2, photos.getAdapter().getItemCount());
		clickText(report, "提交");
		waitForToast("申请退款已提交");
		assertTrue(report.isFinishing());
		firstRowButton("退款中");
	}

	@Test
	public void myEvaluationsInGoodAndBadTabs() throws Exception {
		String[] notes = { "好人", "靠谱", "骗子" };
		JsonObject seller = null;
		// The first buyer's purchase creates the seller at price 0; the other two buy the same
		// seller, and only buyer 2 rates badly.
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
		// Three evaluations show as 3 on the "Mine" page.
		waitForText(main, R.id.tv_comment, "3");
		Activity mine = click(main, R.id.rl_comment);
		assertEquals(EvaluateListActivity.class, mine.getClass());
		View root = mine.getWindow().getDecorView();
		assertTrue(viewWithText(root, "好评 2") != null && viewWithText(root, "差评 1") != null);
		ViewPager pages = (ViewPager) mine.findViewById(R.id.evaluate_view_pager);
		final RecyclerView good = firstRecyclerView(pages.getChildAt(0)), bad = firstRecyclerView(pages.getChildAt(1));
		// Each pager page holds its own list; the good list is newest first, so buyer 1's note
		// precedes buyer 0's.
		waitUntil(() -> good.getAdapter().getItemCount() == 2 && bad.getAdapter().getItemCount() == 1);
		assertEquals("靠谱", textOf(rowAt(good, 0), R.id.tv_content));
		assertEquals("好人", textOf(rowAt(good, 1), R.id.tv_content));
		((View) viewWithText(root, "差评 1").getParent()).performClick(); // 标签页
		// Clicking the tab label's parent switches the pager to page 1, the bad tab, whose only
		// row is buyer 2's.
		assertEquals(1, pages.getCurrentItem());
		assertEquals("骗子", textOf(rowAt(bad, 0), R.id.tv_content));
		assertEquals("买2", textOf(rowAt(bad, 0), R.id.tv_nick));
	}
}
