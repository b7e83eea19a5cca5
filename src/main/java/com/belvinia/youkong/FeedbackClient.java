/*
 * Sends feedback, appeals and reports to the server through BasicClient's post helpers, and each
 * reply is decoded into a ResponseResult with an untyped Object payload. The text-only calls build
 * a FormEncoding form. The two calls that can carry up to three attachments put their fields in
 * one map and the non-null files in another, under the fixed keys file1, file2 and file3. Both
 * maps then go to a post overload that takes files. Every call sends access_token and userId.
 */
package com.belvinia.youkong;

import com.google.gson.reflect.TypeToken;
import com.belvinia.client.BasicClient;
import com.belvinia.youkong.config.FeedbackClientServiceURL;
import com.squareup.mimecraft.FormEncoding;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class FeedbackClient extends BasicClient {

	/**
	 * All four calls decode with this type, so the payload comes back as whatever Gson builds from
	 * untyped JSON, such as maps, lists, strings or doubles.
	 */
	protected static final Type OBJECT_TYPE = new TypeToken<ResponseResult<Object>>() {}
	.getType();

	public FeedbackClient() {}
	
	/**
	 * 反馈接口
	 * @param userId			    用户id
	 * @param phone			        手机串号
	 * @param content			    反馈内容
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<Object> feedback(String access_token, String userId,
			String phone,String content) throws IOException {
		// The fields go into the form in this order and are posted to the FEEDBACK endpoint. phone
		// is sent exactly as given.
		FormEncoding.Builder fromBuilder = new FormEncoding.Builder();
		fromBuilder.add("access_token", access_token);
		fromBuilder.add("userId", userId);
		fromBuilder.add("phone", phone);
		fromBuilder.add("content", content);
		ResponseResult<Object> response = post(FeedbackClientServiceURL.FEEDBACK,
				fromBuilder, OBJECT_TYPE);
		return response;
	}
	
	
	/**
	 * 反馈接口
	 * @param userId			    用户id
	 * @param phone			        手机串号
	 * @param content			    反馈内容
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<Object> normalFeedback(String access_token, String userId,
			String phone,String content,File file1,File file2,File file3) throws IOException {
		// A plain map is used here instead of FormEncoding because the file-upload post overload
		// takes the text fields and the files as separate maps.
		Map<String,String> formParams = new HashMap<String,String>();
		formParams.put("access_token", access_token);
		formParams.put("userId", userId);
		formParams.put("phone", phone);
		formParams.put("content", content);
		
		Map<String, File> files = new HashMap<String, File>();
		// Each attachment is added only when it is non-null. For example, passing only file2 sends
		// one part named file2 and no file1 or file3 part.
		if(file1 != null){
			files.put("file1", file1);
		}
		if(file2 != null){
			files.put("file2", file2);
		}
		if(file3 != null){
			files.put("file3", file3);
		}
		ResponseResult<Object> response = post(FeedbackClientServiceURL.NORMALFEEDBACK,formParams,files,
				OBJECT_TYPE);
		return response;
	}
	
	/**
	 * 申诉接口
	 * @param access_token
	 * @param userId				  用户id
	 * @param toUserId				  对谁申诉  
	 * @param phone			          电话
	 * @param content			      申诉内容
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<Object> appeal(String access_token, String userId,String toUserId,
			String phone,String content,File file1,File file2,File file3) throws IOException {
		// Builds the same fields as normalFeedback plus toUserId, and the three files follow the
		// same non-null rule.
		Map<String,String> formParams = new HashMap<String,String>();
		formParams.put("access_token", access_token);
		formParams.put("userId", userId);
		formParams.put("toUserId", toUserId);
		formParams.put("phone", phone);
		formParams.put("content", content);
		
		Map<String, File> files = new HashMap<String, File>();
		if(file1 != null){
			files.put("file1", file1);
		}
		if(file2 != null){
			files.put("file2", file2);
		}
		if(file3 != null){
			files.put("file3", file3);
		}
		ResponseResult<Object> response = post(FeedbackClientServiceURL.APPEAL,formParams,files,
				OBJECT_TYPE);
		return response;
	}
	
	/**
	 * 举报接口
	 * @param access_token
	 * @param userId				   举报人用户id
	 * @param toUserId                 被举报人id,没有传null或0
	 * @param content			       举报原因
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<Object> report(String access_token, String userId,String toUserId,
			String content) throws IOException {
		FormEncoding.Builder fromBuilder = new FormEncoding.Builder();
		fromBuilder.add("access_token", access_token);
		fromBuilder.add("userId", userId);
		// toUserId is sent unchanged, including when the caller passes 0 to mean there is no
		// target.
		fromBuilder.add("toUserId", toUserId);
		fromBuilder.add("content", content);
		ResponseResult<Object> response = post(FeedbackClientServiceURL.REPORT,
				fromBuilder, OBJECT_TYPE);
		return response;
	}

}
