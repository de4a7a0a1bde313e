/*
 * Prepares, but does not send, a request that reports the current user's game name, game id and
 * server id to set_game_info.
 */
package com.garnetix.network;

import android.content.Context;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.AccountController;
import com.garnetix.entity.User;
import com.garnetix.manager.UserManager;
import com.garnetix.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public final class SetGameInfoRequest extends CommonParamRequest {

	public HttpRequest request;
	
	public SetGameInfoRequest(Context context, UserManager.GameUserInfo gameUserInfo) {

		final User user = GarnetixController.getInstance().getAccountController().currentUser;

		// Without a current user only a log line is written and request stays null, so callers
		// need to check it before connecting.
		if (user == null) {
			Logger.logInfoTagged("AbstractUserManager", "call bindGameUserInfo without ActiveUser.");
		} else {
			final String setGameInfoUrl = AccountController.getBaseUrl() + "/api/usercenter/set_game_info";

			// Built directly instead of through makeDataString, so no timestamp, sdk_version or
			// system info is added.
			final Map<String, String> paramsMap = new HashMap<String, String>();

			paramsMap.put("app_id", GarnetixController.getInstance().getAppId());
			paramsMap.put("lang", GarnetixController.getInstance().getLocale());
			paramsMap.put("channel_id", GarnetixController.getInstance().getChannelId());
			paramsMap.put("udid", GarnetixController.getInstance().getSystemInfo().udid);
			paramsMap.put("user_id", user.getUserId());
			paramsMap.put("game_user_name", gameUserInfo.getUsername());
			paramsMap.put("game_user_id", gameUserInfo.getUserId());
			paramsMap.put("game_server_id", gameUserInfo.getServerId());

			// The whole signed string travels as the single parameter "a"; no Response is set on
			// this request.
			final String data = AccountController.buildSignedParams(setGameInfoUrl, paramsMap);
			request = new HttpRequest();
			request.setRequestAddress(setGameInfoUrl);
			request.addParam("a", data);
		}

	}

}
