/*
 * A plain holder for a notice; MessageOP writes its fields into the MESSAGE table and rebuilds
 * beans from rows through the setters.
 */
package com.jd.mrd.villagemgr.entity;

/**
 * 一条公告消息（cep/getNoticeList的data.notices元素），也是消息表中的一行。
 * 已读标记只存在数据库里。
 */
public class MessageInfoBean {

	/** 消息id */
	private long id;
	/** 消息类型 */
	private int noticeType;
	/** 标题 */
	private String noticeTitle;
	/** 发布时间 */
	private String publishTime;
	/** 内容（HTML） */
	private String txtContent;
	/** 图片地址 */
	private String imageUrl;

	/**
	 * A long, matching the INTEGER id column; with kind and user it makes up the row's unique key.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	/**
	 * Stored in the txtContent column and returned unchanged.
	 */
	public String getTxtContent() {
		return txtContent;
	}

	public void setTxtContent(String txtContent) {
		this.txtContent = txtContent;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
