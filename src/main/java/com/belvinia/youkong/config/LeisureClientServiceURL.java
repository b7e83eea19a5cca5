/*
 * Declares the leisure index and ranking endpoints as shared constants, each built from client
 * type 10, a two-slot %s URL template and the YouKong server type.
 */
package com.belvinia.youkong.config;

import com.belvinia.Constant;
import com.belvinia.client.ServiceURL;

public class LeisureClientServiceURL extends ServiceURL {

	public static final LeisureClientServiceURL INDEX = new LeisureClientServiceURL(
			10, "http://%s:%s/leisure/index.json");
	public static final LeisureClientServiceURL RANKING = new LeisureClientServiceURL(
			10, "http://%s:%s/leisure/ranking.json");

	public LeisureClientServiceURL(int clientType, String serverURL) {
		super(clientType, serverURL, Constant.SERVER_TYPE_YOU_KONG);
	}

}
