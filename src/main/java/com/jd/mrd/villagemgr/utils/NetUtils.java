/*
 * Single delegate that asks StatisticsReportUtil for the network type name, using the app
 * singleton as context.
 */
package com.jd.mrd.villagemgr.utils;

import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.http.StatisticsReportUtil;

/**
 * 网络工具
 */
public class NetUtils {

	/**
	 * 当前网络类型："WIFI"、移动网络的类型号，或"UNKNOWN"
	 */
	public static String getNetworkType() {
		return StatisticsReportUtil.getNetworkTypeName(JDSendApp.getInstance());
	}
}
