/*
 * Adds a parsed JSON body to the HttpResult outcome fields; it is null until set.
 */
package com.norvero.net;

import org.json.JSONObject;

/**
 * 返回json的请求结果
 */
public class HttpResultJson extends HttpResult {

	private JSONObject json;

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}
}
