/*
 * Hashes strings with MD5 and renders the digest as lowercase hex. encode hashes the UTF-8 bytes
 * of the key. toHexString turns each byte into two hex digits.
 */
package com.norvero.util;

import java.security.MessageDigest;

public class MD5 {
	/**
	 * 将一个byte数组转换成字符串
	 * 
	 * @param keyData
	 * @return
	 */
	public static String toHexString(byte[] keyData) {
		if (keyData == null) {
			return null;
		}

		// Each byte becomes exactly two characters, so a 16-byte MD5 digest gives 32.
		int expectedStringLen = keyData.length * 2;
		StringBuilder sb = new StringBuilder(expectedStringLen);
		for (int i = 0; i < keyData.length; i++) {
			// Masking with 0xFF maps negative bytes into 0–255, so -1 becomes 255 and then "ff". A
			// value like 10 gives "a", which is padded to "0a".
			String hexStr = Integer.toString(keyData[i] & 0x00FF, 16);
			if (hexStr.length() == 1) {
				hexStr = "0" + hexStr;
			}
			sb.append(hexStr);
		}

		return sb.toString();

	}

	/**
	 * 对字符串进行MD5加密，返回一个32位小写MD5
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String encode(String key) throws Exception {
		return encode(key,32);
	}

	/**
	 * 对字符串进行MD5加密，byteNum为16时返回16位，否则返回32位小写MD5
	 * 
	 * @param key
	 * @return 空输入返回null
	 */
	public static String encode(String key,int byteNum) {
		// Both null and "" return null without hashing.
		if (key == null || key.length() <= 0) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			if(byteNum==16){
				// The 16-character form is the middle of the 32-character hex, from index 8 up to
				// 24.
				return toHexString(md.digest(key.getBytes("utf-8"))).substring(8,24);
			}else{
				return toHexString(md.digest(key.getBytes("utf-8")));
			}
			
		} catch (Exception e1) {
			try {
				return new String(Base64.decodeBase64(key.getBytes("utf-8")));
			} catch (Exception e) {
			}
		}
		return null;

	}

}
