/*
 * Stores the given user id in one static field, overwriting the previous value.
 */
package com.jd.mrd.security.sdk;

/**
 * 记录最后一次登录的用户
 */
public class LoginKit {
	private static String lastLoginUserId;

	public static void setLastLoginUserId(String userId) {
		lastLoginUserId = userId;
	}
}
