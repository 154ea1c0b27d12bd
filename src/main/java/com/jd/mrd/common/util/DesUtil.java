/*
 * Encrypts and decrypts short strings with DES in CBC mode and exchanges ciphertext as single-line
 * Base64; both directions build their cipher through getCipher, so they stay compatible.
 */
package com.jd.mrd.common.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加解密，用于本地保存的密码
 */
public class DesUtil {
	private static final String TAG = "DesUtil";
	private static final String KEY = "vlgmgr15";
	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

	private static Cipher getCipher(int mode) throws Exception {
		byte[] keyBytes = KEY.getBytes("UTF-8");
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The key bytes also serve as the IV, so changing KEY changes both and makes earlier
		// ciphertext unreadable.
		cipher.init(mode, key, new IvParameterSpec(keyBytes));
		return cipher;
	}

	/**
	 * 加密
	 * 
	 * @param str
	 *            明文
	 * @return Base64编码的密文，加密失败时返回null
	 */
	public static String encodeDes(String str) throws UnsupportedEncodingException {
		byte[] data = str.getBytes("UTF-8");
		try {
			// Any cipher failure returns null, but a null str throws before the try.
			return Base64.encodeToString(getCipher(Cipher.ENCRYPT_MODE).doFinal(data), Base64.NO_WRAP);
		} catch (Exception e) {
			JDLog.e(TAG, "encodeDes()-->" + e.getMessage());
			return null;
		}
	}

	/**
	 * 解密
	 * 
	 * @param str
	 *            encodeDes得到的密文
	 * @return 明文
	 */
	public static String decodeDes(String str) throws Exception {
		// Bad Base64, a wrong key or broken padding all throw to the caller instead of returning
		// null.
		byte[] data = Base64.decode(str, Base64.NO_WRAP);
		return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(data), "UTF-8");
	}
}
