/*
 * Three customer counts kept as Strings, so they can be shown without parsing; Serializable, with
 * serialVersionUID fixed at 1.
 */
package com.jd.mrd.villagemgr.entity;

import java.io.Serializable;

/**
 * 我的客户：本周、本月、全部新增客户数
 */
public class MyCustomerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 本周新增客户数 */
	private String numOfWeek;
	/** 本月新增客户数 */
	private String numOfMonth;
	/** 全部客户数 */
	private String numOfAll;

	public String getNumOfWeek() {
		return numOfWeek;
	}

	public String getNumOfMonth() {
		return numOfMonth;
	}

	public String getNumOfAll() {
		return numOfAll;
	}
}
