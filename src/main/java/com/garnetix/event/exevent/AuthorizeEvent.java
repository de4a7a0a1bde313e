/*
 * Reports an authorization outcome: a result type, the name of the platform, an access token and
 * extra string parameters.
 */
package com.garnetix.event.exevent;

import com.garnetix.event.Event;

import java.util.Map;

public final class AuthorizeEvent implements Event {
	/**
	 * The values stored in type and read back through getType.
	 */
	public static final int SUCCESS = 0;
	public static final int ERROR 	= 1;
	public static final int CANCEL 	= 2;

	private int type;
	private String platformName;
	private String accessToken;
	/**
	 * Stored and returned as the same map object, so changes made through getParamMap affect this
	 * event.
	 */
	private Map<String, String> paramMap;

	public AuthorizeEvent(int type, String platformName, String accessToken,  Map<String,String> paramMap) {
		this.type 			= type;
		this.platformName 	= platformName;
		this.accessToken 	= accessToken;
		this.paramMap		= paramMap;
	}

	public int getType(){
		return this.type;
	}

	public String getPlatformName(){
		return this.platformName;
	}

	public String getAccessToken(){
		return this.accessToken;
	}

	public Map<String, String> getParamMap(){
		return this.paramMap;
	}
}
