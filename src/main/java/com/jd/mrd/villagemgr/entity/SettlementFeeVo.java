/*
 * One fee line with a boxed business type and amount; both are null when absent, so unboxing them
 * without a check throws NullPointerException.
 */
package com.jd.mrd.villagemgr.entity;

import java.io.Serializable;

/**
 * 结算单的一条费用（业务类型5为税金）
 */
public class SettlementFeeVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 业务类型 */
	private Integer businessType;
	/** 金额 */
	private Double money;

	public Integer getBusinessType() {
		return businessType;
	}

	public Double getMoney() {
		return money;
	}
}
