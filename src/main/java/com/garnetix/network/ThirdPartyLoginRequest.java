/*
 * Logs in through a third-party provider by sending its name and access token to the logintp
 * endpoint, optionally together with the stored account. The constructor fills the parameters,
 * sets the progress dialog and installs a Response. Subclasses implement the success and failure
 * callbacks.
 */
package com.garnetix.network;

import android.text.TextUtils;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.AccountController;
import com.garnetix.utils.GarnetixString;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ThirdPartyLoginRequest extends GarnetixRequest {

	public ThirdPartyLoginRequest(String tp_name, String access_token, Map<String, String> extra_data_param,
			boolean include_old_user_info) {
		setRequestAddress(AccountController.getBaseUrl() + "/api/usercenter/logintp");

		addParam("tp_name", tp_name);
		addParam("app_id", GarnetixController.getInstance().getAppId());
		addParam("lang", GarnetixController.getInstance().getLocale());
		addParam("access_token", access_token);

		if (extra_data_param != null) {
			// The map is sent as one JSON text, for example {"k":"v"}, under extra_data; a null
			// map sends no such key.
			addParam("extra_data", new JSONObject(extra_data_param).toString());
		}

		if (include_old_user_info) {

			String loginToken = GarnetixController.getInstance().getUserInfoManager().getLoginToken();
			String userId = GarnetixController.getInstance().getUserInfoManager().getUserId();

			// The tourist pair is used only when both stored values are empty or null; if just one
			// is set, the stored pair is sent as it is, including the empty one.
			if (TextUtils.isEmpty(loginToken) && TextUtils.isEmpty(userId)) {

				loginToken = GarnetixController.getInstance().getUserInfoManager().getTouristLoginToken();
				userId = GarnetixController.getInstance().getUserInfoManager().getTouristUserId();
			}

			addParam("user_id", userId);
			addParam("login_token", loginToken);
		}

		addParam("channel_id", GarnetixController.getInstance().getChannelId());
		addParam("udid", GarnetixController.getInstance().getSystemInfo().udid);

		if(GarnetixController.getInstance().getUserInfoManager().isSilentLogin()){
		      enableProgressDialog(false);
        }

        // This runs after the silent-login check, so any non-guest user gets the dialog with the
        // login text.
        if (!"garnetix_guest".equals(GarnetixController.getInstance().getUserInfoManager().getUserType())) {
          enableProgressDialog(true);
		   loadingString = GarnetixString.network_loading_login;
      }

		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				final String userId;
				final String displayName;
				final String loginToken;
				final String extra_data;
				final String tp_name;
				final String tp_uid;

				final int statusCode = result.getCode();
				final JSONObject data = result.getData();

				if (statusCode == 0) {
					// optString is used throughout, so missing fields become "" and the success
					// callback still runs, unlike the token login, which fails on them.
					userId = data.optString("user_id");
					displayName = data.optString("display_name");
					loginToken = data.optString("login_token");
					final JSONArray bindingArray =  data.optJSONArray("binding_arr");

					GarnetixController.getInstance().setJsonData(bindingArray);

					final JSONObject extra_data_json = data.optJSONObject("extra_data");

					if(extra_data_json!=null) {
						// tp_name and tp_uid stay null when extra_data or the key is absent, and
						// unlike the token login they are not cleared when empty.
						tp_name = extra_data_json.optString("tp_name",null);
						tp_uid = extra_data_json.optString("tp_uid",null);
					}else {
						tp_name = tp_uid =null ;
					}

					extra_data = data.optString("extra_data");

					onLoginSuccess(userId, displayName, loginToken,tp_name,tp_uid,extra_data);
				} else {
					// The failure callback gets the status code and AccountController's message
					// for it.
					onLoginFailed(statusCode, AccountController.getErrorMessage(statusCode));
				}

			}
		});

	}

	protected abstract void onLoginSuccess(String userId, String displayName, String loginToken,String tp_name,String tp_uid,String extra_data);

	protected abstract void onLoginFailed(int statusCode, String error);

}
