/*
 * One sub-category. Its level 1, 2 and 3 category ids are each held in a single String, and this
 * class does not split them into separate ids.
 */
package com.jd.mrd.villagemgr.entity;

/**
 * 京东街的一个子类别（专区）
 */
public class JdStreetChildCategoryBean {

	/** 名称 */
	private String name;
	/** 图标 */
	private String iconUrl;
	/** 前端1类别Ids */
	private String cid1s;
	/** 前端2类别Ids */
	private String cid2s;
	/** 前端3类别Ids */
	private String cid3s;

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getCid1s() {
		return cid1s;
	}

	public String getCid2s() {
		return cid2s;
	}

	public String getCid3s() {
		return cid3s;
	}
}
