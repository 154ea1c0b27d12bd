/*
 * Mutable order record with a getter and a setter for every field, so one object can be filled
 * piece by piece and read back the same way. The yes/no details are int fields, not booleans, and
 * no setter checks a range: any int or any text is stored as given. It is Serializable with a
 * fixed serialVersionUID of 1L, so copies saved earlier still load after compatible field changes.
 */
package com.jd.mrd.villagemgr.entity;

import java.io.Serializable;

/**
 * 一张代取商品订单（推送消息的message），也是takecommodity表中的一行。
 */
public class TakeCommodityBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 订单号 */
	private String orderId;
	/** 运单号 */
	private String waybillCode;
	/** 客户姓名 */
	private String customName;
	/** 客户电话 */
	private String customTel;
	/** 客户地址 */
	private String customAddress;
	/** 预约取件时间（毫秒）；完成或终止后为处理时间 */
	private long estimateFetchTime;
	/** 支持类型：10、20、30 */
	private int supportType;
	/** 备注 */
	private String remark;
	/** 商品数量 */
	private int goodsAmount;
	/** 拨打电话次数 */
	private int callPhoneNum;
	/** 附件说明 */
	private String attachDetail;
	/** 有发票：0无，1有 */
	private int haveReceipt;
	/** 有发票复印件 */
	private int haveReceiptCopy;
	/** 已拆包装 */
	private int isUnpack;
	/** 有检测报告 */
	private int havenExaminingReport;
	/** 有取件单 */
	private int haveFetchBill;
	/** 取件单更新 */
	private int isNewBill;
	/** 有包装 */
	private int havePack;
	/** 商品名称（文字） */
	private String goodsDetailList;
	/** 状态：0待取件，1已完成，2已终止 */
	private int status;
	/** 所属用户（UTF-8编码的账号） */
	private String appertain;

	/**
	 * orderId is a String, so two orders must be compared with equals, not with ==.
	 */
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getWaybillCode() {
		return waybillCode;
	}

	public void setWaybillCode(String waybillCode) {
		this.waybillCode = waybillCode;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public String getCustomTel() {
		return customTel;
	}

	public void setCustomTel(String customTel) {
		this.customTel = customTel;
	}

	public String getCustomAddress() {
		return customAddress;
	}

	public void setCustomAddress(String customAddress) {
		this.customAddress = customAddress;
	}

	/**
	 * Milliseconds whose meaning depends on status, so read it together with getStatus: with
	 * status 0 it is the booked pickup time, and with 1 or 2 it is the handling time.
	 */
	public long getEstimateFetchTime() {
		return estimateFetchTime;
	}

	/**
	 * Nothing here ties this value to status; changing one leaves the other as it was.
	 */
	public void setEstimateFetchTime(long estimateFetchTime) {
		this.estimateFetchTime = estimateFetchTime;
	}

	public int getSupportType() {
		return supportType;
	}

	public void setSupportType(int supportType) {
		this.supportType = supportType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getGoodsAmount() {
		return goodsAmount;
	}

	public void setGoodsAmount(int goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	public int getCallPhoneNum() {
		return callPhoneNum;
	}

	/**
	 * Stores the count exactly as given; counting up, e.g. getCallPhoneNum() + 1, is the caller's
	 * job.
	 */
	public void setCallPhoneNum(int callPhoneNum) {
		this.callPhoneNum = callPhoneNum;
	}

	public String getAttachDetail() {
		return attachDetail;
	}

	public void setAttachDetail(String attachDetail) {
		this.attachDetail = attachDetail;
	}

	public int getHaveReceipt() {
		return haveReceipt;
	}

	public void setHaveReceipt(int haveReceipt) {
		this.haveReceipt = haveReceipt;
	}

	public int getHaveReceiptCopy() {
		return haveReceiptCopy;
	}

	public void setHaveReceiptCopy(int haveReceiptCopy) {
		this.haveReceiptCopy = haveReceiptCopy;
	}

	public int getIsUnpack() {
		return isUnpack;
	}

	public void setIsUnpack(int isUnpack) {
		this.isUnpack = isUnpack;
	}

	public int getHavenExaminingReport() {
		return havenExaminingReport;
	}

	public void setHavenExaminingReport(int havenExaminingReport) {
		this.havenExaminingReport = havenExaminingReport;
	}

	public int getHaveFetchBill() {
		return haveFetchBill;
	}

	public void setHaveFetchBill(int haveFetchBill) {
		this.haveFetchBill = haveFetchBill;
	}

	public int getIsNewBill() {
		return isNewBill;
	}

	public void setIsNewBill(int isNewBill) {
		this.isNewBill = isNewBill;
	}

	public int getHavePack() {
		return havePack;
	}

	public void setHavePack(int havePack) {
		this.havePack = havePack;
	}

	/**
	 * Returns one String of goods names, not a list object.
	 */
	public String getGoodsDetailList() {
		return goodsDetailList;
	}

	public void setGoodsDetailList(String goodsDetailList) {
		this.goodsDetailList = goodsDetailList;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * No range check: a value outside 0 to 2 is stored unchanged.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public String getAppertain() {
		return appertain;
	}

	/**
	 * No encoding happens here; the value is stored exactly as passed.
	 */
	public void setAppertain(String appertain) {
		this.appertain = appertain;
	}
}
