/*
 * Describes one ad slot by a height kept as text and a list of materials; the list is null, not
 * empty, when never filled.
 */
package com.jd.mrd.villagemgr.entity;

import java.util.List;

/**
 * 一个活动位（cep/getActivities的data元素）
 */
public class SaleAdBean {

	/** 高度，"0"或空表示不展示 */
	private String height;
	/** 素材 */
	private List<SaleAdDetailBean> materials;

	public String getHeight() {
		return height;
	}

	public List<SaleAdDetailBean> getMaterials() {
		return materials;
	}
}
