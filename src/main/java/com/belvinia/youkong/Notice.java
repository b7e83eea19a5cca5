/*
 * Notice model stored in the xUtils table notice, with content and an isRead flag where 0 is
 * unread and 1 is read.
 */
package com.belvinia.youkong;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 通知，由 xUtils 缓存在表 notice
 */
@Table(name = "notice")
public class Notice extends BaseMoel {
	/**
	 * autoGen false means xUtils does not generate the id; the notice's own id value identifies
	 * its row.
	 */
	@Column(name = "id", isId = true, autoGen = false)
	private long id;
	/**
	 * 内容
	 */
	@Column(name = "content")
	private String content;
	/**
	 * 是否已读（0 未读，1 已读）
	 */
	@Column(name = "isRead")
	private int isRead;

	public long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public int getIsRead() {
		return isRead;
	}
}
