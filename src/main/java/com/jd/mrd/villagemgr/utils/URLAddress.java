/*
 * Fixed web page addresses for the order list, a finance page, phone recharge and the IOU home
 * page, the last with a query flag included.
 */
package com.jd.mrd.villagemgr.utils;

public class URLAddress {
	public static final String MY_ORDER = "http://orders.example/user/allOrders.action";
	public static final String VAULT = "http://finance.example/ck/jkm/ta.html";
	public static final String PHONE_RECHARGE = "http://recharge.example/chongzhi/index.action";
	public static final String WHITE_NOTE = "http://village.example/cun/finance/iousIndex.do?autoAuthencatiedByOpenId=false";
}
