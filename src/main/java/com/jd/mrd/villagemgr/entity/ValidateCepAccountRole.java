/*
 * Role check result: server time is a boxed Long that may be null, and the role flag is text, so
 * it must be tested as a string, e.g. "true".equals(value).
 */
package com.jd.mrd.villagemgr.entity;

/**
 * 登录后账号角色校验结果（data）
 */
public class ValidateCepAccountRole {

	/** 服务器当前时间（毫秒） */
	private Long currentServerTime;
	/** 是否乡村推广员角色："true"/"false" */
	private String isCountrySpreaderRole;

	public Long getCurrentServerTime() {
		return currentServerTime;
	}

	public void setCurrentServerTime(Long currentServerTime) {
		this.currentServerTime = currentServerTime;
	}

	public String getIsCountrySpreaderRole() {
		return isCountrySpreaderRole;
	}
}
