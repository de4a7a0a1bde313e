/*
 * Builds the payload string sent by requests that extend this class. The caller's parameters are
 * topped up with default fields and device info, then passed with the URL to
 * AccountController.buildSignedParams, whose result is returned.
 */
package com.garnetix.network;

import com.garnetix.config.LogUtil;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.AccountController;
import com.garnetix.entity.User;

import java.util.HashMap;
import java.util.Map;

public abstract class CommonParamRequest {
	
	protected final String makeDataString(String baseUrl, Map<String, String> extraParamsMap, boolean isFullSystemParam) {
		
		LogUtil logUtil=new LogUtil();
		// A non-null map is filled in place, so the caller's own map keeps every key added below.
		final Map<String, String> dataParamMap = extraParamsMap!=null ? extraParamsMap : new HashMap<String, String>();

		logUtil.process("pingbackopen-----makeDataString()--");
		final User user = GarnetixController.getInstance().getAccountController().currentUser;
		
		logUtil.process("pingbackopen---makeDataString--user_id()--"+user);

		// Each default goes in only when the key is absent, so caller values win here.
		if (!dataParamMap.containsKey("sdk_version"))
			dataParamMap.put("sdk_version", GarnetixController.sdkVersion);
		if (!dataParamMap.containsKey("user_id"))
			dataParamMap.put("user_id", user == null ? "" : user.getUserId()); 
		if (!dataParamMap.containsKey("app_lang"))
			dataParamMap.put("app_lang", GarnetixController.getInstance().getLocale());
		 if (!dataParamMap.containsKey("channel_id"))
		dataParamMap.put("channel_id", GarnetixController.getInstance().getChannelId());
		if (!dataParamMap.containsKey("timestamp")) {
			// Whole seconds, since integer division drops the milliseconds: 12345 ms gives "12".
			dataParamMap.put("timestamp", (System.currentTimeMillis() / 1000L) + "");
		}

		// putAll replaces keys that are already present, so system info overrides any caller value
		// with the same name.
		if (isFullSystemParam) {
			dataParamMap.putAll(GarnetixController.getInstance().getSystemInfo()
					.getTotalSystemInfo());
		} else {
			dataParamMap
					.putAll(GarnetixController.getInstance().getSystemInfo().getSimpleSystemInfo());
		}

		return AccountController.buildSignedParams(baseUrl, dataParamMap);
	}

}
