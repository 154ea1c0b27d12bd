/*
 * Holds one delivery task and keeps each time twice, as display text and as milliseconds, matching
 * the paired columns of DELIVERY. overState and DeliverState are public fields that are read and
 * written directly, not through accessors.
 */
package com.jd.mrd.villagemgr.entity;

/**
 * 一条配送任务（cep接口data.deliveries的元素），也是DELIVERY表中的一行。
 */
public class DeliverInfoBean {

	/** 交接时间 */
	private String handoverTimeStr;
	/** 交接时间（毫秒） */
	private long handoverTimeLong;
	/** 运单号 */
	private String waybillCode;
	/** 收件人 */
	private String receiver;
	/** 收件人电话 */
	private String receiverTel;
	/** 收件人地址 */
	private String recevierAddress;
	/** 应收金额 */
	private float receiveMoney;
	/** 拨打电话次数 */
	private int callNum;
	/** 完成时间（毫秒） */
	private long overTimeLong;
	/** 完成时间 */
	private String overTimeStr;
	/** 完成状态：0妥投，1拒收 */
	public int overState;
	/** 配送状态：2未交接，3未完成，4已完成 */
	public int DeliverState;

	/**
	 * UnHandoverAdapter passes this to bindRow as the row's time text.
	 */
	public String getHandoverTimeStr() {
		return handoverTimeStr;
	}

	public void setHandoverTimeStr(String handoverTimeStr) {
		this.handoverTimeStr = handoverTimeStr;
	}

	/**
	 * The millisecond form of the handover time, kept in DELIVERY.handoverTimeLong.
	 */
	public long getHandoverTimeLong() {
		return handoverTimeLong;
	}

	public String getWaybillCode() {
		return waybillCode;
	}

	public void setWaybillCode(String waybillCode) {
		this.waybillCode = waybillCode;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiverTel() {
		return receiverTel;
	}

	public void setReceiverTel(String receiverTel) {
		this.receiverTel = receiverTel;
	}

	public String getRecevierAddress() {
		return recevierAddress;
	}

	public void setRecevierAddress(String recevierAddress) {
		this.recevierAddress = recevierAddress;
	}

	/**
	 * A float in the bean but REAL in the DELIVERY table, so amounts pass through float precision.
	 */
	public float getReceiveMoney() {
		return receiveMoney;
	}

	public void setReceiveMoney(float receiveMoney) {
		this.receiveMoney = receiveMoney;
	}

	/**
	 * The number of calls made to the receiver, kept in DELIVERY.callNum.
	 */
	public int getCallNum() {
		return callNum;
	}

	public void setCallNum(int callNum) {
		this.callNum = callNum;
	}

	public long getOverTimeLong() {
		return overTimeLong;
	}

	public String getOverTimeStr() {
		return overTimeStr;
	}

	public void setOverTimeStr(String overTimeStr) {
		this.overTimeStr = overTimeStr;
	}
}
