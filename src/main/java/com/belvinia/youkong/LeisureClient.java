package com.belvinia.youkong;

import com.google.gson.reflect.TypeToken;
import com.belvinia.client.BasicClient;
import com.belvinia.youkong.config.LeisureClientServiceURL;
import com.squareup.mimecraft.FormEncoding;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Client for the home feed and the rankings. Every argument is a String passed to the form
 * unchanged.
 */
public class LeisureClient extends BasicClient {

	protected static final Type USER_TYPE = new TypeToken<ResponseResult<List<User>>>() {}
			.getType();

	/**
	 * The week and month tokens let the one RANKING endpoint decode into UserWeek or UserMouth.
	 * Each token must match the dateType that goes with it.
	 */
	protected static final Type USER_TYPE_WEEK = new TypeToken<ResponseResult<List<UserWeek>>>() {}
			.getType();
	protected static final Type USER_TYPE_MOUTH = new TypeToken<ResponseResult<List<UserMouth>>>() {}
			.getType();
	
	public LeisureClient() {}
	/**
	 * 用户首页
	 * @param userId			 用户ID
	 * @param start				 起始页码
	 * @param size			     每页数据量
	 * @param version			 版本号
	 * @param gender			 性别(女： 0 男： 1)
	 * @param distance			 距离
	 * @param lng				 经度
	 * @param lat				 纬度
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<List<User>> index(String access_token, String userId,
			String start,String size,String version,String gender,String distance,String lng,String lat) throws IOException {
		// There are no null checks here, so every argument, including lng and lat, goes into the
		// form as given. For gender, 0 means female and 1 male.
		FormEncoding.Builder fromBuilder = new FormEncoding.Builder();
		fromBuilder.add("access_token", access_token);
		fromBuilder.add("userId", userId);
		fromBuilder.add("start", start);
		fromBuilder.add("size", size);
		fromBuilder.add("version", version);
		fromBuilder.add("gender", gender);
		fromBuilder.add("distance", distance);
		fromBuilder.add("lng", lng);
		fromBuilder.add("lat", lat);
		ResponseResult<List<User>> response = post(LeisureClientServiceURL.INDEX,
				fromBuilder, USER_TYPE);
		return response;
	}
	
	/**
	 * 排行榜
	 * @param access_token
	 * @param userId			 用户ID
	 * @param dateType			 日期类型(默认日:0,周：1,月：2)
	 * @param start				 起始页码
	 * @param size			     每页数据量
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<List<User>> ranking(String access_token, String userId,String dateType,
			String start,String size) throws IOException {
		// The dateType is 0 for day, 1 for week and 2 for month. This method always decodes into
		// List<User>, whatever dateType is sent.
		FormEncoding.Builder fromBuilder = new FormEncoding.Builder();
		fromBuilder.add("access_token", access_token);
		fromBuilder.add("userId", userId);
		fromBuilder.add("start", start);
		fromBuilder.add("size", size);
		fromBuilder.add("dateType", dateType);
		ResponseResult<List<User>> response = post(LeisureClientServiceURL.RANKING,
				fromBuilder, USER_TYPE);
		return response;
	}
	
	/**
	 * 周排行榜
	 * @param access_token
	 * @param userId			 用户ID
	 * @param start				 起始页码
	 * @param size			     每页数据量
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<List<UserWeek>> rankingWeek(String access_token, String userId,
			String start,String size) throws IOException {
		FormEncoding.Builder fromBuilder = new FormEncoding.Builder();
		fromBuilder.add("access_token", access_token);
		fromBuilder.add("userId", userId);
		fromBuilder.add("start", start);
		fromBuilder.add("size", size);
		// The fixed "1" asks RANKING for the week list. It must stay paired with USER_TYPE_WEEK,
		// or the fields will not map.
		fromBuilder.add("dateType", "1");
		ResponseResult<List<UserWeek>> response = post(LeisureClientServiceURL.RANKING,
				fromBuilder, USER_TYPE_WEEK);
		return response;
	}
	
	/**
	 * 月排行榜
	 * @param access_token
	 * @param userId			 用户ID
	 * @param start				 起始页码
	 * @param size			     每页数据量
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<List<UserMouth>> rankingMouth(String access_token, String userId,
			String start,String size) throws IOException {
		FormEncoding.Builder fromBuilder = new FormEncoding.Builder();
		fromBuilder.add("access_token", access_token);
		fromBuilder.add("userId", userId);
		fromBuilder.add("start", start);
		fromBuilder.add("size", size);
		// The fixed "2" asks for the month list, which is decoded with USER_TYPE_MOUTH.
		fromBuilder.add("dateType", "2");
		ResponseResult<List<UserMouth>> response = post(LeisureClientServiceURL.RANKING,
				fromBuilder, USER_TYPE_MOUTH);
		return response;
	}
	
}
