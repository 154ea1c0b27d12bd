/*
 * Home page profile values, all read-only through getters; the month's sales total and the month's
 * commission are doubles, while names, codes and the promotion id are Strings.
 */
package com.jd.mrd.villagemgr.entity;

/**
 * 首页个人信息（cep/index的data）
 */
public class HomePersonBean {

	/** 人员姓名 */
	private String staffName;
	/** 合作方名称 */
	private String cooperationName;
	/** 合作方编号 */
	private String cooperationCode;
	/** 推广id */
	private String tgId;
	/** 本月销售额 */
	private double currentMonthSaleSum;
	/** 本月佣金 */
	private double currentMonthFee;

	public String getStaffName() {
		return staffName;
	}

	public String getCooperationName() {
		return cooperationName;
	}

	public String getCooperationCode() {
		return cooperationCode;
	}

	public String getTgId() {
		return tgId;
	}

	public double getCurrentMonthSaleSum() {
		return currentMonthSaleSum;
	}

	public double getCurrentMonthFee() {
		return currentMonthFee;
	}
}
