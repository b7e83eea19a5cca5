/*
 * Plain data holder for one review: the text, a numeric rating, and the reviewed user's id, WeChat
 * id, nickname and avatar URL, each with a plain getter and setter. It extends BaseMoel and is the
 * element type that the evaluation client's response types deserialize into.
 */
package com.belvinia.youkong;

public class Evaluation extends BaseMoel{
	/**
	 * 评论内容
	 */
	private String content;
	/**
	 * 评价类型
	 */
	private Integer evaluation;
	/**
	 * 被评论用户ID
	 */
	private String toUserId;
	/**
	 * 被评论用户微信ID
	 */
	private String toWeixin;
	/**
	 * 被评论用户昵称
	 */
	private String nick;
	/**
	 * 被评论用户头像地址
	 */
	private String userImgUrl;
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * The rating is a boxed Integer, so a reply without it reads as null rather than 0.
	 */
	public Integer getEvaluation() {
		return evaluation;
	}
	public void setEvaluation(Integer evaluation) {
		this.evaluation = evaluation;
	}
	public String getToUserId() {
		return toUserId;
	}
	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}
	public String getToWeixin() {
		return toWeixin;
	}
	public void setToWeixin(String toWeixin) {
		this.toWeixin = toWeixin;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getUserImgUrl() {
		return userImgUrl;
	}
	public void setUserImgUrl(String userImgUrl) {
		this.userImgUrl = userImgUrl;
	}
	
}
