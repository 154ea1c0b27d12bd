// Stand-in for the sign-in SDK's MD5 helper: 32-character lower-case hex MD5 of a UTF-8 string.
package jd.wjlogin_sdk.util;

import java.security.MessageDigest;

public class MD5 {
	public static String encrypt32(String str) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
