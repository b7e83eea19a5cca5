/*
 * Data holder for a payment order as returned by the payment client. The status code, cash amount
 * and coin count are all kept as strings. It also holds a charge order number and the payment data
 * for a third-party payment call, either as one string or as a WeChat key/value map.
 */
package com.belvinia.youkong;

import java.util.Map;

/**
 * 订单
 */
public class Order extends BaseMoel{
	/**
	 * 状态 (100->购币，200->提现，300->购买微信，400->分享微信，500->打赏,510->打赏,511->打赏,512->打赏,520->打赏 600->提现)
	 */
	private String status;
	/**
	 * 金额
	 */
	private String cash;
	/**
	 * 头币
	 */
	private String coin;
	/**
	 * 付费编号
	 */
	private String chargeOrderNo;
	/**
	 * 付费字符串(请求第三方支付接口所需参数)
	 */
	private String payInfo;
	/**
	 * 微信支付
	 */
	private Map<String,String> wxPayInfo;
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCash() {
		return cash;
	}
	public void setCash(String cash) {
		this.cash = cash;
	}
	
	public String getCoin() {
		return coin;
	}
	public void setCoin(String coin) {
		this.coin = coin;
	}
	public String getChargeOrderNo() {
		return chargeOrderNo;
	}
	public void setChargeOrderNo(String chargeOrderNo) {
		this.chargeOrderNo = chargeOrderNo;
	}
	public String getPayInfo() {
		return payInfo;
	}
	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}
	/**
	 * The map is returned and stored by reference, so changes made through it show up in this
	 * order.
	 */
	public Map<String, String> getWxPayInfo() {
		return wxPayInfo;
	}
	public void setWxPayInfo(Map<String, String> wxPayInfo) {
		this.wxPayInfo = wxPayInfo;
	}
	
}
