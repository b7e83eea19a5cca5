package com.belvinia.youkong;

import com.google.gson.reflect.TypeToken;
import com.belvinia.client.BasicClient;
import com.belvinia.youkong.config.EvaluationClientServiceURL;
import com.squareup.mimecraft.FormEncoding;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Client for the evaluation endpoints. Each method posts a form and decodes the body with one of
 * the Type tokens below.
 */
public class EvaluationClient extends BasicClient {

	/**
	 * The anonymous TypeToken subclass keeps the full generic type that erasure would drop, so
	 * Gson can build ResponseResult<Evaluation> and not a bare map.
	 */
	protected static final Type EVALUATION_TYPE = new TypeToken<ResponseResult<Evaluation>>() {}.getType();
	
	protected static final Type EVALUATIONS_TYPE = new TypeToken<ResponseResult<List<Evaluation>>>() {}.getType();
	protected static final Type OBJECT_TYPE = new TypeToken<ResponseResult<Object>>() {}.getType();
	
	/**
	 * 	添加评论
	 * @param access_token
	 * @param userId					用户ID
	 * @param toUserId					被评论用户ID 
	 * @param toWeixin					被评论用户微信ID
	 * @param content					评论内容
	 * @param evaluation                评分
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<Evaluation> addEvaluation(String access_token, String userId, String toUserId, String toWeixin,String content,String evaluation) throws IOException {
		// Every field is added as given, with no null checks. The score travels as the String the
		// caller passes.
		FormEncoding.Builder fromBuilder = new FormEncoding.Builder();
		fromBuilder.add("access_token", access_token);
		fromBuilder.add("userId",userId);
		fromBuilder.add("toUserId", toUserId);
		fromBuilder.add("toWeixin", toWeixin);
		fromBuilder.add("content", content);
		fromBuilder.add("evaluation", evaluation);
		// The element type comes only from EVALUATION_TYPE.
		ResponseResult<Evaluation> response = post(EvaluationClientServiceURL.ADD_EVALUATION, fromBuilder, EVALUATION_TYPE);
		return response;
	}
	/**
	 * 显示自己的评论列表
	 * @param access_token
	 * @param userId				用户ID
	 * @param start					开始位置
	 * @param size					新查询的数据数量
	 * @param type					2: 来自别人的评论  1： 别人对自己的评论  0： 自己的评论 null:所有
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<List<Evaluation>> getMyEvaluation(String access_token, String userId, Integer start, Integer size,String type) throws IOException {
		FormEncoding.Builder fromBuilder = new FormEncoding.Builder();
		fromBuilder.add("access_token", access_token);
		fromBuilder.add("userId",userId);
		// The start and size fields are left out of the form when null.
		if (null != start) {
			fromBuilder.add("start", start.toString());
		}
		if (null != size) {
			fromBuilder.add("size", size.toString());
		}
		// A null type omits the field, which the doc above takes to mean all evaluations. Values 0
		// to 2 select the narrower lists.
		if(type!=null) fromBuilder.add("type", type);
		ResponseResult<List<Evaluation>> response = post(EvaluationClientServiceURL.GET_MY_EVALUATION, fromBuilder, EVALUATIONS_TYPE);
		return response;
	}
	
	/**
	 * 显示自己的评论列表
	 * @param access_token
	 * @param userId				用户ID
	 * @param start					开始位置
	 * @param size					新查询的数据数量
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<List<Evaluation>> getMyEvaluation(String access_token, String userId, Integer start, Integer size) throws IOException {
		// Calls the five-argument form with a null type, so it asks for all kinds.
		return getMyEvaluation(access_token,userId,start,size,null);
	}
	
	/**
	 * 查看他人的评论
	 * @param access_token
	 * @param userId			查询者的ID
	 * @param toUserId			被查询人的ID
	 * @param type				他人评论类型 1： 别人对自己的评论   0:自己的评论
	 * @param start				开始位置
	 * @param size				新查询的数据数量
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<List<Evaluation>> getHisEvaluation(String access_token, String userId, String toUserId, Integer type, Integer start,Integer size) throws IOException {
		FormEncoding.Builder fromBuilder = new FormEncoding.Builder();
		fromBuilder.add("access_token", access_token);
		fromBuilder.add("userId",userId);
		fromBuilder.add("toUserId", toUserId);
		// Here type is an Integer sent through toString. Only 0 and 1 are documented for this
		// call.
		if (null != type) {
			fromBuilder.add("type", type.toString());
		}
		if (null != start) {
			fromBuilder.add("start", start.toString());
		}
		if (null != size) {
			fromBuilder.add("size", size.toString());
		}
		ResponseResult<List<Evaluation>> response = post(EvaluationClientServiceURL.GET_HIS_EVALUATION, fromBuilder, EVALUATIONS_TYPE);
		return response;
	}

}
