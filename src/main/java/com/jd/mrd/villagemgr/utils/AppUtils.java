/*
 * Holds a public static no-network flag that nothing here changes, and a live connectivity check.
 */
package com.jd.mrd.villagemgr.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 应用状态相关工具
 */
public class AppUtils {

	/** 断网模式：启动时没有网络 **/
	public static boolean isNoNetMode = false;

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which counts as no
		// network; the call needs the ACCESS_NETWORK_STATE permission.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
