/*
 * Central lookup for server addresses and fixed environment identifiers. Each address is read from
 * a system property, with a built-in fallback, on every call, so setting the property before a
 * caller reads it changes the result.
 */
package com.jd.mrd.common.msg;

/**
 * 客户端环境配置：服务器地址及各环境的标识。
 * 地址取自Java系统属性 villagemgr.server / villagemgr.feedback / villagemgr.push，未设置时使用本机默认值。
 */
public class ClientConfig {
	/** 是否正式环境 **/
	public static boolean isRealServer = false;
	/** 崩溃信息是否上报服务器 **/
	public static boolean isReportCrashToServer = false;

	private static String getServer() {
		// Business, gateway and update addresses all share this one property, so they always point
		// at the same server.
		return System.getProperty("villagemgr.server", "http://127.0.0.1:8080");
	}

	/** 业务服务器地址(结尾不带"/") **/
	public static String getHttpServerAddress(boolean isRealServer) {
		return getServer();
	}

	/** 网关服务器地址(结尾不带"/") **/
	public static String getGWHttpServerAddress(boolean isRealServer) {
		return getServer();
	}

	/** 版本更新服务器地址(结尾不带"/") **/
	public static String getApkHttpServerAddress(boolean isRealServer) {
		return getServer();
	}

	/** 意见反馈服务器地址(结尾不带"/") **/
	public static String getFeedbackServerAddress(boolean isRealServer) {
		return System.getProperty("villagemgr.feedback", "http://feedback.example");
	}

	/** 消息推送服务器 "host:port" **/
	public static String getPushServerAddress(boolean isRealServer) {
		// Returned as "host:port"; MessageClient splits it at the last colon.
		return System.getProperty("villagemgr.push", "127.0.0.1:8081");
	}

	/** 网关JSF别名 **/
	public static String getJsfAlias(boolean isRealServer) {
		return "village-jsf";
	}

	/** 统计站点编号 **/
	public static String getZiwuxian(boolean isRealServer) {
		return "VILLAGE_MA_001";
	}
}
