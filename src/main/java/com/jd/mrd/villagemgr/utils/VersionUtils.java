/*
 * A single public, mutable static int, starting at 3, used as a global feature switch.
 */
package com.jd.mrd.villagemgr.utils;

/**
 * 版本功能开关：大于1开启消息轮询；等于3使用HomePageFragment首页；等于1时京东街不可用
 */
public class VersionUtils {
	public static int version = 3;
}
