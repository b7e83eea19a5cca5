/*
 * IM message model whose JSON comes from BaseObject's toString, with create_time written as epoch
 * milliseconds. A shared PING instance carries only the ping message type.
 */
package com.belvinia.im;

import com.belvinia.BaseObject;
import com.belvinia.Constant;

import java.util.Date;

/**
 * IM 消息：{"message_type":105,"id":1,"content":"...","create_time":毫秒}；toString 即发送的 JSON
 */
public class Message extends BaseObject {
	/**
	 * Its other fields stay null, and Gson omits null fields by default, so PING serialises to
	 * just its message_type.
	 */
	public static final Message PING = new Message();

	static {
		PING.setMessage_type(Constant.MESSAGE_TYPE_PING);
	}

	private Integer message_type;
	private Long id;
	private String content;
	private Date create_time;

	public Integer getMessage_type() {
		return message_type;
	}

	public void setMessage_type(Integer message_type) {
		this.message_type = message_type;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public Date getCreate_time() {
		return create_time;
	}
}
