/*
 * Immutable pair set only through the constructor: whether the update is forced and where the
 * package lies; neither field has a setter.
 */
package com.jd.mrd.villagemgr.entity;

/**
 * 升级信息：是否强制升级与安装包地址，由升级对话框交给CheckUpdateActivity
 */
public class UpgradeBean {

	/** 是否强制升级 */
	private boolean mustUpdate;
	/** 安装包地址 */
	private String apkUrl;

	public UpgradeBean(boolean mustUpdate, String apkUrl) {
		this.mustUpdate = mustUpdate;
		this.apkUrl = apkUrl;
	}

	public boolean isMustUpdate() {
		return mustUpdate;
	}

	public String getApkUrl() {
		return apkUrl;
	}
}
