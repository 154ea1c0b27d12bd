package com.jd.mrd.common.util;

import com.jd.mrd.common.msg.ClientConfig;

/**
 * 网络请求的公共配置
 */
public class Configuration {
	/** 请求失败后的最大重试次数 **/
	public static int MAX_RETRY = 3;
	/** 连接超时时间(ms) **/
	public static int MAX_TIME_OUT = 15 * 1000;
	/** 读取超时时间(ms) **/
	public static int MAX_READ_TIME_OUT = 15 * 1000;
	/** 两次重试之间的等待时间(ms) **/
	public static long MAX_RETRY_TIME_MS = 1000;

	/** 当前使用的服务器地址，切换环境时改写 **/
	public static String HOST = ClientConfig.getHttpServerAddress(ClientConfig.isRealServer);
}
