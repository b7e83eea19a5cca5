/*
 * Collects the payment endpoints as static constants: pricing updates, balance and account detail
 * queries, charge orders, purchases, withdrawal and order state lookup. Every one uses client type
 * 10 and a URL template with two %s slots. The shared constructor fixes the server type to
 * YouKong, so callers only pick a constant.
 */
package com.belvinia.youkong.config;

import com.belvinia.Constant;
import com.belvinia.client.ServiceURL;

public class PaymentClientServiceURL extends ServiceURL {

	public static final PaymentClientServiceURL UPDATE_WEIXIN_PRICING = new PaymentClientServiceURL(
			10, "http://%s:%s/payment/updateWeixinPricing.json");
	public static final PaymentClientServiceURL GET_ACCOUNT_BALANCE = new PaymentClientServiceURL(
			10, "http://%s:%s/payment/getAccountBalance.json");
	public static final PaymentClientServiceURL CREATE_CHARGE_ORDER = new PaymentClientServiceURL(
			10, "http://%s:%s/payment/createChargeOrder.json");
	public static final PaymentClientServiceURL GET_ACCOUNT_DETAILS = new PaymentClientServiceURL(
			10, "http://%s:%s/payment/getAccountDetails.json");
	public static final PaymentClientServiceURL BUY_WEIXIN = new PaymentClientServiceURL(
			10, "http://%s:%s/payment/buyWeixin.json");
	public static final PaymentClientServiceURL COPY_OPEN_WEIXIN = new PaymentClientServiceURL(
			10, "http://%s:%s/payment/copyOpenWeixin.json");
	/**
	 * The constant name splits the word, but the path is the single segment withdraw.json.
	 */
	public static final PaymentClientServiceURL WITH_DRAW = new PaymentClientServiceURL(
			10, "http://%s:%s/payment/withdraw.json");
	public static final PaymentClientServiceURL GET_PAY_ORDER_STATE = new PaymentClientServiceURL(
			10, "http://%s:%s/payment/getPayOrderState.json");


	public PaymentClientServiceURL(int clientType, String serverURL) {
		super(clientType, serverURL, Constant.SERVER_TYPE_YOU_KONG);
	}

}
