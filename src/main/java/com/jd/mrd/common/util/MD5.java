/*
 * Hashes the UTF-8 bytes of a string with MD5 into uppercase hex, or returns an empty string on
 * any failure, null input included.
 */
package com.jd.mrd.common.util;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * 计算字符串(UTF-8)的MD5
	 * 
	 * @param str
	 *            原字符串
	 * @return 32位大写十六进制MD5
	 */
	public String getMD5ofStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking keeps each byte positive, so -1 prints as FF.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
