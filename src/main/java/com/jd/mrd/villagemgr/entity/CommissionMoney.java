/*
 * Holds one settlement month: its RecordTime, the bills loaded for it and its totals. It has only
 * plain accessors, and nothing here works out the totals or checks them against the bills.
 */
package com.jd.mrd.villagemgr.entity;

import java.util.List;

/**
 * 历史结算中的一个月：查询与显示用的月份、载入的结算单和算出的合计。
 * 作为HashMap的键使用，所以保持对象本身的equals/hashCode。
 */
public class CommissionMoney {

	/** 月份 */
	public RecordTime time;
	/** 该月的结算单，载入前为null */
	private List<SettlementBill> settlementBills;
	/** 该月的合计 */
	private MoneyStatistics moneyStatistics;

	/**
	 * The field is also public, so code may read or replace time directly; both ways see the same
	 * object.
	 */
	public RecordTime getRecordTime() {
		return time;
	}

	public void setRecordTime(RecordTime time) {
		this.time = time;
	}

	public List<SettlementBill> getSettlementBills() {
		return settlementBills;
	}

	public void setSettlementBills(List<SettlementBill> settlementBills) {
		this.settlementBills = settlementBills;
	}

	public void setMoneyStatistics(MoneyStatistics moneyStatistics) {
		this.moneyStatistics = moneyStatistics;
	}

	/**
	 * 月份：timeA为查询用的"yyyy-MM"，timeD为显示用的"yyyy年MM月"
	 */
	public static class RecordTime {

		/**
		 * The two text forms of the same month are stored separately, and setting one does not
		 * change the other.
		 */
		private String timeA;
		private String timeD;

		public String getTimeA() {
			return timeA;
		}

		public void setTimeA(String timeA) {
			this.timeA = timeA;
		}

		public String getTimeD() {
			return timeD;
		}

		public void setTimeD(String timeD) {
			this.timeD = timeD;
		}
	}

	/**
	 * 一个月的合计：总额、税金、实发金额与结算状态
	 */
	public static class MoneyStatistics {

		/** 总额（含税） */
		private double allMoney;
		/** 实发金额 */
		private double realMoney;
		/** 税金 */
		private double tax;
		/** 结算状态 */
		private int status;

		public double getAllMoney() {
			return allMoney;
		}

		public void setAllMoney(double allMoney) {
			this.allMoney = allMoney;
		}

		public double getRealMoney() {
			return realMoney;
		}

		public void setRealMoney(double realMoney) {
			this.realMoney = realMoney;
		}

		public double getTax() {
			return tax;
		}

		public void setTax(double tax) {
			this.tax = tax;
		}

		/**
		 * Stored as it was set; this class gives its values no meaning.
		 */
		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
