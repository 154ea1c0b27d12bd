/*
 * One category with its title image and its child categories; getChildren returns the list itself,
 * not a copy.
 */
package com.jd.mrd.villagemgr.entity;

import java.util.List;

/**
 * 京东街的一个类别：标题图与子类别
 */
public class JdStreetCategoryBean {

	/** 类别标题图片 */
	private String iconUrl;
	/** 子类别 */
	private List<JdStreetChildCategoryBean> children;

	public String getIconUrl() {
		return iconUrl;
	}

	public List<JdStreetChildCategoryBean> getChildren() {
		return children;
	}
}
