/*
 * Wraps three notice endpoints on BasicClient.post: marking notices as read, paging through all
 * notices, and fetching the unread ones. Each call builds a form that starts with access_token and
 * userId. The reply is decoded either into a list of Notice or into an untyped Object payload.
 */
package com.belvinia.youkong;

import com.google.gson.reflect.TypeToken;
import com.belvinia.client.BasicClient;
import com.belvinia.youkong.config.NoticeClientServiceURL;
import com.squareup.mimecraft.FormEncoding;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class NoticeClient extends BasicClient {

	protected static final Type OBJECT_TYPE = new TypeToken<ResponseResult<Object>>() {}
	.getType();
	protected static final Type NOTICES_TYPE = new TypeToken<ResponseResult<List<Notice>>>() {}.getType();
	
	public NoticeClient() {}
	
	/**
	 * 设置未读消息为已读
	 * @param access_token
	 * @param userId		    用户ID
	 * @param ids			    消息ID(多个逗号隔开)
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<Object> setUnreadNotice(String access_token, String userId,
			String ids) throws IOException {
		FormEncoding.Builder fromBuilder = new FormEncoding.Builder();
		fromBuilder.add("access_token", access_token);
		fromBuilder.add("userId", userId);
		// ids is sent as one comma-separated string, for example "3,7,12". The client neither
		// splits it nor checks it.
		fromBuilder.add("ids", ids);
		ResponseResult<Object> response = post(NoticeClientServiceURL.SET_UNREAD_NOTICE,
				fromBuilder, OBJECT_TYPE);
		return response;
	}
	/**
	 * 查看所有的消息
	 * @param access_token
	 * @param userId			用户ID
	 * @param start				起始页码
	 * @param size			  	每页数据量
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<List<Notice>> getNotice(String access_token, String userId,
			String start,String size) throws IOException {
		FormEncoding.Builder fromBuilder = new FormEncoding.Builder();
		fromBuilder.add("access_token", access_token);
		fromBuilder.add("userId", userId);
		// start and size are strings and are added as given, with no null check, unlike the
		// Integer paging arguments in PaymentClient.
		fromBuilder.add("start", start);
		fromBuilder.add("size", size);
		ResponseResult<List<Notice>> response = post(NoticeClientServiceURL.GET_NOTICE,
				fromBuilder, NOTICES_TYPE);
		return response;
	}
	
	/**
	 * 查看所有的未读消息
	 * @param access_token
	 * @param userId			用户ID
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<List<Notice>> getUnreadNotice(String access_token, String userId) throws IOException {
		FormEncoding.Builder fromBuilder = new FormEncoding.Builder();
		fromBuilder.add("access_token", access_token);
		fromBuilder.add("userId", userId);
		// The isRead=0 filter is fixed here, so this method cannot fetch notices that are already
		// read. getNotice sends no such filter.
		fromBuilder.add("isRead", "0");
		ResponseResult<List<Notice>> response = post(NoticeClientServiceURL.GET_UNREAD_NOTICE,
				fromBuilder, NOTICES_TYPE);
		return response;
	}

}
