/*
 * Holds a static flag and key, and process(name) has an empty body.
 */
package com.garnetix.config;

public final class LogUtil {

	
	private static boolean enabled = false;
	private static String appKey = "YOUR_APP_KEY";
	
	public final void process(String name) {
	}
}
