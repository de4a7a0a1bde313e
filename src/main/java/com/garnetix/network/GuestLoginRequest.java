/*
 * Sends a guest-login call. On success it hands the server's user id, display name, token, guest
 * credentials and extra data to the subclass, with account type garnetix_guest. Before sending, it
 * decides whether a progress dialog is shown from the user info manager's silent-login flag and
 * stored user type.
 */
package com.garnetix.network;

import android.text.TextUtils;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.AccountController;
import com.garnetix.utils.Logger;
import com.garnetix.utils.GarnetixString;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GuestLoginRequest extends GarnetixRequest {

    public GuestLoginRequest() {
        setRequestAddress(AccountController.getBaseUrl() + "/api/usercenter/guest_login");
        String userType = "";
        if(GarnetixController.getInstance().getUserInfoManager().isSilentLogin()){
            enableProgressDialog(false);
        }
        userType = GarnetixController.getInstance().getUserInfoManager().getUserType();
        // This check runs after the silent-login one and overrides it. A stored type that is
        // non-empty and not garnetix_guest shows the dialog with the login text even during silent
        // login; an empty or guest type keeps whatever the first check chose.
        if(!"garnetix_guest".equals(userType)&&!TextUtils.isEmpty(userType)) {
            enableProgressDialog(true);
            this.setLoadingString(GarnetixString.network_loading_login);
        }
        this.setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                int ret = result.getCode();
                JSONObject resultData = result.getData();
                if (ret == 0) {
                    String userId = "";
                    String userName = "";
                    String loginToken = "";
                    String guestUsername = "";
                    String guestPassword = "";
                    String guestExtraData = "";
                    // All six fields are required. If any is missing, getString throws, and the
                    // failure callback gets the message for code 0 instead of success.
                    try {
                        userId = resultData.getString("user_id");
                        userName = resultData.getString("display_name");
                        loginToken = resultData.getString("login_token");
                        guestUsername = resultData.getString("username");
                        guestPassword = resultData.getString("password");
                        guestExtraData = resultData.getString("extra_data");
                        onGuestLoginSuccess(guestUsername, guestPassword, userId, userName, loginToken, "garnetix_guest", guestExtraData);
                        return;
                    } catch (JSONException e) {
                        Logger.logException(e);
                        onGuestLoginFailed(AccountController.getErrorMessage(ret));
                    }
                } else {
                    onGuestLoginFailed(AccountController.getErrorMessage(ret));
                }
            }
        });
    }

    protected abstract void onGuestLoginSuccess(String guestUsername, String guestPassword, String userId,
                                                String userName, String loginToken, String accountType, String extraData);

    protected abstract void onGuestLoginFailed(String errorMsg);
}
