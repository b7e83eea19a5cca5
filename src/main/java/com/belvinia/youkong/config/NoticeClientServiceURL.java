/*
 * Provides three notice endpoint constants, for setting and fetching unread notices and for
 * fetching notices. Each uses client type 10 and a URL template with two %s slots, and gets the
 * YouKong server type from the constructor.
 */
package com.belvinia.youkong.config;

import com.belvinia.Constant;
import com.belvinia.client.ServiceURL;

public class NoticeClientServiceURL extends ServiceURL {

	public static final NoticeClientServiceURL SET_UNREAD_NOTICE = new NoticeClientServiceURL(
			10, "http://%s:%s/notice/setUnreadNotice.json");
	public static final NoticeClientServiceURL GET_UNREAD_NOTICE = new NoticeClientServiceURL(
			10, "http://%s:%s/notice/getUnreadNotice.json");
	public static final NoticeClientServiceURL GET_NOTICE = new NoticeClientServiceURL(
			10, "http://%s:%s/notice/getNotice.json");


	public NoticeClientServiceURL(int clientType, String serverURL) {
		super(clientType, serverURL, Constant.SERVER_TYPE_YOU_KONG);
	}

}
