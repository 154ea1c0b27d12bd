/*
 * Every read and write goes through getJdSharedPreferences, which opens the private file by name
 * from the app singleton on each call. Writes use commit, so they finish on the calling thread
 * before returning.
 */
package com.jd.mrd.villagemgr.saveutils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jd.mrd.villagemgr.JDSendApp;

/**
 * 应用的SharedPreferences读写(文件jdSharedPreferences)。键名见SharePreConfig。
 */
public class SharePreUtil {

	private static final String SHARED_PREFERENCES_NAME = "jdSharedPreferences";

	/** 服务端下发的access_token的存储键 **/
	private static final String ACCESS_TOKEN = "access_token";

	public static SharedPreferences getJdSharedPreferences() {
		// Looked up again on each call; the framework returns the same instance for the same file
		// name.
		return JDSendApp.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void saveLongtToSharePreference(String key, long value) {
		// commit writes to disk synchronously on the calling thread, and its success result is
		// discarded.
		getJdSharedPreferences().edit().putLong(key, value).commit();
	}

	public static long getLongToSharePreference(String key, long defValue) {
		// A key stored with another type makes getLong throw ClassCastException instead of
		// returning defValue.
		return getJdSharedPreferences().getLong(key, defValue);
	}

	public static void saveStringToSharePreference(String key, String value) {
		// Same synchronous commit as the long variant; its result is ignored too.
		getJdSharedPreferences().edit().putString(key, value).commit();
	}

	/**
	 * 没有保存时返回""
	 */
	public static String getStringToSharePreference(String key) {
		return getJdSharedPreferences().getString(key, "");
	}

	/**
	 * 没有保存时返回""
	 */
	public static String getAccessToken() {
		return getJdSharedPreferences().getString(ACCESS_TOKEN, "");
	}

	/**
	 * token为null时删除已保存的值
	 */
	public static void setAccessToken(String token) {
		getJdSharedPreferences().edit().putString(ACCESS_TOKEN, token).commit();
	}
}
