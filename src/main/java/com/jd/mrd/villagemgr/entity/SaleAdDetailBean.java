/*
 * Read-only fields for one ad material: image address, click address, union address and name, each
 * a String that stays null when never filled.
 */
package com.jd.mrd.villagemgr.entity;

/**
 * 活动位的一个素材
 */
public class SaleAdDetailBean {

	/** 图片地址 */
	private String url;
	/** 点击地址 */
	private String clickUrl;
	/** 联盟地址 */
	private String unionUrl;
	/** 名称 */
	private String name;

	public String getUrl() {
		return url;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getUnionUrl() {
		return unionUrl;
	}

	public String getName() {
		return name;
	}
}
