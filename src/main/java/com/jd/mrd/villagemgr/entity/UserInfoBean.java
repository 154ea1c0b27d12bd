/*
 * Login user data, Serializable with a fixed serialVersionUID so stored copies still load after
 * compatible changes. userCode, stationCode and tgId have setters; ticket has only a getter.
 */
package com.jd.mrd.villagemgr.entity;

import com.jd.mrd.common.util.CommonUtils;

import java.io.Serializable;

/**
 * 登录用户信息。登录成功后建立，由UserBeanSaveUtil序列化保存。
 */
public class UserInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 京东账号（登录名） */
	private String userCode;
	/** 站点编号（合作方编号） */
	private String stationCode;
	/** 推广id */
	private String tgId;
	/** 票据 */
	private String ticket = "";

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	/**
	 * 账号的UTF-8 URL编码，作为jdAccount参数发送
	 */
	public String getUtf8UserCode() {
		// Encoded afresh on each call from the current userCode, so the result follows any later
		// setUserCode.
		return CommonUtils.toUrlEncode(userCode, "utf-8");
	}

	public String getStationCode() {
		return stationCode;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	public String getTgId() {
		return tgId;
	}

	public void setTgId(String tgId) {
		this.tgId = tgId;
	}

	public String getTicket() {
		return ticket;
	}
}
