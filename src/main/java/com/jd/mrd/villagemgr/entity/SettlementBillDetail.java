/*
 * Serializable record for one line of a commission settlement bill. It holds the line's bill and
 * item codes, business and fee type codes, organisation, amount, status and audit times. Every
 * field is a boxed type, a String or a BigDecimal, so it stays null until set. Each getter and
 * setter only reads or writes its own field, with no checks or conversion.
 */
package com.jd.mrd.villagemgr.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 佣金详细实体
 */
public class SettlementBillDetail implements Serializable {
	/**
	 * Fixed version id, so serialized instances stay readable after compatible changes to the
	 * fields; altering it breaks deserialization of those instances.
	 */
	private static final long serialVersionUID = 1111870996279682340L;
	
	
	/**
	 * id
	 */
	private Long id;
	/**
	 * 所关联的SettlementBill的id
	 */
	private Integer settlementId;
	/**
	 * 行号
	 */
	private Integer rowNo;
	/**
	 * 业务类型（11经营、20揽件、30.代岗、50.运单）
	 */
	private Integer businessType;
	/**
	 * 对应费用的字段名（佣金、补贴、扣款、返款、减免、绩效工资）
	 */
	private Integer feeType;
	/**
	 * 单据号
	 */
	private String billCode;
	/**
	 * 业务条目编码（用于接口获取明细的入参）
	 */
	private String itemId;
	/**
	 * 业务发生时间
	 */
	private Long businessDate;
	/**
	 * 业务对象（片区、签收单号、服务站，视业务类型而定）
	 */
	private String businessObject;
	/**
	 * 结算组织id
	 */
	private Integer orgId;
	/**
	 * 服务站id
	 */
	private Integer settlementOrgid;
	/**
	 * 服务站名称
	 */
	private String settlementOrgname;
	/**
	 * 服务中心
	 */
	private String serviceCentre;
	/**
	 * 往来类型（应收应付0、1）
	 */
	private Integer arapType;
	/**
	 * 单据对应费用
	 */
	private BigDecimal money;
	/**
	 * 计算类型（正算负算-1、1）
	 */
	private Integer computeType;
	/**
	 * 状态（0. 初始化,10. 确认,11. 不确认,20. 锁定, 30. 已付款,31已收款）
	 */
	private Integer status;
	/**
	 * 状态名称
	 */
	private String statusName;
	/**
	 * 备注
	 */
	private String remark;
	/**
	 * 创建时间
	 */
	private Long createTime;
	/**
	 * 修改时间
	 */
	private Long updateTime;
	/**
	 * 逻辑删除，0代表正常，1代表删除
	 */
	private Integer yn;
	/**
	 * 运费
	 */
	private BigDecimal orderAmount;
	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setSettlementId(Integer settlementId) {
		this.settlementId = settlementId;
	}

	public Integer getSettlementId() {
		return settlementId;
	}

	public void setRowNo(Integer rowNo) {
		this.rowNo = rowNo;
	}

	public Integer getRowNo() {
		return rowNo;
	}

	public void setBusinessType(Integer businessType) {
		this.businessType = businessType;
	}

	public Integer getBusinessType() {
		return businessType;
	}

	public void setFeeType(Integer feeType) {
		this.feeType = feeType;
	}

	public Integer getFeeType() {
		return feeType;
	}

	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}

	public String getBillCode() {
		return billCode;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemId() {
		return itemId;
	}

	/**
	 * businessDate, like createTime and updateTime, is a boxed Long. Unboxing a null into a long
	 * throws NullPointerException, so check it before doing arithmetic.
	 */
	public void setBusinessDate(Long businessDate) {
		this.businessDate = businessDate;
	}

	public Long getBusinessDate() {
		return businessDate;
	}

	public void setBusinessObject(String businessObject) {
		this.businessObject = businessObject;
	}

	public String getBusinessObject() {
		return businessObject;
	}

	public void setOrgId(Integer orgId) {
		this.orgId = orgId;
	}

	public Integer getOrgId() {
		return orgId;
	}

	public void setSettlementOrgid(Integer settlementOrgid) {
		this.settlementOrgid = settlementOrgid;
	}

	public Integer getSettlementOrgid() {
		return settlementOrgid;
	}

	public void setSettlementOrgname(String settlementOrgname) {
		this.settlementOrgname = settlementOrgname;
	}

	public String getSettlementOrgname() {
		return settlementOrgname;
	}

	public String getServiceCentre() {
		return serviceCentre;
	}

	public void setServiceCentre(String serviceCentre) {
		this.serviceCentre = serviceCentre;
	}

	public void setArapType(Integer arapType) {
		this.arapType = arapType;
	}

	public Integer getArapType() {
		return arapType;
	}

	/**
	 * Keeps the caller's BigDecimal reference. BigDecimal is immutable, so sharing it cannot
	 * change this record's amount.
	 */
	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	public BigDecimal getMoney() {
		return money;
	}

	public void setComputeType(Integer computeType) {
		this.computeType = computeType;
	}

	public Integer getComputeType() {
		return computeType;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * Boxed Integer that is null until set. Compare it with equals, or unbox it after a null
	 * check, because == on two Integer objects compares references outside the cached range -128
	 * to 127.
	 */
	public Integer getStatus() {
		return status;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setYn(Integer yn) {
		this.yn = yn;
	}

	/**
	 * Returns null until setYn is called, so treat a missing value separately from the 0 and 1
	 * codes.
	 */
	public Integer getYn() {
		return yn;
	}

	/**
	 * Same BigDecimal handling as money: the reference is returned as stored, and it is null when
	 * unset.
	 */
	public BigDecimal getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(BigDecimal orderAmount) {
		this.orderAmount = orderAmount;
	}
}
