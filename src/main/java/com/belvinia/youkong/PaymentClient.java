/*
 * Calls the payment endpoints through BasicClient.post: pricing, charge orders, balance,
 * transaction history, buying or sharing WeChat contacts, withdrawal and order-state lookup.
 * Replies decode as a ResponseResult of User, Order, a list of Order, or an untyped Object. Each
 * call sends access_token and userId first. Two methods return null without sending anything when
 * a required boxed argument is null, while others simply leave a null optional field out of the
 * form. httpFailure is overridden to turn an HTTP status into a small JSON body.
 */
package com.belvinia.youkong;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.belvinia.client.BasicClient;
import com.belvinia.youkong.config.PaymentClientServiceURL;
import com.squareup.mimecraft.FormEncoding;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class PaymentClient extends BasicClient {

	/**
	 * BASEMODE_TYPE is built from the same ResponseResult<User> token as USER_TYPE, so the two are
	 * equal Types.
	 */
	protected static final Type BASEMODE_TYPE = new TypeToken<ResponseResult<User>>() {}.getType();

	protected static final Type USER_TYPE = new TypeToken<ResponseResult<User>>() {}.getType();
	protected static final Type ORDER_TYPE = new TypeToken<ResponseResult<Order>>() {}.getType();
	protected static final Type OBJECT_TYPE = new TypeToken<ResponseResult<Object>>() {}.getType();
	protected static final Type ORDERS_TYPE = new TypeToken<ResponseResult<List<Order>>>() {}.getType();
	
	
	public PaymentClient() {}
	/**
	 * 设置微信价格
	 * @param access_token		令牌
	 * @param userId			用户id
	 * @param wxPricing  	微信价格            
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<User> updateWeixinPricing(String access_token, String userId, Long wxPricing) throws IOException {
		// A null price returns null at once with no network call, so callers must check for null
		// before reading the result.
		if(wxPricing!=null){
			FormEncoding.Builder fromBuilder = new FormEncoding.Builder();
			fromBuilder.add("access_token", access_token);
			fromBuilder.add("userId", userId);
			fromBuilder.add("wxPricing", wxPricing.toString());
			ResponseResult<User> response = post(PaymentClientServiceURL.UPDATE_WEIXIN_PRICING,
					fromBuilder, USER_TYPE);
			return response;
		}
		return null;
	}
	
	/**
	 * 创建充值订单接口
	 * @param access_token		令牌
	 * @param userId			用户id
	 * @param coin  	        金币的个数            
	 * @param channel           充值渠道
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<Order> createChargeOrder(String access_token, String userId, Integer coin, Integer channel) throws IOException {
		// Both coin and channel are required. If either is null the method returns null without
		// posting; for example, coin=100 with channel=null yields null.
		if(coin!=null && channel!= null){
			FormEncoding.Builder fromBuilder = new FormEncoding.Builder();
			fromBuilder.add("access_token", access_token);
			fromBuilder.add("userId", userId);
			fromBuilder.add("coin", coin.toString());
			fromBuilder.add("channel", channel.toString());
			ResponseResult<Order> response = post(PaymentClientServiceURL.CREATE_CHARGE_ORDER,
					fromBuilder, ORDER_TYPE);
			return response;
		}
		return null;
	}
	
	/**
	 * 查看余额接口
	 * @param access_token		令牌
	 * @param userId			用户id
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<User> getAccountBalance(String access_token, String userId) throws IOException {
		FormEncoding.Builder fromBuilder = new FormEncoding.Builder();
		fromBuilder.add("access_token", access_token);
		fromBuilder.add("userId", userId);
		ResponseResult<User> response = post(PaymentClientServiceURL.GET_ACCOUNT_BALANCE,
				fromBuilder, USER_TYPE);
		return response;
	}
	
	/**
	 * 查看交易记录
	 * @param access_token		令牌
	 * @param userId			用户id
	 * @param start				开始
	 * @param size			        数量
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<List<Order>> getAccountDetails(String access_token, String userId,Integer start, Integer size) throws IOException {
		FormEncoding.Builder fromBuilder = new FormEncoding.Builder();
		fromBuilder.add("access_token", access_token);
		fromBuilder.add("userId", userId);
		// start and size are optional, and a null one is left out of the form entirely rather than
		// sent as an empty value.
		if(null != start){
			fromBuilder.add("start",start.toString());
		}
		if(null != size){
			fromBuilder.add("size",size.toString());
		}
		// Only this call decodes a list, into Order items whose status field tells the kind of
		// transaction.
		ResponseResult<List<Order>> response = post(PaymentClientServiceURL.GET_ACCOUNT_DETAILS,
				fromBuilder, ORDERS_TYPE);
		return response;
	}
	
	/**
	 * 购买微信接口
	 * @param access_token		令牌
	 * @param userId			用户id
	 * @param toUserId			代表谁购买微信
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<User> buyWeixin(String access_token, String userId, String toUserId) throws IOException {
		FormEncoding.Builder fromBuilder = new FormEncoding.Builder();
		fromBuilder.add("access_token", access_token);
		fromBuilder.add("userId", userId);
		fromBuilder.add("toUserId", toUserId);
		// buyWeixin and copyOpenWeixin send identical forms and differ only in the endpoint they
		// post to.
		ResponseResult<User> response = post(PaymentClientServiceURL.BUY_WEIXIN,
				fromBuilder, USER_TYPE);
		return response;
	}
	
	/**
	 * 共享微信 并且购买微信
	 * @param access_token		令牌
	 * @param userId			用户id
	 * @param toUserId			代表谁购买微信
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<User> copyOpenWeixin(String access_token, String userId, String toUserId) throws IOException {
		FormEncoding.Builder fromBuilder = new FormEncoding.Builder();
		fromBuilder.add("access_token", access_token);
		fromBuilder.add("userId", userId);
		fromBuilder.add("toUserId", toUserId);
		ResponseResult<User> response = post(PaymentClientServiceURL.COPY_OPEN_WEIXIN,
				fromBuilder, USER_TYPE);
		return response;
	}
	
	/**
	 * 提现接口
	 * @param access_token		令牌
	 * @param userId			用户id
	 * @param coin			    提现金币数量
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<Object> withdraw(String access_token, String userId, Long coin) throws IOException {
		FormEncoding.Builder fromBuilder = new FormEncoding.Builder();
		fromBuilder.add("access_token", access_token);
		fromBuilder.add("userId", userId);
		// Unlike the pricing and charge-order calls, a null coin does not stop the call. The
		// request is still sent, just without a coin field.
		if(null != coin){
			fromBuilder.add("coin", coin.toString());
		}
		ResponseResult<Object> response = post(PaymentClientServiceURL.WITH_DRAW,
				fromBuilder, OBJECT_TYPE);
		return response;
	}
	
	/**
	 * 返回订单状态和其他信息
	 * @param access_token		令牌
	 * @param userId			用户id
	 * @param chargeOrderNo	    付费编号
	 * @return
	 * @throws IOException
	 */
	public ResponseResult<Object> getPayOrderState(String access_token, String userId, String chargeOrderNo) throws IOException {
		FormEncoding.Builder fromBuilder = new FormEncoding.Builder();
		fromBuilder.add("access_token", access_token);
		fromBuilder.add("userId", userId);
		fromBuilder.add("chargeOrderNo", chargeOrderNo);
		// The order state is decoded as an untyped Object, so callers get Gson's generic maps
		// rather than an Order.
		ResponseResult<Object> response = post(PaymentClientServiceURL.GET_PAY_ORDER_STATE,
				fromBuilder, OBJECT_TYPE);
		return response;
	}
	
	/**
	 * Replaces BasicClient's version and returns only this JSON text, with a result object holding
	 * a code and nothing else.
	 */
	@Override
	public String httpFailure(int code) {
		JsonObject responseResult = new JsonObject();
        JsonObject result = new JsonObject();
        // The code is stored as a JSON string because "" + code turns the int into text first. For
        // example, 404 gives {"result":{"code":"404"}}.
        result.addProperty("code", "" + code);
        responseResult.add("result", result);
        return responseResult.toString();
	}
}
