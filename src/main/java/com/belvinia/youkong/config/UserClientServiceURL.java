/*
 * Lists the user endpoints as static constants, each fixing a client type and a URL template for
 * one request. Client types differ by group: the auth-code, sign-up, login, password reset and
 * quit calls use 10, while most calls after the token marker use 420. PROFILE uses 220, and its
 * template has three %s slots, the third filling the token query parameter, with a path that is
 * not a .json endpoint. The constructor always attaches the YouKong server type.
 */
package com.belvinia.youkong.config;

import com.belvinia.Constant;
import com.belvinia.client.ServiceURL;

public class UserClientServiceURL extends ServiceURL {

	public static final UserClientServiceURL SEND_AUTH_CODE = new UserClientServiceURL(
			10, "http://%s:%s/user/sendAuthCode.json");
	public static final UserClientServiceURL SEND_VOICE_AUTH_CODE = new UserClientServiceURL(
			10, "http://%s:%s/user/sendVoiceAuthCode.json");
	/**
	 * The constant is named for checking a code, but the path it targets is
	 * validatorAuthCode.json.
	 */
	public static final UserClientServiceURL CHECK_AUTH_CODE = new UserClientServiceURL(
			10, "http://%s:%s/user/validatorAuthCode.json");
	public static final UserClientServiceURL REGISTER = new UserClientServiceURL(
			10, "http://%s:%s/user/register.json");
	public static final UserClientServiceURL REGISTER_SUBMIT_WEIXIN = new UserClientServiceURL(
			10, "http://%s:%s/user/registerSubmitWeixin.json");
	public static final UserClientServiceURL LOGIN = new UserClientServiceURL(
			10, "http://%s:%s/user/login.json");
	public static final UserClientServiceURL WEIXINLOGIN = new UserClientServiceURL(
			10, "http://%s:%s/user/weixinLogin.json");
	public static final UserClientServiceURL RESET_PASSWORD = new UserClientServiceURL(
			10, "http://%s:%s/user/resetPassword.json");
	public static final UserClientServiceURL QUIT = new UserClientServiceURL(
			10, "http://%s:%s/user/quit.json");
	
	// token
	/**
	 * 我的资料
	 */
	public static final UserClientServiceURL USER_SELF_DETAIL_INFO = new UserClientServiceURL(
			420, "http://%s:%s/user/userSelfDetailInfo.json");
	/**
	 * 卖家资料
	 */
	public static final UserClientServiceURL USER_BUSINESS_INFO = new UserClientServiceURL(
			420, "http://%s:%s/user/userBusinessInfo.json");
	/**
	 * 更新资料
	 */
	public static final UserClientServiceURL UPDATE_DETAIL_INFO = new UserClientServiceURL(
			420, "http://%s:%s/user/updateDetailInfo.json");
	/**
	 * 删除图片
	 */
	public static final UserClientServiceURL DEL_USER_SELF_PIC = new UserClientServiceURL(
			420, "http://%s:%s/user/delUserSelfPic.json");
	
	public static final UserClientServiceURL UPLOAD_USER_SELF_PIC = new UserClientServiceURL(
			420, "http://%s:%s/user/uploadUserSelfPic.json");
	public static final UserClientServiceURL UPLOAD_HEAD = new UserClientServiceURL(
			420, "http://%s:%s/user/uploadHead.json");
	
	public static final UserClientServiceURL PURCHASE_WEIXIN = new UserClientServiceURL(
			420, "http://%s:%s/user/purchaseWeixin.json");
	/**
	 * Although it follows the token group, this constant uses client type 10, like the sign-up and
	 * login calls.
	 */
	public static final UserClientServiceURL UPDATE_BUY_STATUS = new UserClientServiceURL(
			10, "http://%s:%s/user/updateBuyStatus.json");
	// 简单的
	public static final UserClientServiceURL PROFILE = new UserClientServiceURL(
			220, "http://%s:%s/u/api/profile?token=%s");

	public UserClientServiceURL(int clientType, String serverURL) {
		super(clientType, serverURL, Constant.SERVER_TYPE_YOU_KONG);
	}

}
