/*
 * Callback that takes a received IM Message.
 */
package com.belvinia.im;

/**
 * 收到消息的处理
 */
public interface MessageHander {
	void handle(Message message);
}
