/*
 * Drives the logged-in profile screens end to end. Each test registers and logs in a fresh user
 * and may seed server data. It then starts the app from the launcher, works on the Mine tab or a
 * screen behind it, and checks both the screen and the user's record read back from the server.
 * loggedIn must run first, because id() and the seeding posts need the registered user and the
 * app's access token. mineTab fills the shared field mine with the Mine fragment's view and waits
 * for the profile refresh; mineInfo goes one screen deeper. Tests that come back from an edit
 * screen keep the ActivityController so they can restart the page and check what it shows.
 */
package com.norvero;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvinia.youkong.UserClient;
import com.google.gson.JsonObject;
import com.norvero.activity.EditNickActivity;
import com.norvero.activity.EditSignActivity;
import com.norvero.activity.EditWeiXinActivity;
import com.norvero.activity.EditWeiXinPriceActivity;
import com.norvero.activity.EvaluateListActivity;
import com.norvero.activity.GoldActivity;
import com.norvero.activity.MainActivity;
import com.norvero.activity.MineInfoActivity;
import com.norvero.activity.NotificationActivity;
import com.norvero.activity.PhotoActivity;
import com.norvero.activity.PhotoDetailActivity;
import com.norvero.activity.SettingActivity;
import com.norvero.activity.WeChatListActivity;
import com.norvero.api.UserApi;
import com.norvero.fragment.MineFragment;
import com.norvero.oapi.SettingConfig;
import com.norvero.view.DatePicker;
import com.norvero.view.HorizontalProgressDialog;
import com.norvero.view.LoopView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 任务 7–10（已登录，从启动界面开始）：“我的”页、改个人资料、微信价格、我的相册 */
public class ProfileTest extends AppTestBase {
	/**
	 * The registered user as returned by newUser; loggedIn sets it, and id() fails with a
	 * NullPointerException if loggedIn has not run.
	 */
	private JsonObject me;
	private View mine; // “我的”页（主界面里别的页也有 tv_nick 等 id）

	/** 注册并登录；setup 为直接发给后台的 路径, 键=值 对（准备数据） */
	private void loggedIn(int gender, String... setup) throws Exception {
		String phone = newPhone();
		me = newUser(phone, "secret1", "小红", gender);
		logIn(phone, "secret1");
		// setup holds pairs: an even index is a server path and the next entry is one key=value.
		// For example "payment/updateWeixinPricing.json", "wxPricing=5" posts wxPricing=5 with the
		// token and userId. An odd count makes setup[i + 1] throw, and split("=") keeps only the
		// text up to a second '='.
		for (int i = 0; i < setup.length; i += 2) {
			String[] kv = setup[i + 1].split("=");
			// Uses the token the app stored at logIn, so seeding has to follow logIn and come
			// before the app is started.
			post(setup[i], "access_token", UserApi.getAccessToken(), "userId", id(), kv[0], kv[1]);
		}
	}

	/** 从启动界面进主界面，点“我的”，等资料从后台刷新到页面上 */
	private ActivityController<MainActivity> mineTab() throws Exception {
		ActivityController<MainActivity> c = followController(splashFromLauncher());
		MainActivity main = c.get();
		openMineTab(main);
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Only a MineFragment replaces the field; other fragments keep its current value, so
			// if no MineFragment exists a new test instance leaves it null.
			mine = f instanceof MineFragment ? f.getView() : mine;
		}
		// 修改限制只在从后台取回资料（getUserInfo）时才存下
		waitUntil(() -> SettingConfig.getSharedPreference(main).contains("key_gender_count"));
		// The nick given at registration; reading it from mine rather than the activity avoids the
		// other tabs' tv_nick.
		assertEquals("小红", textOf(mine, R.id.tv_nick));
		return c;
	}

	/**
	 * For tests that need no restart: it discards the controller and returns only the activity.
	 */
	private MainActivity mineTab(int gender, String... setup) throws Exception {
		loggedIn(gender, setup);
		return mineTab().get();
	}

	/** 从“我的”页顶部进入个人资料页（保留 controller 以便从下一页返回时 restart） */
	private ActivityController<MineInfoActivity> mineInfo(int gender, String... setup) throws Exception {
		MainActivity main = mineTab(gender, setup);
		// ll_top opens MineInfoActivity, as the link test asserts; followController(main) then
		// picks up the screen this click started.
		mine.findViewById(R.id.ll_top).performClick();
		return followController(main);
	}

	/** 宿主的媒体库：targetSdk < 30 时拍照 Intent 先把输出文件登记进去（这里原样交回文件 Uri） */
	public static class MediaStore extends ContentProvider {
		/**
		 * Only call has any behaviour: it wraps arg, used as a file path, in a file Uri under
		 * EXTRA_STREAM. Every other override returns null, 0 or true, so queries and inserts on
		 * this provider find nothing.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private String id() {
		return me.get("userId").getAsString();
	}

	/** 点资料页上某个值所在的那一行 */
	private static void row(Activity a, int valueId) {
		((View) a.findViewById(valueId).getParent()).performClick();
	}

	/** 等请求的圆形进度框（最近显示的对话框）关掉，即应用已处理完回复 */
	private static void settle() {
		// The dialog is captured once before polling, so settle must follow the step that shows
		// the request's dialog; a dialog shown later is not waited for.
		Dialog d = ShadowDialog.getLatestDialog();
		waitUntil(() -> !d.isShowing());
	}

	private static void scroll(int loopId, int by) {
		// Moves the wheel relative to its current index, then advances the main looper one second
		// so the wheel's scroll and selection callbacks finish before the next step.
		LoopView wheel = ShadowDialog.getLatestDialog().findViewById(loopId);
		wheel.scrollToIndex(wheel.getCurrentIndex() + by);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** 相机、裁剪应写入的文件 */
	private static Path output(IntentForResult request) {
		// Expects EXTRA_OUTPUT to be a file Uri, whose path is the disk file the test writes the
		// picture into.
		return Paths.get(((Uri) request.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
	}

	@Test
	public void mineTabShowsProfileAndOpensEachLink() throws Exception {
		loggedIn(0, "payment/updateWeixinPricing.json", "wxPricing=5");
		server.push(id(), "有人买了你的微信");
		MainActivity main = mineTab().get();
		waitForText(mine, R.id.tv_notice, "1");
		assertTrue(textOf(mine, R.id.tv_sex), textOf(mine, R.id.tv_sex).matches("女 \\d+岁 摩羯座"));
		assertEquals("5金币", textOf(mine, R.id.tv_price));
		assertEquals("0", textOf(mine, R.id.tv_gold));
		assertEquals("0/8", textOf(mine, R.id.tv_photo));
		assertEquals("0", textOf(mine, R.id.tv_weixin));
		assertEquals("0", textOf(mine, R.id.tv_comment));
		// links and screens are parallel arrays: index i pairs a clickable row with the activity
		// it must start, so both need the same length (eight here).
		int[] links = { R.id.rl_setting, R.id.ll_top, R.id.rl_photo, R.id.ll_gold, R.id.rl_price, R.id.rl_notice,
				R.id.rl_weixin, R.id.rl_comment };
		Class<?>[] screens = { SettingActivity.class, MineInfoActivity.class, PhotoActivity.class, GoldActivity.class,
				EditWeiXinPriceActivity.class, NotificationActivity.class, WeChatListActivity.class,
				EvaluateListActivity.class };
		for (int i = 0; i < links.length; i++) {
			mine.findViewById(links[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only what
			// its own click started.
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Robolectric records the started intent whether or not the target is declared; a
			// non-null resolveActivity shows that the manifest declares it.
			assertTrue(next.getComponent() + " not registered",
					main.getPackageManager().resolveActivity(next, 0) != null);
		}
	}

	@Test
	public void avatarFromGalleryIsCroppedAndUploaded() throws Exception {
		MineInfoActivity info = mineInfo(1).get();
		// Tapping the avatar row opens a list dialog in which index 1 is the gallery; after a
		// picture is picked, the app asks for a crop.
		row(info, R.id.image_view);
		chooseInListDialog(1); // 从相册选择
		pickPicture(info);
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		byte[] square = jpegPicture(100);
		// The test fills the crop's output file itself, as a crop app would, before RESULT_OK is
		// delivered.
		Files.write(output(crop), square);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof HorizontalProgressDialog);
		// The horizontal dialog tracks the upload, and settle then waits for whichever dialog came
		// last. The final check needs the server to hold exactly the bytes written, so the app
		// must upload the cropped file unchanged.
		waitUntil(() -> !progress.isShowing());
		settle();
		assertArrayEquals(square, download(selfOnServer().get("userImgUrl").getAsString()));
	}

	@Test
	public void sexIsSetOnceOnly() throws Exception {
		// Gender 1 shows as 男; choosing index 1 (女) and confirming must store gender 0.
		MineInfoActivity info = mineInfo(1).get();
		assertEquals("男", textOf(info, R.id.tv_sex));
		row(info, R.id.tv_sex);
		chooseInListDialog(1); // 女
		pressOkInLatestDialog();
		settle();
		assertEquals(0, selfOnServer().get("gender").getAsInt());
		assertEquals("女", textOf(info, R.id.tv_sex));
		// Index 2 of getCompoundDrawables is the right-hand drawable; once the sex has been set,
		// the row shows no arrow.
		assertNull(((TextView) info.findViewById(R.id.tv_sex_arrow)).getCompoundDrawables()[2]);
		assertEquals(1, selfOnServer().get("genderCount").getAsInt());
		// A second tap must show no new dialog, so the count of dialogs ever shown stays the same.
		int shown = ShadowDialog.getShownDialogs().size();
		row(info, R.id.tv_sex);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void birthdayAndHeightThenWaitThirtyDays() throws Exception {
		// The signature is seeded first so that the later check can show that saving birthday and
		// height leaves it in place.
		MineInfoActivity info = mineInfo(1, "user/updateDetailInfo.json", "personalInfo=爱旅行").get();
		row(info, R.id.tv_birthday);
		// One year back must give 1994-01-01, so the picker has to open with 1995, January and day
		// 1 selected.
		scroll(R.id.yearloop, -1);
		pressOkInLatestDialog();
		settle();
		assertEquals("1994-01-01", selfOnServer().get("birthday").getAsString());
		assertEquals("1994-01-01", textOf(info, R.id.tv_birthday));
		row(info, R.id.tv_height);
		// Ten steps up must reach 180, so for this user the height wheel opens on 170.
		scroll(R.id.heightloop, 10);
		pressOkInLatestDialog();
		settle();
		assertEquals(180, selfOnServer().get("height").getAsInt());
		assertEquals("180cm", textOf(info, R.id.tv_height));
		// 改别的资料不会清掉签名
		assertEquals("爱旅行", selfOnServer().get("personalInfo").getAsString());
		// After both edits, each row only toasts the full 30-day wait and opens no dialog, and the
		// server reports 30 days left for both fields.
		int shown = ShadowDialog.getShownDialogs().size();
		row(info, R.id.tv_birthday);
		assertEquals("还有30天才能修改", ShadowToast.getTextOfLatestToast());
		row(info, R.id.tv_height);
		assertEquals("还有30天才能修改", ShadowToast.getTextOfLatestToast());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals(30, selfOnServer().get("heightDay").getAsInt());
		assertEquals(30, selfOnServer().get("birthdayDay").getAsInt());
	}

	@Test
	public void birthdayPickerKeepsTheDateValidAndInRange() throws Exception {
		MineInfoActivity info = mineInfo(1).get();
		row(info, R.id.tv_birthday);
		DatePicker picker = (DatePicker) ShadowDialog.getLatestDialog();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// min is today eighty years back, the earliest date the picker may select.
		Calendar min = Calendar.getInstance();
		min.add(Calendar.YEAR, -80);
		// 滚到最早的一年：日期拉回到可选的最早一天（80 岁那天）
		scroll(R.id.yearloop, -100);
		assertEquals(day.format(min.getTime()), day.format(picker.getSelectTime().getTime()));
		// 1995-01-31 换到二月：落在 2 月 28 日
		scroll(R.id.yearloop, 1995 - min.get(Calendar.YEAR));
		scroll(R.id.monthloop, -12);
		scroll(R.id.dayloop, 40);
		scroll(R.id.monthloop, 1);
		pressOkInLatestDialog();
		settle();
		assertEquals("1995-02-28", selfOnServer().get("birthday").getAsString());
	}

	@Test
	public void croppedAvatarArrivesAfterTheScreenWasRecreated() throws Exception {
		MineInfoActivity info = mineInfo(1).get();
		String before = selfOnServer().get("userImgUrl").getAsString();
		// 裁剪回来时界面已重建：没有临时文件，裁剪结果在 data 里
		Intent crop = new Intent().putExtra("data", Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
		// onActivityResult is protected, so it is called by reflection. Request code 3 must be the
		// one the activity handles as a crop result, and the 50x50 bitmap under data is what it
		// has to upload.
		ReflectionHelpers.callInstanceMethod(info, "onActivityResult", ClassParameter.from(int.class, 3),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, crop));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof HorizontalProgressDialog);
		waitUntil(() -> !progress.isShowing());
		settle();
		// Only a changed URL is checked, because the uploaded bytes come from the app's bitmap and
		// not from a file the test wrote.
		assertNotEquals(before, selfOnServer().get("userImgUrl").getAsString());
	}

	@Test
	public void nickThenWaitThirtyDays() throws Exception {
		ActivityController<MineInfoActivity> c = mineInfo(1);
		MineInfoActivity info = c.get();
		row(info, R.id.tv_nick);
		Activity edit = follow(info);
		assertTrue(edit instanceof EditNickActivity);
		TextView nick = edit.findViewById(R.id.edit_nick);
		assertEquals("小红", nick.getText().toString());
		nick.setText("小蓝");
		clickText(edit, "完成");
		waitUntil(edit::isFinishing);
		assertEquals("小蓝", selfOnServer().get("nick").getAsString());
		// Cycling the controller through restart brings MineInfoActivity back to the front as on
		// return from the edit screen, so the page must then show the new nick.
		c.pause().stop().restart().start().resume();
		assertEquals("小蓝", textOf(info, R.id.tv_nick));
		row(info, R.id.tv_nick);
		// Once changed, the nick is locked: a tap toasts the 30-day wait and starts no activity.
		assertEquals("还有30天才能修改", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void signatureUpToHundredChars() throws Exception {
		ActivityController<MineInfoActivity> c = mineInfo(1);
		MineInfoActivity info = c.get();
		row(info, R.id.tv_sign);
		Activity edit = follow(info);
		assertTrue(edit instanceof EditSignActivity);
		TextView sign = edit.findViewById(R.id.sign_input);
		assertEquals("100", textOf(edit, R.id.tv_count));
		// Builds 101 '好' by replacing each zero char of a 101-char array; the counter shows 100
		// minus the length, so -1.
		sign.setText(new String(new char[101]).replace('\0', '好'));
		assertEquals("-1", textOf(edit, R.id.tv_count));
		clickText(edit, "完成");
		assertEquals("签名过长", ShadowToast.getTextOfLatestToast());
		// A signature that is too long gets a toast and the edit screen stays open.
		assertFalse(edit.isFinishing());
		sign.setText("周末有空");
		// 周末有空 has 4 characters, so the counter shows 100 - 4 = 96.
		assertEquals("96", textOf(edit, R.id.tv_count));
		clickText(edit, "完成");
		waitUntil(edit::isFinishing);
		assertEquals("周末有空", selfOnServer().get("personalInfo").getAsString());
		c.pause().stop().restart().start().resume();
		assertEquals("周末有空", textOf(info, R.id.tv_sign));
	}

	@Test
	public void weixinIdCheckedAndSetOnceOnly() throws Exception {
		ActivityController<MineInfoActivity> c = mineInfo(1);
		MineInfoActivity info = c.get();
		info.findViewById(R.id.we_chat).performClick();
		Activity edit = follow(info);
		assertTrue(edit instanceof EditWeiXinActivity);
		TextView weixin = edit.findViewById(R.id.edit_weixin);
		weixin.setText("ab");
		clickText(edit, "完成");
		// ab is refused with the app's own tip string.
		assertEquals(edit.getString(R.string.tip_input_validweixin), ShadowToast.getTextOfLatestToast());
		// The surrounding spaces must not reach the stored ID: the server has to hold
		// xiao_hong-88.
		weixin.setText(" xiao_hong-88 ");
		clickText(edit, "完成");
		waitUntil(edit::isFinishing);
		assertEquals("xiao_hong-88", selfOnServer().get("weixin").getAsString());
		assertEquals(1, selfOnServer().get("weixinCount").getAsInt());
		c.pause().stop().restart().start().resume();
		assertEquals("xiao_hong-88", textOf(info, R.id.tv_weixin));
		// Setting the ID once locks it: weixinCount becomes 1, and after the reload the row is no
		// longer clickable.
		assertFalse(info.findViewById(R.id.we_chat).isClickable());
	}

	@Test
	public void weixinPriceDigitsOnlySeenOnMineTabAndByOthers() throws Exception {
		loggedIn(1);
		ActivityController<MainActivity> c = mineTab();
		MainActivity main = c.get();
		mine.findViewById(R.id.rl_price).performClick();
		Activity edit = follow(main);
		TextView price = edit.findViewById(R.id.edit_price);
		// Submitting the empty field toasts the price tip.
		clickText(edit, "完成");
		assertEquals(edit.getString(R.string.tip_input_price), ShadowToast.getTextOfLatestToast());
		price.append("0");
		price.append("1");
		price.append("2");
		price.append("a");
		// The field drops the leading 0 and the letter, so typing 0, 1, 2 and a in turn leaves 12.
		assertEquals("12", price.getText().toString());
		clickText(edit, "完成");
		waitUntil(edit::isFinishing);
		assertEquals("12", selfOnServer().get("wxPricing").getAsString());
		// Posted without a token, userBusinessInfo shows what any other user sees of this profile.
		assertEquals("12", post("user/userBusinessInfo.json", "toUserId", id()).getAsJsonObject("data")
				.get("wxPricing").getAsString());
		// The fresh notice lets waitForText detect that the Mine page has refreshed after the
		// restart, so the price is read from new data.
		server.push(id(), "通知");
		c.pause().stop().restart().start().resume();
		waitForText(mine, R.id.tv_notice, "1");
		assertEquals("12金币", textOf(mine, R.id.tv_price));
	}

	@Test
	public void photoAddedOpenedAndDeleted() throws Exception {
		// Registered under the media store authority "media", so the app's camera step reaches
		// MediaStore above.
		Robolectric.setupContentProvider(MediaStore.class, "media");
		MainActivity main = mineTab(1);
		mine.findViewById(R.id.rl_photo).performClick();
		PhotoActivity photos = (PhotoActivity) follow(main);
		RecyclerView grid = photos.findViewById(R.id.recycler_view);
		// A new album shows a single cell, the add button.
		waitUntil(() -> grid.getChildCount() == 1);
		grid.getChildAt(0).performClick(); // 加号
		chooseInListDialog(0); // 拍照
		IntentForResult camera = shadowOf(photos).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Files.write(output(camera), jpegPicture(1000));
		shadowOf(photos).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Two cells means the uploaded photo plus the add cell.
		waitUntil(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
		String pic = selfOnServer().get("pics").getAsString();
		assertTrue(pic, pic.startsWith(host + "/img/"));
		// 相册格子里用的小图地址后台也给得出
		assertTrue(download(pic.replace(".jpg", "=300x300.jpg")).length > 0);
		grid.getChildAt(0).performClick();
		IntentForResult view = shadowOf(photos).getNextStartedActivityForResult();
		// Robolectric only records the started intent, so the test launches the detail screen from
		// it and below hands its result back by hand.
		PhotoDetailActivity detail = launch(PhotoDetailActivity.class, view.intent);
		assertEquals("1/1", textOf(detail, R.id.tv_index));
		detail.findViewById(R.id.btn_delete).performClick();
		// Deleting finishes the detail screen at once; the grid and the server only change after
		// that result is delivered.
		assertTrue(detail.isFinishing());
		shadowOf(photos).receiveResult(view.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// Both must return to the empty album: no pics on the server and only the add cell in the
		// grid.
		waitUntil(() -> selfOnServer().get("pics").getAsString().isEmpty() && grid.getAdapter().getItemCount() == 1);
	}

	@Test
	public void albumOfEightHasNoAddCell() throws Exception {
		loggedIn(0);
		File pic = pictureFile();
		// Eight pictures are uploaded straight to the server, without the app, to fill the album
		// to its limit.
		for (int i = 0; i < 8; i++) {
			new UserClient().uploadUserSelfPic(UserApi.getAccessToken(), id(), pic);
		}
		MainActivity main = mineTab().get();
		waitForText(mine, R.id.tv_photo, "8/8");
		mine.findViewById(R.id.rl_photo).performClick();
		RecyclerView grid = follow(main).findViewById(R.id.recycler_view);
		// With eight photos, the grid shows eight cells and the adapter has eight items, so no add
		// cell is appended at the limit.
		waitUntil(() -> grid.getChildCount() == 8);
		assertEquals(8, grid.getAdapter().getItemCount());
	}
}
