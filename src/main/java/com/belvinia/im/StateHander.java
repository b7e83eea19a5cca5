/*
 * Callback that takes an int code when the connection state changes.
 */
package com.belvinia.im;

/**
 * 连接状态变化的处理，如令牌失效 52
 */
public interface StateHander {
	void stateChage(int stateCode);
}
