/*
 * Keeps small app settings as strings in the private SharedPreferences file "youkong" and converts
 * them to the types callers use. Every typed helper goes through save, read or remove, so each
 * access is logged with CTLog. Booleans are written with String.valueOf and parsed with
 * Boolean.valueOf, and numbers are parsed with Integer.valueOf; each read has a default for an
 * absent key. Some helpers take a Context and others use App.getAppContext(), but both reach the
 * same file because its name is fixed.
 */
package com.norvero.oapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvero.App;
import com.norvero.Log.CTLog;

public class SettingConfig {

	/**
	 * Any Context may be passed; because the name is fixed, all of them open the same file.
	 */
	public static SharedPreferences getSharedPreference(Context context) {
		// MODE_PRIVATE: the file is readable only by this app.
		return context.getSharedPreferences("youkong", Context.MODE_PRIVATE);
	}

	public static void save(Context context, String key, String value) {
		CTLog.debug(key + ": save : " + value);
		SharedPreferences sp = getSharedPreference(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes before returning and reports success as a boolean, which is not used here.
		editor.commit();
	}

	public static String read(Context context, String key, String defValue) {
		SharedPreferences sp = getSharedPreference(context);
		// defValue is returned only when the key is absent; a stored empty string comes back as it
		// is.
		String value = sp.getString(key, defValue);
		CTLog.debug(key + " : read : " + value);
		return value;
	}

	public static void remove(Context context, String key) {
		CTLog.debug(key + ": remove : " + key);
		SharedPreferences sp = getSharedPreference(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * 过滤时候用到 设置性别
	 */
	public static void saveFilterSex(Context context, String sex) {
		save(context, "filter_sex", sex);
	}

	public static String readFilterSex(Context context, boolean isMale) {
		// The default depends on isMale: with nothing saved, true gives "0" and false gives "10";
		// once a value is saved, it is returned whatever isMale is.
		return read(context, "filter_sex", isMale ? "0" : "10");
	}

	public static void removeFilterSex(Context context) {
		remove(context, "filter_sex");
	}

	/**
	 * 过滤时候用到 设置距离
	 */
	public static void saveFilterDistance(Context context, String distance) {
		save(context, "filter_distance", distance);
	}

	public static String readFilterDistance(Context context) {
		// Returns "" when no distance has been saved.
		return read(context, "filter_distance", "");
	}

	public static void removeFilterDistance(Context context) {
		remove(context, "filter_distance");
	}

	/**
	 * 设置推送的时候用到 带有notify 为推送设置用 开始设置推送
	 */
	public static void saveNotify(boolean notify) {
		// Writes through the application context, while readNotify uses the caller's Context; both
		// reach the same file.
		save(App.getAppContext(), "notify", String.valueOf(notify));
	}

	public static boolean readNotify(Context context) {
		// An absent key defaults to "true", so this returns true until false is saved.
		// Boolean.valueOf yields true only for "true" in any letter case, so any other stored text
		// reads as false.
		return Boolean.valueOf(
				read(context, "notify", String.valueOf(Boolean.TRUE)))
				.booleanValue();
	}

	/**
	 * 显示微信提示信息设置 (用于申请微信时)
	 */
	public static boolean readShowWeChatNotice(Context context) {
		// Parsed like readNotify, so the flag is true until saveShowWeChatNotice(context, false)
		// is called.
		return Boolean
				.valueOf(
						read(context, "show_add_we_chat_notice",
								String.valueOf(Boolean.TRUE))).booleanValue();
	}

	public static void saveShowWeChatNotice(Context context, boolean isShow) {
		save(context, "show_add_we_chat_notice", String.valueOf(isShow));
	}

	public static int readSex() {
		// An absent key yields "0" and so 0; a stored value that is not a decimal int makes
		// Integer.valueOf throw NumberFormatException.
		return Integer.valueOf(
				read(App.getAppContext(), "sex", String.valueOf(0))).intValue();
	}

	public static void saveSex(int sex) {
		save(App.getAppContext(), "sex", String.valueOf(sex));
	}

	/**
	 * 微信更改次数
	 */
	public static int readWeChatIdChangeTimes() {
		// Parsed like readSex; e.g. after saveWeChatIdChangeTimes(2) the stored "2" reads back as
		// 2.
		return Integer.valueOf(
				read(App.getAppContext(), "key_we_chat_id_change_times",
						String.valueOf(0))).intValue();
	}

	public static void saveWeChatIdChangeTimes(int times) {
		save(App.getAppContext(), "key_we_chat_id_change_times",
				String.valueOf(times));
	}

	/**
	 * 昵称更改时间
	 */
	public static int readNickDays() {
		// The nick, age, height and gender helpers all follow this pattern, each under its own key
		// and each defaulting to 0 when unset.
		return Integer.valueOf(
				read(App.getAppContext(), "key_nick_days", String.valueOf(0)))
				.intValue();
	}

	public static void saveNickDays(int times) {
		save(App.getAppContext(), "key_nick_days", String.valueOf(times));
	}

	/**
	 * 年龄更改时间
	 */
	public static int readAgeDays() {
		return Integer.valueOf(
				read(App.getAppContext(), "key_age_days", String.valueOf(0)))
				.intValue();
	}

	public static void saveAgeDays(int times) {
		save(App.getAppContext(), "key_age_days", String.valueOf(times));
	}

	/**
	 * 身高更改时间
	 */
	public static int readHeightDays() {
		return Integer.valueOf(
				read(App.getAppContext(), "key_height_days", String.valueOf(0)))
				.intValue();
	}

	public static void saveHeightDays(int times) {
		save(App.getAppContext(), "key_height_days", String.valueOf(times));
	}

	/**
	 * 性别更改次数
	 */
	public static int readGenderCount() {
		return Integer.valueOf(
				read(App.getAppContext(), "key_gender_count", String.valueOf(0)))
				.intValue();
	}

	public static void saveGenderCount(int times) {
		save(App.getAppContext(), "key_gender_count", String.valueOf(times));
	}

}
