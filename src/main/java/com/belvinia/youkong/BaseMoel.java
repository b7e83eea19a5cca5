/*
 * Common xUtils columns for the youkong models: a memo plus creation and action times as long
 * millisecond values, readable only through getters.
 */
package com.belvinia.youkong;

import org.xutils.db.annotation.Column;

/**
 * 数据模型的公共字段，时间均为毫秒时间戳
 */
public class BaseMoel {
	/**
	 * 说明
	 */
	@Column(name = "memo")
	private String memo;
	/**
	 * 创建时间
	 */
	@Column(name = "createTime")
	private long createTime;
	/**
	 * 发生时间
	 */
	@Column(name = "actionTime")
	private long actionTime;

	public String getMemo() {
		return memo;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getActionTime() {
		return actionTime;
	}
}
