/*
 * Fixed endpoint descriptors, each a singleton that pairs a numeric code with a URL format string
 * and a service type, all handed to ServiceURL. Every template begins with two %s slots for host
 * and port. STOP and the two message-fetch templates add two more slots, for the c and cid query
 * values. Because both constructors are private, these nine constants are the only instances.
 */
package com.belvinia.im.config;

import com.belvinia.Constant;
import com.belvinia.client.ServiceURL;

/**
 * Codes rise in steps of 10, from ABOUT at 10 to UNACKED_MESSAGE at 90.
 */
public class IMClientServiceURL extends ServiceURL {

	// 获取版本信息
	public static final IMClientServiceURL ABOUT = new IMClientServiceURL(10,
			"http://%s:%s/about");

	// 首页
	public static final IMClientServiceURL HOME = new IMClientServiceURL(20,
			"http://%s:%s");

	// ping 服务器
	public static final IMClientServiceURL PING = new IMClientServiceURL(30,
			"http://%s:%s/ping");
	
	//停止服务
	public static final IMClientServiceURL STOP = new IMClientServiceURL(40, "http://%s:%s/admin/api/internal/stop?c=%s&cid=%s");
	
	//设置日志级别
	public static final IMClientServiceURL SET_LOG_LEVEL = new IMClientServiceURL(50, "http://%s:%s/admin/api/internal/params/log_level");
	
	//申请客户端key
	public static final IMClientServiceURL ALLOC_CLIENT_KEY = new IMClientServiceURL(60, "http://%s:%s/admin/api/internal/alloc_client_key");
	
	//发送消息
	public static final IMClientServiceURL SEND_MESSAGE = new IMClientServiceURL(70, "http://%s:%s/m/api/internal/send_message", Constant.SERVER_TYPE_MESSAGE_SHORT);
	
	//获取消息
	public static final IMClientServiceURL MESSAGES = new IMClientServiceURL(80, "http://%s:%s/m/api/internal/messages?c=%s&cid=%s", Constant.SERVER_TYPE_MESSAGE_SHORT);
	
	//获取未通知过的未读消息
	public static final IMClientServiceURL UNACKED_MESSAGE = new IMClientServiceURL(90, "http://%s:%s/m/api/internal/messages/unacked?c=%s&cid=%s", Constant.SERVER_TYPE_MESSAGE_SHORT);


	// 用type值填充
	private IMClientServiceURL(int code, String url, int serviceTyp) {
		// The message endpoints pass SERVER_TYPE_MESSAGE_SHORT.
		super(code, url, serviceTyp);
	}

	/**
	 * The admin and health endpoints use this form, which fixes the service type at SERVER_TYPE_USER.
	 */
	private IMClientServiceURL(int code, String url) {
		super(code, url, Constant.SERVER_TYPE_USER);
	}

}
