/*
 * Forwards to android.util.Log at four levels, passing String.valueOf(msg) so that a null message
 * is logged as the text "null".
 */
package com.jd.mrd.common.util;

import android.util.Log;

/**
 * 日志输出，对android.util.Log的简单封装(msg可以为null)
 */
public class JDLog {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
