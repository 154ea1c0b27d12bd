/*
 * Holds the two hot goods lists; the getters return the lists themselves, so changes made to them
 * show up in this bean.
 */
package com.jd.mrd.villagemgr.entity;

import java.util.List;

/**
 * 热销商品（cep/getNewHotGoods的data）：今日热销与村民最爱两组
 */
public class HotGoodBean {

	/** 今日热销 */
	private List<HomeSaleBean> rexiao;
	/** 村民最爱 */
	private List<HomeSaleBean> cunmin;

	public List<HomeSaleBean> getRexiao() {
		return rexiao;
	}

	public List<HomeSaleBean> getCunmin() {
		return cunmin;
	}
}
