/*
 * Holds one contract's seven text fields behind getters; MyContractAdapter writes each value into
 * its own TextView unchanged.
 */
package com.jd.mrd.villagemgr.entity;

/**
 * 我的合同（cep/getContractInfo的data元素）。日期为后台格式化好的文字。
 */
public class ContractInfoBean {

	/** 签约主体 */
	private String subjectName;
	/** 合作方编号 */
	private String cooperationCode;
	/** 申请日期 */
	private String applyDateStr;
	/** 审核状态 */
	private String auditStatus;
	/** 合同编号 */
	private String contractNo;
	/** 生效日期 */
	private String effectiveDateStr;
	/** 到期日期 */
	private String expirationDateStr;

	public String getSubjectName() {
		return subjectName;
	}

	public String getCooperationCode() {
		return cooperationCode;
	}

	public String getApplyDateStr() {
		return applyDateStr;
	}

	/**
	 * The audit status arrives as text, so it is shown as it is, with no mapping from codes to
	 * labels.
	 */
	public String getAuditStatus() {
		return auditStatus;
	}

	public String getContractNo() {
		return contractNo;
	}

	public String getEffectiveDateStr() {
		return effectiveDateStr;
	}

	public String getExpirationDateStr() {
		return expirationDateStr;
	}
}
