/*
 * Carries the login error text, which can be read here but not set.
 */
package com.jd.mrd.villagemgr.entity;

/**
 * 登录出错信息
 */
public class Errorinfo {

	/** 出错提示 */
	private String errMsg;

	public String getErrMsg() {
		return errMsg;
	}
}
