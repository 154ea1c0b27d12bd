/*
 * One unconfirmed line holding a bill code plus order amount and commission as BigDecimal, which
 * keeps decimal values exact; all three are null when never filled.
 */
package com.jd.mrd.villagemgr.entity;

import java.math.BigDecimal;

/**
 * 本月未确认佣金的一条明细
 */
public class UnconfirmedFeeDetail {

	/** 单据号 */
	private String billCode;
	/** 运费（订单金额） */
	private BigDecimal orderAmount;
	/** 佣金 */
	private BigDecimal money;

	public String getBillCode() {
		return billCode;
	}

	public BigDecimal getOrderAmount() {
		return orderAmount;
	}

	public BigDecimal getMoney() {
		return money;
	}
}
