/*
 * Provides two static string transforms: encryptString returns the lowercase hex MD5 digest of the
 * UTF-8 text, and nativeAES returns raw AES/ECB/PKCS5Padding bytes under the fixed AES_KEY. Both
 * wrap any checked failure in IllegalStateException.
 */
package com.garnetix.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil implements NotProguard {

	// the AES key of the request payload, shared with the API server
	public static final byte[] AES_KEY = "GxSdkPayloadKey1".getBytes(StandardCharsets.UTF_8);

	public static String encryptString(String plainText) {
		return nativeEncrypt(plainText);
	}

	private static String nativeEncrypt(String plainText) {
		try {
			StringBuilder hex = new StringBuilder();
			// Each of the 16 digest bytes becomes two hex digits, so the result is always 32
			// characters; %02x prints a negative byte such as -1 as ff.
			for (byte b : MessageDigest.getInstance("MD5").digest(plainText.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] nativeAES(String plainText) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
			// PKCS5 padding rounds the output up to the next multiple of 16 bytes, so a 5-byte
			// input gives 16 bytes and a 16-byte input gives 32.
			return cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

}
