/*
 * Read-only settlement bill whose id, amounts and creation time are boxed and may be null, while
 * status is a plain int that defaults to 0. It is Serializable with a fixed serialVersionUID, so
 * saved copies stay readable across compatible field changes.
 */
package com.jd.mrd.villagemgr.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 已确认的结算单（每个结算组织一张）
 */
public class SettlementBill implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 结算单号 */
	private Long id;
	/** 应付金额 */
	private Double apMoney;
	/** 应收金额 */
	private Double arMoney;
	/** 费用明细 */
	private List<SettlementFeeVo> feeVos;
	/** 状态（0. 初始化,10. 确认,11. 不确认,20. 锁定, 30. 已付款,31已收款） */
	private int status;
	/** 结算组织名称 */
	private String settlementOrgname;
	/** 创建时间（毫秒） */
	private Long createTime;

	public Long getId() {
		return id;
	}

	public Double getApMoney() {
		return apMoney;
	}

	public Double getArMoney() {
		return arMoney;
	}

	/** 没有费用行的结算单不带feeVos，这时为空列表 */
	public List<SettlementFeeVo> getFeeVos() {
		// A null field yields a fresh ArrayList on each call, so items added to it are lost; a
		// non-null field is returned as the same list object.
		return feeVos != null ? feeVos : new ArrayList<SettlementFeeVo>();
	}

	public int getStatus() {
		return status;
	}

	public String getSettlementOrgname() {
		return settlementOrgname;
	}

	public Long getCreateTime() {
		return createTime;
	}
}
