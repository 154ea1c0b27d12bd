/*
 * Mutable holder that setters fill and the share channels read. getType and isTimeLine both derive
 * from shareType, e.g. 103 makes isTimeLine true and 100 makes it false.
 */
package com.jd.mrd.villagemgr.share.bean;

import com.tencent.tauth.IUiListener;

import java.util.ArrayList;

/**
 * What one share sends: the content, its kind (shareSpecies) and the channel (shareType).
 */
public class ShareBean {

	/** 图片地址（QQ、空间） */
	private String urlString;
	/** 图片地址列表（空间网页分享） */
	private ArrayList<String> urlList;
	/** 标题 */
	private String title;
	/** 摘要 */
	private String summaray;
	/** 点击后跳转的地址 */
	private String targerUrl;
	/** 本地图片路径（微信） */
	private String imageUrl;
	/** QQ、空间分享结果回调 */
	private IUiListener callBack;
	/** 分享内容：200文字，201图片，202app，203网页 */
	private int shareSpecies;
	/** 分享渠道：100微信好友，101空间，102QQ，103微信朋友圈 */
	private int shareType;

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public ArrayList<String> getUrlList() {
		return urlList;
	}

	/**
	 * The list is kept by reference, so later changes the caller makes to it show up here.
	 */
	public void setUrlList(ArrayList<String> urlList) {
		this.urlList = urlList;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummaray() {
		return summaray;
	}

	public void setSummaray(String summaray) {
		this.summaray = summaray;
	}

	public String getTargerUrl() {
		return targerUrl;
	}

	public void setTargerUrl(String targerUrl) {
		this.targerUrl = targerUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public IUiListener getCallBack() {
		return callBack;
	}

	/**
	 * Stored as given; it stays null when never set.
	 */
	public void setCallBack(IUiListener callBack) {
		this.callBack = callBack;
	}

	public int getShareSpecies() {
		return shareSpecies;
	}

	/**
	 * No range check: values other than 200 to 203 are stored as given.
	 */
	public void setShareSpecies(int shareSpecies) {
		this.shareSpecies = shareSpecies;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	/**
	 * The channel ShareFactory switches on: the share type that was set.
	 */
	public int getType() {
		// Returns the same field as getShareType, so the two always agree.
		return shareType;
	}

	/**
	 * 是否分享到微信朋友圈 (share type 103).
	 */
	public boolean isTimeLine() {
		return shareType == 103;
	}
}
