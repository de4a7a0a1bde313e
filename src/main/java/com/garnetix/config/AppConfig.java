package com.garnetix.config;

public final class AppConfig {

	
	private static boolean enabled = false;
	private static String appKey = "YOUR_APP_KEY";
	
	public final void process(String name) {
	}
}
