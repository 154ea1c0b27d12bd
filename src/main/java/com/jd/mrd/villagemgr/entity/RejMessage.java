/*
 * Carries one reject reason as a numeric code plus display text; code is a primitive int, so an
 * unfilled value reads as 0.
 */
package com.jd.mrd.villagemgr.entity;

/**
 * 一条拒收原因（cep/getRejectReason的data元素）：原因编码与显示文字。
 * 选中后编码作为rejectReasonType发给后台。
 */
public class RejMessage {

	/** 拒收原因编码 */
	private int code;
	/** 拒收原因 */
	private String reason;

	public int getCode() {
		return code;
	}

	public String getReason() {
		return reason;
	}
}
