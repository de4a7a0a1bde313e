/*
 * Upgrades a guest account to a named one by sending the new username, password and email with the
 * guest's id and token. On success it stores the returned binding array on the controller, then
 * reports the upgraded account with type garnetix and the credentials given to the constructor.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.AccountController;
import com.garnetix.utils.GarnetixString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GuestUpgradeRequest extends GarnetixRequest {

    public GuestUpgradeRequest(final String username, final String password, final String email, String loginToken, String userId) {
        setRequestAddress(AccountController.getBaseUrl() + "/api/usercenter/guest_upgrade");
        addParam("username", username);
        addParam("password", password);
        addParam("email", email);
        addParam("user_id", userId);
        addParam("login_token", loginToken);
        this.setLoadingString(GarnetixString.network_loading_login);
        this.setResponse(new Response() {

            @Override
            public void onResponse(Result result) {
                int ret = result.getCode();
                JSONObject resultData = result.getData();
                if (ret == 0) {
                    String userId = "";
                    String userName = "";
                    String loginToken = "";
                    String guestExtraData = "";
                    try {
                        userId = resultData.getString("user_id");
                        userName = resultData.getString("display_name");
                        loginToken = resultData.getString("login_token");
                        // extra_data is read before binding_arr, so a missing extra_data ends in
                        // onGuestUpgradeFailed without setJsonData being called. binding_arr
                        // itself is optional and may be stored as null.
                        guestExtraData = resultData.getString("extra_data");
						JSONArray jsonData = resultData.optJSONArray("binding_arr");
						GarnetixController.getInstance().setJsonData(jsonData);
                        // username and password here are the constructor arguments, not values
                        // from the response; only the id, name, token and extra data come from the
                        // server.
                        onGuestUpgradeSuccess(username, password, userId, userName, loginToken, "garnetix", guestExtraData);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onGuestUpgradeFailed(AccountController.getErrorMessage(ret));
                    }
                } else {
                    onGuestUpgradeFailed(AccountController.getErrorMessage(ret));
                }
            }
        });
    }

    protected abstract void onGuestUpgradeSuccess(String username, String password, String userId, String userName,
                                                  String loginToken, String accountType, String extraData);

    protected abstract void onGuestUpgradeFailed(String errormsg);
}
