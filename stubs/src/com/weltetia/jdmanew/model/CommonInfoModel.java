// Stand-in for the analytics SDK's CommonInfoModel: the hashed user name and a string cut helper.
package com.weltetia.jdmanew.model;

import java.security.MessageDigest;

public class CommonInfoModel {

	/** MD5 hex of the pin, "" for no pin */
	public static String getEncryptLoginUserName(String pin) {
		if (pin == null || pin.length() == 0) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(pin.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** the first length characters of value; null stays null */
	public static String spilitSubString(String value, int length) {
		if (value != null && value.length() > length) {
			return value.substring(0, length);
		}
		return value;
	}
}
