/*
 * Each constant wraps its server code, and getState returns it, e.g. MUST_UPDATE_STATE gives 2.
 */
package com.jd.mrd.villagemgr.utils;

/**
 * 版本更新状态，即download/updateClient返回的data.updateStatus。
 * 除下面两个值以外的状态都是可选更新。
 */
public enum UpdateEnum {
	/** 不需要更新 **/
	CAN_NOT_UPDATE_STATE(0),
	/** 强制更新 **/
	MUST_UPDATE_STATE(2);

	private final int state;

	private UpdateEnum(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
