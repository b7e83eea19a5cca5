package com.belvinia.youkong.config;

import com.belvinia.client.ServiceURL;

public class LeisureClientServiceURL extends ServiceURL {

	public static final LeisureClientServiceURL INDEX = new LeisureClientServiceURL(
			10, "http://%s:%s/leisure/index.json");
	public static final LeisureClientServiceURL RANKING = new LeisureClientServiceURL(
			10, "http://%s:%s/leisure/ranking.json");

	public LeisureClientServiceURL(int clientType, String serverURL) {
		super(clientType, serverURL, 8);
	}

}
