/*
 * User model cached in the xUtils table user, keyed by userId, holding profile, WeChat purchase,
 * rating and counter columns. Fields without @Column (access_token, authCode, password and the
 * other request values) are not table columns but remain ordinary fields for Gson. headImg is
 * transient, so Gson skips it, and it has no column. Most fields have only getters; weixin,
 * toWeixin and purchaseState are the only ones with setters.
 */
package com.belvinia.youkong;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.File;

/**
 * 用户，由 xUtils 缓存在表 user；周、月排行的 UserWeek、UserMouth 字段相同
 */
@Table(name = "user")
public class User extends BaseMoel {
	/**
	 * String key with autoGen off, so the value must be set before saving and identifies the
	 * cached row.
	 */
	@Column(name = "userId", isId = true, autoGen = false)
	private String userId;
	// 昵称
	@Column(name = "nick")
	private String nick;
	// 头像地址
	@Column(name = "userImgUrl")
	private String userImgUrl;
	// 性别(女： 0 男： 1)
	@Column(name = "gender")
	private Integer gender;
	// 生日
	@Column(name = "birthday")
	private String birthday;
	/**
	 * Boxed Integer, so a missing age stays null rather than 0.
	 */
	@Column(name = "age")
	private Integer age;
	// 星座
	@Column(name = "constellation")
	private String constellation;
	/**
	 * Also boxed, so a missing height is null.
	 */
	@Column(name = "height")
	private Integer height;
	// 个性签名
	@Column(name = "personalInfo")
	private String personalInfo;
	/**
	 * Coordinates are kept as strings, as are lat below; nothing here parses them.
	 */
	@Column(name = "lng")
	private String lng;
	@Column(name = "lat")
	private String lat;
	// 展示照片地址，逗号隔开
	@Column(name = "pics")
	private String pics;
	/**
	 * Phone number as a string column.
	 */
	@Column(name = "phone")
	private String phone;
	// 自己的微信号
	@Column(name = "weixin")
	private String weixin;
	// 购买到的微信号
	@Column(name = "toWeixin")
	private String toWeixin;
	// 微信价格(金币)
	@Column(name = "wxPricing")
	private String wxPricing;
	// 是否已购买其微信(1 已购买)
	@Column(name = "purchaseState")
	private Integer purchaseState;
	// 金币余额
	@Column(name = "balance")
	private String balance;
	// 是否绑定微信(1 已绑定)
	@Column(name = "bindWx")
	private int bindWx;
	// 排行热度
	@Column(name = "hotScore")
	private Long hotScore;
	/**
	 * Boxed Integer total, while the positive and negative counts below are primitive longs that
	 * read 0 when absent.
	 */
	@Column(name = "evaluationCount")
	private Integer evaluationCount;
	// 好评数
	@Column(name = "positiveCount")
	private long positiveCount;
	// 差评数
	@Column(name = "negativeCount")
	private long negativeCount;
	/**
	 * Notice count is stored as a String, not a number.
	 */
	@Column(name = "noticeCount")
	private String noticeCount;
	/**
	 * Primitive int, so an absent value reads as 0.
	 */
	@Column(name = "buyWeixinCount")
	private int buyWeixinCount;
	// 昵称可修改时间(天)
	@Column(name = "nickDay")
	private int nickDay;
	// 身高可修改时间(天)
	@Column(name = "heightDay")
	private int heightDay;
	// 生日可修改时间(天)
	@Column(name = "birthdayDay")
	private int birthdayDay;
	// 查看微信数
	@Column(name = "weixinCount")
	private int weixinCount;
	// 最少查看性别数
	@Column(name = "genderCount")
	private int genderCount;
	// 是否可以购买微信(0 可以，1 不可以)
	@Column(name = "buyStatus")
	private int buyStatus;
	// 购买时付的金币
	@Column(name = "coin")
	private String coin;
	// 所购微信的状态
	@Column(name = "state")
	private int state;
	// 对所购微信的评价(-1 未评价)
	@Column(name = "evaluation")
	private String evaluation;
	/**
	 * unionId and openId are plain string columns with getters only.
	 */
	@Column(name = "unionId")
	private String unionId;
	@Column(name = "openId")
	private String openId;
	// 以下为注册、登录的请求参数
	private String access_token;
	private String authCode;
	private String password;
	private String source;
	private String deviceToken;
	private String wechatUrl;
	private String version;
	// 注册时上传的头像文件，不参与 JSON 与缓存
	private transient File headImg;

	/**
	 * The getters return the stored field values unchanged; none of them derives or converts a
	 * value.
	 */
	public String getUserId() {
		return userId;
	}

	public String getNick() {
		return nick;
	}

	public String getUserImgUrl() {
		return userImgUrl;
	}

	public Integer getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public Integer getAge() {
		return age;
	}

	public String getConstellation() {
		return constellation;
	}

	public Integer getHeight() {
		return height;
	}

	public String getPersonalInfo() {
		return personalInfo;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

	public String getPics() {
		return pics;
	}

	public String getPhone() {
		return phone;
	}

	public String getWeixin() {
		return weixin;
	}

	/**
	 * One of the few setters, used to change the user's own WeChat id after loading.
	 */
	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getToWeixin() {
		return toWeixin;
	}

	/**
	 * Records the WeChat id obtained by purchase.
	 */
	public void setToWeixin(String toWeixin) {
		this.toWeixin = toWeixin;
	}

	public String getWxPricing() {
		return wxPricing;
	}

	public Integer getPurchaseState() {
		return purchaseState;
	}

	/**
	 * Per the field note, 1 marks the other user's WeChat as already bought.
	 */
	public void setPurchaseState(Integer purchaseState) {
		this.purchaseState = purchaseState;
	}

	public String getBalance() {
		return balance;
	}

	public int getBindWx() {
		return bindWx;
	}

	public Long getHotScore() {
		return hotScore;
	}

	public Integer getEvaluationCount() {
		return evaluationCount;
	}

	public long getPositiveCount() {
		return positiveCount;
	}

	public long getNegativeCount() {
		return negativeCount;
	}

	public String getNoticeCount() {
		return noticeCount;
	}

	public int getBuyWeixinCount() {
		return buyWeixinCount;
	}

	public int getNickDay() {
		return nickDay;
	}

	public int getHeightDay() {
		return heightDay;
	}

	public int getBirthdayDay() {
		return birthdayDay;
	}

	public int getWeixinCount() {
		return weixinCount;
	}

	public int getGenderCount() {
		return genderCount;
	}

	public int getBuyStatus() {
		return buyStatus;
	}

	public String getCoin() {
		return coin;
	}

	public int getState() {
		return state;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public String getUnionId() {
		return unionId;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getAuthCode() {
		return authCode;
	}

	public String getPassword() {
		return password;
	}

	public String getSource() {
		return source;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public String getWechatUrl() {
		return wechatUrl;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * No setter exists in this class, so the file is null unless another path assigns it.
	 */
	public File getHeadImg() {
		return headImg;
	}
}
