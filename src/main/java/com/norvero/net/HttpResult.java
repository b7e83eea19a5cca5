/*
 * Plain mutable holder for a request outcome. The codes start at 0 and the message at null until
 * set, and no field is checked against another.
 */
package com.norvero.net;

/**
 * 网络请求结果: resultCode 1成功 2失败, 失败时带failCode和failMessage
 */
public class HttpResult {

	private int resultCode;
	private int failCode;
	private String failMessage;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getFailCode() {
		return failCode;
	}

	public void setFailCode(int failCode) {
		this.failCode = failCode;
	}

	public String getFailMessage() {
		return failMessage;
	}

	public void setFailMessage(String failMessage) {
		this.failMessage = failMessage;
	}
}
