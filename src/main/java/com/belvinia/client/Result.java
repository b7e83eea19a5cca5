/*
 * Generic holder for a management-service reply: an int code and a typed resp body.
 */
package com.belvinia.client;

/**
 * 管理服务的返回：{"code":0,"resp":{...}}；请求失败时为 {"code":500}
 */
public class Result<T> {
	private int code;
	private T resp;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public T getResp() {
		return resp;
	}

	public void setResp(T resp) {
		this.resp = resp;
	}
}
