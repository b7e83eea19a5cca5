/*
 * Holds the evaluation endpoint constants, each pairing client type 10 with a URL template that
 * has two %s slots, and tagging every instance with the YouKong server type through the shared
 * constructor.
 */
package com.belvinia.youkong.config;

import com.belvinia.Constant;
import com.belvinia.client.ServiceURL;

public class EvaluationClientServiceURL extends ServiceURL {

	public static final EvaluationClientServiceURL ADD_EVALUATION = new EvaluationClientServiceURL(
			10, "http://%s:%s/evaluation/addEvaluation.json");
	public static final EvaluationClientServiceURL GET_MY_EVALUATION = new EvaluationClientServiceURL(
			10, "http://%s:%s/evaluation/getMyEvaluation.json");
	public static final EvaluationClientServiceURL GET_HIS_EVALUATION = new EvaluationClientServiceURL(
			10, "http://%s:%s/evaluation/getHisEvaluation.json");


	public EvaluationClientServiceURL(int clientType, String serverURL) {
		super(clientType, serverURL, Constant.SERVER_TYPE_YOU_KONG);
	}

}
