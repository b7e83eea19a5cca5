/*
 * Youkong reply body: a string code, info text, and a payload typed T for both data and results,
 * so the caller's T has to fit whichever of the two a reply fills.
 */
package com.belvinia.youkong;

/**
 * 返回结果："99999" 为成功，info 是提示；单个对象放在 data，列表放在 results
 */
public class Result<T> {
	private String code;
	private String info;
	private T data;
	private T results;

	public String getCode() {
		return code;
	}

	public String getInfo() {
		return info;
	}

	public T getData() {
		return data;
	}

	public T getResults() {
		return results;
	}
}
