/*
 * One product in a zone, read-only through getters; its prices are doubles, while HomeSaleBean
 * keeps the same kinds of price as floats.
 */
package com.jd.mrd.villagemgr.entity;

/**
 * 专区里的一件商品
 */
public class PrefectureBean {

	/** 商品图片 */
	private String image;
	/** 商品名称 */
	private String wareName;
	/** 商品详情地址 */
	private String url;
	/** 京东价 */
	private double jdPrice;
	/** 市场价 */
	private double mPrice;

	public String getImage() {
		return image;
	}

	public String getWareName() {
		return wareName;
	}

	public String getUrl() {
		return url;
	}

	public double getJdPrice() {
		return jdPrice;
	}

	public double getmPrice() {
		return mPrice;
	}
}
