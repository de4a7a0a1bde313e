/*
 * Sends a stored user id and login token to the login_with_token endpoint and turns the reply into
 * one of two abstract callbacks. The constructor sets the address and parameters, decides the
 * progress dialog and installs a Response that parses the reply. Subclasses supply what happens on
 * success or failure. Reading binding_arr also updates controller state before either callback
 * runs.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.AccountController;
import com.garnetix.utils.Logger;
import com.garnetix.utils.GarnetixString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginWithTokenRequest extends GarnetixRequest {

	public LoginWithTokenRequest(String userId, String loginToken) {
		setRequestAddress(AccountController.getBaseUrl() + "/api/usercenter/login_with_token");
		
		addParam("user_id", userId);
		addParam("login_token", loginToken);

		// The guest check runs after the silent-login check, so a non-guest user gets the dialog
		// even during a silent login; only a guest on a silent login has it disabled here.
		if (GarnetixController.getInstance().getUserInfoManager().isSilentLogin()) {
			enableProgressDialog(false);
		}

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
				String tp_name;
				String tp_uid;
				final String userType;

				final int statusCode = result.getCode();
				final JSONObject data = result.getData();

				if (statusCode == 0) {

					try {

						// getString throws when user_id, display_name, login_token or extra_data
						// is missing; the failure callback then runs.
						userId = data.getString("user_id");
						displayName = data.getString("display_name");
						loginToken = data.getString("login_token");

						// optString gives "" when user_type is absent, so userType is never null.
						userType = data.optString("user_type");
						final JSONArray bindingArray =  data.optJSONArray("binding_arr");

						// The binding array is stored before extra_data is read, so it is kept
						// even when a later getString throws and the failure callback runs; a
						// missing binding_arr passes null.
						GarnetixController.getInstance().setJsonData(bindingArray);

						final JSONObject extra_data_json = data.optJSONObject("extra_data");
						
						if(extra_data_json!=null) {
		                    // With a null fallback, optString yields null rather than "" when the
		                    // key is absent.
		                    tp_name = extra_data_json.optString("tp_name",null);
		                    tp_uid = extra_data_json.optString("tp_uid",null);
		                    
		                    // Values that fail AccountController.isNotEmpty become null, so callers see
		                    // null rather than empty text.
		                    if(!AccountController.isNotEmpty(tp_name)){
		                        tp_name = null;
		                    }
		                    
		                    if(!AccountController.isNotEmpty(tp_uid)){
		                        tp_uid = null;
		                    }
		                    
		                }else {
		                    tp_name = tp_uid =null ;
		                }

						extra_data = data.getString("extra_data");

						onLoginWithTokenSuccess(userId, displayName, loginToken, tp_name,tp_uid, userType, extra_data);

					} catch (JSONException e) {
						Logger.logException(e);
						onLoginWithTokenFailed();
					}
				} else {
					AccountController.getErrorMessage(statusCode);
					onLoginWithTokenFailed();
				}

			}
		});

	}

	/**
	 * Receives the three required fields, tp_name and tp_uid (each possibly null), userType (""
	 * when absent) and the extra_data text.
	 */
	protected abstract void onLoginWithTokenSuccess(String userId, String displayName, String loginToken,String tp_name,String tp_uid, String userType, String extra_data);

	protected abstract void onLoginWithTokenFailed();
}
