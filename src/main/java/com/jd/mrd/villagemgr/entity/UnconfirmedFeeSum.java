/*
 * Per-type commission total: businessType is a primitive int that reads 0 when absent, while
 * sumMoney and businessObject stay null. It is Serializable with a fixed serialVersionUID.
 */
package com.jd.mrd.villagemgr.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 本月未确认佣金按业务类型的合计
 */
public class UnconfirmedFeeSum implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 业务类型（1、2、6、11、12） */
	private int businessType;
	/** 合计金额 */
	private BigDecimal sumMoney;
	/** 业务对象 */
	private String businessObject;

	public int getBusinessType() {
		return businessType;
	}

	public BigDecimal getSumMoney() {
		return sumMoney;
	}

	public String getBusinessObject() {
		return businessObject;
	}
}
