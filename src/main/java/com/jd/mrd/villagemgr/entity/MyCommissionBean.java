/*
 * Serializable holder for a user's commission amounts and bank account. Every value is kept as a
 * string and is read and written only through plain getters and setters.
 */
package com.jd.mrd.villagemgr.entity;

import java.io.Serializable;

/**
 * 佣金实体类
 */
public class MyCommissionBean implements Serializable{
	/**
	 * A fixed version id keeps earlier serialized instances readable after compatible edits to the
	 * class. Changing it makes those instances fail to deserialize.
	 */
	private static final long serialVersionUID = -2974344782121279514L;
	/**
	 * 本月在途佣金
	 */
	private String currentMonthFee;
	/**
	 * 本月可领取佣金
	 */
	private String currentMonthConfirmedFee;
	/**
	 * 昨日累计可领取佣金
	 */
	private String yesterdayFee;
	/**
	 * 之前累计可领取佣金
	 */
	private String lastMonthFee;

	/**
	 * 银行账号
	 */
	private String bankAccount;

	public String getCurrentMonthConfirmedFee() {
		return currentMonthConfirmedFee;
	}

	public void setCurrentMonthConfirmedFee(String currentMonthConfirmedFee) {
		this.currentMonthConfirmedFee = currentMonthConfirmedFee;
	}

	public String getYesterdayFee() {
		return yesterdayFee;
	}

	public void setYesterdayFee(String yesterdayFee) {
		this.yesterdayFee = yesterdayFee;
	}

	public String getCurrentMonthFee() {
		return currentMonthFee;
	}

	public void setCurrentMonthFee(String currentMonthFee) {
		this.currentMonthFee = currentMonthFee;
	}

	public String getLastMonthFee() {
		return lastMonthFee;
	}

	public void setLastMonthFee(String lastMonthFee) {
		this.lastMonthFee = lastMonthFee;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}


}
