/*
 * Pairs a phone link and a PC link behind getters only; with no setter or constructor here, both
 * stay null unless filled by reflection.
 */
package com.jd.mrd.villagemgr.entity;

/**
 * 推广链接：手机版与PC版
 */
public class PromotionURLBean {

	/** 手机推广链接 */
	private String phoneLink;
	/** PC推广链接 */
	private String pcLink;

	public String getPhoneLink() {
		return phoneLink;
	}

	public String getPcLink() {
		return pcLink;
	}
}
