/*
 * A person's profile, Serializable so it can go into an Intent or a Bundle; both area lists are
 * ArrayLists, which are Serializable as well. The getters return the lists themselves, not copies.
 */
package com.jd.mrd.villagemgr.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 个人信息
 */
public class PersonInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 人员姓名 */
	private String staffName;
	/** 合作方名称 */
	private String cooperationName;
	/** 合作方编号 */
	private String cooperationCode;
	/** 京东账号 */
	private String jdAccount;
	/** 手机号 */
	private String phone;
	/** 配送区域 */
	private ArrayList<String> deliveryAreas;
	/** 推广区域 */
	private ArrayList<String> promotionAreas;

	public String getStaffName() {
		return staffName;
	}

	public String getCooperationName() {
		return cooperationName;
	}

	public String getCooperationCode() {
		return cooperationCode;
	}

	public String getJdAccount() {
		return jdAccount;
	}

	public String getPhone() {
		return phone;
	}

	public ArrayList<String> getDeliveryAreas() {
		return deliveryAreas;
	}

	public ArrayList<String> getPromotionAreas() {
		return promotionAreas;
	}
}
