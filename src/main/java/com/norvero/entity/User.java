/*
 * Models a user profile that moves between three forms: JSON exchanged with the server through
 * parseJson and buildJson, a Parcel for passing between Android components, and a copy made from
 * the other package's User type. Most string fields start empty and gender starts at 2, so a fresh
 * object can be read before any parse. The Parcel constructor and writeToParcel must list the
 * fields in the same order. Pictures are kept as one comma-separated string, which getPicList and
 * setPicList convert to and from a list.
 */
package com.norvero.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvero.util.StringUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Parcelable {

	private String userImgUrl = "";
	private String nick = "";
	private String birthday = "";
	/**
	 * The default of 2 is the local "undisclosed" value, the same one WeixinApi maps Weixin's
	 * unknown sex to; 1 is male and 0 is female.
	 */
	private int gender = 2;
	private String constellation = "";
	private String personalInfo = "";
	private String userId = "";
	private String lat = "";
	private String lng = "";
	/**
	 * Holds picture URLs joined by commas, for example "a,b". getPicList and setPicList convert
	 * this string to and from a List.
	 */
	private String pics = "";
	private String phone = "";
	private String wxOpenId = "";
	private String wxUnionId = "";
	private String weixin = "";
	private int age;
	private int height;
	private int wxPricing;
	private long balance;
	private long positiveCount;
	private long negativeCount;
	/**
	 * Unlike most string fields, evaluationCount and noticeCount have no initial value, so they
	 * are null on an object built with the no-arg constructor until a parse or a setter fills
	 * them.
	 */
	private String evaluationCount;
	private String noticeCount;
	private int buyWeixinCount;
	private int nickDay;			// 昵称可修改时间	(天)		
	private int heightDay;		// 身高可修改时间	(天)
	private int birthdayDay;	// 生日可修改时间	(天)
	private int weixinCount;	// 查看微信数
	private int genderCount;	// 最少查看性别数
	private int buyStatus;		// 是否可以购买微信（0可以购买，1不可以购买）

	/**
	 * Lets Android rebuild a User from a Parcel through the protected constructor below.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Creator<User>() {
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		public User[] newArray(int size) {
			return new User[size];
		}
	};

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
	 * reordering a field on one side without the other shifts every later value, and a string slot
	 * read as an int breaks the whole object.
	 */
	protected User(Parcel in) {
		this.userImgUrl = in.readString();
		this.nick = in.readString();
		this.evaluationCount = in.readString();
		this.noticeCount = in.readString();
		this.buyWeixinCount = in.readInt();
		this.birthday = in.readString();
		this.gender = in.readInt();
		this.age = in.readInt();
		this.height = in.readInt();
		this.balance = in.readLong();
		this.positiveCount = in.readLong();
		this.negativeCount = in.readLong();
		this.constellation = in.readString();
		this.personalInfo = in.readString();
		this.userId = in.readString();
		this.lat = in.readString();
		this.lng = in.readString();
		this.pics = in.readString();
		this.wxPricing = in.readInt();
		this.phone = in.readString();
		this.wxOpenId = in.readString();
		this.wxUnionId = in.readString();
		this.weixin = in.readString();
		this.nickDay = in.readInt();
		this.heightDay = in.readInt();
		this.birthdayDay = in.readInt();
		this.weixinCount = in.readInt();
		this.genderCount = in.readInt();
		this.buyStatus = in.readInt();
	}

	public User() {
	}
	/**
	 * Copies every field from the other package's User. The argument must be non-null because its
	 * getters are called directly. The evaluation count is converted to a string here with
	 * String.valueOf.
	 */
	public User(com.belvinia.youkong.User user) {
		this.userImgUrl = user.getUserImgUrl();
		this.nick = user.getNick();
		this.evaluationCount = String.valueOf(user.getEvaluationCount());
		this.noticeCount = user.getNoticeCount();
		this.buyWeixinCount = user.getBuyWeixinCount();
		this.birthday = user.getBirthday();
		this.personalInfo = user.getPersonalInfo();
		this.userId = user.getUserId();
		this.constellation = user.getConstellation();
		this.lat = user.getLat();
		this.lng = user.getLng();
		this.pics = user.getPics();
		this.phone = user.getPhone();
		this.wxOpenId = user.getOpenId();
		this.weixin = user.getWeixin();
		this.wxUnionId = user.getUnionId();
		this.wxPricing = Integer.valueOf(user.getWxPricing());
		this.gender = user.getGender();
		this.height = user.getHeight();
		this.age = user.getAge();
		this.balance = Integer.valueOf(user.getBalance()).intValue();
		this.positiveCount = user.getPositiveCount();
		this.negativeCount = user.getNegativeCount();
		this.nickDay = user.getNickDay();
		this.heightDay = user.getHeightDay();
		this.birthdayDay = user.getBirthdayDay();
		this.weixinCount = user.getWeixinCount();
		this.genderCount = user.getGenderCount();
		this.buyStatus = user.getBuyStatus();
	}
	
	/**
	 * Merges rather than replaces: for each key that is missing, the field's current value is the
	 * fallback, so a partial object updates only the fields it carries. A null json leaves the
	 * object unchanged. The Weixin ids are read from the keys "openId" and "unionId", not from the
	 * field names.
	 */
	public void parseJson(JSONObject json) {
		if(json != null)	{
			userImgUrl = json.optString("userImgUrl", userImgUrl);
			nick = json.optString("nick", nick);
			evaluationCount = json.optString("evaluationCount", evaluationCount);
			noticeCount = json.optString("noticeCount", noticeCount);
			buyWeixinCount = json.optInt("buyWeixinCount", buyWeixinCount);
			birthday = json.optString("birthday", birthday);
			personalInfo = json.optString("personalInfo", personalInfo);
			userId = json.optString("userId", userId);
			constellation = json.optString("constellation", constellation);
			lat = json.optString("lat", lat);
			lng = json.optString("lng", lng);
			pics = json.optString("pics", pics);
			phone = json.optString("phone", phone);
			wxOpenId = json.optString("openId", wxOpenId);
			weixin = json.optString("weixin", weixin);
			wxUnionId = json.optString("unionId", wxUnionId);
			wxPricing = json.optInt("wxPricing", wxPricing);
			gender = json.optInt("gender", gender);
			height = json.optInt("height", height);
			age = json.optInt("age", age);
			balance = json.optLong("balance", balance);
			positiveCount = json.optLong("positiveCount", positiveCount);
			negativeCount = json.optLong("negativeCount", negativeCount);
			nickDay = json.optInt("nickDay", nickDay);
			heightDay = json.optInt("heightDay", heightDay);
			birthdayDay = json.optInt("birthdayDay", birthdayDay);
			weixinCount = json.optInt("weixinCount", weixinCount);
			genderCount = json.optInt("genderCount", genderCount);
			buyStatus = json.optInt("buyStatus", buyStatus);
		}
	}

	/**
	 * Writes the same keys that parseJson reads, including "openId" and "unionId" for the Weixin
	 * ids, so parseJson can read this output back.
	 */
	public JSONObject buildJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("userImgUrl", userImgUrl);
			json.put("nick", nick);
			json.put("evaluationCount", evaluationCount);
			json.put("noticeCount", noticeCount);
			json.put("buyWeixinCount", buyWeixinCount);
			json.put("birthday", birthday);
			json.put("personalInfo", personalInfo);
			json.put("userId", userId);
			json.put("constellation", constellation);
			json.put("weixin", weixin);
			json.put("lat", lat);
			json.put("lng", lng);
			json.put("height", height);
			json.put("phone", phone);
			json.put("openId", wxOpenId);
			json.put("unionId", wxUnionId);
			json.put("wxPricing", wxPricing);
			json.put("gender", gender);
			json.put("age", age);
			json.put("pics", pics);
			json.put("balance", balance);
			json.put("positiveCount", positiveCount);
			json.put("negativeCount", negativeCount);
			json.put("nickDay", nickDay);
			json.put("heightDay", heightDay);
			json.put("birthdayDay", birthdayDay);
			json.put("weixinCount", weixinCount);
			json.put("genderCount", genderCount);
			json.put("buyStatus", buyStatus);
		} catch (JSONException e) {
			// If a put throws, the keys added before it stay, and the partly filled object is
			// still returned.
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Returns null, not an empty list, when pics is empty; for example "a,b" gives [a, b]. The
	 * list is backed by the split array, so it has a fixed size and add or remove throws
	 * UnsupportedOperationException.
	 */
	public List<String> getPicList()	{
		List<String> picList = null;
		if(StringUtils.isNotEmpty(pics))	{
			String[] strPics = pics.split(",");
			picList = Arrays.asList(strPics);
		}
		return picList;
	}
	
	public void setPicList(List<String> pics)	{
		if(pics != null && pics.size() > 0)	{
			String temPics = "";
			for(int i = 0; i < pics.size(); i++)
				temPics += "," + pics.get(i);
			// Drops the leading comma that the loop adds before every entry: ["a", "b"] builds
			// ",a,b", which becomes "a,b".
			temPics = temPics.substring(1, temPics.length());
			this.pics = temPics;
		} else {
			// A null or empty list stores the empty string rather than null.
			this.pics = "";
		}
	}

	public long getBalance() {
		return balance;
	}

	public void setBalance(long balance) {
		this.balance = balance;
	}

	public long getPositiveCount() {
		return positiveCount;
	}

	public void setPositiveCount(long positiveCount) {
		this.positiveCount = positiveCount;
	}

	public long getNegativeCount() {
		return negativeCount;
	}

	public void setNegativeCount(long negativeCount) {
		this.negativeCount = negativeCount;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getWxOpenId() {
		return wxOpenId;
	}

	public void setWxOpenId(String wxOpenId) {
		this.wxOpenId = wxOpenId;
	}

	public String getWxUnionId() {
		return wxUnionId;
	}

	public void setWxUnionId(String wxUnionId) {
		this.wxUnionId = wxUnionId;
	}

	public String getUserImgUrl() {
		return userImgUrl;
	}

	public void setUserImgUrl(String userImgUrl) {
		this.userImgUrl = userImgUrl;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	/**
	 * The value may be null; see the field note on evaluationCount and noticeCount.
	 */
	public String getEvaluationCount() {
		return evaluationCount;
	}

	public void setEvaluationCount(String evaluationCount) {
		this.evaluationCount = evaluationCount;
	}

	public String getNoticeCount() {
		return noticeCount;
	}

	public void setNoticeCount(String noticeCount) {
		this.noticeCount = noticeCount;
	}

	public int getBuyWeixinCount() {
		return buyWeixinCount;
	}

	public void setBuyWeixinCount(int buyWeixinCount) {
		this.buyWeixinCount = buyWeixinCount;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * Uses the local coding: 2 is undisclosed, 1 is male and 0 is female, as set by the mapping in
	 * WeixinApi.
	 */
	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getPersonalInfo() {
		return personalInfo;
	}

	public void setPersonalInfo(String personalInfo) {
		this.personalInfo = personalInfo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public int getWxPricing() {
		return wxPricing;
	}

	public void setWxPricing(int wxPricing) {
		this.wxPricing = wxPricing;
	}

	/**
	 * No file descriptors are written into the parcel, so the content flags are 0.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here is the contract with the Parcel constructor. For example, gender is the
	 * seventh value and is read back right after birthday. A new field has to be added here, in
	 * the Parcel constructor, in parseJson, in buildJson and in the copy constructor.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.userImgUrl);
		dest.writeString(this.nick);
		dest.writeString(this.evaluationCount);
		dest.writeString(this.noticeCount);
		dest.writeInt(this.buyWeixinCount);
		dest.writeString(this.birthday);
		dest.writeInt(this.gender);
		dest.writeInt(this.age);
		dest.writeInt(this.height);
		dest.writeLong(this.balance);
		dest.writeLong(this.positiveCount);
		dest.writeLong(this.negativeCount);
		dest.writeString(this.constellation);
		dest.writeString(this.personalInfo);
		dest.writeString(this.userId);
		dest.writeString(this.lat);
		dest.writeString(this.lng);
		dest.writeString(this.pics);
		dest.writeInt(this.wxPricing);
		dest.writeString(this.phone);
		dest.writeString(this.wxOpenId);
		dest.writeString(this.wxUnionId);
		dest.writeString(this.weixin);
		dest.writeInt(this.nickDay);
		dest.writeInt(this.heightDay);
		dest.writeInt(this.birthdayDay);
		dest.writeInt(this.weixinCount);
		dest.writeInt(this.genderCount);
		dest.writeInt(this.buyStatus);
	}

	/**
	 * nickDay, heightDay and birthdayDay travel through JSON and the Parcel like the other ints.
	 * Their unit is days, per the field comments.
	 */
	public int getNickDay() {
		return nickDay;
	}

	public void setNickDay(int nickDay) {
		this.nickDay = nickDay;
	}

	public int getHeightDay() {
		return heightDay;
	}

	public void setHeightDay(int heightDay) {
		this.heightDay = heightDay;
	}

	public int getBirthdayDay() {
		return birthdayDay;
	}

	public void setBirthdayDay(int birthdayDay) {
		this.birthdayDay = birthdayDay;
	}

	public int getWeixinCount() {
		return weixinCount;
	}

	public void setWeixinCount(int weixinCount) {
		this.weixinCount = weixinCount;
	}

	public int getGenderCount() {
		return genderCount;
	}

	public void setGenderCount(int genderCount) {
		this.genderCount = genderCount;
	}

	/**
	 * buyStatus is taken as stored, with no check that it is 0 or 1; parseJson can set any int the
	 * server sends.
	 */
	public int getBuyStatus() {
		return buyStatus;
	}

	public void setBuyStatus(int buyStatus) {
		this.buyStatus = buyStatus;
	}
}
