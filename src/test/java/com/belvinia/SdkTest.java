/*
 * Drives each SDK client end to end against the in-process backend from AppTestBase. Its server
 * hooks (authCode, markPaid, push, feedback) set up or inspect state the clients cannot reach. The
 * helpers build on each other: register fetches a code and signs up, seller also sets a weixin id
 * and a price, and ok asserts success and unwraps the Result. Every test registers its own users
 * with newPhone numbers and tags texts with user ids where it looks records up.
 */
package com.belvinia;

import com.belvinia.client.ClusterInfo;
import com.belvinia.client.RunningServer;
import com.belvinia.im.AdminClient;
import com.belvinia.im.IMClient;
import com.belvinia.im.Message;
import com.belvinia.im.MessageHander;
import com.belvinia.youkong.Evaluation;
import com.belvinia.youkong.EvaluationClient;
import com.belvinia.youkong.FeedbackClient;
import com.belvinia.youkong.LeisureClient;
import com.belvinia.youkong.Notice;
import com.belvinia.youkong.NoticeClient;
import com.belvinia.youkong.Order;
import com.belvinia.youkong.PaymentClient;
import com.belvinia.youkong.ResponseResult;
import com.belvinia.youkong.Result;
import com.belvinia.youkong.User;
import com.belvinia.youkong.UserClient;
import com.belvinia.youkong.UserWeek;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.norvero.AppTestBase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * SDK 各客户端对进程内替代后台（AppTestBase 的 server）；主机由 App.configServer 配置（youkong.host）。
 * okhttp 2 在 classpath 上见到 android 类就按 Android 平台走，所以在 Robolectric 下跑。
 */
public class SdkTest extends AppTestBase {
	private static <T> Result<T> ok(ResponseResult<T> r) {
		// Success is code 99999; for any other code, the result's info text becomes the assertion
		// message.
		assertEquals(r.getResult().getInfo(), "99999", r.getResult().getCode());
		return r.getResult();
	}

	/** 经 UserClient 收短信验证码并注册（注册发 +86 号码），返回带 access_token 的资料 */
	private static User register(String phone, String nick, int gender, File head, String lng, String lat)
			throws IOException {
		UserClient c = new UserClient();
		ok(c.sendAuthCode("+86" + phone, "", "register"));
		// The code is taken from the server by the bare number, though the client sent +86 plus
		// it. The password is pw plus the bare phone, which the login test repeats.
		return ok(c.register("+86" + phone, server.authCode(phone), "pw" + phone, "android", "dev", null, "1.0", head,
				gender, "1995-03-04", nick, null, null, lng, lat)).getData();
	}

	private static User seller(String weixin, long price) throws IOException {
		User s = register(newPhone(), "卖家", 0, null, null, null);
		ok(new UserClient().registerSubmitWeixin(s.getAccess_token(), s.getUserId(), weixin));
		ok(new PaymentClient().updateWeixinPricing(s.getAccess_token(), s.getUserId(), price));
		return s;
	}

	private static String balance(User u) throws IOException {
		return ok(new PaymentClient().getAccountBalance(u.getAccess_token(), u.getUserId())).getData().getBalance();
	}

	@Test
	public void registerWithAvatarThenLogIn() throws Exception {
		String phone = newPhone();
		File head = pictureFile();
		User u = register(phone, "阿青", 0, head, null, null);
		// The avatar round-trips byte for byte through the upload and the returned URL.
		assertArrayEquals(Files.readAllBytes(head.toPath()), download(u.getUserImgUrl()));
		UserClient c = new UserClient();
		// A wrong password gives code 111 rather than an exception, so the code is read without
		// ok.
		assertEquals("111", c.login(phone, "wrong", "android", "dev", "", "", "1.0").getResult().getCode());
		User in = ok(c.login(phone, "pw" + phone, "android", "dev", "120.1", "30.2", "1.0")).getData();
		assertEquals(u.getUserId(), in.getUserId());
		// Logging in again issues a fresh token.
		assertNotEquals(u.getAccess_token(), in.getAccess_token());
		// 重新登录后旧令牌失效
		assertEquals("99995", c.userSelfDetailInfo(u.getAccess_token(), u.getUserId()).getResult().getCode());
		User self = ok(c.userSelfDetailInfo(in.getAccess_token(), in.getUserId())).getData();
		assertEquals("阿青", self.getNick());
		assertEquals(0, (int) self.getGender());
	}

	@Test
	public void nearbyFiltersAndSortsByDistanceAndRankingCountsPurchases() throws Exception {
		User near = register(newPhone(), "近", 0, null, "-170.51", "-45.01");
		register(newPhone(), "男", 1, null, "-170.5", "-45.0");
		User me = register(newPhone(), "看", 1, null, "-170.5", "-45.0");
		// The viewer and the male user sit at the same point while near is slightly off. Yet near
		// comes first and every result has gender 0, so the male is filtered out, not merely
		// ranked lower.
		List<User> l = ok(new LeisureClient().index(me.getAccess_token(), me.getUserId(), "0", "5", "1.0", "0", "0",
				"-170.5", "-45.0")).getResults();
		assertEquals(near.getUserId(), l.get(0).getUserId());
		for (User u : l) {
			assertEquals(0, (int) u.getGender());
		}
		User s = seller("wx_rank" + me.getUserId(), 0);
		// One copyOpenWeixin by me on a price-0 seller gives that seller hot score 1 and
		// purchaseState 1 in the weekly ranking that me fetches.
		ok(new PaymentClient().copyOpenWeixin(me.getAccess_token(), me.getUserId(), s.getUserId()));
		UserWeek found = null;
		for (UserWeek w : ok(new LeisureClient().rankingWeek(me.getAccess_token(), me.getUserId(), "0", "200"))
				.getResults()) {
			if (w.getUserId().equals(s.getUserId())) {
				found = w;
			}
		}
		assertEquals(Long.valueOf(1), found.getHotScore());
		assertEquals(1, (int) found.getPurchaseState());
	}

	@Test
	public void chargeUnpaidUntilMarkedThenBuyWeixinMovesCoins() throws Exception {
		User s = seller("wx_paid", 20);
		User b = register(newPhone(), "买家", 1, null, null, null);
		PaymentClient p = new PaymentClient();
		// Buying before any charge is refused with 606.
		assertEquals("606", p.buyWeixin(b.getAccess_token(), b.getUserId(), s.getUserId()).getResult().getCode());
		Order o = ok(p.createChargeOrder(b.getAccess_token(), b.getUserId(), 30, 1)).getData();
		// The returned pay info carries the order number as prepayId.
		assertEquals(o.getChargeOrderNo(), o.getWxPayInfo().get("prepayId"));
		assertEquals("0", balance(b));
		// An unpaid order reports state 0, read back as the double 0.0 from the untyped map, and
		// the balance stays 0 until markPaid.
		assertEquals(0.0, ((Map<?, ?>) ok(p.getPayOrderState(b.getAccess_token(), b.getUserId(),
				o.getChargeOrderNo())).getData()).get("state"));
		assertTrue(server.markPaid(o.getChargeOrderNo()));
		assertEquals("30", balance(b));
		User w = ok(p.buyWeixin(b.getAccess_token(), b.getUserId(), s.getUserId())).getData();
		assertEquals("wx_paid", w.getToWeixin());
		// Coins move from 30 to 30 - 20 = 10 for the buyer and 20 for the seller.
		assertEquals("10", w.getBalance());
		assertEquals("20", balance(s));
		List<Order> d = ok(p.getAccountDetails(b.getAccess_token(), b.getUserId(), 0, 10)).getResults();
		// Account details list newest first: the -20 purchase comes before the 30 charge.
		assertEquals("-20", d.get(0).getCoin());
		assertEquals("30", d.get(1).getCoin());
		assertEquals(1, ok(new UserClient().purchaseWeixin(b.getAccess_token(), b.getUserId(), "0", "10"))
				.getResults().size());
	}

	@Test
	public void evaluateBoughtWeixinOnce() throws Exception {
		User s = seller("wx_eval", 0);
		User b = register(newPhone(), "评价人", 1, null, null, null);
		String t = b.getAccess_token(), id = b.getUserId();
		EvaluationClient e = new EvaluationClient();
		// Evaluating before buying is refused with 603, and so is a second evaluation after
		// buying, even with a different score.
		assertEquals("603", e.addEvaluation(t, id, s.getUserId(), "wx_eval", "没买", "0").getResult().getCode());
		ok(new PaymentClient().copyOpenWeixin(t, id, s.getUserId()));
		assertEquals(0, (int) ok(e.addEvaluation(t, id, s.getUserId(), "wx_eval", "靠谱", "0")).getData()
				.getEvaluation());
		assertEquals("603", e.addEvaluation(t, id, s.getUserId(), "wx_eval", "再评", "2").getResult().getCode());
		List<Evaluation> his = ok(e.getHisEvaluation(t, id, s.getUserId(), 0, 0, 10)).getResults();
		assertEquals("靠谱", his.get(0).getContent());
		assertEquals(id, his.get(0).getToUserId());
		// The seller's own list holds the one evaluation when queried with the same "0" sent when
		// evaluating, and none with "2".
		assertEquals(1, ok(e.getMyEvaluation(s.getAccess_token(), s.getUserId(), 0, 10, "0")).getResults().size());
		assertEquals(0, ok(e.getMyEvaluation(s.getAccess_token(), s.getUserId(), 0, 10, "2")).getResults().size());
	}

	@Test
	public void feedbackReportAndRefundAppeal() throws Exception {
		String phone = newPhone();
		User u = register(phone, "反馈", 1, null, null, null);
		User s = seller("wx_refund", 0);
		FeedbackClient f = new FeedbackClient();
		String t = u.getAccess_token(), id = u.getUserId();
		ok(f.feedback("", "", phone, "登录页反馈"));
		// normalFeedback needs a login, while the plain feedback call above works with an empty
		// token and id.
		assertEquals("99992", f.normalFeedback("", "", phone, "未登录", null, null, null).getResult().getCode());
		ok(f.normalFeedback(t, id, phone, "设置页反馈" + id, pictureFile(), null, pictureFile()));
		ok(f.report(t, id, s.getUserId(), "举报" + id));
		assertEquals(id, server.feedback("设置页反馈" + id).get("userId").getAsString());
		// The second file slot was null, yet the third file is still stored as file3.
		assertTrue(server.feedback("设置页反馈" + id).has("file3"));
		assertEquals(s.getUserId(), server.feedback("举报" + id).get("toUserId").getAsString());
		// An appeal before buying is refused with 603. After copyOpenWeixin it is accepted and the
		// purchase's state becomes 1.
		assertEquals("603", f.appeal(t, id, s.getUserId(), phone, "退款", null, null, null).getResult().getCode());
		ok(new PaymentClient().copyOpenWeixin(t, id, s.getUserId()));
		ok(f.appeal(t, id, s.getUserId(), phone, "退款", pictureFile(), null, null));
		assertEquals(1, ok(new UserClient().purchaseWeixin(t, id, "0", "10")).getResults().get(0).getState());
	}

	@Test
	public void noticesReadAndUnread() throws Exception {
		User u = register(newPhone(), "通知", 0, null, null, null);
		String t = u.getAccess_token(), id = u.getUserId();
		long first = server.push(id, "第一条"), second = server.push(id, "第二条");
		NoticeClient n = new NoticeClient();
		assertEquals(2, ok(n.getUnreadNotice(t, id)).getResults().size());
		// Marks both as read with one comma-joined id list.
		ok(n.setUnreadNotice(t, id, first + "," + second));
		assertEquals(0, ok(n.getUnreadNotice(t, id)).getResults().size());
		List<Notice> all = ok(n.getNotice(t, id, "0", "10")).getResults();
		// The full list is newest first and still includes read notices, now with isRead 1.
		assertEquals(second, all.get(0).getId());
		assertEquals("第二条", all.get(0).getContent());
		assertEquals(1, all.get(0).getIsRead());
	}

	@Test
	public void imPushReachesMessageHander() throws Exception {
		User u = register(newPhone(), "推送", 0, null, null, null);
		final LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<>();
		IMClient im = IMClient.getInstance();
		// The handler is added and the message pushed before setToken connects, so a push made
		// before connecting still arrives once the connection exists.
		im.addMessageHander("test", new MessageHander() {
			public void handle(Message message) {
				got.add(message);
			}
		});
		long id = server.push(u.getUserId(), "有人买了你的微信号");
		im.setToken(u.getAccess_token());
		Message m = got.poll(10, TimeUnit.SECONDS);
		assertEquals(Integer.valueOf(105), m.getMessage_type());
		assertEquals(Long.valueOf(id), m.getId());
		assertEquals("有人买了你的微信号", m.getContent());
		assertTrue(m.getCreate_time().getTime() > 0);

		// close() 之后不再重连、不再收推送；再 setToken 则重新连上，收到没回执的那条
		im.close();
		long later = server.push(u.getUserId(), "关闭后的推送");
		assertNull(got.poll(2, TimeUnit.SECONDS));
		im.setToken(u.getAccess_token());
		// Other messages may come first, so polling repeats until the id of later appears.
		do {
			m = got.poll(10, TimeUnit.SECONDS);
		} while (m.getId() != later);
	}

	@Test
	public void basicClientMovesOnWhenAHostIsDown() throws Exception {
		User u = register(newPhone(), "主机", 1, null, null, null);
		// 一个没人听的端口排在后台前面
		final List<RunningServer> hosts = new ArrayList<>();
		RunningServer dead = new RunningServer();
		dead.setHost("127.0.0.1");
		// Binding port 0 and closing the socket at once yields a local port that nobody listens
		// on, so connecting to it is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			dead.setPort(s.getLocalPort());
		}
		hosts.add(dead);
		hosts.addAll(ClusterInfo.getInstance().getYouKongHosts());
		// Confirms the second entry is the configured backend, so a success below can only come
		// from moving past the dead host.
		assertEquals(host, "http://" + hosts.get(1).getHost() + ":" + hosts.get(1).getPort());
		LeisureClient c = new LeisureClient() {
			@Override
			protected List<RunningServer> getHosts(int serviceType) {
				return hosts;
			}
		};
		ok(c.index(u.getAccess_token(), u.getUserId(), "0", "1", "1.0", "10", "1", "", ""));
	}

	@Test
	public void adminClientAsksOnlyTheGivenHost() throws Exception {
		AdminClient admin = new AdminClient();
		URL live = new URL(host);
		assertEquals("pong", admin.ping(live.getHost(), live.getPort()).getResp());
		assertEquals("youkong backend", admin.home(live.getHost(), live.getPort()).getResp());
		// 没人听的端口：失败，不由配置的主机代答
		int dead;
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		// Uses the same closed-socket trick for a port with no listener.
		assertThrows(IOException.class, () -> admin.ping("127.0.0.1", dead));
		assertThrows(IOException.class, () -> admin.home("127.0.0.1", dead));
		// 只回 404 的主机：带回状态码，resp 为空
		HttpServer none = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		none.start();
		try {
			com.belvinia.client.Result<String> r = admin.home("127.0.0.1", none.getAddress().getPort());
			// The status code comes back in the Result instead of as an IOException.
			assertEquals(404, r.getCode());
			assertNull(r.getResp());
		} finally {
			none.stop(0);
		}
	}
}
