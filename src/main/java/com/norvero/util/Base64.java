/*
 * Decodes Base64 bytes with Android's decoder using its DEFAULT flags.
 */
package com.norvero.util;

/**
 * Base64 解码
 */
public class Base64 {

	public static byte[] decodeBase64(byte[] data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
