/*
 * Outer reply wrapper whose single result field holds the youkong Result with code, info and
 * payload.
 */
package com.belvinia.youkong;

/**
 * 接口返回的外层：{"result":{"code":"99999","info":"...","data":{...},"results":[...]}}
 */
public class ResponseResult<T> {
	private Result<T> result;

	public Result<T> getResult() {
		return result;
	}
}
