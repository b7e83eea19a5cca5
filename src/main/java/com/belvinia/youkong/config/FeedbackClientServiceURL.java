/*
 * Defines four feedback-related endpoint constants, each built with client type 10 and a URL
 * template holding two %s slots, with the constructor fixing the server type to YouKong.
 */
package com.belvinia.youkong.config;

import com.belvinia.Constant;
import com.belvinia.client.ServiceURL;

public class FeedbackClientServiceURL extends ServiceURL {

	public static final FeedbackClientServiceURL FEEDBACK = new FeedbackClientServiceURL(
			10, "http://%s:%s/feedback/feedback.json");
	/**
	 * 平台反馈
	 */
	public static final FeedbackClientServiceURL NORMALFEEDBACK = new FeedbackClientServiceURL(
			10, "http://%s:%s/feedback/normalFeedback.json");
	public static final FeedbackClientServiceURL APPEAL = new FeedbackClientServiceURL(
			10, "http://%s:%s/feedback/appeal.json");
	/**
	 * Unlike the other constants here, this path sits under /user rather than /feedback.
	 */
	public static final FeedbackClientServiceURL REPORT = new FeedbackClientServiceURL(
			10, "http://%s:%s/user/report.json");
	
	public FeedbackClientServiceURL(int clientType, String serverURL) {
		super(clientType, serverURL, Constant.SERVER_TYPE_YOU_KONG);
	}

}
