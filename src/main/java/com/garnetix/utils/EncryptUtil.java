package com.garnetix.utils;

public class EncryptUtil implements NotProguard {

	static {
		System.loadLibrary("NativeEncrypt");
	}

	public static String encryptString(String plainText) {
		String encrytData = "";
		encrytData = nativeEncrypt(plainText);
		return encrytData;
	}

	private static native String nativeEncrypt(String plainText);

	public static native byte[] nativeAES(String plainText);

}
