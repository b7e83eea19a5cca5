/*
 * 替代品：应用的后端集群（user/leisure/notice/payment/feedback/evaluation 各 .json 接口、IM 管理接口
 * /about、/、/ping 和 IM 推送 socket /messages），以及它所连的外部服务：短信/语音验证码网关（验证码打印在
 * 控制台，测试用 authCode 读取）、微信支付/支付宝（订单建好后保持未付，只有测试调用 markPaid）、微信登录
 * （/sns/authorize 给设备上的微信发登录码，/sns/oauth2/access_token、/sns/userinfo）。一个端口，数据只在内存里。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoWSD;

public class BackendServer extends NanoWSD {
	private static final long DAY = 24 * 3600 * 1000L;
	// 昵称、身高、生日改一次后要等的天数
	private static final int EDIT_DAYS = 30;
	// 购买后可申请退款的天数
	private static final int REFUND_DAYS = 3;

	static class U {
		long id, balance, active, nickTime, heightTime, birthdayTime;
		String phone = "", password = "", nick = "", birthday = "", personalInfo = "", weixin = "", openId = "",
				unionId = "", img = "", lat = "", lng = "", deviceToken = "", token;
		int gender = 2, height, wxPricing, buyStatus, weixinCount, genderCount;
		List<String> pics = new ArrayList<>();
	}

	// 一次购买（或打开免费的）微信号
	static class Buy {
		long time;
		U buyer, seller;
		int coin, state, evaluation = -1;
	}

	static class Eval {
		long time;
		U from, to;
		String toWeixin, content;
		int evaluation;
	}

	static class Notice {
		long id, time;
		U user;
		String content;
		int isRead;
		boolean acked = true;
	}

	// 金币流水与充值单
	static class Order {
		long id, time;
		U user;
		String memo, status, no;
		int coin;
		boolean paid = true;
	}

	static class Wx {
		String openId, unionId, nick, img;
		int sex;
	}

	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String info) {
			super(info);
			this.code = code;
		}
	}

	static class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		String base;

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		int i(String k, int d) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return d;
			}
		}
	}

	// 应用用网页打开的静态页
	private static final Map<String, String> PAGES = new HashMap<>();
	static {
		PAGES.put("/html/question.html", html("常见问题", "<h4>金币有什么用？</h4><p>用金币购买别人的微信号；卖出自己的微信号得到的金币可以提现。</p>"
				+ "<h4>买到的微信号不对怎么办？</h4><p>购买后3天内可在“已购微信”里申请退款。</p>"));
		PAGES.put("/html/wechat_notice.html", html("购买微信须知", "<p>购买后即可看到对方的微信号，请文明交友。</p>"
				+ "<p>微信号无效或对方拒绝添加，可在3天内申请退款。</p>"));
		PAGES.put("/html/agreement.html", html("用户协议", "<p>注册即表示您同意遵守本协议。请如实填写资料，不得发布违法或骚扰信息。</p>"
				+ "<p>您出售的微信号须真实有效；金币充值后不可转让。</p>"));
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
	}

	private final Random random = new Random();
	private long seq = 1;
	private long userSeq = 10001;
	private final Map<Long, U> users = new LinkedHashMap<>();
	private final Map<String, U> tokens = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final List<Buy> buys = new ArrayList<>();
	private final List<Eval> evals = new ArrayList<>();
	private final List<Notice> notices = new ArrayList<>();
	private final List<Order> orders = new ArrayList<>();
	private final List<JsonObject> feedbacks = new ArrayList<>();
	private final Map<String, Wx> wxAccounts = new HashMap<>();
	private final Map<String, Wx> wxCodes = new HashMap<>();
	private final Map<String, Wx> wxTokens = new HashMap<>();
	private final Map<Long, ImSocket> sockets = new HashMap<>();

	public BackendServer(int port) {
		super("127.0.0.1", port);
	}

	/** 后台线程启动；socket 不设读超时（IM 客户端一分钟才 ping 一次） */
	@Override
	public void start() throws IOException {
		start(0, true);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8080);
		BackendServer server = new BackendServer(port);
		server.start();
		System.out.println("backend: http://127.0.0.1:" + server.getListeningPort() + " (IM: ws://127.0.0.1:"
				+ server.getListeningPort() + "/messages?<token>)");
		Thread.currentThread().join();
	}

	// ---------- 给测试用的入口（短信网关、支付渠道、微信登录的另一端） ----------

	/** 最近发给这个手机号（带不带 +86 均可）的短信/语音验证码 */
	public synchronized String authCode(String phone) {
		return codes.get(phone(phone));
	}

	/** 用户最近一张未付的充值单号，没有则 null */
	public synchronized String pendingOrder(String userId) {
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (!o.paid && ("" + o.user.id).equals(userId)) {
				return o.no;
			}
		}
		return null;
	}

	/** 支付渠道回调：充值单付款成功，给用户加金币。单号不存在或已付时返回 false */
	public synchronized boolean markPaid(String chargeOrderNo) {
		for (Order o : orders) {
			if (!o.paid && o.no.equals(chargeOrderNo)) {
				o.paid = true;
				o.user.balance += o.coin;
				System.out.println("[支付] 订单 " + o.no + " 已付款，用户 " + o.user.id + " +" + o.coin + "金币");
				return true;
			}
		}
		return false;
	}

	/** 客服审核退款申请（买家 buyerId 买 sellerId 的微信号）：同意则金币退回买家（2），否则退款失败（3）。没有待审的申请时返回 false */
	public synchronized boolean settleRefund(String buyerId, String sellerId, boolean accept) {
		for (Buy b : buys) {
			if (b.state == 1 && ("" + b.buyer.id).equals(buyerId) && ("" + b.seller.id).equals(sellerId)) {
				b.state = accept ? 2 : 3;
				if (accept && b.coin > 0) {
					b.seller.balance -= b.coin;
					b.buyer.balance += b.coin;
					order(b.buyer, b.seller.nick + "的微信号退款", b.coin, "退款");
					order(b.seller, b.buyer.nick + "退款", -b.coin, "退款");
				}
				return true;
			}
		}
		return false;
	}

	/** 微信账号 openId 的资料（首次时建立；sex：0 未知 1 男 2 女）：测试用它准备设备上登录的微信用户 */
	public synchronized void weixinAccount(String openId, String nickname, int sex) throws IOException {
		Wx w = wxAccounts.get(openId);
		if (w == null) {
			w = new Wx();
			w.openId = openId;
			w.unionId = "union_" + openId;
			w.img = saveImg(avatar(openId), "wx.png");
			wxAccounts.put(openId, w);
		}
		w.nick = nickname;
		w.sex = sex;
	}

	/** 给用户发一条通知，并经 IM socket 推送（不在线时等下次连上再推）；返回通知 id */
	public synchronized long push(String userId, String content) {
		U u = users.get(Long.valueOf(userId));
		return u == null ? -1 : notice(u, content, true).id;
	}

	/** 收到的反馈（含退款申请、举报）中内容为 content 的一条，没有则 null */
	public synchronized JsonObject feedback(String content) {
		for (JsonObject f : feedbacks) {
			if (content.equals(f.get("content").getAsString())) {
				return f;
			}
		}
		return null;
	}

	// ---------- HTTP ----------

	// 客户端要 gzip 时压缩 JSON 回复（NanoWSD 为 IM socket 全关了压缩；握手的回复没有 Content-Type）
	@Override
	protected boolean useGzipWhenAccepted(Response r) {
		return r.getMimeType() != null && r.getMimeType().contains("/json");
	}

	@Override
	protected Response serveHttp(IHTTPSession session) {
		try {
			// 内容编码不分大小写（“GZIP”也是 gzip）；NanoHTTPD 只认小写的
			session.getHeaders().computeIfPresent("accept-encoding", (k, v) -> v.toLowerCase());
			Req r = parse(session);
			String path = session.getUri().replaceAll("/+", "/");
			if (path.startsWith("/img/")) {
				byte[] b;
				synchronized (this) {
					b = images.get(path.substring(5).replaceFirst("=\\d+x\\d+\\.", ".")); // 带尺寸（a=300x300.jpg）的给原图
				}
				if (b != null) {
					return newFixedLengthResponse(Response.Status.OK, path.endsWith(".png") ? "image/png" : "image/jpeg",
							new ByteArrayInputStream(b), b.length);
				}
			}
			if (PAGES.containsKey(path)) {
				return newFixedLengthResponse(Response.Status.OK, "text/html;charset=utf-8", PAGES.get(path));
			}
			JsonElement out;
			synchronized (this) {
				try {
					out = route(path, r);
				} catch (Fail f) {
					out = result(f.code, f.getMessage(), null, null);
				}
			}
			if (out == null) {
				return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
			}
			return newFixedLengthResponse(Response.Status.OK, "application/json;charset=utf-8", out.toString());
		} catch (IOException e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
		}
	}

	private JsonElement route(String path, Req r) throws IOException {
		switch (path) {
		case "/about": {
			JsonObject o = new JsonObject();
			o.addProperty("host", "127.0.0.1");
			o.addProperty("port", getListeningPort());
			return admin(o);
		}
		case "/":
			return admin(message("youkong backend"));
		case "/ping":
			return admin(message("pong"));
		case "/sns/authorize":
			return wxAuthorize(r);
		case "/sns/oauth2/access_token":
			return wxAccessToken(r);
		case "/sns/userinfo":
			return wxUserinfo(r);
		case "/user/sendAuthCode.json":
		case "/user/sendVoiceAuthCode.json":
			return sendCode(r, path.contains("Voice"));
		case "/user/validatorAuthCode.json":
			checkCode(phone(r.s("phone")), r.s("authCode"));
			return ok(null);
		case "/user/register.json":
			return register(r);
		case "/user/login.json": {
			U u = byPhone(phone(r.s("phone")));
			if (u == null) {
				throw new Fail("110", "该手机号未注册");
			}
			if (!u.password.equals(r.p.get("password"))) {
				throw new Fail("111", "密码错误");
			}
			return ok(login(u, r));
		}
		case "/user/weixinLogin.json": {
			for (U u : users.values()) {
				if (!r.s("unionId").isEmpty() && r.s("unionId").equals(u.unionId)
						|| !r.s("openId").isEmpty() && r.s("openId").equals(u.openId)) {
					return ok(login(u, r));
				}
			}
			return ok(null); // 未绑定：无 data，客户端转手机注册
		}
		case "/user/resetPassword.json": {
			String phone = phone(r.s("phone"));
			U u = byPhone(phone);
			if (u == null) {
				throw new Fail("110", "该手机号未注册");
			}
			checkCode(phone, r.s("authCode"));
			u.password = r.s("newPassword");
			codes.remove(phone);
			return ok(null);
		}
		case "/user/quit.json": {
			U u = me(r);
			tokens.remove(u.token);
			u.token = null;
			return ok(null);
		}
		case "/user/registerSubmitWeixin.json": {
			U u = me(r);
			if (r.s("weixin").isEmpty()) {
				throw new Fail("7", "请填写微信号");
			}
			u.weixin = r.s("weixin");
			return ok(self(u, r.base));
		}
		case "/user/updateBuyStatus.json":
			me(r).buyStatus = r.i("buyStatus", 0);
			return ok(null);
		case "/user/userSelfDetailInfo.json":
		case "/payment/getAccountBalance.json":
			return ok(self(me(r), r.base));
		case "/user/userBusinessInfo.json":
			return ok(other(target(r), opt(r), r.base));
		case "/user/updateDetailInfo.json":
			return ok(self(update(me(r), r), r.base));
		case "/user/delUserSelfPic.json": {
			U u = me(r);
			String img = r.s("img");
			for (String p : u.pics) {
				if (img.equals(p) || img.endsWith("/" + p)) {
					u.pics.remove(p);
					break;
				}
			}
			return ok(self(u, r.base));
		}
		case "/user/uploadUserSelfPic.json":
		case "/user/uploadHead.json": {
			U u = me(r);
			if (!r.files.containsKey("file")) {
				throw new Fail("7", "没有收到图片");
			}
			String name = saveImg(r.files.get("file"), r.fileNames.get("file"));
			if (path.contains("Head")) {
				u.img = name;
			} else {
				u.pics.add(name);
			}
			return ok(self(u, r.base));
		}
		case "/user/purchaseWeixin.json": {
			U u = me(r);
			List<Buy> l = new ArrayList<>();
			for (Buy b : buys) {
				if (b.buyer == u) {
					l.add(0, b);
				}
			}
			JsonArray a = new JsonArray();
			for (Buy b : page(l, r)) {
				JsonObject o = other(b.seller, u, r.base);
				o.addProperty("coin", "" + b.coin);
				// 购买 3 天后不能再申请退款（4）
				o.addProperty("state", b.state == 0 && now() - b.time > REFUND_DAYS * DAY ? 4 : b.state);
				o.addProperty("evaluation", "" + b.evaluation);
				o.addProperty("createTime", b.time);
				a.add(o);
			}
			return list(a);
		}
		case "/user/report.json":
			feedback(me(r), "report", r);
			return ok(null);
		case "/leisure/index.json":
			return index(r);
		case "/leisure/ranking.json":
			return ranking(r);
		case "/notice/getNotice.json":
		case "/notice/getUnreadNotice.json": {
			U u = me(r);
			boolean unread = path.contains("Unread");
			List<Notice> l = new ArrayList<>();
			for (Notice n : notices) {
				if (n.user == u && (!unread || n.isRead == 0)) {
					l.add(0, n);
				}
			}
			JsonArray a = new JsonArray();
			for (Notice n : page(l, r)) {
				JsonObject o = new JsonObject();
				o.addProperty("id", n.id);
				o.addProperty("content", n.content);
				o.addProperty("isRead", n.isRead);
				o.addProperty("actionTime", n.time);
				a.add(o);
			}
			return list(a);
		}
		case "/notice/setUnreadNotice.json": {
			U u = me(r);
			List<String> ids = Arrays.asList(r.s("ids").split(","));
			for (Notice n : notices) {
				if (n.user == u && ids.contains("" + n.id)) {
					n.isRead = 1;
				}
			}
			return ok(null);
		}
		case "/payment/getAccountDetails.json": {
			U u = me(r);
			List<Order> l = new ArrayList<>();
			for (Order o : orders) {
				if (o.user == u && o.paid) {
					l.add(0, o);
				}
			}
			JsonArray a = new JsonArray();
			for (Order o : page(l, r)) {
				a.add(order(o));
			}
			return list(a);
		}
		case "/payment/buyWeixin.json":
		case "/payment/copyOpenWeixin.json":
			return buyWeixin(r, path.contains("buy"));
		case "/payment/withdraw.json": {
			U u = me(r);
			int coin = r.i("coin", 0);
			if (coin <= 0) {
				throw new Fail("604", "提现金额不正确");
			}
			if (u.openId.isEmpty()) {
				throw new Fail("7", "请先绑定微信");
			}
			if (u.balance < coin) {
				throw new Fail("606", "金币余额不足");
			}
			u.balance -= coin;
			order(u, "提现" + coin + "金币", -coin, "提现");
			return ok(null);
		}
		case "/payment/createChargeOrder.json":
			return createChargeOrder(r);
		case "/payment/updateWeixinPricing.json": {
			U u = me(r);
			int price = r.i("wxPricing", -1);
			if (price < 0) {
				throw new Fail("604", "价格不正确");
			}
			u.wxPricing = price;
			return ok(self(u, r.base));
		}
		case "/payment/getPayOrderState.json": {
			U u = me(r);
			for (Order o : orders) {
				if (o.user == u && o.no != null && o.no.equals(r.s("chargeOrderNo"))) {
					JsonObject d = order(o);
					d.addProperty("state", o.paid ? 1 : 0);
					return ok(d);
				}
			}
			throw new Fail("601", "订单不存在");
		}
		case "/feedback/feedback.json":
			feedback(opt(r), "feedback", r);
			return ok(null);
		case "/feedback/normalFeedback.json":
			feedback(me(r), "normalFeedback", r);
			return ok(null);
		case "/feedback/appeal.json":
			return appeal(r);
		case "/evaluation/addEvaluation.json":
			return addEvaluation(r);
		case "/evaluation/getMyEvaluation.json":
		case "/evaluation/getHisEvaluation.json": {
			U u = path.contains("My") ? me(r) : target(r);
			int type = r.i("type", -1);
			List<Eval> l = new ArrayList<>();
			for (Eval e : evals) {
				if (e.to == u && (type < 0 || e.evaluation == type)) {
					l.add(0, e);
				}
			}
			JsonArray a = new JsonArray();
			for (Eval e : page(l, r)) {
				// 列表行给出评价人：头像、昵称和 toUserId 都指向写评价的人
				a.add(eval(e, e.from, r.base));
			}
			return list(a);
		}
		default:
			return null;
		}
	}

	// ---------- 用户 ----------

	private JsonElement sendCode(Req r, boolean voice) {
		String phone = phone(r.s("phone"));
		if (phone.isEmpty()) {
			throw new Fail("108", "手机号不正确");
		}
		String type = r.s("authCodeType");
		if ("register".equals(type) && byPhone(phone) != null) {
			throw new Fail("112", "该手机号已注册");
		}
		if ("resetPassword".equals(type) && byPhone(phone) == null) {
			throw new Fail("110", "该手机号未注册");
		}
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		System.out.println((voice ? "[语音验证码] " : "[短信验证码] ") + phone + " " + code);
		return ok(null);
	}

	private void checkCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(codes.get(phone))) {
			throw new Fail("7", "验证码错误");
		}
	}

	private JsonElement register(Req r) {
		String phone = phone(r.s("phone"));
		if (phone.isEmpty()) {
			throw new Fail("108", "手机号不正确");
		}
		checkCode(phone, r.s("authCode"));
		if (byPhone(phone) != null) {
			throw new Fail("112", "该手机号已注册");
		}
		if (r.s("nick").isEmpty()) {
			throw new Fail("103", "请填写昵称");
		}
		U u = new U();
		u.id = userSeq++;
		u.phone = phone;
		u.password = r.s("password");
		u.nick = r.s("nick");
		u.birthday = r.s("birthday");
		u.gender = r.i("gender", 2);
		u.unionId = r.s("unionId");
		u.openId = r.s("openId");
		u.img = r.files.containsKey("headImg") ? saveImg(r.files.get("headImg"), r.fileNames.get("headImg"))
				: r.s("wechatUrl");
		users.put(u.id, u);
		codes.remove(phone);
		return ok(login(u, r));
	}

	// 发新令牌（旧令牌作废），返回带 access_token 的本人资料
	private JsonObject login(U u, Req r) {
		tokens.remove(u.token);
		u.token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(u.token, u);
		u.deviceToken = r.s("deviceToken");
		locate(u, r);
		JsonObject o = self(u, r.base);
		o.addProperty("access_token", u.token);
		return o;
	}

	private void locate(U u, Req r) {
		u.active = now();
		if (!r.s("lat").isEmpty() && !r.s("lng").isEmpty()) {
			u.lat = r.s("lat");
			u.lng = r.s("lng");
		}
	}

	private U update(U u, Req r) {
		long now = now();
		if (!r.s("nick").isEmpty() && !r.s("nick").equals(u.nick)) {
			u.nick = r.s("nick");
			u.nickTime = now;
		}
		if (!r.s("birthday").isEmpty() && !r.s("birthday").equals(u.birthday)) {
			u.birthday = r.s("birthday");
			u.birthdayTime = now;
		}
		if (r.i("height", 0) > 0 && r.i("height", 0) != u.height) {
			u.height = r.i("height", 0);
			u.heightTime = now;
		}
		// 应用每次都带 personalInfo（改别的资料时为空串）：只有单独提交时才可改为空
		if (r.p.containsKey("personalInfo") && (!r.s("personalInfo").isEmpty()
				|| Collections.disjoint(r.p.keySet(), Arrays.asList("nick", "birthday", "height", "gender", "weixin", "lat")))) {
			u.personalInfo = r.s("personalInfo");
		}
		int gender = r.i("gender", -1);
		if ((gender == 0 || gender == 1) && gender != u.gender) {
			u.gender = gender;
			u.genderCount++;
		}
		if (!r.s("weixin").isEmpty() && !r.s("weixin").equals(u.weixin)) {
			u.weixin = r.s("weixin");
			u.weixinCount++;
		}
		locate(u, r);
		return u;
	}

	// 公开资料
	private JsonObject user(U u, String base) {
		JsonObject o = new JsonObject();
		o.addProperty("userId", "" + u.id);
		o.addProperty("nick", u.nick);
		o.addProperty("userImgUrl", url(u.img, base));
		o.addProperty("gender", u.gender);
		o.addProperty("birthday", u.birthday);
		o.addProperty("age", age(u.birthday));
		o.addProperty("constellation", star(u.birthday));
		o.addProperty("height", u.height);
		o.addProperty("personalInfo", u.personalInfo);
		o.addProperty("lat", u.lat);
		o.addProperty("lng", u.lng);
		StringBuilder pics = new StringBuilder();
		for (String p : u.pics) {
			pics.append(pics.length() > 0 ? "," : "").append(url(p, base));
		}
		o.addProperty("pics", pics.toString());
		o.addProperty("wxPricing", "" + u.wxPricing);
		int good = 0, bad = 0;
		for (Eval e : evals) {
			if (e.to == u) {
				if (e.evaluation == 0) {
					good++;
				} else {
					bad++;
				}
			}
		}
		o.addProperty("positiveCount", good);
		o.addProperty("negativeCount", bad);
		o.addProperty("evaluationCount", good + bad);
		return o;
	}

	// 本人资料：加上手机、微信、余额、计数和修改限制
	private JsonObject self(U u, String base) {
		JsonObject o = user(u, base);
		o.addProperty("phone", u.phone);
		o.addProperty("weixin", u.weixin);
		o.addProperty("unionId", u.unionId);
		o.addProperty("openId", u.openId);
		o.addProperty("balance", "" + u.balance);
		o.addProperty("bindWx", u.openId.isEmpty() ? 0 : 1);
		o.addProperty("buyStatus", u.buyStatus);
		o.addProperty("deviceToken", u.deviceToken);
		int unread = 0, bought = 0;
		for (Notice n : notices) {
			if (n.user == u && n.isRead == 0) {
				unread++;
			}
		}
		for (Buy b : buys) {
			if (b.buyer == u) {
				bought++;
			}
		}
		o.addProperty("noticeCount", "" + unread);
		o.addProperty("buyWeixinCount", bought);
		o.addProperty("nickDay", daysLeft(u.nickTime));
		o.addProperty("heightDay", daysLeft(u.heightTime));
		o.addProperty("birthdayDay", daysLeft(u.birthdayTime));
		o.addProperty("weixinCount", u.weixinCount);
		o.addProperty("genderCount", u.genderCount);
		return o;
	}

	// 别人看到的资料：买过（或是本人）才给出完整微信号
	private JsonObject other(U u, U viewer, String base) {
		JsonObject o = user(u, base);
		boolean open = u == viewer || bought(viewer, u) != null;
		o.addProperty("purchaseState", open ? 1 : 0);
		if (open) {
			o.addProperty("weixin", u.weixin);
			o.addProperty("toWeixin", u.weixin);
		} else {
			o.addProperty("weixin", u.weixin.isEmpty() ? "" : u.weixin.substring(0, Math.min(2, u.weixin.length())) + "****");
		}
		return o;
	}

	private U byPhone(String phone) {
		for (U u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private U target(Req r) {
		try {
			U u = users.get(Long.valueOf(r.s("toUserId")));
			if (u != null) {
				return u;
			}
		} catch (NumberFormatException e) {
			// 落到下面
		}
		throw new Fail("110", "用户不存在");
	}

	// 令牌可为空（未登录）；给了令牌就必须有效
	private U opt(Req r) {
		String token = r.s("access_token");
		if (token.isEmpty()) {
			return null;
		}
		U u = tokens.get(token);
		if (u == null || !r.s("userId").isEmpty() && !r.s("userId").equals("" + u.id)) {
			throw new Fail("99995", "登录已失效，请重新登录");
		}
		return u;
	}

	private U me(Req r) {
		U u = opt(r);
		if (u == null) {
			throw new Fail("99992", "请先登录");
		}
		return u;
	}

	// ---------- 附近、排行 ----------

	private JsonElement index(Req r) {
		final U viewer = opt(r);
		if (viewer != null) {
			locate(viewer, r);
		}
		final double lat = num(r.s("lat")), lng = num(r.s("lng"));
		// 性别 0 女、1 男，其他（10）不限
		String gender = r.s("gender");
		boolean all = !"0".equals(gender) && !"1".equals(gender);
		List<U> l = new ArrayList<>();
		for (U u : users.values()) {
			if (u != viewer && (all || gender.equals("" + u.gender))) {
				l.add(u);
			}
		}
		if ("0".equals(r.s("distance"))) {
			// 由近到远，没有位置的排最后
			Collections.sort(l, Comparator.comparingDouble(u -> distance(lat, lng, num(u.lat), num(u.lng))));
		} else {
			Collections.sort(l, (a, b) -> Long.compare(b.active, a.active));
		}
		JsonArray a = new JsonArray();
		for (U u : page(l, r)) {
			a.add(other(u, viewer, r.base));
		}
		return list(a);
	}

	private JsonElement ranking(Req r) {
		U viewer = opt(r);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		int type = r.i("dateType", 0);
		// 0 今天，1 近 7 天，2 近 30 天；热度为这段时间里微信号被买的次数
		long from = type == 0 ? c.getTimeInMillis() : now() - (type == 1 ? 7 : 30) * DAY;
		final Map<U, Long> score = new HashMap<>();
		for (Buy b : buys) {
			if (b.time >= from) {
				score.put(b.seller, score.getOrDefault(b.seller, 0L) + 1);
			}
		}
		List<U> l = new ArrayList<>(score.keySet());
		Collections.sort(l, (a, b) -> Long.compare(score.get(b), score.get(a)));
		JsonArray a = new JsonArray();
		for (U u : page(l, r)) {
			JsonObject o = other(u, viewer, r.base);
			o.addProperty("hotScore", score.get(u));
			a.add(o);
		}
		return list(a);
	}

	// ---------- 金币 ----------

	private JsonElement buyWeixin(Req r, boolean buy) {
		U u = me(r);
		U t = target(r);
		if (t == u) {
			throw new Fail("7", "不能购买自己的微信号");
		}
		if (t.weixin.isEmpty()) {
			throw new Fail("7", "对方还没有填写微信号");
		}
		if (bought(u, t) == null) {
			// 复制打开只用于免费的微信号，收费的要先购买
			if (!buy && t.wxPricing > 0) {
				throw new Fail("603", "请先购买该微信号");
			}
			if (u.balance < t.wxPricing) {
				throw new Fail("606", "金币余额不足");
			}
			Buy b = new Buy();
			b.time = now();
			b.buyer = u;
			b.seller = t;
			b.coin = t.wxPricing;
			buys.add(b);
			if (b.coin > 0) {
				u.balance -= b.coin;
				t.balance += b.coin;
				order(u, "购买了" + t.nick + "的微信号", -b.coin, "购买微信");
				order(t, u.nick + "购买了你的微信号", b.coin, "分享微信");
			}
			// buyStatus 0：有人购买时推送通知
			notice(t, u.nick + "购买了你的微信号" + (b.coin > 0 ? "，获得" + b.coin + "金币" : ""), t.buyStatus == 0);
		}
		JsonObject o = other(t, u, r.base);
		o.addProperty("balance", "" + u.balance);
		return ok(o);
	}

	private Buy bought(U buyer, U seller) {
		for (Buy b : buys) {
			if (b.buyer == buyer && b.seller == seller) {
				return b;
			}
		}
		return null;
	}

	private Order order(U u, String memo, int coin, String status) {
		Order o = new Order();
		o.id = seq++;
		o.time = now();
		o.user = u;
		o.memo = memo;
		o.coin = coin;
		o.status = status;
		orders.add(o);
		return o;
	}

	private JsonObject order(Order o) {
		JsonObject j = new JsonObject();
		j.addProperty("memo", o.memo);
		j.addProperty("coin", "" + o.coin);
		j.addProperty("cash", "" + Math.abs(o.coin));
		j.addProperty("status", o.status);
		j.addProperty("createTime", o.time);
		if (o.no != null) {
			j.addProperty("chargeOrderNo", o.no);
		}
		return j;
	}

	private JsonElement createChargeOrder(Req r) {
		U u = me(r);
		int coin = r.i("coin", 0);
		if (coin <= 0) {
			throw new Fail("604", "金额不正确");
		}
		Order o = order(u, "充值" + coin + "金币", coin, "购币");
		o.paid = false;
		o.no = "CO" + o.time + o.id;
		JsonObject d = order(o);
		// 1 微信支付，其他为支付宝；1 金币 = 1 元
		if (r.i("channel", 0) == 1) {
			JsonObject wx = new JsonObject();
			wx.addProperty("prepayId", o.no);
			wx.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
			wx.addProperty("packageValue", "Sign=WXPay");
			wx.addProperty("timeStamp", "" + o.time / 1000);
			d.add("wxPayInfo", wx);
		} else {
			d.addProperty("payInfo", "out_trade_no=" + o.no + "&total_amount=" + coin + "&subject=" + coin + "金币");
		}
		System.out.println("[支付] 新订单 " + o.no + " 用户 " + u.id + " " + coin + "金币，待支付");
		return ok(d);
	}

	// ---------- 反馈、退款、评价 ----------

	private void feedback(U u, String type, Req r) {
		JsonObject f = new JsonObject();
		f.addProperty("type", type);
		f.addProperty("userId", u == null ? "" : "" + u.id);
		for (String k : new String[] { "toUserId", "phone", "content" }) {
			f.addProperty(k, r.s(k));
		}
		for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
			f.addProperty(e.getKey(), saveImg(e.getValue(), r.fileNames.get(e.getKey())));
		}
		feedbacks.add(f);
		System.out.println("[反馈] " + f);
	}

	private JsonElement appeal(Req r) {
		U u = me(r);
		if (!r.s("toUserId").isEmpty()) {
			Buy b = bought(u, target(r));
			if (b == null || b.state != 0 || now() - b.time > REFUND_DAYS * DAY) {
				throw new Fail("603", "已过购买后" + REFUND_DAYS + "天，不能申请退款");
			}
			b.state = 1;
		}
		feedback(u, "appeal", r);
		return ok(null);
	}

	private JsonElement addEvaluation(Req r) {
		U u = me(r);
		U t = target(r);
		Buy b = bought(u, t);
		if (b == null || b.evaluation != -1) {
			throw new Fail("603", "没有可评价的购买");
		}
		int value = r.i("evaluation", -1);
		if (value != 0 && value != 2) {
			throw new Fail("7", "评价不正确");
		}
		Eval e = new Eval();
		e.time = now();
		e.from = u;
		e.to = t;
		e.toWeixin = r.s("toWeixin");
		e.content = r.s("content");
		e.evaluation = value;
		evals.add(e);
		b.evaluation = value;
		return ok(eval(e, t, r.base));
	}

	private JsonObject eval(Eval e, U shown, String base) {
		JsonObject o = new JsonObject();
		o.addProperty("content", e.content);
		o.addProperty("evaluation", e.evaluation);
		o.addProperty("toUserId", "" + shown.id);
		o.addProperty("toWeixin", e.toWeixin);
		o.addProperty("nick", shown.nick);
		o.addProperty("userImgUrl", url(shown.img, base));
		o.addProperty("actionTime", e.time);
		return o;
	}

	// ---------- 通知与 IM 推送 ----------

	private Notice notice(U u, String content, boolean push) {
		Notice n = new Notice();
		n.id = seq++;
		n.time = now();
		n.user = u;
		n.content = content;
		notices.add(n);
		if (push) {
			n.acked = false;
			ImSocket s = sockets.get(u.id);
			if (s != null) {
				s.deliver(n);
			}
		}
		return n;
	}

	@Override
	protected WebSocket openWebSocket(IHTTPSession handshake) {
		return new ImSocket(handshake);
	}

	class ImSocket extends WebSocket {
		private U user;

		ImSocket(IHTTPSession handshake) {
			super(handshake);
		}

		@Override
		protected void onOpen() {
			synchronized (BackendServer.this) {
				String token = getHandshakeRequest().getQueryParameterString();
				user = "/messages".equals(getHandshakeRequest().getUri()) && token != null ? tokens.get(token) : null;
				if (user == null) {
					send(type(52));
					try {
						close(WebSocketFrame.CloseCode.PolicyViolation, "invalid token", false);
					} catch (IOException e) {
						// 已断开
					}
					return;
				}
				ImSocket old = sockets.put(user.id, this);
				if (old != null) {
					old.user = null;
				}
				send(type(51));
				// 补推还没回执的通知
				for (Notice n : notices) {
					if (n.user == user && !n.acked) {
						deliver(n);
					}
				}
			}
		}

		void deliver(Notice n) {
			JsonObject o = type(105);
			o.addProperty("id", n.id);
			o.addProperty("content", n.content);
			o.addProperty("create_time", n.time);
			send(o);
		}

		private void send(JsonObject o) {
			try {
				send(o.toString());
			} catch (IOException e) {
				System.out.println("[IM] 发送失败 " + e);
			}
		}

		@Override
		protected void onMessage(WebSocketFrame frame) {
			synchronized (BackendServer.this) {
				JsonObject m;
				try {
					m = JsonParser.parseString(frame.getTextPayload()).getAsJsonObject();
				} catch (RuntimeException e) {
					send(type(53));
					return;
				}
				int t = m.has("message_type") ? m.get("message_type").getAsInt() : -1;
				if (t == 0) {
					send(type(1));
				} else if (t == 104 && m.has("id") && user != null) {
					for (Notice n : notices) {
						if (n.user == user && n.id == m.get("id").getAsLong()) {
							n.acked = true;
						}
					}
				}
			}
		}

		@Override
		protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
			synchronized (BackendServer.this) {
				if (user != null && sockets.get(user.id) == this) {
					sockets.remove(user.id);
				}
			}
		}

		@Override
		protected void onPong(WebSocketFrame pong) {
		}

		@Override
		protected void onException(IOException exception) {
		}
	}

	private static JsonObject type(int messageType) {
		JsonObject o = new JsonObject();
		o.addProperty("message_type", messageType);
		return o;
	}

	// ---------- 微信登录的替代 ----------

	// 设备上的微信（stubs 里的替代品）为其账号 openid 要授权：该用户同意登录，给应用一次性 code（没有的账号以“微信用户”建立）
	private JsonElement wxAuthorize(Req r) throws IOException {
		String openId = r.s("openid");
		if (openId.isEmpty()) {
			return wxError(40003, "invalid openid");
		}
		if (!wxAccounts.containsKey(openId)) {
			weixinAccount(openId, "微信用户", 0);
		}
		String code = UUID.randomUUID().toString().replace("-", "");
		wxCodes.put(code, wxAccounts.get(openId));
		System.out.println("[微信登录] " + openId + " code=" + code);
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		return o;
	}

	/**
	 * Only the code is read here: the appid, secret and grant_type that WeChat's token endpoint
	 * requires are ignored. remove makes each code single-use, as WeChat's codes are.
	 */
	private JsonElement wxAccessToken(Req r) {
		Wx w = wxCodes.remove(r.s("code"));
		if (w == null) {
			return wxError(40029, "invalid code");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		wxTokens.put(token, w);
		JsonObject o = new JsonObject();
		o.addProperty("access_token", token);
		// expires_in is reported, but these tokens never expire here and no route accepts the
		// refresh_token, unlike WeChat, which times tokens out and offers a refresh endpoint.
		o.addProperty("expires_in", 7200);
		o.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
		o.addProperty("openid", w.openId);
		o.addProperty("scope", "snsapi_userinfo");
		o.addProperty("unionid", w.unionId);
		return o;
	}

	private JsonElement wxUserinfo(Req r) {
		Wx w = wxTokens.get(r.s("access_token"));
		if (w == null || !w.openId.equals(r.s("openid"))) {
			return wxError(40001, "invalid credential");
		}
		JsonObject o = new JsonObject();
		o.addProperty("openid", w.openId);
		o.addProperty("nickname", w.nick);
		o.addProperty("sex", w.sex);
		// province, city and country are always empty here and lang is ignored, whereas WeChat
		// fills them from the account in the requested language.
		o.addProperty("province", "");
		o.addProperty("city", "");
		o.addProperty("country", "");
		o.addProperty("headimgurl", url(w.img, r.base));
		o.add("privilege", new JsonArray());
		o.addProperty("unionid", w.unionId);
		return o;
	}

	private static JsonObject wxError(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("errcode", code);
		o.addProperty("errmsg", msg);
		return o;
	}

	// 微信头像：按 openId 取色的纯色方块
	private static byte[] avatar(String openId) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(openId.hashCode() | 0x404040));
		g.fillRect(0, 0, 96, 96);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---------- 工具 ----------

	private static JsonObject result(String code, String info, JsonElement data, JsonArray results) {
		JsonObject res = new JsonObject();
		res.addProperty("code", code);
		res.addProperty("info", info);
		if (data != null) {
			res.add("data", data);
		}
		if (results != null) {
			res.add("results", results);
		}
		JsonObject o = new JsonObject();
		o.add("result", res);
		return o;
	}

	private static JsonObject ok(JsonElement data) {
		return result("99999", "成功", data, null);
	}

	private static JsonObject list(JsonArray results) {
		return result("99999", "成功", null, results);
	}

	private static JsonObject admin(JsonObject resp) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 0);
		o.add("resp", resp);
		return o;
	}

	private static JsonObject message(String text) {
		JsonObject o = new JsonObject();
		o.addProperty("message", text);
		return o;
	}

	private static <T> List<T> page(List<T> l, Req r) {
		int start = Math.min(Math.max(r.i("start", 0), 0), l.size());
		return l.subList(start, Math.min(l.size(), start + Math.max(r.i("size", 25), 0)));
	}

	// 注册带 +86，登录和找回密码是裸号：一律去掉 +86
	private static String phone(String phone) {
		phone = phone == null ? "" : phone.replace(" ", "");
		return phone.startsWith("+86") ? phone.substring(3) : phone;
	}

	private String saveImg(byte[] data, String fileName) {
		String ext = fileName != null && fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
		String name = (seq++) + ext;
		images.put(name, data);
		return name;
	}

	private static String url(String img, String base) {
		return img.isEmpty() || img.startsWith("http") ? img : base + "/img/" + img;
	}

	private static int daysLeft(long changed) {
		return changed == 0 ? 0 : (int) Math.max(0, EDIT_DAYS - (now() - changed) / DAY);
	}

	private static int age(String birthday) {
		try {
			return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String star(String birthday) {
		try {
			LocalDate d = LocalDate.parse(birthday);
			int md = d.getMonthValue() * 100 + d.getDayOfMonth(), i = 0;
			int[] starts = { 120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222 };
			while (i < starts.length && md >= starts[i]) {
				i++;
			}
			return new String[] { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
					"天蝎座", "射手座" }[i % 12];
		} catch (RuntimeException e) {
			return "";
		}
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	// 两点间球面距离（km），任一点没有位置时为无穷大
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		if (Double.isNaN(lat1 + lng1 + lat2 + lng2)) {
			return Double.MAX_VALUE;
		}
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	// 表单（urlencoded）与 multipart 自己解析：应用的 multipart 文件段有的不带 Content-Type，
	// NanoHTTPD 会把它们当成文字；同名的文件段出现两次的请求不收
	private static Req parse(IHTTPSession s) throws IOException {
		Req r = new Req();
		r.base = "http://" + s.getHeaders().get("host");
		for (Map.Entry<String, List<String>> e : s.getParameters().entrySet()) {
			r.p.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
		}
		String length = s.getHeaders().get("content-length");
		if (s.getMethod() != Method.POST || length == null) {
			return r;
		}
		byte[] body = new byte[Integer.parseInt(length)];
		new DataInputStream(s.getInputStream()).readFully(body);
		String type = s.getHeaders().getOrDefault("content-type", "");
		if (!type.startsWith("multipart/")) {
			for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					r.p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
			return r;
		}
		byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
				.getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int head = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, head);
			int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			if (next < 0 || data < 0) {
				break;
			}
			String headers = new String(body, head, data - head, StandardCharsets.UTF_8);
			byte[] value = Arrays.copyOfRange(body, data + 4, next - 2);
			String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
			if (name != null && fileName == null) {
				r.p.put(name, new String(value, StandardCharsets.UTF_8));
			} else if (name != null && r.files.containsKey(name)) {
				throw new IOException("同名的文件段重复：" + name);
			} else if (name != null) {
				r.files.put(name, value);
				r.fileNames.put(name, fileName);
			}
			at = next;
		}
		return r;
	}

	private static String attribute(String headers, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
